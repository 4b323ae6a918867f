/*
 * Specialises the SIP engine from the ngn library as a lazily created singleton. It installs the
 * app's stack logger, names FrontNativeService as its native service and builds the app's
 * notifications. showNotification picks the activity a notification opens by its id. The refresh
 * methods repost or cancel the call notifications depending on whether any audio/video session is
 * active. Posting uses the inherited mNotifManager and is skipped while mStarted is false.
 */
package com.meldanor.wi_phone.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.MainActivity;
import com.meldanor.wi_phone.dial.CallingActivity;
import com.meldanor.wi_phone.dial.IncomingActivity;
import com.meldanor.wi_phone.utils.Logger;

import java.util.Locale;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.NgnNativeService;
import org.fenvavia.ngn.services.impl.NgnSipService;
import org.fenvavia.ngn.sip.NgnAVSession;

public class Engine extends NgnEngine {
    private final static String TAG = Engine.class.getSimpleName();
    /**
     * Three distinct notification ids. Each is also used as the PendingIntent request code, so
     * every notification keeps its own pending intent.
     */
    private final static int NOTIF_APP_ID = 19833894;
    private final static int NOTIF_AVCALL_ID = 19833892;
    private final static int NOTIF_AVINCOMING_ID = 19833893;
    private final static String CONTENT_TITLE = "WiPhone";


    /**
     * Attaches a Logger to the SIP stack when the singleton is built.
     */
    private Engine() {
        ((NgnSipService) getSipService()).setStackLogger(new Logger());
    }

    /**
     * Builds the engine on the first call and returns the stored sInstance after that.
     */
    public static NgnEngine getInstance() {
        if (sInstance == null) {
            sInstance = new Engine();
        }
        return sInstance;
    }

    @Override
    public boolean start() {
        return super.start();
    }

    @Override
    public boolean stop() {
        return super.stop();
    }

    @Override
    public Class<? extends NgnNativeService> getNativeServiceClass() {
        return FrontNativeService.class;
    }

    public static int getNotifAppId() {
        return NOTIF_APP_ID;
    }

    /**
     * Builds a notification that reopens MainActivity but does not post it; the caller decides
     * what to do with it.
     */
    private Notification getFrontNotification(int iconResId, String tickerText) {
        Intent intent = new Intent(App.getApplication(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // Shares NOTIF_APP_ID as request code with the app notification, and FLAG_UPDATE_CURRENT
        // updates that existing pending intent instead of making a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getApplication(), NOTIF_APP_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(App.getApplication());
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(CONTENT_TITLE);
        builder.setContentText(tickerText);
        return builder.build();
    }

    private void showNotification(int notifId, int iconResId, String tickerText) {
        // Nothing is shown until the engine has started.
        if (!mStarted) {
            return;
        }
        Intent intent = null;
        switch (notifId) {
            case NOTIF_APP_ID:
                intent = new Intent(App.getApplication(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case NOTIF_AVCALL_ID:
                intent = new Intent(App.getApplication(), CallingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Formatting with %s leaves non-null text unchanged and turns null into the string
                // null.
                tickerText = String.format(Locale.CHINA, "%s", tickerText);
                break;
            case NOTIF_AVINCOMING_ID:
                intent = new Intent(App.getApplication(), IncomingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tickerText = String.format(Locale.CHINA, "%s", tickerText);
                break;
        }

        // notifId serves as both the request code and the notify id, so a second call replaces the
        // earlier notification of the same kind.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getApplication(), notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(App.getApplication());
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(CONTENT_TITLE);
        builder.setContentText(tickerText);

        mNotifManager.notify(notifId, builder.build());
    }

    public void showAppNotif(int iconResId, String tickerText) {
        Logger.d(TAG, "showAppNotif");
        showNotification(NOTIF_APP_ID, iconResId, tickerText);
    }

    public Notification getAppFrontNotif(int iconResId, String tickerText) {
        Logger.d(TAG, "getAppFrontNotif");
        return getFrontNotification(iconResId, tickerText);
    }

    public void showAVIncomingCallNotif(int iconResId, String tickerText) {
        showNotification(NOTIF_AVINCOMING_ID, iconResId, tickerText);
    }

    public void showAVOutgoingCallNotif(int iconResId, String tickerText) {
        showNotification(NOTIF_AVCALL_ID, iconResId, tickerText);
    }

    public void refreshAVIncomingCallNotif(int iconResId) {
        // With no active session the incoming-call notification is removed; otherwise it is
        // reposted with the text In Call.
        if (!NgnAVSession.hasActiveSession()) {
            mNotifManager.cancel(NOTIF_AVINCOMING_ID);
        } else {
            showNotification(NOTIF_AVINCOMING_ID, iconResId, "In Call");
        }
    }

    public void refreshAVOutgoingCallNotif(int iconResId) {
        // Same rule for the outgoing-call notification.
        if (!NgnAVSession.hasActiveSession()) {
            mNotifManager.cancel(NOTIF_AVCALL_ID);
        } else {
            showNotification(NOTIF_AVCALL_ID, iconResId, "In Call");
        }
    }
}
