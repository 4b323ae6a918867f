/*
 * Backs the contact picker. The adapter is built with this presenter as its click listener and is
 * filled from the interaction's contacts list on every start. On each item click it reports the
 * running selection count to the view. getSelectContacts reads the chosen entries back from the
 * adapter, and clean clears them.
 */
package com.meldanor.wi_phone.contacts.present;

import android.support.v7.widget.RecyclerView;

import com.meldanor.wi_phone.contacts.adapter.ContactsAdapter;
import com.meldanor.wi_phone.contacts.model.ContactsInteractionImpl;
import com.meldanor.wi_phone.contacts.view.ContactsSelectView;

import java.util.ArrayList;

public class ContactsSelectPresentImpl implements IContactsSelectPresent, ContactsAdapter.ContactsOnClickListener {

    private ContactsSelectView mView;
    private ContactsAdapter mAdapter;
    private ContactsInteractionImpl mInteraction;

    public ContactsSelectPresentImpl(ContactsSelectView v) {
        mView = v;
        mAdapter = new ContactsAdapter(this);
        mInteraction = new ContactsInteractionImpl();
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onStart() {
        // Reloads the list on each start, not only the first.
        mAdapter.setList(mInteraction.getContactsList());
    }

    @Override
    public void attachView(RecyclerView recyclerView) {
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public int getIndex(String index) {
        return mAdapter.getIndex(index);
    }

    @Override
    public void matching(String key) {
        mAdapter.matching(key);
    }

    @Override
    public ArrayList<String> getSelectContacts() {
        return mAdapter.getSelectList();
    }

    @Override
    public void clean() {
        mAdapter.clean();
    }

    @Override
    public void onItemClick(int count) {
        mView.count(count);
    }
}
