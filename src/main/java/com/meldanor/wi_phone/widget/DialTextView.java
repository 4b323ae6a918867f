/*
 * TextView for a dial-pad key that shows its own text in dark grey with a lighter subject line
 * below it, taken from the subjectText attribute. Only the constructors that take attributes run
 * init, so the one-argument constructor leaves the text as it is.
 */
package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.utils.DensityUtil;

public class DialTextView extends AppCompatTextView {

    public DialTextView(Context context) {
        super(context);
    }

    public DialTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DialTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DialTextView);

        // If it is missing, the value is null and String.format writes "null".
        String subjectText = array.getString(R.styleable.DialTextView_subjectText);
        array.recycle();

        String currentText = getText().toString();
        String format = "<font color=\"#666666\" >%s</font><font color=\"#CCCCCC\"><br>%s</font>";
        // The text from the layout fills the first %s and the subject fills the second; fromHtml
        // turns the <br> into a newline.
        Spanned formatString = Html.fromHtml(String.format(format, currentText, subjectText));
        SpannableStringBuilder builder = new SpannableStringBuilder(formatString);
        // Sets the size to 12dp from index 1 to the end, so only the first character keeps the
        // view's text size: for "2" with subject "ABC" the result is "2\nABC", and only "2" keeps
        // its size.
        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context, 12)), 1, formatString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
        setGravity(Gravity.CENTER);

    }

}
