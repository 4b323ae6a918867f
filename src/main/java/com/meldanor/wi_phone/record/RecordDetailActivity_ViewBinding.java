/*
 * Looks up the detail activity's views by id and assigns them to its fields, and sends clicks on
 * the SMS view to its sms() method. unbind() clears those fields and the click listener again.
 */
package com.meldanor.wi_phone.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class RecordDetailActivity_ViewBinding<T extends RecordDetailActivity> implements Unbinder {
  protected T target;

  private View smsView;

  @UiThread
  public RecordDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view has a
    // different type; the quoted name is used in that error message.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.record_detail_rv_list, "field 'rvList'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.record_detail_tv_title, "field 'tvTitle'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.record_detail_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    view = Utils.findRequiredView(source, R.id.record_detail_tv_sms, "method 'sms'");
    // Kept so unbind can remove the click listener.
    smsView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap opens the SMS screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sms();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvList = null;
    target.tvTitle = null;
    target.mProgress = null;

    smsView.setOnClickListener(null);
    smsView = null;

    this.target = null;
  }
}
