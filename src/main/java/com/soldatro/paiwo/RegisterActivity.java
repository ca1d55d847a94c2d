/*
 * Runs the first registration screen. The user types a phone number, asks the server to send a
 * check code, picks a gender and submits. The send-code click posts the trimmed number as JSON to
 * smsUrl. The register click checks the network and that both fields are non-empty, then register
 * posts number, code, gender, client type, push id and device code to url. A reply with Code "200"
 * stores the returned Token, marks the user logged in and moves on to RegisterNextActivity through
 * registerNext. Both requests share one AsyncHttpClient, and gender is written by the sex handlers
 * and read by register.
 */
package com.soldatro.paiwo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.soldatro.paiwo.util.ShareFileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 
 * ClassName:RegisterActivity 
 * @Description: 注册
 */

public class RegisterActivity extends Activity {
	private TextView smsCodeTV,// 发送校验码
			register;// 注册
	private EditText etPhoneNumber,// 手机号码
			etCode;// 校验码
	private String url = "https://api.photo-app.example/members/regist";// 请求服务器注册
	private String smsUrl = "https://api.photo-app.example/members/checkcode";// 请求发送验证码URL
	/**
	 * One client instance serves both the send-code request and the register request.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private ImageView ivBack,// 返回
			ivFemaleMark,// 女标志
			ivMaleMark,// 男标志
			ivFemaleConfirm,// 女确认
			ivMaleConfirm;// 男确认
	/**
	 * Holds "f" or "m". The mark handlers set it and register reads it only when it builds the
	 * request, so the last tap before submitting decides the value sent.
	 */
	private String gender = "f";// 默认女

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Tells the push SDK that the app has started on this screen.
		PushAgent.getInstance(this).onAppStart();
		smsCodeTV = (TextView) findViewById(R.id.register_tv_sms);
		register = (TextView) findViewById(R.id.register_tv);
		etPhoneNumber = (EditText) findViewById(R.id.register_et_username);
		etCode = (EditText) findViewById(R.id.register_et_password);
		ivBack = (ImageView) findViewById(R.id.register_arrow_left);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivFemaleMark = (ImageView) findViewById(R.id.sex_iv_female);
		ivMaleMark = (ImageView) findViewById(R.id.sex_iv_male);

		// The two marks work as a toggle. Each tap sets both images, so one shows on and the other
		// off, and sets gender to match.
		ivFemaleMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivFemaleMark.setImageResource(R.drawable.user_female_on);
				ivMaleMark.setImageResource(R.drawable.user_male_off);
				gender = "f";
			}
		});
		ivMaleMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivFemaleMark.setImageResource(R.drawable.user_female_off);
				ivMaleMark.setImageResource(R.drawable.user_male_on);
				gender = "m";
			}
		});
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, only the toast is shown and nothing is sent.
				if (!InternetChecker.isNetworkAvailable(RegisterActivity.this)) {
					InternetChecker.showToast(RegisterActivity.this,
							Constants.internetStatus);
				} else {
					String number = etPhoneNumber.getText().toString().trim();
					String code = etCode.getText().toString().trim();

					// Both values were trimmed first, so a field of spaces counts as empty. For
					// example, "  " becomes "" and the toast shows instead of a request.
					if ("".equals(number) || "".equals(code)) {
						Toast.makeText(RegisterActivity.this,
								"手机号码，验证码均不能为空", Toast.LENGTH_SHORT)
								.show();
					}

					else {
						register(number, code);
					}

				}

			}
		});

		smsCodeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!InternetChecker.isNetworkAvailable(RegisterActivity.this)) {
					InternetChecker.showToast(RegisterActivity.this,
							Constants.internetStatus);
				} else {
					try {
						// This number is not checked for emptiness, so an empty field is sent as
						// an empty Cellphone value.
						String number = etPhoneNumber.getText().toString()
								.trim();

						// The toast shows as soon as the request is built, before any answer
						// arrives.
						Toast.makeText(RegisterActivity.this,
								"已发送验证码请求，请稍后！", Toast.LENGTH_SHORT).show();
						JSONObject jsonObject = new JSONObject();
						// The value is URL-encoded before it goes into the JSON. For example, "+86
						// 123" is sent as "%2B86+123".
						jsonObject.put("Cellphone",
								URLEncoder.encode(number, "UTF-8"));
						StringEntity stringEntity = new StringEntity(
								jsonObject.toString());
						client.post(RegisterActivity.this, smsUrl,
								stringEntity, "application/json",
								new JsonHttpResponseHandler() {
									// A failed send-code request only runs the default handling
									// and shows nothing to the user.
									@Override
									public void onFailure(Throwable e,
											JSONObject errorResponse) {
										super.onFailure(e, errorResponse);
									}

									@Override
									public void onSuccess(JSONObject jsonObject) {
										super.onSuccess(jsonObject);
										try {
											String Code = jsonObject
													.getString("Code");
											String Message = jsonObject
													.getString("Message");
											// Only a Code other than "200" shows the server's
											// Message. A success shows nothing more.
											if (!"200"
													.equals(Code)) {
												Toast.makeText(
														RegisterActivity.this,
														Message,
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	// 注册
	public void register(String strPhoneNumber, String strCode) {
		try {
			DialogUtil.progressDialogShow(RegisterActivity.this, "拼命加载中!...");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cellphone",
					URLEncoder.encode(strPhoneNumber, "UTF-8"));// 手机号码
			jsonObject.put("CheckCode", URLEncoder.encode(strCode, "UTF-8"));// 验证码
			jsonObject.put("Gender", URLEncoder.encode(gender, "UTF-8"));// 性别
			// The client type is the fixed text "android"; encoding leaves it unchanged.
			jsonObject.put("ClientType", URLEncoder.encode("android", "UTF-8"));// 客户端类型
			jsonObject.put("PushClientId",
					URLEncoder.encode(Constants.pushClientID, "utf-8"));// 推送ID
			// DeviceCode is the one field put into the body without URL-encoding.
			jsonObject.put("DeviceCode", MainApplication.getDeviceCode());// 设备号
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			// Every callback dismisses the progress dialog opened above. A JSON reply without Code
			// or Message ends in the catch with nothing shown to the user.
			client.post(RegisterActivity.this, url, stringEntity,
					"application/json", new JsonHttpResponseHandler() {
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
							// optString returns "" for a missing Code, so this log line cannot
							// throw before the dialog is closed.
							Log.i("aa", "注册成功:Code=" + jsonObject.optString("Code"));
							DialogUtil.progressDialogDismiss();
							try {
								String Code = jsonObject.getString("Code");
								String Message = jsonObject
										.getString("Message");
								DialogUtil.progressDialogDismiss();
								if ("200".equals(Code)) {
									// 返回数据成功，进入第二步注册
									String token = jsonObject.getJSONObject(
											"Body").getString("Token");
									// 保存token值
									ShareFileUtil.setToken(token,
											RegisterActivity.this);
									// 标记登录状态
									ShareFileUtil.setLogin(true,
											RegisterActivity.this);
									// The token and login flag are saved before the next screen
									// starts, so that screen starts with both already stored.
									registerNext();

								} else {
									Toast.makeText(RegisterActivity.this,
											Message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	};

	// 第二步注册界面
	public void registerNext() {
		Intent i = new Intent(this, RegisterNextActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause, so the analytics SDK records the
		// time spent on this screen.
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}

}
