package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dial tab's keypad panel; DialFragment slides it out of view and back.
 */
public class WarningLinearLayout extends LinearLayout {

    public WarningLinearLayout(Context context) {
        super(context);
    }

    public WarningLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WarningLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
