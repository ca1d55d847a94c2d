/*
 * Lets the user edit a phone number and save it to the server. onCreate prefills the field from
 * the "phonenumber" extra. Cancel closes the screen without a result. Save checks connectivity,
 * shows a progress dialog and posts a JSON body holding the URL-encoded number. A response whose
 * Code is "200" shows the server message, returns the number as typed with result code 5 and
 * closes the screen; any other Code closes it with no result, and network failures show the
 * connectivity toast.
 */
package com.soldatro.paiwo.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

public class MyPhoneNumberActivity extends Activity {
	View view;
	TextView title;
	ImageView cancel;
	ImageView save;
	private static final String url = "https://api.service.example/members/cellphone";
	private EditText etMyNickname;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonenumber);
		title = (TextView) findViewById(R.id.setting_title);
		cancel = (ImageView) findViewById(R.id.setting_cancel);
		save = (ImageView) findViewById(R.id.setting_save);
		etMyNickname = (EditText) findViewById(R.id.nickname_et);
		title.setText("手机号码");

		Intent i = getIntent();
		if (i != null) {
			String number = i.getStringExtra("phonenumber");
			// A null or empty extra leaves the field with whatever the layout gives it.
			if (number != null && !"".equals(number)) {
				etMyNickname.setText(number);
			}

		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read once and captured as final, so the result returned later is
				// exactly the text that was sent, even if the field is edited during the request.
				final String strPhonenumber = etMyNickname.getText().toString();
				if (!InternetChecker
						.isNetworkAvailable(MyPhoneNumberActivity.this)) {
					InternetChecker.showToast(MyPhoneNumberActivity.this,
							Constants.internetStatus);
				} else {
					DialogUtil.progressDialogShow(MyPhoneNumberActivity.this,
							"正在保存电话号码!!!");
					JSONObject jsonObject = new JSONObject();
					try {
						// The number is URL-encoded inside the JSON, so "+86 138" is sent as
						// "%2B86+138". If this step throws, the object stays empty and "{}" is
						// still posted.
						jsonObject.put("Cellphone",
								URLEncoder.encode(strPhonenumber, "UTF-8"));
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						// This constructor declares UnsupportedEncodingException, which the outer
						// catch handles by logging it, so no request is sent and the progress
						// dialog stays up.
						StringEntity stringEntity = new StringEntity(
								jsonObject.toString());
						AsyncHttpClient client = new AsyncHttpClient();
						client.post(MyPhoneNumberActivity.this, url,
								stringEntity, "application/json",
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject jsonObject) {
										super.onSuccess(jsonObject);
										Log.i("aa", "更新手机号码 activity json="
												+ jsonObject);

										// The dialog is dismissed before parsing, so a response
										// without Code or Message still closes it. The
										// JSONException is then only logged and the screen stays
										// open.
										DialogUtil.progressDialogDismiss();
										try {
											String Code = jsonObject
													.getString("Code");
											String Message = jsonObject
													.getString("Message");
											// Only "200" reports the new number. Any other Code
											// finishes without setResult, so the caller gets a
											// cancelled result and keeps its old value.
											if (!"200".equals(Code)) {
												finish();
											} else {
												Toast.makeText(
														MyPhoneNumberActivity.this,
														Message,
														Toast.LENGTH_SHORT)
														.show();
												Intent i = new Intent();
												i.putExtra("phonenumber",
														strPhonenumber);
												// Result code 5 is the one
												// MySettingActivity.onActivityResult maps to its
												// phone row. The extra carries the unencoded text,
												// not the value that was sent.
												setResult(5, i);
												finish();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

									// Both failure overloads do the same thing, so the dialog
									// closes whether or not the error body parsed as JSON.
									@Override
									public void onFailure(Throwable e, String content) {
										super.onFailure(e, content);
										DialogUtil.progressDialogDismiss();
										InternetChecker.showToast(MyPhoneNumberActivity.this, Constants.internetStatus);
									}

									@Override
									public void onFailure(Throwable e, JSONObject errorResponse) {
										super.onFailure(e, errorResponse);
										DialogUtil.progressDialogDismiss();
										InternetChecker.showToast(MyPhoneNumberActivity.this, Constants.internetStatus);
									}
								});

					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyPhoneNumberActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyPhoneNumberActivity");
		MobclickAgent.onPause(this);
	}
}
