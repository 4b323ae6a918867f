/*
 * Screen for picking contacts, usually several. A ContactsSelectPresentImpl presenter holds the
 * list, selection and search state. Each tap changes the selection, and count updates the confirm
 * label. The result goes back through setResult under "sms_select_contacts_data". Confirm sends an
 * ArrayList of phone numbers. onResultActivity sends a single phone string under the same key. The
 * data is reloaded on every onStart.
 */
package com.meldanor.wi_phone.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.contacts.present.ContactsSelectPresentImpl;
import com.meldanor.wi_phone.contacts.view.ContactsSelectView;
import com.meldanor.wi_phone.widget.SearchEditText;
import com.meldanor.wi_phone.widget.SideBar;

import java.util.ArrayList;

/**
 * 通讯录选择Activity
 */

public class ContactsSelectActivity extends CommonActivity implements ContactsSelectView, SideBar.OnTouchingLetterChangedListener, SearchEditText.SearchListener {

    @BindView(R.id.contacts_select_et_search)
    SearchEditText etSearch;
    @BindView(R.id.contacts_select_rv_list)
    RecyclerView rvList;
    @BindView(R.id.contacts_select_sb)
    SideBar mSb;
    @BindView(R.id.contacts_select_tv_confirm)
    TextView tvConfirm;
    /**
     * Created in init, before onStart can use it.
     */
    private ContactsSelectPresentImpl mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_select);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The label starts at zero selected and is updated through count.
        tvConfirm.setText(getString(R.string.btn_confirm_number,0));
        mSb.setOnTouchingLetterChangedListener(this);
        etSearch.setSearchListener(this);
        mPresent = new ContactsSelectPresentImpl(this);
        // The list must be attached before onStart asks the presenter to load data.
        mPresent.attachView(rvList);
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so returning to it reloads the list.
        mPresent.onStart();
    }

    @OnClick(R.id.contacts_select_tv_confirm)
    void confirm() {
        ArrayList<String> list = mPresent.getSelectContacts();
        // With nothing selected the screen stays open and only shows a message.
        if (list.isEmpty()) {
            showMsg("请选择联系人");
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("sms_select_contacts_data", list);
            setResult(RESULT_OK, intent);
            // Selection is reset only after the numbers are copied into the result, which holds
            // strings and is unaffected.
            mPresent.clean();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // An unmatched letter gives index 0 and scrolls to the top.
        int index = mPresent.getIndex(s);
        ((LinearLayoutManager) rvList.getLayoutManager()).scrollToPositionWithOffset(index, 0);
    }

    @Override
    public void search(String s) {
        mPresent.matching(s);
    }

    @Override
    public String getKey() {
        return etSearch.getText().toString();
    }

    @Override
    public Context getContext() {
        // The activity is its own Context for the presenter.
        return this;
    }

    @Override
    public void onResultActivity(ContactsEntity entity) {
        Intent intent = new Intent();
        // Same key as in confirm, but a single String rather than a list, so the caller must
        // handle both types.
        intent.putExtra("sms_select_contacts_data", entity.getTelphone());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void count(int count) {
        // The count is filled into a formatted string resource, the same one set to zero in init.
        tvConfirm.setText(getString(R.string.btn_confirm_number,count));
    }
}
