/*
 * Presenter contract for registration step one: request a code, then advance.
 */
package com.meldanor.wi_phone.register.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IRegisterStep1Present extends IBasePresent {

    void getVerify();

    void next();

    String getSecSeq();

}
