/*
 * Second step of password recovery, where the user sets a new password. Taps on complete go to a
 * ForgetStep2PresentImpl made in onCreate. Through this view it can read the password, check its
 * length with isLess8, show or clear an error on the password layout, and toggle the progress bar.
 * jumpLogin ends the flow: it broadcasts an exit event if Engine is running and opens
 * LoginActivity directly otherwise.
 */
package com.meldanor.wi_phone.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.dialog.ExitProgressDialog;
import com.meldanor.wi_phone.forget.present.ForgetStep2PresentImpl;
import com.meldanor.wi_phone.forget.present.IForgetStep2Present;
import com.meldanor.wi_phone.forget.view.ForgetStep2View;
import com.meldanor.wi_phone.login.LoginActivity;
import com.meldanor.wi_phone.service.Engine;

public class ForgetStep2Activity extends CommonActivity implements ForgetStep2View {

    @BindView(R.id.forget_et_password)
    TextInputEditText etPassword;
    @BindView(R.id.forget_progress)
    ContentLoadingProgressBar mProgress;
    @BindView(R.id.forget_layout_password)
    TextInputLayout   mPassword;
    private IForgetStep2Present mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_step2);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mPresent = new ForgetStep2PresentImpl(this);
    }

    @OnClick(R.id.forget_btn_complete)
    void complete() {
        mPresent.complete();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresent.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public void show() {
        mProgress.show();
    }

    @Override
    public void hide() {
        mProgress.hide();
    }

    @Override
    public void setPasswordError(String error) {
        mPassword.setErrorEnabled(true);
        mPassword.setError(error);
    }

    @Override
    public Context getContext() {
        // The activity itself is the Context handed to callers of the view.
        return this;
    }

    @Override
    public boolean isLess8() {
        // Counts characters in the field, so "1234567" (7) is less than 8 and "12345678" is not.
        return etPassword.getText().length() < 8;
    }

    @Override
    public void closePasswordError() {
        mPassword.setErrorEnabled(false);
    }

    @Override
    public void jumpLogin() {
        // When Engine is started, the screen does not navigate on its own: it broadcasts
        // exit_event with is_change_psw_exit set to true and shows ExitProgressDialog.
        if (Engine.getInstance().isStarted()) {
            Intent intent = new Intent("com.meldanor.wi_phone.params.exit_event");
            intent.putExtra("is_change_psw_exit", true);
            sendBroadcast(intent);
            ExitProgressDialog.show(getContext());
        } else {
            // Otherwise it opens LoginActivity and finishes, so pressing back does not return to
            // the password screen.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
