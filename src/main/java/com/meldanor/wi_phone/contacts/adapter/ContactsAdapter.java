/*
 * RecyclerView adapter for contact rows in two modes, fixed by the constructor used. In browse
 * mode (no listener) the check box is hidden and tapping a name opens the detail screen. In select
 * mode a tap toggles the row's selection and reports the new selected count to the listener.
 * setList sorts and stores the data. matching narrows the shown list without losing the full set.
 * getIndex maps a side bar letter to a row position for scrolling.
 */
package com.meldanor.wi_phone.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.ContactsDetailActivity;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人Adapter
 */

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.Holder> {


    /**
     * mList is what is shown; mAllContacts is the full set that matching filters from. After
     * setList both refer to the same list object.
     */
    private List<ContactsEntity> mList;//数据
    private List<ContactsEntity> mAllContacts;//模糊查询匹配数据
    /**
     * True only for the no-argument constructor; fixed for the adapter's lifetime.
     */
    private boolean isContactsFragment;//当前是否是在通讯录Fragment里面
    /**
     * Null in browse mode; onClick chooses its behavior by whether this is set.
     */
    private ContactsOnClickListener listener;//点击事件



    public ContactsAdapter() {
        mList = new ArrayList<>();
        mAllContacts = new ArrayList<>();
        isContactsFragment = true;
    }

    public ContactsAdapter(ContactsOnClickListener listener) {
        mList = new ArrayList<>();
        mAllContacts = new ArrayList<>();
        this.listener = listener;
        isContactsFragment = false;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ContactsEntity entity = mList.get(position);
        // Shows the letter header only on the first row of each initial group. For example,
        // initials A, A, B show headers at rows 0 and 2 and hide row 1. This relies on the list
        // being sorted.
        if (position != 0 && mList.get(position - 1).getInitial().equals(entity.getInitial())) {
            holder.tvIndex.setVisibility(View.GONE);
        } else {
            holder.tvIndex.setText(entity.getInitial());
            holder.tvIndex.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(entity.getName());
        // The entity's flag drives the check image's selected state.
        holder.ivCheck.setSelected(entity.isSelect());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface ContactsOnClickListener {
        /**
         * Receives the number of selected rows in the shown list after each toggle.
         */
        void onItemClick(int count);
    }

    /**
     * 清空
     */
    public void clean() {
        // Walks mList, the rows currently shown, and redraws every row.
        for (ContactsEntity entity : mList) {
            entity.setSelect(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中数据
     *
     * @return
     */
    public ArrayList<String> getSelectList() {
        ArrayList<String> list = new ArrayList<>();
        // Collects phone numbers, not names, in list order.
        for (ContactsEntity entity : mList) {
            if (entity.isSelect()) {
                list.add(entity.getTelphone());
            }
        }
        return list;
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setList(List<ContactsEntity> list) {
        if (list != null) {
            // Sorts the caller's list in place by ContactsEntity's natural order; the headers and
            // getIndex depend on this order.
            Collections.sort(list);
            if (!mList.isEmpty()) {
                mList.clear();
            }
            if (!mAllContacts.isEmpty()) {
                mAllContacts.clear();
            }
            // The adapter keeps the caller's list object, not a copy.
            mList = list;
            mAllContacts = list;
            notifyDataSetChanged();
        }
    }

    /**
     * 模糊匹配关键字
     */
    public void matching(String key) {
        List<ContactsEntity> matched = new ArrayList<>();
        // A null or empty key shows the full set again.
        if (TextUtils.isEmpty(key)) {
            matched = mAllContacts;
        } else {
            matched.clear();
            for (ContactsEntity entity : mAllContacts) {
                String name = entity.getName();//姓名
                String spell = entity.getSpell();//拼音
                String phone = entity.getTelphone();//号码
                // Name and phone match by substring, pinyin only by prefix, and all matching is
                // case-sensitive. For example, key "zh" matches spell "zhang" but not "azh".
                if (name.contains(key) || spell.startsWith(key) || phone.contains(key)) {
                    matched.add(entity);
                }
            }
        }
        mList = matched;
        notifyDataSetChanged();
    }

    /**
     * 获取索引区域跳转到指定的位置
     *
     * @param index
     */
    public int getIndex(String index) {
        for (ContactsEntity entity : mList) {
            // The letter comparison ignores case. The position of the first matching entry is
            // returned, or 0 when there is none, the same as the first row.
            if (entity.getInitial().equalsIgnoreCase(index)) {
                return mList.indexOf(entity);
            }
        }
        return 0;
    }

    /**
     * An inner class so it can read the adapter's mode, listener and list.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.item_contacts_tv_index)
        TextView tvIndex;
        @BindView(R.id.item_contacts_tv_name)
        TextView tvName;
        @BindView(R.id.item_contacts_iv_check)
        ImageView ivCheck;

        Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Only the name text is clickable, not the whole row.
            tvName.setOnClickListener(this);
            if (isContactsFragment) {
                ivCheck.setVisibility(View.GONE);
            } else {
                ivCheck.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                boolean isSelect = !mList.get(getAdapterPosition()).isSelect();
                mList.get(getAdapterPosition()).setSelect(isSelect);
                notifyItemChanged(getAdapterPosition());
                // Counts selections across the whole shown list after the toggle, not just the
                // changed row.
                int count = 0;
                for (ContactsEntity entity : mList) {
                    if (entity.isSelect()){
                        count++;
                    }
                }
                listener.onItemClick(count);
            }else {
                Context context = v.getContext();
                Intent intent = new Intent(context,ContactsDetailActivity.class);
                // The contact id goes to the detail screen as a Long extra under
                // "contacts_data_id".
                Long id = mList.get(getLayoutPosition()).getContactID();
                intent.putExtra("contacts_data_id",id);
                context.startActivity(intent);
            }
        }
    }
}
