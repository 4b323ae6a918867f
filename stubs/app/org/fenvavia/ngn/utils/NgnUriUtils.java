package org.fenvavia.ngn.utils;

/**
 * Stand-in for the SIP stack's URI helpers.
 */
public class NgnUriUtils {

    /**
     * The phone number of a SIP URI ("sip:123@domain;user=phone" gives "123"), or null when its
     * user part is not a number.
     */
    public static String getValidPhoneNumber(String uri) {
        if (uri == null) {
            return null;
        }
        String user = uri.replaceFirst("^sips?:", "").split("[@;]", 2)[0];
        return user.matches("\\+?[0-9*#]+") ? user : null;
    }

    /**
     * uri when it is a SIP URI with a user and a host ("sip:123@domain"), else null.
     */
    public static String makeValidSipUri(String uri) {
        return uri != null && uri.matches("sips?:[^@\\s]+@[^@\\s]+") ? uri : null;
    }
}
