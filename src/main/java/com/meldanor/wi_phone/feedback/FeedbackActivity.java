/*
 * Shows the feedback screen with a content field and a contacts field, and passes the submit tap
 * to a FeedbackPresentImpl created in onCreate. The presenter reads the text back through
 * getContent and getContacts, drives the progress bar through show and hide, and calls close to
 * hide the keyboard and finish once a submission is accepted. onDestroy notifies the presenter
 * before the activity is torn down.
 */
package com.meldanor.wi_phone.feedback;

import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.feedback.present.FeedbackPresentImpl;
import com.meldanor.wi_phone.feedback.present.IFeedbackPresent;
import com.meldanor.wi_phone.feedback.view.FeedbackView;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends CommonActivity implements FeedbackView {

    @BindView(R.id.feedback_et_contacts)
    EditText   etContacts;
    @BindView(R.id.feedback_et_content)
    EditText   etContent;
    @BindView(R.id.feedback_progress)
    ContentLoadingProgressBar mProgress;
    private IFeedbackPresent mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding must run before init so the fields are set before the presenter can read them.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mPresent = new FeedbackPresentImpl(this);
    }

    @OnClick(R.id.feedback_tv_submit)
    void submit() {
        mPresent.submit();
    }

    @Override
    public void showMsg(String msg) {
        showMessage(msg);
    }

    @Override
    public void show() {
        mProgress.show();
    }

    @Override
    public void hide() {
        mProgress.hide();
    }

    @Override
    public String getContent() {
        return etContent.getText().toString();
    }

    @Override
    public String getContacts() {
        return etContacts.getText().toString();
    }

    @Override
    public void close() {
        hideSoftWareKey();
        finish();
    }

    @Override
    protected void onStart() {
        mPresent.onStart();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clearing the presenter's view here makes its success and error callbacks do nothing if
        // the request returns after the screen is gone.
        mPresent.onDestroy();
        super.onDestroy();
    }
}
