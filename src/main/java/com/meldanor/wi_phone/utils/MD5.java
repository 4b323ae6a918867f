/*
 * Hashes text for hex display, turning the checked NoSuchAlgorithmException into an unchecked one.
 */
package com.meldanor.wi_phone.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 32 lowercase hex digits of the MD5 of the UTF-8 text.
     */
    public static String MD5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // Signum 1 keeps the number positive. %032x restores the leading zero digits that
            // BigInteger drops, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
