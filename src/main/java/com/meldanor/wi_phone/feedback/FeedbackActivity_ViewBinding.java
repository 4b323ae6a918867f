/*
 * Wires FeedbackActivity's views: the constructor looks up both text fields and the progress bar
 * by id in source and stores them on the target, and routes clicks on the submit view to
 * target.submit through a debouncing listener. unbind reverses this by nulling the target's
 * fields, the listener and the target itself.
 */
package com.meldanor.wi_phone.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  protected T target;

  private View tvSubmitView;

  @UiThread
  public FeedbackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etContacts = Utils.findRequiredViewAsType(source, R.id.feedback_et_contacts, "field 'etContacts'", EditText.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.feedback_et_content, "field 'etContent'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.feedback_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    // The activity has no field for this view, so tvSubmitView keeps it here for unbind to detach.
    view = Utils.findRequiredView(source, R.id.feedback_tv_submit, "method 'submit'");
    tvSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etContacts = null;
    target.etContent = null;
    target.mProgress = null;

    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;

    this.target = null;
  }
}
