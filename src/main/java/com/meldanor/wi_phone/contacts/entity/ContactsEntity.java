/*
 * Holds one contact or call-log entry for the phone UI: display fields such as name, number,
 * label, attribution and initial/spell strings, call-log fields such as type, time, duration and
 * count, and a selection flag. The class is Serializable so it can be passed between components,
 * and it is Comparable so lists sort by the initial field.
 */
package com.meldanor.wi_phone.contacts.entity;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class ContactsEntity implements Serializable, Comparable<ContactsEntity> {

    private Long id;

    private Long contactid;

    /**
     * Marked transient, so the bitmap is not part of the serialized form. After an instance is
     * deserialized, getPhoto returns null until setPhoto is called again.
     */
    private transient Bitmap photo;

    private String name;

    private String telphoneLabel;

    private String telphone;

    private boolean iswifi;

    private String attribution;

    private int sortelphone;

    private String initial;

    private String spell;

    private int calllogtype;

    private String calllogtime;

    /**
     * Starts as "0" rather than null, so a newly created entry that never had a duration set still
     * gives callers a string.
     */
    private String calllogduration = "0";

    private int calllogcount;

    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public int getSortelphone() {
        return sortelphone;
    }

    public void setSortelphone(int sortelphone) {
        this.sortelphone = sortelphone;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public boolean getIsWIFI() {
        return iswifi;
    }

    public void setIsWIFI(boolean iswifi) {
        this.iswifi = iswifi;
    }

    public int getCallLogType() {
        return calllogtype;
    }

    public void setCallLogType(int calllogtype) {
        this.calllogtype = calllogtype;
    }

    public String getCallLogTime() {
        return calllogtime;
    }

    public void setCallLogTime(String calllogtime) {
        this.calllogtime = calllogtime;
    }

    public Long getContactID() {
        return contactid;
    }

    public void setContactID(Long contactid) {
        this.contactid = contactid;
    }

    public Long getID() {
        return id;
    }

    public void setID(Long id) {
        this.id = id;
    }

    public String getCallLogDuration() {
        return calllogduration;
    }

    public void setCallLogDuration(String calllogduration) {
        this.calllogduration = calllogduration;
    }

    public int getCallLogCount() {
        return calllogcount;
    }

    public void setCallLogCount(int calllogcount) {
        this.calllogcount = calllogcount;
    }

    public String getTelphoneLabel() {
        return telphoneLabel;
    }

    public void setTelphoneLabel(String telphoneLabel) {
        this.telphoneLabel = telphoneLabel;
    }

    /**
     * Orders entries by String.compareTo on initial, so sorting a list groups it alphabetically by
     * that field, for example "A" before "B". Both this entry and the argument must have initial
     * set; a null initial on this side throws NullPointerException, and a null initial on the
     * other side also throws, from String.compareTo.
     */
    @Override
    public int compareTo(@NonNull ContactsEntity o) {
        return initial.compareTo(o.getInitial());
    }
}
