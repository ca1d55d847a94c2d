/*
 * Holds one reply to a comment list request: a code, a message and a nested Body with the total
 * count and that page's comments, each one readable only through a getter.
 */
package com.soldatro.paiwo.bean;

import java.util.List;

/**
 * 评论列表接口的返回
 */
public class AllCommentsBean {
	private String Code;
	private String Message;
	private Body Body;

	public String getCode() { return Code; }

	public String getMessage() { return Message; }

	public Body getBody() { return Body; }

	/** 评论的一页 */
	public static class Body {
		private int TotalCount;
		private List<Data> Data;

		public int getTotalCount() { return TotalCount; }

		public List<Data> getData() { return Data; }
	}
}
