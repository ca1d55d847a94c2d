/*
 * Wraps the detail of one coupon or prize in a read-only Body.
 */
package com.soldatro.paiwo.bean;

/**
 * 优惠券或奖品详情接口的返回
 */
public class MyPrizeResultBean {
	private MyPrizeBodyBean Body;

	public MyPrizeBodyBean getBody() { return Body; }
}
