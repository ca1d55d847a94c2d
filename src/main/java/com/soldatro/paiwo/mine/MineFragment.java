/*
 * Shows the signed-in member's profile on the "mine" tab and opens the settings, coupon and
 * activity screens from it. When the view is created, and on each later resume while a view
 * exists, it requests the profile with request code 0 through the base class's get. The result
 * reaches onNetworkSuccess, and setContent then fills the views and records memberInfo and id for
 * the other screens. The avatar is downloaded on a separate thread into the shared field bm, and
 * mHandler shows it once that thread posts message 1.
 */
package com.soldatro.paiwo.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.MainApplication;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.bean.MemberInfo;
import com.soldatro.paiwo.common.BaseNetFragment;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.FileUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Fragment
 *
 */
@SuppressLint("HandlerLeak")
public class MineFragment extends BaseNetFragment implements View.OnClickListener {

	/**
	 * Profile endpoint. It is requested with request code 0 both when the view is created and on
	 * every resume while that view exists.
	 */
	private String getUserInfoUrl = "https://api.app.example/members/profile";

	// view

	private TextView tvName;
	private TextView tvSig;
	private ImageView ivUserIcon;
	private ImageView ivUserGender;
	private ImageView ivRedSpot;
	private FrameLayout infoFL;
	private RelativeLayout wealthRL;
	private RelativeLayout activityRL;

	/**
	 * Written by the download thread and read by mHandler; it stays null until a download decodes
	 * an image.
	 */
	private Bitmap bm = null;

	// param
	private Context mContext;
	/**
	 * Replaced on each successful profile load and passed whole to the settings screen.
	 */
	private MemberInfo memberInfo;
	/**
	 * Taken from the profile body and forwarded as the "id" extra; it is null until a profile has
	 * loaded.
	 */
	private String id;
	/**
	 * Public and static, so its value is shared by every instance and outlives this fragment; init
	 * reads it, and a coupon click clears it.
	 */
	public static boolean isSpotVisible=false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;

		// When offline no view is inflated and null is returned, so init never runs and the
		// getView check in onResume skips every later refresh.
		if (!InternetChecker.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), Constants.internetStatus, Toast.LENGTH_SHORT).show();

		} else {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_mine, null);
			init(view);
			Log.i("aa", "minefragment 启动类获取的login状态：" + MainApplication.getLogin());
			get(0, getUserInfoUrl);
		}

		return view;
	}

	public void init(View view) {
		infoFL = (FrameLayout) view.findViewById(R.id.mine_rl);
		infoFL.setOnClickListener(this);

		wealthRL = (RelativeLayout) view.findViewById(R.id.mine_rl_coupon);
		wealthRL.setOnClickListener(this);

		activityRL = (RelativeLayout) view.findViewById(R.id.mine_rl_activity);
		activityRL.setOnClickListener(this);

		tvName = (TextView) view.findViewById(R.id.mine_username);
		tvSig = (TextView) view.findViewById(R.id.mine_userword);
		ivUserIcon = (ImageView) view.findViewById(R.id.mine_userimg);
		ivUserGender = (ImageView) view.findViewById(R.id.mine_usersex);

		ivRedSpot=(ImageView) view.findViewById(R.id.mine_redspot);
		
		if (isSpotVisible) {
			ivRedSpot.setVisibility(View.VISIBLE);
		} else {
			ivRedSpot.setVisibility(View.INVISIBLE);
		}

		String appPath = getActivity().getApplicationContext()
				.getFilesDir().getAbsolutePath();

		Constants.appPath = appPath;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_rl:
			Intent i = new Intent(getActivity(), MySettingActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("info", memberInfo);
			i.putExtras(b);
			startActivity(i);
			break;
		case R.id.mine_rl_coupon:
			// Clearing the static flag as well as the view keeps the spot hidden when the view is
			// built again.
			isSpotVisible=false;
			ivRedSpot.setVisibility(View.INVISIBLE);
			Intent i2 = new Intent(getActivity(), MyCouponListActivity.class);
			i2.putExtra("id", id);
			startActivity(i2);
			break;
		case R.id.mine_rl_activity:
			Intent i3 = new Intent(getActivity(), MyActivities.class);
			i3.putExtra("id", id);
			startActivity(i3);
		default:
			break;
		}
	}

	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		Log.i("aa", "mine fragment 获取用户资料：" + jsonData);
		DialogUtil.progressDialogDismiss();
		JSONObject obj;
		try {
			obj = new JSONObject(jsonData);
			// getString throws when Code or Message is absent; the catch only prints, so the user
			// sees nothing.
			String Code = obj.getString("Code");
			String Message = obj.getString("Message");
			if ("200".equals(Code)) {
				setContent(jsonData);
			} else {
				Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setContent(String jsonData) {
		Gson gson = new Gson();
		memberInfo = gson.fromJson(jsonData, MemberInfo.class);

		try {
			// Name and signature are set only when they are non-empty and non-null, otherwise the
			// old text stays; URL decoding turns "Tom+Lee" into "Tom Lee".
			if (!"".equals(memberInfo.getBody().getName())
					&& memberInfo.getBody().getName() != null) {
				tvName.setText(URLDecoder.decode(memberInfo.getBody().getName(),
						"utf-8"));
			}
			if (!"".equals(memberInfo.getBody().getSignature())
					&& memberInfo.getBody().getSignature() != null) {
				tvSig.setText(URLDecoder.decode(memberInfo.getBody()
						.getSignature(), "utf-8"));
			}

			// Both a null gender and "f" give the female icon, and any other value gives the male
			// one.
			if (memberInfo.getBody().getGender() == null) {
				ivUserGender.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.female));
			} else if ("f".equals(memberInfo.getBody().getGender())) {
				Log.i("aa", "f");
				ivUserGender.setImageResource(R.drawable.female);
			} else {
				Log.i("aa", "m");
				ivUserGender.setImageResource(R.drawable.male);
			}

			if (!"".equals(memberInfo.getBody().getHeader())
					&& memberInfo.getBody().getHeader() != null) {
				final String headerUrl = URLDecoder.decode(memberInfo.getBody()
						.getHeader(), "utf-8");

				// The download runs off the calling thread, and a decoded image is saved as
				// upload.png under the paiwo folder of external storage. Message 1 is sent whether
				// or not the download worked, so the handler must check bm.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						bm = getBitmapFromURL(headerUrl);
						if (bm != null) {
							FileUtil.saveBitmap(Environment
									.getExternalStorageDirectory().getPath()
									+ File.separator + "paiwo" + File.separator,
									"upload.png", bm);
						}

						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}

				});

				thread.start();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.i("aa", "" + e);
		}

		// This runs after the try block, so id is updated even when decoding threw.
		id = memberInfo.getBody().getId();
	}

	/**
	 * A Handler built without a looper is bound to the thread that constructs the fragment, so the
	 * bitmap is applied there rather than on the download thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (bm != null) {
					ivUserIcon.setImageBitmap(bm);
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Returns null when the URL is malformed, the connection fails or the stream cannot be
	 * decoded; the connection is closed in finally whenever it was opened.
	 */
	private Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();

		} catch (IOException e) {
			// Log exception
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();
	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume fetches the profile again, so returning from settings shows current data. A
		// fragment created offline has no view to show it in.
		MobclickAgent.onPageStart("MineFragment"); // 统计页面
		if (getView() != null) {
			get(0, getUserInfoUrl);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineFragment");
	}
}
