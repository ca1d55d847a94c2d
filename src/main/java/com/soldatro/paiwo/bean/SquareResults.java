/*
 * Wraps one page of the activity list in a read-only Body.
 */
package com.soldatro.paiwo.bean;

/**
 * 活动列表接口的返回
 */
public class SquareResults {
	private SquareBody Body;

	public SquareBody getBody() { return Body; }
}
