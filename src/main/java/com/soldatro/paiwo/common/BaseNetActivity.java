/*
 * Sends GET requests through the application's shared async HTTP client and passes each outcome to
 * a NetCallback together with the caller's request code, so one listener can tell several requests
 * apart.
 */
package com.soldatro.paiwo.common;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.soldatro.paiwo.MainApplication;

/**
 * 带网络请求的Activity: get()的结果回调到onNetworkSuccess/onNetworkFail, 最后onNetworkFinish
 */
public abstract class BaseNetActivity extends Activity implements NetCallback {
	/**
	 * 发送GET请求
	 * @param requestCode 回调时原样带回
	 * @param url 请求路径
	 */
	public void get(int requestCode, String url) {
		get(this, requestCode, url);
	}

	/**
	 * Static and package-private so the fragment base can use it too. Each call builds its own
	 * handler that captures the callback and the code, so replies to requests running at the same
	 * time keep their own codes.
	 */
	static void get(final NetCallback callback, final int requestCode, String url) {
		MainApplication.getAsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				callback.onNetworkSuccess(requestCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The Throwable is dropped; only the response text, which can be null, reaches the
				// callback.
				callback.onNetworkFail(requestCode, content);
			}

			@Override
			public void onFinish() {
				callback.onNetworkFinish(requestCode);
			}
		});
	}
}
