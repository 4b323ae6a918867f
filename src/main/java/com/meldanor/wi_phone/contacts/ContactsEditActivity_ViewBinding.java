/*
 * Butter Knife binding for ContactsEditActivity. The constructor finds each required view in
 * source, casts it to its field's type and stores it on the target. It also wires the avatar,
 * save, phone, mail and delete views to one debounced listener that forwards clicks to
 * target.OnClick. The clickable views are kept here so unbind can detach their listeners. A
 * missing view or a wrong type makes Utils throw during construction. unbind may run only once;
 * after it, target is null and a second call throws.
 */
package com.meldanor.wi_phone.contacts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.widget.ContactsLinearLayout;
import com.meldanor.wi_phone.widget.ValueEditText;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds the edit form and its five click targets; unbind undoes all of it.
 */
public class ContactsEditActivity_ViewBinding<T extends ContactsEditActivity> implements Unbinder {
  /**
   * Null after unbind; it also serves as the already-unbound marker.
   */
  protected T target;

  private View saveView;

  private View avatarView;

  private View phoneView;

  private View mailView;

  private View deleteView;

  @UiThread
  public ContactsEditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One listener is shared by all five views. DebouncingOnClickListener ignores clicks that
    // arrive before it re-enables itself, so a fast double tap calls OnClick once.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    };
    // The avatar is both a field and a click target, so it is found once, cast for the field, and
    // then given the listener.
    view = Utils.findRequiredView(source, R.id.contacts_edit_iv_avatar, "field 'ivAvatar' and method 'OnClick'");
    target.ivAvatar = Utils.castView(view, R.id.contacts_edit_iv_avatar, "field 'ivAvatar'", CircleImageView.class);
    avatarView = view;
    view.setOnClickListener(click);
    target.etName = Utils.findRequiredViewAsType(source, R.id.contacts_edit_et_name, "field 'etName'", ValueEditText.class);
    target.etCompany = Utils.findRequiredViewAsType(source, R.id.contacts_edit_et_company, "field 'etCompany'", ValueEditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.contacts_edit_et_address, "field 'etAddress'", ValueEditText.class);
    target.etRemarks = Utils.findRequiredViewAsType(source, R.id.contacts_edit_et_remarks, "field 'etRemarks'", ValueEditText.class);
    target.mPhoneLayout = Utils.findRequiredViewAsType(source, R.id.contacts_edit_layout_phone, "field 'mPhoneLayout'", ContactsLinearLayout.class);
    target.mMailLayout = Utils.findRequiredViewAsType(source, R.id.contacts_edit_layout_mail, "field 'mMailLayout'", ContactsLinearLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.contacts_edit_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    // Save, phone, mail and delete get no field on the target, only the listener; they are kept
    // here solely so unbind can reach them.
    view = Utils.findRequiredView(source, R.id.contacts_edit_btn_save, "method 'OnClick'");
    saveView = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.contacts_edit_tv_phone, "method 'OnClick'");
    phoneView = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.contacts_edit_tv_mail, "method 'OnClick'");
    mailView = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.contacts_edit_btn_delete, "method 'OnClick'");
    deleteView = view;
    view.setOnClickListener(click);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAvatar = null;
    target.etName = null;
    target.etCompany = null;
    target.etAddress = null;
    target.etRemarks = null;
    target.mPhoneLayout = null;
    target.mMailLayout = null;
    target.mProgress = null;

    // Clearing the listeners stops these views from holding the activity through the forwarding
    // listener.
    saveView.setOnClickListener(null);
    saveView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    mailView.setOnClickListener(null);
    mailView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    this.target = null;
  }
}
