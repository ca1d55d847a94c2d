/*
 * Shows the member's profile settings and opens an editor for each row. The MemberInfo in the
 * "info" extra fills the nickname, phone, signature and gender rows, and the avatar is read from a
 * locally stored upload.png. Editors start with request code 2 and reply with distinct result
 * codes, which onActivityResult uses to update the matching row and the isFemale flag passed to
 * the gender editor. Log off sends a PUT to the logout endpoint. On Code "200" it clears the
 * stored token and login flag and replaces this screen with LoginActivity.
 */
package com.soldatro.paiwo.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatro.paiwo.LoginActivity;
import com.soldatro.paiwo.MainApplication;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.bean.MemberInfo;
import com.soldatro.paiwo.common.BaseNetActivity;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.soldatro.paiwo.util.ShareFileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class MySettingActivity extends BaseNetActivity implements
		View.OnClickListener {
	private RelativeLayout myNickname;
	private RelativeLayout myIcon;
	private RelativeLayout mySex;
	private RelativeLayout myPhone;
	private RelativeLayout back;
	private RelativeLayout mySig;
	private TextView tvNickname;
	private TextView tvPhonenumber;
	private TextView tvSig;
	private TextView tvUserGender;
	private ImageView userIcon;
	private ImageView userSex;
	private TextView logoff;
	private String logoutUrl = "https://api.service.example/members/logout";
	private MemberInfo info;
	/**
	 * Stays "" when no info arrives, and that empty value is then what the icon chooser receives
	 * as "id".
	 */
	private String userId = "";
	/**
	 * setContentWithData overwrites this whenever it reaches the gender check. Without info it
	 * keeps its initial true.
	 */
	private boolean isFemale=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting);
		// info must be read before setContentWithData, and setContentWithData must run after every
		// findViewById, because it writes into those views.
		getMemberInfo();
		myNickname = (RelativeLayout) findViewById(R.id.usersetting_relative_nickname);
		myNickname.setOnClickListener(this);
		myPhone = (RelativeLayout) findViewById(R.id.usersetting_relative_phone);
		myPhone.setOnClickListener(this);
		myIcon = (RelativeLayout) findViewById(R.id.mine_relative_user);
		myIcon.setOnClickListener(this);
		mySex = (RelativeLayout) findViewById(R.id.usersetting_relative_gender);
		mySex.setOnClickListener(this);
		back = (RelativeLayout) findViewById(R.id.usersetting_back);
		back.setOnClickListener(this);
		mySig = (RelativeLayout) findViewById(R.id.usersetting_relative_sig);
		mySig.setOnClickListener(this);
		logoff = (TextView) findViewById(R.id.usersetting_logoff);
		logoff.setOnClickListener(this);
		tvNickname = (TextView) findViewById(R.id.usersetting_tv_nickname);
		tvPhonenumber = (TextView) findViewById(R.id.usersetting_tv_phone);
		userIcon = (ImageView) findViewById(R.id.mine_userimg);
		userSex = (ImageView) findViewById(R.id.usersetting_iv_gender);
		tvUserGender = (TextView) findViewById(R.id.usersetting_tv_gender);
		tvSig = (TextView) findViewById(R.id.usersetting_tv_sig);
		setContentWithData();
	}
	
	public void setUserIcon() {
		// The image comes from external storage at paiwo/upload.png, not from the header value.
		// decodeFile returns null for a missing or unreadable file, and the layout's image then
		// stays.
		Bitmap bm = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory() + File.separator + "paiwo"
				+ File.separator + "upload.png");
		if (bm != null) {
			userIcon.setImageBitmap(bm);
		}
	}

	private void getMemberInfo() {
		Intent i = this.getIntent();
		if (i != null) {
			info = (MemberInfo) i.getSerializableExtra("info");
			Log.i("aa", "info=" + info);
		}
	}

	/**
	 * All fields are filled inside one try block, so an exception stops the rest. A name with a
	 * malformed escape such as "100%" makes URLDecoder throw IllegalArgumentException. The phone,
	 * signature, gender and icon rows then keep their layout defaults.
	 */
	public void setContentWithData() {
		if (info != null) {
			try {
				userId = info.getBody().getId();
				if (info.getBody().getName() != null
						&& !"".equals(info.getBody().getName()))
					tvNickname
							.setText(URLDecoder.decode(info.getBody().getName(),
									"utf-8"));
				// Unlike the name and signature, the phone number is shown as stored, without
				// URL-decoding.
				if (info.getBody().getCellphone() != null
						&& !"".equals(info.getBody().getCellphone()))
					tvPhonenumber.setText(info.getBody().getCellphone());
				if (info.getBody().getSignature() != null
						&& !"".equals(info.getBody().getSignature()))
					tvSig.setText(URLDecoder.decode(info.getBody()
							.getSignature(), "utf-8"));
				// Only "f" counts as female. Any other value, or none, shows the male icon and sets isFemale
				// to false, which is what the gender editor receives.
				if (info.getBody().getGender() != null
						&& "f".equals(URLDecoder.decode(info.getBody().getGender(),
						"utf-8"))) {
					isFemale=true;
					userSex.setImageDrawable(getResources().getDrawable(
							R.drawable.female_small));
					tvUserGender.setText("女士");
				} else {
					isFemale=false;
					userSex.setImageDrawable(getResources().getDrawable(
							R.drawable.male_small));
					tvUserGender.setText("先生");
				}
				// The header value is only tested for presence. The image shown is always the
				// local file read by setUserIcon.
				if (info.getBody().getHeader() != null
						&& !"".equals(info.getBody().getHeader()))
					setUserIcon();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			setUserIcon();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.usersetting_back:
			finish();
			break;
		case R.id.mine_relative_user:
			// The icon chooser is started without a result and this screen finishes, so avatar
			// changes never come back through onActivityResult.
			Intent i4 = new Intent(MySettingActivity.this,
					MyIconChooserActivity.class);
			i4.putExtra("id", userId);
			startActivity(i4);
			finish();
			break;
		case R.id.usersetting_relative_nickname:
			Intent i2 = new Intent(MySettingActivity.this,
					MyNicknameActivity.class);
			// Each editor receives the text currently shown, so it starts from the latest value,
			// including one set by an earlier onActivityResult.
			i2.putExtra("nickname", tvNickname.getText().toString());
			startActivityForResult(i2, 2);
			break;
		case R.id.usersetting_relative_gender:
			Intent i5 = new Intent(MySettingActivity.this,
					MyGenderChooserActivity.class);
			i5.putExtra("gender", isFemale);
			startActivityForResult(i5, 2);
			break;
		case R.id.usersetting_relative_phone:
			Intent i3 = new Intent(MySettingActivity.this,
					MyPhoneNumberActivity.class);
			i3.putExtra("phonenumber", tvPhonenumber.getText().toString());
			startActivityForResult(i3, 2);
			break;
		case R.id.usersetting_relative_sig:
			Intent i = new Intent(MySettingActivity.this,
					MySignatureActivity.class);
			i.putExtra("sig", tvSig.getText().toString());
			startActivityForResult(i, 2);
			break;
		case R.id.usersetting_logoff:
			logout();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every editor shares request code 2, so replies are told apart by result code: 3 is
		// signature, 4 nickname, 5 phone and 6 gender. A cancelled editor returns 0 and hits
		// default, so nothing changes. Cases 3 to 6 read data without a null check, so those
		// replies must carry an Intent.
		switch (resultCode) {
		case 3:
			String sig = data.getStringExtra("sig");
			Log.i("TAG", "sig=" + sig);
			tvSig.setText(sig);
			break;
		case 4:
			String nickname = data.getStringExtra("nickname");
			Log.i("TAG", "nickname=" + nickname);
			tvNickname.setText(nickname);
			break;
		case 5:

			String phonenumber = data.getStringExtra("phonenumber");
			Log.i("TAG", "phonenumber=" + phonenumber);
			tvPhonenumber.setText(phonenumber);
			break;
		case 6:
			String sex = data.getStringExtra("sex");
			Log.i("TAG", "sex=" + sex);
			// As in setContentWithData, only "f" counts as female. Here the value is not
			// URL-decoded.
			if ("f".equals(sex)) {
				userSex.setImageDrawable(getResources().getDrawable(
						R.drawable.female_small));
				isFemale=true;
				tvUserGender.setText("女士");
			} else {
				userSex.setImageDrawable(getResources().getDrawable(
						R.drawable.male_small));
				isFemale=false;
				tvUserGender.setText("先生");
			}
			break;
		default:
			break;
		}
	}

	public void logout() {
		if (!InternetChecker.isNetworkAvailable(MySettingActivity.this))
			InternetChecker.showToast(MySettingActivity.this,
					Constants.internetStatus);
		else {
			DialogUtil.progressDialogShow(MySettingActivity.this, "拼命加载中!...");
			// The PUT has no body and uses the application's shared client.
			MainApplication.getAsyncHttpClient().put(logoutUrl,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String jsonObject) {
							super.onSuccess(jsonObject);
							Log.i("aa", "logout jsonObject=" + jsonObject);
							JSONObject job;
							try {
								job = new JSONObject(jsonObject);
								String Code = job.getString("Code");
								String Message = job.getString("Message");
								// The dialog is dismissed and Message is toasted for any response
								// that parses, so a non-200 Code leaves the user on this screen
								// with the server's message.
								DialogUtil.progressDialogDismiss();
								// 0 is the value of Toast.LENGTH_SHORT.
								Toast.makeText(MySettingActivity.this, Message, 0).show();
								if ("200".equals(Code)) {
									job.optString("Body");
									// The token is overwritten with the literal "error" rather
									// than removed, and the login flag is set to false before
									// LoginActivity starts.
									ShareFileUtil.setToken("error",
											MySettingActivity.this);
									ShareFileUtil.setLogin(false,
											MySettingActivity.this);
									Intent i = new Intent(
											MySettingActivity.this,
											LoginActivity.class);
									startActivity(i);
									// Finishing removes this screen, so Back from the login screen
									// does not return to it.
									finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// A response that is not JSON, or that lacks Code or Message,
								// closes the dialog without any message.
								DialogUtil.progressDialogDismiss();
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							DialogUtil.progressDialogDismiss();
							InternetChecker.showToast(MySettingActivity.this,
									Constants.internetStatus);
						}

					});
		}

	}

	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		Log.i("aa", "logout jsonData=" + jsonData);
		DialogUtil.progressDialogDismiss();

	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();

	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		Log.i("aa", "logout reason=" + reason);
		DialogUtil.progressDialogDismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name passed here must match the one passed to onPageEnd in onPause, so each
		// visit is recorded as one page view.
		MobclickAgent.onPageStart("MySettingActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MySettingActivity");
		MobclickAgent.onPause(this);
	}

}
