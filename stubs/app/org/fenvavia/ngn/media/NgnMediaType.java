package org.fenvavia.ngn.media;

/**
 * Stand-in for the SIP stack's media types; calls here are audio only.
 */
public enum NgnMediaType {
    Audio;

    public static boolean isAudioVideoType(NgnMediaType type) {
        return type == Audio;
    }
}
