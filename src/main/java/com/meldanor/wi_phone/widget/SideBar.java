/*
 * A vertical index that splits its height into 27 equal rows for A–Z and "#". It draws the touched
 * row in the accent color and the others gray, and calls the listener when a touch moves onto a
 * different row. chosenIndex, shared by drawing and touch handling, is -1 while no row is
 * highlighted.
 */
package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.utils.DensityUtil;

/**
 * 字母索引条
 * The letters A–Z and "#" stacked over the view's height; a touch reports the letter under it.
 */

public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    private Paint mPaint;
    private int chosenIndex = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size in pixels from 11 dp, for example 30 px at density 2.75.
        mPaint.setTextSize(DensityUtil.dip2px(context, 11));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == chosenIndex ? ContextCompat.getColor(getContext(), R.color.colorAccent) : Color.GRAY);
            // The baseline is half a row plus half the text size below the row's top. In a 540 px
            // view, rows are 20 px, and 30 px text draws "A" at 0 + (20 + 30) / 2 = 25.
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * i + (height + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the y position to a row: y = 100 in a 540 px view gives 100 / 540 * 27 = 5.0, row
        // 5, "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Lifting or cancelling clears the highlight, so touching the same letter again reports it
        // again.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosenIndex = -1;
        } else if (index != chosenIndex && index >= 0 && index < LETTERS.length) {
            chosenIndex = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
