/*
 * Binds ForgetStep2Activity's password field, its input layout and the progress bar by id, and
 * forwards clicks on the complete button to target.complete through a debouncing listener. unbind
 * nulls those fields, removes the listener and clears target, and it throws if called again after
 * that.
 */
package com.meldanor.wi_phone.forget;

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

public class ForgetStep2Activity_ViewBinding<T extends ForgetStep2Activity> implements Unbinder {
  protected T target;

  private View btnCompleteView;

  @UiThread
  public ForgetStep2Activity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.forget_et_password, "field 'etPassword'", TextInputEditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.forget_layout_password, "field 'mPassword'", TextInputLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.forget_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    // A missing id fails here at bind time, with the description string in the error, rather than
    // later at click time.
    view = Utils.findRequiredView(source, R.id.forget_btn_complete, "method 'complete'");
    btnCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.complete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPassword = null;
    target.mPassword = null;
    target.mProgress = null;

    btnCompleteView.setOnClickListener(null);
    // Kept only so unbind can remove the listener.
    btnCompleteView = null;

    this.target = null;
  }
}
