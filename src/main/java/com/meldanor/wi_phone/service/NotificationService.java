/*
 * Posts an auto-cancelling notice that the app can no longer serve the user and should be
 * restarted, unless the stored exit flag is true. notify queues an intent, and onHandleIntent
 * builds the notification on the worker thread. Tapping it opens the app's launch activity with a
 * data extra.
 */
package com.meldanor.wi_phone.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.DiskCacheHelper;

public class NotificationService extends IntentService {
    public NotificationService() {
        super("NotificationService");
    }

    public static void notify(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        context.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            handleAction();
        }
    }

    private void handleAction() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentText("WiPhone已无法为您服务，请检查重启");
        builder.setContentTitle("WiPhone");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.old_icon);

        // If this package has no launch intent, no notification is posted.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("data", "1");
            // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 1000, so
            // the new extras take effect.
            builder.setContentIntent(PendingIntent.getActivity(this, 1000, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Only the exact text true counts as exited; null or any other value still posts
                // the notice.
                boolean exited = TextUtils.equals("true", DiskCacheHelper.getExit());
                if (!exited) {
                    notificationManager.notify(10000, builder.build());
                }

            }
        }


    }
}
