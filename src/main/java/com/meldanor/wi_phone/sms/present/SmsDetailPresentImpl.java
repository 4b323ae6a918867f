/*
 * Drives a single conversation screen. On start it reads the contact's number from the view, loads
 * the contact's display name for the title, and loads every message for that number into the
 * adapter. Sending builds a queued SmsEntity held in sendEntity; the send listener or the
 * broadcast receiver then marks it sent or failed, appends it and scrolls to the end. The receiver
 * also reloads the conversation when a new-message broadcast arrives. onDestroy unregisters the
 * content observer and the receiver, then drops the view, and the callbacks check mView for null
 * before touching it.
 */
package com.meldanor.wi_phone.sms.present;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.sms.adapter.SmsDetailAdapter;
import com.meldanor.wi_phone.sms.entity.SmsEntity;
import com.meldanor.wi_phone.sms.model.ISmsInteraction;
import com.meldanor.wi_phone.sms.model.SmsInteractionImpl;
import com.meldanor.wi_phone.sms.view.SmsDetailView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsDetailPresentImpl implements ISmsDetailPresent, IBaseInteraction.BaseListener<List<SmsEntity>> {
    /**
     * Passed as the second argument to loadMessage whenever the full conversation is loaded or
     * reloaded.
     */
    private static final long GET_ALL = 0;
    private SmsDetailView mView;
    private SmsDetailAdapter mAdapter;
    private ISmsInteraction mInteraction;
    private SendReceiver sendReceiver;
    /**
     * Set in onStart; the new-message reload reuses this value, so it stays null until onStart has
     * run.
     */
    private String mPhoneNumber;
    /**
     * The outgoing message of the current send, created in send() and finished by sendListener or
     * SendReceiver. Only one is tracked, so a second send before the first result replaces it.
     */
    private SmsEntity sendEntity;
    /**
     * Receives the loaded contact and puts its display name into the screen title.
     */
    private IBaseInteraction.BaseListener<SmsEntity> contactsListener = new IBaseInteraction.BaseListener<SmsEntity>() {
        @Override
        public void success(SmsEntity smsEntity) {
            if (mView != null) {
                mView.setTitle(smsEntity.getDisplayName());
            }
        }

        @Override
        public void error(String error) {
            if (mView != null) {
                mView.showMsg(error);
            }
        }
    };
    /**
     * Finishes a send started by send(). On either outcome it hides progress, shows a message,
     * sets the final type on sendEntity, appends it to the adapter, clears the input and scrolls
     * to the new last row.
     */
    private IBaseInteraction.BaseListener<Boolean> sendListener = new IBaseInteraction.BaseListener<Boolean>() {
        @Override
        public void success(Boolean aBoolean) {
            if (mView != null) {
                mView.hide();
                mView.showMsg("发送成功");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sendEntity.setType(Sms.MESSAGE_TYPE_SENT);
                } else {
                    sendEntity.setType(Sms.MESSAGE_TYPE_SENT);
                }
                mAdapter.addData(sendEntity);
                mView.inputClean();
                mView.scrollTo(mAdapter.getLastPosition());
            }
        }

        @Override
        public void error(String error) {
            if (mView != null) {
                mView.hide();
                mView.showMsg(error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sendEntity.setType(Sms.MESSAGE_TYPE_FAILED);
                } else {
                    sendEntity.setType(Sms.MESSAGE_TYPE_FAILED);
                }
                mAdapter.addData(sendEntity);
                mView.inputClean();
                mView.scrollTo(mAdapter.getLastPosition());
            }
        }
    };

    /**
     * Registers a content observer through the interaction and one receiver for both the
     * sent-result action and the app's new-message action. onDestroy must be called to undo both
     * registrations.
     */
    public SmsDetailPresentImpl(SmsDetailView view) {
        this.mView = view;
        mAdapter = new SmsDetailAdapter(mView.getContext());
        mInteraction = new SmsInteractionImpl(mView.getContext());
        mInteraction.register(mView.getResolver());
        sendReceiver = new SendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SENT_SMS_ACTION");
        filter.addAction("com.meldanor.wi_phone.params.new_message");
        mView.getContext().registerReceiver(sendReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Both unregister calls need the view's resolver and context, so they must run before
        // mView is cleared.
        mInteraction.unRegister(mView.getResolver());
        mView.getContext().unregisterReceiver(sendReceiver);
        mView = null;
    }

    @Override
    public void onStart() {
        mPhoneNumber = mView.getContactsPhone();
        // Without a number nothing is loaded and no progress is shown.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            mView.showMsg("读取失败，联系人不存在");
        } else {
            mInteraction.loadContact(mPhoneNumber, contactsListener);
            // Progress is hidden by the message load's success or error, not by the contact load.
            mView.show();
            mInteraction.loadMessage(mPhoneNumber, GET_ALL, this);
        }
    }

    @Override
    public void send() {
        String content = mView.getContent();
        String phone = DiskCacheHelper.getPhone();
        // The recipient list always holds exactly one entry. That entry is read from the view
        // again rather than taken from mPhoneNumber.
        ArrayList<String> list = new ArrayList<>();
        list.add(mView.getContactsPhone());
        // Empty content only shows a hint, and sendEntity is left unchanged.
        if (TextUtils.isEmpty(content)) {
            mView.showMsg("请输入短信内容");
        } else {
            mView.show();
            // Each send starts a fresh entity, typed queued and stamped with the current time. Its
            // final type is set when a result arrives.
            sendEntity = new SmsEntity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sendEntity.setType(Sms.MESSAGE_TYPE_QUEUED);
            } else {
                sendEntity.setType(Sms.MESSAGE_TYPE_QUEUED);
            }
            sendEntity.setBody(content);
            sendEntity.setDate(new Date(System.currentTimeMillis()));
            // The number from DiskCacheHelper is passed as the sender argument.
            mInteraction.sendSms(phone, list, content, sendListener);
        }
    }

    @Override
    public void attachView(RecyclerView recyclerView) {
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void success(List<SmsEntity> smsEntities) {
        if (mView != null) {
            mView.hide();
            mAdapter.setList(smsEntities);
            mView.scrollTo(mAdapter.getLastPosition());
        }
    }

    @Override
    public void error(String error) {
        if (mView != null) {
            mView.hide();
            mView.showMsg(error);
        }
    }

    /**
     * Handles two broadcasts. The app's new-message action reloads the full conversation for
     * mPhoneNumber. Any other action, which is the sent action given the filter, is judged by its
     * result code.
     */
    private class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.meldanor.wi_phone.params.new_message".equals(action)) {
                mInteraction.loadMessage(mPhoneNumber, GET_ALL, SmsDetailPresentImpl.this);
            } else {
                // Only RESULT_OK counts as sent; every other code marks sendEntity as failed. The
                // entity comes from the most recent send() call.
                switch (getResultCode()) {

                    case Activity.RESULT_OK:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            sendEntity.setType(Sms.MESSAGE_TYPE_SENT);
                        } else {
                            sendEntity.setType(Sms.MESSAGE_TYPE_SENT);
                        }
                        if (mAdapter != null) {
                            mAdapter.addData(sendEntity);
                        }
                        if (mView != null) {
                            mView.inputClean();
                            mView.scrollTo(mAdapter.getLastPosition());
                        }
                        break;
                    default:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            sendEntity.setType(Sms.MESSAGE_TYPE_FAILED);
                        } else {
                            sendEntity.setType(Sms.MESSAGE_TYPE_FAILED);
                        }
                        if (mAdapter != null) {
                            mAdapter.addData(sendEntity);
                        }
                        if (mView != null) {
                            mView.inputClean();
                            mView.scrollTo(mAdapter.getLastPosition());
                        }
                        break;
                }
            }
        }
    }

}
