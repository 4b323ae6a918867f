/*
 * Runs the screen of an outgoing SIP call from the moment it is placed until it ends. onCreate
 * looks up the session by the id extra, takes a reference on it and listens for invite broadcasts.
 * Each broadcast for this session, and each onResume, runs getStateDesc, which labels the state
 * and updates the call notification; on the first INCALL it starts a one-second timer, and on
 * TERMINATED it finishes the screen. onDestroy then stops the timer and receiver, writes the call
 * log, reports the rounded talk time to the server, resets the audio settings and drops the
 * session reference. With no session, the screen finishes at once and onDestroy skips all of that.
 */
package com.meldanor.wi_phone.dial;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.service.FrontNativeService;
import com.meldanor.wi_phone.utils.CallLogHelper;
import com.meldanor.wi_phone.utils.CallingType;
import com.meldanor.wi_phone.utils.DensityUtil;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.PhoneNumberLocationManager;
import com.meldanor.wi_phone.widget.CallingPopupWindow;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnInviteSession;
import org.fenvavia.ngn.utils.NgnUriUtils;

/**
 * The outgoing-call screen. It follows the session named by the "SipSession" extra and closes when
 * the call ends. The notification opens it without extras; being single-task, the running screen
 * then comes back with its call.
 */
public class CallingActivity extends CommonActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = CallingActivity.class.getSimpleName();
    /**
     * Shared by all instances, but used only on the main thread, where the timer delivers its
     * ticks. mm:ss wraps after an hour, so 3725 s shows as 02:05.
     */
    private static final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat("mm:ss",
            Locale.getDefault());

    static {
        // The formatted date is an elapsed time, not a moment: no zone offset may shift it.
        sDurationTimerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    @BindView(R.id.calling_iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.calling_tv_name)
    TextView tvName;
    @BindView(R.id.calling_tv_phone)
    TextView tvPhone;
    @BindView(R.id.calling_tv_address)
    TextView tvAddress;
    @BindView(R.id.calling_tv_time)
    TextView tvTime;
    /**
     * The mute and speaker boxes report through onCheckedChanged, registered in onCreate.
     */
    @BindView(R.id.calling_cb_mute)
    CheckBox cbMute;
    @BindView(R.id.calling_cb_speaker)
    CheckBox cbSpeaker;
    @BindView(R.id.calling_iv_dial)
    ImageView ivDial;

    /**
     * Cast to the app's Engine type to reach its contact service and call-notification methods.
     */
    private final Engine mEngine = (Engine) Engine.getInstance();
    /**
     * Null when the id extra matched no session; onResume and onDestroy check it before use.
     */
    private NgnAVSession mAVSession;
    private BroadcastReceiver mSipReceiver;
    private CallingPopupWindow mDialPop;
    /**
     * Non-null once the timer started, which is also how getStateDesc knows INCALL was already
     * seen.
     */
    private Disposable mTimer;
    private String mPhone;
    /**
     * Epoch ms: the screen opening (logged as the call's date), the answer and the end.
     */
    private long mStartTime;
    /**
     * Stays 0 if the call is never answered, which makes the reported and logged duration 0.
     */
    private long mConnectTime;
    /**
     * Set once, on the first TERMINATED, or else in onDestroy.
     */
    private long mEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBarColor(R.color.transparent);
        super.onCreate(savedInstanceState);
        mStartTime = System.currentTimeMillis();
        // Lets the screen show over the lock screen and keeps the display on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_calling);
        ButterKnife.bind(this);
        // A missing extra gives -1, which is looked up like any other id; only a null result ends
        // the screen.
        mAVSession = NgnAVSession.getSession(getIntent().getLongExtra(DialFragment.EXTRA_SIP_SESSION_ID, -1));
        if (mAVSession == null) {
            Logger.r(TAG, "拨打电话失败，错误： Session 为空");
            finish();
            return;
        }
        // Marks a call in progress; each path that later ends the screen with a session sets it
        // back to false.
        FrontNativeService.setCalling(true);
        // Keeps the session alive for the screen's lifetime; the matching decRef is in onDestroy.
        mAVSession.incRef();
        mAVSession.setContext(this);
        mSipReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NgnInviteEventArgs args = intent.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
                // Invite broadcasts arrive for every session, so only those with this session's id
                // update the label, and the label comes from the session's current state rather
                // than from the event.
                if (args != null && args.getSessionId() == mAVSession.getId()) {
                    tvTime.setText(getStateDesc(mAVSession.getState()));
                }
            }
        };
        registerReceiver(mSipReceiver, new IntentFilter(NgnInviteEventArgs.ACTION_INVITE_EVENT));
        cbMute.setOnCheckedChangeListener(this);
        cbSpeaker.setOnCheckedChangeListener(this);

        // The remote URI is reduced to a plain number, used for display, location lookup, the call
        // log and the report.
        mPhone = NgnUriUtils.getValidPhoneNumber(mAVSession.getRemotePartyUri());
        tvPhone.setText(mPhone);
        tvAddress.setText(PhoneNumberLocationManager.query(mPhone));
        // Looked up by the full URI; with no match, the name and avatar keep their layout
        // defaults.
        NgnContact contact = mEngine.getContactService().getContactByUri(mAVSession.getRemotePartyUri());
        if (contact != null) {
            tvName.setText(contact.getDisplayName());
            Bitmap bmp = contact.getPhoto();
            if (bmp != null) ivAvatar.setImageBitmap(bmp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also catches states reached before any broadcast, such as the first onResume right after
        // onCreate.
        if (mAVSession != null) {
            tvTime.setText(getStateDesc(mAVSession.getState()));
        }
    }

    /**
     * Besides the label: the first INCALL starts the timer, TERMINATED closes the screen.
     */
    private String getStateDesc(NgnInviteSession.InviteState callState) {
        String desc;
        switch (callState) {
            case INPROGRESS:
                desc = getString(R.string.Inprogress);
                break;
            case REMOTE_RINGING:
                desc = getString(R.string.Ringing);
                break;
            case EARLY_MEDIA:
                desc = getString(R.string.Early_media);
                break;
            case INCALL:
                // Later INCALL events neither reset the connect time nor start a second timer.
                if (mTimer == null) {
                    mConnectTime = System.currentTimeMillis();
                    startTimer();
                }
                desc = getString(R.string.In_Call);
                break;
            case TERMINATING:
                desc = getString(R.string.Terminating);
                break;
            case TERMINATED:
                // Guards against repeated TERMINATED events, so the timer stop, the notification
                // refresh and finish each run once.
                if (mEndTime == 0) {
                    mEndTime = System.currentTimeMillis();
                    if (mTimer != null) mTimer.dispose();
                    mEngine.refreshAVOutgoingCallNotif(R.mipmap.phone_call_25);
                    FrontNativeService.setCalling(false);
                    finish();
                }
                // Returns early, so the outgoing-call notification is not shown again for a call
                // that has ended.
                return getString(R.string.Termibated);
            default:
                desc = getString(R.string.Unknown);
                break;
        }
        // Each non-terminal state, including unknown ones, rewrites the notification text with its
        // label.
        mEngine.showAVOutgoingCallNotif(R.mipmap.phone_call_25, desc);
        return desc;
    }

    private void startTimer() {
        // The first tick comes one second after INCALL, and ticks are delivered on the main
        // thread, where the TextView may be touched.
        mTimer = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Elapsed time counts from the session's own start time, not from
                        // mConnectTime; for example, 75,000 ms formats as 01:15.
                        tvTime.setText(sDurationTimerFormat.format(
                                new Date(System.currentTimeMillis() - mAVSession.getStartTime())));
                    }
                });
    }

    @OnClick({R.id.calling_iv_dial, R.id.calling_tv_hangup, R.id.calling_tv_dial})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.calling_iv_dial:
            case R.id.calling_tv_dial:
                // The pad is built on first use and reused afterwards.
                if (mDialPop == null) {
                    // The pad's keys go to the far end as DTMF: 0-9, 10 for '*', 11 for '#'.
                    mDialPop = new CallingPopupWindow(this).setInputListener(new CallingPopupWindow.InputListener() {
                        @Override
                        public void input(int number) {
                            mAVSession.sendDTMF(number);
                        }
                    });
                }
                // The same buttons toggle the pad: a second tap closes it.
                if (mDialPop.isShowing()) {
                    mDialPop.dismiss();
                } else {
                    // Shown above the hang-up bar.
                    mDialPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
                            DensityUtil.dip2px(this, 96));
                }
                break;
            case R.id.calling_tv_hangup:
                // Only requests the hang-up; the screen closes when the TERMINATED event reaches
                // getStateDesc.
                if (mAVSession != null) mAVSession.hangUpCall();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two boxes use this listener, so any other id is taken as the speaker box.
        if (buttonView.getId() == R.id.calling_cb_mute) {
            mAVSession.setMicrophoneMute(isChecked);
        } else {
            mAVSession.setSpeakerphoneOn(isChecked);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed: the screen lives as long as its call.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismissed even when there is no session, so the popup window does not outlive the
        // activity.
        if (mDialPop != null) mDialPop.dismiss();
        if (mAVSession != null) {
            if (mTimer != null) mTimer.dispose();
            unregisterReceiver(mSipReceiver);
            FrontNativeService.setCalling(false);
            // If the screen is destroyed without a TERMINATED event, the end time is taken now.
            if (mEndTime == 0) mEndTime = System.currentTimeMillis();
            // Rounds to the nearest second: 12,499 ms gives 12 and 12,500 ms gives 13. An
            // unanswered call gives 0.
            final long seconds = mConnectTime == 0 ? 0 : (mEndTime - mConnectTime + 500) / 1000;
            updateCallLog(seconds);
            reportCallInfo(seconds);
            // Mute and speaker are reset before the context and the reference taken in onCreate
            // are released.
            mAVSession.setMicrophoneMute(false);
            mAVSession.setSpeakerphoneOn(false);
            mAVSession.setContext(null);
            mAVSession.decRef();
        }
        super.onDestroy();
    }

    /**
     * Logs the call as dialled (type 2), already read.
     */
    private void updateCallLog(final long seconds) {
        // Without WRITE_CALL_LOG permission, the entry is skipped and only a log line is written.
        if (!AndPermission.hasPermission(this, Manifest.permission.WRITE_CALL_LOG)) {
            Logger.r(TAG, "无写入通话记录权限");
            return;
        }
        // The insert runs on a new thread and its result is discarded. With no error consumer, a
        // failure goes to RxJava's global error handler.
        Maybe.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        // mStartTime is passed as the entry's date, so the log shows when the
                        // screen opened, not when the call was answered.
                        return CallLogHelper.insertCallLogRx(App.getContext(), mPhone, CallLog.Calls.OUTGOING_TYPE,
                                String.valueOf(seconds), 0, mStartTime);
                    }
                }).subscribe();
    }

    /**
     * Reports the call with this phone as the calling party (type CG).
     */
    private void reportCallInfo(long seconds) {
        // Each value is sent as a text form field; cg carries the stored login phone and cd the
        // dialled number.
        Map<String, String> paras = new HashMap<>();
        paras.put("appId", DiskCacheHelper.getAppId());
        paras.put("deviceId", DiskCacheHelper.getDeviceId());
        paras.put("duration", String.valueOf(seconds));
        paras.put("type", String.valueOf(CallingType.CG));
        paras.put("cg", DiskCacheHelper.getPhone());
        paras.put("cd", mPhone);
        paras.put("mcc", DiskCacheHelper.getMcc());
        paras.put("mnc", DiskCacheHelper.getMnc());
        paras.put("startTime", String.valueOf(mStartTime));
        // Success and failure are only logged, and the report is not retried.
        HttpClient.getInstance().callReport(paras)
                .compose(HttpClient.schedulers())
                .subscribe(new HttpDisposable<Boolean>() {
                    @Override
                    public void success(Boolean success) {
                        Logger.r(TAG, "call report success");
                    }

                    @Override
                    public void error(String msg) {
                        Logger.r(TAG, "话单上报失败，错误：" + msg);
                    }
                });
    }
}
