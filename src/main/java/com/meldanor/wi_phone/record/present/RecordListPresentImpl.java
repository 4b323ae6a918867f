/*
 * Drives a call-log list screen. It picks the all-calls or missed-calls adapter from the view's
 * type, reloads the log when the screen is shown, on refresh, or when one of three broadcasts
 * arrives, and opens the detail screen when a row is clicked. Each load shows progress and checks
 * READ_CALL_LOG before it queries. On success the adapter gets the full list and does its own
 * filtering. register has to run before onDestroy, since unregisterReceiver throws for a receiver
 * that was never registered.
 */
package com.meldanor.wi_phone.record.present;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.record.RecordDetailActivity;
import com.meldanor.wi_phone.record.adapter.RecordAdapter;
import com.meldanor.wi_phone.record.adapter.RecordAllAdapter;
import com.meldanor.wi_phone.record.adapter.RecordNoAnswerAdapter;
import com.meldanor.wi_phone.record.model.IRecordInteraction;
import com.meldanor.wi_phone.record.model.RecordInteractionImpl;
import com.meldanor.wi_phone.record.view.RecordListView;
import com.meldanor.wi_phone.utils.Logger;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * <pre>
 *     desc   : 通话记录逻辑处理实现类
 * </pre>
 */
public class RecordListPresentImpl implements IRecordListPresent,
        RecordAdapter.OnItemClickListener,
        IBaseInteraction.BaseListener<List<ContactsEntity>> {
    private static final String TAG = RecordListPresentImpl.class.getSimpleName();

    private RecordListView mView;

    private RecordAdapter mAdapter;

    private IRecordInteraction mInteraction;

    /**
     * Registered in register and unregistered in onDestroy.
     */
    private CallLogReceiver mReceiver;
    private IntentFilter mIntentFilter;

    public RecordListPresentImpl(RecordListView view) {
        mInteraction = new RecordInteractionImpl();

        mView = view;
        mReceiver = new CallLogReceiver();
        mIntentFilter = new IntentFilter();
        // All three actions lead to the same reload in CallLogReceiver.
        mIntentFilter.addAction("com.shlj.wiphonetest.CallLog.Receiver");
        mIntentFilter.addAction("com.shlj.wiphonetest.CallLogOk.Receiver");
        mIntentFilter.addAction("com.shlj.wiphonetest.ContactAdd.Receiver");

        // 初始化适配器：类型 0 为全部通话记录，否则为未接来电
        if (mView.getType() == RecordAdapter.ALL) {
            mAdapter = new RecordAllAdapter(this);
        } else {
            // Constructing this adapter also registers it with RecordFragment as its control
            // listener.
            mAdapter = new RecordNoAnswerAdapter(this);
        }
    }

    @Override
    public void onDestroy() {
        mView.getContext().unregisterReceiver(mReceiver);
    }

    /**
     * Does nothing; loading starts from onShow, refresh or the receiver.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void attachView(RecyclerView recyclerView) {
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void refresh() {
        loadCallLogs();
    }

    @Override
    public void register() {
        mView.getContext().registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onShow() {
        Logger.d(TAG, "onShow");
        loadCallLogs();
    }

    @Override
    public boolean checkPermission() {
        // Returns false when mView is null, which sends loadCallLogs down the error path.
        return null != mView
                && AndPermission.hasPermission(mView.getContext(), Manifest.permission.READ_CALL_LOG);
    }

    @Override
    public void onClick(String name, String phone) {
        // RecordDetailPresentImpl's constructor reads these two extras back; a null phone leaves
        // its number null.
        Intent intent = new Intent(mView.getContext(), RecordDetailActivity.class);
        intent.putExtra("record_name", name);
        intent.putExtra("record_phone", phone);
        mView.getContext().startActivity(intent);
    }

    @Override
    public void success(List<ContactsEntity> list) {
        // Whichever adapter is attached receives the unfiltered list; RecordNoAnswerAdapter keeps
        // only missed calls.
        if (null != mView)
            mView.hide();
        if (null != mAdapter)
            mAdapter.setList(list);
    }

    @Override
    public void error(String msg) {
        if (null != mView) {
            mView.hide();
            mView.showMsg(msg);
        }
    }

    /**
     * 更新通话记录显示
     */
    private void loadCallLogs() {
        // Progress is shown before the permission check, so each path has to end in success or
        // error, and both of them hide it.
        if (null != mView)
            mView.show();

        if (null != mInteraction) {
            if (checkPermission()) {
                mInteraction.getCallLog(this);
            } else {
                // Reported through the same callback as a failed query, so the view hides progress
                // and shows the message.
                error("没有读取话记录的权限");
                Logger.r(TAG, "没有读取话记录的权限");
            }
        }
    }

    /**
     * An inner class, so it calls the outer presenter's loadCallLogs for every matching action.
     */
    private class CallLogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is checked separately, though all of them end in loadCallLogs.
            if (TextUtils.equals(intent.getAction(), "com.shlj.wiphonetest.CallLog.Receiver")) {
                Logger.d(TAG, "更新通话记录");
                loadCallLogs();
            }
            if (TextUtils.equals(intent.getAction(), "com.shlj.wiphonetest.ContactAdd.Receiver")) {
                loadCallLogs();
            }
            if (TextUtils.equals(intent.getAction(), "com.shlj.wiphonetest.CallLogOk.Receiver")) {
                Logger.d(TAG, "通话记录加载完成");
                loadCallLogs();
            }
        }
    }
}
