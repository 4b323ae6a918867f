/*
 * Drives the login screen. onStart fills the phone and password from the disk cache and shows the
 * verify field after three or more counted errors. login() validates the input, then calls the
 * interaction layer, which reports back through this object's success and error methods.
 * getVerify() uses a separate listener that starts a 60-second resend countdown and stores secSeq,
 * which a later verified login sends, so secSeq stays null until a code request has succeeded.
 * Success either opens the main screen or, while a login delay is pending, shows a countdown popup
 * that opens it on finish.
 */
package com.meldanor.wi_phone.login.present;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.dialog.SettingDialog;
import com.meldanor.wi_phone.login.entity.LoginEntity;
import com.meldanor.wi_phone.login.model.ILoginInteraction;
import com.meldanor.wi_phone.login.model.LoginInteractionImpl;
import com.meldanor.wi_phone.login.view.LoginView;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;
import com.meldanor.wi_phone.utils.MobileUtil;
import com.meldanor.wi_phone.utils.VersionUtil;
import com.meldanor.wi_phone.widget.DelayLoginPopupWindow;

public class LoginPresentImpl implements ILoginPresent, IBaseInteraction.BaseListener<LoginEntity> {
    private final static String TAG = LoginPresentImpl.class.getSimpleName();

    /**
     * Resend countdown length in milliseconds; with the 1000 ms interval below, timeCount receives
     * whole seconds left.
     */
    private final static Long TIME_COUNT_DOWN = 60 * 1000L;

    /**
     * Used both as the SharedPreferences file name and as the boolean key inside that file.
     */
    private static final String FIRST_INSTALL = "first_install";

    private LoginView mView;
    private ILoginInteraction mInteraction;
    /**
     * Sequence value from the last successful verify-code response, passed to loginWithVerify.
     */
    private String secSeq;
    /**
     * Replaced by a new timer on each successful code request.
     */
    private CountDownTimer mDownTimer;
    /**
     * Built lazily on the first delayed login and reused after that.
     */
    private DelayLoginPopupWindow mPopupWindow;
    /**
     * The view must already supply a Context here, because the interaction layer is built from it.
     */
    public LoginPresentImpl(LoginView view) {
        mView = view;
        mInteraction = new LoginInteractionImpl(mView.getContext());
        mView.setVersion(VersionUtil.getVersion());
    }

    /**
     * Network callbacks can arrive after this runs; success and error check mView for null, and
     * the timer and the delay popup's countdown are cancelled so they stop calling back.
     */
    @Override
    public void onDestroy() {
        if (mDownTimer != null)
            mDownTimer.cancel();
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        mView = null;
    }

    /**
     * mView is used without a null check, so this must run before onDestroy.
     */
    @Override
    public void onStart() {
        String phone = DiskCacheHelper.getPhone();
        String password = DiskCacheHelper.getPassword();
        if (!TextUtils.isEmpty(phone)) {
            mView.setAccount(phone);
            mView.selectIndex(phone.length());
        }

        if (!TextUtils.isEmpty(password)) {
            mView.setPassword(password);
        }

        // error() applies the same threshold of three after a failed attempt.
        if (App.getErrorCount() >= 3) {
            mView.setVerifyVisible(View.VISIBLE);
        }
    }

    /**
     * Checks run in order and only the first failure is reported; an empty account gets
     * accountError, and the password is not checked at all.
     */
    @Override
    public void login() {
        if (TextUtils.isEmpty(mView.getAccount())) {
            mView.accountError(App.getApplication().getString(R.string.error_account_null));
        } else if (!MobileUtil.isTelecom(mView.getAccount()) && !TextUtils.equals(mView.getAccount(), "19900000000")) {
            mView.accountError(mView.getContext().getString(R.string.tips_please_input_sh_tel));
        } else if (TextUtils.isEmpty(mView.getPassword())) {
            mView.passwordError(App.getApplication().getString(R.string.error_password_null));
        } else if (App.isNeedVerify() && TextUtils.isEmpty(mView.getVerify())) {
            mView.verifyError(mView.getString(R.string.error_input_verify));
        } else {
            // Shows the progress indicator and clears field errors before the asynchronous call,
            // whose result arrives in success or error.
            mView.show();
            mView.closeErrorEnable();
            if (App.isNeedVerify()) {
                // Sends secSeq, which is still null if no code request has succeeded.
                mInteraction.loginWithVerify(mView.getAccount(), mView.getPassword(), mView.getVerify(), secSeq, this);
            } else {
                mInteraction.login(mView.getAccount(), mView.getPassword(), this);
            }
        }
    }

    @Override
    public void getVerify() {
        // Only checks that the account is non-empty; the telecom format check in login() is not
        // applied here.
        String phone = mView.getAccount();
        if (TextUtils.isEmpty(phone)) {
            mView.verifyError(mView.getString(R.string.tips_please_input_phone));
        } else {
            mView.show();
            mView.closeErrorEnable();
            // The result goes to verifyListener, so a code response never reaches the login
            // success and error methods.
            mInteraction.getVerify(phone, verifyListener);
        }
    }

    @Override
    public void success(LoginEntity loginEntity) {
        if (mView != null) {
            // A delay of 0 opens the main screen at once; any other value is passed to the popup
            // as its countdown.
            if (App.getDelayLogin() == 0) {
                mView.jumpMainActivity();
            } else {
                if (mPopupWindow == null) {
                    // The listener reads mPopupWindow and mView when it fires, so a countdown that
                    // ends after onDestroy skips the jump.
                    mPopupWindow = new DelayLoginPopupWindow(mView.getContext(), App.getDelayLogin(), new DelayLoginPopupWindow.FinishListener() {
                        @Override
                        public void onFinish() {
                            // Clears the stored delay before leaving the screen.
                            App.clearDelay();
                            if (mPopupWindow != null && mPopupWindow.isShowing())
                                mPopupWindow.dismiss();
                            if (mView != null)
                                mView.jumpMainActivity();
                        }
                    });
                }
                // Stops the popup from being shown a second time if success fires again while it
                // is visible.
                if (!mPopupWindow.isShowing())
                    mPopupWindow.showAtLocation(mView.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void error(String error) {
        if (mView != null) {
            mView.hide();
            mView.showMsg(error);
            // Only this exact message text counts as a credentials failure and can reveal the
            // verify field; any other error is only shown.
            if (TextUtils.equals("账号或密码错误", error)) {
                if (App.getErrorCount() >= 3) {
                    mView.setVerifyVisible(View.VISIBLE);
                }
            }
        }
    }

    private IBaseInteraction.BaseListener<VerifyCodeEntity> verifyListener = new IBaseInteraction.BaseListener<VerifyCodeEntity>() {
        @Override
        public void success(VerifyCodeEntity verifyCodeEntity) {
            if (mView != null)
                mView.hide();
            // Each successful request builds a fresh timer.
            mDownTimer = new CountDownTimer(TIME_COUNT_DOWN, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mView != null)
                        mView.timeCount(millisUntilFinished / 1000L);
                }

                @Override
                public void onFinish() {
                    if (mView != null)
                        mView.timeCountRecover();
                }
            };
            // The timer starts only while the view is alive, but secSeq below is stored either
            // way.
            if (mView != null)
                mDownTimer.start();
            secSeq = verifyCodeEntity.getSecSeq();
        }

        @Override
        public void error(String error) {
            if (mView != null) {
                mView.hide();
                mView.showMsg(error);
            }
        }
    };

    /**
     * Keeps the offline dialog to one showing per presenter, even when onResume runs again with
     * the same message.
     */
    private boolean isShow = false;
    @Override
    public void onResume() {
        // mView is used without a null check, so this must run before onDestroy.
        String message = mView.getOffLineMessage();
        if (!TextUtils.isEmpty(message)) {
            if (!isShow) {
                new AlertDialog.Builder(mView.getContext())
                        .setTitle("下线")
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .create().show();
                isShow = true;
            }
        }
        SharedPreferences sp = mView.getContext().getSharedPreferences(FIRST_INSTALL, Context.MODE_PRIVATE);
        // A missing key reads as true, which makes a fresh install count as the first run.
        boolean isFirst = sp.getBoolean(FIRST_INSTALL, true);
        if (isFirst) {
            SettingDialog settingDialog = new SettingDialog();
            settingDialog.show(mView.getManager(), "this");
            // Writes the flag right after the dialog is shown, so the settings dialog appears only
            // once per install; apply() saves asynchronously.
            sp.edit().putBoolean(FIRST_INSTALL, false).apply();
        }
    }
}
