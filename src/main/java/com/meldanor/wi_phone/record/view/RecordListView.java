/*
 * Contract for a record list screen: progress show and hide, a list type, and a Context.
 */
package com.meldanor.wi_phone.record.view;

import android.content.Context;

import com.meldanor.wi_phone.common.IBaseView;

public interface RecordListView extends IBaseView {

    void show();

    void hide();

    int getType();

    Context getContext();
}
