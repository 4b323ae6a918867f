/*
 * Holds two IMSI prefix strings, 46003 and 46001, as named constants.
 */
package com.meldanor.wi_phone.utils;

public class MdnConst {

    //电信IMSI为46003
    public static final String IMSI_DX_46003 = "46003";
    //联通IMSI为46001
    public static final String IMSI_LT_46001 = "46001";
}
