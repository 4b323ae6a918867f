/*
 * Second registration screen: it reads a password and lets a presenter that onCreate creates
 * perform the registration. The presenter calls back here to check the length, show progress or
 * password errors, close the screen, or announce success with a dialog that leads to login. The
 * onStart and onDestroy lifecycle calls are forwarded to that presenter.
 */
package com.meldanor.wi_phone.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.login.LoginActivity;
import com.meldanor.wi_phone.register.present.IRegisterStep2Present;
import com.meldanor.wi_phone.register.present.RegisterStep2PresentImpl;
import com.meldanor.wi_phone.register.view.RegisterStep2View;

/**
 * 注册-密码设置
 */
public class RegisterStep2Activity extends CommonActivity implements RegisterStep2View {

    @BindView(R.id.register_password) TextInputLayout mPassword;
    @BindView(R.id.register_et_password) TextInputEditText etPassword;
    @BindView(R.id.register_progress) ContentLoadingProgressBar mProgress;

    private IRegisterStep2Present mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step2);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mPresent = new RegisterStep2PresentImpl(this);
    }

    /**
     * Only the register button is bound; unlike step one, the keyboard is not hidden here but in
     * passwordError.
     */
    @OnClick(R.id.register_btn_register)
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn_register: // 注册
                mPresent.register();
                break;
        }
    }


    @Override
    public void showMsg(String msg) {
        showMessage(msg);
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
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public void passwordError(String message) {
        // Hiding the keyboard first keeps the error text under the field visible.
        hideSoftWareKey();
        mPassword.setErrorEnabled(true);
        mPassword.setError(message);
    }

    @Override
    public boolean isLess8() {
        // Counts characters: a 7-character entry gives true and 8 gives false, and an empty field
        // also gives true.
        return etPassword.getText().length() < 8;
    }

    @Override
    public void close() {
        finish();
    }


    @Override
    public void closeErrorEnable() {
        mPassword.setErrorEnabled(false);
    }


    @Override
    public void jumpLogin() {
        // The dialog cannot be cancelled, so the only way out is the positive button, which starts
        // the login screen and dismisses the dialog; this activity itself is not finished by it.
        new AlertDialog.Builder(this)
                .setTitle("注册")
                .setMessage("您已经成功注册WiPhone，请返回进行登录操作。")
                .setCancelable(false)
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getAty(), LoginActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .show();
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
}
