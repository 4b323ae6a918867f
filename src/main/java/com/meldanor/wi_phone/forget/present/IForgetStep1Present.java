/*
 * Declares the step-one actions: request a verification code and move on to the next step.
 */
package com.meldanor.wi_phone.forget.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IForgetStep1Present extends IBasePresent {
    /**
     * 获取验证码
     */
    void getCode();

    /**
     * 下一步
     */
    void next();
}
