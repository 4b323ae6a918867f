/*
 * Presenter contract that adds a single submit action to IBasePresent.
 */
package com.meldanor.wi_phone.feedback.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IFeedbackPresent extends IBasePresent {

    void submit();

}
