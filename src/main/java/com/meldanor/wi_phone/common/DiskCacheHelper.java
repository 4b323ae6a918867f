/*
 * Wraps one private SharedPreferences file, named by Flag.LOGIN_DATA_CACHE, with a getter and a
 * setter for each stored value, each addressed by a Flag key. Every value is stored as a string. A
 * key that was never written reads back as an empty string, not null, so callers test for
 * emptiness. Writes go through apply, which updates the in-memory copy at once and saves the file
 * in the background, so a later get sees the new value even before it reaches disk. The file is
 * reached through App.getContext, so the App instance must already exist.
 */
package com.meldanor.wi_phone.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存的设置与登录数据，键名见 {@link Flag}
 */
public class DiskCacheHelper {

    /**
     * Looked up on every call instead of being held; the platform caches the instance per name, so
     * this is only a lookup.
     */
    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(Flag.LOGIN_DATA_CACHE, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // The empty-string default is why no getter here ever returns null.
        return prefs().getString(key, "");
    }

    /**
     * apply does not report failure; the new value is visible in memory right away.
     */
    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * 清除保存的登录信息，之后不再自动登录
     */
    public static void cleanLogin() {
        // Removes only the phone and password. App id, device id, SIP settings and every other key
        // are kept.
        prefs().edit().remove(Flag.PHONE_CACHE).remove(Flag.PASSWORD_CACHE).apply();
    }

    public static String getAppId() {
        return get(Flag.APP_ID_CACHE);
    }

    public static void setAppId(String value) {
        put(Flag.APP_ID_CACHE, value);
    }

    public static String getDeviceId() {
        return get(Flag.DEVICE_ID_CACHE);
    }

    public static void setDeviceId(String value) {
        put(Flag.DEVICE_ID_CACHE, value);
    }

    public static String getMcc() {
        return get(Flag.MCC_CACHE);
    }

    public static void setMcc(String value) {
        put(Flag.MCC_CACHE, value);
    }

    public static String getMnc() {
        return get(Flag.MNC_CACHE);
    }

    public static void setMnc(String value) {
        put(Flag.MNC_CACHE, value);
    }

    /**
     * Only written here; there is no matching getter for this key.
     */
    public static void setIp(String value) {
        put(Flag.IP_ADDRESS_CACHE, value);
    }

    public static String getPhone() {
        return get(Flag.PHONE_CACHE);
    }

    public static void setPhone(String value) {
        put(Flag.PHONE_CACHE, value);
    }

    public static String getPassword() {
        return get(Flag.PASSWORD_CACHE);
    }

    public static void setPassword(String value) {
        put(Flag.PASSWORD_CACHE, value);
    }

    public static String getServiceIp() {
        return get(Flag.SERVICE_IP_CACHE);
    }

    public static void setServiceIp(String value) {
        put(Flag.SERVICE_IP_CACHE, value);
    }

    public static String getMobileSupplier() {
        return get(Flag.MOBILE_SUPPLIER_CACHE);
    }

    public static void setMobileSupplier(String value) {
        put(Flag.MOBILE_SUPPLIER_CACHE, value);
    }

    public static String getPrefixPlus86() {
        return get(Flag.PREFIX_PLUS86_CACHE);
    }

    public static void setPrefixPlus86(String value) {
        put(Flag.PREFIX_PLUS86_CACHE, value);
    }

    public static String getSipProxy() {
        return get(Flag.SIP_PROXY_CACHE);
    }

    public static void setSipProxy(String value) {
        put(Flag.SIP_PROXY_CACHE, value);
    }

    public static String getSipAccount() {
        return get(Flag.SIP_ACCOUNT_CACHE);
    }

    public static void setSipAccount(String value) {
        put(Flag.SIP_ACCOUNT_CACHE, value);
    }

    public static String getSipPassword() {
        return get(Flag.SIP_PASSWORD_CACHE);
    }

    public static void setSipPassword(String value) {
        put(Flag.SIP_PASSWORD_CACHE, value);
    }

    public static String getImsDomain() {
        return get(Flag.IMS_DOMAIN_CACHE);
    }

    public static void setImsDomain(String value) {
        put(Flag.IMS_DOMAIN_CACHE, value);
    }

    public static String getImsi() {
        return get(Flag.ITMS_IMSI_CACHE);
    }

    public static void setImsi(String value) {
        put(Flag.ITMS_IMSI_CACHE, value);
    }

    public static String getEsn() {
        return get(Flag.ITMS_ESN_CACHE);
    }

    public static void setEsn(String value) {
        put(Flag.ITMS_ESN_CACHE, value);
    }

    public static String getHelpWebUrl() {
        return get(Flag.HELP_WEB_CACHE);
    }

    public static void setHelpWebUrl(String value) {
        put(Flag.HELP_WEB_CACHE, value);
    }

    /**
     * parseBoolean returns true only for "true" in any letter case; the empty default and any
     * other text give false.
     */
    public static boolean getEncryptionFlag() {
        return Boolean.parseBoolean(get(Flag.ENCRYPTION_FLAG_CACHE));
    }

    /**
     * Takes the flag as text, so only "true" in any letter case reads back as true.
     */
    public static void setEncryptionFlag(String value) {
        put(Flag.ENCRYPTION_FLAG_CACHE, value);
    }

    public static String getSmsc() {
        return get(Flag.SMSC_CACHE);
    }

    public static void setSmsc(String value) {
        put(Flag.SMSC_CACHE, value);
    }

    public static String getSmsNum() {
        return get(Flag.SMS_NUM_CACHE);
    }

    public static void setSmsNum(String value) {
        put(Flag.SMS_NUM_CACHE, value);
    }

    public static String getSmsContent() {
        return get(Flag.SMS_CONTENT_CACHE);
    }

    public static void setSmsContent(String value) {
        put(Flag.SMS_CONTENT_CACHE, value);
    }

    public static String getSendSms() {
        return get(Flag.SEND_SMS_CACHE);
    }

    public static void setSendSms(String value) {
        put(Flag.SEND_SMS_CACHE, value);
    }

    public static String getVoice() {
        return get(Flag.VOICE_CACHE);
    }

    public static void setVoice(String value) {
        put(Flag.VOICE_CACHE, value);
    }

    public static String getExit() {
        return get(Flag.EXIT_CACHE);
    }

    public static void setExit(String value) {
        put(Flag.EXIT_CACHE, value);
    }
}
