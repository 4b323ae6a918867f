/*
 * Displays one contact: setters push the name, phone, address, mail, remarks and a Bitmap avatar,
 * while getIntent and getPhones supply input. setEditState flips one boolean.
 */
package com.meldanor.wi_phone.contacts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.meldanor.wi_phone.common.IBaseView;

public interface ContactsDetailView extends IBaseView {
    void setAvatar(Bitmap avatar);

    void setName(String name);

    void setPhone(String phone);

    Intent getIntent();

    Context getContext();

    String[] getPhones();

    void setAddress(String address);

    void setMail(String mail);

    void setRemarks(String remarks);

    void show();

    void hide();

    void close();

    void setEditState(boolean isEdit);
}
