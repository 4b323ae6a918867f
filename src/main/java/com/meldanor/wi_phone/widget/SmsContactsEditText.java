/*
 * An editable phone-number field with an add icon at its right edge: pressing on the icon asks the
 * add listener to pick contacts, while every text change and the keyboard's search action pass the
 * current text to the search listener. Each listener is optional, and calling a setter again
 * replaces the earlier one.
 */
package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldanor.wi_phone.R;

public class SmsContactsEditText extends AppCompatEditText implements TextWatcher, TextView.OnEditorActionListener {

    private TextChangeListener listener;
    private SearchListener searchListener;
    private AddOnClickListener addListener;

    public SmsContactsEditText(Context context) {
        super(context);
        init(context);
    }

    public SmsContactsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmsContactsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's existing
        // bounds, which would otherwise be empty.
        Drawable addDrawable = ContextCompat.getDrawable(context, R.drawable.add_null);
        addDrawable.setBounds(0, 0, addDrawable.getMinimumWidth(), addDrawable.getMinimumHeight());
        setCompoundDrawables(null, null, addDrawable, null);
        // The field watches its own text, so the listeners hear programmatic setText calls as well
        // as typing.
        addTextChangedListener(this);
        // TYPE_CLASS_PHONE brings up a phone keypad.
        setRawInputType(InputType.TYPE_CLASS_PHONE);
        setOnEditorActionListener(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        int width = getWidth();
        // Index 2 is the right-hand drawable set in init, and the hit test needs it to stay
        // non-null.
        int addWidth = getCompoundDrawables()[2].getMinimumWidth();
        // With width 600, right padding 20 and icon width 48, a press counts as on the icon when x
        // is above 532; only the initial press is tested.
        if (x > (width - (getPaddingRight() + addWidth)) && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Without an add listener, the touch falls through to normal text-field handling.
            if (addListener != null) {
                addListener.selectContacts();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.change(s, start, before, count);
        }
        // Search runs on each change with the whole text, not only the changed range.
        if (searchListener != null) {
            searchListener.search(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchListener != null) {
                searchListener.search(v.getText().toString());
            }
            // The search action is consumed even with no search listener; other actions return
            // false so that default handling runs.
            return true;
        }
        return false;
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setAddListener(AddOnClickListener listener) {
        this.addListener = listener;
    }

    public interface AddOnClickListener {
        void selectContacts();
    }

    public interface TextChangeListener {
        void change(CharSequence s, int start, int before, int count);
    }

    public interface SearchListener {
        void search(String string);
    }
}
