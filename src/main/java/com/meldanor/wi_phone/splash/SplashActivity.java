/*
 * Gates app start on runtime permissions, records device details, then routes to the login or main
 * screen. onResume either shows a one-time permission tips dialog or checks the PERMISSION set,
 * then opens the settings dialog or runs initDevice and timeDown. timeDown makes sure an app id is
 * cached, fetching it when absent. It then either auto-logs in with the stored phone and password
 * or waits two seconds before opening the login screen. The login result comes back through
 * success and error, which open the main screen (after a delay popup when a delay is set) or the
 * login screen.
 */
package com.meldanor.wi_phone.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.Flag;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.common.MainActivity;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.entity.AppIdEntity;
import com.meldanor.wi_phone.login.LoginActivity;
import com.meldanor.wi_phone.login.entity.LoginEntity;
import com.meldanor.wi_phone.login.model.ILoginInteraction;
import com.meldanor.wi_phone.login.model.LoginInteractionImpl;
import com.meldanor.wi_phone.utils.IpUtil;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.PermissionManagement;
import com.meldanor.wi_phone.widget.DelayLoginPopupWindow;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own login request: autoLogin passes this activity, so success and
 * error below receive the result.
 */
public class SplashActivity extends Activity implements IBaseInteraction.BaseListener<LoginEntity> {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Milliseconds the countdown waits before opening the login screen when no credentials are
     * stored.
     */
    private static final int DEFAULT_DELAY_TIME = 2000;

    /**
     * Shown by the first-run tips dialog; it lists the permission groups asked for in PERMISSION.
     */
    private static final String TIPS = "为了保证WiPhone的正常运行，请授予以下权限:\n" +
            "\n" +
            "-读取手机/SIM卡状态。\n" +
            "-读取、写入通讯录。\n" +
            "-读取、写入通话记录。\n" +
            "-录音、麦克风。";

    private static final String TIPS_NATIVE = "为了保证WiPhone的正常运行，请授予以下权限:\n" +
            "\n" +
            "-读取手机/SIM卡状态。\n" +
            "-读取、写入通讯录。\n" +
            "-读取、写入通话记录。\n" +
            "-录音、麦克风。\n" +
            "-发送短息";

    /**
     * Used both as the preferences file name and as the key inside it.
     */
    private static final String FIRST_CLEAN = "first_clean";

    /**
     * The set requested at first run and checked by checkAll; start-up proceeds only when checkAll
     * reports it granted.
     */
    private String[] PERMISSION = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.RECORD_AUDIO
    };

    private String[] PERMISSION_NATIVE = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.SEND_SMS
    };

    /**
     * Readable names, index-aligned with PERMISSION_NATIVE; getNoPermission walks PERMISSION,
     * whose eight entries match the first eight names, so the ninth is never read there.
     */
    private String[] PERMISSION_NAME = new String[]{
            "读取手机、SIM卡状态权限",
            "读取内存卡权限",
            "写入内存卡权限",
            "读取通讯录权限",
            "写入通讯录权限",
            "读取通话记录权限",
            "写入通话记录权限",
            "录音、麦克风权限",
            "发送短信权限"
    };

    /**
     * Doubles as a guard: once it is non-null, timeDown returns at once.
     */
    private CountDownTimer mDownTimer;
    /**
     * Kept so onDestroy can dispose the app id request.
     */
    private Disposable mAppIdRequest;
    private ILoginInteraction mInteraction;
    private WifiManager mWifiManager;
    private TelephonyManager mTelephonyManager;
    private AlertDialog mSettingDialog;
    private AlertDialog mShowTipsDialog;
    private DelayLoginPopupWindow mPopupWindow;

    @BindView(R.id.splash_view)
    View mSplashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // Login requests made through this interaction report back to this activity through
        // success and error.
        mInteraction = new LoginInteractionImpl(this);
        // WifiManager is taken from the application context so the service does not hold on to the
        // activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // One-time clean-up: while this flag is unset, saved login data is wiped and the flag
        // flipped, so it does not run again while the app's data remains.
        SharedPreferences sp = getSharedPreferences(FIRST_CLEAN, MODE_PRIVATE);
        boolean isFirst = sp.getBoolean(FIRST_CLEAN, true);
        if (isFirst) {
            DiskCacheHelper.cleanLogin();
            sp.edit().putBoolean(FIRST_CLEAN, false).apply();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including after the system permission prompt or
        // the settings screen, so the permission state is checked again each time.
        SharedPreferences tipsSP = getSharedPreferences(Flag.FIRST_TIPS, MODE_PRIVATE);
        boolean isTipsFirst = tipsSP.getBoolean(Flag.FIRST_TIPS, true);
        if (isTipsFirst) {
            // The flag is cleared only when the user taps the tips button, so a tips dialog
            // dismissed by onPause comes back on the next resume.
            showDialogTips(tipsSP);
        } else {
            if (checkAll()) {
                initDevice();
                timeDown();
            } else {
                // Missing permissions hold start-up here until the user grants them in settings or
                // exits.
                showDialogSetting();
            }
        }
        super.onResume();
    }

    private void showDialogSetting() {
        // Builds a message listing each missing permission by name; e.g. with contacts reading and
        // recording denied, the body lists those two names between the header and the closing
        // line.
        StringBuilder builder = new StringBuilder();
        builder.append("未授予重要权限，WiPhone无法运行").append("\n\n");
        List<String> noPermissionName = getNoPermission();
        for (String name : noPermissionName) {
            builder.append("-").append(name).append("\n");
        }

        builder.append("\n").append("请到设置给予权限。");

        // Created only once; later calls reuse it with the list built now.
        if (mSettingDialog == null) {
            mSettingDialog = new AlertDialog.Builder(SplashActivity.this)
                    .setTitle("权限")
                    .setCancelable(false)
                    .setMessage(builder.toString())
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 跳转到app权限设置页面
                            PermissionManagement.GoToSetting(SplashActivity.this);
                        }
                    })
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Exiting finishes the activity, so start-up does not continue.
                            finish();
                        }
                    })
                    .create();
        }

        // Skips showing while it is already visible, so repeated resumes stack no dialogs; the
        // message is reset first so the list is current.
        if (mSettingDialog != null && !mSettingDialog.isShowing()) {
            mSettingDialog.setMessage(builder.toString());
            mSettingDialog.show();
        }
    }

    private void showDialogTips(final SharedPreferences tipsSP) {
        // A fresh dialog is built on each call; it is not cancelable, so its one button is the
        // only way forward.
        mShowTipsDialog = new AlertDialog.Builder(SplashActivity.this)
                .setTitle("重要权限设置")
                .setCancelable(false)
                .setMessage(TIPS)
                .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        tipsSP.edit().putBoolean(Flag.FIRST_TIPS, false).apply();
                        // Permissions are requested only after the user acknowledges the tips.
                        requestPermission();
                    }
                })
                .create();
        if (!mShowTipsDialog.isShowing()) {
            mShowTipsDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing both dialogs on pause lets the next onResume decide again which one, if any,
        // to show, e.g. none once permissions were granted in settings.
        if (mShowTipsDialog != null && mShowTipsDialog.isShowing()) {
            mShowTipsDialog.dismiss();
        }

        if (mSettingDialog != null && mSettingDialog.isShowing()) {
            mSettingDialog.dismiss();
        }
    }

    /**
     * 获取未授予的权限
     */
    private List<String> getNoPermission() {
        // Loops over PERMISSION by index and uses the same index into PERMISSION_NAME, relying on
        // the two arrays sharing order.
        int length = PERMISSION.length;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (!AndPermission.hasPermission(this, PERMISSION[i])) {
                list.add(PERMISSION_NAME[i]);
            }
        }
        return list;
    }

    private void requestPermission() {
        // Both outcomes take the same path: the decision rests on checkAll over the whole set, not
        // on which permissions the callback lists.
        AndPermission.with(this)
                .permission(PERMISSION)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Logger.i("PERMISSION", "onSucceed:" + grantPermissions.toString());
                        if (checkAll()) {
                            initDevice();
                            timeDown();
                        } else {
                            showDialogSetting();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Logger.i("PERMISSION", "onFailed:" + deniedPermissions.toString());
                        if (checkAll()) {
                            initDevice();
                            timeDown();
                        } else {
                            showDialogSetting();
                        }
                    }
                }).start();
    }


    private boolean checkAll() {
        // Passes the whole PERMISSION array; SEND_SMS sits only in PERMISSION_NATIVE and plays no
        // part in this check.
        return AndPermission.hasPermission(this, PERMISSION);
    }


    private void autoLogin(String phone, String password) {
        // The result arrives later at success or error rather than being returned here.
        mInteraction.login(phone, password, this);
    }

    public int getIp() {
        // Returns the IPv4 address of the current Wi-Fi connection packed into an int, which
        // initDevice hands to IpUtil.int2ip before storing.
        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
        return connectionInfo.getIpAddress();
    }

    /**
     * 获取IMEI
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getImei() {
        // A null or empty device id yields an empty string; the suppressed permission warning
        // rests on initDevice, the caller here, running only after checkAll passes.
        return TextUtils.isEmpty(mTelephonyManager.getDeviceId()) ? "" : mTelephonyManager.getDeviceId();
    }

    /**
     * 获取IMSI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSimCardImsi() {
        // Same rule as getImei: a null or empty subscriber id becomes an empty string, which
        // initDevice treats as no SIM.
        return TextUtils.isEmpty(mTelephonyManager.getSubscriberId()) ? "" : mTelephonyManager.getSubscriberId();
    }

    private void timeDown() {
        // Runs once: the permission callback and the onResume that follows both call it.
        if (mDownTimer != null) {
            return;
        }
        // Counts down DEFAULT_DELAY_TIME, 2000 ms, with one-second ticks that do nothing; only
        // onFinish acts, opening the login screen.
        mDownTimer = new CountDownTimer(DEFAULT_DELAY_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                jumpLogin();
            }
        };

        // Stored credentials decide the route: with both phone and password present it auto-logs
        // in, otherwise it waits for the timer.
        final String phone = DiskCacheHelper.getPhone();
        final String password = DiskCacheHelper.getPassword();

        // A cached app id skips the network request; otherwise the id is fetched and stored first,
        // then the same branch runs.
        if (!TextUtils.isEmpty(DiskCacheHelper.getAppId())) {
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                // On this path the timer is built but not started; mDownTimer is still set, so
                // later calls return early.
                autoLogin(phone, password);
            } else {
                mDownTimer.start();
            }
        } else {
            mAppIdRequest = HttpClient.getPlatformApi().getAppId()
                    .compose(HttpClient.<AppIdEntity>schedulers())
                    .subscribeWith(new HttpDisposable<AppIdEntity>() {
                        @Override
                        public void success(AppIdEntity appIdEntity) {
                            String id = appIdEntity.getAppId();
                            // Stored before continuing so later launches take the cached branch.
                            DiskCacheHelper.setAppId(id);
                            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                                autoLogin(phone, password);
                            } else {
                                mDownTimer.start();
                            }
                        }

                        @Override
                        public void error(String msg) {
                            // The message stays until tapped; retry finishes this activity and
                            // starts a new splash, which runs the whole flow again.
                            Snackbar.make(mSplashView, "获取APPID失败，请检查网络。", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("点击重试", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            startActivity(new Intent(SplashActivity.this, SplashActivity.class));
                                        }
                                    }).show();
                        }
                    });
        }
    }

    private void jumpLogin() {
        // Finishing right after starting keeps the splash out of the back stack; jumpMain does the
        // same.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void jumpMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void success(LoginEntity login) {
        // A zero delay goes straight to the main screen; any other value first shows a popup built
        // with App.getDelayLogin().
        if (App.getDelayLogin() == 0) {
            jumpMain();
        } else {
            // Built once and reused, so a repeated success does not create a second popup.
            if (mPopupWindow == null) {
                mPopupWindow = new DelayLoginPopupWindow(this, App.getDelayLogin(), new DelayLoginPopupWindow.FinishListener() {
                    @Override
                    public void onFinish() {
                        // When the popup's countdown ends, the delay is cleared through App, the
                        // popup is closed if still showing, and the main screen opens.
                        App.clearDelay();
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        jumpMain();
                    }
                });
            }
            // Shown centred over the activity's decor view, and only when not already visible.
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void error(String error) {
        // Any login failure sends the user to the manual login screen.
        jumpLogin();
    }

    private void initDevice() {
        // Stores the Wi-Fi IP, the device id and the SIM operator codes through DiskCacheHelper.
        String address = IpUtil.int2ip(getIp());
        DiskCacheHelper.setIp(address);
        String imei = getImei();
        DiskCacheHelper.setDeviceId(imei);
        String simCardImsi = getSimCardImsi();
        // With a SIM, the IMSI splits by its standard layout: the first three digits are the MCC
        // and the next two the MNC, e.g. 310260… gives MCC 310 and MNC 26; with an empty IMSI
        // neither is stored.
        if (!TextUtils.isEmpty(simCardImsi)) {
            DiskCacheHelper.setMcc(simCardImsi.substring(0, 3));
            DiskCacheHelper.setMnc(simCardImsi.substring(3, 5));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and disposing stop onFinish and the app id's answer from opening a screen
        // after this activity is gone.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        if (mAppIdRequest != null) {
            mAppIdRequest.dispose();
        }
    }
}
