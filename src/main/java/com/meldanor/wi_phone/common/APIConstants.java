package com.meldanor.wi_phone.common;

/**
 * Server addresses. Index 1 is the platform; the system property "wiphone.platform" overrides it.
 */
public class APIConstants {

    public static final String[] BASE_URL = {
            "http://127.0.0.1:18080/wiphone/mobile/",
            System.getProperty("wiphone.platform", "http://127.0.0.1:18080/wiphone/platform/")
    };
}
