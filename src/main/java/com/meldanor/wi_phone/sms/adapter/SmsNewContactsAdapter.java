/*
 * Displays a list of names in a RecyclerView, one inflated row per entry, and reports a tapped
 * row's former position to a listener after removing it.
 */
package com.meldanor.wi_phone.sms.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldanor.wi_phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of chosen recipients. It shows the very list it is given, so a tap removes the
 * recipient from the caller's names list before the listener drops the matching number.
 */
public class SmsNewContactsAdapter extends RecyclerView.Adapter<SmsNewContactsAdapter.Holder> {

    /**
     * Starts empty so getItemCount works before setList; setList replaces it with the caller's
     * list itself, not a copy.
     */
    private List<String> mList = new ArrayList<>();
    private ItemOnClickListener listener;

    /**
     * Notifies a full refresh, since the new list may differ in any row.
     */
    public void setList(List<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        listener = itemOnClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_new_contacts_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.tvName.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_sms_new_contacts_tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at tap time because holders are reused; e.g. in [A, B, C] a tap on B gives 1,
            // the list becomes [A, C], row 1 animates out and the listener receives 1, B's old
            // index.
            int position = getAdapterPosition();
            mList.remove(position);
            notifyItemRemoved(position);
            // The listener is optional; without one the name is still removed.
            if (listener != null) {
                listener.onClick(position);
            }
        }
    }

    public interface ItemOnClickListener {
        void onClick(int position);
    }
}
