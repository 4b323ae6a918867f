/*
 * Tests whether a string is exactly eleven digits beginning with one of ten listed prefixes;
 * "18912345678" matches.
 */
package com.meldanor.wi_phone.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileUtil {

    // 电信正则表达式
    public static boolean isTelecom(String mobiles) {
        Pattern p = Pattern.compile("^((133)|(153)|(189)|(180)|(199)|(177)|(147)|(170)|(173)|(181))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
