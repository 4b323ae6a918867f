package com.meldanor.wi_phone.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

public class CallLogHelper {

    private static final String TAG = CallLogHelper.class.getSimpleName();

    /**
     * Extra for storing the {@link Uri} of the newly inserted {@link CallLog}.
     */
    private static final String EXTRA_CALL_LOG_URI = "uri";

    /**
     * Extra for SIP profile name.
     */
    public static final String EXTRA_SIP_PROVIDER = "provider";

    /**
     * Broadcast-intent to announce a new {@link CallLog} entry.
     */
    private static final String ACTION_ANNOUNCE_SIP_CALLLOG = "de.ub0r.android.callmeter.SAVE_SIPCALL";

    /**
     * Insert {@link CallLog} into {@link ContentProvider}.
     *
     * @param phoneNumber Callers number or username.
     * @param type        Type of call (INCOMING_TYPE or OUTGOING_TYPE).
     * @param duration    Duration of the call.
     * @param date        The date the call occured.
     */
    @SuppressLint("MissingPermission")
    public static void insertCallLog(Context ctx, String phoneNumber,
                                     int type, String duration,int isNew, long date) {
        // Insert failures are swallowed, and the broadcast is sent whether or not the row was
        // written.
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, phoneNumber);
        values.put(Calls.TYPE, type);
        values.put(Calls.DURATION, duration);
        values.put(Calls.NEW,isNew);
        // Calls.DATE is in milliseconds since the epoch.
        values.put(Calls.DATE, Long.valueOf(date));
        try {
            ContentResolver contentResolver = ctx.getContentResolver();
            contentResolver.insert(Calls.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both insert methods send this same action string, so receivers depend on it staying
        // identical.
        Intent intent=new Intent("com.shlj.wiphonetest.CallLog.Receiver");
        //      发送广播通知通话记录已插入
        ctx.sendBroadcast(intent);
    }

    /**
     * @param ctx         上下文
     * @param phoneNumber 号码
     * @param type        1已接 2已呼 3未接
     * @param duration    通话时长
     * @param isNew       是否为新记录
     * @param date        通话时间
     * @return 是否插入成功
     */
    @SuppressLint("MissingPermission")
    public static boolean insertCallLogRx(Context ctx, String phoneNumber,
                                     int type, String duration,int isNew, long date) {
        // Unlike insertCallLog, a failed insert returns false and sends no broadcast.
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, phoneNumber);
        values.put(Calls.TYPE, type);
        values.put(Calls.DURATION, duration);
        values.put(Calls.NEW,isNew);
        values.put(Calls.DATE, Long.valueOf(date));
        try {
            ContentResolver contentResolver = ctx.getContentResolver();
            contentResolver.insert(Calls.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "通话记录插入失败：" + e.getMessage());
            return false;
        }
        Intent intent=new Intent("com.shlj.wiphonetest.CallLog.Receiver");
        //      发送广播通知通话记录已插入
        ctx.sendBroadcast(intent);
        Logger.d(TAG, "通话记录插入成功");
        return true;
    }

    /**
     * Add call log.
     *
     * @param information Values of the call log entry.
     * @param figures     Extra values, may hold the SIP provider.
     */
    @SuppressLint("MissingPermission")
    public static void addCallLog(Context context, final ContentValues information,
                                  final ContentValues figures) {
        // Only IllegalArgumentException is swallowed. A null uri means no broadcast, and figures
        // is read only when the insert succeeds.
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = contentResolver.insert(Calls.CONTENT_URI, information);
        } catch (IllegalArgumentException e) {
        }
        if (uri != null) {
            Intent intent = new Intent(ACTION_ANNOUNCE_SIP_CALLLOG);
            intent.putExtra(EXTRA_CALL_LOG_URI, uri.toString());
            // The key "provider" equals the value of EXTRA_SIP_PROVIDER.
            String provider = figures.getAsString("provider");
            if (provider != null) {
                intent.putExtra(EXTRA_SIP_PROVIDER, provider);
            }
            context.sendBroadcast(intent);
        }
    }
}
