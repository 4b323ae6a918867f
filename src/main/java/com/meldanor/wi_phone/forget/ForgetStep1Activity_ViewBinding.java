/*
 * Binds ForgetStep1Activity's two edit fields, two input layouts, progress bar and get-code text
 * view by id. It attaches debouncing click listeners that send both the get and next views to
 * target.OnClick with the clicked view, and OnClick switches on that view's id. unbind clears
 * every bound field, both listeners and then the target, so a second call throws.
 */
package com.meldanor.wi_phone.forget;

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

public class ForgetStep1Activity_ViewBinding<T extends ForgetStep1Activity> implements Unbinder {
  protected T target;

  private View tvGetView;

  private View btnNextView;

  @UiThread
  public ForgetStep1Activity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etCode = Utils.findRequiredViewAsType(source, R.id.forget_et_code, "field 'etCode'", TextInputEditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.forget_et_phone, "field 'etPhone'", TextInputEditText.class);
    target.mCode = Utils.findRequiredViewAsType(source, R.id.forget_layout_code, "field 'mCode'", TextInputLayout.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.forget_layout_phone, "field 'mPhone'", TextInputLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.forget_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    // The get view is looked up once and used twice: it is cast into the tvGet field and given the
    // click listener.
    view = Utils.findRequiredView(source, R.id.forget_tv_get, "field 'tvGet' and method 'OnClick'");
    target.tvGet = Utils.castView(view, R.id.forget_tv_get, "field 'tvGet'", TextView.class);
    tvGetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing p0 along lets the shared handler tell the two buttons apart.
        target.OnClick(p0);
      }
    });
    // The next button has no field on the activity, so only btnNextView keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.forget_btn_next, "method 'OnClick'");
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etCode = null;
    target.etPhone = null;
    target.mCode = null;
    target.mPhone = null;
    target.mProgress = null;
    target.tvGet = null;

    // Removing the listeners drops their references to the target.
    tvGetView.setOnClickListener(null);
    tvGetView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
