/*
 * Binds a dial list row's name and phone text views into a holder's fields by id, and fails if
 * either view is missing. unbind nulls both fields and then the target, so a second unbind throws.
 */
package com.meldanor.wi_phone.dial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class DialFragment$Holder_ViewBinding<T extends DialFragment.Holder> implements Unbinder {
  protected T target;

  @UiThread
  public DialFragment$Holder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_dial_tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.item_dial_tv_phone, "field 'tvPhone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvPhone = null;

    this.target = null;
  }
}
