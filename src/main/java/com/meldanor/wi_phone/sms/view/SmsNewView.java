/*
 * Declares the contract for composing a new SMS: the implementer supplies the launch intent, the
 * chosen receivers and names, and the message text, and handles showing contacts, removing a
 * receiver, setting content and closing with a message.
 */
package com.meldanor.wi_phone.sms.view;

import android.content.Context;
import android.content.Intent;

import com.meldanor.wi_phone.common.IBaseView;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;

import java.util.ArrayList;

public interface SmsNewView extends IBaseView {
    Intent getIntent();

    Context getContext();

    void hide();

    void show();

    void setFocusable(boolean focusable);

    void remove(int position);

    ArrayList<String> getNames();

    ArrayList<String> getReceivers();

    void showList(boolean open);

    void setContacts(ContactsEntity entity);

    void showMsgAndClose(String msg);

    String getSmsContent();

    void setContent(String smsContent);

    void close();
}
