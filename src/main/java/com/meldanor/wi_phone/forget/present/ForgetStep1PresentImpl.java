/*
 * Drives the first forgotten-password screen. It validates the phone number, requests a
 * verification code through ForgetInteractionImpl, and starts a 60-second countdown once the code
 * is sent. It is also the listener for that request, so success stores the returned secSeq, which
 * next() requires before it passes the code and secSeq to step two. onDestroy stops the timer and
 * drops the view, and each callback checks for a null view so that late results are ignored.
 */
package com.meldanor.wi_phone.forget.present;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.forget.model.ForgetInteractionImpl;
import com.meldanor.wi_phone.forget.model.IForgetInteraction;
import com.meldanor.wi_phone.forget.view.ForgetStep1View;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;
import com.meldanor.wi_phone.utils.MobileUtil;

public class ForgetStep1PresentImpl implements IForgetStep1Present, IBaseInteraction.BaseListener<VerifyCodeEntity> {

    private ForgetStep1View mView;
    private IForgetInteraction mInteraction;

    private static final Long TIME_COUNT_DOWN = 60 * 1000L;
    private CountDownTimer mDownTimer;
    /**
     * Sequence id from the last successful code request. It stays null until success runs, and
     * while it is null next() asks the user to get a code first.
     */
    private String secSeq;

    public ForgetStep1PresentImpl(ForgetStep1View view) {
        this.mView = view;
        this.mInteraction = new ForgetInteractionImpl();
        this.mDownTimer = new CountDownTimer(TIME_COUNT_DOWN, 1000L) {
            @Override
            public void onTick(long milliSeconds) {
                // Converts the remaining milliseconds to whole seconds by truncation, e.g. 45300
                // ms shows 45.
                if (null != mView) mView.timeCount(milliSeconds / 1000L);
            }

            @Override
            public void onFinish() {
                if (null != mView) mView.timeCountReset();
            }
        };
    }

    @Override
    public void onDestroy() {
        if (null != mDownTimer) mDownTimer.cancel();
        mView = null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void getCode() {
        // Uses mView without a null check, so this must only be called while the view is attached.
        String phone = mView.getPhone();
        if (TextUtils.isEmpty(phone)) {
            mView.setPhoneError(mView.getString(R.string.tips_input_phone));
        } else if (!MobileUtil.isTelecom(phone)) {
            mView.setPhoneError(App.getContext().getString(R.string.tips_please_input_sh_tel));
        } else {
            mView.show();
            mView.closeErrorEnabled();
            mInteraction.getCode(phone, this);
        }
    }

    @Override
    public void next() {
        String code = mView.getCode();
        // secSeq is checked before the typed code, so a user who never requested a code sees that
        // hint even when a code is entered.
        if (TextUtils.isEmpty(secSeq)) {
            mView.setCodeError(mView.getString(R.string.get_verify));
        } else if (TextUtils.isEmpty(code)) {
            mView.setCodeError(mView.getString(R.string.error_input_verify));
        } else {
            String phone = mView.getPhone();
            if (TextUtils.isEmpty(phone)) {
                mView.setPhoneError(mView.getString(R.string.tips_input_phone));
            } else if (!MobileUtil.isTelecom(phone)) {
                mView.setPhoneError(App.getContext().getString(R.string.tips_please_input_sh_tel));
            } else {
                mView.closeErrorEnabled();
                mView.jumpStep2(code, secSeq);
            }
        }
    }

    @Override
    public void success(VerifyCodeEntity codeEntity) {
        if (null != mView) {
            mView.hide();
            if (null != mDownTimer) {
                // The countdown starts only after the server has answered, not when the request is
                // sent.
                mDownTimer.start();
            }
            this.secSeq = codeEntity.getSecSeq();
        }
    }

    @Override
    public void error(String error) {
        if (null != mView) {
            mView.hide();
            mView.showMsg(error);
        }
    }
}
