/*
 * Login screen that binds its views with ButterKnife and hands all login logic to a
 * LoginPresentImpl, forwarding the start, resume and destroy lifecycle calls to it. The presenter
 * calls back through the LoginView methods here to fill or read the account, password and code
 * fields, show per-field errors, toggle progress, run the get-code countdown and open the main
 * screen. Clicks either go to the presenter (get code, log in) or open the register,
 * forgot-password or help screens directly.
 */
package com.meldanor.wi_phone.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.common.MainActivity;
import com.meldanor.wi_phone.forget.ForgetStep1Activity;
import com.meldanor.wi_phone.login.present.ILoginPresent;
import com.meldanor.wi_phone.login.present.LoginPresentImpl;
import com.meldanor.wi_phone.login.view.LoginView;
import com.meldanor.wi_phone.register.RegisterStep1Activity;

public class LoginActivity extends CommonActivity implements LoginView {
    //手机号输入
    @BindView(R.id.login_account)
    TextInputLayout mAccountLayout;
    //密码输入
    @BindView(R.id.login_password)
    TextInputLayout mPasswordLayout;
    //输入验证码的地方
    @BindView(R.id.login_input_verify_layout)
    TextInputLayout mVerifyLayout;
    //获取验证码
    @BindView(R.id.login_tv_get)
    TextView tvVerify;
    //登陆进度
    @BindView(R.id.login_progress)
    ContentLoadingProgressBar mProgress;
    //版本号
    @BindView(R.id.login_tv_version)
    TextView tvVersion;

    @BindView(R.id.login_et_account)
    TextInputEditText etAccount;

    @BindView(R.id.login_et_password)
    TextInputEditText etPassword;

    @BindView(R.id.login_et_verify)
    TextInputEditText etVerify;
    //装载验证码的Layout
    @BindView(R.id.login_verify_layout)
    LinearLayout mCodeLayout;
    //verifyCode布局下面的线
    @BindView(R.id.login_line)
    View mLine;

    private ILoginPresent mPresent;//登陆逻辑控制层



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBarColor(R.color.colorAccent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Binding must follow setContentView so the @BindView fields resolve against the inflated
        // layout, and init comes after it so any view call the presenter makes through this
        // activity finds those fields set.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The presenter keeps this activity as its view; it is created in onCreate, so it is
        // already set when the lifecycle hooks below call into it.
        mPresent = new LoginPresentImpl(this);
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    /**
     * 公用的生命周期
     */
    @Override
    protected void onStart() {
        // Each lifecycle hook tells the presenter first and then runs the superclass version.
        mPresent.onStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        mPresent.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mPresent.onDestroy();
        super.onDestroy();
    }

    /**
     *设置手机号码
     */
    @Override
    public void setAccount(String account) {
        etAccount.setText(account);
    }

    /**
     * 设置密码
     */
    @Override
    public void setPassword(String password) {
        etPassword.setText(password);
    }

    /**
     * 获取手机号码输入框内容
     */
    @Override
    public String getAccount() {
        return etAccount.getText().toString();
    }

    /**
     * 获取密码输入框内容
     */
    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    /**
     * 手机号码错误提示
     */
    @Override
    public void accountError(String errorMsg) {
        // Error display is switched on before the message is set; closeErrorEnable switches it off
        // for all three fields at once, which also clears the shown messages.
        mAccountLayout.setErrorEnabled(true);
        mAccountLayout.setError(errorMsg);
    }

    /**
     * 密码错误提示
     */
    @Override
    public void passwordError(String errorMsg) {
        mPasswordLayout.setErrorEnabled(true);
        mPasswordLayout.setError(errorMsg);
    }

    /**
     * 验证码错误提示
     */
    @Override
    public void verifyError(String errorMsg) {
        mVerifyLayout.setErrorEnabled(true);
        mVerifyLayout.setError(errorMsg);
    }

    /**
     * 登陆成功，跳转MainActivity
     */
    @Override
    public void jumpMainActivity() {
        startActivity(new Intent(this,MainActivity.class));
        // finish removes the login screen from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }

    /**
     * 显示登陆时进度
     */
    @Override
    public void show() {
        mProgress.show();
    }

    /**
     * 隐藏登陆进度
     */
    @Override
    public void hide() {
        mProgress.hide();
    }

    @Override
    public void selectIndex(int index) {
        // Moves the cursor in the account field; index must lie between 0 and the current text
        // length, or setSelection throws IndexOutOfBoundsException.
        etAccount.setSelection(index);
    }

    @Override
    public void setVerifyVisible(int visible) {
        // visible is a View visibility constant such as VISIBLE or GONE; the code row and the line
        // under it always change together.
        mCodeLayout.setVisibility(visible);
        mLine.setVisibility(visible);
    }

    @Override
    public void closeErrorEnable() {
        mAccountLayout.setErrorEnabled(false);
        mPasswordLayout.setErrorEnabled(false);
        mVerifyLayout.setErrorEnabled(false);
    }

    /**
     * 获得验证码时间计时
     */
    @Override
    public void timeCount(long second) {
        // The get-code text is disabled while counting and shows second through the time_count
        // format, e.g. 60 is filled into that string; timeCountRecover enables it again with the
        // normal label.
        tvVerify.setEnabled(false);
        tvVerify.setText(getString(R.string.time_count,second));
    }

    /**
     * 时间计时恢复
     */
    @Override
    public void timeCountRecover() {
        tvVerify.setEnabled(true);
        tvVerify.setText(getString(R.string.btn_get_verify));
    }

    @Override
    public String getVerify() {
        return etVerify.getText().toString();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getOffLineMessage() {
        // Returns null when the launching intent carries no "toast_content" extra.
        return getIntent().getStringExtra("toast_content");
    }

    @Override
    public FragmentManager getManager() {
        return getSupportFragmentManager();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setVersion(String version) {
        // The label is a fixed prefix plus "v", so "1.2" shows as the prefix followed by v1.2; the
        // lint warning about concatenated text is suppressed.
        tvVersion.setText("当前版本：v" + version);
    }

    @OnClick({R.id.login_tv_register, R.id.login_tv_forget, R.id.login_btn_login, R.id.login_tv_help
                ,R.id.login_tv_get})
    void onClick(View view) {
        // Get-code and login go to the presenter; register and forgot-password start new screens
        // without finishing this one; help shows a dialog whose button has a null listener, so
        // tapping it only dismisses it.
        switch (view.getId()) {
            case R.id.login_tv_get:
                mPresent.getVerify();
                break;
            case R.id.login_tv_register:
                startActivity(new Intent(this, RegisterStep1Activity.class));
                break;
            case R.id.login_tv_forget:
                startActivity(new Intent(this, ForgetStep1Activity.class));
                break;
            case R.id.login_btn_login:
                // The soft keyboard is hidden before the presenter starts the login.
                hideSoftWareKey();
                mPresent.login();
                break;
            case R.id.login_tv_help:
                new AlertDialog.Builder(this)
                        .setMessage("关注微信公众号“微风服务窗”，获取WiPhone APP使用指南和最新活动。")
                        .setPositiveButton("了解",null).show();
                break;
            default:
                break;
        }
    }

}
