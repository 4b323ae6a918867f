/*
 * Search box with a search icon at the left and a clear icon at the right that appears only while
 * there is text. Text changes go to an optional TextChangeListener and, when the isSearchNow
 * attribute is set, straight to the SearchListener. Without that attribute, a search is sent only
 * when the keyboard's search action is pressed. Touches near the right edge clear the text.
 */
package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.utils.DensityUtil;

/**
 * 带删除功能的编辑框
 */

public class SearchEditText extends AppCompatEditText implements TextWatcher, TextView.OnEditorActionListener{

    private Drawable deleteDrawable;
    private Drawable searchDrawable;
    private TextChangeListener listener;
    private SearchListener searchListener;
    /**
     * Cached width of the clear icon, which sets the width of the hit zone in onTouchEvent.
     */
    private int deleteWidth;
    /**
     * Read from the isSearchNow attribute and false by default.
     */
    private boolean isSearchNow;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
        // Both drawables must be given, since they are used right away.
        deleteDrawable = typedArray.getDrawable(R.styleable.SearchEditText_iconSearchDelete);
        searchDrawable = typedArray.getDrawable(R.styleable.SearchEditText_iconSearch);
        isSearchNow = typedArray.getBoolean(R.styleable.SearchEditText_isSearchNow, false);
        typedArray.recycle();
        deleteWidth = deleteDrawable.getMinimumWidth();
        deleteDrawable.setBounds(0,0,deleteDrawable.getMinimumWidth(),deleteDrawable.getMinimumHeight());
        searchDrawable.setBounds(0,0,searchDrawable.getMinimumWidth(),searchDrawable.getMinimumHeight());
        // Starts with only the search icon, because the field begins empty.
        setCompoundDrawables(searchDrawable, null, null, null);
        setCompoundDrawablePadding(DensityUtil.dip2px(context, 10));
        addTextChangedListener(this);
        // Together with the raw text input type and the IME options below, this makes the soft
        // keyboard offer a search action, which onEditorAction handles.
        setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
        setRawInputType(InputType.TYPE_CLASS_TEXT);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        float touch = event.getX();
        int width = this.getWidth();
        // The zone is a right-hand strip as wide as the clear icon plus the drawable padding: at a
        // width of 600 px with a 48 px icon and 30 px padding, x between 522 and 600 clears the
        // text. The zone is tested even while the icon is hidden, and touches inside it never
        // reach the text field.
        if(touch > width - (deleteWidth + getCompoundDrawablePadding()) && touch < width){
            result = true;
            setText("");
        }else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both listeners run before the icons are swapped.
        if(listener != null){
            listener.change(s, start, before, count);
        }
        // With isSearchNow set, every change triggers a search, including clearing to "".
        if(isSearchNow && searchListener != null) {
            searchListener.search(s.toString());
        }
        // Empty text shows only the search icon; any text also shows the clear icon on the right.
        if(TextUtils.isEmpty(s)){
            setCompoundDrawables(searchDrawable, null, null, null);
        }else {
            setCompoundDrawables(searchDrawable, null, deleteDrawable, null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // The search action is consumed even when no listener is set; other actions return false,
        // so the default handling applies.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            result = true;
            if(searchListener != null) {
                searchListener.search(v.getText().toString());
            }
        }
        return result;
    }

    public void setTextChangeListener(TextChangeListener listener){
        this.listener = listener;
    }

    public void setSearchListener(SearchListener searchListener){
        this.searchListener = searchListener;
    }

    public interface TextChangeListener{
        void change(CharSequence s, int start, int before, int count);
    }

    public interface SearchListener{
        void search(String keyword);
    }

}
