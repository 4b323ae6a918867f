/*
 * Composes a new message to one or more recipients. Recipients are held in two parallel lists,
 * numbers and display names. Both are replaced when ContactsSelectActivity returns, and both grow
 * by one when the presenter picks a search match through setContacts. Every change calls
 * presenter.notifyChange to redraw the horizontal recipient row. Text typed in the recipient field
 * reaches the presenter through search. On send, the presenter reads getReceivers and
 * getSmsContent, and it may close the screen through showMsgAndClose.
 */
package com.meldanor.wi_phone.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.contacts.ContactsSelectActivity;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.sms.present.ISmsNewPresent;
import com.meldanor.wi_phone.sms.present.SmsNewPresentImpl;
import com.meldanor.wi_phone.sms.view.SmsNewView;
import com.meldanor.wi_phone.utils.ContactsManager;
import com.meldanor.wi_phone.widget.SmsContactsEditText;

import java.util.ArrayList;

public class SmsNewActivity extends CommonActivity implements SmsContactsEditText.AddOnClickListener, SmsNewView, SmsContactsEditText.SearchListener {

    /**
     * The request code pairs the contact-picker launch with its result in onActivityResult.
     */
    private static final int REQUEST = 0x87;
    @BindView(R.id.sms_new_et_to)
    SmsContactsEditText etContacts;
    @BindView(R.id.sms_new_et_content)
    EditText etContent;
    @BindView(R.id.sms_new_rv_list)
    RecyclerView rvList;
    @BindView(R.id.sms_new_progress)
    ContentLoadingProgressBar mProgress;
    @BindView(R.id.sms_new_rv_contacts)
    RecyclerView rvContactLayout;
    private ISmsNewPresent mPresent;
    private ArrayList<String> mPhonesList = new ArrayList<>();
    private ArrayList<String> mNamesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_new);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        etContacts.setAddListener(this);
        etContacts.setSearchListener(this);
        rvContactLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mPresent = new SmsNewPresentImpl(this);
        mPresent.attachView(rvList, rvContactLayout);
    }

    @OnClick({R.id.sms_new_tv_send})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.sms_new_tv_send:
                hideSoftWareKey();
                mPresent.send();
                break;
        }
    }

    @Override
    public void selectContacts() {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        startActivityForResult(intent, REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST && resultCode == RESULT_OK && data != null) {
            // The returned list replaces mPhonesList outright. Names are then rebuilt in the same
            // order, falling back to the number when the contact is unknown or unnamed. For
            // example, picking two numbers where only the first has a saved name gives that name
            // plus the bare second number.
            mPhonesList = data.getStringArrayListExtra("sms_select_contacts_data");
            mNamesList.clear();
            for (String phone : mPhonesList) {
                ContactsEntity contacts = ContactsManager.getInstance().getContact(phone);
                if (contacts == null || TextUtils.isEmpty(contacts.getName())) {
                    mNamesList.add(phone);
                } else {
                    mNamesList.add(contacts.getName());
                }
            }
            mPresent.notifyChange();
        }
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    @Override
    public String getSmsContent() {
        return etContent.getText().toString();
    }

    @Override
    public void show() {
        mProgress.show();
    }

    @Override
    public void hide() {
        mProgress.hide();
    }

    @Override
    protected void onStart() {
        // Here super runs first and the presenter second, the reverse of SmsDetailActivity.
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
    public ArrayList<String> getReceivers() {
        // With nothing chosen, typed text, if any, becomes the single receiver. It is not stored
        // in mPhonesList, so a later call takes the text as it is then.
        if (mPhonesList.isEmpty() && etContacts.length() > 0) {
            ArrayList<String> typed = new ArrayList<>();
            typed.add(etContacts.getText().toString());
            return typed;
        }
        return mPhonesList;
    }

    @Override
    public ArrayList<String> getNames() {
        return mNamesList;
    }

    @Override
    public void setContacts(ContactsEntity entity) {
        // Clearing the search text stops getReceivers from also treating the typed key as a
        // receiver.
        etContacts.setText("");
        mPhonesList.add(entity.getTelphone());
        mNamesList.add(TextUtils.isEmpty(entity.getName()) ? entity.getTelphone() : entity.getName());
        mPresent.notifyChange();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showMsgAndClose(String msg) {
        // finish is deferred to the snackbar's dismissal, so the message stays visible before the
        // screen closes.
        Snackbar.make(getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                close();
            }
        }).show();
    }

    @Override
    public void remove(int position) {
        // Only the number list shrinks here, and mNamesList keeps its entry.
        mPhonesList.remove(position);
    }

    @Override
    public void showList(boolean show) {
        rvContactLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContent(String content) {
        etContent.setText(content);
        // The cursor moves to the end of the inserted text so typing continues after it.
        etContent.setSelection(content.length());
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Toggles whether the recipient field can take focus. The presenter decides when.
        etContacts.setFocusable(focusable);
    }

    @Override
    public void search(String key) {
        mPresent.matching(key);
    }
}
