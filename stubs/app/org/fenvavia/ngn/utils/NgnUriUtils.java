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
     * uri as a SIP URI ("sip:" added when no scheme is given), or null when it has no user and host.
     */
    public static String makeValidSipUri(String uri) {
        if (uri == null) {
            return null;
        }
        String sipUri = uri.trim();
        if (!sipUri.matches("^sips?:.*")) {
            sipUri = "sip:" + sipUri;
        }
        return sipUri.matches("sips?:[^@\\s]+@[^@\\s]+") ? sipUri : null;
    }
}
