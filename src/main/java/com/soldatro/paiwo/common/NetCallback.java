package com.soldatro.paiwo.common;

/**
 * BaseNetActivity/BaseNetFragment的get()的结果回调
 */
public interface NetCallback {
	/** 请求成功, jsonData为返回的全文 */
	void onNetworkSuccess(int requestCode, String jsonData);

	/** 请求失败, reason为返回的内容 */
	void onNetworkFail(int requestCode, String reason);

	/** 请求结束 */
	void onNetworkFinish(int requestCode);
}
