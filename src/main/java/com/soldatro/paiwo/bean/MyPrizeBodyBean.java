/*
 * Adds the usage site, the usage rule and an image to every field of the list entry.
 */
package com.soldatro.paiwo.bean;

/**
 * 优惠券或奖品详情
 */
public class MyPrizeBodyBean extends MyFortuneDataBean {
	private String UsageSite;
	private String UsageRule;
	private String Image;

	public String getUsageSite() { return UsageSite; }
	public String getUsageRule() { return UsageRule; }
	public String getImage() { return Image; }
}
