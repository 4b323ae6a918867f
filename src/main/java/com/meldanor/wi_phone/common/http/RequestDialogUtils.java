/*
 * Keeps one shared progress dialog: show creates it on first use with the given context and reuses
 * it until dismiss, which drops it only while it is showing, so the next show builds a new one.
 */
package com.meldanor.wi_phone.common.http;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求进度框
 */
public class RequestDialogUtils {

    private static ProgressDialog sDialog;

    public static void show(Context context) {
        if (sDialog == null) {
            sDialog = new ProgressDialog(context);
            sDialog.setMessage("正在请求...");
        }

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
                sDialog = null;
            } catch (Exception e) {
                // 关闭失败时忽略
            }
        }
    }
}
