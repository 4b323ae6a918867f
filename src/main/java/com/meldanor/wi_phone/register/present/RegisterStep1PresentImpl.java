/*
 * Drives the first registration screen. getVerify checks the phone and asks
 * RegisterInteractionImpl for an SMS code, and success or error handle the reply. next checks the
 * phone and code before asking the view to move on. A successful reply starts a 60-second
 * countdown shown through the view and stores the sequence value that getSecSeq returns. onDestroy
 * cancels the timer and drops the view, and every callback checks the view for null, so replies
 * that arrive after that are ignored.
 */
package com.meldanor.wi_phone.register.present;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;
import com.meldanor.wi_phone.register.model.IRegisterInteraction;
import com.meldanor.wi_phone.register.model.RegisterInteractionImpl;
import com.meldanor.wi_phone.register.view.RegisterStep1View;
import com.meldanor.wi_phone.utils.MobileUtil;

public class RegisterStep1PresentImpl implements IRegisterStep1Present, IBaseInteraction.BaseListener<VerifyCodeEntity> {

    private RegisterStep1View mView;
    private IRegisterInteraction mInteraction;
    /**
     * Countdown length in milliseconds; the timer ticks once per second.
     */
    private static final Long TIME_COUNT_DOWN = 60000L;
    private CountDownTimer mDownTimer;
    /**
     * Empty until a code request succeeds; each later success overwrites it.
     */
    private String secSeq = "";

    public RegisterStep1PresentImpl(RegisterStep1View view) {
        mView = view;
        mInteraction = new RegisterInteractionImpl();
        mDownTimer = new CountDownTimer(TIME_COUNT_DOWN, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mView != null) {
                    // Integer division truncates, so 59400 ms left is shown as 59 seconds.
                    mView.timeCount(millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish() {
                if (mView != null) {
                    // Lets the view return to its idle state once the minute has passed.
                    mView.timeCountReset();
                }
            }
        };
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        // Clearing the view makes the null checks in the timer and network callbacks skip late
        // results.
        mView = null;
    }

    @Override
    public void getVerify() {
        String phone = mView.getPhone();

        if (TextUtils.isEmpty(phone)) {
            mView.setPhoneError(App.getContext().getString(R.string.tips_please_input_phone));
            return;
        }

        // A phone that fails MobileUtil.isTelecom gets its own error, and no request is sent.
        if (!MobileUtil.isTelecom(phone)) {
            mView.setPhoneError(App.getContext().getString(R.string.tips_please_input_sh_tel));
            return;
        }

        // Progress shows before the request, and both success and error hide it again.
        mView.show();
        mView.closeErrorEnabled();
        // This presenter is the listener, so the reply arrives in success or error.
        mInteraction.getVerifyCode(phone, this);
    }

    @Override
    public void next() {
        String phone = mView.getPhone();
        String code = mView.getVerify();

        // Checks run in the order empty phone, empty code, phone format, so only the first failing
        // field gets an error.
        if (TextUtils.isEmpty(phone)) {
            mView.setPhoneError(App.getContext().getString(R.string.tips_please_input_phone));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            mView.setCodeError(App.getContext().getString(R.string.tips_please_input_short_sms));
            return;
        }
        if (!MobileUtil.isTelecom(phone)) {
            mView.setPhoneError(App.getContext().getString(R.string.tips_please_input_sh_tel));
            return;
        }
        // next sends nothing to the server; it only checks the input and asks the view to advance.
        mView.closeErrorEnabled();
        mView.jumpNext();
    }

    @Override
    public String getSecSeq() {
        return secSeq;
    }

    @Override
    public void success(VerifyCodeEntity verify) {
        if (mView != null) {
            mView.hide();
            // The resend countdown starts only after the server has accepted the request.
            mDownTimer.start();
            secSeq = verify.getSecSeq();

        }
    }

    @Override
    public void error(String error) {
        if (mView != null) {
            mView.hide();
            // The not-yet-enabled case is recognised by comparing the message text with the
            // error_no_open resource; any other message is shown as it is.
            if (TextUtils.equals(error, App.getInstance().getString(R.string.error_no_open))) {
                new AlertDialog.Builder(mView.getContext())
                        .setTitle("提示")
                        .setMessage("您的号码尚未办理WiPhone业务，请确认办理号码的手机卡在本机内，发送KTWP到10001即可开通。")
                        .setPositiveButton("是的，马上办理", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting opens the SMS composer for the smsto URI with the body
                                // prefilled; NEW_TASK is needed because the activity is started
                                // from the application object, not from an activity.
                                Uri uri = Uri.parse("smsto:10001");
                                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("sms_body", "KTWP");
                                App.getInstance().startActivity(intent);
                            }
                        })
                        .setNegativeButton("不，稍后办理", null)
                        .show();
            } else {
                mView.showMsg(error);
            }

        }

    }
}
