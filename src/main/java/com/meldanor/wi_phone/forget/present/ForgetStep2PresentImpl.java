/*
 * Drives the second forgotten-password screen. onStart reads the phone, verification code and
 * secSeq passed from step one in the intent, and complete() validates the new password before
 * sending everything through ForgetInteractionImpl. As the listener for that request, it shows a
 * message and goes to login on success, or shows the error. onDestroy drops the view so that late
 * callbacks do nothing.
 */
package com.meldanor.wi_phone.forget.present;

import android.content.Intent;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.entity.RsCodeEntity;
import com.meldanor.wi_phone.forget.model.ForgetInteractionImpl;
import com.meldanor.wi_phone.forget.model.IForgetInteraction;
import com.meldanor.wi_phone.forget.view.ForgetStep2View;
import com.meldanor.wi_phone.utils.ToolsUtil;

public class ForgetStep2PresentImpl implements IForgetStep2Present, IBaseInteraction.BaseListener<RsCodeEntity> {

    private ForgetStep2View mView;
    private IForgetInteraction mInteraction;
    private String phone, secCode, secSeq;

    public ForgetStep2PresentImpl(ForgetStep2View view) {
        this.mView = view;
        this.mInteraction = new ForgetInteractionImpl();
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onStart() {
        // Must run before complete(); otherwise phone, secCode and secSeq are still null when
        // setPassword is called.
        Intent intent = mView.getIntent();
        if (null != intent) {
            this.phone = intent.getStringExtra("forget_phone");
            this.secCode = intent.getStringExtra("forget_code");
            this.secSeq = intent.getStringExtra("forget_secSeq");
        }
    }

    @Override
    public void success(RsCodeEntity rsCodeEntity) {
        if (null != mView) {
            mView.hide();
            mView.showMsg("修改成功");
            mView.jumpLogin();
        }
    }

    @Override
    public void error(String error) {
        if (null != mView) {
            mView.hide();
            mView.showMsg(error);
        }
    }

    @Override
    public void complete() {
        String password = mView.getPassword();
        // Checks run in this order: empty, shorter than eight, then format; only the first failing
        // check is shown.
        if (TextUtils.isEmpty(password)) {
            mView.setPasswordError(mView.getString(R.string.tips_input_password));
        } else if (mView.isLess8()) {
            mView.setPasswordError(mView.getString(R.string.error_password_less_8));
        } else if (!ToolsUtil.PasswordVerify(password)) {
            mView.setPasswordError("请输入格式为8位大小写字母、数字及特殊符号等混组成的密码");
        } else {
            mView.show();
            mView.closePasswordError();
            mInteraction.setPassword(secCode, secSeq, password, phone, this);
        }
    }
}
