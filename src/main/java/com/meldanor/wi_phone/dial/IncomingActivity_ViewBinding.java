/*
 * Wires an incoming-call layout into an IncomingActivity through ButterKnife: the constructor
 * looks up each required view, stores it in the activity's fields and routes clicks on the
 * hang-up, answer and reject views to target.OnClick. unbind() reverses this by nulling the fields
 * and detaching the three listeners. It may run only once after construction; a second call
 * throws.
 */
package com.meldanor.wi_phone.dial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class IncomingActivity_ViewBinding<T extends IncomingActivity> implements Unbinder {
    /**
     * Held until unbind(); null marks the bindings as cleared, which unbind() checks first.
     */
    protected T target;

    /**
     * The three clickable views are kept here as well as in the target's fields, so unbind() can
     * still reach them to remove their listeners.
     */
    private View hangupView;
    private View answerView;
    private View rejectView;

    @UiThread
    public IncomingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Throws if the id is missing from source or the view has another type; the quoted text
        // names the field in that error.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.incoming_iv_avatar, "field 'ivAvatar'", CircleImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.incoming_tv_name, "field 'tvName'", TextView.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.incoming_tv_phone, "field 'tvPhone'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.incoming_tv_time, "field 'tvTime'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.incoming_tv_address, "field 'tvAddress'", TextView.class);
        View view;
        // Clickable views are found as plain View first, because the listener goes on the view
        // while the cast copy goes into the field.
        view = Utils.findRequiredView(source, R.id.incoming_tv_hangup, "field 'tvHangup' and method 'OnClick'");
        target.tvHangup = Utils.castView(view, R.id.incoming_tv_hangup, "field 'tvHangup'", TextView.class);
        hangupView = view;
        // ButterKnife's debouncing listener filters rapid repeat clicks before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // All three buttons share one handler, and the clicked view passed here is the
                // only thing that tells them apart.
                target.OnClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.incoming_tv_answer, "field 'tvAnswer' and method 'OnClick'");
        target.tvAnswer = Utils.castView(view, R.id.incoming_tv_answer, "field 'tvAnswer'", TextView.class);
        answerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.incoming_tv_reject, "field 'tvReject' and method 'OnClick'");
        target.tvReject = Utils.castView(view, R.id.incoming_tv_reject, "field 'tvReject'", TextView.class);
        rejectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnClick(view);
            }
        });
        target.tvDial = Utils.findRequiredViewAsType(source, R.id.incoming_tv_dial, "field 'tvDial'", TextView.class);
        target.cbMute = Utils.findRequiredViewAsType(source, R.id.incoming_cb_mute, "field 'cbMute'", CheckBox.class);
        target.cbSpeaker = Utils.findRequiredViewAsType(source, R.id.incoming_cb_speaker, "field 'cbSpeaker'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind(), which would otherwise dereference the already nulled
        // click views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivAvatar = null;
        target.tvName = null;
        target.tvPhone = null;
        target.tvTime = null;
        target.tvAddress = null;
        target.tvHangup = null;
        target.tvAnswer = null;
        target.tvReject = null;
        target.tvDial = null;
        target.cbMute = null;
        target.cbSpeaker = null;

        // Detaching the anonymous listeners drops their captured reference to the target from the
        // views.
        hangupView.setOnClickListener(null);
        hangupView = null;
        answerView.setOnClickListener(null);
        answerView = null;
        rejectView.setOnClickListener(null);
        rejectView = null;

        // Cleared last, so any later unbind() hits the guard above.
        this.target = null;
    }
}
