/*
 * Shows the contacts list in a fragment and hands user input to a ContactsPresentImpl presenter,
 * which loads the data and fills the list. Widget callbacks go to the presenter: a side bar letter
 * scrolls to the row index it returns, search text goes to matching, and pull-to-refresh calls
 * refresh. The presenter calls show and hide to drive the refresh spinner. Data is loaded through
 * onStart at view setup and again on each contacts-loaded broadcast. The presenter also observes
 * the system contacts URI until onDestroy.
 */
package com.meldanor.wi_phone.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.present.ContactsPresentImpl;
import com.meldanor.wi_phone.contacts.view.ContactsView;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.widget.SearchEditText;
import com.meldanor.wi_phone.widget.SideBar;

/**
 * 通讯录Fragment
 */

public class ContactsFragment extends Fragment implements ContactsView, SideBar.OnTouchingLetterChangedListener, SearchEditText.SearchListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used only as the log tag when the loaded broadcast arrives.
     */
    private final static String TAG = ContactsFragment.class.getSimpleName();
    @BindView(R.id.contacts_et_search)
    SearchEditText etSearch;
    @BindView(R.id.contacts_list)
    RecyclerView rvList;
    @BindView(R.id.contacts_sb)
    SideBar mSb;
    @BindView(R.id.contacts_refresh)
    SwipeRefreshLayout mRefresh;
    /**
     * Set in init and cleared in onDestroy; every callback except the receiver uses it without a
     * null check, so they rely on it being set in between.
     */
    private ContactsPresentImpl mPresent;

    /**
     * Listens for the contacts-loaded broadcast. The action string here must match the one checked
     * in mContactsReceiver and the one the sender uses.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().registerReceiver(mContactsReceiver,new IntentFilter("com.shlj.wiphonetest.ContactOK.Receiver"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mContactsReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first because init reads the bound widget fields.
        ButterKnife.bind(this, view);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mRefresh.setColorSchemeResources(R.color.refresh_color);
        mRefresh.setOnRefreshListener(this);
        mSb.setOnTouchingLetterChangedListener(this);
        etSearch.setSearchListener(this);
        // Order matters: the presenter must exist and hold the list before onStart loads data and
        // before it is registered as the content observer below. A view made again gets a new
        // presenter, so the previous view's one stops observing first.
        if (mPresent != null) {
            mPresent.onDestroy();
        }
        mPresent = new ContactsPresentImpl(this);
        mPresent.attachView(rvList);
        mPresent.onStart();
        // With notifyForDescendants true, changes to any URI under the contacts URI also reach the
        // presenter.
        getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,mPresent);
    }

    /**
     * 按钮点击事件
     *
     * @param view
     */
    @OnClick(R.id.contacts_btn_add)
    void OnClick(View view) {
        startActivity(new Intent(getContext(), ContactsAddActivity.class));
    }

    @Override
    public void showMsg(String msg) {
        // Anchored to the activity's decor view, not the fragment's own view.
        Snackbar.make(getActivity().getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public String getKey() {
        // Reads the box live, so it returns an empty string when nothing is typed.
        return etSearch.getText().toString();
    }

    @Override
    public void show() {
        mRefresh.setRefreshing(true);
    }

    @Override
    public void hide() {
        mRefresh.setRefreshing(false);
    }

    private BroadcastReceiver mContactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against intents with any other action reaching this receiver.
            if (TextUtils.equals(intent.getAction(),"com.shlj.wiphonetest.ContactOK.Receiver")){
                Logger.d(TAG,"通讯录加载完成");
                // mPresent is null once onDestroy has run.
                if (mPresent != null){
                    mPresent.onStart();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is the presenter object itself, so it is unregistered before the presenter
        // is torn down and dropped.
        getContext().getContentResolver().unregisterContentObserver(mPresent);
        mPresent.onDestroy();
        mPresent = null;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // getIndex returns 0 when no row has that initial, so an unmatched letter scrolls to the
        // top.
        int index = mPresent.getIndex(s);
        ((LinearLayoutManager) rvList.getLayoutManager()).scrollToPositionWithOffset(index, 0);
    }

    @Override
    public void search(String s) {
        mPresent.matching(s);
    }
    @Override
    public void onRefresh() {
        mPresent.refresh();
    }
}
