/*
 * Lets the user edit an existing contact or build a new one, handing the reading and writing to a
 * ContactsEditPresentImpl created in onCreate. Single fields are ValueEditText widgets, while
 * phones and mails are AddEditText rows in two ContactsLinearLayout containers, capped at six and
 * two rows. The ContactsEditView getters return these values as ContactsItemEntity objects.
 * Removing a row records its id in deleteList, which getDelete exposes. Save and delete run only
 * while WRITE_CONTACTS is held, after a permission request if needed, and the presenter also
 * receives onStart and onDestroy.
 */
package com.meldanor.wi_phone.contacts;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;
import com.meldanor.wi_phone.contacts.present.ContactsEditPresentImpl;
import com.meldanor.wi_phone.contacts.present.IContactsEditPresent;
import com.meldanor.wi_phone.contacts.view.ContactsEditView;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.widget.AddEditText;
import com.meldanor.wi_phone.widget.ContactsLinearLayout;
import com.meldanor.wi_phone.widget.ValueEditText;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 通过联系人编辑和新建页
 */

public class ContactsEditActivity extends CommonActivity implements ContactsEditView, AddEditText.AddEditTextListener {

    @BindView(R.id.contacts_edit_iv_avatar)
    CircleImageView ivAvatar;          //头像
    @BindView(R.id.contacts_edit_et_name)
    ValueEditText etName;              //姓名
    @BindView(R.id.contacts_edit_et_company)
    ValueEditText etCompany;           //公司
    @BindView(R.id.contacts_edit_et_address)
    ValueEditText etAddress;           //地址
    @BindView(R.id.contacts_edit_et_remarks)
    ValueEditText etRemarks;           //备注
    @BindView(R.id.contacts_edit_layout_phone)
    ContactsLinearLayout mPhoneLayout; //号码添加布局
    @BindView(R.id.contacts_edit_layout_mail)
    ContactsLinearLayout mMailLayout;  //邮箱添加布局
    @BindView(R.id.contacts_edit_progress)
    ContentLoadingProgressBar mProgress;

    //删除的号码ID集合
    private List<Long> deleteList;
    //逻辑presnet接口
    private IContactsEditPresent mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_edit);
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        mPresent = new ContactsEditPresentImpl(this);
    }

    @OnClick({R.id.contacts_edit_btn_save, R.id.contacts_edit_iv_avatar, R.id.contacts_edit_tv_phone, R.id.contacts_edit_tv_mail, R.id.contacts_edit_btn_delete})
    void OnClick(View view){
        switch (view.getId()){
            case R.id.contacts_edit_iv_avatar://选择或更新头像
                mPresent.selectPhoto();
                break;
            case R.id.contacts_edit_tv_phone://添加更多号码
                addPhoneEditText(null);
                break;
            case R.id.contacts_edit_tv_mail://添加邮箱
                addMailEditText(null);
                break;
            case R.id.contacts_edit_btn_save://保存
                // Hides the soft keyboard first, before any permission dialog or presenter work
                // begins.
                hideSoftWareKey();
                // If WRITE_CONTACTS is already held, the presenter saves at once; otherwise the
                // explanation dialog asks for the permission and saves afterwards.
                if (checkWritePermission()){
                    mPresent.save();
                }else {
                    requestWritePermission(false);
                }
                break;
            case R.id.contacts_edit_btn_delete:
                hideSoftWareKey();
                if (checkWritePermission()){
                    mPresent.delete();
                }else {
                    requestWritePermission(true);
                }
                break;
        }
    }

    private boolean checkWritePermission(){
        return AndPermission.hasPermission(this, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * isDelete is final because the nested listeners read it later; once the permission is held,
     * it chooses delete over save.
     */
    private void requestWritePermission(final boolean isDelete){
        // The dialog is not cancelable, so it closes only through its button, which starts the
        // permission request.
        new AlertDialog.Builder(this)
                .setTitle("权限")
                .setCancelable(false)
                .setMessage("\"修改、删除联系人\"，需要\"写入通讯录\"权限。\n请授予，否则修改联系人。")
                .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AndPermission.with(getAty())
                                .permission(Manifest.permission.WRITE_CONTACTS)
                                .callback(new PermissionListener() {
                                    // Both callbacks test the permission again and act on that
                                    // result. A grant leads to the chosen action, and a refusal
                                    // leads only to a message and a log line.
                                    @Override
                                    public void onSucceed(int i, @NonNull List<String> list) {
                                        if (checkWritePermission()){
                                            if (isDelete){
                                                mPresent.delete();
                                            }else {
                                                mPresent.save();
                                            }
                                        }else {
                                            showMessage("无写入通讯录权限");
                                            Logger.r("Contacts-Edit","无写入通讯录权限");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int i, @NonNull List<String> list) {
                                        if (checkWritePermission()){
                                            if (isDelete){
                                                mPresent.delete();
                                            }else {
                                                mPresent.save();
                                            }
                                        }else {
                                            showMessage("无写入通讯录权限");
                                            Logger.r("Contacts-Edit","无写入通讯录权限");
                                        }
                                    }
                                }).start();
                    }
                })
                .show();
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    @Override
    public void showMsgAndClose(String msg) {
        // The Snackbar is attached to the window's decor view. close runs when it is dismissed for
        // any reason, whether timeout, swipe or another Snackbar replacing it, so the screen
        // finishes only after the message has gone.
        Snackbar.make(getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT)
                .addCallback(new Snackbar.Callback(){
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        close();
                    }
                })
                .show();
    }

    @Override
    public void delete(AddEditText view, Enum type) {
        // The list is created on the first removal, so it stays null until a row is removed. For
        // example, removing two phone rows leaves their two ids in it, in removal order.
        if (deleteList ==null){
            deleteList = new ArrayList<>();
        }
        deleteList.add(view.getInputValue().getId());
        // Any type other than PHONE is treated as a mail row.
        if (type== AddEditText.TYPE.PHONE){
            mPhoneLayout.removeView(view);
        }else {
            mMailLayout.removeView(view);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresent.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void show() {
        // Visibility is set directly as well as through show and hide, because
        // ContentLoadingProgressBar may delay the effect of those calls.
        mProgress.setVisibility(View.VISIBLE);
        mProgress.show();
    }

    @Override
    public void hide() {
        mProgress.setVisibility(View.GONE);
        mProgress.hide();
    }

    @Override
    public void addMailEditText(ContactsItemEntity values) {
        // Once there are two mail rows, any further call only shows the tips message, whether it
        // would add a blank row or a filled one; a third mail passed in is not displayed.
        boolean isFull = mMailLayout.getChildCount()>= 2;
        // A null entity gives an empty row for typing, while a non-null one is filled from the
        // entity before the row is added.
        if (values==null&&!isFull){
            // Each new row gets this activity as its AddEditTextListener, the interface that
            // declares delete.
            AddEditText edit = new AddEditText(this, AddEditText.TYPE.MAIL,this);
            mMailLayout.addView(edit);
        }else if (values!=null&&!isFull){
            AddEditText edit = new AddEditText(this, AddEditText.TYPE.MAIL,this);
            edit.setText(values);
            mMailLayout.addView(edit);
        }else {
            showMsg(getString(R.string.tips_not_add_more));
        }
    }

    @Override
    public void addPhoneEditText(ContactsItemEntity values) {
        // The same rule applies with room for six phone rows: a seventh call, blank or filled,
        // only shows the message.
        boolean isFull = mPhoneLayout.getChildCount()>= 6;
        if (values==null&&!isFull){
            AddEditText edit = new AddEditText(this, AddEditText.TYPE.PHONE,this);
            mPhoneLayout.addView(edit);
        }else if (values!=null&&!isFull){
            AddEditText edit = new AddEditText(this, AddEditText.TYPE.PHONE,this);
            edit.setText(values);
            mPhoneLayout.addView(edit);
        }else {
            showMsg(getString(R.string.tips_not_add_more));
        }
    }

    /**
     * setName and the other setters pass the whole entity to the field, not just its text.
     */
    @Override
    public void setName(ContactsItemEntity name) {
        etName.setText(name);
    }

    @Override
    public void setAddress(ContactsItemEntity address) {
        etAddress.setText(address);
    }

    @Override
    public void setCompany(ContactsItemEntity company) {
        etCompany.setText(company);
    }

    @Override
    public void setRemarks(ContactsItemEntity remarks) {
        etRemarks.setText(remarks);
    }

    @Override
    public void setAvatar(Bitmap avatar) {
        if (avatar!=null){
            ivAvatar.setImageBitmap(avatar);
        }else {
            ivAvatar.setImageResource(R.mipmap.head_portrait_default);
        }
    }

    @Override
    public FragmentManager getManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * These getters read their widgets at call time rather than returning cached values.
     */
    @Override
    public ContactsItemEntity getNameValue() {
        return etName.getInputValue();
    }

    @Override
    public ContactsItemEntity getAddressValue() {
        return etAddress.getInputValue();
    }

    @Override
    public ContactsItemEntity getRemarksValue() {
        return etRemarks.getInputValue();
    }

    @Override
    public ContactsItemEntity getCompanyValue() {
        return etCompany.getInputValue();
    }

    @Override
    public List<ContactsItemEntity> getItemPhones() {
        return mPhoneLayout.getItemValues();
    }

    @Override
    public List<ContactsItemEntity> getItemMails() {
        return mMailLayout.getItemValues();
    }

    @Override
    public List<Long> getDelete() {
        // Null when no row has been removed since this screen was created, so callers have to
        // handle that case.
        return deleteList;
    }
}
