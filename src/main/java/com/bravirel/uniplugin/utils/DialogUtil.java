/*
 * Builds and shows Android alert dialogs with one or two buttons, and returns null without showing
 * anything when the Activity is null, finishing or destroyed.
 */
package com.bravirel.uniplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtil {
	public static AlertDialog showConfirmDialog(Activity mContext, String message, DialogInterface.OnClickListener onClickListener) {
		// The short form fills in a fixed title and fixed button texts, and passes no listener for
		// the negative button.
		return showConfirmDialog(mContext, "提示", message, "确定", "取消", onClickListener, null);
	}

	/**
	 * 弹出确认对话框（只有一个确定按钮）
	 */
	public static AlertDialog showConfirmDialog(Activity mContext, String title, String message, String buttonPositive, DialogInterface.OnClickListener onClickListener) {
		// Callers must handle the null returned when the Activity can no longer host a window.
		if (mContext == null || mContext.isDestroyed() || mContext.isFinishing()) {
			return null;
		}
		AlertDialog alertDialog =new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonPositive, onClickListener)
				.create();
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * 弹出确认对话框（两个按钮）
	 */
	public static AlertDialog showConfirmDialog(Activity mContext, String title, String message, String buttonPositive, String buttonNegative, DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNegativeListener) {
		if (mContext == null || mContext.isDestroyed() || mContext.isFinishing()) {
			return null;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonPositive, onPositiveListener)
				.setNegativeButton(buttonNegative, onNegativeListener)
				.create();
		alertDialog.show();
		return alertDialog;
	}

}
