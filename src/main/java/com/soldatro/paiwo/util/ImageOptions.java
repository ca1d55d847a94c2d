package com.soldatro.paiwo.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldatro.paiwo.R;

/**
 * 图片显示的配置
 */
public class ImageOptions {
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.launcher)
			.showImageForEmptyUri(R.drawable.launcher)
			.showImageOnFail(R.drawable.launcher)
			.cacheInMemory(true).cacheOnDisk(true)
			.build();
}
