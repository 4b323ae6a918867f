/*
 * Application subclass that holds process-wide state in static fields: the instance itself
 * (returned by getContext and its siblings), a lazily created partial wake lock, a login delay in
 * seconds, a count of failed password attempts and the last phone entered. On create it routes the
 * SIP library's log through the app's Logger and registers with the push agent. None of the
 * statics are synchronized, and all of them start again from their defaults in a new process.
 */
package com.meldanor.wi_phone.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.meldanor.wi_phone.utils.Logger;
import com.umeng.message.PushAgent;

/**
 * 应用入口，保存全局状态
 */
public class App extends Application {
    private static App sInstance;
    private static PowerManager.WakeLock sPowerLock;
    private static int sDelayLogin;
    private static int sErrorCount;
    private static String sLastPhone;

    public App() {
        // Logger reads the context while its class loads, so the instance is set first.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        org.fenvavia.ngn.utils.Log.setLogger(new Logger());
        // MainActivity sets the push alias once this broadcast says the registration succeeded.
        PushAgent.getInstance(this).register(new PushAgent.RegisterCallback() {
            @Override
            public void onSuccess(String registrationId) {
                sendBroadcast(new Intent("umeng_push_load_success"));
            }
        });
    }

    public static Application getApplication() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static App getInstance() {
        return sInstance;
    }

    public static SensorManager getSensorManager() {
        return (SensorManager) sInstance.getSystemService(SENSOR_SERVICE);
    }

    public static PowerManager getPowerManager() {
        return (PowerManager) sInstance.getSystemService(POWER_SERVICE);
    }

    /**
     * Acquires only when the lock is not already held, so any number of calls leave one hold, and
     * one releasePowerLock drops it.
     */
    public static void acquirePowerLock() {
        if (sPowerLock == null) {
            // A partial wake lock keeps the CPU running while the screen may turn off.
            sPowerLock = getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "App:PowerLock");
        }
        if (!sPowerLock.isHeld()) {
            sPowerLock.acquire();
        }
    }

    public static void releasePowerLock() {
        if (sPowerLock != null && sPowerLock.isHeld()) {
            sPowerLock.release();
        }
    }

    /**
     * Seconds; clearDelay resets it to 0.
     */
    public static int getDelayLogin() {
        return sDelayLogin;
    }

    public static void setDelayLogin(int seconds) {
        sDelayLogin = seconds;
    }

    public static void clearDelay() {
        sDelayLogin = 0;
    }

    public static int getErrorCount() {
        return sErrorCount;
    }

    public static void countUp() {
        sErrorCount++;
    }

    public static void countClean() {
        sErrorCount = 0;
    }

    /**
     * 密码错误三次后需要验证码登录
     */
    public static boolean isNeedVerify() {
        // Three countUp calls from zero make this true; countClean makes it false again.
        return sErrorCount >= 3;
    }

    public static String getLastPhone() {
        return sLastPhone;
    }

    public static void setLastPhone(String phone) {
        sLastPhone = phone;
    }
}
