/*
 * Talks to the registration backend for the phone-number step and the final register step, and
 * reports results through BaseListener callbacks on the main thread. getVerifyCode chains several
 * calls: it fetches candidate service addresses for the phone, probes them and stores the first
 * reachable one as the service base URL, checks whether the number may register, and then requests
 * an SMS code. register sends the hashed password with device details and maps the reply code to
 * success or a localized error. Failures go to the listener and, when a service address is stored,
 * are also reported through LogReport.
 */
package com.meldanor.wi_phone.register.model;

import android.os.Build;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.entity.RsCodeEntity;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;
import com.meldanor.wi_phone.utils.IpUtil;
import com.meldanor.wi_phone.utils.LogReport;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.MD5;
import com.meldanor.wi_phone.utils.VersionUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RegisterInteractionImpl implements IRegisterInteraction {

    private final static String TAG = RegisterInteractionImpl.class.getSimpleName();

    @Override
    public void getVerifyCode(final String phone, final IBaseInteraction.BaseListener<VerifyCodeEntity> listener) {
        final Map<String, String> appIdMap = new HashMap<>();
        appIdMap.put("appId", DiskCacheHelper.getAppId());
        appIdMap.put("mdn", phone);
        // The address lookup and the port probing in the first flatMap run on the io scheduler,
        // because the port checks block.
        HttpClient.getPlatformApi().getServiceIp(appIdMap)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String[], ObservableSource<RsCodeEntity>>() {
                    @Override
                    public ObservableSource<RsCodeEntity> apply(String[] ips) throws Exception {
                        // A null or empty list means no server serves this number range; throwing
                        // sends the chain to error().
                        if (ips == null || ips.length == 0) {
                            throw new Error("手机号段异常");
                        }
                        boolean isOk = false;
                        for (String ip : ips) {
                            Logger.d(TAG, "check service is start: " + ip);
                            // Each entry must be in host:port form; the first one whose port
                            // answers is saved with the http scheme and the mobile path prefix,
                            // and later entries are not probed.
                            String[] hostAndPort = ip.split(":");
                            if (IpUtil.isPortOpen(hostAndPort[0], hostAndPort[1])) {
                                isOk = true;
                                DiskCacheHelper.setServiceIp("http://" + ip + "/wiphone/mobile/");
                                break;
                            }
                        }
                        // If no entry answered, nothing is saved and the chain fails.
                        if (!isOk) {
                            throw new Error("策略服务器不可用");
                        }
                        Map<String, String> registerMap = new HashMap<>();
                        registerMap.put("appId", DiskCacheHelper.getAppId());
                        registerMap.put("mdn", phone);
                        registerMap.put("mcc", DiskCacheHelper.getMcc());
                        registerMap.put("mnc", DiskCacheHelper.getMnc());
                        // setServiceIp has already run by the time HttpClient.getInstance() is
                        // called here.
                        return HttpClient.getInstance().isRegister(registerMap);
                    }
                })
                .flatMap(new Function<RsCodeEntity, ObservableSource<VerifyCodeEntity>>() {
                    @Override
                    public ObservableSource<VerifyCodeEntity> apply(RsCodeEntity entity) throws Exception {
                        // The code meanings differ from register's: here 3 means the number may
                        // register and triggers the SMS request, 1 means the range is not open,
                        // and 2 means it is already registered; any other value fails.
                        switch (entity.getRsCode()) {
                            case 1:
                                throw new Exception(getString(R.string.error_no_open));
                            case 2:
                                throw new Exception(getString(R.string.error_phone_is_register));
                            case 3:
                                Map<String, String> verifyMap = new HashMap<>();
                                verifyMap.put("appId", DiskCacheHelper.getAppId());
                                verifyMap.put("opType", "1");// 验证码类型 注册:1
                                verifyMap.put("mdn", phone);
                                verifyMap.put("mcc", DiskCacheHelper.getMcc());
                                verifyMap.put("mnc", DiskCacheHelper.getMnc());
                                return HttpClient.getInstance().getVerify(verifyMap);
                            default:
                                throw new Exception("未知错误");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<VerifyCodeEntity>() {
                    @Override
                    public void success(VerifyCodeEntity entity) {
                        listener.success(entity);
                    }

                    @Override
                    public void error(String msg) {
                        // Errors are matched on their exact message text: this one becomes an
                        // unsupported-range message, the null-body one becomes a network message,
                        // and all others pass through unchanged.
                        if (TextUtils.equals(msg, "End of input at line 1 column 1 path $")) { // 暂不支持此号段
                            listener.error("暂不支持此号段");
                            // A report is sent only when a service address is stored, which may
                            // come from an earlier run if discovery failed this time.
                            if (!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "获取验证码失败-暂不支持此号段：" + msg);
                            }
                        } else if (TextUtils.equals(msg, "Attempt to invoke virtual method 'okhttp3.ResponseBody okhttp3.Response.body()' on a null object reference")) { // 服务器异常
                            listener.error("网络或服务器异常，请确保网络畅通");
                            if (!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "获取验证码失败-服务器异常：" + msg);
                            }
                        } else {
                            listener.error(msg);
                            if (!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "获取验证码失败-" + msg);
                            }
                        }
                    }
                });

    }

    @Override
    public void register(final String phone, String password, String secSeq, String secCode, final IBaseInteraction.BaseListener<Boolean> listener) {

        String currentVersion = VersionUtil.getVersion();
        String phoneModel = Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;
        // termType joins the OS release, the device model and the app version with '#', in that
        // order.
        String termType = systemVersion + "#" + phoneModel + "#" + currentVersion;

        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", DiskCacheHelper.getAppId());
        map.put("mdn", phone);
        // Only the MD5 hash of the password goes into the request map.
        map.put("passWord", MD5.MD5Hash(password));
        map.put("secSeq", secSeq);
        map.put("secCode", secCode);
        map.put("mcc", DiskCacheHelper.getMcc());
        map.put("mnc", DiskCacheHelper.getMnc());
        map.put("termType", termType);
        map.put("termId", DiskCacheHelper.getDeviceId());

        // Threading comes from the shared HttpClient.schedulers() transformer instead of being set
        // inline as in getVerifyCode.
        HttpClient.getInstance().register(map)
                .compose(HttpClient.schedulers())
                .subscribe(new HttpDisposable<RsCodeEntity>() {
                    @Override
                    public void success(RsCodeEntity rsCodeEntity) {
                        // A transport success can still be a failure: only rsCode 0 reports true,
                        // while 1, 2 and 3 map to wrong code, already registered and range not
                        // open, and any other value to a generic error.
                        switch (rsCodeEntity.getRsCode()) {
                            case 0:
                                listener.success(true);
                                break;
                            case 1:// 验证码错误
                                listener.error(getString(R.string.error_verify));
                                break;
                            case 2:// 已注册
                                listener.error(getString(R.string.error_is_register));
                                break;
                            case 3:// 号段未开放
                                listener.error(getString(R.string.error_no_open));
                                break;
                            default:
                                listener.error(getString(R.string.error_register));
                                break;
                        }
                    }


                    @Override
                    public void error(String msg) {
                        listener.error(msg);
                        // Network or parse failures go to the listener unchanged and are reported
                        // when a service address is stored.
                        if (!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                            LogReport.report(phone, "注册失败-" + msg);
                        }
                    }
                });
    }

    /**
     * Uses the application context so strings resolve without a screen being open.
     */
    private String getString(int resId) {
        return App.getApplication().getString(resId);
    }

}
