/*
 * Copies a record row's arrow icon, name, info and time labels and its selection checkbox into the
 * holder's fields, each found by view id and checked by type, then releases them on unbind. Every
 * lookup is required, so a row layout lacking one of these five ids fails as soon as the holder is
 * built.
 */
package com.meldanor.wi_phone.record.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class RecordAdapter$Holder_ViewBinding<T extends RecordAdapter.Holder> implements Unbinder {
    protected T target;

    @UiThread
    public RecordAdapter$Holder_ViewBinding(T target, View source) {
        this.target = target;

        target.ivArrow = Utils.findRequiredViewAsType(source, R.id.item_record_iv_arrow, "field 'ivArrow'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.item_record_tv_name, "field 'tvName'", TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.item_record_tv_info, "field 'tvInfo'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.item_record_tv_time, "field 'tvTime'", TextView.class);
        target.cbSelect = Utils.findRequiredViewAsType(source, R.id.item_record_cb_select, "field 'cbSelect'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Unbinding twice throws, because the first call leaves target null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivArrow = null;
        target.tvName = null;
        target.tvInfo = null;
        target.tvTime = null;
        target.cbSelect = null;

        this.target = null;
    }
}
