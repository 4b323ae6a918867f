/*
 * Contract for the first step of password recovery: read the phone number and code, show or clear
 * field errors, run and reset a countdown, toggle progress, and open step two with the code and a
 * sequence value.
 */
package com.meldanor.wi_phone.forget.view;

import com.meldanor.wi_phone.common.IBaseView;

public interface ForgetStep1View extends IBaseView{

    //设置手机号错误原因
    void setPhoneError(String errorMsg);

    //获取手机号码输入框手机号
    String getPhone();

    //设置验证码错误原因
    void setCodeError(String errorMsg);

    //获取验证码
    String getCode();

    //关闭错误提示
    void closeErrorEnabled();
    //跳转到Step2界面，并携带参数

    void jumpStep2(String code, String secSeq);

    //开始倒计时
    void timeCount(long second);

    //重置时间计时
    void timeCountReset();

    //显示ProgressBar
    void show();

    //隐藏ProgressBar
    void hide();

    //获取字符串
    String getString(int resId, Object... args);
}
