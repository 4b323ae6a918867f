/*
 * Screen operations the step-one presenter uses: reading phone and code, field errors, the resend
 * countdown, progress, and moving to the next step.
 */
package com.meldanor.wi_phone.register.view;

import android.content.Context;

import com.meldanor.wi_phone.common.IBaseView;

public interface RegisterStep1View extends IBaseView {

    String getPhone();

    String getVerify();

    void timeCount(long second);

    void timeCountReset();

    void setPhoneError(String error);

    void setCodeError(String error);

    void closeErrorEnabled();


    void jumpNext();

    Context getContext();

    void show();

    void hide();
}
