/*
 * Wires CallingPopupWindow's in-call keypad. The constructor looks up each key by id and stores it
 * in clickViews at the same index as its id in CLICK_IDS. Every tap goes through one shared
 * debouncing listener to target.onClick. unbind undoes this and may run once.
 */
package com.meldanor.wi_phone.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * Binds the in-call pad's number field, sends its key taps to onClick and a long press on 0 to
 * OnLongClick.
 */
public class CallingPopupWindow_ViewBinding<T extends CallingPopupWindow> implements Unbinder {
    /**
     * Twelve keys. number_0 is also the long-press key, so unbind's loop clears its long-click
     * listener along with the others.
     */
    private static final int[] CLICK_IDS = {
            R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5,
            R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9, R.id.number_S,
            R.id.number_0, R.id.number_p
    };

    protected T target;

    /**
     * Held only so unbind can remove the listeners.
     */
    private final View[] clickViews = new View[CLICK_IDS.length];

    @UiThread
    public CallingPopupWindow_ViewBinding(final T target, View source) {
        this.target = target;

        target.etNumber = Utils.findRequiredViewAsType(source, R.id.dial_calling_et_number, "field 'etNumber'", EditText.class);
        // One listener instance serves all twelve keys, and each tap passes the pressed view to
        // target.onClick so it can tell the keys apart.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        };
        for (int i = 0; i < CLICK_IDS.length; i++) {
            clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
            clickViews[i].setOnClickListener(click);
        }
        // Looked up again rather than taken from clickViews. The boolean that target.OnLongClick
        // returns tells the view whether the press was consumed.
        Utils.findRequiredView(source, R.id.number_0, "method 'OnLongClick'")
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View p0) {
                        return target.OnLongClick(p0);
                    }
                });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.etNumber = null;

        // The indexes match the constructor's loop. Clearing the long-click listener on every key
        // also covers number_0.
        for (int i = 0; i < clickViews.length; i++) {
            clickViews[i].setOnClickListener(null);
            clickViews[i].setOnLongClickListener(null);
            clickViews[i] = null;
        }

        this.target = null;
    }
}
