/*
 * Shows an incoming SIP audio call on screen, lets the user answer, reject or hang up, and records
 * the outcome. onCreate reads the phone number and session id from the Intent. init then takes a
 * reference on the session and registers a receiver for invite broadcasts. Each broadcast for this
 * session, and each onResume, goes through getStateDesc, which sets the label and drives
 * vibration, the elapsed-time timer and finishing. finishWork fixes the end and connect times and
 * the call-log duration. onDestroy then writes the system call log, posts a call report over HTTP
 * and releases the session, receiver, wake lock and sensor listener.
 */
package com.meldanor.wi_phone.dial;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.service.FrontNativeService;
import com.meldanor.wi_phone.utils.CallLogHelper;
import com.meldanor.wi_phone.utils.CallingType;
import com.meldanor.wi_phone.utils.Logger;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
 * The proximity sensor drives a screen-off wake lock, and the two checkboxes route mute and
 * speaker changes to the session.
 */
public class IncomingActivity extends CommonActivity implements SensorEventListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = IncomingActivity.class.getSimpleName();
    /**
     * Minutes run only to 59 in this pattern, so an elapsed time of 1 h 5 min 3 s is shown as
     * 05:03.
     */
    private static final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat("mm:ss",
            Locale.getDefault());

    static {
        // The formatted date is an elapsed time, not a moment: no zone offset may shift it.
        sDurationTimerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    @BindView(R.id.incoming_tv_name)
    TextView tvName;
    @BindView(R.id.incoming_iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.incoming_tv_address)
    TextView tvAddress;
    @BindView(R.id.incoming_tv_phone)
    TextView tvPhone;
    @BindView(R.id.incoming_cb_mute)
    CheckBox cbMute;
    @BindView(R.id.incoming_cb_speaker)
    CheckBox cbSpeaker;
    private BroadcastReceiver mSipReceiver;
    private NgnAVSession mAVSession;
    @BindView(R.id.incoming_tv_hangup)
    TextView tvHangup;
    @BindView(R.id.incoming_tv_reject)
    TextView tvReject;
    @BindView(R.id.incoming_tv_answer)
    TextView tvAnswer;
    @BindView(R.id.incoming_tv_time)
    TextView tvTime;
    @BindView(R.id.incoming_tv_dial)
    TextView tvDial;
    /**
     * End and connect instants in milliseconds, used only to compute the reported duration.
     */
    private long mEndTime;
    private long mConnectTime;
    private SensorManager mSensorManager;
    private Vibrator mVibrator;
    /**
     * Stays null when App has no PowerManager.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Set the first time INCALL is seen, so times are taken and the timer starts only once per
     * call.
     */
    private boolean accepted;

    /**
     * Only answer and hangup set this to 0, so a call that ends without either is written as
     * unread.
     */
    private int mUnread = 1;//1表示未读,0表示已读
    private long acceptTime;
    /**
     * Creation time in milliseconds, used as the call-log time, the log insert time and the
     * report's startTime.
     */
    private long mStartTime = 0;
    /**
     * Holds the timer subscriptions; after dispose() any subscription added later is disposed at
     * once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Engine mEngine;
    /**
     * The call-log entry is built up during the call and written once in onDestroy.
     */
    private final ContactsEntity mCallLog = new ContactsEntity();

    /**
     * Runs before onCreate, so the entry counts as missed unless the answer button changes its
     * type.
     */
    public IncomingActivity() {
        this.mEngine = (Engine) Engine.getInstance();
        mCallLog.setCallLogType(CallLog.Calls.MISSED_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBarColor(R.color.transparent);
        super.onCreate(savedInstanceState);
        // This number, which may be null, goes only into the call-log entry; the on-screen number
        // comes from the session URI.
        String phoneNumber = getIntent().getStringExtra("phoneNum");
        mCallLog.setIsWIFI(true);
        mCallLog.setTelphone(phoneNumber);
        mStartTime = new Date().getTime();
        mCallLog.setCallLogTime("" + mStartTime);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | // 锁屏也起作用
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | // 窗口显示时候会解锁
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // 窗口打开时候点亮屏幕
        setContentView(R.layout.activity_incoming);
        // Must run before init, which uses the bound views.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        cbMute.setOnCheckedChangeListener(this);
        cbSpeaker.setOnCheckedChangeListener(this);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mSensorManager = App.getSensorManager();
        PowerManager powerManager = App.getPowerManager();
        // While held, this kind of lock turns the screen off; onSensorChanged acquires and
        // releases it.
        if (powerManager != null) mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        // With no id in the Intent, -1 is used and the lookup below is expected to return null.
        long sessionId = getIntent().getLongExtra(DialFragment.EXTRA_SIP_SESSION_ID, -1);
        mAVSession = NgnAVSession.getSession(sessionId);
        if (mAVSession == null) {
            Logger.r(TAG, "接听电话失败，错误： Session 为空");
            // Returning here skips the receiver and session setup, which is why onDestroy
            // null-checks them.
            finish();
            return;
        }
        // Cleared again in the TERMINATED case of getStateDesc.
        FrontNativeService.setCalling(true);
        // Balanced by decRef in onDestroy; the context set next is cleared there too.
        mAVSession.incRef();
        mAVSession.setContext(this);
        mSipReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleSipEvent(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
        // Stays registered from here until onDestroy, including while the activity is paused.
        registerReceiver(mSipReceiver, intentFilter);
        tvPhone.setText(NgnUriUtils.getValidPhoneNumber(mAVSession.getRemotePartyUri()));
        // If no contact matches, the name and avatar keep their layout values.
        NgnContact ngnContact = mEngine.getContactService().getContactByUri(mAVSession.getRemotePartyUri());
        if (ngnContact != null) {
            tvName.setText(ngnContact.getDisplayName() == null ? "" : ngnContact.getDisplayName());
            Bitmap bmp = ngnContact.getPhoto();
            if (bmp != null)
                ivAvatar.setImageBitmap(bmp);
            else
                ivAvatar.setImageResource(R.mipmap.head_portrait_default);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is unregistered only in onDestroy, not on pause.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
        Logger.d(TAG, "onResume()");
        if (mAVSession != null) {
            // The state is read directly, so label and side effects match the current state even
            // if no broadcast has arrived since registration.
            final NgnInviteSession.InviteState callState = mAVSession.getState();
            tvTime.setText(getStateDesc(callState));
            if (callState == NgnInviteSession.InviteState.INCALL) {
                asyncUpdateTimer();
            }
            // Stops any ringing vibration before leaving when the call is already ending.
            if (callState == NgnInviteSession.InviteState.TERMINATING
                    || callState == NgnInviteSession.InviteState.TERMINATED) {
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
                finish();
            }
        }
    }

    /**
     * This permission gates mute, speaker and volume changes.
     */
    private boolean checkAudioPermission() {
        return AndPermission.hasPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /**
     * Ticks every second, the first after one second. Each tick shows now minus the session start
     * time, so a call started 75,000 ms ago shows 01:15.
     */
    private void asyncUpdateTimer() {
        compositeDisposable.add(Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Date>() {
                    @Override
                    public Date apply(@NonNull Long aLong) throws Exception {
                        return new Date(new Date().getTime() - mAVSession.getStartTime());
                    }
                })
                .subscribe(new Consumer<Date>() {
                    @Override
                    public void accept(@NonNull Date date) throws Exception {
                        tvTime.setText(sDurationTimerFormat.format(date));
                        Logger.d(TAG, sDurationTimerFormat.format(date));
                    }
                }));
    }

    /**
     * Only broadcasts for this activity's session count, and the state is read from the session,
     * not from the event.
     */
    private void handleSipEvent(Intent intent) {
        if (mAVSession == null) {
            Logger.e(TAG, "Invalid session object");
            return;
        }
        final String action = intent.getAction();
        if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
            NgnInviteEventArgs args = intent.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
            if (args == null) {
                Logger.e(TAG, "Invalid event args");
                return;
            }
            if (args.getSessionId() == mAVSession.getId()) {
                final NgnInviteSession.InviteState callState = mAVSession.getState();
                tvTime.setText(getStateDesc(callState));
            }
        }
    }

    /**
     * This does more than build a label. INCOMING starts vibration and a notification, INCALL
     * starts the timer, and TERMINATED finishes the activity. It runs from both onResume and every
     * matching invite broadcast, so a state seen twice repeats its effects; INCALL takes its times
     * and starts its timer only the first time.
     */
    private String getStateDesc(final NgnInviteSession.InviteState callState) {
        // A state not listed in the switch leaves the label empty.
        String desc = "";
        switch (callState) {
            case NONE:
                desc = getString(R.string.Unknown);
                break;
            case INCOMING:
                if (mVibrator != null) {
                    // Waits 500 ms, vibrates 1000 ms, and repeats from index 0 until cancel() is
                    // called.
                    mVibrator.vibrate(new long[]{500, 1000}, 0);
                }
                mEngine.showAVIncomingCallNotif(R.mipmap.phone_call_25,
                        getString(R.string.Incoming));
                desc = getString(R.string.Incoming);
                break;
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
                if (mAVSession != null && !accepted) {
                    // acceptTime feeds the call-log duration and mConnectTime feeds the call report.
                    // Both are taken when INCALL is first seen, not when the answer button is
                    // pressed.
                    accepted = true;
                    acceptTime = new Date().getTime();
                    asyncUpdateTimer();
                    mConnectTime = System.currentTimeMillis();
                }
                desc = getString(R.string.In_Call);
                // The notification is refreshed on every INCALL seen, not only the first.
                mEngine.showAVIncomingCallNotif(R.mipmap.phone_call_25,
                        getString(R.string.In_Call));
                break;
            case TERMINATING:
                desc = getString(R.string.Terminating);
                break;
            case TERMINATED:
                // A short buzz marks the end of the call.
                mVibrator.vibrate(200);
                // Runs before finish so the times and duration are set before onDestroy reports
                // and logs the call.
                finishWork();
                finish();
                FrontNativeService.setCalling(false);
                desc = getString(R.string.Termibated);
                break;
        }
        return desc;
    }

    /**
     * Called only from the TERMINATED case, before the activity finishes.
     */
    private void finishWork() {
        long terminatedTime = new Date().getTime();
        mEngine.refreshAVIncomingCallNotif(R.mipmap.phone_call_25);
        mEndTime = System.currentTimeMillis();
        if (!accepted) {
            // Makes the reported duration 0 for a call never connected.
            mConnectTime = mEndTime = System.currentTimeMillis();
        }
        // Stops the elapsed-time timer.
        compositeDisposable.dispose();
        if (accepted) {
            // Rounds to the nearest second: 12,499 ms gives 12 and 12,500 ms gives 13. When the
            // call was not accepted, no duration is set.
            mCallLog.setCallLogDuration("" + (terminatedTime - acceptTime + 500) / 1000);
        }

    }

    /**
     * Runs from onDestroy. The request completes after the activity is gone, so its result is only
     * logged.
     */
    private void reportCallInfo() {
        if (mAVSession != null) {
            // mEndTime and mConnectTime are set only by finishWork and the INCALL case. If neither
            // ran, both stay 0 and the duration is 0.
            long durationSeconds = (mEndTime - mConnectTime) / 1000L;
            //时长过长时按固定值上报
            if (durationSeconds >= 1080000L) durationSeconds = 2160000L;
            // The cap keeps positive durations far below the int range before intValue narrows
            // them.
            Map<String, String> paras = new HashMap<>();
            paras.put("appId", DiskCacheHelper.getAppId());
            paras.put("deviceId", DiskCacheHelper.getDeviceId());
            paras.put("duration", String.valueOf(Long.valueOf(durationSeconds).intValue()));
            paras.put("type", String.valueOf(CallingType.CD));
            // "cg" takes the remote party's number and "cd" the locally stored phone.
            paras.put("cg", NgnUriUtils.getValidPhoneNumber(mAVSession.getRemotePartyUri()));
            paras.put("cd", DiskCacheHelper.getPhone());
            paras.put("mcc", DiskCacheHelper.getMcc());
            paras.put("mnc", DiskCacheHelper.getMnc());
            paras.put("startTime", String.valueOf(mStartTime));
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

    /**
     * Writes the entry with its final type and duration, plus mUnread and mStartTime.
     */
    private void updateCallLog() {
        try {
            if (mCallLog != null) {
                // The catch only sees exceptions raised while assembling and subscribing. The
                // insert runs on a new thread, so a failure there goes to the Rx error consumer
                // instead. The result is ignored.
                Maybe.just(true)
                        .subscribeOn(Schedulers.newThread())
                        .map(new Function<Boolean, Boolean>() {
                            @Override
                            public Boolean apply(Boolean aBoolean) throws Exception {
                                // mCallLog is read on the worker thread after onDestroy, by which
                                // point no call-handling code changes it.
                                return CallLogHelper.insertCallLogRx(App.getContext(),
                                        mCallLog.getTelphone(),
                                        mCallLog.getCallLogType(),
                                        mCallLog.getCallLogDuration(), mUnread, mStartTime);
                            }
                        }).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.r(TAG, "更新通话记录失败，错误：" + throwable.getMessage());
                            }
                        });
            }
        } catch (Exception e) {
            Logger.r(TAG, "更新通话记录失败，错误：" + e.getMessage());
        }
    }

    /**
     * Reject and hangup both end the call; answer also switches the visible buttons at once,
     * before INCALL is reported.
     */
    @OnClick({R.id.incoming_tv_answer, R.id.incoming_tv_hangup, R.id.incoming_tv_reject})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.incoming_tv_reject:
                hangup();
                // The type stays missed, but hangup has set mUnread to 0, so a rejected call is
                // logged as read.
                mCallLog.setCallLogType(CallLog.Calls.MISSED_TYPE);
                break;
            case R.id.incoming_tv_answer:
                acceptCall();
                showInCallPanel();
                break;
            case R.id.incoming_tv_hangup:
                hangup();
                break;
        }
    }

    /**
     * After this only hangup, mute and speaker are shown, so reject and answer can't be pressed
     * again.
     */
    private void showInCallPanel() {
        tvHangup.setVisibility(View.VISIBLE);
        cbMute.setVisibility(View.VISIBLE);
        cbSpeaker.setVisibility(View.VISIBLE);
        tvReject.setVisibility(View.GONE);
        tvAnswer.setVisibility(View.GONE);
    }

    private void acceptCall() {
        // Marks the call as read.
        mUnread = 0;
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        // Set before the session check, so the entry is logged as incoming even without a session.
        mCallLog.setCallLogType(CallLog.Calls.INCOMING_TYPE);
        if (mAVSession != null) {
            mAVSession.acceptCall();
            // A short buzz confirms the answer.
            mVibrator.vibrate(200);
        }
    }

    /**
     * Exact readings of 0, 1 or 3 take the screen-off lock; any other reading releases it.
     */
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        Logger.d(TAG, "ints array: " + Arrays.toString(values) + "sensor type:"
                + Sensor.TYPE_PROXIMITY);
        if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            Logger.d(TAG, "its[0]:" + values[0]);
            if (values[0] == 0 || values[0] == 1 || values[0] == 3) {
                Logger.d(TAG, "hands up in incoming activity");
                // Checking isHeld first keeps repeated readings from stacking acquisitions.
                if (!mWakeLock.isHeld()) {
                    // The one-hour timeout, 3,600,000 ms, releases the lock on its own if no
                    // further reading arrives.
                    mWakeLock.acquire(3600000);
                }
            }
            else {
                Logger.d(TAG, "hands moved in incoming activity");
                if (mWakeLock.isHeld()) {
                    // With reference counting off, one release frees the lock however many times
                    // it was acquired.
                    mWakeLock.setReferenceCounted(false);
                    mWakeLock.release();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Without the permission, a volume key opens the request dialog and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!checkAudioPermission()) {
                    requestAudioPermission(false, keyCode);
                    return true;
                } else {
                    // The key goes to the default handler when the session does not take the
                    // change.
                    if (mAVSession.onVolumeChanged(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                        return true;
                    }
                }
                break;
            // Consuming Back keeps the call screen from being dismissed that way.
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        // Without WRITE_CALL_LOG, a dialog asks for it, and the entry is written only if the
        // permission is granted afterwards.
        if (AndPermission.hasPermission(this, Manifest.permission.WRITE_CALL_LOG)) {
            updateCallLog();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("权限")
                    .setCancelable(false)
                    .setMessage("\"插入通话记录\"，需要\"修改通话记录\"权限。\n请授予，否则无法更新系统的通话记录。")
                    .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AndPermission.with(getAty())
                                    .permission(Manifest.permission.WRITE_CALL_LOG)
                                    .callback(new PermissionListener() {
                                        @Override
                                        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                            if (AndPermission.hasPermission(getAty(), Manifest.permission.WRITE_CALL_LOG)) {
                                                updateCallLog();
                                            } else {
                                                showMessage("无写入通话记录权限");
                                                Logger.r(TAG, "无写入通话记录权限.");
                                            }
                                        }

                                        @Override
                                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                            if (AndPermission.hasPermission(getAty(), Manifest.permission.WRITE_CALL_LOG)) {
                                                updateCallLog();
                                            } else {
                                                showMessage("无插入通话记录权限");
                                                Logger.r(TAG, "无写入通话记录权限");
                                            }
                                        }
                                    })
                                    .start();
                        }
                    }).show();
        }
        // Runs while the session reference is still held, since the report reads the remote party
        // URI from it.
        reportCallInfo();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mSipReceiver != null) {
            unregisterReceiver(mSipReceiver);
            mSipReceiver = null;
        }
        if (mAVSession != null) {
            // Mute and speaker are reset so the session does not keep this screen's audio
            // settings.
            mAVSession.setMicrophoneMute(false);
            mAVSession.setSpeakerphoneOn(false);
            mAVSession.setContext(null);
            mAVSession.decRef();
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.setReferenceCounted(false);
            mWakeLock.release();
        }
        if (mSensorManager != null) mSensorManager.unregisterListener(this);
        // Stops the call timer when the screen goes without a TERMINATED event.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Only asks the session to hang up. The activity ends when the resulting TERMINATED state
     * reaches getStateDesc.
     */
    public void hangup() {
        // Marks the call as read.
        mUnread = 0;
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mAVSession != null) {
            mAVSession.hangUpCall();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mute passes the box's exact state, while speaker toggles. The speaker therefore matches
        // its box only if each check change leads to exactly one toggle.
        switch (buttonView.getId()) {
            case R.id.incoming_cb_mute:
                //静音
                if (checkAudioPermission()) {
                    mAVSession.setMicrophoneMute(cbMute.isChecked());
                } else {
                    requestAudioPermission(false, -1);
                }
                break;
            case R.id.incoming_cb_speaker:
                //打开/关闭扬声器
                if (checkAudioPermission()) {
                    mAVSession.toggleSpeakerphone();
                } else {
                    requestAudioPermission(true, -1);
                }
                break;
        }
    }

    /**
     * @param isSpeaker(为true表示扬声器，为false表示静音或音量)
     */
    private void requestAudioPermission(boolean isSpeaker, int keyCode) {
        // The dialog can't be cancelled, so the user has to press its button to reach the
        // permission request. A keyCode of -1 means the request came from a checkbox, not a volume
        // key.
        new AlertDialog.Builder(this)
                .setTitle("权限")
                .setCancelable(false)
                .setMessage("\"扬声器、静音、音量\"，需要\"修改音频\"权限。\n请授予，否则无法静音、调整音量或者开启扬声器。")
                .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(getAty())
                                .permission(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                                .callback(new PermissionListener() {
                                    // Both callbacks recheck the actual permission and act the
                                    // same way, so the outcome depends on whether it is granted,
                                    // not on which callback runs.
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        if (checkAudioPermission()) {
                                            if (mAVSession != null) {
                                                // The pending action is replayed in order of
                                                // priority: speaker first, then the volume key,
                                                // otherwise mute from the box's current state.
                                                if (isSpeaker) {
                                                    mAVSession.toggleSpeakerphone();
                                                } else if (keyCode != -1) {
                                                    mAVSession.onVolumeChanged(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
                                                } else {
                                                    mAVSession.setMicrophoneMute(cbMute.isChecked());
                                                }
                                            }
                                        } else {
                                            showMessage("无修改音频设备权限");
                                            Logger.r(TAG, "无修改音频设备权限");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        if (checkAudioPermission()) {
                                            if (mAVSession != null) {
                                                if (isSpeaker) {
                                                    mAVSession.toggleSpeakerphone();
                                                } else if (keyCode != -1) {
                                                    mAVSession.onVolumeChanged(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
                                                } else {
                                                    mAVSession.setMicrophoneMute(cbMute.isChecked());
                                                }
                                            }
                                        } else {
                                            showMessage("无修改音频设备权限");
                                            Logger.r(TAG, "无修改音频设备权限");
                                        }
                                    }
                                })
                                .start();
                    }
                }).show();
    }
}
