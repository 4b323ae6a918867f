/*
 * Supports picking a contact. getKey supplies a key string, count receives an int, and
 * onResultActivity hands back one chosen ContactsEntity.
 */
package com.meldanor.wi_phone.contacts.view;

import android.content.Context;

import com.meldanor.wi_phone.common.IBaseView;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;

public interface ContactsSelectView extends IBaseView {

    Context getContext();

    String getKey();

    void count(int count);

    void onResultActivity(ContactsEntity contactsEntity);
}
