/*
 * Connects ContactsDetailActivity's annotated fields to the views in its layout and routes clicks
 * on the edit, call and SMS views to its OnClick method. The constructor looks up each view by id
 * in source and stores it in the target. unbind later undoes all of this, and after that the
 * bindings cannot be cleared a second time.
 */
package com.meldanor.wi_phone.contacts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactsDetailActivity_ViewBinding<T extends ContactsDetailActivity> implements Unbinder {
  protected T target;

  private View tvEditView;

  private View tvCallView;

  private View tvSmsView;

  @UiThread
  public ContactsDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the described field if the id is missing from the
    // layout or the view has another type.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.contacts_detail_iv_avatar, "field 'ivAvatar'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.contacts_detail_tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.contacts_detail_tv_phone, "field 'tvPhone'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.contacts_detail_tv_address, "field 'tvAddress'", TextView.class);
    target.tvMail = Utils.findRequiredViewAsType(source, R.id.contacts_detail_tv_mail, "field 'tvMail'", TextView.class);
    target.tvRemarks = Utils.findRequiredViewAsType(source, R.id.contacts_detail_tv_remarks, "field 'tvRemarks'", TextView.class);
    // The edit view is both a field and a click target, so it is looked up once, cast, and also
    // kept in tvEditView for unbinding.
    view = Utils.findRequiredView(source, R.id.contacts_detail_tv_edit, "field 'tvEdit' and method 'OnClick'");
    target.tvEdit = Utils.castView(view, R.id.contacts_detail_tv_edit, "field 'tvEdit'", TextView.class);
    tvEditView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // processed, so a quick double tap does not run OnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.contacts_detail_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    // Call and SMS have no field in the activity; their views are kept here only so their
    // listeners can be removed later.
    view = Utils.findRequiredView(source, R.id.contacts_detail_tv_call, "method 'OnClick'");
    tvCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contacts_detail_tv_sms, "method 'OnClick'");
    tvSmsView = view;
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
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAvatar = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvAddress = null;
    target.tvMail = null;
    target.tvRemarks = null;
    target.tvEdit = null;
    target.mProgress = null;

    // Clearing the listeners drops the views' references to the activity.
    tvEditView.setOnClickListener(null);
    tvEditView = null;
    tvCallView.setOnClickListener(null);
    tvCallView = null;
    tvSmsView.setOnClickListener(null);
    tvSmsView = null;

    this.target = null;
  }
}
