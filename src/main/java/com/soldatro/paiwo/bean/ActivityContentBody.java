/*
 * Adds the place, date text, rules and award of one activity to the fields every list item already
 * carries, such as the id, name, images and counts.
 */
package com.soldatro.paiwo.bean;

/**
 * 活动详情
 */
public class ActivityContentBody extends SquareData {
	private String Location;
	private String DateText;
	private String Regulation;
	private String Award;

	public String getLocation() { return Location; }
	public String getDateText() { return DateText; }
	public String getRegulation() { return Regulation; }
	public String getAward() { return Award; }
}
