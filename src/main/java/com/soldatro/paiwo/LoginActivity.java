/*
 * Signs a user in by one of three routes: phone number and password posted to the login endpoint,
 * a WeChat profile obtained through ShareSDK and posted to the partner-status endpoint, or a
 * request for an SMS code sent to the number typed in the username box. All clicks land in
 * onClick, which checks input and dispatches. Platform callbacks do no UI work themselves; they
 * post what-codes through UIHandler, and handleMessage shows the toasts, opens screens and calls
 * loginWithPlatform. Both login requests end alike on a result code of 200: the token from the
 * reply body is stored with a logged-in flag, MyImageTargets is started and this screen finishes.
 */
package com.soldatro.paiwo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.soldatro.paiwo.ar.MyImageTargets;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.soldatro.paiwo.util.ShareFileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

	// 登录
	private EditText etUsername, etPassword;
	/**
	 * Filled by getInputData from the two text boxes, already trimmed; login() sends them.
	 */
	private String strUsername, strPassword;
	private TextView login, register, tvSmsCode;
	private LinearLayout rlWechat, rlQQ, rlSina;
	private Platform platform;
	/**
	 * Set to the route name when the WeChat row is clicked and read back in onComplete as the name
	 * passed to login(...).
	 */
	private String platname;

	/**
	 * One client serves all three requests of this screen.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private String url = "https://api.photoapp.example/members/login";
	private String thirdUrl = "https://api.photoapp.example/members/status";
	private String smsUrl = "https://api.photoapp.example/members/dynamic";

	/**
	 * What-codes posted through UIHandler and told apart by the switch in handleMessage, so each
	 * value must stay distinct.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised before any Platform is built in onClick, and stopped again in
		// onDestroy.
		ShareSDK.initSDK(this);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_login);
		login = (TextView) findViewById(R.id.login_tv_login);
		register = (TextView) findViewById(R.id.login_tv_register);
		tvSmsCode = (TextView) findViewById(R.id.login_sms_code);
		rlWechat = (LinearLayout) findViewById(R.id.login_linear_wechat);
		rlQQ = (LinearLayout) findViewById(R.id.login_linear_qq);
		rlSina = (LinearLayout) findViewById(R.id.login_linear_sina);
		etUsername = (EditText) findViewById(R.id.login_et_username);
		etPassword = (EditText) findViewById(R.id.login_et_password);
		// Every clickable view shares onClick, which tells them apart by view ID.
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		rlWechat.setOnClickListener(this);
		rlQQ.setOnClickListener(this);
		rlSina.setOnClickListener(this);
		tvSmsCode.setOnClickListener(this);
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv_login:
			// login() reads strUsername and strPassword, which are only filled in here, so this
			// call must come first; empty input stops at its toast.
			if (getInputData()) {
				login();
			}
			break;
		case R.id.login_tv_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.login_linear_wechat:
			Toast.makeText(LoginActivity.this, "使用微信登录", Toast.LENGTH_SHORT).show();
			// The field is set before authorize, since onComplete reads it when the user lookup
			// reports back.
			platname = "weixin";
			authorize(new Wechat(LoginActivity.this), "weinxin");
			break;
		case R.id.login_linear_qq:
			// The QQ and Sina rows only show a hint; they start no sign-in.
			Toast.makeText(LoginActivity.this, Constants.unauthorizeLoginHint,
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.login_linear_sina:
			Toast.makeText(LoginActivity.this, Constants.unauthorizeLoginHint,
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.login_sms_code:
			// The phone number comes from the username box, so one field serves both the password
			// login and the SMS route.
			String phoneNumber = etUsername.getText().toString().trim();
			if ("".equals(phoneNumber) || phoneNumber == null) {
				Toast.makeText(LoginActivity.this, "请填写您的手机号码！！！", Toast.LENGTH_SHORT).show();
			} else {
				getSmsCode(phoneNumber);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户输入的信息
	 */
	private boolean getInputData() {
		// Both values are trimmed first, so input of only spaces counts as empty: "  " becomes ""
		// and the method returns false.
		strUsername = etUsername.getText().toString().trim();
		strPassword = etPassword.getText().toString().trim();
		if ("".equals(strUsername)||"".equals(strPassword)) {
			Toast.makeText(LoginActivity.this,
					"用户名和密码均不能为空!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Two paths: when the platform already holds a valid session with a stored user ID, the cached
	 * ID, name and icon go straight to login(...) without a new platform sign-in; otherwise this
	 * activity becomes the listener, and authorize plus showUser start the flow whose result
	 * reaches onComplete, onError or onCancel. Inside this method platname is the parameter, not
	 * the field.
	 */
	private void authorize(Platform plat, String platname) {
		Log.i("aa", "anthorize");
		Log.i("aa", "plat.isvalid:" + plat.isValid());
		Log.i("aa", "plat.isauthvalid:" + plat.isAuthValid());
		Log.i("aa", "plat.isclientthvalid:" + plat.isClientValid());

		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				// MSG_USERID_FOUND starts StartActivity with isLogin set and finishes this screen,
				// while the MSG_LOGIN queued just after it still runs the server login.
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(platname, plat.getDb().getUserId(), plat.getDb()
						.getUserName(), plat.getDb().getUserIcon());
				return;
			}
		}
		// The listener is set before authorize so the callbacks of this sign-in reach this
		// activity.
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.authorize();
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
	}

	/**
	 * Only the user-info action, the result of showUser, leads on to the server login; other
	 * completed actions are only logged.
	 */
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.i("aa", "onComplete");
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platname, plat.getDb().getUserId(), plat.getDb()
					.getUserName(), plat.getDb().getUserIcon());
		}
		Log.i("PAIWO", "res=" + res);
		Log.i("PAIWO", "User name=" + plat.getDb().getUserName());
		Log.i("PAIWO", "User ID=" + plat.getDb().getUserId());
	}

	/**
	 * Only a failed user-info action shows a toast; the stack trace is printed for every error.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	/**
	 * A cancelled user-info action shows the cancel toast; other cancels pass silently.
	 */
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * The profile travels in a Bundle under the keys id, name and header, which handleMessage
	 * reads back by the same names; the platform name goes in obj for the logining text.
	 */
	private void login(String plat, String userId, String userName,
			String userHeader) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		Bundle bundle = new Bundle();
		bundle.putString("id", userId);
		bundle.putString("name", userName);
		bundle.putString("header", userHeader);
		msg.setData(bundle);
		// Delivered to handleMessage, since this activity is the Handler.Callback passed here.
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Every what-code is handled in one switch; unknown codes fall to default and do nothing, and
	 * false is returned in each case.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
			StartActivity.isLogin = true;
			Intent startIntent = new Intent(this, StartActivity.class);
			startActivity(startIntent);
			finish();// 销毁登录界面
		}
			break;
		case MSG_LOGIN: {
			Log.i("aa", "handmessage login");
			// msg.obj fills the placeholder of the logining string, so the toast names the
			// platform.
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

			Bundle bundle = msg.getData();
			Log.i("aa", "bunle =" + bundle);

			// id and name must be present, since a missing one throws on toString(); a profile
			// without an icon sends an empty header.
			if (bundle != null) {
				// The partner is always sent as weixin, whatever name came in msg.obj.
				loginWithPlatform("weixin", bundle.get("id").toString(),
						bundle.get("name").toString(), bundle.getString("header", ""));
			}
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		default:
			break;

		}
		return false;
	}

	protected void onDestroy() {
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * 获取设备唯一识别码 deviceCode
	 */
	public String getDeviceCode() {
		// The telephony device ID is preferred; when it is null the secure ANDROID_ID setting is
		// used instead, so the password login still sends a device code.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * 登录
	 */
	public void login() {
		// The whole request is built inside one try: a JSONException from put or an
		// UnsupportedEncodingException from encode is printed and no request is sent.
		try {
			if (!InternetChecker.isNetworkAvailable(LoginActivity.this)) {
				InternetChecker.showToast(LoginActivity.this,
						Constants.internetStatus);
			} else {
				// The dialog opened here is closed in each handler below: both failure forms and
				// success.
				DialogUtil.progressDialogShow(LoginActivity.this,
						"拼命加载中!...");
				JSONObject jsonObject = new JSONObject();
				// Each value is URL-encoded before it goes into the JSON, so the server gets
				// encoded text; a password p@ss word, for example, is sent as p%40ss+word.
				jsonObject.put("Cellphone",
						URLEncoder.encode(strUsername, "UTF-8"));
				jsonObject.put("Password",
						URLEncoder.encode(strPassword, "UTF-8"));
				jsonObject.put("ClientType",
						URLEncoder.encode("android", "UTF-8"));
				jsonObject.put("PushClientId",
						URLEncoder.encode(Constants.pushClientID, "UTF-8"));
				jsonObject.put("DeviceCode",
						URLEncoder.encode(getDeviceCode(), "UTF-8"));

				// The JSON goes as the raw body with content type application/json, not as form
				// fields.
				StringEntity stringEntity = new StringEntity(
						jsonObject.toString());
				
				Log.i("aa", "登录 request url=" + url);
				client.post(this, url, stringEntity, "application/json",
						new JsonHttpResponseHandler() {

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								super.onFailure(e, errorResponse);
								Log.i("aa", "errorResponse:"+errorResponse);
								DialogUtil.progressDialogDismiss();
							}

							@Override
							public void onFailure(Throwable e, String content) {
								super.onFailure(e, content);
								DialogUtil.progressDialogDismiss();
							}

							@Override
							public void onSuccess(JSONObject jsonObject) {
								super.onSuccess(jsonObject);
								try {
									DialogUtil.progressDialogDismiss();
									// Code is compared as text; JSONObject.getString coerces a
									// number too, so both 200 and "200" in the reply pass. A
									// missing Code or Message throws JSONException, which is
									// logged and leaves this screen open.
									String code = jsonObject
											.getString("Code");
									String Message = jsonObject
											.getString("Message");
									// the response body carries the session token, so only the result code is logged
									Log.i("aa", "login code=" + code);
									if ("200".equals(code)) {
										// The token is read from Body.Token and stored together
										// with the login flag before the next screen starts.
										String token = jsonObject.getJSONObject("Body").getString("Token");
										ShareFileUtil.setLogin(true,
												LoginActivity.this);
										ShareFileUtil.setToken(token,
												LoginActivity.this);
										Intent targetIntent = new Intent(
												LoginActivity.this,
												MyImageTargets.class);
										startActivity(targetIntent);
										LoginActivity.this.finish();
									} else {
										// Any other code shows the server's own Message text.
										Toast.makeText(
												LoginActivity.this,
												Message,
												Toast.LENGTH_SHORT).show();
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

	/**
	 * Same request shape and reply handling as login(), posted to the partner-status endpoint with
	 * the platform's user ID, name and icon in place of phone and password; the device code comes
	 * from MainApplication rather than from this class.
	 */
	public void loginWithPlatform(String Partner, String id, String name,
			String header) {
		Log.i("aa", "id=" + id + ";name=" + name + ";header=" + header);
		try {
			if (!InternetChecker.isNetworkAvailable(LoginActivity.this)) {
				InternetChecker.showToast(LoginActivity.this,
						Constants.internetStatus);
			} else {
				DialogUtil.progressDialogShow(LoginActivity.this,
						"拼命加载中!...");
				JSONObject jsonObject = new JSONObject();
				// Each value goes through URLEncoder.encode, which throws on null, so id, name and
				// header must be non-null; handleMessage supplies "" for a missing header.
				jsonObject.put("Partner",
						URLEncoder.encode(Partner, "UTF-8"));
				jsonObject.put("UserId",
						URLEncoder.encode(id, "UTF-8"));
				jsonObject.put("UserName",
						URLEncoder.encode(name, "UTF-8"));
				jsonObject.put("UserHead",
						URLEncoder.encode(header, "UTF-8"));
				jsonObject.put("ClientType",
						URLEncoder.encode("android", "UTF-8"));
				jsonObject.put("PushClientId",
						URLEncoder.encode(Constants.pushClientID, "UTF-8"));
				jsonObject.put("DeviceCode",
						URLEncoder.encode(MainApplication.getDeviceCode(), "UTF-8"));

				StringEntity stringEntity = new StringEntity(jsonObject.toString());
				Log.i("aa", "登录 json stringEntity="+ stringEntity);
				// As in login(), the progress dialog shown above is closed in both failure
				// handlers and on success.
				client.post(this, thirdUrl, stringEntity, "application/json",
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								super.onFailure(e, errorResponse);
								DialogUtil.progressDialogDismiss();
							}

							@Override
							public void onFailure(Throwable e, String content) {
								super.onFailure(e, content);
								DialogUtil.progressDialogDismiss();
							}

							@Override
							public void onSuccess(JSONObject jsonObject) {
								super.onSuccess(jsonObject);
								try {
									DialogUtil.progressDialogDismiss();
									String code = jsonObject
											.getString("Code");
									String Message = jsonObject
											.getString("Message");
									// the response body carries the session token, so only the result code is logged
									Log.i("aa", "login code=" + code);
									if ("200".equals(code)) {
										String token = jsonObject.getJSONObject("Body").getString("Token");
										ShareFileUtil.setLogin(true,
												LoginActivity.this);
										ShareFileUtil.setToken(token,
												LoginActivity.this);
										// A cached user has already opened the tabs and finished
										// this screen: only the token is kept then.
										if (!LoginActivity.this.isFinishing()) {
											Intent targetIntent = new Intent(
													LoginActivity.this,
													MyImageTargets.class);
											startActivity(targetIntent);
											LoginActivity.this.finish();
										}
									} else {
										Toast.makeText(
												LoginActivity.this,
												Message,
												Toast.LENGTH_SHORT).show();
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
	
	/**
	 * 获取短信验证码
	 */
	public void getSmsCode(String phoneNumber) {
		try {
			if (!InternetChecker.isNetworkAvailable(LoginActivity.this)) {
				InternetChecker.showToast(LoginActivity.this,
						Constants.internetStatus);
			} else {
				// The toast appears before the request goes out, so it shows even when the request
				// later fails.
				Toast.makeText(LoginActivity.this, "已发送验证码请求，请稍后！", Toast.LENGTH_SHORT).show();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Cellphone",
						URLEncoder.encode(phoneNumber, "UTF-8"));
				
				StringEntity stringEntity = new StringEntity(
						jsonObject.toString());
				
				Log.i("aa", "登录页面获取短信密码 json stringEntity="+ stringEntity);
				client.post(this, smsUrl, stringEntity, "application/json",
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								super.onSuccess(jsonObject);
								Log.i("aa", "登录页获取密码 jsonObject=" + jsonObject);
								try {
									String code = jsonObject
											.getString("Code");
									String Message = jsonObject
											.getString("Message");
									if (!"200".equals(code)) {
										Toast.makeText(
												LoginActivity.this,
												Message,
												Toast.LENGTH_SHORT).show();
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

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls pair across onResume and onPause so the time spent on this
		// screen is counted.
		MobclickAgent.onPageStart("LoginActivity"); // 统计页面/
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
