/*
 * Shows only missed calls from a call-log list and lets the user select rows and delete them.
 * setList keeps just the entries whose call type is missed, and onBindView fills each row with the
 * name or number, the location text and the selection state. The constructor stores the newest
 * instance in a static field and registers it with RecordFragment, so the fragment's select,
 * select-all, checkbox and delete commands reach the adapter created last. Selection lives in each
 * entity's select flag, which haveChecked and delete read.
 */
package com.meldanor.wi_phone.record.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;

import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.record.RecordControlListener;
import com.meldanor.wi_phone.record.RecordFragment;
import com.meldanor.wi_phone.utils.PhoneNumberLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 未接电话记录适配器
 * </pre>
 */
public class RecordNoAnswerAdapter extends RecordAdapter implements RecordControlListener {

    /**
     * Holds the adapter constructed last; setControlListener hands this one to RecordFragment.
     */
    private static RecordNoAnswerAdapter sInstance;

    // 多选状态
    private int mCheckBoxVisibility = View.GONE;

    public RecordNoAnswerAdapter(OnItemClickListener listener) {
        super(listener);
        sInstance = this;
        setControlListener();
    }

    /**
     * Before any adapter has been constructed, this passes null to RecordFragment.
     */
    public static void setControlListener() {
        RecordFragment.setControlListener(sInstance);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onBindView(Holder holder, int position) {
        // mCheckBoxVisibility is View.GONE or View.VISIBLE, set by showCheckBox, and applies to
        // every row alike.
        holder.cbSelect.setVisibility(mCheckBoxVisibility);

        ContactsEntity entity = mList.get(position);
        String name = entity.getName();

        holder.tvTime.setText(entity.getCallLogTime());

        // With no saved name, the number takes the name slot and the info line reads as an unsaved
        // number.
        if (TextUtils.isEmpty(name)) {
            holder.tvName.setText(entity.getTelphone());
            holder.tvInfo.setText("未保存的号码");
        } else {
            holder.tvName.setText(name);
            String numAttr = entity.getAttribution();
            // A stored attribution is used first; otherwise PhoneNumberLocationManager is queried
            // again on every bind of the row, such as each time it scrolls back into view.
            if (TextUtils.isEmpty(numAttr))
                numAttr = PhoneNumberLocationManager.query(entity.getTelphone());
            holder.tvInfo.setText(entity.getTelphone() + "   " + numAttr);
        }

        // 设置跑马灯
        holder.tvName.setSelected(true);
        holder.ivArrow.setSelected(true);

        // 设置CheckBox选中状态
        holder.cbSelect.setChecked(entity.isSelect());
    }

    /**
     * CheckBox发生变化时会统一在此处理
     *
     * @param position 当前选中的位置
     * @param isChecked 是否选中
     */
    @Override
    public void checkedChanged(int position, boolean isChecked) {
        // Only the entity at position passes the identity test, so only its flag changes;
        // refreshItem then redraws just that row.
        ContactsEntity cur = mList.get(position);
        for (ContactsEntity entity : mList) {
            if (cur == entity) {
                cur.setSelect(isChecked);
                entity.setSelect(isChecked);
            }
        }
        refreshItem(position);
    }

    @Override
    public boolean haveChecked() {
        boolean isCheck = false;
        // Stops at the first selected entity and returns false for an empty list.
        for (ContactsEntity entity : mList) {
            if (entity.isSelect()) {
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }

    @Override
    public void selectAll(boolean isAll) {
        for (ContactsEntity entity : mList)
            entity.setSelect(isAll);
        notifyDataSetChanged();
    }

    @Override
    public void showCheckBox(boolean isShow) {
        mCheckBoxVisibility = isShow ? View.VISIBLE : View.GONE;
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void delete() {
        // Matches are collected and removed after the loop, because removing from mList inside the
        // for-each would throw ConcurrentModificationException.
        List<ContactsEntity> delList = new ArrayList<>();
        for (ContactsEntity entity : mList) {
            if (entity.isSelect()) {
                delList.add(entity);
                ContentResolver cr = App.getContext().getContentResolver();
                // Deletes only this number's missed rows; its answered and outgoing calls stay. A
                // number selected twice just runs the delete again.
                cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=? AND "
                                + CallLog.Calls.TYPE + "=?",
                        new String[]{entity.getTelphone(), String.valueOf(CallLog.Calls.MISSED_TYPE)});
            }
        }
        mList.removeAll(delList);
        notifyDataSetChanged();
        // Called after both the list and the view have been updated.
        sStateListener.complete();
    }

    @Override
    public void setList(List<ContactsEntity> list) {
        // A null list keeps the current rows, while an empty list clears them.
        if (null == list)
            return;
        if (!mList.isEmpty())
            mList.clear();

        for (ContactsEntity entity : list) {
            // 如果通话记录类型为未接
            if (entity.getCallLogType() == CallLog.Calls.MISSED_TYPE)
                mList.add(entity);
        }
        notifyDataSetChanged();
    }
}
