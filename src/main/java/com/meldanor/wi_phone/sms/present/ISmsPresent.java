/*
 * Presenter contract for the conversation list: loading, refreshing, watching for changes, and an
 * edit mode with select-all and delete.
 */
package com.meldanor.wi_phone.sms.present;

import android.support.v7.widget.RecyclerView;

import com.meldanor.wi_phone.common.IBasePresent;

public interface ISmsPresent extends IBasePresent {

    void attachView(RecyclerView recyclerView);

    void refresh();

    void register();

    void edit(boolean isShow);

    void delete();

    void selectAll(boolean select);

    boolean isCanEdit();

}
