/*
 * Binds the row views of an SMS list holder from an inflated layout into that holder's fields, and
 * clears them again on unbind. The constructor looks up each view by id and stores it on the
 * target. unbind nulls every field and then drops the target.
 */
package com.meldanor.wi_phone.sms.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * The holder whose fields are filled; the binding keeps it only until unbind.
 */
public class SmsAdapter$Holder_ViewBinding<T extends SmsAdapter.Holder> implements Unbinder {
  protected T target;

  @UiThread
  public SmsAdapter$Holder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_sms_tv_name, "field 'tvName'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.item_sms_tv_content, "field 'tvContent'", TextView.class);
    target.tvCreated = Utils.findRequiredViewAsType(source, R.id.item_sms_tv_created, "field 'tvCreated'", TextView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.item_sms_cb_select, "field 'cbSelect'", CheckBox.class);
    // mRead is fetched as a plain View with no type check, unlike the four typed lookups above.
    target.mRead = Utils.findRequiredView(source, R.id.item_sms_read, "field 'mRead'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled at the end of unbind, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvContent = null;
    target.tvCreated = null;
    target.cbSelect = null;
    target.mRead = null;

    this.target = null;
  }
}
