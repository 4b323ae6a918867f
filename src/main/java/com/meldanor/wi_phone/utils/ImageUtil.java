package com.meldanor.wi_phone.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * The bitmap as PNG bytes, which BitmapFactory.decodeByteArray reads back.
     */
    public static byte[] getImageBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
