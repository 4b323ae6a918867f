/*
 * Wires RegisterStep1Activity's annotated fields and click handler to views found under a root
 * view, and undoes this in unbind. The constructor fills each field and fails if a required id is
 * missing or has the wrong type. It routes both buttons to the activity's OnClick.
 */
package com.meldanor.wi_phone.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class RegisterStep1Activity_ViewBinding<T extends RegisterStep1Activity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listeners after the activity's fields are cleared.
   */
  private View tvVerifyView;

  private View btnNextView;

  @UiThread
  public RegisterStep1Activity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mProgress = Utils.findRequiredViewAsType(source, R.id.register_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.register_et_phone, "field 'etPhone'", TextInputEditText.class);
    target.etVerify = Utils.findRequiredViewAsType(source, R.id.register_et_verify, "field 'etVerify'", TextInputEditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.register_phone, "field 'mPhone'", TextInputLayout.class);
    target.mVerify = Utils.findRequiredViewAsType(source, R.id.register_verify, "field 'mVerify'", TextInputLayout.class);
    View view = Utils.findRequiredView(source, R.id.register_tv_get, "field 'tvVerify' and method 'OnClick'");
    target.tvVerify = Utils.castView(view, R.id.register_tv_get, "field 'tvVerify'", TextView.class);
    tvVerifyView = view;
    // The debouncing listener ignores further taps until the main thread has processed the first,
    // so a quick double tap yields one OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_btn_next, "method 'OnClick'");
    btnNextView = view;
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
    // A second unbind throws rather than passing silently, because target is set to null at the
    // end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgress = null;
    target.etPhone = null;
    target.etVerify = null;
    target.mPhone = null;
    target.mVerify = null;
    target.tvVerify = null;

    // The listeners hold the target through their closures, so they are removed to let the
    // activity be collected.
    tvVerifyView.setOnClickListener(null);
    tvVerifyView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
