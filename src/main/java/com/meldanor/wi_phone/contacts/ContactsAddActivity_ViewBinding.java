/*
 * Connects ContactsAddActivity's annotated fields and its OnClick handler to the views of the
 * inflated layout, and undoes that on unbind. The constructor looks up each required view by id
 * and casts it into the target's field. For the avatar, save, mail and phone views, it also
 * installs a debouncing listener that forwards to target.OnClick. Those four views are kept here
 * so unbind can detach their listeners before clearing every field and the target.
 */
package com.meldanor.wi_phone.contacts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.widget.ContactsLinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactsAddActivity_ViewBinding<T extends ContactsAddActivity> implements Unbinder {
	/**
	 * Null once unbind has run; this is how a second unbind is detected.
	 */
	protected T target;
	private View ivAvatarView;
	private View saveView;
	private View mailView;
	private View phoneView;

	/**
	 * A missing view, or one of the wrong type, makes the findRequired calls throw with the field
	 * named in the message.
	 */
	@UiThread
	public ContactsAddActivity_ViewBinding(final T target, View source) {
		this.target = target;

		target.mProgress = Utils.findRequiredViewAsType(source, R.id.contacts_add_progress, "field 'mProgress'", ContentLoadingProgressBar.class);
		target.mMailLayout = Utils.findRequiredViewAsType(source, R.id.contacts_add_layout_mail, "field 'mMailLayout'", ContactsLinearLayout.class);
		target.mPhoneLayout = Utils.findRequiredViewAsType(source, R.id.contacts_add_layout_phone, "field 'mPhoneLayout'", ContactsLinearLayout.class);
		// The avatar is both a bound field and a click source, so it is looked up once and then
		// cast, with one view serving both.
		View view = Utils.findRequiredView(source, R.id.contacts_add_iv_avatar, "field 'ivAvatar' and method 'OnClick'");
		target.ivAvatar = Utils.castView(view, R.id.contacts_add_iv_avatar, "field 'ivAvatar'", CircleImageView.class);
		ivAvatarView = view;
		// DebouncingOnClickListener ignores repeat clicks that arrive before the previous one is
		// processed, so a double tap on save does not open two permission dialogs.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.OnClick(v);
			}
		});
		target.etCompany = Utils.findRequiredViewAsType(source, R.id.contacts_add_et_company, "field 'etCompany'", EditText.class);
		target.etName = Utils.findRequiredViewAsType(source, R.id.contacts_add_et_name, "field 'etName'", EditText.class);
		target.etAddress = Utils.findRequiredViewAsType(source, R.id.contacts_add_et_address, "field 'etAddress'", EditText.class);
		target.etRemarks = Utils.findRequiredViewAsType(source, R.id.contacts_add_et_remarks, "field 'etRemarks'", EditText.class);
		// The save, mail and phone views are only click sources, so they are not stored on the
		// target.
		view = Utils.findRequiredView(source, R.id.contacts_add_tv_save, "method 'OnClick'");
		saveView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.OnClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.contacts_add_tv_mail, "method 'OnClick'");
		mailView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.OnClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.contacts_add_tv_phone, "method 'OnClick'");
		phoneView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.OnClick(v);
			}
		});
	}

	@CallSuper
	@Override public void unbind() {
		T target = this.target;
		// A second call to unbind fails here instead of working on already cleared references.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mProgress = null;
		target.mMailLayout = null;
		target.mPhoneLayout = null;
		target.ivAvatar = null;
		target.etCompany = null;
		target.etName = null;
		target.etAddress = null;
		target.etRemarks = null;

		// Listeners are cleared before the view references are dropped, so the views no longer
		// hold the target through their callbacks.
		ivAvatarView.setOnClickListener(null);
		ivAvatarView = null;
		saveView.setOnClickListener(null);
		saveView = null;
		mailView.setOnClickListener(null);
		mailView = null;
		phoneView.setOnClickListener(null);
		phoneView = null;

		this.target = null;
	}
}
