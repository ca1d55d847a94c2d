package com.soldatro.paiwo.common;

/**
 * 全局常量和共享的状态
 */
public class Constants {
	/** 无网络的提示 */
	public static String internetStatus = "网络不可用，请检查网络连接!";
	/** 未开放的登录方式的提示 */
	public static String unauthorizeLoginHint = "暂不支持该登录方式!";
	/** 未开放的分享方式的提示 */
	public static String unauthorizeShareHint = "暂不支持该分享方式!";
	/** 推送ID */
	public static String pushClientID = "";
	/** 当前活动id */
	public static String activityID;
	/** 应用的文件目录 */
	public static String appPath;
	/** 头像图片路径 */
	public static String iconPath;
	/** 列表类型: 1 优惠券, 2 奖品 */
	public static int type = 1;
}
