/*
 * Connects the feedback view to FeedbackInteractionImpl. submit checks the content and starts the
 * request, and this same object receives the Boolean or error result as its listener. Once
 * onDestroy clears mView, both callbacks skip all view work.
 */
package com.meldanor.wi_phone.feedback.present;

import android.text.TextUtils;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.feedback.model.FeedbackInteractionImpl;
import com.meldanor.wi_phone.feedback.model.IFeedbackInteraction;
import com.meldanor.wi_phone.feedback.view.FeedbackView;

public class FeedbackPresentImpl implements IFeedbackPresent, IBaseInteraction.BaseListener<Boolean> {

    private FeedbackView mView;
    private IFeedbackInteraction mInteraction;

    public FeedbackPresentImpl(FeedbackView view) {
        this.mView = view;
        mInteraction = new FeedbackInteractionImpl();
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void submit() {
        String content = mView.getContent();
        String contacts = mView.getContacts();
        // Only empty content is rejected; contacts may be blank and are passed on as they are.
        if (TextUtils.isEmpty(content)) {
            mView.showMsg("请输入意见内容");
        } else {
            mInteraction.submit(content, contacts, this);
        }
    }

    @Override
    public void success(Boolean aBoolean) {
        if (mView != null) {
            mView.hide();
            // true shows a message and closes the screen; false leaves it open with a failure
            // message.
            if (aBoolean) {
                mView.showMsg("反馈成功");
                mView.close();
            } else {
                mView.showMsg("反馈失败");
            }
        }
    }

    @Override
    public void error(String error) {
        if (mView != null) {
            mView.hide();
            mView.showMsg(error);
        }
    }
}
