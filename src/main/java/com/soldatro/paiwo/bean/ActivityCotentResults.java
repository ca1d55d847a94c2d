/*
 * Wraps one activity detail in a Body field that can only be read.
 */
package com.soldatro.paiwo.bean;

/**
 * 活动详情接口的返回
 */
public class ActivityCotentResults {
	private ActivityContentBody Body;

	public ActivityContentBody getBody() { return Body; }
}
