/*
 * Hosts the call-record screen: two RecordListFragment children, for all calls and missed calls,
 * switched by a radio group, plus an edit bar with edit/done, select-all and delete. Edit-bar
 * commands go through the static sControlListener, installed by setControlListener; resetState and
 * the click handlers call it without a null check, so it must be set before a tab switch or an
 * edit-bar click. Adapters report back through the RecordStateListener methods, registered
 * statically in onCreate. Deleting needs confirmation and the write-call-log permission, which is
 * requested through AndPermission when it is missing.
 */
package com.meldanor.wi_phone.record;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.record.adapter.RecordAdapter;
import com.meldanor.wi_phone.record.adapter.RecordAllAdapter;
import com.meldanor.wi_phone.record.adapter.RecordNoAnswerAdapter;
import com.meldanor.wi_phone.utils.Logger;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class RecordFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, RecordStateListener, DialogInterface.OnClickListener{
    private final static String TAG = RecordFragment.class.getSimpleName();

    @BindView(R.id.record_group)
    RadioGroup mGroup;
    @BindView(R.id.record_tv_edit)
    TextView tvEdit;
    @BindView(R.id.record_tv_all)
    TextView tvSelectAll;
    @BindView(R.id.record_btn_delete)
    Button btnDelete;

    /**
     * Static, so it is shared by all instances and outlives this fragment; it always points at
     * whatever was set last.
     */
    private static RecordControlListener sControlListener;

    private RecordListFragment mAllFrg;
    private RecordListFragment mMissedFrg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the static state listener, so showDelete, selectAll and
        // complete on the current instance receive adapter state changes.
        RecordAdapter.setStateListener(this);
        // 0 is the all-calls list, 1 the missed-calls list; RecordListFragment maps any nonzero
        // type to 1. After a recreation the child manager has restored both lists: reuse them.
        mAllFrg = (RecordListFragment) getChildFragmentManager().findFragmentByTag("all");
        mMissedFrg = (RecordListFragment) getChildFragmentManager().findFragmentByTag("no");
        // If either restored list is missing, both are replaced by new instances.
        if (mAllFrg == null || mMissedFrg == null) {
            mAllFrg = RecordListFragment.newInstance(RecordAdapter.ALL);
            mMissedFrg = RecordListFragment.newInstance(RecordAdapter.NO_ANSWER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Both lists share one container and stay attached; switching uses hide/show, so each
        // keeps its state and scroll position. mAllFrg is added last, so it is drawn on top until
        // a tab hides one. Restored lists are already in the container and are not added again.
        if (!mAllFrg.isAdded())
            getChildFragmentManager().beginTransaction()
                    .add(R.id.record_content, mMissedFrg, "no")
                    .add(R.id.record_content, mAllFrg, "all")
                    .commit();
        // Setting the listener does not fire it, so no tab switch or resetState happens until the
        // user changes tabs.
        mGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Installs the target for every edit-bar command; resetState dereferences it.
     */
    public static void setControlListener(RecordControlListener listener) {
        sControlListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the other list, shows the chosen one, calls the matching adapter's static
     * setControlListener, and then leaves edit mode.
     */
    private void show(int type) {
        if (type == RecordAdapter.ALL) {
            getChildFragmentManager().beginTransaction()
                    .hide(mMissedFrg)
                    .show(mAllFrg)
                    .commit();
            RecordAllAdapter.setControlListener();
        } else {
            getChildFragmentManager().beginTransaction()
                    .hide(mAllFrg)
                    .show(mMissedFrg)
                    .commit();
            RecordNoAnswerAdapter.setControlListener();
        }

        // Switching tabs while editing clears the label, the selection and the checkboxes.
        resetState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each child's user-visible hint mirrors this fragment's hidden flag: true while hidden,
        // false while shown. RecordListFragment.onHiddenChanged calls onShow only when the hint is
        // false.
        mMissedFrg.setUserVisibleHint(hidden);
        mAllFrg.setUserVisibleHint(hidden);
    }

    /**
     * Leaves edit mode: the label goes back to edit, select-all is cleared and hidden, the delete
     * button is hidden, and the active list unchecks and hides its checkboxes.
     */
    private void resetState() {
        tvEdit.setText("编辑");
        tvSelectAll.setSelected(false);
        btnDelete.setVisibility(View.GONE);
        tvSelectAll.setVisibility(View.GONE);
        sControlListener.showCheckBox(false);
        sControlListener.selectAll(false);
    }

    public void setEditOrComplete() {
        // The label text is the edit-mode state; any text other than the edit label counts as
        // editing, so the next click resets.
        if (tvEdit.getText().equals("编辑")) {
            tvEdit.setText("完成");
            // Only select-all appears here; the delete button shows when showDelete is called.
            tvSelectAll.setVisibility(View.VISIBLE);
            sControlListener.showCheckBox(true);
        } else {
            resetState();
        }
    }

    @OnClick({R.id.record_tv_all, R.id.record_tv_edit, R.id.record_btn_delete})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.record_tv_all:
                // Flips the selected state, then sends the new value, so two clicks select and
                // then clear all.
                tvSelectAll.setSelected(!tvSelectAll.isSelected());
                sControlListener.selectAll(tvSelectAll.isSelected());
                break;
            case R.id.record_tv_edit:
                setEditOrComplete();
                break;
            case R.id.record_btn_delete:
                // Only the positive button has a handler, this.onClick; dismissing the dialog
                // deletes nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("删除");
                builder.setMessage("删除该条通话记录？");
                builder.setPositiveButton("删除", this);
                builder.create().show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than the two tabs are ignored.
        switch (checkedId) {
            case R.id.record_rb_all:
                show(RecordAdapter.ALL);
                break;
            case R.id.record_rb_no:
                show(RecordAdapter.NO_ANSWER);
                break;
        }
    }

    @Override
    public void showDelete(boolean isShow) {
        // RecordStateListener callback; true shows the delete button and false removes it from
        // layout.
        btnDelete.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void selectAll(boolean isSelect) {
        // Updates only the select-all indicator; it does not call selectAll on the control
        // listener, which avoids a loop back to the list.
        tvSelectAll.setSelected(isSelect);
    }

    @Override
    public void complete() {
        resetState();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletes at once when the permission is held; otherwise the user sees the explanation
        // first.
        if (checkPermission()) {
            sControlListener.delete();
        } else {
            requestPermission();
        }
    }

    private boolean checkPermission() {
        return AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_CALL_LOG);
    }

    private void requestPermission() {
        // Cannot be cancelled, so the only way out is the button that starts the permission
        // request.
        new AlertDialog.Builder(getContext())
                .setTitle("权限")
                .setCancelable(false)
                .setMessage("\"删除通话记录\"，需要\"写入通话记录\"权限。\n请授予，否则无法删除。")
                .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AndPermission.with(RecordFragment.this.getActivity())
                                .permission(Manifest.permission.WRITE_CALL_LOG)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        // Both callbacks re-check the actual permission, so what
                                        // happens depends on whether it is now held, not on which
                                        // callback fired. The null check covers a listener that
                                        // was never set before this late callback.
                                        if (checkPermission()) {
                                            if (sControlListener != null)
                                                sControlListener.delete();
                                        } else {
                                            Toast.makeText(getContext(), "无写入通话记录权限", Toast.LENGTH_SHORT).show();
                                            Logger.r(TAG, "无写入通话记录权限");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        if (checkPermission()) {
                                            if (sControlListener != null)
                                                sControlListener.delete();
                                        } else {
                                            Toast.makeText(getContext(), "无写入通话记录权限", Toast.LENGTH_SHORT).show();
                                            Logger.r(TAG, "无写入通话记录权限");
                                        }
                                    }
                                }).start();
                    }
                })
                .show();
    }
}
