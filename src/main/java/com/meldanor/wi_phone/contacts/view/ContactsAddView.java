/*
 * Declares what a form for entering a new contact offers to the code that drives it. That code
 * pushes an avatar as raw bytes and a number in, and reads the name, company, address, remarks and
 * lists of phone and mail strings back out. It can add input rows and show, hide or close the
 * screen.
 */
package com.meldanor.wi_phone.contacts.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.meldanor.wi_phone.common.IBaseView;

import java.util.List;

public interface ContactsAddView extends IBaseView {
    Intent getIntent();

    Context getContext();

    void setAvatar(byte[] avatar);

    void setNumber(String number);

    String getName();

    String getCompany();

    List<String> getInputPhones();

    List<String> getInputMails();

    FragmentManager getManager();

    /**
     * A new phone row takes initial text, while a new mail row takes no argument.
     */
    void addPhoneEditText(String content);

    void addMailEditText();

    String getAddress();

    String getRemarks();

    String getString(int resId);

    Resources getResources();

    void show();

    void hide();

    void close();

    void showMsgAndClose(String msg);
}
