/*
 * First step of password recovery, where the user enters a phone number and a verification code.
 * Taps go to a ForgetStep1PresentImpl built in onCreate. The presenter works through the view
 * methods: errors on the two input layouts, a countdown label on the get-code view, the progress
 * bar, and jumpStep2, which carries the results on to ForgetStep2Activity. In onStart and
 * onDestroy the superclass runs before the presenter is notified.
 */
package com.meldanor.wi_phone.forget;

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
import com.meldanor.wi_phone.forget.present.ForgetStep1PresentImpl;
import com.meldanor.wi_phone.forget.present.IForgetStep1Present;
import com.meldanor.wi_phone.forget.view.ForgetStep1View;

public class ForgetStep1Activity extends CommonActivity implements ForgetStep1View {

    @BindView(R.id.forget_et_phone)
    TextInputEditText etPhone;
    @BindView(R.id.forget_et_code)
    TextInputEditText etCode;
    @BindView(R.id.forget_tv_get)
    TextView          tvGet;
    @BindView(R.id.forget_progress)
    ContentLoadingProgressBar mProgress;
    @BindView(R.id.forget_layout_phone)
    TextInputLayout   mPhone;
    @BindView(R.id.forget_layout_code)
    TextInputLayout   mCode;
    private IForgetStep1Present mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_step1);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mPresent = new ForgetStep1PresentImpl(this);
    }

    /**
     * One handler serves both buttons by switching on the view id, and each branch hides the
     * keyboard before calling the presenter.
     */
    @OnClick({R.id.forget_tv_get, R.id.forget_btn_next})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.forget_tv_get:
                hideSoftWareKey();
                mPresent.getCode();
                break;
            case R.id.forget_btn_next:
                hideSoftWareKey();
                mPresent.next();
                break;
            default:
                break;
        }
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    @Override
    public String getPhone() {
        return etPhone.getText().toString();
    }

    @Override
    public String getCode() {
        return etCode.getText().toString();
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
    public void setCodeError(String error) {
        mCode.setErrorEnabled(true);
        mCode.setError(error);
    }

    @Override
    public void setPhoneError(String error) {
        mPhone.setErrorEnabled(true);
        mPhone.setError(error);
    }

    @Override
    public void timeCountReset() {
        // Restores the get view to a clickable state with its original label.
        tvGet.setEnabled(true);
        tvGet.setText(getString(R.string.btn_get_verify));
    }

    @Override
    public void timeCount(long second) {
        // Disables the view while it shows the remaining seconds through the time_count format
        // string, so taps on it are ignored during the count.
        tvGet.setEnabled(false);
        tvGet.setText(getString(R.string.time_count, second));
    }

    @Override
    public void jumpStep2(String code, String secSeq) {
        Intent intent = new Intent(this, ForgetStep2Activity.class);
        // The phone is read again from the field here, next to the code and secSeq from the
        // presenter, and all three go to step 2 as extras.
        intent.putExtra("forget_code", code);
        intent.putExtra("forget_secSeq", secSeq);
        intent.putExtra("forget_phone", getPhone());
        startActivity(intent);
        // Finishing removes step 1 from the back stack, so pressing back from step 2 does not
        // return here.
        finish();
    }

    @Override
    public void closeErrorEnabled() {
        // Turns off error display on both layouts, which also hides any earlier message.
        mPhone.setErrorEnabled(false);
        mCode.setErrorEnabled(false);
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
