/*
 * Declares an editing form whose fields are ContactsItemEntity objects rather than plain Strings.
 * The set and add-row methods load existing entries into the form. The get...Value methods,
 * getItemPhones and getItemMails return the entries after editing. getDelete lists removed entries
 * separately.
 */
package com.meldanor.wi_phone.contacts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;

import com.meldanor.wi_phone.common.IBaseView;
import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;

import java.util.List;

public interface ContactsEditView extends IBaseView {
    void setAvatar(Bitmap bitmap);
    void setName(ContactsItemEntity content);
    void setCompany(ContactsItemEntity content);
    FragmentManager getManager();
    /**
     * Unlike the add form, a new phone or mail row here is seeded with an entity instead of a
     * String.
     */
    void addPhoneEditText(ContactsItemEntity content);
    void addMailEditText(ContactsItemEntity content);
    void setAddress(ContactsItemEntity content);
    void setRemarks(ContactsItemEntity content);
    /**
     * Removals come back as Long values, not as entities.
     */
    List<Long> getDelete();
    List<ContactsItemEntity> getItemMails();
    List<ContactsItemEntity> getItemPhones();
    ContactsItemEntity getNameValue();
    ContactsItemEntity getCompanyValue();
    ContactsItemEntity getAddressValue();
    ContactsItemEntity getRemarksValue();
    Intent getIntent();
    Context getContext();
    String getString(int resId);

    void show();

    void hide();

    void close();

    void showMsgAndClose(String msg);
}
