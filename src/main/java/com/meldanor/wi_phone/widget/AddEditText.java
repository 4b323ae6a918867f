/*
 * An underlined single-line field for one phone number or email address of a contact, with a
 * delete icon drawn at its left. The entity passed to setText is kept as the view's tag, and each
 * text change writes the cleaned text back into that entity and flags it changed, so getInputValue
 * returns current data. Touches on the icon go to an AddEditTextListener together with the field's
 * type, and the caller decides what removal means.
 */
package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;
import com.meldanor.wi_phone.utils.DensityUtil;

/**
 * 添加删除编辑框
 */

public class AddEditText extends AppCompatEditText implements  TextWatcher {

    /**
     * Must be set before the first touch on the delete icon, because onTouchEvent calls it without
     * a null check.
     */
    private AddEditTextListener listener;
    private Paint mPaint;
    /**
     * Left offset in pixels (30dp) where the bottom line starts; onDraw adds it to the right
     * padding.
     */
    private int lineIndent;
    private int lineHeight;
    /**
     * Only the three-argument constructor sets this, so views built from XML keep null and get the
     * email hint and keyboard.
     */
    private Enum<TYPE> type;
    public AddEditText(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AddEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddEditText(Context context, Enum<TYPE> type, AddEditTextListener listener) {
        super(context);
        // Assigned before init because init reads type to choose the hint and input type.
        this.type = type;
        init(context);
        setAddEditTextListener(listener);
    }

    private void init(Context context){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(context, R.color.horizontal_line_color));
        lineIndent = DensityUtil.dip2px(context, 30);
        lineHeight = DensityUtil.dip2px(context, 1);
        setBackground(null);
        setTextSize(14);
        setPadding(DensityUtil.dip2px(context, 20), 0,DensityUtil.dip2px(context, 20), 0);
        setTextColor(ContextCompat.getColor(context, R.color.font_color_black));
        Drawable deleteImg = ContextCompat.getDrawable(context, R.drawable.delete_red);
        deleteImg.setBounds(0, 0, deleteImg.getMinimumWidth(), deleteImg.getMinimumHeight());
        setCompoundDrawables(deleteImg,null, null, null);
        setCompoundDrawablePadding(DensityUtil.dip2px(context,10));
        // PHONE selects a phone keypad; any other value, null included, selects an email keyboard.
        if(type == TYPE.PHONE){
            setHint("手机");
            setInputType(InputType.TYPE_CLASS_PHONE);
        }else {
            setHint("邮箱");
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtil.dip2px(context, 44));
        addTextChangedListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs from lineIndent plus the right padding to the width minus the right
        // padding, across the bottom lineHeight pixels; with a 30dp indent and 20dp padding it
        // starts 50dp in and stops 20dp before the edge.
        canvas.drawLine(lineIndent + getPaddingRight(),getHeight() - lineHeight ,getWidth() - getPaddingRight() ,getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        float x = event.getX();
        // The hit zone is the left padding plus the icon width: with 20dp padding and a 24dp icon,
        // any event with x below 44dp is consumed and reported as a delete, and never reaches the
        // text field.
        if(x < getPaddingLeft() + getCompoundDrawables()[0].getMinimumWidth()){
            result = true;
            listener.delete(this, type);
        }else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * 设置编辑框事件
     * @param listener
     */
    public void setAddEditTextListener(AddEditTextListener listener){
        this.listener = listener;
    }

    public void setText(ContactsItemEntity data){
        // The tag is set first so that the change event raised by setText already sees this entity
        // and stores the value into it.
        setTag(data);
        setText(data.getValue());
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ContactsItemEntity data = (ContactsItemEntity) getTag();
        if(data != null) {
            data.setChange(true);
            // Trims the ends and removes inner spaces and every "null" substring, so " 138 0013 "
            // is stored as "1380013".
            data.setValue(s.toString().trim().replace(" ", "").replace("null", ""));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public ContactsItemEntity getInputValue(){
        ContactsItemEntity data = (ContactsItemEntity) getTag();
        // With no tag, a new entity is built from the current text with spaces removed and marked
        // as changed.
        if(data == null){
            data = new ContactsItemEntity();
            data.setValue(getText().toString().trim().replace(" ",""));
            data.setChange(true);
        }
        return data;
    }
    /**
     * 编辑框事件接口,将删除事件放到逻辑层处理
     */
    public interface AddEditTextListener {
        /**
         * view 事件对象
         * type 编辑框类型
         */
        void delete(AddEditText view, Enum type);
    }

    /**
     * 添加编辑框类型
     * PHONE 手机
     * MAIL 邮箱
     */
    public enum TYPE{
        PHONE, MAIL
    }

}
