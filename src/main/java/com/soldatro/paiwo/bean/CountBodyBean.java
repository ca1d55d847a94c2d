/*
 * Three read-only counts; a field that was never set reads as zero.
 */
package com.soldatro.paiwo.bean;

/**
 * 活动的参加、关注、分享数
 */
public class CountBodyBean {
	private int Pai;
	private int Focus;
	private int Share;

	public int getPai() { return Pai; }

	public int getFocus() { return Focus; }

	public int getShare() { return Share; }
}
