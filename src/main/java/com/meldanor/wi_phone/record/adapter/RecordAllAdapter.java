/*
 * Draws the full call-record list from ContactsEntity rows, keeps selection on the entities, and
 * serves as the record fragment's control target for showing checkboxes, selecting all and
 * deleting. The most recently constructed instance registers itself with RecordFragment through a
 * static reference. Deleting removes the selected numbers from the system call log and from the
 * list, then reports completion to the shared state listener.
 */
package com.meldanor.wi_phone.record.adapter;

import android.annotation.SuppressLint;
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

public class RecordAllAdapter extends RecordAdapter implements RecordControlListener {

    //是否显示CheckBox（默认不显示）
    private int mCheckBoxVisibility = View.GONE;

    private static RecordAllAdapter sInstance;

    /**
     * Registers the latest adapter with the fragment; before any adapter exists it passes null.
     */
    public static void setControlListener() {
        RecordFragment.setControlListener(sInstance);
    }

    public RecordAllAdapter(OnItemClickListener listener) {
        super(listener);
        sInstance = this;
        setControlListener();
    }

    //填充数据
    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindView(Holder holder, int position) {
        //设置checkbox是否可见
        holder.cbSelect.setVisibility(mCheckBoxVisibility);

        //获取数据
        ContactsEntity entity = mList.get(position);
        String name = entity.getName();
        String info, attribution;

        //设置通话时间
        holder.tvTime.setText(entity.getCallLogTime());


        //判断联系人信息来设置title和info
        if (TextUtils.isEmpty(name)) {
            holder.tvName.setText(entity.getTelphone());//没有联系人，直接显示号码
            holder.tvInfo.setText("未保存的号码");
        } else {
            holder.tvName.setText(name);
            // Info is the number, three spaces, then the location; the stored attribution wins and
            // the lookup runs only when it is empty.
            attribution = entity.getAttribution();
            if (TextUtils.isEmpty(attribution))
                attribution = PhoneNumberLocationManager.query(entity.getTelphone());//如果拨号记录表中没有归属地，直接计算
            info = entity.getTelphone()+"   "+attribution;
            holder.tvInfo.setText(info);
        }

        //设置check情况
        holder.cbSelect.setChecked(entity.isSelect());

        //设置根据type设置箭头方向
        switch (entity.getCallLogType()) {
            // Outgoing and unknown types use INVISIBLE rather than GONE, so the arrow keeps its
            // space and names stay aligned; missed calls and type 4 also mark the name selected.
            case CallLog.Calls.INCOMING_TYPE: //呼入
                holder.tvName.setSelected(false);
                holder.ivArrow.setVisibility(View.VISIBLE);
                holder.ivArrow.setSelected(true);
                break;
            case CallLog.Calls.OUTGOING_TYPE: //呼出
                holder.tvName.setSelected(false);
                holder.ivArrow.setVisibility(View.INVISIBLE);
                holder.ivArrow.setSelected(false);
                break;
            case CallLog.Calls.MISSED_TYPE: //未接来电
                holder.tvName.setSelected(true);
                holder.ivArrow.setVisibility(View.VISIBLE);
                holder.ivArrow.setSelected(true);
                break;
            case 4: //挂断
                holder.tvName.setSelected(true);
                holder.ivArrow.setVisibility(View.VISIBLE);
                holder.ivArrow.setSelected(true);
                break;
            default:
                holder.tvName.setSelected(false);
                holder.ivArrow.setVisibility(View.INVISIBLE);
                holder.ivArrow.setSelected(false);
                break;
        }
    }

    @Override
    public void checkedChanged(int position, boolean isChecked) {
        // The selection is stored on the entity, so it survives view recycling. refreshItem then
        // refreshes the row and the listener state.
        ContactsEntity entity = mList.get(position);
        entity.setSelect(isChecked);
        refreshItem(position);
    }

    @Override
    public boolean haveChecked() {
        // Stops at the first selected entity; an empty list gives false.
        for (ContactsEntity entity : mList) if (entity.isSelect()) return true;
        return false;
    }

    @Override
    public void selectAll(boolean isAll) {
        // Selection lives on the entities, so rebinding all rows makes every visible checkbox
        // match.
        for (ContactsEntity entity : mList) entity.setSelect(isAll);
        notifyDataSetChanged();
    }

    @Override
    public void showCheckBox(boolean isShow) {
        mCheckBoxVisibility = isShow ? View.VISIBLE : View.GONE;
        notifyDataSetChanged();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void delete() {
        // Selected entities are collected first and removed after the loop, since removing during
        // the for-each would break the iteration.
        List<ContactsEntity> remove = new ArrayList<>();
        for (ContactsEntity entity : mList) {
            if (entity.isSelect()) {
                remove.add(entity);
                // Deletes every call-log row whose number equals this entity's number, not just
                // the shown entry; three calls from one number all go.
                App.getContext().getContentResolver().delete(
                        CallLog.Calls.CONTENT_URI,
                        CallLog.Calls.NUMBER + "=?",
                        new String[]{entity.getTelphone()}
                );
            }
        }
        mList.removeAll(remove);
        notifyDataSetChanged();

        // Runs after the list is already redrawn.
        sStateListener.complete();
    }

    @Override
    public void setList(List<ContactsEntity> list) {
        // A null list is ignored and the current rows stay; otherwise the given list is kept by
        // reference, not copied.
        if (list != null) {
            mList = list;
            notifyDataSetChanged();
        }
    }
}
