/*
 * View operations used by the feedback presenter: toggling progress, reading both fields, and
 * closing.
 */
package com.meldanor.wi_phone.feedback.view;

import com.meldanor.wi_phone.common.IBaseView;

public interface FeedbackView extends IBaseView {

    void show();

    void hide();

    String getContent();

    String getContacts();

    void close();

}
