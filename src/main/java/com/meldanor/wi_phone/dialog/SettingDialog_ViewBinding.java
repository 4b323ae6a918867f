/*
 * Binds SettingDialog's title and content text views through ButterKnife and calls confirm() when
 * the confirm button is clicked. unbind() nulls the fields, detaches the listener and may run only
 * once.
 */
package com.meldanor.wi_phone.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

public class SettingDialog_ViewBinding<T extends SettingDialog> implements Unbinder {
    protected T target;

    private View confirmView;

    @UiThread
    public SettingDialog_ViewBinding(final T target, View source) {
        this.target = target;

        target.tvContent = Utils.findRequiredViewAsType(source, R.id.dialog_tv_content, "field 'tvContent'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.dialog_tv_title, "field 'tvTitle'", TextView.class);
        View view;
        // The confirm button has no field and is kept only in confirmView, so unbind() can detach
        // its listener.
        view = Utils.findRequiredView(source, R.id.dialog_btn_confirm, "method 'confirm'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.confirm();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A repeat call throws here instead of failing on the nulled confirmView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvContent = null;
        target.tvTitle = null;

        confirmView.setOnClickListener(null);
        confirmView = null;

        // Cleared last, so any later unbind() hits the guard.
        this.target = null;
    }
}
