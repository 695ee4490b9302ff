package com.ixmevio.com179.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixmevio.tihui.R;

/**
 * Dialogs and notices shared by the screens.
 */
public class DrawUtils {

	/** A waiting dialog saying "加载中..."; the caller shows and dismisses it. */
	public static ProgressDialog makeProgressDialog(Context context) {
		return makeProgressDialog(context, "加载中...");
	}

	public static ProgressDialog makeProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void toastNotLogin(Context context) {
		ToastUtils.toast(context, context.getString(R.string.need_login_tip));
	}
}
