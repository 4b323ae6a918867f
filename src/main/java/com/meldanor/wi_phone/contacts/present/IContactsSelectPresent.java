/*
 * Picker presenter contract: list binding, index lookup and key filtering as on the list screen,
 * plus reading and clearing the selected contacts.
 */
package com.meldanor.wi_phone.contacts.present;

import android.support.v7.widget.RecyclerView;

import com.meldanor.wi_phone.common.IBasePresent;

import java.util.ArrayList;

public interface IContactsSelectPresent extends IBasePresent {
    void attachView(RecyclerView recyclerView);

    int getIndex(String index);

    void matching(String key);

    ArrayList<String> getSelectContacts();

    void clean();
}
