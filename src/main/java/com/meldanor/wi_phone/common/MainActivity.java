/*
 * Runs the app's main screen, where a bottom navigation bar switches among five fragments held in
 * one array by hiding all of them and then showing one. On creation it asks for call-log and
 * contacts permissions and loads that data off the main thread. It registers three broadcast
 * receivers, checks the server for an upgrade and binds a push alias. It also configures and
 * starts the SIP engine, first resolving and caching a proxy address when none is stored.
 * Registration and connectivity broadcasts are passed to the dial fragment at index 0, and a
 * static flag set from elsewhere makes the next onResume switch to the SMS tab.
 */
package com.meldanor.wi_phone.common;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.contacts.ContactsFragment;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.dial.DialFragment;
import com.meldanor.wi_phone.dialog.ExitProgressDialog;
import com.meldanor.wi_phone.entity.UpgradeEntity;
import com.meldanor.wi_phone.login.model.LoginInteractionImpl;
import com.meldanor.wi_phone.record.RecordFragment;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.setup.SetupFragment;
import com.meldanor.wi_phone.sms.SmsFragment;
import com.meldanor.wi_phone.utils.AppUpdateManager;
import com.meldanor.wi_phone.utils.ContactsManager;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.VersionUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.tinyWRAP.MediaSessionMgr;
import org.fenvavia.tinyWRAP.SipStack;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;

public class MainActivity extends CommonActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0
     * guarantees the first press shows the hint, since the current time minus 0 is far above 2000.
     */
    private long exitTime = 0;
    /**
     * Each instance of this activity has its own five fragments; after a recreation they are the
     * ones the fragment manager restored. The order is a contract: 0 dial, 1 records, 2 contacts,
     * 3 SMS, 4 setup. It must match the navigation switch, onResume (3) and both receivers (0).
     */
    private Fragment[] mFragments = {
            new DialFragment(),
            new RecordFragment(),
            new ContactsFragment(),
            new SmsFragment(),
            new SetupFragment(),
    };
    /**
     * The three receivers are created in initReceiver and unregistered and nulled in onDestroy, so
     * a second onDestroy pass never unregisters one twice.
     */
    private NetReceiver mNetReceiver;
    private SipReceiver mSipReceiver;
    private UMPushReceiver mUMPushReceiver;
    /**
     * Static, so it is shared by every instance and can be set without a reference to the
     * activity. It is set by setYouHaveANewMessage and cleared by whichever instance resumes next.
     */
    private static boolean sYouHaveANewMessage = false;

    /**
     * Assigned in onCreate, so onResume, which the lifecycle calls after onCreate, can use it.
     */
    private BottomNavigationView mNavigation;

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume()");
        // Shows the SMS fragment at index 3 and moves the navigation selection to match, then
        // clears the flag so the switch happens once per request.
        if (sYouHaveANewMessage) {
            Logger.d(TAG, "you have a new message");
            show(mFragments[3]);
            mNavigation.setSelectedItemId(R.id.sms);
            sYouHaveANewMessage = false;
        }
        super.onResume();
    }

    /**
     * Has no immediate effect: the tab changes only on the next onResume of an instance, for
     * example when the user returns to this screen.
     */
    public static void setYouHaveANewMessage() {
        sYouHaveANewMessage = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Permission handling starts before the views and fragments are set up. The data loads it
        // triggers run asynchronously and report back by broadcast.
        checkPermission();

        mNavigation = findViewById(R.id.navigation);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        initFragment();
        initReceiver();
        // With no cached proxy, the SIP engine is configured only after the fixed host name
        // resolves, and a null result leaves the engine unconfigured and unstarted. With a cached
        // proxy, init runs at once.
        if (TextUtils.isEmpty(DiskCacheHelper.getSipProxy())) {
            LoginInteractionImpl.parseDomain("sipproxy.voip.example", new LoginInteractionImpl.ParseListener() {
                @Override
                public void result(String address) {
                    if (address == null) {
                        return;
                    }
                    // Caching the resolved address lets later creations skip the lookup and call
                    // init directly.
                    DiskCacheHelper.setSipProxy(address);
                    init();
                }
            });
        } else {
            init();
        }

        checkUpgrade();

        setUmAlias();

    }

    /**
     * Binds the stored device id as the push alias under type "WiPhone", but only if the push SDK
     * already has a registration id. Otherwise it just logs. UMPushReceiver repeats the same
     * binding when the load-success broadcast arrives.
     */
    private void setUmAlias() {
        if (!TextUtils.isEmpty(PushAgent.getInstance(getAty()).getRegistrationId())) {
            PushAgent.getInstance(getAty()).setAlias(DiskCacheHelper.getDeviceId(), "WiPhone", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Logger.r(TAG, "umeng push setAlias: " + s);
                }
            });
        } else {
            Logger.r(TAG, "友盟推送，注册失败，RegisterId 为空。");
        }
    }

    /**
     * Each permission is handled on its own. If it is already granted, its data loads right away.
     * If not, an explanation dialog appears, and its button starts the system request.
     */
    private void checkPermission() {
        if (!AndPermission.hasPermission(getAty(), Manifest.permission.READ_CALL_LOG)) {
            requestCallLog();
        } else {
            initCallLog();
        }
        if (!AndPermission.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            requestContacts();
        } else {
            initContacts();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way past it is the button that starts the
     * request. Both callbacks re-check the real permission state instead of trusting which
     * callback fired, so the outcome is the same either way: contacts load, or a toast and log say
     * access is missing.
     */
    private void requestContacts() {
        new AlertDialog.Builder(this)
                .setTitle("权限")
                .setCancelable(false)
                .setMessage("\"通讯录\"，需要\"读取手机通讯录\"权限。\n请授予，否则通讯录无法显示。")
                .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AndPermission.with(MainActivity.this.getAty())
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        if (AndPermission.hasPermission(getAty(), Manifest.permission.READ_CONTACTS)) {
                                            initContacts();
                                        } else {
                                            showMessage("无读取通讯录权限");
                                            Logger.r("Contacts", "无读取通讯录权限");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        if (AndPermission.hasPermission(getAty(), Manifest.permission.READ_CONTACTS)) {
                                            initContacts();
                                        } else {
                                            showMessage("无读取通讯录权限");
                                            Logger.r("Contacts", "无读取通讯录权限");
                                        }
                                    }
                                })
                                .permission(Manifest.permission.READ_CONTACTS)
                                .start();
                    }
                }).show();
    }

    /**
     * Follows the same pattern as requestContacts, for READ_CALL_LOG. A grant found on re-check in
     * either callback leads to initCallLog, and anything else leads to a toast and a log entry.
     */
    private void requestCallLog() {
        new AlertDialog.Builder(this)
                .setTitle("权限")
                .setCancelable(false)
                .setMessage("\"通话记录\"，需要\"读取手机通话记录\"权限。\n请授予，否则通话记录无法显示。")
                .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AndPermission.with(MainActivity.this.getAty())
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        if (AndPermission.hasPermission(getAty(), Manifest.permission.READ_CALL_LOG)) {
                                            initCallLog();
                                        } else {
                                            showMessage("无读取通话记录权限");
                                            Logger.r("Contacts", "无读取通话记录权限");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        if (AndPermission.hasPermission(getAty(), Manifest.permission.READ_CALL_LOG)) {
                                            initCallLog();
                                        } else {
                                            showMessage("无读取通话记录权限");
                                            Logger.r("Contacts", "无读取通话记录权限");
                                        }
                                    }
                                })
                                .permission(Manifest.permission.READ_CALL_LOG)
                                .start();
                    }
                }).show();
    }

    /**
     * Initializes the contacts manager on a new maximum-priority thread instead of the main
     * thread. The contacts-ready broadcast is sent only after initialize returns, so receivers see
     * loaded data. It is public and can also be called from outside this class.
     */
    public void initContacts() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContactsManager.getInstance().initialize();
                sendBroadcast(new Intent("com.shlj.wiphonetest.ContactOK.Receiver"));
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * The count and the list are read on an IO-scheduler thread, and the result is delivered on
     * the main thread, where App state is updated and the broadcast is sent.
     */
    private void initCallLog() {
        Observable
                .just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Integer>() {
                    @Override
                    public Integer apply(Boolean aBoolean) throws Exception {
                        return ContactsManager.getInstance().getCallLogsCount();
                    }
                })
                .flatMap(new Function<Integer, Observable<List<ContactsEntity>>>() {
                    @Override
                    public Observable<List<ContactsEntity>> apply(Integer integer) throws Exception {
                        return Observable.just(ContactsManager.getInstance().getCallLogs());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<List<ContactsEntity>>() {
                    @Override
                    public void success(List<ContactsEntity> data) {
                        Logger.r(TAG, "read call log success");
                        // The call-log-ready broadcast below is sent even for an empty or null
                        // list, so listeners refresh in every success case. On error it is not
                        // sent, and the error is only logged.
                        if (data == null || data.isEmpty()) {
                            Logger.r(TAG, "call log numbers is 0 or read call log failed");
                        } else {
                            Logger.r(TAG, "通话记录数量：" + data.size());
                            // The telephone number of the entry at index 0 is stored in App as the
                            // last phone.
                            App.setLastPhone(data.get(0).getTelphone());
                        }
                        Intent intent = new Intent("com.shlj.wiphonetest.CallLogOk.Receiver");
                        App.getApplication().sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.r(TAG, "读取通话记录失败，错误：" + e.getMessage());
                    }
                });
    }

    /**
     * NetReceiver listens to both the system connectivity action and an app-defined 4G change
     * action. The push receiver listens only to the push load-success action.
     */
    private void initReceiver() {
        mSipReceiver = new SipReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
        registerReceiver(mSipReceiver, intentFilter);

        mNetReceiver = new NetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.meldanor.wi_phone.params.net_change_4g");
        registerReceiver(mNetReceiver, filter);

        mUMPushReceiver = new UMPushReceiver();
        registerReceiver(mUMPushReceiver, new IntentFilter("umeng_push_load_success"));
    }

    /**
     * Called only once a proxy address is available. It hands this activity to the engine, selects
     * codecs, writes identity and network settings, commits them, and starts the engine only if it
     * is not already running.
     */
    private void init() {
        Engine.getInstance().setMainActivity(this);
        final INgnConfigurationService configurationService = Engine.getInstance().getConfigurationService();

        int codecs = 0;
        // The codec set is a bitmask built with OR. A voice setting of "1" enables PCMA and PCMU
        // together. Any other value, including null (TextUtils.equals handles null), enables
        // G729AB alone.
        if (TextUtils.equals("1", DiskCacheHelper.getVoice())) {
            Logger.r(TAG, "通话质量：清晰-G711");
            codecs |= tdav_codec_id_t.tdav_codec_id_pcma.swigValue();
            codecs |= tdav_codec_id_t.tdav_codec_id_pcmu.swigValue();
        } else {
            Logger.r(TAG, "通话质量：流畅-G729");
            codecs |= tdav_codec_id_t.tdav_codec_id_g729ab.swigValue();
        }
        // Applied to the SIP stack before the engine is started below.
        SipStack.setCodecs_2(codecs);
        MediaSessionMgr.defaultsSetNoiseSuppEnabled(false);

        final String SIP_DOMAIN = DiskCacheHelper.getImsDomain();
        final String SIP_USERNAME = DiskCacheHelper.getSipAccount();
        final String SIP_PASSWORD = DiskCacheHelper.getSipPassword();
        final String SIP_SERVER_HOST = DiskCacheHelper.getSipProxy();
        // The password is written as asterisks so it never reaches the log.
        Logger.r(TAG, "SIP_INFO:\n " +
                "                                      SIP_DOMAIN:" + SIP_DOMAIN + "\n" +
                "                                      SIP_USERNAME:" + SIP_USERNAME + "\n" +
                "                                      SIP_PASSWORD:" + "******" + "\n" +
                "                                      SIP_SERVER_HOST:" + SIP_SERVER_HOST);
        // For example, with username 1001 and domain d, IMPI becomes "1001@d" and IMPU becomes
        // "sip:1001@d". The domain is also stored as the realm.
        configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI,
                String.format("%s@%s", SIP_USERNAME, SIP_DOMAIN));
        configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU,
                String.format("sip:%s@%s", SIP_USERNAME, SIP_DOMAIN));
        configurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, SIP_PASSWORD);
        configurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, SIP_SERVER_HOST);
        // The encryption flag selects the proxy port: 5070 when it is set, 5060 otherwise.
        if (DiskCacheHelper.getEncryptionFlag()) {
            configurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 5070);
        } else {
            configurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 5060);
        }
        configurationService.putString(NgnConfigurationEntry.NETWORK_REALM, SIP_DOMAIN);
        // Commit runs after every put, so the engine reads the full set of values together.
        configurationService.commit();

        // The settings are rewritten on each call, but start is skipped when the engine is already
        // running, for example after the activity is recreated.
        if (!Engine.getInstance().isStarted()) {
            Logger.r(TAG, "前台服务启动...");
            Engine.getInstance().start();
        }
    }

    /**
     * Sends the platform type and numeric version code to the upgrade endpoint. Only the success
     * path is overridden here.
     */
    private void checkUpgrade() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "Android");
        map.put("version", String.valueOf(VersionUtil.getVersionCode()));
        HttpClient
                .getInstance()
                .upgrade(map)
                .compose(HttpClient.<UpgradeEntity>schedulers())
                .subscribe(new HttpDisposable<UpgradeEntity>() {
                    @Override
                    public void success(UpgradeEntity upgradeEntity) {
                        // Strategy 1 calls update with just the URL, and strategy 2 passes true as
                        // a second argument. Strategy 0 and any other value do nothing.
                        switch (upgradeEntity.getStrategy()) {
                            case 1:
                                AppUpdateManager.getInstance(getAty()).update(upgradeEntity.getUrl());
                                break;
                            case 2:
                                AppUpdateManager.getInstance(getAty()).update(upgradeEntity.getUrl(), true);
                                break;
                            case 0:
                            default:
                                break;
                        }
                    }
                });
    }

    private void initFragment() {
        // A recreated activity gets its five fragments back from the manager, in the order they
        // were added and with their hidden states, so none is added twice.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        // Any other count, including zero on a fresh start, adds all five new instances, each in
        // its own transaction.
        if (restored.size() == mFragments.length) {
            restored.toArray(mFragments);
            return;
        }
        for (Fragment f : mFragments) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, f)
                    .commit();
        }
        // Runs only on a first creation, so the dial tab is the one visible.
        show(mFragments[0]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses a double-press rule. For example, with exitTime 0, a press at t=10000 is more than
        // 2000 ms later, so it shows the hint and sets exitTime to 10000. A press at 11500 is only
        // 1500 ms later, so it opens the exit dialog. Every back key-down returns true, so back
        // never finishes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showMessage("再按一次退出");
                exitTime = System.currentTimeMillis();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("退出");
                builder.setIcon(R.mipmap.old_icon);
                builder.setMessage("确认退出吗？");
                // This choice only opens the home screen and leaves the app running.
                builder.setPositiveButton("后台运行", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                    }
                });
                // This choice shows a progress dialog and broadcasts the app's exit event. What
                // happens next depends on whatever receives that event.
                builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExitProgressDialog.show(getAty());
                        sendBroadcast(new Intent("com.meldanor.wi_phone.params.exit_event"));
                    }
                });
                builder.create().show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides every fragment, including the target, then shows the target. Transactions commit in
     * order, so the final show wins. The visible hint is set only on the fragment being shown.
     */
    void show(Fragment fragment) {
        for (Fragment frg : mFragments) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(frg)
                    .commit();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .show(fragment)
                .commit();
        fragment.setUserVisibleHint(true);
    }

    /**
     * Maps each menu id to its fixed array index. It returns false for any other id, so the
     * navigation view does not mark that item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.dial:
                    show(mFragments[0]);
                    return true;
                case R.id.call_records:
                    show(mFragments[1]);
                    return true;
                case R.id.contacts:
                    show(mFragments[2]);
                    return true;
                case R.id.sms:
                    show(mFragments[3]);
                    return true;
                case R.id.setup:
                    show(mFragments[4]);
                    return true;
            }
            return false;
        }
    };

    /**
     * Builds a bottom sheet with four actions. The two exit actions differ only in the send-SMS
     * flag, "false" or "true", which is stored before the exit broadcast. Cancel only dismisses
     * the sheet, and back dismisses it and opens the home screen.
     */
    private void exit() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.item_bottom_dialog_layout_main, null);
        view.findViewById(R.id.dialog_tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DiskCacheHelper.setSendSms("false");
                ExitProgressDialog.show(getAty());
                sendBroadcast(new Intent("com.meldanor.wi_phone.params.exit_event"));
            }
        });
        view.findViewById(R.id.dialog_tv_send_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DiskCacheHelper.setSendSms("true");
                ExitProgressDialog.show(getAty());
                sendBroadcast(new Intent("com.meldanor.wi_phone.params.exit_event"));
            }
        });
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy. Each receiver is unregistered only if it is still set.
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }
        if (mSipReceiver != null) {
            unregisterReceiver(mSipReceiver);
            mSipReceiver = null;
        }
        if (mUMPushReceiver != null) {
            unregisterReceiver(mUMPushReceiver);
            mUMPushReceiver = null;
        }
        super.onDestroy();

    }

    /**
     * Maps engine registration broadcasts to a status title on the dial fragment. Intents without
     * embedded args are ignored, and any event type not listed leaves the title unchanged.
     */
    private class SipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
                NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
                if (args == null) {
                    return;
                }
                NgnRegistrationEventTypes type = args.getEventType();
                // The cast relies on index 0 holding a DialFragment, and it throws if the array
                // order ever changes.
                DialFragment dial = (DialFragment) mFragments[0];
                if (dial == null) {
                    return;
                }
                switch (type) {
                    case REGISTRATION_NOK:
                        dial.setTitleText(R.string.Failed_to_register);
                        break;
                    case UNREGISTRATION_OK:
                        dial.setTitleText(R.string.You_are_now_unregistered);
                        break;
                    case UNREGISTRATION_INPROGRESS:
                        dial.setTitleText(R.string.Trying_to_unregister);
                        break;
                    case UNREGISTRATION_NOK:
                        dial.setTitleText(R.string.Failed_to_unregister);
                        break;
                    case REGISTRATION_INPROGRESS:
                        dial.setTitleText(R.string.Trying_to_register);
                        break;
                    case REGISTRATION_OK:
                        dial.setTitleText(R.string.You_are_now_registered);
                        break;
                }
            }
        }
    }

    /**
     * Either matching action makes the dial fragment refresh its network state. Nothing from the
     * intent is passed along.
     */
    private class NetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ||
                    "com.meldanor.wi_phone.params.net_change_4g".equals(action)) {
                DialFragment dial = (DialFragment) mFragments[0];
                if (dial != null) {
                    dial.setNetState();
                }
            }
        }
    }

    /**
     * Repeats the alias binding from setUmAlias when the push SDK signals that it has loaded,
     * using the receiver's context. With an empty registration id it does nothing and, unlike
     * setUmAlias, logs nothing.
     */
    private class UMPushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.r(TAG, "UMPushReceiver");
            if (!TextUtils.isEmpty(PushAgent.getInstance(context).getRegistrationId())) {
                PushAgent.getInstance(context).
                        setAlias(DiskCacheHelper.getDeviceId(), "WiPhone", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean b, String s) {
                                Logger.r(TAG, "umeng push setAlias: " + s);
                            }
                        });
            }
        }
    }
}
