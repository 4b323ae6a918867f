/*
 * Loads the call history of one number for the detail screen. The constructor reads the title and
 * number from the view's intent, onStart shows progress and requests the records, and success or
 * error hides progress and then fills the adapter or shows the message. attachView has to run to
 * put the adapter into the RecyclerView. After onDestroy drops the view, a late result still
 * reaches the adapter but no view.
 */
package com.meldanor.wi_phone.record.present;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.record.adapter.RecordDetailAdapter;
import com.meldanor.wi_phone.record.model.IRecordInteraction;
import com.meldanor.wi_phone.record.model.RecordInteractionImpl;
import com.meldanor.wi_phone.record.view.RecordDetailView;

import java.util.List;

/**
 * <pre>
 *     desc   : 通话记录详情逻辑处理实现类
 * </pre>
 */
public class RecordDetailPresentImpl implements IRecordDetailPresent,
        IBaseInteraction.BaseListener<List<ContactsEntity>> {

    private RecordDetailView mView;

    private RecordDetailAdapter mAdapter;

    private IRecordInteraction mInteraction;

    private String mPhone;

    /**
     * Reads the extras put by RecordListPresentImpl.onClick. mPhone stays null if "record_phone" is
     * absent.
     */
    public RecordDetailPresentImpl(RecordDetailView view) {
        mView = view;
        mInteraction = new RecordInteractionImpl();
        mAdapter = new RecordDetailAdapter();
        String title = mView.getIntent().getStringExtra("record_name");
        // A missing or empty name falls back to a placeholder title.
        if (TextUtils.isEmpty(title))
            title = "未知人名";
        mView.setTitle(title);
        mPhone = mView.getIntent().getStringExtra("record_phone");
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onStart() {
        if (mView != null) mView.show();
        // The request runs even when mPhone is null; its result comes back on the main thread
        // through success or error.
        mInteraction.getCallLogWithPhone(mPhone, this);
    }

    @Override
    public void attachView(RecyclerView recyclerView) {
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public void success(List<ContactsEntity> list) {
        if (mView != null) mView.hide();
        if (mAdapter != null) mAdapter.setList(list);
    }

    @Override
    public void error(String msg) {
        if (mView != null) {
            mView.hide();
            mView.showMsg(msg);
        }
    }
}
