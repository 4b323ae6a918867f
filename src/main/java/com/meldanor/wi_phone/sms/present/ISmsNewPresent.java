/*
 * Presenter contract for composing a new message: contact matching, binding the recipient lists,
 * reporting recipient changes and sending.
 */
package com.meldanor.wi_phone.sms.present;

import android.support.v7.widget.RecyclerView;

import com.meldanor.wi_phone.common.IBasePresent;

public interface ISmsNewPresent extends IBasePresent {

    void send();

    void matching(String key);

    void attachView(RecyclerView recyclerView, RecyclerView rvContactsLayout);

    void notifyChange();

}
