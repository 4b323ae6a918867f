/*
 * Connects the calling screen's views to an activity. The constructor looks up each id in the
 * given root view and stores the typed views into the activity's fields. For three views it also
 * installs click listeners that forward to the activity's OnClick. Lookups are required, so a
 * missing id makes construction fail instead of leaving a null field. unbind reverses all of this
 * and clears target, so it may run only once.
 */
package com.meldanor.wi_phone.dial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallingActivity_ViewBinding<T extends CallingActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here is the marker that a second unbind
   * call rejects.
   */
  protected T target;

  private View ivDialView;

  private View tvHangupView;

  private View tvDialView;

  @UiThread
  public CallingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.calling_iv_avatar, "field 'ivAvatar'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.calling_tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.calling_tv_phone, "field 'tvPhone'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.calling_tv_address, "field 'tvAddress'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.calling_tv_time, "field 'tvTime'", TextView.class);
    target.cbMute = Utils.findRequiredViewAsType(source, R.id.calling_cb_mute, "field 'cbMute'", CheckBox.class);
    target.cbSpeaker = Utils.findRequiredViewAsType(source, R.id.calling_cb_speaker, "field 'cbSpeaker'", CheckBox.class);
    // The dial image is both a field and a click source, so it is found once untyped, then cast
    // for the field, and the same view is kept for removing its listener later.
    view = Utils.findRequiredView(source, R.id.calling_iv_dial, "field 'ivDial' and method 'OnClick'");
    target.ivDial = Utils.castView(view, R.id.calling_iv_dial, "field 'ivDial'", ImageView.class);
    ivDialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // The hangup and dial text views have no field on the activity; only their views are kept
    // here, so unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.calling_tv_hangup, "method 'OnClick'");
    tvHangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calling_tv_dial, "method 'OnClick'");
    tvDialView = view;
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

    target.ivAvatar = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvAddress = null;
    target.tvTime = null;
    target.cbMute = null;
    target.cbSpeaker = null;
    target.ivDial = null;

    // Listeners are detached before the references are dropped, so these views no longer call into
    // a released activity.
    ivDialView.setOnClickListener(null);
    ivDialView = null;
    tvHangupView.setOnClickListener(null);
    tvHangupView = null;
    tvDialView.setOnClickListener(null);
    tvDialView = null;

    this.target = null;
  }
}
