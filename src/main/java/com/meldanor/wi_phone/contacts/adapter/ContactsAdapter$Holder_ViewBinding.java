/*
 * Fills the three views of a contacts list row holder from its item view, and clears them on
 * unbind. Each lookup fails at once if the id is missing or the view has the wrong class. No click
 * listeners are set here, so unbind only nulls fields and drops the target.
 */
package com.meldanor.wi_phone.contacts.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class ContactsAdapter$Holder_ViewBinding<T extends ContactsAdapter.Holder> implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public ContactsAdapter$Holder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvIndex = Utils.findRequiredViewAsType(source, R.id.item_contacts_tv_index, "field 'tvIndex'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_contacts_tv_name, "field 'tvName'", TextView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.item_contacts_iv_check, "field 'ivCheck'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvIndex = null;
    target.tvName = null;
    target.ivCheck = null;

    this.target = null;
  }
}
