/*
 * Suggests contacts while the user types a number or name for a new message. The full contact list
 * is loaded and sorted once in the constructor. matching filters it into mList by name substring,
 * spelling prefix or phone substring, and stores the input so that binding can colour every
 * occurrence of it in the phone number. reset empties the suggestions, and a row click passes the
 * chosen contact to the listener.
 */
package com.meldanor.wi_phone.sms.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.contacts.model.ContactsInteractionImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsNewAdapter extends RecyclerView.Adapter<SmsNewAdapter.Holder> {

    private List<ContactsEntity> mList = new ArrayList<>();
    private List<ContactsEntity> mContactsList;
    private SmsContactsOnClickListener listener;
    private String inputNumber;

    public SmsNewAdapter(SmsContactsOnClickListener smsContactsOnClickListener) {
        setSmsContactsOnClickListener(smsContactsOnClickListener);
        // Contacts are fetched and sorted once here; matching only filters this list and never
        // reloads it.
        mContactsList = new ContactsInteractionImpl().getContactsList();
        Collections.sort(mContactsList);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_contacts_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ContactsEntity entity = mList.get(position);
        holder.tvName.setText(entity.getName());
        String phone = entity.getTelphone();
        // Relies on matching having set inputNumber before any row binds. Highlighting runs only
        // for a non-empty input found inside a non-null phone; otherwise the phone is shown plain.
        if (inputNumber.length() > 0 && phone != null && phone.contains(inputNumber)) {
            //存在包含、进行模糊匹配
            SpannableStringBuilder builder = new SpannableStringBuilder(phone);
            int searchFrom = 0;
            int matchStart;
            // Colours each non-overlapping occurrence and resumes the search just past the
            // previous match. For example, input 12 in 1212 marks ranges 0-2 and 2-4, and the loop
            // ends when indexOf returns -1.
            do {
                matchStart = phone.indexOf(inputNumber, searchFrom);
                if (matchStart != -1) {
                    ForegroundColorSpan fgcSpan = new ForegroundColorSpan
                            (ContextCompat.getColor(holder.tvPhone.getContext(), R.color.j_color6));
                    builder.setSpan(fgcSpan, matchStart, matchStart + inputNumber.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    searchFrom = matchStart + inputNumber.length();
                }
            } while (matchStart != -1);
            holder.tvPhone.setText(builder);
        } else {
            holder.tvPhone.setText(phone);
        }
    }

    /**
     * Clears the suggestions only; inputNumber and the full contact list stay as they were.
     */
    public void reset() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void matching(String number) {
        inputNumber = number;
        mList.clear();
        for (ContactsEntity entity : mContactsList) {
            String name = entity.getName();
            String spell = entity.getSpell();
            String phone = entity.getTelphone();
            // A contact matches when its name contains the input, its spell starts with it, or its
            // phone contains it. An empty input therefore matches every contact.
            if (name.contains(number) || spell.startsWith(number) || phone.contains(number)) {
                mList.add(entity);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setSmsContactsOnClickListener(SmsContactsOnClickListener smsContactsOnClickListener) {
        listener = smsContactsOnClickListener;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.item_sms_contacts_tv_name) TextView tvName;
        @BindView(R.id.item_sms_contacts_tv_phone) TextView tvPhone;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Takes the contact at getAdapterPosition; nothing happens when no listener is set.
            if (listener != null)
                listener.itemOnClick(mList.get(getAdapterPosition()));
        }
    }

    public interface SmsContactsOnClickListener {
        void itemOnClick(ContactsEntity entity);
    }
}
