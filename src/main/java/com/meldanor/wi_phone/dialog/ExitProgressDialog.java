package com.meldanor.wi_phone.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 退出进度框
 */
public class ExitProgressDialog {
	/**
	 * One shared dialog. show() reuses it while it is showing; dismiss() or a cancel clears it.
	 */
	private static ProgressDialog sDialog;

	public static void show(Context context) {
		if (sDialog == null || !sDialog.isShowing()) {
			sDialog = new ProgressDialog(context);
			sDialog.setTitle("退出");
			sDialog.setMessage("正在退出...");
			sDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog == sDialog) {
						sDialog = null;
					}
				}
			});
		}

		// Failures to show are ignored.
		try {
			sDialog.show();
		} catch (Exception e) {
			// 显示失败时忽略
		}
	}

	public static void dismiss() {
		if (sDialog != null && sDialog.isShowing()) {
			try {
				sDialog.dismiss();
				// Cleared only after a successful dismiss of a showing dialog, so the next show()
				// builds a new one.
				sDialog = null;
			} catch (Exception e) {
				// 关闭失败时忽略
			}
		}
	}
}
