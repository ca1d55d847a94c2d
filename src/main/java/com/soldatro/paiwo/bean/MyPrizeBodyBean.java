package com.soldatro.paiwo.bean;

/**
 * 优惠券或奖品详情
 */
public class MyPrizeBodyBean {
	private String Name;
	private String StatusText;
	private String ExpireDateText;
	private String UsageSite;
	private String UsageRule;
	private String RedeemCode;
	private String Image;

	public String getName() { return Name; }

	public String getStatusText() { return StatusText; }

	public String getExpireDateText() { return ExpireDateText; }

	public String getUsageSite() { return UsageSite; }

	public String getUsageRule() { return UsageRule; }

	public String getRedeemCode() { return RedeemCode; }

	public String getImage() { return Image; }
}
