/*
 * Reads and writes text messages through a content provider addressed by SMS_URI and
 * SMS_CONVERSATIONS_URI, turning cursor rows into SmsEntity objects. The query methods build one
 * entity per row and, when asked, pass it to setContactsEntity, which takes the display name and
 * photo from ContactsManager and otherwise uses the bitmap decoded in the constructor. The insert
 * methods strip a leading 86 with UserFormat.trim86 before storing the address. The delete and
 * update methods report a Boolean that turns false when the resolver throws. Every provider call
 * goes through the ContentResolver of the Context given at construction.
 */
package com.meldanor.wi_phone.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.sms.database.SmsDBConsts;
import com.meldanor.wi_phone.sms.entity.SmsEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmsManager {

    private static final String TAG = SmsManager.class.getSimpleName();
    /**
     * Ends with a slash so that an id can be appended directly, as deleteOneSms(long) does.
     */
    public static final String SMS_URI = "content://com.beller.wiphone.db.p/wi_sms/"; // 短信
    /**
     * Suffixed with a thread id to address a single conversation in the delete methods.
     */
    public static final String SMS_CONVERSATIONS_URI = "content://com.beller.wiphone.db.p/wi_sms/conversations/";
    public static final String CONTACTS_LOOKUP = "content://com.android.contacts/phone_lookup/";
    public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    public static final String DELIVERY_SMS_ACTION = "DELIVERY_SMS_ACTION";

    /**
     * Supplies the ContentResolver for every query, insert, delete and update, and the resources
     * for the default portrait.
     */
    private Context _owner = null;
    /**
     * Fallback photo for entities that have no contact photo; stays null if decoding fails.
     */
    private Bitmap _portrait = null;
    /**
     * Static, so one value is shared by all instances.
     */
    public static String CurrentChatNumber = "";

    public SmsManager(Context owner) {
        _owner = owner;
        try {
            // Any exception is swallowed and _portrait stays null, so setContactsEntity then
            // leaves missing photos unset.
            _portrait = BitmapFactory.decodeResource(_owner.getResources(),
                    R.mipmap.head_portrait_default);
        } catch (Exception e) {
        }
    }

    public String formatDate(Date date) {
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat YMDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat HMFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat MDFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        // Comparing the full year-month-day strings decides whether the date falls on the current
        // calendar day. A message from today shows as a time such as 14:05; any other day shows
        // only month and day, without the year.
        if (YMDFormat.format(curDate).equalsIgnoreCase(YMDFormat.format(date))) {
            // 今天
            return HMFormat.format(date);
        } else {
            return MDFormat.format(date);
        }
    }

    public void setContactsEntity(SmsEntity target) {
        // The stored address is the lookup key; when no contact matches, the raw address becomes
        // the display name.
        ContactsEntity item = ContactsManager.getInstance().getContact(target.getAddress());
        if (item != null) {
            target.setDisplayName(item.getName());
            target.setPhoto(item.getPhoto());
        } else {
            target.setDisplayName(target.getAddress());
        }
        // Runs after the lookup, so a matched contact without a photo also gets the default
        // portrait.
        if (target.getPhoto() == null) {
            if (_portrait != null) {
                target.setPhoto(_portrait);
            }
        }
    }

    /**
     * 获取短信会话
     */
    public List<SmsEntity> getSmsConversation(Boolean addContactsEntity) {
        long curThreadId = 0;
        List<SmsEntity> smslist = new ArrayList<SmsEntity>();
        ContentResolver cr = _owner.getContentResolver();
        // The column indexes read below, from 0 (thread id) through 7 (message count), follow this
        // order.
        String[] projection = new String[] { "groups.group_thread_id AS thread_id", "sms._id AS _id" , "groups.group_date AS date",
                "sms.address AS address", "sms.body AS body", "sms.read AS read", "sms.type AS type", "groups.msg_count AS count" };
        Uri uri = Uri.parse(SMS_CONVERSATIONS_URI);
        // Newest groups come first, so the first accepted row for each thread carries its latest
        // group date.
        Cursor curMsg = cr.query(uri, projection, null, null, "groups.group_date DESC");
        if (curMsg != null) {
            while (curMsg.moveToNext()) {
                try {
                    long tmpThreadId = curMsg.getLong(0);
                    // Only a row that repeats the last accepted thread id is dropped, so
                    // duplicates are filtered only when they are adjacent in the sorted result.
                    if (curThreadId == tmpThreadId) continue;
                    // Rows with an empty address or body are skipped without updating curThreadId,
                    // so a later row of the same thread can still be taken.
                    if (TextUtils.isEmpty(curMsg.getString(3)) || TextUtils.isEmpty(curMsg.getString(4))) {
                        continue;
                    }
                    // 取摘要数量
                    if (curMsg.getInt(7) <= 0) {
                        // Conversations whose message count is zero or negative are left out.
                        continue;
                    }
                    // curThreadId advances only here, after every filter has passed.
                    curThreadId = tmpThreadId;
                    SmsEntity item = new SmsEntity();
                    item.setThread_id(curThreadId);
                    item.setId(curMsg.getLong(1));
                    item.setDate(new Date(curMsg.getLong(2)));
                    item.setTime(formatDate(item.getDate()));
                    item.setAddress(curMsg.getString(3));
                    item.setBody(curMsg.getString(4));
                    item.setRead(curMsg.getInt(5));
                    item.setType(curMsg.getInt(6));
                    if (addContactsEntity) {
                        setContactsEntity(item);
                    }
                    smslist.add(item);
                } catch (Exception e) {
                    // A failure on one row is logged, and the loop moves on to the next row.
                    Logger.e(TAG, "getSmsConversation exception:" + e.getMessage());
                }
            }
            curMsg.close();
        }
        return smslist;
    }

    /**
     * 获取一条短信
     */
    public SmsEntity getSmsMessage(long id, Boolean addContactsEntity) {
        SmsEntity item = null;
        Cursor curMsg = null;
        try {
            ContentResolver cr = _owner.getContentResolver();
            Uri uri = Uri.parse(SMS_URI);
            // Only the first matching row is read. The method returns null when no row matches or
            // an exception occurs.
            curMsg = cr.query(uri, new String[] { "thread_id", "_id", "type", "status", "read", "date", "address", "body" },
                "_id=?", new String[] { String.valueOf(id) }, null);
            if (curMsg != null) {
                if (curMsg.moveToFirst()) {
                    item = new SmsEntity();
                    item.setThread_id(curMsg.getLong(0));
                    item.setId(curMsg.getLong(1));
                    item.setType(curMsg.getInt(2));
                    item.setStatus(curMsg.getInt(3));
                    item.setRead(curMsg.getInt(4));
                    item.setDate(new Date(curMsg.getLong(5)));
                    item.setAddress(curMsg.getString(6));
                    item.setBody(curMsg.getString(7));
                    if (addContactsEntity) {
                        setContactsEntity(item);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "getSmsMessage exception:" + e.getMessage());
        } finally {
            // The finally block closes the cursor on both the normal path and the exception path.
            if (curMsg != null) {
                curMsg.close();
            }
        }
        return item;
    }



    /**
     * 获取短信明则
     * @param number 传入空表示获取所有短信
     */
    public List<SmsEntity> getSmsMessages(String number, long lastID, Boolean addContactsEntity) {
        List<SmsEntity> smslist = new ArrayList<SmsEntity>();

        String condi = null;
        String[] condiArg = null;
        // Choosing the filter: an empty number with lastID 0 applies no selection and returns
        // every message. An empty number with lastID 5 gives "_id>?" with "5". A number with
        // lastID 5 gives "address=? AND _id>?". A number with lastID 0 filters by address only. A
        // positive lastID therefore limits results to rows with larger ids.
        if (TextUtils.isEmpty(number)) {
            if (lastID > 0) {
                condi = "_id>?";
                condiArg = new String[] { String.valueOf(lastID) };
            }
        }
        else {
            if (lastID > 0) {
                condi = "address=? AND _id>?";
                condiArg = new String[] { number, String.valueOf(lastID) };
            }
            else {
                condi = "address=?";
                condiArg = new String[] { number };
            }
        }

        ContentResolver cr = _owner.getContentResolver();
        Uri uri = Uri.parse(SMS_URI);
        // Ascending date order returns the messages oldest first.
        Cursor curMsg = cr.query(uri, new String[] { "thread_id", "_id", "type", "status", "read", "date", "address", "body" },
                condi, condiArg, "date ASC");
        while (curMsg.moveToNext()) {
            try {
                SmsEntity item = new SmsEntity();
                item.setThread_id(curMsg.getLong(0));
                item.setId(curMsg.getLong(1));
                item.setType(curMsg.getInt(2));
                item.setStatus(curMsg.getInt(3));
                item.setRead(curMsg.getInt(4));
                item.setDate(new Date(curMsg.getLong(5)));
                item.setAddress(curMsg.getString(6));
                item.setBody(curMsg.getString(7));
                if (addContactsEntity) {
                    setContactsEntity(item);
                }
                smslist.add(item);
            } catch (Exception e) {
                // A failing row is logged and skipped instead of aborting the whole list.
                Logger.d(TAG, "getSmsMessage exception:" + e.getMessage());
            }
        }
        curMsg.close();
        return smslist;
    }


    /**
     * 插入已发送短信
     */
    public void insertSentSms(String number, String content, int type) {
        // Normalizing here means that a number given with or without the leading 86 is stored with
        // the same address.
        number = UserFormat.trim86(number);
        try {
            ContentValues values = new ContentValues();
            // The timestamp is the insertion time in epoch milliseconds, and the row is stored as
            // already read; the type comes from the caller.
            values.put("date", System.currentTimeMillis());
            values.put("read", SmsDBConsts.READ_YES);
            values.put("type", type);
            values.put("address", number);
            values.put("body", content);
            _owner.getContentResolver().insert(Uri.parse(SMS_URI), values);

        } catch (Exception e) {
            Logger.e(TAG, "insertSentSms exception:" + e.getMessage());
        }
    }

    /**
     * 插入收到的短信
     */
    public void insertReceiverSms(String number, String content, long time) {
        // Logged before trimming, so the log shows the sender exactly as received.
        Logger.d(TAG, "insert message : -sender: " + number + "-content: " + content + "-time: "+time);
        number = UserFormat.trim86(number);
        try {
            ContentValues values = new ContentValues();
            // Uses the caller's receive time instead of the current time, and marks the row
            // unread.
            values.put("date", time);
            values.put("read", SmsDBConsts.READ_NO);
            // Both branches give 1, the platform's inbox type; the version check only avoids
            // referring to Telephony.Sms before KitKat.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Telephony.Sms.MESSAGE_TYPE_INBOX : 1;
            values.put("type", type);
            values.put("address", number);
            values.put("body", content);
            _owner.getContentResolver().insert(Uri.parse(SMS_URI), values);
        } catch (Exception e) {
            Logger.e(TAG, "insertSentSms exception:" + e.getMessage());
        }
    }


    /**
     * 删除一条短信
     */
    public Boolean deleteOneSms(long thread_id, long smsID) {
        Boolean ret = true;
        // The thread id is appended to the conversations path, and the message is picked inside it
        // by _id.
        Uri uri = Uri.parse(SMS_CONVERSATIONS_URI + thread_id);
        try {
            int n = _owner.getContentResolver().delete(uri, "_id=?", new String[] { String.valueOf(smsID) });
            // The result is false only when the resolver throws or reports a negative count;
            // deleting zero rows still returns true.
            if (n < 0) {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            Logger.e(TAG, "deleteSms exception:" + e.getMessage());
        }
        return ret;
    }


    /**
     * 删除一条短信 (根据id)
     */
    public Boolean deleteOneSms(long id) {
        Boolean ret = true;
        // Addresses the message by the id in the path alone, with no selection.
        Uri uri = Uri.parse(SMS_URI + id);
        try {
            int n = _owner.getContentResolver().delete(uri, null, null);
            if (n < 0) {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            Logger.e(TAG, "deleteSms exception:" + e.getMessage());
        }
        return ret;
    }


    /**
     * 删除一个会话短信
     */
    public Boolean deleteAllSms(long thread_id) {
        Boolean ret = true;
        // With no selection, the delete covers whatever the provider maps to this thread's
        // conversation path.
        Uri uri = Uri.parse(SMS_CONVERSATIONS_URI + thread_id);
        try {
            int n = _owner.getContentResolver().delete(uri, null, null);
            if (n < 0) {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            Logger.e(TAG, "deleteSms exception:" + e.getMessage());
        }
        return ret;
    }


    /**
     * 短信已读
     */
    public Boolean updateSmsRead(long thread_id) {
        Boolean ret = true;
        Uri uri = Uri.parse(SMS_URI);

        ContentValues values = new ContentValues();
        values.put("read", SmsDBConsts.READ_YES); // read: 1 已读 0未读

        try {
            // Only unread rows of the thread are updated; a thread with nothing unread updates
            // zero rows and still returns true.
            int n = _owner.getContentResolver().update(uri, values, "thread_id=? AND read=0", new String[] { String.valueOf(thread_id) });
            if (n < 0) {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            Logger.e(TAG, "updateSmsRead exception:" + e.getMessage());
        }
        return ret;
    }
}
