/*
 * Exposes the wi_sms table through a content provider. A static UriMatcher maps URIs to codes,
 * queries return either raw rows or one newest row per conversation, and inserts give each message
 * the thread id shared by its address. Inserts and deletes send change notifications, which
 * SmsInteractionImpl's observer turns into a resync of its conversation list. Exceptions in query,
 * insert and delete are logged rather than thrown.
 */
package com.meldanor.wi_phone.sms.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldanor.wi_phone.utils.Logger;

public class WiSmsContentProvider extends ContentProvider {
    private static final String LOG_TAG = "WiSmsContentProvider";

    public static final String AUTHORITY = "com.beller.wiphone.db.p";
    private static final int WI_SMS = 1;
    private static final int WI_SMS_ID = 2;
    private static final int WI_SMS_CONVERSATIONS = 3;
    private static final int WI_SMS_CONVERSATIONS_ID = 4;
    /**
     * UriMatcher.NO_MATCH is -1, so unregistered URIs fall to the default branches below.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private WiDatabaseHelper dbHelper;

    static {
        uriMatcher.addURI(AUTHORITY, "wi_sms", WI_SMS);
        // The # pattern matches a numeric segment, and delete reads that number back with
        // getLastPathSegment.
        uriMatcher.addURI(AUTHORITY, "wi_sms/#", WI_SMS_ID);
        uriMatcher.addURI(AUTHORITY, "wi_sms/conversations", WI_SMS_CONVERSATIONS);
        uriMatcher.addURI(AUTHORITY, "wi_sms/conversations/#", WI_SMS_CONVERSATIONS_ID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new WiDatabaseHelper(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case WI_SMS:
                qb.setTables(Wi_sms.DB_NAME);
                break;
            case WI_SMS_CONVERSATIONS:
                // 每个会话只取最新的一条短信
                String sql = "SELECT thread_id AS group_thread_id, MAX(date)AS group_date,COUNT(1) AS msg_count FROM " +
                        Wi_sms.TBL_NAME + " GROUP BY thread_id";
                // Every row is joined with its thread's aggregate, and the where clause keeps rows
                // whose date equals the thread's newest date. Example: thread 3 with dates 10 and
                // 20 keeps only the row dated 20, with msg_count 2. If the two latest messages
                // share a date, both rows appear.
                qb.setTables(Wi_sms.TBL_NAME + " as sms, (" + sql + ") AS groups");
                qb.appendWhere("sms." + Wi_sms.THREAD_ID + " = groups.group_thread_id" +
                        " AND " + "sms." + Wi_sms.DATE + " =" + "groups.group_date");
                break;
            default:
                break;
        }
        String orderBy = null;
        // A caller's sortOrder wins. Otherwise only the plain wi_sms query, whose table string
        // equals TBL_NAME, falls back to newest first, and the conversation join keeps SQLite's
        // order.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        } else if (qb.getTables().equals(Wi_sms.TBL_NAME)) {
            orderBy = Wi_sms.DATE + " DESC";
        }
        // If no sort order is specified sorts by date / time
        Cursor ret = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ret = qb.query(db, projection, selection, selectionArgs,
                    null, null, orderBy);
        } catch (Exception ex) {
            Logger.e(LOG_TAG, ex.toString());
        }
        return ret;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Synchronized together with getThreadId, so one call's thread-id lookup and insert are not
     * interleaved with another insert on this provider.
     */
    @Nullable
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // An address not yet stored gets a new thread id. A result of -1 means the lookup failed,
        // and the row is then not inserted.
        int threadId = getThreadId(values.getAsString(Wi_sms.ADDRESS));
        if (threadId != -1) {
            values.put(Wi_sms.THREAD_ID, threadId);
            try {
                long rowID = dbHelper.getReadableDatabase().insert(Wi_sms.TBL_NAME,
                        null, values);
                Logger.i(LOG_TAG, String.valueOf(rowID));
                // Notifies the base wi_sms URI rather than the insert URI; SmsInteractionImpl
                // registers its observer on this URI.
                getContext().getContentResolver().
                        notifyChange(Uri.parse("content://com.beller.wiphone.db.p/wi_sms/"), null);
            } catch (Exception ex) {
                Logger.e(LOG_TAG, ex.toString());
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;
        try {
            int uriType = uriMatcher.match(uri);
            switch (uriType) {
                // Only single-message and whole-conversation URIs delete rows. Any other URI
                // deletes nothing but still sends the change notification below.
                case WI_SMS_ID:
                    String id = uri.getLastPathSegment();
                    rows = dbHelper.getReadableDatabase().delete(Wi_sms.TBL_NAME,
                            Wi_sms._ID + "=?", new String[]{id});
                    break;
                case WI_SMS_CONVERSATIONS_ID:
                    String threadId = uri.getLastPathSegment();
                    rows = dbHelper.getReadableDatabase().delete(Wi_sms.TBL_NAME,
                            Wi_sms.THREAD_ID + "=?", new String[]{threadId});
                    break;
            default:
                break;
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception ex) {
            Logger.e(LOG_TAG, ex.toString());
        }
        return rows;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Ignores the URI and applies the caller's selection to the whole table, and exceptions
        // here reach the caller.
        return dbHelper.getReadableDatabase().update(Wi_sms.TBL_NAME, values, selection,
                selectionArgs);
    }

    /**
     * Returns the thread id of the first row with this address, otherwise the current maximum plus
     * one. On an empty table max() yields NULL, which getInt reads as 0, so the first conversation
     * gets 1. Example: threads 1 and 2 exist, so a new address gets 3. Any exception gives -1.
     */
    private synchronized int getThreadId(String address) {
        int threadId = 0;
        try {
            // 查询表中是否有指定号码的一条记录；如果有获得thread_id
            Cursor ret = dbHelper.getReadableDatabase().rawQuery(
                    "select " + Wi_sms.THREAD_ID + " from " + Wi_sms.TBL_NAME
                            + " where " + Wi_sms.ADDRESS + "=?",
                    new String[]{address});
            if (ret.moveToNext()) {
                threadId = ret.getInt(0);
            }
            ret.close();
            // 如果没有记录，返回的thread_id = 最大的thread_id + 1
            if (threadId <= 0) {
                Cursor maxCursor = dbHelper.getReadableDatabase()
                        .rawQuery(
                                "select max("
                                        + Wi_sms.THREAD_ID + ") from "
                                        + Wi_sms.TBL_NAME, null);
                if (maxCursor.moveToNext()) {
                    threadId = maxCursor.getInt(0);
                }
                maxCursor.close();
                threadId++;
            }
        } catch (Exception ex) {
            Logger.e(LOG_TAG, ex.toString());
            threadId = -1;
        }
        return threadId;
    }
}
