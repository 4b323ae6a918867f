/*
 * Declares the two network operations of the forgotten-password flow, each reporting its result
 * asynchronously through a BaseListener instead of a return value.
 */
package com.meldanor.wi_phone.forget.model;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.entity.RsCodeEntity;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;

public interface IForgetInteraction extends IBaseInteraction {
    /**
     * 获取验证码
     */
    void getCode(String phone, BaseListener<VerifyCodeEntity> listener);

    void setPassword(String secCode, String secSeq, String password, String phone, BaseListener<RsCodeEntity> listener);

}
