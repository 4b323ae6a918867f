/*
 * Connects SmsFragment to its layout: the list and refresh layout are only stored, three labels
 * are stored and also given debounced listeners, and the write button gets a listener alone. All
 * four listeners forward to OnClick, which must tell them apart by view. unbind nulls the five
 * fragment fields, detaches the four listeners and clears target; a second call throws
 * IllegalStateException.
 */
package com.meldanor.wi_phone.sms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * Binds the list, the refresh layout and the edit, select-all and delete labels of SmsFragment;
 * those three labels and the write button all go to OnClick.
 */
public class SmsFragment_ViewBinding<T extends SmsFragment> implements Unbinder {
  protected T target;

  private View tvAllView;

  private View tvEditView;

  /**
   * Same view as target.tvDelete; held here because unbind nulls the fragment field before
   * removing listeners.
   */
  private View tvDeleteView;

  private View faWriteView;

  @UiThread
  public SmsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Both lookups throw if the id is missing or of another type, so a layout change fails as soon
    // as the fragment binds.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.sms_rv_list, "field 'rvList'", RecyclerView.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.sms_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    // A single lookup feeds both the field and the listener; castView throws if the view is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.sms_tv_edit, "field 'tvEdit' and method 'OnClick'");
    target.tvEdit = Utils.castView(view, R.id.sms_tv_edit, "field 'tvEdit'", TextView.class);
    tvEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sms_tv_deltet, "field 'tvDelete' and method 'OnClick'");
    target.tvDelete = Utils.castView(view, R.id.sms_tv_deltet, "field 'tvDelete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sms_tv_all, "field 'tvSelectAll' and method 'OnClick'");
    target.tvSelectAll = Utils.castView(view, R.id.sms_tv_all, "field 'tvSelectAll'", TextView.class);
    tvAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // The write button is found untyped and has no fragment field, so faWriteView is its only
    // reference.
    view = Utils.findRequiredView(source, R.id.sms_fa_write, "method 'OnClick'");
    faWriteView = view;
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

    target.rvList = null;
    target.mRefresh = null;
    target.tvEdit = null;
    target.tvDelete = null;
    target.tvSelectAll = null;

    // Listeners come off in field order, not binding order; each touches its own view, so order
    // does not matter.
    tvAllView.setOnClickListener(null);
    tvAllView = null;
    tvEditView.setOnClickListener(null);
    tvEditView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    faWriteView.setOnClickListener(null);
    faWriteView = null;

    this.target = null;
  }
}
