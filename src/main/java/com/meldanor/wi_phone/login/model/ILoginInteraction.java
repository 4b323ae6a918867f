package com.meldanor.wi_phone.login.model;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.login.entity.LoginEntity;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;

public interface ILoginInteraction extends IBaseInteraction {
    void login(String account, String password,BaseListener<LoginEntity> listener);

    void getVerify(String phone,BaseListener<VerifyCodeEntity> listener);

    /**
     * Login variant carrying a verification code and its sequence; the result arrives through the
     * listener like login.
     */
    void loginWithVerify(String account,String password,String secCode,String secSeq,BaseListener<LoginEntity> listener);
}
