/*
 * Contract for a record detail screen: progress show and hide, a title setter, and the Intent that
 * launched it.
 */
package com.meldanor.wi_phone.record.view;

import android.content.Intent;

import com.meldanor.wi_phone.common.IBaseView;

public interface RecordDetailView extends IBaseView {

    void show();

    void hide();

    void setTitle(String title);

    Intent getIntent();
}
