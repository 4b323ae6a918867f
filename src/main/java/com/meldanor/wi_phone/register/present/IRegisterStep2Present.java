/*
 * Presenter contract for registration step two, which submits the registration.
 */
package com.meldanor.wi_phone.register.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IRegisterStep2Present extends IBasePresent {

    void register();
}
