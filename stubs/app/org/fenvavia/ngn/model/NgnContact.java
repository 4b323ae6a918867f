package org.fenvavia.ngn.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the SIP stack's contact: a name and a photo from the system contacts.
 */
public class NgnContact {
    private final String mDisplayName;
    private final Bitmap mPhoto;

    public NgnContact(String displayName, Bitmap photo) {
        mDisplayName = displayName;
        mPhoto = photo;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }
}
