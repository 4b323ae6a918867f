/*
 * Loads the device's phone contacts and call log through ContentResolver queries and keeps them in
 * static caches served by one lazily created instance. Loading contacts fills a flat list with one
 * entry per phone number, plus a map from contact id to the position of that contact's first
 * entry. Both are cleared and rebuilt on every load. Loading the call log reduces it to one entry
 * per number, holding the newest call and a running call count. After a full scan, later calls
 * first ask only for rows with a larger _ID than the last one seen. Each call-log entry is matched
 * back to the contact list under several prefixed forms of its number to take a name and photo,
 * and the contact list loads itself on the first lookup if it is still empty.
 */
package com.meldanor.wi_phone.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通讯录管理
 */

public class ContactsManager {
    private static final String TAG = ContactsManager.class.getSimpleName();
    /**
     * Set only by the first getInstance call. Contact loading, getCallLogsCount and
     * getCallLogs(String) query through it, while getCallLogs() uses App.getApplication() instead.
     */
    private static Context mContext = null;
    private static ContactsManager mInstance = null;
    /**
     * Flat list in cursor order. A contact's first number has ID 0, and each further number of the
     * same contact is a copied entry with ID 1. Every reader sees this same list, which each
     * reload clears.
     */
    private static final CopyOnWriteArrayList<ContactsEntity> mEntities = new CopyOnWriteArrayList<>();

    /**
     * Maps a contact id to the index in mEntities of that contact's ID 0 entry, so later rows of
     * the same contact can copy its name, initial, spelling and photo. Indexes are valid only for
     * the list built in the same load.
     */
    @SuppressLint("UseSparseArrays")
    private static ConcurrentHashMap<Long, Integer> mContactIds = new ConcurrentHashMap<>();
    /**
     * Keyed by the raw number string from the log. Each value is the newest call for that number,
     * carrying the number's total call count.
     */
    private static ConcurrentHashMap<String, ContactsEntity> mCallLogs = new ConcurrentHashMap<>();


    // 联系人查询的字段
    private static final String[] PHONES_PROJECTION_SORT_KEY = new String[]{
            ContactsContract.Data.DISPLAY_NAME_PRIMARY,//0
            Phone.NUMBER, //1
            Photo.PHOTO_ID, //2
            Phone.CONTACT_ID,//3
            ContactsContract.Data.STARRED, //4
            ContactsContract.Data.SORT_KEY_PRIMARY//5

    };

    /**
     * Columns are also read by position, so the order matters: 0 is the name, 2 the photo id, and
     * 5 the key passed to getSortKey and getSpell. From KitKat on this array is used; the other
     * array puts SORT_KEY_PRIMARY at 5 instead.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.Data.DISPLAY_NAME_PRIMARY,//0
            Phone.NUMBER, //1
            Photo.PHOTO_ID, //2
            Phone.CONTACT_ID,//3
            ContactsContract.Data.STARRED, //4
            "phonebook_label", //5

    };

    // 通话记录的字段
    private static final String[] CALL_LOG_PROJECTION = {
            CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.TYPE,
            CallLog.Calls.DATE,
            CallLog.Calls._ID,
            CallLog.Calls.CACHED_NUMBER_LABEL,
            CallLog.Calls.DURATION,
    };

    /**
     * Row count of the last full call-log scan. Zero forces the next getCallLogs into a full scan,
     * and a positive value lets it try an incremental query first.
     */
    private static int mCallLogCount = 0;
    /**
     * Decoded once by initialize or updateContacts and shared by contacts without a photo and by
     * unmatched call-log numbers.
     */
    private Bitmap mDefaultPhoto = null;
    /**
     * Highest call-log _ID seen by the last getCallLogs pass; the next incremental query asks only
     * for rows above it.
     */
    private Long mCurQueryCallLogId = 0L;

    private ContactsManager() {

    }

    /**
     * The first call captures the application context and creates the instance; later calls return
     * the same object.
     */
    public static ContactsManager getInstance() {
        if (mInstance == null) {
            mContext = App.getContext();
            mInstance = new ContactsManager();
        }
        return mInstance;
    }

    /**
     * Decodes the default avatar if needed, then loads all contacts synchronously on the calling
     * thread.
     */
    public void initialize() {
        if (mDefaultPhoto == null) {
            mDefaultPhoto = BitmapFactory.decodeResource(App.getApplication().getResources(),
                    R.mipmap.head_portrait_default);
        }
        initPhoneContacts();
    }

    /**
     * Same work as initialize but reads the resource through the stored context. It always returns
     * true, because initPhoneContacts reports failures only by printing the stack trace.
     */
    public boolean updateContacts() {
        if (mDefaultPhoto == null) {
            mDefaultPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.head_portrait_default);
        }
        initPhoneContacts();
        return true;
    }

    // 得到手机通讯录联系人信息
    private synchronized void initPhoneContacts() {
        // Both collections are rebuilt from scratch on every load, one load at a time, so
        // concurrent reloads do not add the same contacts twice. Clearing only one would leave
        // stale positions in mContactIds.
        mEntities.clear();
        mContactIds.clear();

        ContentResolver resolver = mContext.getContentResolver();
        Cursor phoneCursor = null;
        // 获取手机联系人
        try {
            // 获得所有的联系人
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Column 5 differs by release, but both queries sort by SORT_KEY_PRIMARY, so the
                // first row met for each contact sets its initial and spelling.
                phoneCursor = resolver.query(Phone.CONTENT_URI,
                        PHONES_PROJECTION, null, null, ContactsContract.Data.SORT_KEY_PRIMARY);
            } else {
                phoneCursor = resolver.query(Phone.CONTENT_URI,
                        PHONES_PROJECTION_SORT_KEY, null, null, ContactsContract.Data.SORT_KEY_PRIMARY);
            }
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    Long contactid = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String telphone = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                    // Spaces and dashes are stripped here and again in getContact, so stored and
                    // looked-up numbers compare in the same form. A number made only of those
                    // characters becomes empty and its row is skipped.
                    telphone = telphone.replace(" ", "");
                    telphone = telphone.replace("-", "");
                    if (!TextUtils.isEmpty(telphone)) {
                        String name = phoneCursor.getString(0);
                        String attribution = "";
                        // A known contact id means an extra number for a contact already listed.
                        // The new entry copies the first entry's details and gets ID 1, so
                        // getPhoneContacts leaves it out.
                        if (mContactIds.containsKey(contactid)) {
                            // 处理多号码
                            int index = mContactIds.get(contactid);
                            ContactsEntity contactsEntity = mEntities.get(index);
                            ContactsEntity entity = new ContactsEntity();
                            entity.setTelphone(telphone);
                            entity.setAttribution(attribution);
                            entity.setInitial(contactsEntity.getInitial());
                            entity.setSpell(contactsEntity.getSpell());
                            entity.setPhoto(contactsEntity.getPhoto());
                            entity.setName(contactsEntity.getName());
                            entity.setContactID(contactsEntity.getContactID());
                            entity.setID(1L); // 为手机中的多号码
                            mEntities.add(entity);
                        } else {
                            Bitmap contactPhoto = null;
                            // A positive PHOTO_ID means the contact has a photo, which is read
                            // through the contact's own URI; otherwise the shared default avatar
                            // is used.
                            Long photoId = phoneCursor.getLong(2);
                            if (photoId > 0) {
                                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                                contactPhoto = BitmapFactory.decodeStream(input);
                                if (input != null) {
                                    input.close();
                                }
                            } else {
                                contactPhoto = mDefaultPhoto;
                            }
                            ContactsEntity entity = new ContactsEntity();
                            entity.setName(name);
                            // The value in column 5 must hold at least one character, because
                            // getSortKey takes its first one.
                            entity.setInitial(getSortKey(phoneCursor.getString(5)));
                            entity.setSpell(getSpell(phoneCursor.getString(5)));
                            entity.setTelphone(telphone);
                            entity.setPhoto(contactPhoto);
                            entity.setAttribution(attribution);
                            entity.setContactID(contactid);
                            entity.setID(0L); // 为手机联系人
                            mEntities.add(entity);
                            // Records the index just added so later numbers of this contact find
                            // this entry.
                            mContactIds.put(contactid, mEntities.size() - 1);
                        }
                    }
                }
                Logger.r(TAG, "联系人数量: " + mEntities.size());
            }
        } catch (Exception e) {
            // Any exception ends the load and leaves the entries read so far in the list.
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                try {
                    phoneCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the upper-cased first character when it is a letter A–Z, else "#". For example,
     * "alpha" gives "A" and "1st" gives "#".
     */
    private String getSortKey(String sortKeyString) {
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        } else {
            return "#";
        }
    }

    /**
     * Splits on single spaces, drops every token that is exactly one CJK ideograph in
     * U+4E00–U+9FA5, and joins and lower-cases the rest, so "中 ZHONG 文 WEN" gives "zhongwen". The
     * array is empty only for a key of nothing but spaces, giving "".
     */
    private String getSpell(String key) {
        String[] keys = key.split(" ");
        if (keys.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (String k : keys) {
            if (!k.matches("[\\u4e00-\\u9fa5]")) {
                result.append(k);
            }
        }
        return result.toString().toLowerCase();
    }

    /**
     * Returns the shared list itself, ID 1 extra-number entries included; every reload clears and
     * refills it in place.
     */
    public List<ContactsEntity> getAllPhoneContacts() {
        return mEntities;
    }

    /**
     * Keeps only ID 0 entries, one per contact. Because it is synchronized like initPhoneContacts,
     * it waits for a running load to finish before reading.
     */
    public synchronized List<ContactsEntity> getPhoneContacts() {
        List<ContactsEntity> ces = new ArrayList<>();
        for (ContactsEntity ce : mEntities) {
            if (ce.getID() == 0L) {
                ces.add(ce);
            }
        }
        return ces;
    }


    /**
     * Normalizes the number the same way the loader does and returns the first entry whose stored
     * number equals it, or null. An empty list triggers a full contact load first, on the caller's
     * thread.
     */
    public ContactsEntity getContact(String phone) {
        phone = phone.replace(" ", "");
        phone = phone.replace("-", "");
        ContactsEntity ce = null;
        if (mEntities.isEmpty()) {
            initPhoneContacts();
            for (ContactsEntity e : mEntities) {
                if (e.getTelphone().equalsIgnoreCase(phone)) {
                    ce = e;
                    break;
                }
            }
        } else {
            for (ContactsEntity e : mEntities) {
                if (e.getTelphone().equalsIgnoreCase(phone)) {
                    ce = e;
                    break;
                }
            }
        }
        return ce;
    }

    /**
     * Counts every row in the call log, returning 0 when the query gives no cursor or no rows.
     */
    @SuppressLint("MissingPermission")
    public int getCallLogsCount() {
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null, null);
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getCount();
            }
            c.close();
        }
        return count;
    }

    /**
     * Returns one entry per number, ordered newest first by _ID, each holding that number's newest
     * call and its call count.
     */
    @SuppressLint("MissingPermission")
    public List<ContactsEntity> getCallLogs() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Formatting now as a day and parsing it back gives today's midnight. getCallLog then
        // shows calls since midnight as HH:mm and older calls as yyyy-MM-dd.
        String curDateStr = sdf.format(new Date(System.currentTimeMillis()));
        Date curDate = null;
        try {
            curDate = sdf.parse(curDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String sortOrder = String.format(" %s desc ", CallLog.Calls._ID);
        ContentResolver cr = App.getApplication().getContentResolver();
        Cursor c = null;
        boolean isInit = false;
        boolean isFirst = true;
        try {
            // An incremental query runs only after a full scan that found at least one row.
            if (mCallLogCount > 0) {
                String selection = String.format("%s>?", CallLog.Calls._ID);
                String[] selectionArgs = {String.valueOf(mCurQueryCallLogId)};
                c = cr.query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, selection, selectionArgs, sortOrder);
            }
            // With no newer rows, or no earlier scan, this falls back to a full rescan. The map
            // and count are reset, every row is read again, and isInit selects the simpler merge
            // below.
            if ((c == null) || (c.getCount() <= 0)) {
                if (c != null) {
                    c.close();
                    c = null;
                }
                c = cr.query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null, sortOrder);
                isInit = true;
                mCallLogs.clear();
                mCallLogCount = 0;
            }
            if (c != null) {
                if (mCallLogCount == 0) {
                    mCallLogCount = c.getCount();
                }
                String telephone;
                while (c.moveToNext()) {
                    if (isFirst) {
                        // Rows arrive in descending _ID order, so the first row carries the
                        // highest _ID, which bounds the next incremental query.
                        mCurQueryCallLogId = c.getLong(4);
                        isFirst = false;
                    }
                    telephone = c.getString(0);
                    // In a full scan rows arrive newest first, so the first row for a number
                    // becomes its entry. Each later row only adds one to the count, and getCallLog
                    // is not called for it.
                    if (isInit) {
                        if (!mCallLogs.containsKey(telephone)) {
                            ContactsEntity ce = getCallLog(c, sdf, sdf2, curDate);
                            ce.setCallLogCount(1);
                            mCallLogs.put(telephone, ce);
                        } else {
                            ContactsEntity contact = mCallLogs.get(telephone);
                            contact.setCallLogCount(contact.getCallLogCount() + 1);
                        }
                    } else {
                        // Here the map may hold an entry from an earlier pass. Example: a full
                        // scan stored number A from row 12 with count 2, and new rows 14 and 13
                        // for A arrive. Row 14 replaces the entry with count 3, then row 13 finds
                        // 14 stored and raises it to 4.
                        ContactsEntity ce = getCallLog(c, sdf, sdf2, curDate);
                        if (!mCallLogs.containsKey(telephone)) {
                            ce.setCallLogCount(1);
                        } else if (mCallLogs.get(telephone).getID() > ce.getID()) {
                            // A newer row of this pass already holds the number, so this older
                            // row only adds to its call count.
                            ce = mCallLogs.get(telephone);
                            ce.setCallLogCount(ce.getCallLogCount() + 1);
                        } else {
                            // The new row is newer than the stored one, so it takes over the entry
                            // and carries the old count plus one.
                            ce.setCallLogCount(mCallLogs.get(telephone).getCallLogCount() + 1);
                        }
                        mCallLogs.put(telephone, ce);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        List<ContactsEntity> ces = new ArrayList<>(mCallLogs.values());
        Collections.sort(ces, new Comparator<ContactsEntity>() {
            @Override
            public int compare(ContactsEntity lhs, ContactsEntity rhs) {
                Long lId = lhs.getID();
                Long rId = rhs.getID();
                // Sorts by _ID, descending, so the number with the most recent call comes first.
                return lId > rId ? -1 : (lId < rId) ? 1 : 0;
            }
        });
        return ces;
    }

    /**
     * Returns every call-log row whose NUMBER equals the given string exactly, newest first;
     * unlike getContact, it does not strip spaces or dashes. Returns an empty list when no context
     * has been captured yet.
     */
    @SuppressLint("MissingPermission")
    public List<ContactsEntity> getCallLogs(String phone) {
        List<ContactsEntity> ces = new ArrayList<>();
        if (mContext != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            String curDateStr = sdf.format(new Date(System.currentTimeMillis()));
            Date curDate = null;
            try {
                curDate = sdf.parse(curDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String sortOrder = String.format(" %s desc ",
                    CallLog.Calls._ID);
            String selection = String.format("%s=?", CallLog.Calls.NUMBER);
            String[] selectionArgs = {phone};
            ContentResolver cr = mContext.getContentResolver();
            Cursor c = null;
            try {
                c = cr.query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, selection,
                        selectionArgs, sortOrder);
                if (c != null) {
                    while (c.moveToNext()) {
                        // Both formats are the same date-and-minute pattern here, so every entry
                        // shows full date and time whichever side of curDate it falls.
                        ContactsEntity ce = getCallLog(c, sdf, sdf, curDate);
                        ces.add(ce);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ces;
    }

    /**
     * Builds one entry from the current cursor row, reading columns by position: 0 number, 1
     * cached name, 2 type, 3 date in epoch milliseconds, 4 _ID, 5 cached number label, 6 duration
     * in seconds.
     */
    private ContactsEntity getCallLog(Cursor c, SimpleDateFormat sdf, SimpleDateFormat sdf2, Date curDate) {
        String telphone = c.getString(0);
        String name = c.getString(1);
        int type = c.getInt(2);
        Date time = new Date(Long.parseLong(c.getString(3)));
        Long id = c.getLong(4);
        String wifi = c.getString(5);
        Long duration = c.getLong(6);
        StringBuilder strDuration = new StringBuilder();
        // h is the total hours and m the minutes left over. For example, 3725 seconds gives h=1,
        // m=2, s=5, shown as "01:02:05".
        int m = (int) (duration % (60 * 60) / 60);
        int h = (int) (duration / (60 * 60));
        int s = (int) (duration - ((m * 60) + (h * 60 * 60)));
        // A part below 10 gets a leading zero and larger parts are printed as they are, so 12
        // hours and 3 seconds gives "12:00:03"; hours past 99 take three digits.
        if (h > 9) {
            strDuration.append(String.format(Locale.CHINA, "%d:", h));
        } else {
            strDuration.append(String.format(Locale.CHINA, "0%d:", h));
        }

        if (m > 9) {
            strDuration.append(String.format(Locale.CHINA, "%d:", m));
        } else {
            strDuration.append(String.format(Locale.CHINA, "0%d:", m));
        }

        if (s > 9) {
            strDuration.append(String.format(Locale.CHINA, "%d", s));
        } else {
            strDuration.append(String.format(Locale.CHINA, "0%d", s));
        }

        boolean isWIFI = false;
        if (!TextUtils.isEmpty(wifi)) {
            // isWIFI is set only when the cached number label equals "wifi", ignoring case.
            if ("wifi".equalsIgnoreCase(wifi)) {
                isWIFI = true;
            }
        }
        String callLogTime = sdf.format(time);
        // Calls after curDate use the second format; with getCallLogs() that means calls since
        // midnight show only the time.
        if (time.getTime() > curDate.getTime()) {
            callLogTime = sdf2.format(time);
        }
        ContactsEntity entity = new ContactsEntity();
        Bitmap contactPhoto = null;
        // Tries the logged number as is, then with "+86", "86" and "+" in front, stopping at the
        // first match. The matched form becomes the number label, and the contact supplies photo,
        // contact id and, when the log has no cached name, the name.
        ContactsEntity ce = getContact(telphone);
        if (ce != null) {
            contactPhoto = ce.getPhoto();
            entity.setContactID(ce.getContactID());
            entity.setAttribution(ce.getAttribution());
            entity.setTelphoneLabel(telphone);
            if (TextUtils.isEmpty(name)) {
                name = ce.getName();
            }
        } else {
            ce = getContact("+86" + telphone);
            if (ce != null) {
                contactPhoto = ce.getPhoto();
                entity.setContactID(ce.getContactID());
                entity.setAttribution(ce.getAttribution());
                entity.setTelphoneLabel("+86" + telphone);
                if (TextUtils.isEmpty(name)) {
                    name = ce.getName();
                }
            } else {
                ce = getContact("86" + telphone);
                if (ce != null) {
                    contactPhoto = ce.getPhoto();
                    entity.setContactID(ce.getContactID());
                    entity.setAttribution(ce.getAttribution());
                    entity.setTelphoneLabel("86" + telphone);
                    if (TextUtils.isEmpty(name)) {
                        name = ce.getName();
                    }
                } else {
                    ce = getContact("+" + telphone);
                    if (ce != null) {
                        contactPhoto = ce.getPhoto();
                        entity.setContactID(ce.getContactID());
                        entity.setAttribution(ce.getAttribution());
                        entity.setTelphoneLabel("+" + telphone);
                        if (TextUtils.isEmpty(name)) {
                            name = ce.getName();
                        }
                    } else {
                        // No form matched, so the name is cleared even if the log cached one, and
                        // the label marks the number as unsaved.
                        name = "";
                        entity.setAttribution(PhoneNumberLocationManager.query(telphone));
                        entity.setTelphoneLabel("未保存的号码");
                    }
                }
            }
        }

        // Covers unmatched numbers and matched contacts whose stored photo is null.
        if (contactPhoto == null) {
            contactPhoto = mDefaultPhoto;
        }

        entity.setName(name);
        entity.setTelphone(telphone);
        entity.setCallLogTime(callLogTime);
        entity.setCallLogType(type);
        entity.setPhoto(contactPhoto);
        entity.setIsWIFI(isWIFI);
        entity.setID(id);
        entity.setCallLogDuration(strDuration.toString());
        // This later write replaces any attribution copied from a contact above, so the entity's
        // attribution always comes from this lookup on the raw logged number.
        entity.setAttribution(PhoneNumberLocationManager.query(telphone));
        return entity;
    }
}
