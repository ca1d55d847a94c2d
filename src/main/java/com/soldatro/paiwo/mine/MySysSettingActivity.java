/*
 * Settings screen that closes from either back control and logs the user out on request. logout
 * checks connectivity, shows a progress dialog and sends a PUT through the application's shared
 * client. On a Code "200" reply it clears the stored token and login flag, sets StartActivity.mark
 * to 1, starts StartActivity and finishes. Other codes only show the server's Message.
 */
package com.soldatro.paiwo.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.soldatro.paiwo.MainApplication;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.StartActivity;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.soldatro.paiwo.util.ShareFileUtil;

import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 类名目的：
 * 设置
 */
public class MySysSettingActivity extends Activity{

	private TextView tvLeft;
	private ImageView ivLeft;
	private ToggleButton button;
	/**
	 * 注销
	 */
	private TextView logoff;
	private String logoutUrl = "https://service.example/members/logout";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_setting);
		
		// 向左图标
		ivLeft = (ImageView) findViewById(R.id.setting_arrow_left);
		tvLeft = (TextView) findViewById(R.id.setting_tv_left);
		// The arrow image and the text beside it both close the screen, so either one works as a
		// tap target.
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 注销
		logoff = (TextView) findViewById(R.id.logoff);
		logoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		button = (ToggleButton) findViewById(R.id.toggleButton1);
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
	}
	
	/**
	 * Sends a PUT with no body through the shared client. It checks the network first and shows a
	 * toast when offline or when the request fails.
	 */
	public void logout(){
		Log.i("aa", Thread.currentThread().getName());
		if(!InternetChecker.isNetworkAvailable(this)){
			InternetChecker.showToast(this, Constants.internetStatus);
		}else{
			DialogUtil.progressDialogShow(this, "拼命加载中!...");
			// This handler receives the body as a String, so it is parsed here by hand. A reply
			// that is not JSON goes to the catch, which only dismisses the dialog.
			MainApplication.getAsyncHttpClient().put(logoutUrl, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String jsonObject) {
					super.onSuccess(jsonObject);
					Log.i("aa", "logout jsonObject=" + jsonObject);
					
					 try {
						JSONObject job = new JSONObject(jsonObject);
						String Code = job.getString("Code");
						String Message = job.getString("Message");
						
						// If Code or Message is missing, the exception is thrown before this line,
						// so the catch below dismisses the dialog.
						DialogUtil.progressDialogDismiss();
						// The server's Message is shown for success and failure alike, so the user
						// sees it before being moved on.
						Toast.makeText(MySysSettingActivity.this, Message, 0).show();
						
						if("200".equals(Code)) {
						    // The value is unused; a missing "Body" still clears the session.
						    job.optString("Body");
							
						    // The token and login flag are cleared before StartActivity starts, so
						    // the next screen finds a logged-out state.
						    ShareFileUtil.setToken("", MySysSettingActivity.this);
				    		ShareFileUtil.setLogin(false, MySysSettingActivity.this);
				    		
				    		// A static flag that StartActivity reads. It is set before
				    		// startActivity so it is already in place when the new screen starts.
				    		StartActivity.mark = 1;
							Intent i = new Intent(MySysSettingActivity.this,StartActivity.class);
				    		startActivity(i);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.progressDialogDismiss();
					} 
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					DialogUtil.progressDialogDismiss();
					InternetChecker.showToast(MySysSettingActivity.this, Constants.internetStatus);
				}
			});
		}
	}
}
