/*
 * Removes a leading 86 country code from a non-null account string.
 */
package com.meldanor.wi_phone.utils;

public class UserFormat {

    public static String trim86(String account) {
        if (account.startsWith("86")) {
            account = account.substring(2);
        }
        return account;
    }
}
