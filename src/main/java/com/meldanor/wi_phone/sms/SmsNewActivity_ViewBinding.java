/*
 * Wires SmsNewActivity's five bound fields and its send handler to the inflated layout. The
 * constructor looks up each required view by id and assigns it to the target. Only the send view
 * gets a debouncing click listener, routed to target.OnClick. unbind clears the fields, detaches
 * that listener and drops the target, so it may run only once.
 */
package com.meldanor.wi_phone.sms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.widget.SmsContactsEditText;

public class SmsNewActivity_ViewBinding<T extends SmsNewActivity> implements Unbinder {
  protected T target;

  /**
   * The send view is kept only so unbind can remove its listener.
   */
  private View tvSendView;

  @UiThread
  public SmsNewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etContent = Utils.findRequiredViewAsType(source, R.id.sms_new_et_content, "field 'etContent'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.sms_new_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.sms_new_rv_list, "field 'rvList'", RecyclerView.class);
    // The recipient field is cast to the custom SmsContactsEditText, so the layout must declare
    // that type under this id.
    target.etContacts = Utils.findRequiredViewAsType(source, R.id.sms_new_et_to, "field 'etContacts'", SmsContactsEditText.class);
    target.rvContactLayout = Utils.findRequiredViewAsType(source, R.id.sms_new_rv_contacts, "field 'rvContactLayout'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.sms_new_tv_send, "method 'OnClick'");
    tvSendView = view;
    // Debouncing ignores rapid repeat taps, so one burst of taps sends at most once.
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
    // Target is null only after an earlier unbind, so a second call is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etContent = null;
    target.mProgress = null;
    target.rvList = null;
    target.etContacts = null;
    target.rvContactLayout = null;

    tvSendView.setOnClickListener(null);
    tvSendView = null;

    // Dropping the target releases this binding's reference to the activity.
    this.target = null;
  }
}
