/*
 * Holds one activity as the list shows it: the id, the name, an image array, the expiry text, the
 * nested counts and a follow flag kept as a string, not a boolean. The detail body extends this
 * class.
 */
package com.soldatro.paiwo.bean;

/**
 * 活动列表中的一个活动
 */
public class SquareData {
	private String Id;
	private String Name;
	private String[] Images;
	private String ExpireDateText;
	private CountBodyBean Count;
	private String IsFollowed;

	public String getId() { return Id; }

	public String getName() { return Name; }

	public String[] getImages() { return Images; }

	public String getExpireDateText() { return ExpireDateText; }

	public CountBodyBean getCount() { return Count; }

	public String getIsFollowed() { return IsFollowed; }
}
