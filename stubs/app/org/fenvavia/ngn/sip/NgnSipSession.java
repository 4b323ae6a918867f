package org.fenvavia.ngn.sip;

/**
 * Stand-in for the SIP stack's session base: its connection states (also the registration state).
 */
public class NgnSipSession {
    public enum ConnectionState {
        NONE,
        CONNECTING,
        CONNECTED,
        TERMINATING,
        TERMINATED
    }
}
