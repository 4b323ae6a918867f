package org.fenvavia.ngn.sip;

/**
 * Stand-in for the SIP stack's call (INVITE) session base: its call states.
 */
public class NgnInviteSession extends NgnSipSession {
    public enum InviteState {
        NONE,
        INCOMING,
        INPROGRESS,
        REMOTE_RINGING,
        EARLY_MEDIA,
        INCALL,
        TERMINATING,
        TERMINATED
    }
}
