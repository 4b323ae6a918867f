/*
 * Connects ContactsSelectActivity's annotated fields and its confirm handler to views in the given
 * source view, and reverses that on unbind. Each field view is looked up by id and checked against
 * its expected class. The confirm TextView serves both as a field and as the click target that
 * forwards to the activity's confirm. unbind nulls the fields and removes the listener, and a
 * second call fails.
 */
package com.meldanor.wi_phone.contacts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.widget.SearchEditText;
import com.meldanor.wi_phone.widget.SideBar;

public class ContactsSelectActivity_ViewBinding<T extends ContactsSelectActivity> implements Unbinder {
  /**
   * Null after unbind; used to detect a repeated unbind.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View tvConfirmView;

  @UiThread
  public ContactsSelectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.contacts_select_et_search, "field 'etSearch'", SearchEditText.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.contacts_select_rv_list, "field 'rvList'", RecyclerView.class);
    target.mSb = Utils.findRequiredViewAsType(source, R.id.contacts_select_sb, "field 'mSb'", SideBar.class);
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.contacts_select_tv_confirm, "field 'tvConfirm' and method 'confirm'");
    // castView fails if the view found is not a TextView.
    target.tvConfirm = Utils.castView(view, R.id.contacts_select_tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etSearch = null;
    target.rvList = null;
    target.mSb = null;
    target.tvConfirm = null;

    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;

    this.target = null;
  }
}
