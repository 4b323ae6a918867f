/*
 * Tracks whether the device is in a native phone call through a static flag. Any registered
 * instance updates the flag, and any code can read it through isNativeCalling().
 */
package com.meldanor.wi_phone.sms.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 电话状态监听器
 */

public class CallStateListener extends PhoneStateListener {
    /**
     * 当前是否处于通话状态
     */
    private volatile static boolean isNativeCalling = false;

    public static boolean isNativeCalling() {
        return isNativeCalling;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing and off-hook both count as calling, only idle clears the flag, and other states
        // leave it unchanged.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                isNativeCalling = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                isNativeCalling = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                isNativeCalling = true;
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
