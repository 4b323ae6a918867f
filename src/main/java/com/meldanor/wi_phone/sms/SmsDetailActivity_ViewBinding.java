/*
 * Wires SmsDetailActivity's fields and click handler to the inflated layout. The constructor looks
 * up each required view by id, casts it and stores it on the target. The info and send views get
 * debouncing click listeners that both route to target.OnClick, which tells them apart by view id.
 * unbind undoes all of this and clears the target, so a second call throws.
 */
package com.meldanor.wi_phone.sms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class SmsDetailActivity_ViewBinding<T extends SmsDetailActivity> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept here only so unbind can detach their listeners.
   */
  private View tvInfoView;

  private View tvSendView;

  @UiThread
  public SmsDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error raised when the layout lacks that id.
    target.etContent = Utils.findRequiredViewAsType(source, R.id.sms_detail_et_content, "field 'etContent'", EditText.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.sms_detail_rv_list, "field 'rvList'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.sms_detail_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.sms_detail_tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sms_detail_tv_info, "method 'OnClick'");
    tvInfoView = view;
    // Debouncing drops rapid repeat taps, so a double tap on send triggers OnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sms_detail_tv_send, "method 'OnClick'");
    tvSendView = view;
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
    // Target is null only after an earlier unbind, so calling unbind twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etContent = null;
    target.rvList = null;
    target.mProgress = null;
    target.tvTitle = null;

    tvInfoView.setOnClickListener(null);
    tvInfoView = null;
    tvSendView.setOnClickListener(null);
    tvSendView = null;

    this.target = null;
  }
}
