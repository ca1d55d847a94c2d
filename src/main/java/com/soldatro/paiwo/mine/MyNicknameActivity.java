/*
 * Edits the user's nickname and sends it to the server. The field is prefilled from the "nickname"
 * extra. Save checks the network, then the login, then posts a JSON body with the URL-encoded
 * name. When the reply's Code is "200" the trimmed nickname goes back to the caller with result
 * code 4 and the screen closes. Any other Code shows the server's Message, and a transport failure
 * shows the network-status toast.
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

import com.soldatro.paiwo.LoginActivity;
import com.soldatro.paiwo.MainApplication;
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

public class MyNicknameActivity extends Activity {

	private TextView title;
	private EditText etMyNickname;
	private View view;
	private ImageView cancel;
	private ImageView save;
	private TextView tv;
	private final String url = "https://api.shop.example/members/nickname";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynickname_phone);

		title = (TextView) findViewById(R.id.setting_title);
		cancel = (ImageView) findViewById(R.id.setting_cancel);
		save = (ImageView) findViewById(R.id.setting_save);
		etMyNickname = (EditText) findViewById(R.id.nickname_et);

		title.setText("昵称");

		Intent i = getIntent();
		if (i != null) {
			String nickname = i.getStringExtra("nickname");
			// A missing or empty extra leaves the field as the layout defines it.
			if (nickname != null && !"".equals(nickname)) {
				etMyNickname.setText(nickname);
			}
		}

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyNicknameActivity.this.finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace is trimmed, and the value is not checked for length or emptiness
				// before it is sent. It is final because the response callback reads it.
				final String strNickname = etMyNickname.getText().toString()
						.trim();
				if (!InternetChecker.isNetworkAvailable(MyNicknameActivity.this)) {
					InternetChecker.showToast(MyNicknameActivity.this,
							Constants.internetStatus);
				} else {

					// When the user is not logged in, the login screen opens and no request is
					// sent; this screen stays underneath.
					if (!MainApplication.getLogin()) {
						Intent i = new Intent(MyNicknameActivity.this,
								LoginActivity.class);
						startActivity(i);
					} else {

						// Every response path below dismisses this dialog.
						DialogUtil.progressDialogShow(MyNicknameActivity.this,
								"正在保存昵称!!!");

						JSONObject jsonObject = new JSONObject();
						try {
							// The name is URL-encoded even inside JSON; for example "a b" is sent
							// as "a+b". If this put fails, the body goes out without Name.
							jsonObject.put("Name",
									URLEncoder.encode(strNickname, "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// After URL-encoding the value is plain ASCII, so the entity's default
							// charset does not change it.
							StringEntity stringEntity = new StringEntity(
									jsonObject.toString());
							Log.i("aa", "json string=" + jsonObject);
							AsyncHttpClient client = new AsyncHttpClient();
							client.post(MyNicknameActivity.this, url,
									stringEntity, "application/json",
									new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(
												JSONObject jsonObject) {
											super.onSuccess(jsonObject);
											Log.i("aa",
													"Mynickename activity json="
															+ jsonObject);
											DialogUtil.progressDialogDismiss();
											try {
												String Code = jsonObject
														.getString("Code");
												String Message = jsonObject
														.getString("Message");
												// Only "200" counts as saved; the caller receives
												// the trimmed nickname as typed, not the encoded
												// form.
												if ("200".equals(Code)) {
													Intent i = new Intent();
													i.putExtra("nickname",
															strNickname);
													setResult(4, i);

													MyNicknameActivity.this
															.finish();
												} else {
													// The server's Message is shown as it is. If Code or
													// Message is missing, getString throws, the trace is
													// printed, and the screen stays open.
													Toast.makeText(
															MyNicknameActivity.this,
															Message,
															Toast.LENGTH_SHORT)
															.show();
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										// The two failure overloads cover error replies with a
										// text body and with a JSON body; both close the dialog
										// and show the same network toast.
										@Override
										public void onFailure(Throwable e, String content) {
											super.onFailure(e, content);
											DialogUtil.progressDialogDismiss();
											InternetChecker.showToast(MyNicknameActivity.this, Constants.internetStatus);
										}

										@Override
										public void onFailure(Throwable e, JSONObject errorResponse) {
											super.onFailure(e, errorResponse);
											DialogUtil.progressDialogDismiss();
											InternetChecker.showToast(MyNicknameActivity.this, Constants.internetStatus);
										}
									});

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyNicknameActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyNicknameActivity");
		MobclickAgent.onPause(this);
	}

}
