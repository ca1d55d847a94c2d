package com.soldatro.paiwo.common;

import android.support.v4.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.soldatro.paiwo.MainApplication;

/**
 * 带网络请求的Fragment: get()的结果回调到onNetworkSuccess/onNetworkFail, 最后onNetworkFinish
 */
public abstract class BaseNetFragment extends Fragment {

	/**
	 * 发送GET请求
	 * @param requestCode 回调时原样带回
	 * @param url 请求路径
	 */
	public void get(final int requestCode, String url) {
		MainApplication.getAsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				onNetworkSuccess(requestCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onNetworkFail(requestCode, content);
			}

			@Override
			public void onFinish() {
				onNetworkFinish(requestCode);
			}
		});
	}

	/** 请求成功, jsonData为返回的全文 */
	public abstract void onNetworkSuccess(int requestCode, String jsonData);

	/** 请求失败, reason为返回的内容 */
	public abstract void onNetworkFail(int requestCode, String reason);

	/** 请求结束 */
	public abstract void onNetworkFinish(int requestCode);
}
