/*
 * Presents the conversation list. onStart shows progress and loads the list into SmsAdapter, and
 * refresh reloads it without showing progress. register attaches a content observer through the
 * interaction, and onDestroy removes it. Edit mode, select-all and delete are passed on to the
 * adapter, which reports back through the SmsChangeListener methods. Selection changes toggle the
 * delete control, thread ids to delete go to the interaction, and completion leaves edit mode.
 */
package com.meldanor.wi_phone.sms.present;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.sms.adapter.SmsAdapter;
import com.meldanor.wi_phone.sms.entity.SmsEntity;
import com.meldanor.wi_phone.sms.model.ISmsInteraction;
import com.meldanor.wi_phone.sms.model.SmsInteractionImpl;
import com.meldanor.wi_phone.sms.view.SmsView;

import java.util.List;

public class SmsPresentImpl implements ISmsPresent, IBaseInteraction.BaseListener<List<SmsEntity>>, SmsAdapter.SmsChangeListener {
    private SmsView mView;
    private SmsAdapter mAdapter;
    private ISmsInteraction mInteraction;


    /**
     * The content observer is not registered here; register() must be called separately, while
     * onDestroy unregisters it unconditionally.
     */
    public SmsPresentImpl(SmsView view) {
        this.mView = view;
        mAdapter = new SmsAdapter(this);
        mInteraction = new SmsInteractionImpl(mView.getContext());
    }

    @Override
    public void onDestroy() {
        mInteraction.unRegister(mView.getResolver());
        mView = null;
    }

    @Override
    public void onStart() {
        mView.show();
        mInteraction.getSmsList(this);
    }

    @Override
    public void attachView(RecyclerView recyclerView) {
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void refresh() {
        mInteraction.getSmsList(this);
    }

    @Override
    public void register() {
        mInteraction.register(mView.getResolver());
    }

    @Override
    public void edit(boolean isShow) {
        mAdapter.setShow(isShow);
    }

    @Override
    public void delete() {
        mAdapter.delete();
    }

    @Override
    public void selectAll(boolean select) {
        mAdapter.selectAll(select);
    }

    @Override
    public boolean isCanEdit() {
        // Editing is allowed only when the list has at least one row.
        return mAdapter.getItemCount() != 0;
    }

    @Override
    public void success(List<SmsEntity> smsEntities) {
        if (mView != null) {
            mView.hide();
        }
        // An empty result clears the list.
        if (mAdapter != null) {
            mAdapter.setList(smsEntities);
        }
    }

    @Override
    public void error(String error) {
        if (mView != null) {
            mView.hide();
            // A NO_UPDATE error is silent: progress is hidden but no message is shown.
            if (!TextUtils.equals(error, "NO_UPDATE")) {
                mView.showMsg(error);
            }
        }
    }

    @Override
    public void change(boolean isChange) {
        // Adapter selection changes show or hide the view's delete control.
        mView.showDelete(isChange);
    }

    @Override
    public void delete(long threadId) {
        // Each thread id the adapter reports for deletion is passed straight to the interaction.
        mInteraction.delete(threadId);
    }

    @Override
    public void complete() {
        // Once deletion finishes, the view is told and edit mode is switched off through
        // edit(false), which calls setShow(false) on the adapter.
        mView.deleteComplete();
        edit(false);
    }

    @Override
    public void isAll(boolean isAll) {
        // Mirrors the adapter's all-selected state onto the view's select-all control.
        mView.selectAll(isAll);
    }
}
