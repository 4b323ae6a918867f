/*
 * Screen for entering a new contact: name, company, address, remarks, an avatar, up to six phone
 * fields and up to two mail fields. It acts as the view of an MVP pair: ButterKnife binds the
 * widgets, then a ContactsAddPresentImpl is created and receives the forwarded onStart and
 * onDestroy calls. The presenter reads input back through the getters, drives the progress bar
 * with show and hide, and sets the avatar or a prefilled number. Saving goes through an
 * explanation dialog and a WRITE_CONTACTS permission request before the presenter's save runs.
 */
package com.meldanor.wi_phone.contacts;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.contacts.present.ContactsAddPresentImpl;
import com.meldanor.wi_phone.contacts.present.IContactsAddPresent;
import com.meldanor.wi_phone.contacts.view.ContactsAddView;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.PhotoSelectDialog;
import com.meldanor.wi_phone.widget.AddEditText;
import com.meldanor.wi_phone.widget.ContactsLinearLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ContactsAddActivity extends CommonActivity implements ContactsAddView,
        AddEditText.AddEditTextListener,
        PhotoSelectDialog.PhotoSelectCallback {

    @BindView(R.id.contacts_add_progress)
    ContentLoadingProgressBar mProgress;

    @BindView(R.id.contacts_add_layout_mail)
    ContactsLinearLayout mMailLayout;

    @BindView(R.id.contacts_add_layout_phone)
    ContactsLinearLayout mPhoneLayout;

    @BindView(R.id.contacts_add_iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.contacts_add_et_company)
    EditText etCompany;
    @BindView(R.id.contacts_add_et_name)
    EditText etName;
    @BindView(R.id.contacts_add_et_address)
    EditText etAddress;
    @BindView(R.id.contacts_add_et_remarks)
    EditText etRemarks;

    /**
     * Created in init right after binding, so it is non-null by the time any click or lifecycle
     * callback reaches it.
     */
    private IContactsAddPresent mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_add);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mPresent = new ContactsAddPresentImpl(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnClick({R.id.contacts_add_tv_save, R.id.contacts_add_iv_avatar, R.id.contacts_add_tv_mail,
            R.id.contacts_add_tv_phone})
    void OnClick(View view) {
        // The avatar opens photo selection through the presenter; the mail and phone links each
        // add an empty field.
        switch (view.getId()) {
            case R.id.contacts_add_iv_avatar:
                mPresent.selectPhoto();
                break;
            case R.id.contacts_add_tv_mail:
                addMailEditText();
                break;
            case R.id.contacts_add_tv_phone:
                addPhoneEditText(null);
                break;
            case R.id.contacts_add_tv_save:
                // Save first hides the soft keyboard, then asks for permission; the actual save
                // happens only inside the permission callback.
                hideSoftWareKey();
                requestWritePermission();
                break;
        }
    }

    // 说明后申请写入通讯录权限，获得权限后保存
    private void requestWritePermission() {
        new AlertDialog.Builder(ContactsAddActivity.this)
                .setTitle("权限")
                .setCancelable(false)
                .setMessage("\"添加联系人\"，需要\"写入通讯录\"权限。\n请授予，否则无法添加联系人。")
                .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The request starts only after the user taps the dialog's button. The
                        // dialog cannot be cancelled, so that button is the only way forward.
                        AndPermission.with(getAty())
                                .permission(Manifest.permission.WRITE_CONTACTS)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int i, @NonNull List<String> list) {
                                        // Both callbacks recheck the real permission state and
                                        // save only if it is granted, so the outcome does not
                                        // depend on which callback fires.
                                        if (checkWritePermission()) {
                                            mPresent.save();
                                        } else {
                                            showMessage("无写入通讯录权限");
                                            Logger.r("Contacts-Add", "无写入通讯录权限");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int i, @NonNull List<String> list) {
                                        if (checkWritePermission()) {
                                            mPresent.save();
                                        } else {
                                            showMessage("无写入通讯录权限");
                                            Logger.r("Contacts-Add", "无写入通讯录权限");
                                        }
                                    }
                                })
                                .start();
                    }
                })
                .show();
    }

    private boolean checkWritePermission() {
        return AndPermission.hasPermission(this, Manifest.permission.WRITE_CONTACTS);
    }


    @Override
    public void addMailEditText() {
        int count = mMailLayout.getChildCount();
        // Allows at most two mail fields: with two children already present, a third tap only
        // shows the no-more tip.
        if (count >= 2) {
            showMsg(getString(R.string.tips_not_add_more));
        } else {
            mMailLayout.addView(new AddEditText(this, AddEditText.TYPE.MAIL, this));
        }
    }

    @Override
    public void addPhoneEditText(String number) {
        int count = mPhoneLayout.getChildCount();
        // Allows up to six phone rows. A seventh request, including one from setNumber, is refused
        // with the same tip and its number is dropped.
        if (count >= 6) {
            showMsg(getString(R.string.tips_not_add_more));
        } else {
            // A non-null number prefills the new row; null, as from the add-phone link, gives an
            // empty row.
            if (number != null) {
                AddEditText editText = new AddEditText(this, AddEditText.TYPE.PHONE, this);
                editText.setText(number);
                mPhoneLayout.addView(editText);
            } else {
                mPhoneLayout.addView(new AddEditText(this, AddEditText.TYPE.PHONE, this));
            }
        }
    }

    @Override
    public void setNumber(String number) {
        // Lets the presenter add a prefilled phone row, subject to the same six-row limit.
        addPhoneEditText(number);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void delete(AddEditText view, Enum type) {
        // Any type other than PHONE is treated as mail.
        if (type == AddEditText.TYPE.PHONE) {
            mPhoneLayout.removeView(view);
        } else {
            mMailLayout.removeView(view);
        }
    }

    @Override
    public void onResult(Bitmap bitmap, String photoPath) {
        // Only the bitmap is shown; the file path is not kept here.
        ivAvatar.setImageBitmap(bitmap);
    }

    @Override
    public FragmentManager getManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void setAvatar(byte[] photo) {
        // decodeByteArray returns null for data it cannot decode, which falls back to the default
        // head portrait. photo itself must be non-null because its length is read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        if (bitmap != null) {
            ivAvatar.setImageBitmap(bitmap);
        } else {
            ivAvatar.setImageResource(R.mipmap.head_portrait_default);
        }
    }

    @Override
    public void show() {
        mProgress.setVisibility(View.VISIBLE);
        mProgress.show();
    }

    @Override
    public void hide() {
        mProgress.setVisibility(View.GONE);
        mProgress.hide();
    }

    @Override
    public String getName() {
        // Returns the current text as typed, without trimming; an empty field gives an empty
        // string.
        return etName.getText().toString();
    }

    @Override
    public String getAddress() {
        return etAddress.getText().toString();
    }

    @Override
    public String getCompany() {
        return etCompany.getText().toString();
    }

    @Override
    public String getRemarks() {
        return etRemarks.getText().toString();
    }


    @Override
    public List<String> getInputPhones() {
        // Reads whatever phone rows are currently in the layout, after any additions and
        // deletions.
        return mPhoneLayout.getInputValues();
    }

    @Override
    public List<String> getInputMails() {
        return mMailLayout.getInputValues();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarded after the activity's own onStart, just as onDestroy forwards after
        // super.onDestroy.
        mPresent.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    @Override
    public void showMsgAndClose(String msg) {
        // The activity finishes only once the Snackbar is dismissed, for any reason, so the
        // message is visible before the screen closes.
        Snackbar.make(getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        close();
                    }
                })
                .show();
    }
}
