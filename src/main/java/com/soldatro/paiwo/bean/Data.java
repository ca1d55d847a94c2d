/*
 * Holds one comment as four read-only strings: the author's name, the author's avatar, the text
 * and the date text.
 */
package com.soldatro.paiwo.bean;

/**
 * 一条评论
 */
public class Data {
	private String MemberName;
	private String MemberHeader;
	private String Content;
	private String DateText;

	public String getMemberName() { return MemberName; }

	public String getMemberHeader() { return MemberHeader; }

	public String getContent() { return Content; }

	public String getDateText() { return DateText; }
}
