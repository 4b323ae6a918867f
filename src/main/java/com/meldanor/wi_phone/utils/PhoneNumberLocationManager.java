/*
 * Looks up a readable region description for a phone number with libphonenumber's offline
 * geocoder, falling back to a fixed placeholder text when the number cannot be parsed.
 */
package com.meldanor.wi_phone.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

public class PhoneNumberLocationManager {

    public static String query(String num) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // This placeholder is returned only when parsing throws; after a successful parse, the
        // geocoder's result replaces it.
        String location = "未知位置";
        try {
            // Region "CN" is the default applied to numbers written without a leading + country
            // code.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(num, "CN");
            PhoneNumberOfflineGeocoder phoneNumberOfflineGeocoder = PhoneNumberOfflineGeocoder.getInstance();
            location = phoneNumberOfflineGeocoder.getDescriptionForNumber(phoneNumber, Locale.getDefault());
        } catch (NumberParseException e) {
            Logger.e("PhoneNumberLocationManager", "NumberParseException was thrown: " + e.toString());
        }
        return location;
    }

}
