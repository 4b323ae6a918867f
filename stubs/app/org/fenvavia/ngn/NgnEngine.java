package org.fenvavia.ngn;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.services.INgnSoundService;
import org.fenvavia.ngn.services.impl.NgnConfigurationService;
import org.fenvavia.ngn.services.impl.NgnContactService;
import org.fenvavia.ngn.services.impl.NgnSipService;
import org.fenvavia.ngn.services.impl.NgnSoundService;

/**
 * Stand-in for the SIP stack's engine: holds the services (usable before start) and, on start,
 * brings up the native service named by getNativeServiceClass().
 */
public class NgnEngine {
    protected static NgnEngine sInstance;

    protected boolean mStarted;
    protected NotificationManager mNotifManager;

    private final NgnConfigurationService mConfigurationService = new NgnConfigurationService();
    private final NgnSipService mSipService = new NgnSipService(mConfigurationService);
    private final NgnSoundService mSoundService = new NgnSoundService();
    private final NgnContactService mContactService = new NgnContactService();
    private Activity mMainActivity;

    protected NgnEngine() {
        mNotifManager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NgnEngine getInstance() {
        if (sInstance == null) {
            sInstance = new NgnEngine();
        }
        return sInstance;
    }

    /**
     * The application of this process (set on Android and under Robolectric).
     */
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }

    public boolean start() {
        Context context = getAppContext();
        context.startService(new Intent(context, getNativeServiceClass()));
        mStarted = true;
        return true;
    }

    public boolean stop() {
        Context context = getAppContext();
        mSipService.stopStack();
        context.stopService(new Intent(context, getNativeServiceClass()));
        mStarted = false;
        return true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    public Class<? extends NgnNativeService> getNativeServiceClass() {
        return NgnNativeService.class;
    }

    public INgnConfigurationService getConfigurationService() {
        return mConfigurationService;
    }

    public INgnSipService getSipService() {
        return mSipService;
    }

    public INgnSoundService getSoundService() {
        return mSoundService;
    }

    public NgnContactService getContactService() {
        return mContactService;
    }
}
