/*
 * Writes a bitmap as a lossless PNG file at dir/name after creating the directory. A failed write
 * is only printed, so the caller cannot tell whether the file was saved.
 */
package com.soldatro.paiwo.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 把图片存为PNG文件
	 * @param dir 目录
	 * @param name 文件名, 如 upload.png
	 */
	public static void saveBitmap(String dir, String name, Bitmap bitmap) {
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
