/*
 * Drives the add-contact screen. It pre-fills a phone number passed in the launching intent, keeps
 * the bytes of a picked avatar, checks that a name and at least one phone were entered, and hands
 * the fields to the contacts interaction. The presenter is also the listener for that save: it
 * hides the progress view and then either closes with a success message or shows the error.
 */
package com.meldanor.wi_phone.contacts.present;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.model.ContactsInteractionImpl;
import com.meldanor.wi_phone.contacts.model.IContactsInteraction;
import com.meldanor.wi_phone.contacts.view.ContactsAddView;
import com.meldanor.wi_phone.utils.ImageUtil;
import com.meldanor.wi_phone.utils.PhotoSelectDialog;

import java.util.List;

public class ContactsAddPresentImpl implements IContactsAddPresent, PhotoSelectDialog.PhotoSelectCallback, IBaseInteraction.BaseListener<Boolean> {

    private ContactsAddView mView;
    private IContactsInteraction mInteraction;
    /**
     * Encoded avatar set by onResult. It stays null until a photo is picked; if it is still null
     * at save time, save fills it with the default head portrait image.
     */
    private byte[] avatarBytes;
    /**
     * Makes onStart apply the intent's number only on its first call, so later calls leave the
     * number field as it is.
     */
    private boolean isFirst = true;

    public ContactsAddPresentImpl(ContactsAddView v) {
        mView = v;
        mInteraction = new ContactsInteractionImpl(mView.getContext());
    }

    @Override
    public void onDestroy() {
        // Once the view is dropped, save callbacks that arrive late find null and do nothing,
        // because success and error check for it.
        mView = null;
    }

    @Override
    public void onStart() {
        if (isFirst) {
            Intent intent = mView.getIntent();
            if (intent != null) {
                String number = intent.getStringExtra("contacts_add_phone_number");
                // An absent or empty extra leaves the number field untouched.
                if (!TextUtils.isEmpty(number)) {
                    mView.setNumber(number);
                }
            }
            isFirst = false;
        }
    }

    @Override
    public void selectPhoto() {
        PhotoSelectDialog dialog = new PhotoSelectDialog();
        dialog.setSelectCallBack(this);
        dialog.show(mView.getManager());
    }

    @Override
    public void save() {//保存联系人（姓名，地址，公司，邮箱，手机号，头像）
        String name = mView.getName();
        String address = mView.getAddress();
        String company = mView.getCompany();
        String remarks = mView.getRemarks();
        List<String> phones = mView.getInputPhones();
        List<String> mail = mView.getInputMails();
        if (TextUtils.isEmpty(name)) {
            mView.showMsg(mView.getString(R.string.tips_input_name));
        } else if (phones == null || phones.isEmpty()) {
            mView.showMsg(mView.getString(R.string.tips_input_phone));
        } else {
            // The default image is encoded once and kept in avatarBytes, so a later save reuses
            // the same bytes.
            if (avatarBytes == null) {
                avatarBytes = ImageUtil.getImageBytes(BitmapFactory.decodeResource(mView.getResources(), R.mipmap.head_portrait_default));
            }
            // Shows the progress view before the call; success or error hides it again.
            mView.show();
            mInteraction.saveContacts(name, address, company, phones, mail, remarks, avatarBytes, this);
        }
    }

    @Override
    public void onResult(Bitmap bitmap, String photoPath) {
        // The bytes go to the view as well as being kept, so the avatar shown matches what save
        // will send.
        avatarBytes = ImageUtil.getImageBytes(bitmap);
        mView.setAvatar(avatarBytes);
    }

    @Override
    public void success(Boolean aBoolean) {
        if (mView != null) {
            mView.hide();
            mView.showMsgAndClose("添加成功");
        }
    }

    @Override
    public void error(String error) {
        if (mView != null) {
            mView.hide();
            mView.showMsg(error);
        }
    }
}
