package com.soldatro.paiwo.bean;

/**
 * 活动详情
 */
public class ActivityContentBody {
	private String Id;
	private String Name;
	private String[] Images;
	private String Location;
	private String DateText;
	private String Regulation;
	private String Award;
	private CountBodyBean Count;
	private String IsFollowed;

	public String getId() { return Id; }

	public String getName() { return Name; }

	public String[] getImages() { return Images; }

	public String getLocation() { return Location; }

	public String getDateText() { return DateText; }

	public String getRegulation() { return Regulation; }

	public String getAward() { return Award; }

	public CountBodyBean getCount() { return Count; }

	public String getIsFollowed() { return IsFollowed; }
}
