package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;

/**
 * 保存数据行的编辑框
 * Holds the data row it was filled from, so its id goes back with the edited text.
 */

public class ValueEditText extends AppCompatEditText {

    private ContactsItemEntity data;

    public ValueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(ContactsItemEntity data) {
        this.data = data;
        setText(data.getValue());
    }

    /**
     * The row set by setText, or a new one (id 0) if none was set, holding the current text.
     */
    public ContactsItemEntity getInputValue() {
        if (data == null) {
            data = new ContactsItemEntity();
        }
        data.setValue(getText().toString());
        return data;
    }
}
