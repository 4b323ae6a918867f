package org.fenvavia.ngn.sip;

/**
 * Stand-in for the SIP stack itself: started when created, stopped by stop().
 */
public class NgnSipStack {
    public enum STACK_STATE {
        STARTED,
        STOPPED
    }

    private STACK_STATE mState = STACK_STATE.STARTED;

    public STACK_STATE getState() {
        return mState;
    }

    public void stop() {
        mState = STACK_STATE.STOPPED;
    }
}
