/*
 * Wraps a PopupWindow that holds a dial pad and a call button, and forwards key presses as strings
 * and call presses to an InputListener. The constructor inflates the layout and registers this
 * object as the click listener of the twelve keys and the button before it builds the popup. show
 * places the popup near the screen bottom, and dismiss hides it.
 */
package com.meldanor.wi_phone.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.utils.DensityUtil;

public class DialPanPopupWindow implements View.OnClickListener {

    private View mContentView;
    private PopupWindow mPop;
    private ImageButton btnCall;
    private InputListener listener;

    public DialPanPopupWindow(Context context){
        mContentView = LayoutInflater.from(context).inflate(R.layout.dial_pan_layout, null);
        btnCall = mContentView.findViewById(R.id.dial_btn_call);
        initClickListener();
        // Full width and as tall as the inflated content.
        mPop = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop.setOutsideTouchable(false);
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPop.setAnimationStyle( R.style.DialPopupAnimation);
    }

    private void initClickListener(){
        mContentView.findViewById(R.id.number_0).setOnClickListener(this);
        mContentView.findViewById(R.id.number_1).setOnClickListener(this);
        mContentView.findViewById(R.id.number_2).setOnClickListener(this);
        mContentView.findViewById(R.id.number_3).setOnClickListener(this);
        mContentView.findViewById(R.id.number_4).setOnClickListener(this);
        mContentView.findViewById(R.id.number_5).setOnClickListener(this);
        mContentView.findViewById(R.id.number_6).setOnClickListener(this);
        mContentView.findViewById(R.id.number_7).setOnClickListener(this);
        mContentView.findViewById(R.id.number_8).setOnClickListener(this);
        mContentView.findViewById(R.id.number_9).setOnClickListener(this);
        mContentView.findViewById(R.id.number_p).setOnClickListener(this);
        mContentView.findViewById(R.id.number_S).setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    public void dismiss(){
        mPop.dismiss();
    }

    public void show(final View parent){
        // Posting delays the show until the parent's message queue runs, by which time the parent
        // is attached and has the window token that showAtLocation needs; the popup sits 49dp
        // above the bottom edge.
        parent.post(new Runnable() {
            @Override
            public void run() {
                mPop.showAtLocation(parent, Gravity.BOTTOM,0,DensityUtil.dip2px(parent.getContext(), 49));
            }
        });
    }

    public void show(Activity activity){
        final View view = activity.getWindow().getDecorView();
        // Works like show(View), but is anchored to the activity's decor view.
        view.post(new Runnable() {
            @Override
            public void run() {
                mPop.showAtLocation(view, Gravity.BOTTOM,0,DensityUtil.dip2px(view.getContext(), 49));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before the first press, because every case calls it without a
        // null check.
        switch (v.getId()){
            case R.id.dial_btn_call:
                // The call button passes null, so the listener has to keep the number built up
                // from earlier input calls.
                listener.call(null);
                break;
            case R.id.number_0:
                listener.input("0");
                break;
            case R.id.number_1:
                listener.input("1");
                break;
            case R.id.number_2:
                listener.input("2");
                break;
            case R.id.number_3:
                listener.input("3");
                break;
            case R.id.number_4:
                listener.input("4");
                break;
            case R.id.number_5:
                listener.input("5");
                break;
            case R.id.number_6:
                listener.input("6");
                break;
            case R.id.number_7:
                listener.input("7");
                break;
            case R.id.number_8:
                listener.input("8");
                break;
            case R.id.number_9:
                listener.input("9");
                break;
            // The key ids map to symbols: number_p gives "#" and number_S gives "*".
            case R.id.number_p:
                listener.input("#");
                break;
            case R.id.number_S:
                listener.input("*");
                break;
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DialPanPopupWindow setInputListener(InputListener listener){
        this.listener = listener;
        return this;
    }

    public interface InputListener{
        void input(String number);
        void call(String number);
    }

}
