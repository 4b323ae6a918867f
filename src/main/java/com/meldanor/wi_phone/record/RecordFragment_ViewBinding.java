/*
 * Connects RecordFragment to its layout: mGroup is only looked up, while the edit, select-all and
 * delete views are each stored on the fragment and also given a debounced listener forwarding to
 * OnClick, which must tell them apart by view. The binding keeps its own reference to each
 * clickable view so unbind can detach listeners after the fragment fields are nulled. Calling
 * unbind twice throws IllegalStateException.
 */
package com.meldanor.wi_phone.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * Binds the tab group, the edit, select-all and delete controls of RecordFragment; the three
 * controls all go to OnClick.
 */
public class RecordFragment_ViewBinding<T extends RecordFragment> implements Unbinder {
  protected T target;

  /**
   * Same view as target.tvSelectAll; kept here because unbind nulls the fragment field first.
   */
  private View tvAllView;

  private View tvEditView;

  private View btnDeleteView;

  @UiThread
  public RecordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mGroup = Utils.findRequiredViewAsType(source, R.id.record_group, "field 'mGroup'", RadioGroup.class);
    // A missing id or a non-TextView here throws during binding, with the field and method named
    // in the message.
    view = Utils.findRequiredView(source, R.id.record_tv_edit, "field 'tvEdit' and method 'OnClick'");
    target.tvEdit = Utils.castView(view, R.id.record_tv_edit, "field 'tvEdit'", TextView.class);
    tvEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_tv_all, "field 'tvSelectAll' and method 'OnClick'");
    target.tvSelectAll = Utils.castView(view, R.id.record_tv_all, "field 'tvSelectAll'", TextView.class);
    tvAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_btn_delete, "field 'btnDelete' and method 'OnClick'");
    target.btnDelete = Utils.castView(view, R.id.record_btn_delete, "field 'btnDelete'", Button.class);
    btnDeleteView = view;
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

    target.mGroup = null;
    target.tvEdit = null;
    target.tvSelectAll = null;
    target.btnDelete = null;

    // Listeners come off in a different order from binding; each call touches a separate view, so
    // order has no effect.
    tvAllView.setOnClickListener(null);
    tvAllView = null;
    tvEditView.setOnClickListener(null);
    tvEditView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;

    this.target = null;
  }
}
