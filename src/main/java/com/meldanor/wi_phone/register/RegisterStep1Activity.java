/*
 * First registration screen: it collects a phone number and an SMS code and hands the work to a
 * presenter that onCreate builds. Button taps go to that presenter, which calls back through the
 * RegisterStep1View methods here to read the inputs, show progress, errors and the resend
 * countdown, and finally call jumpNext. The presenter is told of onStart and onDestroy, so it must
 * exist before either runs, and onCreate ensures that.
 */
package com.meldanor.wi_phone.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.register.present.IRegisterStep1Present;
import com.meldanor.wi_phone.register.present.RegisterStep1PresentImpl;
import com.meldanor.wi_phone.register.view.RegisterStep1View;

/**
 * 注册-手机号验证
 */
public class RegisterStep1Activity extends CommonActivity implements RegisterStep1View {

    @BindView(R.id.register_phone) TextInputLayout mPhone;
    @BindView(R.id.register_et_phone) TextInputEditText etPhone;
    @BindView(R.id.register_verify) TextInputLayout mVerify;
    @BindView(R.id.register_et_verify) TextInputEditText etVerify;
    @BindView(R.id.register_tv_get) TextView tvVerify;
    @BindView(R.id.register_progress) ContentLoadingProgressBar mProgress;

    private IRegisterStep1Present mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_setp1);
        // Binding must follow setContentView so the annotated views exist, and init runs after it,
        // so the presenter never sees unbound fields.
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        mPresent = new RegisterStep1PresentImpl(this);
    }

    /**
     * One handler serves both buttons and dispatches on the view id; the keyboard is hidden first
     * so progress and error text are not covered.
     */
    @OnClick({R.id.register_tv_get, R.id.register_btn_next})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.register_tv_get: // 获取验证码
                hideSoftWareKey();
                mPresent.getVerify();
                break;
            case R.id.register_btn_next:
                hideSoftWareKey();
                mPresent.next();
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
    public String getPhone() {
        return etPhone.getText().toString();
    }

    @Override
    public String getVerify() {
        return etVerify.getText().toString();
    }

    @Override
    public void jumpNext() {
        // Carries the presenter's code sequence, the entered code and the phone to step two under
        // these exact extra keys; finish() removes this screen so Back does not return to it.
        Intent intent = new Intent(this, RegisterStep2Activity.class);
        intent.putExtra("register_data_secseq", mPresent.getSecSeq());
        intent.putExtra("register_data_seccode", getVerify());
        intent.putExtra("register_data_phone", getPhone());
        startActivity(intent);
        finish();
    }


    @Override
    public void timeCountReset() {
        tvVerify.setEnabled(true);
        tvVerify.setText(getString(R.string.btn_get_verify));
    }

    /**
     * Disables the get-code button while counting; the string resource is formatted with the
     * remaining seconds, for example 42.
     */
    @Override
    public void timeCount(long second) {
        tvVerify.setEnabled(false);
        tvVerify.setText(getString(R.string.time_count, second));
    }

    @Override
    public void setPhoneError(String error) {
        mPhone.setErrorEnabled(true);
        mPhone.setError(error);
    }

    @Override
    public void setCodeError(String error) {
        mVerify.setError(error);
    }

    /**
     * Turning error display off on both layouts clears their messages; setPhoneError turns it back
     * on explicitly, while setCodeError relies on setError alone.
     */
    @Override
    public void closeErrorEnabled() {
        mPhone.setErrorEnabled(false);
        mVerify.setErrorEnabled(false);
    }

    @Override
    public Context getContext() {
        return this;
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
