/*
 * Declares the contract for the SMS list screen: visibility, delete mode with select-all,
 * completion of a delete, and access to the context and resolver.
 */
package com.meldanor.wi_phone.sms.view;

import android.content.ContentResolver;
import android.content.Context;

import com.meldanor.wi_phone.common.IBaseView;

public interface SmsView extends IBaseView {
    void show();

    void hide();

    void showDelete(boolean show);

    void deleteComplete();

    Context getContext();

    ContentResolver getResolver();

    void selectAll(boolean all);

    void showAndHide(boolean show);
}
