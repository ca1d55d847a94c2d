/*
 * Holds one page of coupons or prizes: the total count and the items on that page.
 */
package com.soldatro.paiwo.bean;

import java.util.List;

/**
 * 优惠券或奖品列表的一页
 */
public class MyFortuneBodyBean {
	private int TotalCount;
	private List<MyFortuneDataBean> Data;

	public int getTotalCount() { return TotalCount; }

	public List<MyFortuneDataBean> getData() { return Data; }
}
