package org.fenvavia.tinyWRAP;

/**
 * Stand-in for the SIP stack's native media defaults: keeps the noise-suppression setting.
 */
public class MediaSessionMgr {
    private static boolean sNoiseSuppEnabled;

    public static void defaultsSetNoiseSuppEnabled(boolean enabled) {
        sNoiseSuppEnabled = enabled;
    }
}
