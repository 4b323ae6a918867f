/*
 * Shows one conversation and lets the user send a reply, acting as the passive view for a
 * presenter that does the work. init builds the presenter and hands it the message RecyclerView.
 * The presenter then calls back through the view methods to toggle the progress bar, read and
 * clear the typed text, set the title and scroll the list. The peer's number arrives in the
 * launching intent under "sms_contacts_phone", and the same key passes it on to the contact
 * details screen. onStart and onDestroy are forwarded to the presenter.
 */
package com.meldanor.wi_phone.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.contacts.ContactsDetailActivity;
import com.meldanor.wi_phone.sms.present.ISmsDetailPresent;
import com.meldanor.wi_phone.sms.present.SmsDetailPresentImpl;
import com.meldanor.wi_phone.sms.view.SmsDetailView;

public class SmsDetailActivity extends CommonActivity implements SmsDetailView {

    @BindView(R.id.sms_detail_et_content)
    EditText etContent;
    @BindView(R.id.sms_detail_rv_list)
    RecyclerView rvList;
    @BindView(R.id.sms_detail_progress)
    ContentLoadingProgressBar mProgress;
    @BindView(R.id.sms_detail_tv_title)
    TextView tvTitle;
    private ISmsDetailPresent mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_detail);
        // Binding must follow setContentView so the views exist, and must come before init, which
        // passes rvList to the presenter.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mPresent = new SmsDetailPresentImpl(this);
        mPresent.attachView(rvList);
    }

    @OnClick({R.id.sms_detail_tv_info, R.id.sms_detail_tv_send})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.sms_detail_tv_send:
                // The keyboard is hidden before sending so it does not cover the list.
                hideSoftWareKey();
                mPresent.send();
                break;
            case R.id.sms_detail_tv_info:
                Intent intent = new Intent(this, ContactsDetailActivity.class);
                // The same extra key is reused, so the contact screen receives the number this
                // activity was opened with.
                intent.putExtra("sms_contacts_phone", getContactsPhone());
                startActivity(intent);
                break;
        }
    }


    @Override
    public void showMsg(String msg) {
        showMessage(msg);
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
    public String getContent() {
        return etContent.getText().toString();
    }

    @Override
    protected void onStart() {
        // The presenter is started before super.onStart, unlike SmsNewActivity, which starts it
        // after.
        mPresent.onStart();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        mPresent.onDestroy();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ContentResolver getResolver() {
        return getContentResolver();
    }

    @Override
    public String getContactsPhone() {
        Intent intent = getIntent();
        // A null intent yields "". If the extra is absent, getStringExtra returns null, so callers
        // can see either value.
        return intent == null ? "" : intent.getStringExtra("sms_contacts_phone");
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void inputClean() {
        // Clears the input, usually after a send.
        etContent.setText("");
    }

    @Override
    public void scrollTo(int position) {
        rvList.scrollToPosition(position);
    }
}
