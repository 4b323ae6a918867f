/*
 * Plain data holder for one contact row: an id, a string value, an avatar as both a bitmap and raw
 * bytes, two JSON strings for phones and mails, and a change flag. Each field has a getter and a
 * setter, and none of them checks its input.
 */
package com.meldanor.wi_phone.contacts.entity;

import android.graphics.Bitmap;

/**
 * One data row of a contact: its Data _ID (0 while not stored) and its value. Phones and mails
 * travel as Gson lists of these, so the photo fields are transient.
 */
public class ContactsItemEntity {

    private long id;

    private String value;

    private transient Bitmap avatar;

    private transient byte[] avatarBytes;

    private String phoneJsonValue;

    private String mailJsonValue;

    /**
     * Never set here; it stays false until a caller sets it.
     */
    private boolean change;

    /**
     * Leaves id at 0, change at false, and every reference null.
     */
    public ContactsItemEntity() {
    }

    /**
     * Sets only the value; id stays 0 and change stays false.
     */
    public ContactsItemEntity(String value) {
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public byte[] getAvatarBytes() {
        return avatarBytes;
    }

    public void setAvatarBytes(byte[] avatarBytes) {
        this.avatarBytes = avatarBytes;
    }

    public String getPhoneJsonValue() {
        return phoneJsonValue;
    }

    public void setPhoneJsonValue(String phoneJsonValue) {
        this.phoneJsonValue = phoneJsonValue;
    }

    public String getMailJsonValue() {
        return mailJsonValue;
    }

    public void setMailJsonValue(String mailJsonValue) {
        this.mailJsonValue = mailJsonValue;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }
}
