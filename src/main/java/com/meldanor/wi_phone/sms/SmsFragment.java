/*
 * Lists message threads with pull-to-refresh and an edit mode for selecting and deleting them. The
 * presenter is created and registered in onCreate, before any view exists. It gets the
 * RecyclerView in onViewCreated, after ButterKnife has bound the fields. Edit mode is not stored
 * in a field. The edit button's current label is the state, and showAndHide flips the label, the
 * select-all control and presenter.edit together. The presenter calls back to show the refresh
 * spinner, the delete button and messages.
 */
package com.meldanor.wi_phone.sms;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.sms.present.ISmsPresent;
import com.meldanor.wi_phone.sms.present.SmsPresentImpl;
import com.meldanor.wi_phone.sms.view.SmsView;

public class SmsFragment extends Fragment implements SmsView, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.sms_rv_list)
    RecyclerView rvList;
    @BindView(R.id.sms_refresh)
    SwipeRefreshLayout mRefresh;
    @BindView(R.id.sms_tv_edit)
    TextView tvEdit;
    @BindView(R.id.sms_tv_deltet)
    TextView tvDelete;
    @BindView(R.id.sms_tv_all)
    TextView tvSelectAll;
    private ISmsPresent mPresent;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresent = new SmsPresentImpl(this);
        // Registration happens once per fragment instance, and onDestroy is where it is released.
        mPresent.register();
    }

    @Override
    public ContentResolver getResolver() {
        return getContext().getContentResolver();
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
    public void showDelete(boolean show) {
        // INVISIBLE rather than GONE keeps the delete button's space, so the toolbar does not
        // shift.
        tvDelete.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void deleteComplete() {
        // With false, the editable check is skipped and the label alone decides the toggle. After
        // a delete made in edit mode, this returns the screen to normal mode.
        showAndHide(false);
        showDelete(false);
    }

    @Override
    public void selectAll(boolean isSelect) {
        tvSelectAll.setSelected(isSelect);
    }

    @Override
    public void showAndHide(boolean can) {
        // The check runs only for a user tap (can is true). Entering edit mode with nothing
        // editable shows a message instead.
        if (can && !mPresent.isCanEdit()) {
            showMsg("暂无可编辑条目");
        } else if (tvEdit.getText().equals("编辑")) {
            tvSelectAll.setVisibility(View.VISIBLE);
            tvEdit.setText("完成");
            mPresent.edit(true);
        } else {
            tvSelectAll.setVisibility(View.GONE);
            // Leaving edit mode also clears the select-all state, so the next entry starts
            // unselected.
            tvSelectAll.setSelected(false);
            tvEdit.setText("编辑");
            mPresent.edit(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        init();
    }

    private void init() {
        mRefresh.setColorSchemeResources(R.color.refresh_color);
        mRefresh.setOnRefreshListener(this);
        mPresent.attachView(rvList);
    }

    @OnClick({R.id.sms_tv_all, R.id.sms_tv_edit, R.id.sms_tv_deltet, R.id.sms_fa_write})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.sms_tv_edit:
                showAndHide(true);
                break;
            case R.id.sms_fa_write:
                startActivity(new Intent(getContext(), SmsNewActivity.class));
                break;
            case R.id.sms_tv_deltet:
                mPresent.delete();
                break;
            case R.id.sms_tv_all:
                // The control toggles first, and its new state is passed to the presenter, so the
                // two stay in step.
                tvSelectAll.setSelected(!tvSelectAll.isSelected());
                mPresent.selectAll(tvSelectAll.isSelected());
                break;
        }
    }


    @Override
    public void showMsg(String msg) {
        // The snackbar attaches to the host activity's decor view, so it needs the fragment to be
        // attached.
        Snackbar.make(getActivity().getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the presenter reloads after returning from SmsNewActivity.
        mPresent.onStart();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mPresent.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        mPresent.refresh();
    }
}
