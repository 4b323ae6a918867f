/*
 * Presents the main contacts list and keeps it in step with the system contacts. As a
 * ContentObserver, each change starts a background refresh of the shared ContactsManager cache,
 * sends a broadcast, and gives the adapter a new list on the main thread. onStart loads the cached
 * list, initializing the manager if that list is empty. refresh reinitializes the manager, but
 * only when the read contacts permission has been granted. The RecyclerView, the index lookup and
 * the search matching all go through the single adapter created in the constructor.
 */
package com.meldanor.wi_phone.contacts.present;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.contacts.adapter.ContactsAdapter;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.contacts.view.ContactsView;
import com.meldanor.wi_phone.utils.ContactsManager;
import com.meldanor.wi_phone.utils.Logger;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ContactsPresentImpl extends ContentObserver implements IContactsPresent {

    private static final String TAG = ContactsPresentImpl.class.getSimpleName();
    private ContactsAdapter mAdapter;
    private ContactsView mView;

    public ContactsPresentImpl(ContactsView v) {
        // A null Handler means onChange is delivered on the content resolver's own thread rather
        // than through a looper; the work inside is moved onto Schedulers.io() in any case.
        super(null);
        mView = v;
        mAdapter = new ContactsAdapter();
    }

    @Override
    public void onChange(boolean selfChange) {
        // Both map steps run on the io scheduler. updateContacts refreshes the manager and its
        // Boolean result is ignored; getPhoneContacts then reads the updated list.
        Maybe.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return ContactsManager.getInstance().updateContacts();
                    }
                })
                .map(new Function<Boolean, List<ContactsEntity>>() {
                    @Override
                    public List<ContactsEntity> apply(Boolean aBoolean) throws Exception {
                        return ContactsManager.getInstance().getPhoneContacts();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override
                    public void accept(List<ContactsEntity> list) throws Exception {
                        // The broadcast goes out on every change, before the adapter update, and
                        // carries no extras.
                        Intent i = new Intent("com.shlj.wiphonetest.ContactAdd.Receiver");
                        App.getContext().sendBroadcast(i);
                        if (mAdapter != null) {
                            mAdapter.setList(list);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer so the resolver stops calling onChange after the screen ends.
        mView.getContext().getContentResolver().unregisterContentObserver(this);
        mView = null;
    }

    @Override
    public void onStart() {
        if (mView != null) {
            mView.show();
        }
        // Shows the progress view first; the subscriber hides it once the list arrives.
        Maybe.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, List<ContactsEntity>>() {
                    @Override
                    public List<ContactsEntity> apply(Boolean aBoolean) throws Exception {
                        List<ContactsEntity> list = ContactsManager.getInstance().getPhoneContacts();
                        // An empty cache is treated as not yet loaded: initialize fills it and the
                        // list is read again. A phone with no contacts therefore repeats this
                        // second read on every start.
                        if (list.isEmpty()) {
                            ContactsManager.getInstance().initialize();
                            list = ContactsManager.getInstance().getPhoneContacts();
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override
                    public void accept(List<ContactsEntity> list) throws Exception {
                        // The view may be gone by the time the list arrives, so each use of it is
                        // guarded.
                        if (mView != null) {
                            mView.hide();
                        }
                        if (mAdapter != null) {
                            mAdapter.setList(list);
                        }
                    }
                });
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
    public void refresh() {
        // Without READ_CONTACTS no reload is tried; instead the progress view is hidden, and a
        // toast and a log entry report the denial.
        if (AndPermission.hasPermission(mView.getContext(), Manifest.permission.READ_CONTACTS)) {
            Maybe.just(true)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<Boolean, List<ContactsEntity>>() {
                        @Override
                        public List<ContactsEntity> apply(Boolean aBoolean) throws Exception {
                            // Unlike onStart, the manager is reinitialized no matter what it
                            // already holds.
                            ContactsManager.getInstance().initialize();
                            return ContactsManager.getInstance().getPhoneContacts();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<ContactsEntity>>() {
                        @Override
                        public void accept(List<ContactsEntity> contactsEntities) throws Exception {
                            if (mView != null) {
                                mView.hide();
                            }
                            if (mAdapter != null) {
                                mAdapter.setList(contactsEntities);
                            }
                        }
                    });
        } else {
            if (mView != null) {
                mView.hide();
            }
            Toast.makeText(mView.getContext(), "读取通讯录权限被拒绝", Toast.LENGTH_SHORT).show();
            Logger.r(TAG, "没有读取通讯录权限");
        }
    }
}
