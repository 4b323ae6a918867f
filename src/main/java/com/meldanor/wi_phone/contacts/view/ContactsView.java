/*
 * Offers a key string, show and hide, and both a Context and an Activity.
 */
package com.meldanor.wi_phone.contacts.view;

import android.app.Activity;
import android.content.Context;

import com.meldanor.wi_phone.common.IBaseView;

public interface ContactsView extends IBaseView {

    Context getContext();

    String getKey();

    void show();

    void hide();

    Activity getActivity();
}
