/*
 * Screen operations the step-two presenter uses: password input and errors, progress, the
 * launching intent, opening login and closing.
 */
package com.meldanor.wi_phone.register.view;

import android.content.Intent;

import com.meldanor.wi_phone.common.IBaseView;

public interface RegisterStep2View extends IBaseView {
    void show();

    void hide();

    void close();
    
    void closeErrorEnable();

    void passwordError(String msg);

    String getPassword();

    boolean isLess8();

    void jumpLogin();

    Intent getIntent();
}
