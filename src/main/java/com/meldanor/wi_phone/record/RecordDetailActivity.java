/*
 * Shows the detail of one call record. A presenter fills the list and title and reports progress
 * and messages through this activity's view methods. The SMS button opens a new-message screen
 * prefilled with the presenter's phone number. Start and destroy events are passed on to the
 * presenter.
 */
package com.meldanor.wi_phone.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.record.present.IRecordDetailPresent;
import com.meldanor.wi_phone.record.present.RecordDetailPresentImpl;
import com.meldanor.wi_phone.record.view.RecordDetailView;
import com.meldanor.wi_phone.sms.SmsNewActivity;

public class RecordDetailActivity extends CommonActivity implements RecordDetailView {

    @BindView(R.id.record_detail_rv_list)
    RecyclerView rvList;
    @BindView(R.id.record_detail_tv_title)
    TextView tvTitle;
    @BindView(R.id.record_detail_progress)
    ContentLoadingProgressBar mProgress;

    private IRecordDetailPresent mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);
        // Binding has to come before init, because attachView receives rvList, which is null until
        // bound.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        mPresent = new RecordDetailPresentImpl(this);
        mPresent.attachView(rvList);
    }

    @OnClick(R.id.record_detail_tv_sms)
    void sms() {
        String phone = mPresent.getPhone();
        // If the presenter has no phone number (null or empty), the click does nothing.
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(RecordDetailActivity.this, SmsNewActivity.class);
            // The target screen reads the number under this extra key.
            intent.putExtra("sms_number", phone);
            startActivity(intent);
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
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    protected void onStart() {
        // The presenter's onStart runs before the framework's.
        mPresent.onStart();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before super.onDestroy.
        mPresent.onDestroy();
        super.onDestroy();
    }
}
