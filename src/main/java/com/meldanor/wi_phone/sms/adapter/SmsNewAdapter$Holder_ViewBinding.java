/*
 * Binds the name and phone TextViews of a contact-suggestion row into the holder's fields by id,
 * and nulls them on unbind. The target is dropped after unbinding, so a second unbind throws
 * IllegalStateException.
 */
package com.meldanor.wi_phone.sms.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class SmsNewAdapter$Holder_ViewBinding<T extends SmsNewAdapter.Holder> implements Unbinder {
  protected T target;

  @UiThread
  public SmsNewAdapter$Holder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an error naming the field if the id is missing or the view is not a
    // TextView.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_sms_contacts_tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.item_sms_contacts_tv_phone, "field 'tvPhone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvPhone = null;

    this.target = null;
  }
}
