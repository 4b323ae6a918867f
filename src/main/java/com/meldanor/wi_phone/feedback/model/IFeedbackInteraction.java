/*
 * Model contract for sending feedback text and contacts, with the answer delivered to a Boolean
 * listener.
 */
package com.meldanor.wi_phone.feedback.model;

import com.meldanor.wi_phone.common.IBaseInteraction;

public interface IFeedbackInteraction extends IBaseInteraction {

    void submit(String content, String contacts, BaseListener<Boolean> listener);

}
