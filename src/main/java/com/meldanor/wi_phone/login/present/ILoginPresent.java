/*
 * Presenter contract for the login screen: credential submission, verification-code requests and
 * resume handling.
 */
package com.meldanor.wi_phone.login.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface ILoginPresent extends IBasePresent {
    void login();
    void getVerify();
    void onResume();
}
