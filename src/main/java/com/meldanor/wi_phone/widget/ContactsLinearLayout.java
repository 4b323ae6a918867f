/*
 * LinearLayout that gathers the contents of its text-field children in child order, either as
 * cleaned strings from each EditText or as entities from each AddEditText.
 */
package com.meldanor.wi_phone.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ContactsLinearLayout extends LinearLayout {

    public ContactsLinearLayout(Context context) {
        super(context);
    }

    public ContactsLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * AddEditText children count here too, since they are EditTexts. Each text is trimmed and
     * stripped of spaces and "null" substrings, and empty results are skipped, so " null " adds
     * nothing.
     */
    public List<String> getInputValues(){
        int childCount = getChildCount();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if(child instanceof EditText){
                EditText addText = (EditText) child;
                String value = addText.getText().toString().trim().replace(" ", "").replace("null", "");
                if(!TextUtils.isEmpty(value)) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    /**
     * Unlike getInputValues, empty fields are kept: each AddEditText adds its tagged entity, or a
     * new entity built from its text.
     */
    public List<ContactsItemEntity> getItemValues(){
        int childCount = getChildCount();
        List<ContactsItemEntity> inputs = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if(child instanceof AddEditText){
                AddEditText item = (AddEditText) child;
                inputs.add(item.getInputValue());
            }
        }
        return inputs;
    }
}
