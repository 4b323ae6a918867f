/*
 * Shows a list of SMS entries in a RecyclerView, each row with an optional selection checkbox and
 * an unread marker, and reports selection changes to a SmsChangeListener. The selected flag lives
 * on each SmsEntity in mList, so setShow, selectAll, checkbox toggles and delete all read and
 * write that shared state. Ticking a box updates the entity and tells the listener whether any row
 * is selected; on a later main-loop pass it then refreshes that row and reports whether all rows
 * are selected. delete removes the selected rows, calls the listener's delete for each one, then
 * calls complete.
 */
package com.meldanor.wi_phone.sms.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.sms.SmsDetailActivity;
import com.meldanor.wi_phone.sms.database.SmsDBConsts;
import com.meldanor.wi_phone.sms.entity.SmsEntity;

import java.util.ArrayList;
import java.util.List;

public class SmsAdapter extends RecyclerView.Adapter<SmsAdapter.Holder> {

    private List<SmsEntity> mList = new ArrayList<>();
    private SmsChangeListener listener;
    /**
     * Checkbox visibility shared by every row and applied at bind time; it starts hidden (GONE).
     */
    private int mCheckBoxVisibility = View.GONE;

    public SmsAdapter(SmsChangeListener smsChangeListener) {
        listener = smsChangeListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SmsEntity entity = mList.get(position);
        holder.tvCreated.setText(entity.getTime());
        holder.tvContent.setText(entity.getBody());
        holder.tvName.setText(entity.getDisplayName());
        holder.cbSelect.setVisibility(mCheckBoxVisibility);
        // The checkbox listener is already attached, so this call fires onCheckedChanged whenever
        // the recycled box held a different value.
        holder.cbSelect.setChecked(entity.getSelected());
        // The unread marker shows only when the read flag equals READ_NO; any other value hides
        // it.
        holder.mRead.setVisibility(entity.getRead() == SmsDBConsts.READ_NO ? View.VISIBLE : View.GONE);
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the caller's list object itself
     * becomes mList.
     */
    public void setList(List<SmsEntity> list) {
        if (list != null) {
            mList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * 显示/隐藏 全选框
     *
     * @param show
     */
    public void setShow(boolean show) {
        mCheckBoxVisibility = show ? View.VISIBLE : View.GONE;
        // Hiding the checkboxes also clears every selection, so a later delete removes nothing
        // until rows are selected again.
        if (!show) {
            for (SmsEntity contactsEntity : mList) {
                contactsEntity.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 全选、或全不选
     *
     * @param select
     */
    public void selectAll(boolean select) {
        // Sets one flag on every entry and rebinds all rows; the checkboxes show the new state
        // only if setShow has made them visible.
        for (SmsEntity contactsEntity : mList) {
            contactsEntity.setSelected(select);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void delete() {
        // Selected entries are gathered first and removed after the loop, because removing from
        // mList while iterating it would throw ConcurrentModificationException.
        List<SmsEntity> entityList = new ArrayList<>();
        for (SmsEntity entity : mList) {
            if (entity.getSelected()) {
                listener.delete(entity.getThread_id());
                entityList.add(entity);
            }
        }
        mList.removeAll(entityList);
        notifyDataSetChanged();
        // complete is called once, after all per-entry deletes and the list refresh, even when
        // nothing was selected.
        listener.complete();
    }

    /**
     * Returns true for an empty list, since no entry fails the check.
     */
    private boolean isAllSelected() {
        for (SmsEntity entity : mList) {
            if (!entity.getSelected())
                return false;
        }
        return true;
    }

    /**
     * Returns false for an empty list.
     */
    private boolean hasSelected() {
        for (SmsEntity smsEntity : mList) {
            if (smsEntity.getSelected())
                return true;
        }
        return false;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        @BindView(R.id.item_sms_tv_name) TextView tvName;
        @BindView(R.id.item_sms_tv_content) TextView tvContent;
        @BindView(R.id.item_sms_tv_created) TextView tvCreated;
        @BindView(R.id.item_sms_cb_select) CheckBox cbSelect;
        @BindView(R.id.item_sms_read) View mRead;

        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Binding must come before the checkbox listener is set, because cbSelect stays null
            // until ButterKnife fills it.
            ButterKnife.bind(this, itemView);
            cbSelect.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // Opens the detail screen for the clicked row and passes the entry's address under the
            // key sms_contacts_phone.
            SmsEntity entity = mList.get(getLayoutPosition());
            //查看详情
            Intent intent = new Intent(context, SmsDetailActivity.class);
            intent.putExtra("sms_contacts_phone", entity.getAddress());
            context.startActivity(intent);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SmsEntity entity = mList.get(getLayoutPosition());
            entity.setSelected(isChecked);
            // Reports whether any row is selected after this change; for example, unticking the
            // only ticked row sends false.
            listener.change(hasSelected());
            refreshItem(getLayoutPosition());
        }

        /**
         * RecyclerView更新时，会和onCheckedChanged冲突，形成死循环。
         * 这里通过Handler推迟到下一次消息循环处理
         *
         * @param position
         */
        private void refreshItem(final int position) {
            // The Handler attaches to the current thread's looper, which is the UI thread in this
            // callback. Posting the runnable moves notifyItemChanged and the all-selected check
            // out of the ongoing bind pass.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                    listener.isAll(isAllSelected());
                }
            };
            handler.post(r);
        }
    }

    public interface SmsChangeListener {
        void change(boolean hasSelected);

        void isAll(boolean isAll);

        void delete(long thread_id);

        void complete();
    }
}
