/*
 * Reads and writes the device address book through Android's ContactsContract provider. Every
 * public operation except getContactsList wraps its provider work in a one-item RxJava Observable:
 * the work runs in map on the io scheduler, and the result is delivered on the Android main thread
 * to the caller's BaseListener through an HttpDisposable. Saving inserts a RawContacts row first
 * and attaches each data row to its id. Reading resolves a contact id to its first raw contact and
 * collects that raw contact's Data rows into a keyed map. Updating addresses each Data row by its
 * _id and inserts rows whose id is not positive.
 */
package com.meldanor.wi_phone.contacts.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;
import com.meldanor.wi_phone.utils.ContactsManager;
import com.meldanor.wi_phone.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsInteractionImpl implements IContactsInteraction {

    private static final String TAG = "CONTACTS_DB";
    /**
     * Every method except getContactsList dereferences this inside map. After the no-argument
     * constructor it is null, so those calls fail inside the stream and end it with onError
     * instead of success.
     */
    private Context mContext;

    public ContactsInteractionImpl() {
    }

    public ContactsInteractionImpl(Context context) {
        mContext = context;
    }

    @Override
    public List<ContactsEntity> getContactsList() {
        // Runs synchronously on the caller's thread and uses no Rx pipeline, unlike the other
        // methods. The list comes straight from the ContactsManager singleton.
        return ContactsManager.getInstance().getPhoneContacts();
    }

    @Override
    public void saveContacts(String name, String address, String company, List<String> phones, List<String> mails, String remarks, byte[] avatar, IBaseInteraction.BaseListener<Boolean> listener) {
        // The Boolean seed is ignored; it only starts the stream. An exception from any provider
        // call inside map ends the stream with onError, and rows inserted before the failure stay
        // in the provider.
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        ContentResolver resolver = mContext.getContentResolver();
                        ContentValues values = new ContentValues();
                        // Inserts an empty RawContacts row only to obtain a new raw contact id.
                        // Every Data row written below points at that id through RAW_CONTACT_ID.
                        Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                        // parseId reads the numeric id from the end of the returned URI. A null
                        // URI from a failed insert makes this throw, which ends the stream with an
                        // error.
                        long rawContactId = ContentUris.parseId(rawContactUri);

                        // 写入姓名
                        values.clear();
                        // The same ContentValues object is reused for every row, so clear() is
                        // called before each row to keep columns from the previous row out of the
                        // next insert.
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                        // The name row is always inserted, even when name is null or empty.
                        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
                        resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                        // 手机与固话号码与标签
                        int typeID;
                        String typeLabel;
                        // phones is iterated without a null check, so a null list throws and ends
                        // the stream with an error. Empty strings are skipped and produce no row.
                        for (String phone : phones) {
                            if (!TextUtils.isEmpty(phone)) {
                                // The phone type is chosen by the first digit. For example,
                                // "13800000000" starts with "1" and is stored as TYPE_MOBILE with
                                // the contacts_phone label. "01012345678" is stored as TYPE_HOME
                                // with the contacts_telphone label.
                                if (phone.startsWith("1")) {
                                    typeID = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                                    typeLabel = getString(R.string.contacts_phone);
                                } else {
                                    typeID = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                                    typeLabel = getString(R.string.contacts_telphone);
                                }
                                values.clear();
                                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, typeID);
                                values.put(ContactsContract.CommonDataKinds.Phone.LABEL, typeLabel);
                                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                            }
                        }

                        // 写入头像
                        values.clear();
                        // The photo row is always inserted, even when avatar is null. In that case
                        // the row carries no image bytes.
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatar);
                        resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                        // Unlike phones, a null or empty mails list is allowed here and simply
                        // writes no email rows.
                        if(mails != null && mails.size() != 0) {
                            // 邮箱地址与标签
                            String[] mailType = mContext.getResources().getStringArray(R.array.email);
                            // Starts at -1 and is incremented only for non-empty addresses, so the
                            // first non-empty mail gets 0. Blank entries do not use up a type
                            // slot.
                            int index = -1;
                            for (String mail : mails) {
                                if (!TextUtils.isEmpty(mail)) {
                                    // For example, with mails ["", "a@x", "b@y"], "a@x" gets index
                                    // 0 and is stored as TYPE_HOME, and "b@y" gets index 1 and is
                                    // stored as TYPE_WORK. Each label is read from the
                                    // R.array.email entry at the same index.
                                    switch (++index) {
                                        case 0:
                                            typeID = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                                            typeLabel = mailType[index];
                                            break;
                                        case 1:
                                            typeID = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                                            typeLabel = mailType[index];
                                            break;
                                        default:
                                            typeID = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                                            typeLabel = mailType[index];
                                            break;
                                    }
                                    values.clear();
                                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                    values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, mail);
                                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, typeID);
                                    values.put(ContactsContract.CommonDataKinds.Email.LABEL, typeLabel);
                                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                                }
                            }
                        }

                        // 邮寄地址与标签
                        if(!TextUtils.isEmpty(address)) {
                            // The postal address is written only when non-empty. It is stored as a
                            // single formatted string of type TYPE_HOME.
                            values.clear();
                            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
                            values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                            values.put(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, getString(R.string.contacts_address));
                            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                        }

                        // 写入公司与标签
                        if(!TextUtils.isEmpty(company)) {
                            // The company is written only when non-empty, as TYPE_WORK with the
                            // contacts_company label.
                            values.clear();
                            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
                            values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                            values.put(ContactsContract.CommonDataKinds.Organization.LABEL, getString(R.string.contacts_company));
                            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                        }

                        // 写入备注
                        if(!TextUtils.isEmpty(remarks)) {
                            // The note row is written only when the remarks text is non-empty.
                            values.clear();
                            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Note.NOTE, remarks);
                            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                        }

                        // Reaching this line means every insert returned without throwing. The
                        // listener then receives true on the main thread.
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<Boolean>() {
                    @Override
                    public void success(Boolean aBoolean) {
                        // Runs on the main thread because of observeOn above, so the listener may
                        // touch UI directly.
                        listener.success(aBoolean);
                    }

                    @Override
                    public void error(String msg) {
                        listener.error(msg);
                    }
                });
    }

    @Override
    public void readContacts(long contactsId, IBaseInteraction.BaseListener<Map<String, ContactsItemEntity>> listener) {
        // The contact id is the aggregate Contacts._ID. The result map always holds all eight
        // keys; entities whose kind had no Data row stay in their default state.
        Observable.just(contactsId)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Map<String, ContactsItemEntity>>() {
                    @Override
                    public Map<String, ContactsItemEntity> apply(Long contactsId) throws Exception {
                        // Stays 0 when the contact has no raw contact. The Data query below then
                        // runs with "0" as the raw contact id.
                        long rawContactId = 0L;
                        String mimeType;
                        Map<String, ContactsItemEntity> map = new HashMap<>();

                        // 联系人参数
                        ContactsItemEntity nameEntity = new ContactsItemEntity();
                        ContactsItemEntity avatarEntity = new ContactsItemEntity();
                        ContactsItemEntity remarksEntity = new ContactsItemEntity();
                        ContactsItemEntity rawContactIdEntity = new ContactsItemEntity();

                        // 联系人附属参数
                        ContactsItemEntity addressEntity = new ContactsItemEntity();
                        ContactsItemEntity companyEntity = new ContactsItemEntity();

                        // 多样性参数
                        List<ContactsItemEntity> phones = new ArrayList<>();
                        List<ContactsItemEntity> emails = new ArrayList<>();
                        // These plain-string lists run in parallel with phones and emails. They
                        // feed the comma-joined PHONE and EMAIL values, while the entity lists
                        // feed the JSON values.
                        List<String> phoneList = new ArrayList<>();
                        List<String> emailList = new ArrayList<>();

                        // 使用ContentResolver查找联系人数据
                        ContentResolver resolver = mContext.getContentResolver();

                        // 查询联系人，通过ContactsContract.Contacts.CONTENT_URI
                        Cursor curConts = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contactsId)}, null);
                        assert curConts != null;
                        if (curConts.getCount() > 0) {
                            curConts.moveToNext();
                        }
                        curConts.close();

                        // 联系人基本信息查询，从联系人RawContacts表中查询，根据contact_id
                        Cursor curRawContacts = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contactsId)}, null);
                        assert curRawContacts != null;
                        if (curRawContacts.moveToFirst()) {
                            // Contacts._ID and RawContacts._ID are both the "_id" column, so this
                            // reads the raw contact's id. Only the first raw contact of the
                            // aggregate is used. If there is none, rawContactId stays 0 and the
                            // Data query below asks for raw_contact_id 0.
                            rawContactId = curRawContacts.getLong(curRawContacts.getColumnIndex(ContactsContract.Contacts._ID));
                            rawContactIdEntity.setId(rawContactId);
                        }
                        curRawContacts.close();

                        // 查询联系人的详细信息，从联系人Data表中查询，根据raw_contact_id
                        Cursor curData = resolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(rawContactId)}, null);
                        assert curData != null;
                        // Single-valued kinds (name, photo, address, note, company) write into one
                        // shared entity, so a later row of the same kind overwrites an earlier
                        // one. Phones and emails append, one entity per row, in cursor order. Rows
                        // of other MIME types are ignored.
                        while (curData.moveToNext()) {
                            mimeType = curData.getString(curData.getColumnIndex(ContactsContract.Data.MIMETYPE));
                            switch (mimeType) {
                                // 查询姓名
                                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                                    // Each case catches its own exception and only logs it, so one
                                    // bad row does not stop reading the remaining rows.
                                    try {
                                        nameEntity.setId(curData.getLong(curData.getColumnIndex(ContactsContract.Data._ID)));
                                        nameEntity.setValue(curData.getString(curData.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
                                    } catch (Exception e) {
                                        Logger.r(TAG, "read contacts name error: " + e.getMessage());
                                    }
                                    break;

                                // 查询头像
                                case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                                    try {
                                        avatarEntity.setId(curData.getLong(curData.getColumnIndex(ContactsContract.Data._ID)));
                                        // The blob may be null when the row has no image. The
                                        // bytes are kept as they are, so they can be written back
                                        // on update, and they are decoded to a Bitmap only when
                                        // present.
                                        byte[] bytes = curData.getBlob(curData.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                                        avatarEntity.setAvatarBytes(bytes);
                                        if(bytes != null) {
                                            avatarEntity.setAvatar(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                                        }
                                    } catch (Exception e) {
                                        Logger.r(TAG, "read contacts photo error: " + e.getMessage());
                                    }
                                    break;

                                // 查询电话号码
                                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                                    try {
                                        long id = curData.getLong(curData.getColumnIndex(ContactsContract.Data._ID));
                                        // The number is trimmed and all spaces are removed, so "
                                        // 138 0000 1111 " becomes "13800001111". A null NUMBER
                                        // throws here, and that row is only logged and skipped.
                                        String number = curData.getString(curData.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim().replace(" ", "");
                                        ContactsItemEntity phoneEntity = new ContactsItemEntity();
                                        phoneEntity.setId(id);
                                        phoneEntity.setValue(number);
                                        phoneList.add(number);
                                        phones.add(phoneEntity);
                                    } catch (Exception e) {
                                        Logger.r(TAG, "read contacts phone number error: " + e.getMessage());
                                    }
                                    break;

                                // 查询邮箱
                                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                    try {
                                        long id = curData.getLong(curData.getColumnIndex(ContactsContract.Data._ID));
                                        String mail = curData.getString(curData.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                                        ContactsItemEntity emailEntity = new ContactsItemEntity();
                                        emailEntity.setId(id);
                                        emailEntity.setValue(mail);
                                        emailList.add(mail);
                                        emails.add(emailEntity);
                                    } catch (Exception e) {
                                        Logger.r(TAG, "read contacts email error: " + e.getMessage());
                                    }
                                    break;

                                // 查询地址
                                case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                                    try {
                                        addressEntity.setId(curData.getLong(curData.getColumnIndex(ContactsContract.Data._ID)));
                                        addressEntity.setValue(curData.getString(curData.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
                                    } catch (Exception e) {
                                        Logger.r(TAG, "read contacts address error: " + e.getMessage());
                                    }
                                    break;

                                // 查询备注
                                case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                                    try {
                                        remarksEntity.setId(curData.getLong(curData.getColumnIndex(ContactsContract.Data._ID)));
                                        remarksEntity.setValue(curData.getString(curData.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
                                    } catch (Exception e) {
                                        Logger.r(TAG, "read contacts remark error: " + e.getMessage());
                                    }
                                    break;

                                // 查询公司
                                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                                    try {
                                        companyEntity.setId(curData.getLong(curData.getColumnIndex(ContactsContract.Data._ID)));
                                        companyEntity.setValue(curData.getString(curData.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                                    } catch (Exception e) {
                                        Logger.r(TAG, "read contacts company error: " + e.getMessage());
                                    }
                                    break;
                            }
                        }
                        curData.close();

                        // Every single-valued entity is stored even if no matching row was found.
                        // Callers can then read the id and value of each key without null checks
                        // on the map entry.
                        map.put(NAME, nameEntity);
                        map.put(AVATAR, avatarEntity);
                        map.put(COMPANY, companyEntity);
                        map.put(ADDRESS, addressEntity);
                        map.put(REMARKS, remarksEntity);
                        map.put(RAW_CONTACT, rawContactIdEntity);
                        // String.valueOf on a list gives "[a, b]". Removing the brackets leaves a
                        // comma-separated string; for example ["138", "010"] becomes "138, 010",
                        // and an empty list becomes "".
                        map.put(PHONE, new ContactsItemEntity(String.valueOf(phoneList).replace("[", "").replace("]", "")));
                        map.put(EMAIL, new ContactsItemEntity(String.valueOf(emailList).replace("[", "").replace("]", "")));

                        // json数据
                        ContactsItemEntity json = new ContactsItemEntity();
                        Gson gson = new Gson();
                        json.setPhoneJsonValue(gson.toJson(phones));
                        json.setMailJsonValue(gson.toJson(emails));
                        map.put(JSON, json);

                        return map;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<Map<String, ContactsItemEntity>>() {
                    @Override
                    public void success(Map<String, ContactsItemEntity> maps) {
                        // Delivers the finished map on the main thread.
                        listener.success(maps);
                    }

                    @Override
                    public void error(String msg) {
                        listener.error(msg);
                    }
                });
    }

    @Override
    public void updateContacts(ContactsItemEntity name, ContactsItemEntity address, ContactsItemEntity company, ContactsItemEntity avatar, List<ContactsItemEntity> phones, List<ContactsItemEntity> emails, ContactsItemEntity remarks, List<Long> deleteID, long rawContactID, IBaseInteraction.BaseListener<Boolean> listener) {
        // Each entity's id is the Data._ID read by readContacts. rawContactID is used only when a
        // row has to be inserted. Steps run in order: name, photo, phones, emails, address,
        // company, note, then the explicit deletions.
        Observable.just(rawContactID)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long rawContactId) throws Exception {
                        ContentResolver resolver = mContext.getContentResolver();
                        ContentValues values = new ContentValues();
                        // Every update and delete below targets exactly one Data row by primary
                        // key. The single-slot params array is refilled before each call.
                        String where = ContactsContract.Data._ID + "=?";
                        String[] params = new String[1];

                        // 更新姓名，只有一个名字
                        int typeID;
                        String typeLabel;
                        // Only DISPLAY_NAME is set. The family, middle and given name parts are
                        // explicitly nulled, so the row holds just the new display name without
                        // earlier structured parts.
                        values.clear();
                        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name.getValue());
                        values.putNull(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME); // 姓
                        values.putNull(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME); // 中间名
                        values.putNull(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME); // 名
                        // The name row is updated by the id it had when read. No insert path
                        // exists here, so the name must already have a row.
                        params[0] = String.valueOf(name.getId());
                        resolver.update(ContactsContract.Data.CONTENT_URI, values, where, params);

                        // 更新头像
                        values.clear();
                        // The photo bytes are overwritten on the row with the avatar id. Null
                        // bytes write an empty photo column, and the row itself is kept.
                        values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatar.getAvatarBytes());
                        params[0] = String.valueOf(avatar.getId());
                        resolver.update(ContactsContract.Data.CONTENT_URI, values, where, params);

                        // 更新手机与固话与标签
                        for (ContactsItemEntity phone : phones) {
                            if (phone.isChange()) {
                                // The literal text "null" is removed before the emptiness test, so
                                // a value of "null" counts as blank and leads to deletion.
                                // "13null" becomes "13" and still counts as a number.
                                if(!TextUtils.isEmpty(phone.getValue().replace("null",""))) {
                                    // Uses the same first-digit rule as saveContacts: a leading
                                    // "1" gives TYPE_MOBILE, anything else gives TYPE_HOME.
                                    if (phone.getValue().startsWith("1")) {
                                        typeID = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                                        typeLabel = getString(R.string.contacts_phone);
                                    } else {
                                        typeID = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                                        typeLabel = getString(R.string.contacts_telphone);
                                    }
                                    values.clear();
                                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getValue());
                                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, typeID);
                                    values.put(ContactsContract.CommonDataKinds.Phone.LABEL, typeLabel);
                                    // A positive id means the row already exists and is updated in
                                    // place. Otherwise RAW_CONTACT_ID is added and a new row is
                                    // inserted for this raw contact.
                                    if(phone.getId() > 0) {
                                        // 更新
                                        params[0] = String.valueOf(phone.getId());
                                        resolver.update(ContactsContract.Data.CONTENT_URI, values, where, params);
                                    } else {
                                        // 新增
                                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                                    }
                                } else {
                                    // A blanked number is deleted only when it has a row id. A
                                    // new, never-saved entry with id 0 is simply dropped.
                                    if(phone.getId() != 0) {
                                        params[0] = String.valueOf(phone.getId());
                                        resolver.delete(ContactsContract.Data.CONTENT_URI, where, params);
                                    }
                                }
                            }
                        }

                        // 更新邮箱地址与标签
                        String[] mailType = mContext.getResources().getStringArray(R.array.email);
                        for (ContactsItemEntity mail : emails) {
                            // Unlike phones, every email is processed whether or not it changed.
                            // Position 0 gets TYPE_HOME, position 1 gets TYPE_WORK and later
                            // positions get TYPE_OTHER; for example, the third entry gets
                            // TYPE_OTHER with label mailType[2].
                            switch (emails.indexOf(mail)) {
                                case 0:
                                    typeID = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                                    typeLabel = mailType[emails.indexOf(mail)];
                                    break;
                                case 1:
                                    typeID = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                                    typeLabel = mailType[emails.indexOf(mail)];
                                    break;
                                default:
                                    typeID = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                                    typeLabel = mailType[emails.indexOf(mail)];
                                    break;
                            }
                            // A blank value (after removing "null") deletes the row by its id. A
                            // non-blank value is updated when id > 0 and inserted for rawContactId
                            // otherwise.
                            if(TextUtils.isEmpty(mail.getValue().replace("null",""))) {
                                params[0] = String.valueOf(mail.getId());
                                resolver.delete(ContactsContract.Data.CONTENT_URI, where, params);
                            } else {
                                values.clear();
                                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, mail.getValue());
                                values.put(ContactsContract.CommonDataKinds.Email.TYPE, typeID);
                                values.put(ContactsContract.CommonDataKinds.Email.LABEL, typeLabel);
                                if(mail.getId() > 0) {
                                    // 更新
                                    params[0] = String.valueOf(mail.getId());
                                    resolver.update(ContactsContract.Data.CONTENT_URI, values, where, params);
                                } else {
                                    // 新增
                                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                                }
                            }
                        }

                        // 更新地址
                        if(!TextUtils.isEmpty(address.getValue())) {
                            values.clear();
                            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.getValue());
                            values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                            values.put(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, getString(R.string.contacts_address));
                            if (address.getId() > 0) {
                                params[0] = String.valueOf(address.getId());
                                resolver.update(ContactsContract.Data.CONTENT_URI, values, where, params);
                            } else {
                                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                            }
                        } else {
                            // An empty address deletes the row with the stored id. When the
                            // address was never saved, its id is 0 and the delete asks for _id 0.
                            params[0] = String.valueOf(address.getId());
                            resolver.delete(ContactsContract.Data.CONTENT_URI, where, params);
                        }

                        // 更新公司与标签
                        if(!TextUtils.isEmpty(company.getValue())) {
                            values.clear();
                            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company.getValue());
                            values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                            values.put(ContactsContract.CommonDataKinds.Organization.LABEL, getString(R.string.contacts_company));
                            if (company.getId() > 0) {
                                params[0] = String.valueOf(company.getId());
                                resolver.update(ContactsContract.Data.CONTENT_URI, values, where, params);
                            } else {
                                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                            }
                        } else {
                            // Clearing the company text removes its Data row by id.
                            params[0] = String.valueOf(company.getId());
                            resolver.delete(ContactsContract.Data.CONTENT_URI, where, params);
                        }

                        // 更新备注
                        if(!TextUtils.isEmpty(remarks.getValue())) {
                            values.clear();
                            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Note.NOTE, remarks.getValue());
                            if (remarks.getId() > 0) {
                                params[0] = String.valueOf(remarks.getId());
                                resolver.update(ContactsContract.Data.CONTENT_URI, values, where, params);
                            } else {
                                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                            }
                        } else {
                            // Clearing the note text removes its Data row by id.
                            params[0] = String.valueOf(remarks.getId());
                            resolver.delete(ContactsContract.Data.CONTENT_URI, where, params);
                        }

                        // 根据删除id集合删除数据
                        if (deleteID != null && !deleteID.isEmpty()) {
                            for (Long dataId : deleteID) {
                                params[0] = String.valueOf(dataId);
                                resolver.delete(ContactsContract.Data.CONTENT_URI, where, params);
                            }
                        }

                        // Returning true means every provider call completed without throwing. It
                        // does not check how many rows each update or delete affected.
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<Boolean>() {
                    @Override
                    public void success(Boolean b) {
                        listener.success(b);
                    }

                    @Override
                    public void error(String msg) {
                        listener.error(msg);
                    }
                });

    }

    @Override
    public void deleteContacts(Long rawContactId, IBaseInteraction.BaseListener<Boolean> listener) {
        // Takes a raw contact id, not the aggregate contact id used by readContacts.
        Observable.just(rawContactId)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long rawContactId) throws Exception {
                        // Deletes the RawContacts row addressed by appending the id to the
                        // RawContacts URI. No selection is given, so the URI alone picks the row.
                        mContext.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId), null, null);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<Boolean>() {
                    @Override
                    public void success(Boolean aBoolean) {
                        // Delivers true on the main thread once the delete call returns.
                        listener.success(aBoolean);
                    }

                    @Override
                    public void error(String msg) {
                        listener.error(msg);
                    }
                });
    }

    /**
     * Resolves label strings through mContext, so it needs the Context constructor just like the
     * provider calls.
     */
    private String getString(int resId) {
        return mContext.getString(resId);
    }
}
