package com.umeng.message;

/**
 * Stand-in for the push SDK's tracking class: holds the callback of PushAgent.setAlias.
 */
public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
