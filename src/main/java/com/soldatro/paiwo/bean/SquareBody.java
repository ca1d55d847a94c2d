/*
 * Holds one page of the activity list: the total count, the page count and the items on that page.
 */
package com.soldatro.paiwo.bean;

import java.util.List;

/**
 * 活动列表的一页
 */
public class SquareBody {
	private int TotalCount;
	private int PageCount;
	private List<SquareData> Data;

	public int getTotalCount() { return TotalCount; }

	public int getPageCount() { return PageCount; }

	public List<SquareData> getData() { return Data; }
}
