/*
 * Names the wi_ssid table and its columns and builds its create statement the same way Wi_sms
 * does.
 */
package com.meldanor.wi_phone.sms.database;

import android.annotation.SuppressLint;
import android.provider.BaseColumns;

@SuppressLint("InlinedApi")
public class Wi_ssid implements BaseColumns {
    public static final String TBL_NAME = "wi_ssid";
    public static final String SSID = "ssid";
    public static final String BSSID = "bssid";
    public static final String STATUS = "status";

    public static String getCreateTableSql() {
        // Yields _id as the autoincrement key, _count and status as integers, and ssid and bssid
        // as text.
        String sql = "create table " + Wi_ssid.TBL_NAME + "(" + CreateUtils.add_auto_pk_int(_ID) +
                "," + CreateUtils.add_col_int(_COUNT) + "," +
                CreateUtils.add_col_text(SSID) + "," +
                CreateUtils.add_col_text(BSSID) + "," +
                CreateUtils.add_col_int(STATUS) + ")";
        return sql;
    }
}
