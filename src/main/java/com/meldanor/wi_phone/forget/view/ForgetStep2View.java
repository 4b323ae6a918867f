/*
 * Contract for the second recovery step: read the new password, check its length, show or clear
 * its error, toggle progress and return to login, with access to the screen's context and intent.
 */
package com.meldanor.wi_phone.forget.view;

import android.content.Context;
import android.content.Intent;

import com.meldanor.wi_phone.common.IBaseView;

public interface ForgetStep2View extends IBaseView{
    //获取新密码
    String getPassword();
    //设置错误密码提示
    void setPasswordError(String errorMsg);
    //是否大于等于8位密码
    boolean isLess8();
    //关闭错误密码提示
    void closePasswordError();
    //跳转到登陆
    void jumpLogin();
    //获取字符串
    String getString(int resId);

    void show();

    void hide();

    /**
     * 返回此视图关联上下文Context
     */
    Context getContext();

    Intent getIntent();



}
