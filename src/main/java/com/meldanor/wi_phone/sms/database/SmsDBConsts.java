/*
 * The read codes fit the integer read column that Wi_sms defines.
 */
package com.meldanor.wi_phone.sms.database;

/**
 * 常量类：用于区别短信、彩信以及已读、未读
 */

public class SmsDBConsts {
    public static final int PROTO_SMS = 0;
    public static final int PROTO_MMS = 1;
    public static final int READ_NO = 0;
    public static final int READ_YES = 1;
}
