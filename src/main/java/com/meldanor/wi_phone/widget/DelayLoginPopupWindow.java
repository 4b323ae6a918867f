/*
 * Full-screen popup that counts down from a given number of seconds, shows the remaining whole
 * seconds and calls FinishListener when it reaches zero. The timer starts in the constructor, not
 * when the popup is shown, and dismiss cancels it so onFinish no longer fires.
 */
package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldanor.wi_phone.R;

public class DelayLoginPopupWindow extends PopupWindow {

    private TextView tvTime;
    private CountDownTimer mDownTimer;

    public DelayLoginPopupWindow(Context context, final int time, final FinishListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_delay_login_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvTime = getContentView().findViewById(R.id.pop_delay_login_tv_time);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.DialPopupAnimation);
        // Ticks every 500 ms, and the shown value is truncated, so 4500 ms remaining is shown as
        // 4.
        mDownTimer = new CountDownTimer(time * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tvTime != null){
                    tvTime.setText(String.valueOf(millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // The listener passed to the constructor must not be null.
                listener.onFinish();
            }
        }.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mDownTimer != null){
            mDownTimer.cancel();
        }
    }

    public interface FinishListener {
        void onFinish();
    }
}
