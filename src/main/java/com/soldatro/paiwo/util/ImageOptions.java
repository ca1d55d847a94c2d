/*
 * Copies MainApplication's display options into a shared static field once, when this class is
 * first initialized.
 */
package com.soldatro.paiwo.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldatro.paiwo.MainApplication;

/**
 * 图片显示的配置, 即MainApplication中初始化的配置
 */
public class ImageOptions {
	public static DisplayImageOptions options = MainApplication.getDisplayImageOptions();
}
