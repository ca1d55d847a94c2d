/*
 * Lets the user edit a personal signature and saves it to the server as a JSON POST. onCreate
 * fills the field from the "sig" extra, makes cancel close the screen, and makes save check the
 * network, show a progress dialog and post the URL-encoded text. A reply with Code "200" hands the
 * plain text back to the caller under result code 3 and closes the screen. The static sig field
 * carries the text from the click to the reply callback.
 */
package com.soldatro.paiwo.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class MySignatureActivity extends Activity {

	/**
	 * Static, so it outlives the activity instance. The save handler writes it before posting and
	 * the success callback reads it back, so the caller gets the text as typed, not the encoded
	 * form.
	 */
	public static String sig = "";
	private EditText etSig;
	private TextView cancel;
	private TextView save;
	/*
	 * 保存个性签名
	 */
	private static final String url = "https://service.example/members/signature";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysignature);

		etSig = (EditText) findViewById(R.id.sig_et);

		Intent i = getIntent();
		if (i != null) {
			// The incoming "sig" extra is the signature as shown, already decoded. A null or empty
			// value leaves the field blank.
			sig = i.getStringExtra("sig");
			if (!"".equals(sig) && sig != null) {
				etSig.setText(sig);
			}
		}

		// 返回
		cancel = (TextView) findViewById(R.id.sig_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 保存
		save = (TextView) findViewById(R.id.sig_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sig = etSig.getText().toString();
				if (!InternetChecker.isNetworkAvailable(MySignatureActivity.this)) {
					InternetChecker.showToast(MySignatureActivity.this, Constants.internetStatus);
				} else {
					DialogUtil.progressDialogShow(MySignatureActivity.this, "正在保存签名!!!");
					JSONObject jsonObject = new JSONObject();
					try {
						// Only the JSON value is URL-encoded; for example, a space becomes "+". If
						// the put throws, the object stays empty and "{}" is still posted.
						jsonObject.put("Signature", URLEncoder.encode(sig, "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
						AsyncHttpClient client = new AsyncHttpClient();
						client.post(MySignatureActivity.this, url, stringEntity, "application/json",
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject jsonObject) {
										super.onSuccess(jsonObject);
										Log.i("aa", "sig activity json=" + jsonObject);
										// Dismissed before parsing, so the dialog closes even when
										// Code or Message is missing and the catch below runs.
										DialogUtil.progressDialogDismiss();
										String Code;
										try {
											Code = jsonObject.getString("Code");
											String Message = jsonObject.getString("Message");
											// Only "200" counts as saved. Any other Code shows the
											// server's Message and leaves the screen open for
											// another try.
											if ("200".equals(Code)) {
												Toast.makeText(MySignatureActivity.this, "保存成功!", 0).show();
												etSig.setText(sig);
												Intent i = new Intent();
												i.putExtra("sig", sig);
												// The caller reads result code 3 and the "sig"
												// extra, which holds the unencoded text.
												MySignatureActivity.this.setResult(3, i);
												finish();
											} else {
												Toast.makeText(MySignatureActivity.this, Message, 0).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable e, String content) {
										super.onFailure(e, content);
										DialogUtil.progressDialogDismiss();
										InternetChecker.showToast(MySignatureActivity.this, Constants.internetStatus);
									}

									@Override
									public void onFailure(Throwable e, JSONObject errorResponse) {
										super.onFailure(e, errorResponse);
										DialogUtil.progressDialogDismiss();
										InternetChecker.showToast(MySignatureActivity.this, Constants.internetStatus);
									}
								});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	public void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onPageStart("MySignatureActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MySignatureActivity"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
