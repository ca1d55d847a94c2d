package com.soldatro.paiwo.common;

import android.support.v4.app.Fragment;

/**
 * 带网络请求的Fragment: get()的结果回调到onNetworkSuccess/onNetworkFail, 最后onNetworkFinish
 */
public abstract class BaseNetFragment extends Fragment implements NetCallback {

	/**
	 * 发送GET请求
	 * @param requestCode 回调时原样带回
	 * @param url 请求路径
	 */
	public void get(int requestCode, String url) {
		BaseNetActivity.get(this, requestCode, url);
	}
}
