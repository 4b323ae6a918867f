/*
 * Fills LoginActivity's view fields from the login layout and gives five views a debounced
 * listener that forwards to the activity's onClick. Each view holding a listener is kept in a
 * field of this binding so unbind can detach it; views that only fill fields are not kept. unbind
 * may run once: it nulls the eleven activity fields, removes the five listeners and clears target.
 */
package com.meldanor.wi_phone.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * Binds the login form and routes its five taps to onClick, which switches on the view id.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * Null once unbind has run; the null check there makes a second call throw.
   */
  protected T target;

  /**
   * The login_tv_get view, also stored as target.tvVerify; kept separately because unbind nulls
   * target.tvVerify before removing this listener.
   */
  private View viewGet;

  private View viewRegister;

  private View viewForget;

  private View viewLogin;

  private View viewHelp;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch reference reused for each view that needs both a lookup and a listener.
    View view;
    target.mAccountLayout = Utils.findRequiredViewAsType(source, R.id.login_account, "field 'mAccountLayout'", TextInputLayout.class);
    target.mPasswordLayout = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mPasswordLayout'", TextInputLayout.class);
    target.mVerifyLayout = Utils.findRequiredViewAsType(source, R.id.login_input_verify_layout, "field 'mVerifyLayout'", TextInputLayout.class);
    // One lookup serves two bindings, the field and the listener, so the description names both;
    // castView then throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.login_tv_get, "field 'tvVerify' and method 'onClick'");
    target.tvVerify = Utils.castView(view, R.id.login_tv_get, "field 'tvVerify'", TextView.class);
    viewGet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.login_tv_version, "field 'tvVersion'", TextView.class);
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.login_et_account, "field 'etAccount'", TextInputEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.login_et_password, "field 'etPassword'", TextInputEditText.class);
    target.etVerify = Utils.findRequiredViewAsType(source, R.id.login_et_verify, "field 'etVerify'", TextInputEditText.class);
    target.mCodeLayout = Utils.findRequiredViewAsType(source, R.id.login_verify_layout, "field 'mCodeLayout'", LinearLayout.class);
    // Looked up without a type, so any view class at login_line is accepted.
    target.mLine = Utils.findRequiredView(source, R.id.login_line, "field 'mLine'");
    // The next four ids only route taps; the activity has no field for them, so only this binding
    // holds them.
    view = Utils.findRequiredView(source, R.id.login_tv_register, "method 'onClick'");
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_tv_forget, "method 'onClick'");
    viewForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn_login, "method 'onClick'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_tv_help, "method 'onClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Views are detached in the order they were bound; order carries no dependency, as each step
   * touches a separate view.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAccountLayout = null;
    target.mPasswordLayout = null;
    target.mVerifyLayout = null;
    target.tvVerify = null;
    target.mProgress = null;
    target.tvVersion = null;
    target.etAccount = null;
    target.etPassword = null;
    target.etVerify = null;
    target.mCodeLayout = null;
    target.mLine = null;

    // viewGet is used here rather than target.tvVerify, which has already been nulled above.
    viewGet.setOnClickListener(null);
    viewGet = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewForget.setOnClickListener(null);
    viewForget = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;

    this.target = null;
  }
}
