/*
 * Declares the contract for one SMS conversation screen: it supplies the contact's phone, typed
 * text, context and resolver, and takes title, visibility, scroll and input-clearing calls.
 */
package com.meldanor.wi_phone.sms.view;

import android.content.ContentResolver;
import android.content.Context;

import com.meldanor.wi_phone.common.IBaseView;

public interface SmsDetailView extends IBaseView {
    String getContactsPhone();

    void setTitle(String title);

    void show();

    void hide();

    Context getContext();

    ContentResolver getResolver();

    void scrollTo(int last);

    void inputClean();

    String getContent();
}
