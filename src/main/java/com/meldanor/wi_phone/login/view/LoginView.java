/*
 * Login screen operations the presenter drives: reading account, password, verify code and offline
 * message, reporting field errors, filling cached credentials, running the verify countdown,
 * navigating, and supplying the context, fragment manager and window for dialogs and popups.
 */
package com.meldanor.wi_phone.login.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.meldanor.wi_phone.common.IBaseView;

public interface LoginView extends IBaseView {
    String getAccount();
    String getPassword();
    String getOffLineMessage();
    String getVerify();
    Context getContext();
    void accountError(String message);
    void passwordError(String message);
    void verifyError(String message);
    void closeErrorEnable();
    void setAccount(String account);
    void setPassword(String password);

    void setVerifyVisible(int visible);
    void jumpMainActivity();
    void timeCount(long time);
    void timeCountRecover();
    void setVersion(String version);
    String getString(int resId);
    void selectIndex(int index);
    FragmentManager getManager();
    Window getWindow();
    void show();
    void hide();
}
