/*
 * Holds one reply to a count request: a code, a message and the three counts.
 */
package com.soldatro.paiwo.bean;

/**
 * 活动数量接口的返回
 */
public class CountResultBean {
	private String Code;
	private String Message;
	private CountBodyBean Body;

	public String getCode() { return Code; }

	public String getMessage() { return Message; }

	public CountBodyBean getBody() { return Body; }
}
