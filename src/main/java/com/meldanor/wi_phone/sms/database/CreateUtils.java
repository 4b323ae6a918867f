/*
 * Builds SQLite column-definition fragments of the form "name type". Wi_sms and Wi_ssid join these
 * fragments with commas inside their create-table statements.
 */
package com.meldanor.wi_phone.sms.database;

public class CreateUtils {
    /**
     * 创建自动递增的int类型主键
     */
    public static String add_auto_pk_int(String colName) {
        return colName + " integer primary key autoincrement";
    }

    /**
     * 添加int类型的字段
     */
    public static String add_col_int(String colName) {
        return colName + " integer";
    }

    /**
     * 创建long类型的字段
     */
    public static String add_col_long(String colName) {
        // SQLite has no long type, so under its affinity rules this column gets numeric affinity.
        return colName + " long";
    }

    /**
     * 创建String类型的字段
     */
    public static String add_col_text(String colName) {
        return colName + " text";
    }
}
