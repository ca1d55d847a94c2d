package com.soldatro.paiwo.common;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.soldatro.paiwo.MainApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * 带网络请求的Activity: get()的结果回调到onNetworkSuccess/onNetworkFail, 最后onNetworkFinish
 */
public abstract class BaseNetActivity extends Activity implements NetCallback {
	/** 未结束请求的回调: 库只弱引用它们, 在onFinish之前由这里持有, 否则可能被回收而收不到结果 */
	private static final Set<AsyncHttpResponseHandler> pending = new HashSet<AsyncHttpResponseHandler>();

	/**
	 * 发送GET请求
	 * @param requestCode 回调时原样带回
	 * @param url 请求路径
	 */
	public void get(int requestCode, String url) {
		get(this, requestCode, url);
	}

	static void get(final NetCallback callback, final int requestCode, String url) {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				callback.onNetworkSuccess(requestCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				callback.onNetworkFail(requestCode, content);
			}

			@Override
			public void onFinish() {
				pending.remove(this);
				callback.onNetworkFinish(requestCode);
			}
		};
		pending.add(handler);
		MainApplication.getAsyncHttpClient().get(url, handler);
	}
}
