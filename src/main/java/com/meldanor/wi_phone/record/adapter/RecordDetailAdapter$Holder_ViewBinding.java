/*
 * Copies a detail row's time, info and state labels into the holder's fields, each found by view
 * id and checked by type, and nulls them on unbind. The lookups are required, so a row layout
 * lacking any of the three ids fails at construction.
 */
package com.meldanor.wi_phone.record.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class RecordDetailAdapter$Holder_ViewBinding<T extends RecordDetailAdapter.Holder> implements Unbinder {
    protected T target;

    @UiThread
    public RecordDetailAdapter$Holder_ViewBinding(T target, View source) {
        this.target = target;

        target.tvTime = Utils.findRequiredViewAsType(source, R.id.item_record_detail_tv_time, "field 'tvTime'", TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.item_record_detail_tv_info, "field 'tvInfo'", TextView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.item_record_detail_tv_state, "field 'tvState'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first leaves target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTime = null;
        target.tvInfo = null;
        target.tvState = null;

        this.target = null;
    }
}
