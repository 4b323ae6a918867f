/*
 * List screen presenter contract: binding the RecyclerView, finding an index position, filtering
 * by a key and reloading.
 */
package com.meldanor.wi_phone.contacts.present;

import android.support.v7.widget.RecyclerView;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IContactsPresent extends IBasePresent {

    void attachView(RecyclerView recyclerView);

    int getIndex(String index);

    void matching(String key);

    void refresh();
}
