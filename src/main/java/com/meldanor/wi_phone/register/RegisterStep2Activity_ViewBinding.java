/*
 * Connects RegisterStep2Activity to its layout: three views are stored on the activity, and the
 * register button, held only here, gets a debounced listener forwarding to OnClick. unbind nulls
 * those fields, detaches the button's listener and clears target; a second call throws
 * IllegalStateException.
 */
package com.meldanor.wi_phone.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * Binds the password field, its layout and the progress bar, and routes the register tap to
 * OnClick.
 */
public class RegisterStep2Activity_ViewBinding<T extends RegisterStep2Activity> implements Unbinder {
  protected T target;

  /**
   * The button has no activity field, so this is the only handle unbind has for removing its
   * listener.
   */
  private View viewRegister;

  @UiThread
  public RegisterStep2Activity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'mPassword'", TextInputLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.register_et_password, "field 'etPassword'", TextInputEditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.register_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    // Looked up untyped because only its click is bound; any view class at this id works.
    view = Utils.findRequiredView(source, R.id.register_btn_register, "method 'OnClick'");
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPassword = null;
    target.etPassword = null;
    target.mProgress = null;

    viewRegister.setOnClickListener(null);
    viewRegister = null;

    this.target = null;
  }
}
