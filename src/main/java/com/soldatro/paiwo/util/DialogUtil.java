/*
 * Keeps at most one progress dialog in a static field. Showing a new one dismisses the old one
 * first, and dismissing clears the field, so calling dismiss again does nothing.
 */
package com.soldatro.paiwo.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框, 同时只有一个
 */
public class DialogUtil {
	private static ProgressDialog dialog;

	/** 显示进度对话框 */
	public static void progressDialogShow(Context context, String message) {
		progressDialogDismiss();
		dialog = ProgressDialog.show(context, "", message);
	}

	/** 关闭进度对话框 */
	public static void progressDialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
