/*
 * Converts dp to pixels and reads the display width, both from the context's display metrics.
 * Adding 0.5 before the cast rounds to nearest: 11 dp at density 2.75 is 30.25, plus 0.5 is 30.75,
 * cut to 30.
 */
package com.meldanor.wi_phone.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
