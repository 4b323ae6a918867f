package com.meldanor.wi_phone.register.model;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;

public interface IRegisterInteraction extends IBaseInteraction {

    /**
     * 获取短信验证码
     *
     * @param phone    手机号
     * @param listener 回调
     */
    void getVerifyCode(String phone, BaseListener<VerifyCodeEntity> listener);

    /**
     * 注册
     *
     * @param phone    手机号
     * @param password 密码
     * @param secSeq   验证码序列
     * @param secCode  验证码
     * @param listener 回调
     */
    void register(String phone, String password, String secSeq, String secCode, BaseListener<Boolean> listener);
}
