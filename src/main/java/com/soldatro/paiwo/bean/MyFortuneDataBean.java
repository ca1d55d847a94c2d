/*
 * Holds one coupon or prize as strings only: the id, the name, a status value with its display
 * text, the expiry text and the redeem code. The detail type extends this class.
 */
package com.soldatro.paiwo.bean;

/**
 * 列表中的一张优惠券或奖品
 */
public class MyFortuneDataBean {
	private String Id;
	private String Name;
	private String StatusValue;
	private String StatusText;
	private String ExpireDateText;
	private String RedeemCode;

	public String getId() { return Id; }

	public String getName() { return Name; }

	public String getStatusValue() { return StatusValue; }

	public String getStatusText() { return StatusText; }

	public String getExpireDateText() { return ExpireDateText; }

	public String getRedeemCode() { return RedeemCode; }
}
