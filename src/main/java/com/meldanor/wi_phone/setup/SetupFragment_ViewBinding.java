/*
 * Gives six rows of the setup layout a debounced listener each, all forwarding to the fragment's
 * OnClick; no view is stored on the fragment. Because SetupFragment receives no fields, unbind
 * only detaches the six listeners and clears target, and a second call throws
 * IllegalStateException.
 */
package com.meldanor.wi_phone.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * Routes the six rows of the setup tab to OnClick, which switches on the view id.
 */
public class SetupFragment_ViewBinding<T extends SetupFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind reads and clears this field directly, with no
   * local copy.
   */
  protected T target;

  /**
   * Each row has its own field because only this binding holds the views; unbind needs them to
   * remove listeners.
   */
  private View viewGeneral;

  private View viewMiui;

  private View viewFeedback;

  private View viewHelp;

  private View viewAbout;

  private View viewExit;

  @UiThread
  public SetupFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id throws during binding with the method name in the message, not at the first
    // tap.
    view = Utils.findRequiredView(source, R.id.setup_tv_general, "method 'OnClick'");
    viewGeneral = view;
    // A separate listener per row, but each forwards the tapped view, so OnClick distinguishes
    // rows by view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_tv_miui, "method 'OnClick'");
    viewMiui = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_tv_feedback, "method 'OnClick'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_tv_help, "method 'OnClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_tv_about, "method 'OnClick'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_tv_exit, "method 'OnClick'");
    viewExit = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    viewGeneral.setOnClickListener(null);
    viewGeneral = null;
    viewMiui.setOnClickListener(null);
    viewMiui = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewExit.setOnClickListener(null);
    viewExit = null;

    // Assigns the field, since unbind has no local of that name; after this any unbind call
    // throws.
    target = null;
  }
}
