/*
 * Fills the read-only contact detail screen. onStart works out a contact id from the intent,
 * falling back to a lookup by the SMS phone number. It then either shows only that number in the
 * non-edit state or asks the interaction to read the contact. The presenter listens for that read
 * and copies phone, mail, name, address, avatar and remarks from the returned map into the view.
 */
package com.meldanor.wi_phone.contacts.present;

import android.content.Intent;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;
import com.meldanor.wi_phone.contacts.model.ContactsInteractionImpl;
import com.meldanor.wi_phone.contacts.model.IContactsInteraction;
import com.meldanor.wi_phone.contacts.view.ContactsDetailView;
import com.meldanor.wi_phone.utils.ContactsManager;

import java.util.Map;

public class ContactsDetailPresentImpl implements IContactsDetailPresent, IBaseInteraction.BaseListener<Map<String, ContactsItemEntity>> {

    private ContactsDetailView mView;
    private IContactsInteraction mInteraction;
    /**
     * Number from the SMS intent, kept for the case where no contact id is found.
     */
    private String phone;

    public ContactsDetailPresentImpl(ContactsDetailView v) {
        this.mView = v;
        mInteraction = new ContactsInteractionImpl(mView.getContext());
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onStart() {
        Intent intent = mView.getIntent();
        // -1 means no id came with the intent. The contact is then looked up by the phone number
        // from the SMS intent, and the id found is put in the intent that 编辑 hands on.
        long id = intent.getLongExtra("contacts_data_id", -1);

        if (id == -1) {
            phone = intent.getStringExtra("sms_contacts_phone");
            ContactsEntity contact = ContactsManager.getInstance().getContact(phone);
            if (contact != null) {
                id = contact.getContactID();
                intent.putExtra("contacts_data_id", id);
            }
        }
        // Still -1 here means neither the intent nor the lookup gave an id, so only the number is
        // shown and editing is switched off.
        if (id == -1) {
            mView.setPhone(phone);
            mView.setEditState(false);
        } else {
            mView.setEditState(true);
            mView.show();
            mInteraction.readContacts(id, this);
        }
    }

    @Override
    public void success(Map<String, ContactsItemEntity> map) {
        if (mView != null) {
            mView.hide();
            // Each entry is read by its interface key. The company entry is not copied into this
            // view.
            mView.setPhone(map.get(IContactsInteraction.PHONE).getValue());
            mView.setMail(map.get(IContactsInteraction.EMAIL).getValue());
            mView.setName(map.get(IContactsInteraction.NAME).getValue());
            mView.setAddress(map.get(IContactsInteraction.ADDRESS).getValue());
            mView.setAvatar(map.get(IContactsInteraction.AVATAR).getAvatar());
            mView.setRemarks(map.get(IContactsInteraction.REMARKS).getValue());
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
