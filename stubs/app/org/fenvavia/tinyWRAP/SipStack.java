package org.fenvavia.tinyWRAP;

/**
 * Stand-in for the SIP stack's native SipStack wrapper: keeps the mask of enabled codecs.
 */
public class SipStack {
    private static int sCodecs;

    public static void setCodecs_2(int codecs) {
        sCodecs = codecs;
    }
}
