/*
 * Holds the single schema version constant for the SMS database.
 */
package com.meldanor.wi_phone.sms.database;

public class DbVersion {
    /**
     * 数据库的版本号，每次递增
     */
    public static final int VERSION = 2;
}
