/*
 * Drives the second registration screen. onStart reads the sequence, code and phone from the
 * launching intent, and register checks the password before sending all four values through
 * RegisterInteractionImpl. A successful reply opens login and closes this screen, while an error
 * is shown as a message. onStart must run before register, or null values are sent.
 */
package com.meldanor.wi_phone.register.present;

import android.content.Intent;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.register.model.IRegisterInteraction;
import com.meldanor.wi_phone.register.model.RegisterInteractionImpl;
import com.meldanor.wi_phone.register.view.RegisterStep2View;
import com.meldanor.wi_phone.utils.ToolsUtil;

public class RegisterStep2PresentImpl implements IRegisterStep2Present ,IBaseInteraction.BaseListener<Boolean>{

    private RegisterStep2View mView;
    private IRegisterInteraction mInteraction;
    /**
     * Set only in onStart, from the register_data_* extras; they stay null if the intent is
     * missing.
     */
    private String secSeq;
    private String secCode;
    private String phone;

    public RegisterStep2PresentImpl(RegisterStep2View view) {
        mView = view;
        mInteraction = new RegisterInteractionImpl();
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onStart() {
        Intent intent = mView.getIntent();
        if (intent!=null){
            secSeq = intent.getStringExtra("register_data_secseq");
            secCode = intent.getStringExtra("register_data_seccode");
            phone = intent.getStringExtra("register_data_phone");
        }
    }

    @Override
    public void register() {
        String password = mView.getPassword();
        // Password checks stop at the first failure: empty, then shorter than eight as judged by
        // the view, then ToolsUtil.PasswordVerify.
        if (TextUtils.isEmpty(password)){
            mView.passwordError(App.getContext().getString(R.string.error_password_null));
            return;
        }
        if (mView.isLess8()){
            mView.passwordError(App.getContext().getString(R.string.error_password_less_8));
            return;
        }
        if (!ToolsUtil.PasswordVerify(password)){
            mView.passwordError("请输入格式为8位大小写字母、数字及特殊符号等混组成的密码");
            return;
        }

        // Progress shows before the request, and both success and error hide it again.
        mView.show();
        mView.closeErrorEnable();

        mInteraction.register(phone,password,secSeq,secCode,this);
    }

    @Override
    public void success(Boolean aBoolean) {
        // The view is null once onDestroy has run, so late replies are dropped.
        if (mView!=null){
            mView.hide();
            mView.jumpLogin();
            mView.close();
        }
    }

    @Override
    public void error(String error) {
        if (mView!=null){
            mView.hide();
            mView.showMsg(error);
        }
    }
}
