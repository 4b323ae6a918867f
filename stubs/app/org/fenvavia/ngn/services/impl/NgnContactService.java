package org.fenvavia.ngn.services.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnUriUtils;

import java.io.InputStream;

/**
 * Stand-in for the SIP stack's contact service: finds the number of a SIP URI in the system
 * contacts.
 */
public class NgnContactService {

    /**
     * Returns the contact whose phone number is the number of uri, or null when none is found.
     */
    public NgnContact getContactByUri(String uri) {
        String number = NgnUriUtils.getValidPhoneNumber(uri);
        if (number == null) {
            return null;
        }
        ContentResolver resolver = NgnEngine.getAppContext().getContentResolver();
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
        try (Cursor cursor = resolver.query(lookup, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            // The thumbnail comes as an in-memory stream: nothing to close.
            InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact);
            return new NgnContact(cursor.getString(1), photo == null ? null : BitmapFactory.decodeStream(photo));
        }
    }
}
