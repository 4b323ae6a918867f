/*
 * Shows one call-record list, all calls or missed calls depending on its type argument, with
 * pull-to-refresh, backed by RecordListPresentImpl. The presenter is attached to the RecyclerView
 * and asked to load when the view is created, again when the list is revealed while its hint is
 * false, and on each swipe. It is registered on every resume and receives start and destroy. show
 * and hide turn the refresh spinner on and off.
 */
package com.meldanor.wi_phone.record;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.record.adapter.RecordAdapter;
import com.meldanor.wi_phone.record.present.IRecordListPresent;
import com.meldanor.wi_phone.record.present.RecordListPresentImpl;
import com.meldanor.wi_phone.record.view.RecordListView;
import com.meldanor.wi_phone.utils.Logger;

public class RecordListFragment extends Fragment implements RecordListView, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = RecordListFragment.class.getSimpleName();
    private static final String ARG_TYPE = "arg_param";

    private int mType;

    private IRecordListPresent mPresent;

    @BindView(R.id.record_refresh)
    SwipeRefreshLayout mRefresh;
    @BindView(R.id.record_list)
    RecyclerView rvList;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment created without arguments fails here.
        mType = getArguments().getInt(ARG_TYPE);
        // Created in onCreate, so the presenter exists before the view callbacks use it.
        mPresent = new RecordListPresentImpl(this);
    }

    /**
     * Stores the type in the arguments, which survive recreation, rather than in a field.
     */
    public static RecordListFragment newInstance(int type) {
        RecordListFragment fragment = new RecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.d(TAG, "onHiddenChanged:" + hidden + "\ngetUserVisibleHint():" + getUserVisibleHint());
        if (!hidden) {
            //从隐藏切换为显示
            if (!getUserVisibleHint()) {
                Logger.d(TAG, "onHiddenChanged()onShow()");
                mPresent.onShow();
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void init() {
        mRefresh.setColorSchemeResources(R.color.refresh_color);
        mRefresh.setOnRefreshListener(this);
        // The RecyclerView must be bound before the presenter is attached, which is why init runs
        // after binding.
        mPresent.attachView(rvList);
        //界面创建时
        mPresent.onShow();
    }

    @Override
    public void onResume() {
        // register runs on every resume, before super.onResume.
        mPresent.register();
        super.onResume();
    }

    @Override
    public int getType() {
        // Any value other than ALL maps to NO_ANSWER, so 5 yields NO_ANSWER.
        return mType == RecordAdapter.ALL ? RecordAdapter.ALL : RecordAdapter.NO_ANSWER;
    }

    @Override
    public void show() {
        mRefresh.setRefreshing(true);
    }

    @Override
    public void hide() {
        mRefresh.setRefreshing(false);
    }

    @Override
    public void showMsg(String msg) {
        // Needs an attached activity, because the snackbar is anchored to its window's decor view.
        Snackbar.make(getActivity().getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        mPresent.refresh();
    }

    @Override
    public void onStart() {
        mPresent.onStart();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is torn down after the framework's onDestroy.
        mPresent.onDestroy();
    }
}
