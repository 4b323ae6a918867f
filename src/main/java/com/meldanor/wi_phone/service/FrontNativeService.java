/*
 * Runs the long-lived foreground service that keeps a SIP stack registered, reacts to its events
 * and tears it down on logout. Broadcast receivers registered once in onStartCommand feed it. SIP
 * registration and invite events drive ringing, the incoming-call screen and the foreground
 * notification. Network changes restart a 10 s countdown whose end sends an activation request and
 * then calls reconnect, and exit broadcasts unregister the stack and route the user to login. The
 * shared fields isExit, currentType and the static isCalling tell the receivers whether an event
 * should trigger re-registration or finish the exit, while a wake-up alarm that re-arms itself
 * periodically requests activation while the stack is registered.
 */
package com.meldanor.wi_phone.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.ActivityCollector;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.dial.IncomingActivity;
import com.meldanor.wi_phone.login.LoginActivity;
import com.meldanor.wi_phone.utils.BackOperatorNet;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.MuteAudioFocusUtil;
import com.meldanor.wi_phone.utils.NetUtils;

import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.NgnNativeService;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.services.INgnSoundService;
import org.fenvavia.ngn.services.impl.NgnSipService;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnSipSession;
import org.fenvavia.ngn.sip.NgnSipStack;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.ngn.utils.NgnUriUtils;

/**
 * Extends the library's native service; onStartCommand returns START_STICKY so the system
 * recreates the service after killing it.
 */
public class FrontNativeService extends NgnNativeService {
    private static final String TAG = FrontNativeService.class.getSimpleName();

    private static final String ALARM_EVENT = "alarm_event";
    /**
     * 1000 * 60 * 15 = 900000 ms, added to SystemClock.elapsedRealtime() so the keep-alive alarm
     * fires 15 minutes after it is set.
     */
    private static final long TIME_INTERVAL = 1000 * 60 * 15;//保活频率
    private static final long TIME_INTERVAL_ACCOUNT = 1000 * 60 * 15;//账号同步频率

    /**
     * Built in startKeepAliveAlarm and reused by mAlarmReceiver to re-arm the same alarm.
     */
    private PendingIntent mPendingIntent;
    private AlarmManager mAlarmManager;

    /**
     * Exit reasons stored in currentType; getIntent turns each into a login screen with its own
     * message, and SYSTEM into no screen at all.
     */
    private static final int SYSTEM = -1;
    private static final int ACCOUNT = 0X104;
    private static final int CHANGE_PASSWORD = 0X105;
    private static final int OFFLINE = 0X106;

    /**
     * True from an exit broadcast until the exit path finishes; it makes UNREGISTRATION_OK
     * complete the logout instead of re-registering, and it makes network changes be ignored.
     */
    private boolean isExit = false;
    private int currentType = SYSTEM;
    /**
     * Lets NetBroadcastReceiver skip its first delivery, which for the sticky connectivity
     * broadcast arrives right after the receiver is registered.
     */
    private boolean isFirst = true;
    /**
     * Static so code outside the service can flag an active call through setCalling; while it is
     * true, network changes do not start a reconnect.
     */
    private static boolean isCalling = false;

    private Engine mEngine;
    private INgnSipService mSipService;
    private INgnConfigurationService mConfigurationService;
    private INgnSoundService mSoundService;

    private WifiManager.WifiLock mWifiLock;
    private PowerManager.WakeLock mWakeLock;

    private BroadcastReceiver mSipReceiver;
    private BroadcastReceiver mNetReceiver;
    private BroadcastReceiver mExitReceiver;

    private void setExit(boolean exit) {
        isExit = exit;
    }

    public static void setCalling(boolean calling) {
        isCalling = calling;
    }

    /**
     * The engine and its SIP and sound services are singletons, so they can be fetched before
     * onCreate; the configuration service is fetched in onCreate instead.
     */
    public FrontNativeService() {
        super();
        mEngine = (Engine) Engine.getInstance();
        mSipService = Engine.getInstance().getSipService();
        mSoundService = Engine.getInstance().getSoundService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");

        this.mConfigurationService = mEngine.getConfigurationService();
        // The high-performance Wi-Fi lock is only created here; refreshStatus acquires it while
        // registered and releases it otherwise.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            this.mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WiPhone");
        }
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // This wake lock can turn the screen on; the INCOMING branch takes it briefly so the
        // incoming-call screen becomes visible.
        if (App.getPowerManager() != null
                && this.mWakeLock == null) {
            this.mWakeLock = App.getPowerManager().newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    TAG);
        }

        //同步账号
        Account account = new Account("WiPhone", getString(R.string.account_type));
        // Adds the account with no password and no extras so the sync framework has an account to
        // sync; the three ContentResolver calls then make the token authority syncable,
        // auto-syncing and periodically synced at TIME_INTERVAL_ACCOUNT.
        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager != null) {
            accountManager.addAccountExplicitly(account, null, null);
        }
        ContentResolver.setIsSyncable(account, getString(R.string.account_token_type), 1);
        ContentResolver.setSyncAutomatically(account, getString(R.string.account_token_type), true);
        ContentResolver.addPeriodicSync(account, getString(R.string.account_token_type),
                Bundle.EMPTY, TIME_INTERVAL_ACCOUNT);
    }

    /**
     * Turns SIP stack broadcasts into sound, screen and notification actions; it is registered for
     * both registration and invite events in onStartCommand.
     */
    private class SipBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Registration Event
            if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
                // Both event kinds carry their arguments as a parcelable under EXTRA_EMBEDDED; a
                // missing one ends handling before refreshStatus runs.
                NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
                if (args == null) {
                    Logger.r(TAG, "Error-Invalid event args");
                    return;
                }

                NgnRegistrationEventTypes type = args.getEventType();
                switch (type) {
                    case UNREGISTRATION_INPROGRESS:
                        Logger.r(TAG, "协议栈正在注销...");
                        break;
                    case UNREGISTRATION_OK:
                        Logger.r(TAG, "协议栈未注册/注销成功...");

                        // During an exit, unregistration completes the logout: the engine is
                        // stopped, isExit is cleared, the login screen for currentType is shown
                        // (none for SYSTEM) and sendSms is called with true. Otherwise any
                        // unregistration, including one issued by reconnect, leads to a new
                        // registration 3 s later through register.
                        if (isExit) {
                            DiskCacheHelper.setExit("true");
                            Engine.getInstance().stop();
                            setExit(false);
                            Intent loginIntent = getIntent(currentType);
                            if (loginIntent != null) {
                                startActivity(loginIntent);
                            }

                            BackOperatorNet.sendSms(getContext(), true);
                        } else {
                            register("reconnect stack(delay 3s)：" + type);
                        }
                        break;
                    case UNREGISTRATION_NOK:
                        Logger.r(TAG, "协议栈注销失败...");
                        break;
                    case REGISTRATION_INPROGRESS:
                        Logger.r(TAG, "协议栈正在注册...");
                        break;
                    case REGISTRATION_OK:
                        // Clears the persisted exit flag that UNREGISTRATION_OK sets to "true"
                        // during an exit, then starts ActivateIntentService.
                        DiskCacheHelper.setExit("false");

                        ActivateIntentService.startAction(getContext());
                        Logger.r(TAG, "协议栈注册成功...");
                        break;
                    case REGISTRATION_NOK:
                        Logger.r(TAG, "协议栈注册失败...");
                        break;
                }

                // Runs for every registration event type so the notification icon and the locks
                // follow the current registration state.
                refreshStatus(type);
            }

            // INVITE events
            if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
                final NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
                if (args == null) {
                    Logger.r(TAG, "Error-Invalid event args");
                    return;
                }
                Logger.i(TAG, "This is an event for session number " + args.getSessionId());

                final NgnMediaType mediaType = args.getMediaType();
                switch (args.getEventType()) {
                    case TERMWAIT:
                    case TERMINATED:
                        // Ends the audio-focus mute started by INCOMING or INPROGRESS and stops
                        // whichever tone is playing.
                        Logger.r(TAG, "TERMWAIT || TERMINATED-挂断");
                        MuteAudioFocusUtil.muteAudioFocus(getContext(), false);
                        if (NgnMediaType.isAudioVideoType(mediaType)) {
                            mSoundService.stopRingBackTone();
                            mSoundService.stopRingTone();
                        }
                        break;
                    case INCOMING:
                        Logger.r(TAG, "INCOMING-来电");

                        if (NgnMediaType.isAudioVideoType(mediaType)) {
                            // The session is looked up by the event's id; if it no longer exists
                            // there is nothing to answer, so this case stops without ringing.
                            final NgnAVSession avSession = NgnAVSession.getSession(args.getSessionId());
                            if (avSession == null) {
                                Logger.r(TAG, "Error-Cannot find session");
                                Logger.r(TAG, String.format(Locale.CHINA, "Error-Failed to find session with id=%d", args.getSessionId()));
                                break;
                            }

                            MuteAudioFocusUtil.muteAudioFocus(getContext(), true);

                            // Taken only if not already held; the timed acquire releases itself,
                            // so no release is paired with it here.
                            if (mWakeLock != null && !mWakeLock.isHeld()) {
                                // acquire the lock for 10 ms
                                mWakeLock.acquire(10);
                            }
                            // ring
                            mSoundService.startRingTone();

                            //解析来电号码
                            String phone = NgnUriUtils.getValidPhoneNumber(avSession.getRemotePartyUri());

                            // start the activity
                            final Intent incomingIntent = new Intent(getContext(), IncomingActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // service context; FLAG_ACTIVITY_SINGLE_TOP reuses an IncomingActivity
                            // already on top, which then gets the new extras through onNewIntent.
                            incomingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                            //传入进电号码和session编号
                            incomingIntent.putExtra("phoneNum", phone);
                            // The keys "phoneNum" and "SipSession" must match the ones
                            // IncomingActivity reads.
                            incomingIntent.putExtra("SipSession", avSession.getId());
                            startActivity(incomingIntent);
                        }
                        break;
                    case INPROGRESS:
                        // An outgoing call is being set up; audio focus is muted from here until
                        // TERMWAIT or TERMINATED unmutes it.
                        Logger.i(TAG, "INPROGRESS-正在呼叫");
                        if (NgnMediaType.isAudioVideoType(mediaType)) {
                            MuteAudioFocusUtil.muteAudioFocus(getContext(), true);
                        }
                        break;
                    case RINGING:
                        Logger.i(TAG, "RINGING-去电_自己能听到回铃声");
                        if (NgnMediaType.isAudioVideoType(mediaType)) {
                            // Plays the ringback tone locally for outgoing calls; CONNECTED or
                            // EARLY_MEDIA stops it again.
                            mSoundService.startRingBackTone();
                        }
                        break;
                    case CONNECTED:
                    case EARLY_MEDIA:
                        Logger.i(TAG, "CONNECTED||EARLY_MEDIA-去电_对方在响铃中");
                        if (NgnMediaType.isAudioVideoType(mediaType)) {
                            mSoundService.stopRingBackTone();
                            mSoundService.stopRingTone();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Called only after the countdown's activation request succeeds. It decides from the network
     * type and the 3G setting whether the stack may run: with neither usable it calls sendSms with
     * false and unregisters, otherwise it restarts the stack according to its registration state.
     */
    private void reconnect() {
        NgnSipService sipService = (NgnSipService) NgnEngine.getInstance().getSipService();
        NgnSipSession.ConnectionState state = sipService.getRegistrationState();

        // enableMobile needs any network type other than -1 plus NETWORK_USE_3G (default false);
        // enableWifi needs type 1. Example: type 1 with the setting off gives enableMobile false
        // and enableWifi true, so the stack is restarted and the log prints "wifi".
        boolean enableMobile = NetUtils.getNetType(this.getContext()) != -1 &&
                mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false);
        boolean enableWifi = NetUtils.getNetType(this.getContext()) == 1;
        Logger.r(TAG, "网络可用状态：" + (enableMobile ? "4G" : "wifi"));

        if (!enableMobile && !enableWifi) {
            BackOperatorNet.sendSms(this.getContext(), false);
            mSipService.unRegister();
            Logger.r(TAG, "Wifi关闭 , 3/4G 开关关闭");
        } else {
            sipService = (NgnSipService) NgnEngine.getInstance().getSipService();
            state = sipService.getRegistrationState();
            Logger.r(TAG, "网络发生变化，重启协议栈，协议当前状态：" + state);

            // A stack with no registration (NONE or TERMINATED) is registered directly; an active
            // or changing one is unregistered, and the resulting UNREGISTRATION_OK makes
            // SipBroadcastReceiver register again 3 s later, so the stack restarts on the new
            // network. Any other state is left alone.
            switch (state) {
                case NONE:
                case TERMINATED:
                    sipService.register(null);
                    break;
                case CONNECTING:
                case CONNECTED:
                case TERMINATING:
                    sipService.unRegister();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Merges bursts of connectivity and custom 4G-change broadcasts into a single reconnect
     * attempt.
     */
    private class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFirst) {
                Logger.r(TAG, "第一次网络波动");
                isFirst = false;
                return;
            }

            if (isExit || isCalling) {
                Logger.r(TAG, "网络波动，用户“正在通话”或者“退出”");
            } else {
                // Cancelling and then starting restarts the 10 s countdown. Changes arriving 2 s
                // apart keep pushing it back, so onFinish runs only 10 s after the last change.
                mTimer.cancel();
                mTimer.start();
            }
        }
    }

    private class ExitBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.equals(action, "com.meldanor.wi_phone.params.exit_event")) {
                Logger.i(TAG, "onReceive exit event");

                // If several flags are set, account change wins, then password change, then
                // offline; only the first two clear the cached password.
                boolean isOffLine = intent.getBooleanExtra("is_offline_exit", false);
                boolean isAccountChange = intent.getBooleanExtra("is_account_exit", false);
                boolean isChangePassword = intent.getBooleanExtra("is_change_psw_exit", false);

                setExit(true);
                if (isAccountChange) {//账号变化
                    currentType = ACCOUNT;
                    DiskCacheHelper.setPassword("");
                } else if (isChangePassword) {//密码改变
                    currentType = CHANGE_PASSWORD;
                    DiskCacheHelper.setPassword("");
                } else if (isOffLine) {//下线被顶
                    currentType = OFFLINE;
                } else {//系统退出
                    currentType = SYSTEM;
                }

                // With no stack, a stopped stack or no network there is no unregistration event to
                // wait for, so the logout is finished here with the same steps UNREGISTRATION_OK
                // uses.
                NgnSipStack stack = mSipService.getSipStack();
                if (stack == null) {
                    Logger.r(TAG, "SipStack == null exit");

                    Engine.getInstance().stop();
                    Intent loginIntent = getIntent(currentType);
                    if (loginIntent != null) {
                        startActivity(loginIntent);
                    }
                    BackOperatorNet.sendSms(getContext(), true);
                    setExit(false);
                    return;
                }

                boolean isStartedOfSipStack = stack.getState() != NgnSipStack.STACK_STATE.STOPPED;
                if (!isStartedOfSipStack || !NetUtils.NetIsOk(getContext())) {
                    Logger.r(TAG, "SipStack state is Stopped exit");

                    Engine.getInstance().stop();
                    Intent loginIntent = getIntent(currentType);
                    if (loginIntent != null) {
                        startActivity(loginIntent);
                    }
                    BackOperatorNet.sendSms(getContext(), true);
                    setExit(false);
                } else {
                    Logger.r(TAG, "SipStack state is Started exit");
                    // With a running stack the logout waits for unregistration; mRunnable is
                    // posted to run 3 s later whether or not UNREGISTRATION_OK has arrived by
                    // then.
                    mSipService.unRegister();//注销，3秒后退出
                    mHandler.postDelayed(mRunnable, 3000);
                }
            }
        }
    }

    /**
     * Counts down 10 s and ticks every second; onTick shows whole seconds left by integer
     * division, so 8990 ms prints as 8s.
     */
    private CountDownTimer mTimer = new CountDownTimer(1000 * 10, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Logger.r(TAG, "重连倒计时：" + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            Logger.r(TAG, "倒计时完成，开始重连");
            //激活
            Map<String, String> map = new HashMap<>();
            map.put("appId", DiskCacheHelper.getAppId());
            map.put("deviceId", DiskCacheHelper.getDeviceId());
            map.put("imsi", DiskCacheHelper.getImsi());
            map.put("mdn", DiskCacheHelper.getPhone());
            map.put("esn", DiskCacheHelper.getEsn());
            map.put("mcc", DiskCacheHelper.getMcc());
            map.put("mnc", DiskCacheHelper.getMnc());

            // reconnect runs on any successful response, whether the returned Boolean is true or
            // false. An error only shows a toast, so nothing reconnects until the next network
            // change.
            HttpClient.getInstance().activate(map)
                    .compose(HttpClient.schedulers())
                    .subscribe(new HttpDisposable<Boolean>() {
                        @Override
                        public void success(Boolean aBoolean) {
                            Logger.r(TAG, "重连-位置激活：" + (aBoolean ? "成功" : "失败"));
                            reconnect();
                        }

                        @Override
                        public void error(String s) {
                            Logger.r(TAG, "重连-位置激活失败，错误：" + s);
                            Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    };

    /**
     * Keep-alive wake-up handler. On API 19 and up each alarm fires once, so it first schedules
     * the next one 15 minutes ahead and then checks the stack.
     */
    private BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //循环发送广播，15分钟一次
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + TIME_INTERVAL, mPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + TIME_INTERVAL, mPendingIntent);
            }

            Logger.r(TAG, "手机唤醒成功，协议栈服务状态：" + (Engine.getInstance().isStarted() ? "启动" : "未启动")
                    + " 协议栈注册状态：" + (Engine.getInstance().getSipService().isRegistered() ? "已注册" : "未注册"));
            //说明协议栈注册正常，并且网络可用
            if (Engine.getInstance().isStarted() && Engine.getInstance().getSipService().isRegistered()
                    && NetUtils.NetIsOk(getContext())) {
                ActivateIntentService.startAction(getContext());
            } else {
                Logger.r(TAG, "未请求“位置激活”");
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "onStartCommand()");

        // onStartCommand runs on every start request; the null check keeps the four receivers from
        // being registered twice.
        if (mSipReceiver == null) {//再次启动时接收器已注册
            mSipReceiver = new SipBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
            intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
            registerReceiver(mSipReceiver, intentFilter);

            mNetReceiver = new NetBroadcastReceiver();
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netFilter.addAction("com.meldanor.wi_phone.params.net_change_4g");
            registerReceiver(mNetReceiver, netFilter);

            mExitReceiver = new ExitBroadcastReceiver();
            IntentFilter exitFilter = new IntentFilter("com.meldanor.wi_phone.params.exit_event");
            //只收持有签名权限(即本应用)发出的退出广播
            registerReceiver(mExitReceiver, exitFilter, "com.meldanor.wi_phone.permission.EXIT", null);

            IntentFilter alarmFilter = new IntentFilter(ALARM_EVENT);
            registerReceiver(mAlarmReceiver, alarmFilter);
        }

        // The engine is started first so the isStarted check below sees the result. With no
        // network the service goes foreground with a grey "not connected" notification instead of
        // registering; if the engine is still not started while the network is fine, nothing
        // happens here.
        if (!mEngine.isStarted()) {//启动协议栈服务
            mEngine.start();
        }

        if (!Engine.getInstance().isStarted() || !NetUtils.NetIsOk(getContext())) {
            if (!NetUtils.NetIsOk(getContext())) {
                Notification notification = mEngine.getAppFrontNotif(R.mipmap.bullet_ball_glass_grey_16, "WiPhone通话服务暂未连接...");
                startForeground(Engine.getNotifAppId(), notification);
            }
        } else {
            Engine.getInstance().getSipService().register(getContext());
        }

        // Re-armed on each start; a PendingIntent with the same action and request code matches
        // the earlier one, so the new alarm replaces the old one instead of adding another.
        startKeepAliveAlarm();

        return START_STICKY;
    }

    /**
     * Runs when the user removes the app's task. It starts DeactivateIntentService, calls
     * NotificationService.notify and drops both locks, but leaves the service running.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.i(TAG, "onTaskRemoved()-hasLife:" + ActivityCollector.hasLife());


        Logger.r(TAG, "任务管理器划掉App");
        DeactivateIntentService.startAction(getContext());
        NotificationService.notify(getContext());

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()");

        // Removing the pending exit runnable and cancelling the countdown stop either one from
        // firing after the service is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mTimer.cancel();
        if (mSipReceiver != null) {
            unregisterReceiver(mSipReceiver);
            mSipReceiver = null;
        }
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }
        if (mExitReceiver != null) {
            unregisterReceiver(mExitReceiver);
            mExitReceiver = null;
        }
        if (mAlarmReceiver != null) {
            unregisterReceiver(mAlarmReceiver);
        }
        // Locks are released only if held, because releasing a wake lock that is not held throws.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        Logger.r(TAG, "前台服务停止、注销");
        super.onDestroy();
    }

    /**
     * Returns null for SYSTEM, so a plain exit shows no login screen; every other reason opens
     * LoginActivity in a new task with a message under "toast_content". Example: OFFLINE gets
     * exit_dialog_1.
     */
    private Intent getIntent(int type) {
        Intent intent = null;
        switch (type) {
            case SYSTEM:
                break;
            case ACCOUNT:
                intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("toast_content", getString(R.string.exit_dialog));
                break;

            case CHANGE_PASSWORD:
                intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("toast_content", getString(R.string.exit_dialog_2));
                break;
            case OFFLINE:
                intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("toast_content", getString(R.string.exit_dialog_1));
                break;
        }
        return intent;
    }


    /**
     * Used inside the inner receivers and callbacks, where this would refer to the inner object
     * rather than the service.
     */
    private Context getContext() {
        return this;
    }

    /**
     * The icon and the lock state follow isRegistered, not type; type only switches to grey while
     * a registration or unregistration is in progress. Example: UNREGISTRATION_INPROGRESS while
     * still registered shows a grey icon with the "running" text and keeps the locks.
     * startForeground is called again with the same id, which updates the notification in place.
     */
    private void refreshStatus(NgnRegistrationEventTypes type) {
        boolean registering = type == NgnRegistrationEventTypes.REGISTRATION_INPROGRESS
                || type == NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS;
        if (mSipService.isRegistered()) {
            int resId = registering ? R.mipmap.bullet_ball_glass_grey_16 : R.mipmap.bullet_ball_glass_green_16;
            Notification notification = mEngine.getAppFrontNotif(resId, "电话服务运行中...");
            startForeground(Engine.getNotifAppId(), notification);

            if (mWifiLock != null && !mWifiLock.isHeld()) {
                mWifiLock.acquire();
            }
            App.acquirePowerLock();

            Logger.r(TAG, "前台服务FrontNativeService正常");
        } else {
            int resId = registering ? R.mipmap.bullet_ball_glass_grey_16 : R.mipmap.bullet_ball_glass_red_16;
            Notification notification = mEngine.getAppFrontNotif(resId, "电话服务异常...");
            startForeground(Engine.getNotifAppId(), notification);
            if (mWifiLock != null && mWifiLock.isHeld()) {
                mWifiLock.release();
            }
            App.releasePowerLock();

            Logger.r(TAG, "前台服务FrontNativeService异常");
        }
    }

    /**
     * Does nothing without a usable network. A stack stuck in CONNECTING or TERMINATING is stopped
     * instead of registered; any other state registers after a 3 s timer, which reads the state
     * again only to log it.
     */
    private void register(String from) {
        Logger.r(TAG, "from：" + from + "   network status：" + NetUtils.NetIsOk(getContext()));
        if (NetUtils.NetIsOk(getContext())) {
            NgnSipSession.ConnectionState state = mSipService.getRegistrationState();
            if (state == NgnSipSession.ConnectionState.CONNECTING
                    || state == NgnSipSession.ConnectionState.TERMINATING) {
                mEngine.getSipService().stopStack();
            } else {
                Maybe.timer(3, TimeUnit.SECONDS)
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                NgnSipSession.ConnectionState currentState = mSipService.getRegistrationState();
                                Logger.r(TAG, "reconnect stack status：" + currentState);

                                mSipService.register(getContext());
                            }
                        });
            }
        }
    }

    /**
     * The action ALARM_EVENT and request code 10010 identify the alarm. API 23 and up uses
     * setExactAndAllowWhileIdle so it still fires in Doze, and API 19–22 uses setExact; both fire
     * once and are re-armed by mAlarmReceiver. Older versions use setRepeating, which
     * mAlarmReceiver does not re-arm.
     */
    private void startKeepAliveAlarm() {
        //设置一个闹钟，在15分钟后提醒
        //注册一个广播用来接收闹钟提示
        Intent intent = new Intent(ALARM_EVENT);
        mPendingIntent = PendingIntent.getBroadcast(this,
                10010,
                intent,
                0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //使用这个方法一次性启动闹钟，不要使用setRepeating()
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + TIME_INTERVAL, mPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + TIME_INTERVAL, mPendingIntent);
        } else {
            //循环发送广播，15分钟一次
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + TIME_INTERVAL,
                    TIME_INTERVAL, mPendingIntent);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the service, normally the main thread, so
     * mRunnable runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Exit fallback: opens the login screen for currentType, starts DeactivateIntentService,
     * finishes all activities and then ends the process with System.exit(0).
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = getIntent(currentType);
            if (intent != null) {
                startActivity(intent);
            }
            DeactivateIntentService.startAction(getContext());
            ActivityCollector.finishAll();
            System.exit(0);

            setExit(false);
            Logger.r(TAG, "delay 3s exit");
        }
    };
}
