/*
 * Presents the new-message screen. On start it prefills a recipient or the body from the launching
 * intent. matching narrows the contact suggestions in mAdapter, and picking a suggestion resets
 * them and adds that contact to the view. The view owns the recipient list: notifyChange copies
 * its names into mContactsAdapter and shows or hides that list. send checks the body, then the
 * recipients, and reports the outcome through this presenter's own listener methods, closing the
 * screen on success.
 */
package com.meldanor.wi_phone.sms.present;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.sms.adapter.SmsNewAdapter;
import com.meldanor.wi_phone.sms.adapter.SmsNewContactsAdapter;
import com.meldanor.wi_phone.sms.model.ISmsInteraction;
import com.meldanor.wi_phone.sms.model.SmsInteractionImpl;
import com.meldanor.wi_phone.sms.view.SmsNewView;
import com.meldanor.wi_phone.utils.ContactsManager;

import java.util.ArrayList;

public class SmsNewPresentImpl implements ISmsNewPresent, IBaseInteraction.BaseListener<Boolean>, SmsNewAdapter.SmsContactsOnClickListener {
    private SmsNewView mView;
    private ISmsInteraction mInteraction;
    private SmsNewAdapter mAdapter;
    private SmsNewContactsAdapter mContactsAdapter;


    /**
     * Passes itself to SmsNewAdapter so that taps on a suggestion reach itemOnClick.
     */
    public SmsNewPresentImpl(SmsNewView view) {
        this.mView = view;
        mInteraction = new SmsInteractionImpl(mView.getContext());
        mAdapter = new SmsNewAdapter(this);
        mContactsAdapter = new SmsNewContactsAdapter();
    }

    @Override
    public void onDestroy() {
        // With the view cleared, late send results do nothing. No observer or receiver is
        // registered here, so nothing else needs releasing.
        mView = null;
    }

    @Override
    public void onStart() {
        Intent intent = mView.getIntent();
        if (intent != null) {
            String phone = intent.getStringExtra("sms_number");
            String content = intent.getStringExtra("sms_content");
            // A number takes priority: when one is present, the content extra is ignored.
            if (!TextUtils.isEmpty(phone)) {
                ContactsEntity entity = ContactsManager.getInstance().getContact(phone);
                // A known number uses the stored contact from ContactsManager. An unknown number
                // is wrapped in a bare entity holding only the phone, so it can still be a
                // recipient.
                if (entity != null) {
                    mView.setContacts(entity);
                } else {
                    ContactsEntity unknown = new ContactsEntity();
                    unknown.setTelphone(phone);
                    mView.setContacts(unknown);
                }
            } else if (!TextUtils.isEmpty(content)) {
                mView.setContent(content);
            }
        }
    }

    @Override
    public void send() {
        String sender = DiskCacheHelper.getPhone();
        String content = mView.getSmsContent();
        ArrayList<String> list = mView.getReceivers();
        // Checks run in order: empty body first, then no recipients. Progress is shown and the
        // send started only when both checks pass.
        if (TextUtils.isEmpty(content)) {
            mView.showMsg("短信内容不能为空");
        } else if (list.isEmpty()) {
            mView.showMsg("请输入联系人");
        } else {
            mView.show();
            mInteraction.sendSms(sender, list, content, this);
        }
    }

    @Override
    public void matching(String key) {
        mAdapter.matching(key);
    }

    @Override
    public void attachView(RecyclerView recyclerView, RecyclerView rvContactsLayout) {
        recyclerView.setAdapter(mAdapter);
        mContactsAdapter.setItemOnClickListener(new SmsNewContactsAdapter.ItemOnClickListener() {
            @Override
            public void onClick(int position) {
                // Tapping a recipient removes that position from the view. The list is then shown
                // or hidden by mContactsAdapter's current item count.
                mView.remove(position);
                mView.showList(mContactsAdapter.getItemCount() != 0);
            }
        });
        rvContactsLayout.setAdapter(mContactsAdapter);
    }

    @Override
    public void notifyChange() {
        // Both steps read mView.getNames(). For example, after the last recipient is removed, the
        // list is hidden and the adapter receives an empty list.
        mView.showList(!mView.getNames().isEmpty());
        mContactsAdapter.setList(mView.getNames());
    }


    @Override
    public void success(Boolean aBoolean) {
        if (mView != null) {
            mView.hide();
            // On success the message is shown and the screen closes; on error the screen stays
            // open.
            mView.showMsgAndClose("发送成功");
        }
    }

    @Override
    public void error(String error) {
        if (mView != null) {
            mView.hide();
            mView.showMsg(error);
        }
    }

    @Override
    public void itemOnClick(ContactsEntity entity) {
        // Resets the suggestion adapter, then hands the picked contact to the view as a recipient.
        mAdapter.reset();
        mView.setContacts(entity);
    }
}
