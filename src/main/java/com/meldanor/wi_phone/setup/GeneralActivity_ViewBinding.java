/*
 * Connects GeneralActivity to its settings layout: two Switches and two TextViews are stored on
 * the activity, and three rows get debounced listeners forwarding to onClick, which must tell them
 * apart by view. unbind nulls the four fields, detaches the three listeners and clears target; a
 * second call throws IllegalStateException.
 */
package com.meldanor.wi_phone.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * Binds the two switches and two texts, and routes the three rows to onClick.
 */
public class GeneralActivity_ViewBinding<T extends GeneralActivity> implements Unbinder {
  protected T target;

  /**
   * The three row views have no activity fields, so these references are the only way unbind can
   * reach them.
   */
  private View viewVoice;

  private View viewForget;

  private View viewLaunch;

  @UiThread
  public GeneralActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or not a Switch, so layout changes fail
    // here at binding.
    target.sc3G = Utils.findRequiredViewAsType(source, R.id.general_sc_g, "field 'sc3G'", Switch.class);
    target.scSms = Utils.findRequiredViewAsType(source, R.id.general_sc_sms, "field 'scSms'", Switch.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.general_tv_phone, "field 'tvPhone'", TextView.class);
    target.tvVoice = Utils.findRequiredViewAsType(source, R.id.general_tv_voice, "field 'tvVoice'", TextView.class);
    // Looked up untyped since only the tap matters; the row may be any view class.
    view = Utils.findRequiredView(source, R.id.general_voice_layout, "method 'onClick'");
    viewVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.general_tv_forget, "method 'onClick'");
    viewForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.general_tv_launch, "method 'onClick'");
    viewLaunch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sc3G = null;
    target.scSms = null;
    target.tvPhone = null;
    target.tvVoice = null;

    // Without removing listeners, the rows would keep referring to the activity through target
    // until the views themselves are dropped.
    viewVoice.setOnClickListener(null);
    viewVoice = null;
    viewForget.setOnClickListener(null);
    viewForget = null;
    viewLaunch.setOnClickListener(null);
    viewLaunch = null;

    this.target = null;
  }
}
