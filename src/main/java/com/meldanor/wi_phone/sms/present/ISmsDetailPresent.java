/*
 * Presenter contract for one conversation: binding its message list and sending a reply.
 */
package com.meldanor.wi_phone.sms.present;

import android.support.v7.widget.RecyclerView;

import com.meldanor.wi_phone.common.IBasePresent;

public interface ISmsDetailPresent extends IBasePresent {

    void send();

    void attachView(RecyclerView recyclerView);

}
