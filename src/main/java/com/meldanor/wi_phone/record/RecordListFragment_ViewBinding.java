/*
 * Copies the record list RecyclerView and its SwipeRefreshLayout from the fragment's root view
 * into the fragment's fields, each found by id and checked by type. The constructor runs on the UI
 * thread once that view exists; unbind() nulls both fields and drops the target.
 */
package com.meldanor.wi_phone.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class RecordListFragment_ViewBinding<T extends RecordListFragment> implements Unbinder {
    protected T target;

    @UiThread
    public RecordListFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.rvList = Utils.findRequiredViewAsType(source, R.id.record_list, "field 'rvList'", RecyclerView.class);
        target.mRefresh = Utils.findRequiredViewAsType(source, R.id.record_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind() already ran, so a second call fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rvList = null;
        target.mRefresh = null;

        this.target = null;
    }
}
