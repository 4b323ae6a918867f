/*
 * Connects ContactsFragment's annotated fields and its add-button handler to views in the inflated
 * layout, and reverses that on unbind. The constructor looks up each view by id and assigns it
 * straight into the fragment's package-visible fields. A click on the add button is forwarded to
 * the fragment's OnClick. unbind nulls those fields and removes the listener, so the fragment must
 * not touch its widgets afterwards.
 */
package com.meldanor.wi_phone.contacts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.widget.SearchEditText;
import com.meldanor.wi_phone.widget.SideBar;

public class ContactsFragment_ViewBinding<T extends ContactsFragment> implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View btnAddView;

  @UiThread
  public ContactsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view is not of the given class; the
    // string names the field in that error.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.contacts_list, "field 'rvList'", RecyclerView.class);
    target.mSb = Utils.findRequiredViewAsType(source, R.id.contacts_sb, "field 'mSb'", SideBar.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.contacts_et_search, "field 'etSearch'", SearchEditText.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.contacts_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.contacts_btn_add, "method 'OnClick'");
    btnAddView = view;
    // The debouncing listener drops rapid repeat clicks, so one double tap opens the add screen
    // once.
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
    // Calling unbind twice fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvList = null;
    target.mSb = null;
    target.etSearch = null;
    target.mRefresh = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;

    this.target = null;
  }
}
