/*
 * Runs the second registration step, where the user types a nickname and picks a birthday, then
 * submits or skips. The birthday row opens a date picker that writes the date into tvBirthday as
 * year/month/day. Confirm calls postToServer, which reads the nickname field and that text,
 * refuses empty values, checks the network and posts Name and Birthday as JSON to url. A reply
 * with Code "200", like a tap on skip, sets StartActivity.mark to 1, starts StartActivity and
 * finishes this screen. Other codes show the server's Message, and failed requests only close the
 * progress dialog.
 */
package com.soldatro.paiwo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

public class RegisterNextActivity extends Activity {
	private TextView confirm;// 确定
	private EditText etNickname;// 昵称
	private TextView tvSkip, tvBirthday;// 跳过,生日
	private String strNickname, strBirthday;// 昵称,生日
	private RelativeLayout rlBirthday, rlNickname;// 生日,昵称
	private ImageView ivBack;// 返回
	private static final String url = "https://api.photo-app.example/members/regist/second";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_next);
		PushAgent.getInstance(this).onAppStart();
		// init must run after setContentView, because its findViewById calls search the layout set
		// there.
		init();
	}

	/**
	 * Looks up the views of the layout and attaches every click handler of the screen.
	 */
	public void init() {
		rlBirthday = (RelativeLayout) findViewById(R.id.next_rl_birthday);
		rlNickname = (RelativeLayout) findViewById(R.id.next_rl_nickname);
		ivBack = (ImageView) findViewById(R.id.next_arrow_left);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etNickname = (EditText) findViewById(R.id.register2_nickname);
		tvBirthday = (TextView) findViewById(R.id.regiser2_birthday);
		tvSkip = (TextView) findViewById(R.id.register2_skip);
		tvSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mark is set before StartActivity is started. Skipping and a successful submit
				// set the same value, 1.
				StartActivity.mark = 1;
				Intent i = new Intent(RegisterNextActivity.this,
						StartActivity.class);
				startActivity(i);
				finish();
			}
		});
		rlBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设置生日
				setBirthday();
			}
		});
		confirm = (TextView) findViewById(R.id.register2_button_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The strNickname field is set here, but postToServer reads the EditText again for
				// itself.
				strNickname = etNickname.getText().toString().trim();
				Log.i("aa", "strNickname=" + strNickname);
				// 提交数据到服务器
				postToServer();
			}
		});
	}

	// 设置生日
	protected void setBirthday() {
		// The picker opens on the device's current date.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(RegisterNextActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero, hence the +1. Picking 5 March 2000
						// gives monthOfYear 2 and the text "2000/3/5". Month and day are not
						// zero-padded.
						tvBirthday
								.setText(new StringBuilder()
										.append(year)
										.append("/")
										.append((monthOfYear + 1))
										.append("/")
										.append(dayOfMonth));
						// The field keeps a copy of the shown date, taken from the text just set.
						strBirthday = tvBirthday.getText().toString();
						Log.i("aa", "strBirthday=" + strBirthday);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();

	}

	// 服务器提交数据
	public void postToServer() {
		// Both values are read again at submit time and trimmed. The local strBirthday hides the
		// field of the same name.
		String myNickname = etNickname.getText().toString().trim();
		// Reads whatever tvBirthday shows, which is the last date picked or, before any pick, the
		// text the layout gives it.
		String strBirthday = tvBirthday.getText().toString().trim();
		// The empty check runs before the network check, so an empty form never reaches the
		// network test.
		if ("".equals(myNickname) || "".equals(strBirthday)) {
			Toast.makeText(RegisterNextActivity.this, "昵称生日不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			try {

				if (!InternetChecker.isNetworkAvailable(RegisterNextActivity.this)) {
					InternetChecker.showToast(RegisterNextActivity.this,
							Constants.internetStatus);
				} else {
					// Each callback below closes this dialog, including the failure overloads for
					// JSON object, array and plain text replies.
					DialogUtil.progressDialogShow(RegisterNextActivity.this, "拼命加载中!...");
					// 网络请求：以POST方式提交请求
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Name",
							URLEncoder.encode(myNickname, "UTF-8"));
					// URL-encoding turns the slashes into %2F, so "2000/3/5" is sent as
					// "2000%2F3%2F5".
					jsonObject.put("Birthday",
							URLEncoder.encode(strBirthday, "UTF-8"));
					StringEntity stringEntity = new StringEntity(
							jsonObject.toString());
					// A new client is made for each submit.
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(RegisterNextActivity.this, url, stringEntity,
							"application/json", new JsonHttpResponseHandler() {
								@Override
								public void onFailure(Throwable e,
										JSONObject errorResponse) {
									super.onFailure(e, errorResponse);
									DialogUtil.progressDialogDismiss();
								}

								@Override
								public void onFailure(Throwable e,
										JSONArray errorResponse) {
									super.onFailure(e, errorResponse);
									DialogUtil.progressDialogDismiss();
								}

								// So do network errors and non-JSON bodies.
								@Override
								public void onFailure(Throwable e, String content) {
									super.onFailure(e, content);
									DialogUtil.progressDialogDismiss();
								}

								@Override
								public void onSuccess(JSONObject jsonObject) {
									super.onSuccess(jsonObject);
									Log.i("aa",
											"registernext jsonObject="
													+ jsonObject);
									try {
										// The dialog is closed first, so a missing Code or
										// Message, which jumps to the catch, still leaves no
										// dialog open.
										DialogUtil.progressDialogDismiss();
										String code = jsonObject
												.getString("Code");
										String Message = jsonObject
												.getString("Message");
										if ("200".equals(code)) {
											// A success reply without Body throws here and goes to
											// the catch, so the screen stays open and no message
											// is shown.
											jsonObject.getString("Body");
											StartActivity.mark = 1;
											Intent i = new Intent(
													RegisterNextActivity.this,
													StartActivity.class);
											startActivity(i);
											finish();
										} else {
											Toast.makeText(
													RegisterNextActivity.this,
													Message, Toast.LENGTH_SHORT)
													.show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
										Log.i("aa", "exception=" + e);
									}
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows a prompt for the first missing value, nickname before birthday. The nickname test
	 * reads the strNickname field. When both values are set, nothing is shown.
	 */
	private void checkInputInfo(String trNickname, String strBirthday) {
		if ("".equals(strNickname)) {
			Toast.makeText(RegisterNextActivity.this, "请输入您的昵称",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(strBirthday)) {
			Toast.makeText(RegisterNextActivity.this, "请选择您的生日",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause, so the analytics SDK records this
		// screen.
		MobclickAgent.onPageStart("RegisterNextActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterNextActivity");
		MobclickAgent.onPause(this);
	}
}
