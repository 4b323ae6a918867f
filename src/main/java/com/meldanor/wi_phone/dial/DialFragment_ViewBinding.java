/*
 * Wires DialFragment to its dial layout: eight views are stored on the fragment, fifteen tappable
 * views share one click listener, and two of them also get long-press handlers. unbind undoes this
 * once, nulling the fragment's fields, stripping both listener kinds from every tappable view and
 * dropping target.
 */
package com.meldanor.wi_phone.dial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.widget.WarningLinearLayout;

/**
 * Binds the dial tab's views, sends the keypad and button taps to OnClick, a long press on 0 to
 * OnLongClick and a long press on delete to clean.
 */
public class DialFragment_ViewBinding<T extends DialFragment> implements Unbinder {
  /**
   * The index of each id is also its slot in clickViews, so both arrays share length and order.
   */
  private static final int[] CLICK_IDS = {
      R.id.dial_btn_call, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
      R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9, R.id.number_S,
      R.id.number_0, R.id.number_p, R.id.dial_btn_add, R.id.dial_btn_delete
  };

  protected T target;

  /**
   * Held only so unbind can remove the listeners.
   */
  private final View[] clickViews = new View[CLICK_IDS.length];

  @UiThread
  public DialFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.etNumber = Utils.findRequiredViewAsType(source, R.id.dial_et_number, "field 'etNumber'", EditText.class);
    target.mKeypad = Utils.findRequiredViewAsType(source, R.id.dial_layout, "field 'mKeypad'", WarningLinearLayout.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.dial_btn_delete, "field 'ivDelete'", ImageButton.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.dial_btn_add, "field 'ivAdd'", ImageButton.class);
    target.ivDial = Utils.findRequiredViewAsType(source, R.id.dial_btn_call, "field 'ivDial'", ImageButton.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.dial_rv_list, "field 'rvList'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.dial_tv_title, "field 'tvTitle'", TextView.class);
    target.tvStateInfo = Utils.findRequiredViewAsType(source, R.id.dial_tv_state, "field 'tvStateInfo'", TextView.class);
    // One listener serves all fifteen views, so OnClick must tell them apart by the view passed
    // in.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    };
    // Each lookup throws if the id is missing, so a layout without any listed button fails at
    // binding, not at the first tap.
    for (int i = 0; i < CLICK_IDS.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'OnClick'");
      clickViews[i].setOnClickListener(click);
    }
    // number_0 also has the click listener from the loop; if OnLongClick returns true the press is
    // consumed and no click follows on release.
    Utils.findRequiredView(source, R.id.number_0, "method 'OnLongClick'")
        .setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View p0) {
            return target.OnLongClick(p0);
          }
        });
    // The delete long press goes to clean instead; its return value decides, the same way, whether
    // a delete click also fires.
    Utils.findRequiredView(source, R.id.dial_btn_delete, "method 'clean'")
        .setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View p0) {
            return target.clean();
          }
        });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etNumber = null;
    target.mKeypad = null;
    target.ivDelete = null;
    target.ivAdd = null;
    target.ivDial = null;
    target.rvList = null;
    target.tvTitle = null;
    target.tvStateInfo = null;

    // Clearing long-click listeners on every view also covers number_0 and delete, since both ids
    // are in CLICK_IDS.
    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i].setOnLongClickListener(null);
      clickViews[i] = null;
    }

    this.target = null;
  }
}
