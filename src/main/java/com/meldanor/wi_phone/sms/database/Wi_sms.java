/*
 * Names the wi_sms table and its columns and builds its create statement from CreateUtils
 * fragments. The provider and the SMS code refer to columns through these constants.
 */
package com.meldanor.wi_phone.sms.database;

import android.annotation.SuppressLint;
import android.provider.BaseColumns;

@SuppressLint("InlinedApi")
public class Wi_sms implements BaseColumns {
    public static final String DB_NAME = "wi_sms";
    public static final String TBL_NAME = DB_NAME;
    public static final String THREAD_ID = "thread_id";
    public static final String ADDRESS = "address";
    public static final String DATE = "date";
    public static final String READ = "read";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String BODY = "body";


    /**
     * Produces create table wi_sms(_id integer primary key autoincrement,_count integer,thread_id
     * integer,address text,date long, and so on up to body text). _ID and _COUNT come from
     * BaseColumns.
     */
    public static String getCreateTableSql() {
        String sql = "create table " + Wi_sms.DB_NAME + "(" + CreateUtils.add_auto_pk_int(_ID) +
                "," + CreateUtils.add_col_int(_COUNT) + "," +
                CreateUtils.add_col_int(THREAD_ID) + "," +
                CreateUtils.add_col_text(ADDRESS) + "," +
                CreateUtils.add_col_long(DATE) + "," +
                CreateUtils.add_col_int(READ) + "," +
                CreateUtils.add_col_int(TYPE) + "," +
                CreateUtils.add_col_int(STATUS) + "," +
                CreateUtils.add_col_text(BODY) + ")";
        return sql;
    }
}
