package com.meldanor.wi_phone;

import com.meldanor.wi_phone.common.APIConstants;
import com.meldanor.wi_phone.common.DiskCacheHelper;

import backend.BackendServer;

/** One backend stand-in per test JVM, with the app's platform address pointed at it. */
public class TestBackend {
    private static BackendServer sServer;

    public static synchronized BackendServer get() {
        try {
            if (sServer == null) {
                sServer = BackendServer.start(0);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        APIConstants.BASE_URL[1] = sServer.platformUrl();
        return sServer;
    }

    /** Caches the service address as the login does, so service calls reach the stand-in. */
    public static String serviceUrl() {
        String url = "http://127.0.0.1:" + get().port() + "/wiphone/mobile/";
        DiskCacheHelper.setServiceIp(url);
        return url;
    }
}
