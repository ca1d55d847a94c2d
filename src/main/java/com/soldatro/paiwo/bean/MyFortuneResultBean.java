/*
 * Wraps one page of coupons or prizes in a read-only Body.
 */
package com.soldatro.paiwo.bean;

/**
 * 优惠券或奖品列表接口的返回
 */
public class MyFortuneResultBean {
	private MyFortuneBodyBean Body;

	public MyFortuneBodyBean getBody() { return Body; }
}
