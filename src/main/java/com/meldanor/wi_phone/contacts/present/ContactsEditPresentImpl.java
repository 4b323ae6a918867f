/*
 * Runs the contact edit screen. On first start it reads the contact named by the intent's id.
 * detailListener stores the returned map, remembers the raw contact id and the avatar item, and
 * fills the view, decoding the phone and mail lists from the JSON entry with Gson. A picked photo
 * is written into that same avatar item. save sends the edited items, the avatar item, the view's
 * delete list and the raw contact id to updateContacts, with this presenter as the listener.
 * delete asks for confirmation first; on the positive button it deletes by the raw contact id and
 * reports through deleteListener.
 */
package com.meldanor.wi_phone.contacts.present;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;
import com.meldanor.wi_phone.contacts.model.ContactsInteractionImpl;
import com.meldanor.wi_phone.contacts.model.IContactsInteraction;
import com.meldanor.wi_phone.contacts.view.ContactsEditView;
import com.meldanor.wi_phone.utils.ImageUtil;
import com.meldanor.wi_phone.utils.PhotoSelectDialog;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ContactsEditPresentImpl implements IContactsEditPresent, PhotoSelectDialog.PhotoSelectCallback, DialogInterface.OnClickListener, IBaseInteraction.BaseListener<Boolean> {
    private ContactsEditView mView;
    private IContactsInteraction mInteraction;
    /**
     * Whole map from the last successful read; onClick takes the raw contact id from it.
     */
    private Map<String, ContactsItemEntity> contactsMap;
    /**
     * Avatar item from the read map, passed on to updateContacts. onResult changes it in place, so
     * save sends the new picture without needing a separate field.
     */
    private ContactsItemEntity avatarEntity;
    private boolean isFirst = true;
    /**
     * Handles the initial read. It acts only while a view is attached; otherwise the result is
     * dropped.
     */
    private IBaseInteraction.BaseListener<Map<String, ContactsItemEntity>> detailListener = new IBaseInteraction.BaseListener<Map<String, ContactsItemEntity>>() {
        @Override
        public void success(Map<String, ContactsItemEntity> map) {
            if (mView != null) {
                mView.hide();
                contactsMap = map;
                // Kept as a field so save can pass it to updateContacts.
                rawContactId = map.get(IContactsInteraction.RAW_CONTACT).getId();
                mView.setName(map.get(IContactsInteraction.NAME));
                mView.setAddress(map.get(IContactsInteraction.ADDRESS));
                mView.setCompany(map.get(IContactsInteraction.COMPANY));
                mView.setRemarks(map.get(IContactsInteraction.REMARKS));
                avatarEntity = map.get(IContactsInteraction.AVATAR);
                mView.setAvatar(avatarEntity.getAvatar());

                ContactsItemEntity jsonEntity = map.get(IContactsInteraction.JSON);//包含所有的手机号和邮箱
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds ContactsItemEntity
                // objects instead of plain maps.
                Type type = new TypeToken<List<ContactsItemEntity>>() {
                }.getType();
                List<ContactsItemEntity> inputPhones = gson.fromJson(jsonEntity.getPhoneJsonValue(), type);
                List<ContactsItemEntity> inputMails = gson.fromJson(jsonEntity.getMailJsonValue(), type);
                // Each decoded item gets its own edit field. The mail list is skipped when Gson
                // returns null or an empty list.
                for (ContactsItemEntity phone : inputPhones) {
                    mView.addPhoneEditText(phone);
                }
                if (inputMails != null && !inputMails.isEmpty()) {
                    for (ContactsItemEntity mail : inputMails) {
                        mView.addMailEditText(mail);
                    }
                }
            }
        }

        @Override
        public void error(String error) {
            if (mView != null) {
                mView.hide();
                mView.showMsg(error);
            }
        }
    };
    /**
     * Reports the result of deleteContacts and closes the screen with a deletion message on
     * success.
     */
    private IBaseInteraction.BaseListener<Boolean> deleteListener = new IBaseInteraction.BaseListener<Boolean>() {
        @Override
        public void success(Boolean aBoolean) {
            if (mView != null) {
                mView.hide();
                mView.showMsgAndClose("删除成功");
            }
        }

        @Override
        public void error(String error) {
            if (mView != null) {
                mView.hide();
                mView.showMsg(error);
            }
        }
    };
    /**
     * Raw contact id from the read; it stays 0 until detailListener succeeds.
     */
    private long rawContactId;

    public ContactsEditPresentImpl(ContactsEditView v) {
        this.mView = v;
        mInteraction = new ContactsInteractionImpl(mView.getContext());
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onStart() {
        // The read runs once per presenter, so later onStart calls keep the fields as edited.
        if (isFirst) {
            mView.show();
            Intent intent = mView.getIntent();
            // If the intent carries no id, -1 is passed to readContacts unchanged.
            long contactId = intent.getLongExtra("contacts_data_id", -1);
            mInteraction.readContacts(contactId, detailListener);
            isFirst = false;
        }
    }

    //更改联系人头像
    @Override
    public void selectPhoto() {
        PhotoSelectDialog dialog = new PhotoSelectDialog();
        dialog.setSelectCallBack(this);
        dialog.show(mView.getManager());
    }

    @Override
    public void onResult(Bitmap bitmap, String photoPath) {
        mView.setAvatar(bitmap);
        byte[] bytes = ImageUtil.getImageBytes(bitmap);
        // With no avatar item yet, the picture is only shown and is not kept for save.
        if (avatarEntity != null) {
            avatarEntity.setAvatarBytes(bytes);
            avatarEntity.setAvatar(bitmap);
        }
    }

    @Override
    public void save() {
        List<ContactsItemEntity> inputPhones = mView.getItemPhones();
        List<ContactsItemEntity> inputMails = mView.getItemMails();
        List<Long> delete = mView.getDelete();
        ContactsItemEntity itemName = mView.getNameValue();
        ContactsItemEntity itemAddress = mView.getAddressValue();
        ContactsItemEntity itemCompany = mView.getCompanyValue();
        ContactsItemEntity itemRemarks = mView.getRemarksValue();

        // Needs a non-empty name and at least one phone item before anything is sent.
        if (TextUtils.isEmpty(itemName.getValue())) {
            mView.showMsg(mView.getString(R.string.tips_input_name));
        } else if (inputPhones == null || inputPhones.isEmpty()) {
            mView.showMsg(mView.getString(R.string.tips_input_phone));
        } else {
            mView.show();
            // Passes avatarEntity as the avatar item and the view's list of ids to delete,
            // together with rawContactId from the read.
            mInteraction.updateContacts(itemName, itemAddress, itemCompany, avatarEntity, inputPhones, inputMails, itemRemarks, delete, rawContactId, this);
        }
    }

    @Override
    public void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
        builder.setMessage("确定删除该联系人吗?");
        builder.setTitle("删除");
        // A null listener on the negative button just closes the dialog.
        builder.setNegativeButton("取消", null);
        // The presenter itself handles the positive button, so onClick below runs only for it.
        builder.setPositiveButton("删除", this);
        builder.create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mView.show();
        // Uses the raw contact id from the stored map, the same value held in rawContactId.
        mInteraction.deleteContacts(contactsMap.get(IContactsInteraction.RAW_CONTACT).getId(), deleteListener);
    }

    /**
     * Listener for updateContacts from save; delete results go to deleteListener instead.
     */
    @Override
    public void success(Boolean aBoolean) {
        if (mView != null) {
            mView.hide();
            mView.showMsgAndClose("保存成功");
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
