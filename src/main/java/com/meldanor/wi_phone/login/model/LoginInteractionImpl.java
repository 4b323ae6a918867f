/*
 * Signs a phone number in, fetches a verification code, or signs in with a code. Each operation
 * first asks the platform API for candidate service addresses and probes them in order until one
 * has an open port. It caches that base URL and only then sends its real request. Work runs on an
 * io scheduler, and results reach the caller's listener on the Android main thread. A successful
 * login stores carrier, SIP, IMSI, SMS and credential values in DiskCacheHelper, which acts as
 * shared global state. When the server sets the encryption flag, success is held back until a
 * background DNS lookup of SIP_DOMAIN has stored the proxy address.
 */
package com.meldanor.wi_phone.login.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.login.entity.LoginEntity;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;
import com.meldanor.wi_phone.utils.IpUtil;
import com.meldanor.wi_phone.utils.LogReport;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.MD5;
import com.meldanor.wi_phone.utils.NetUtils;
import com.meldanor.wi_phone.utils.VersionUtil;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class LoginInteractionImpl implements ILoginInteraction {
    /**
     * Used only for the connectivity check at the start of login and loginWithVerify; resource
     * strings are read through the application instead.
     */
    private Context mContext;

    /**
     * Host resolved by parseProxyThenSucceed when the server's encryption flag is "true"; the
     * resolved address replaces the server-sent SIP proxy.
     */
    public static final String SIP_DOMAIN = "sipproxy.voip-provider.example";

    /**
     * Stored as the mobile supplier after a successful login; toValidImsi compares the stored
     * value against TELECOM.
     */
    public static final String UNICOM = "UNICOM";
    private static final String TELECOM = "TELECOM";

    private static final String TAG = LoginInteractionImpl.class.getSimpleName();

    public LoginInteractionImpl(Context context) {
        mContext = context;
    }

    /**
     * Runs in this order: connectivity check, service address lookup, port probe, login request,
     * then rsCode dispatch on the main thread. The listener gets exactly one success or error
     * call.
     */
    @Override
    public void login(String phone, String password, final IBaseInteraction.BaseListener<LoginEntity> listener) {
        // Without network the listener is told at once, on the caller's thread, and no request is
        // made.
        if (!NetUtils.HasNet(mContext)) {
            listener.error(getString(R.string.login_error));
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("appId", DiskCacheHelper.getAppId());
        map.put("mdn", phone);
        // subscribeOn(io) keeps the lookup, the blocking port probes and the login request off the
        // main thread.
        HttpClient.getPlatformApi().getServiceIp(map)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String[], ObservableSource<LoginEntity>>() {
                    @Override
                    public ObservableSource<LoginEntity> apply(String[] ips) throws Exception {
                        // Throwing inside flatMap ends the chain, so no login request is sent and
                        // the HttpDisposable error handler below receives the failure.
                        if(ips == null || ips.length == 0) {
                            throw new Error("手机号段异常");
                        }

                        // 遍历服务IP列表, 校验可用性
                        boolean isOk = false;
                        for (String ip : ips) {
                            Logger.d(TAG, "check service is start: " + ip);
                            // Each entry is expected as host:port; index 0 is the host and index 1
                            // is the port.
                            String[] hostAndPort = ip.split(":");
                            if (IpUtil.isPortOpen(hostAndPort[0], hostAndPort[1])) {
                                isOk = true;
                                DiskCacheHelper.setServiceIp("http://" + ip + "/wiphone/mobile/");
                                break;
                            }
                        }
                        // Reached only when no entry answered the probe; the chain fails before
                        // any login request.
                        if(!isOk) throw new Error("策略服务器不可用");

                        String currentVersion = VersionUtil.getVersion();
                        String phoneModel = android.os.Build.MODEL;
                        String systemVersion = Build.VERSION.RELEASE;
                        // Joins OS release, device model and app version with '#', in that order.
                        String termType = systemVersion + "#" + phoneModel + "#" + currentVersion;

                        Map<String, String> loginMap = new HashMap<>();
                        loginMap.put("appId", DiskCacheHelper.getAppId());
                        loginMap.put("mdn", phone);
                        // Only the MD5 hash is sent. The plain password is stored locally only
                        // after a successful login.
                        loginMap.put("passWord", MD5.MD5Hash(password));
                        loginMap.put("termType", termType);
                        loginMap.put("mcc", DiskCacheHelper.getMcc());
                        loginMap.put("mnc", DiskCacheHelper.getMnc());
                        loginMap.put("termId", DiskCacheHelper.getDeviceId());
                        // The returned observable is flattened into the chain, so its LoginEntity
                        // is what success() receives.
                        return HttpClient.getInstance().login(loginMap);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<LoginEntity>() {
                    @Override
                    public void success(LoginEntity loginEntity) {
                        // Code 0 stores the session. Code 1 also raises the failure counter. Codes
                        // 3 and 6 get their own messages, and every other code, including 2, gets
                        // the generic login error.
                        switch (loginEntity.getRsCode()) {
                            case 0:                                     //登录成功
                                App.countClean();                       // 登录成功之后清空登录错误计数
                                CrashReport.setUserId(phone);           //设置用户标识

                                // Only flag value 2 passes the server's delay time to App; any
                                // other value leaves the delay untouched.
                                if(loginEntity.getTermIdenticalFlag() == 2) {
                                    App.setDelayLogin(loginEntity.getDelayTime());
                                }

                                // A carrier of "shanghai unicom", in any letter case, is treated
                                // as UNICOM with no prefix; any other carrier becomes TELECOM with
                                // "+86". This must run first, because the SIP account and
                                // toValidImsi below both read the values stored here.
                                if (loginEntity.getCarrier().equalsIgnoreCase("shanghai unicom")) {     //联通
                                    DiskCacheHelper.setMobileSupplier(UNICOM);
                                    DiskCacheHelper.setPrefixPlus86("");
                                } else {                                                                  //电信
                                    DiskCacheHelper.setMobileSupplier(TELECOM);
                                    DiskCacheHelper.setPrefixPlus86("+86");
                                }

                                //解析sipProxy, 解析完成后才通知登录成功
                                final boolean parse = TextUtils.equals(loginEntity.getEncryptionFlag(), "true");
                                if (parse) {
                                    // The lookup result is posted to the main thread, which is
                                    // busy running this method. So every cache write below
                                    // finishes before listener.success runs.
                                    parseProxyThenSucceed(loginEntity, listener);
                                } else {
                                    DiskCacheHelper.setSipProxy(loginEntity.getSIPProxy());
                                }

                                //sipAccount,sipPassword,sipDomain
                                DiskCacheHelper.setSipAccount(DiskCacheHelper.getPrefixPlus86() + loginEntity.getSIPAccount());
                                DiskCacheHelper.setSipPassword(loginEntity.getSIPPassword());
                                DiskCacheHelper.setImsDomain(loginEntity.getImsDomain());

                                //兼容电信与联通的IMSI参数
                                String validImsi = toValidImsi(loginEntity.getImsi());
                                DiskCacheHelper.setImsi(validImsi);

                                DiskCacheHelper.setEsn(loginEntity.getEsn());
                                DiskCacheHelper.setPassword(password);
                                DiskCacheHelper.setPhone(phone);
                                DiskCacheHelper.setHelpWebUrl(loginEntity.getHelpWebAddr());
                                DiskCacheHelper.setEncryptionFlag(loginEntity.getEncryptionFlag());

                                // 设置发送验证码短信的SMSC, 以及发送短信的号码和内容
                                DiskCacheHelper.setSmsc(loginEntity.getSmsc());         // 短信中心
                                DiskCacheHelper.setSmsNum(loginEntity.getSmsNum());    // 短信控制台
                                DiskCacheHelper.setSmsContent(loginEntity.getSmsContentAndroid());  // 具体要发送的内容(动态获取)

                                //设置登录成功监听
                                if (!parse) {
                                    listener.success(loginEntity);
                                }
                                break;

                            case 1:                                  //账号密码错误, +1
                                // Counts consecutive bad-password attempts; a code-0 login resets
                                // the count through App.countClean.
                                App.countUp();
                                listener.error(getString(R.string.error_account_password));
                                break;

                            case 3:                                   //未开通
                                listener.error(getString(R.string.error_no_open));
                                break;

                            case 6:                                   //IP不正确
                                listener.error(getString(R.string.error_ip));
                                break;

                            default:
                                listener.error(getString(R.string.error_login));
                                break;
                        }
                    }

                    @Override
                    public void error(String msg) {
                        // Matches exact library messages. This one arises when the response body
                        // is empty and is shown as a number-range error. A log report is sent only
                        // if a service URL is cached, whether by this call or an earlier one.
                        if (TextUtils.equals(msg, "End of input at line 1 column 1 path $")) {
                            listener.error("手机号段异常");
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "登录失败-手机号段异常：" + msg);
                            }
                        } else if (TextUtils.equals(msg, "Attempt to invoke virtual method 'okhttp3.ResponseBody okhttp3.Response.body()' on a null object reference")) {
                            listener.error("网络或服务器异常，请确保网络畅通");
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "登录失败-网络或服务器异常，请确保网络畅通：" + msg);
                            }
                        } else {
                            // Any other message goes to the listener unchanged.
                            listener.error(msg);
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "登录失败-" + msg);
                            }
                        }
                    }
                });
    }

    @Override
    public void getVerify(final String phone, final IBaseInteraction.BaseListener<VerifyCodeEntity> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", DiskCacheHelper.getAppId());
        map.put("mdn", phone);
        HttpClient.getPlatformApi().getServiceIp(map)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String[], ObservableSource<VerifyCodeEntity>>() {
                    @Override
                    public ObservableSource<VerifyCodeEntity> apply(String[] ips) throws Exception {
                        if(ips == null || ips.length == 0) {
                            throw new Error("手机号段异常");
                        }

                        // 遍历服务IP列表, 校验可用性
                        boolean isOk = false;
                        for (String ip : ips) {
                            Logger.d(TAG, "check service is start: " + ip);
                            String[] hostAndPort = ip.split(":");
                            if (IpUtil.isPortOpen(hostAndPort[0], hostAndPort[1])) {
                                isOk = true;
                                DiskCacheHelper.setServiceIp("http://" + ip + "/wiphone/mobile/");
                                break;
                            }
                        }
                        if(!isOk) throw new Error("策略服务器不可用");

                        // This map shadows the outer lookup map and is sent only to the
                        // verify-code request.
                        Map<String, String> map = new HashMap<>();
                        map.put("appId", DiskCacheHelper.getAppId());
                        map.put("opType", "2");
                        map.put("mdn", phone);
                        map.put("mcc", DiskCacheHelper.getMcc());
                        map.put("mnc", DiskCacheHelper.getMnc());
                        return HttpClient.getInstance().getVerify(map);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<VerifyCodeEntity>() {
                    @Override
                    public void success(VerifyCodeEntity verifyCodeEntity) {
                        listener.success(verifyCodeEntity);
                    }

                    @Override
                    public void error(String msg) {
                        // Here the empty-body message becomes a network or server error, not the
                        // number-range error used by the login methods.
                        if (TextUtils.equals(msg, "End of input at line 1 column 1 path $")) {
                            listener.error("网络或服务器异常");
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "获取验证码失败-网络或服务器异常：" + msg);
                            }
                        } else if (TextUtils.equals(msg, "Attempt to invoke virtual method 'okhttp3.ResponseBody okhttp3.Response.body()' on a null object reference")) {
                            listener.error("网络或服务器异常，请确保网络畅通");
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "获取验证码失败-网络或服务器异常：" + msg);
                            }
                        } else {
                            listener.error(msg);
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "获取验证码失败-" + msg);
                            }
                        }
                    }
                });
    }

    @Override
    public void loginWithVerify(final String phone, final String password, final String secCode, final String secSeq, final IBaseInteraction.BaseListener<LoginEntity> listener) {
        if (!NetUtils.HasNet(mContext)) {
            listener.error(getString(R.string.login_error));
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("appId", DiskCacheHelper.getAppId());
        map.put("mdn", phone);
        // termId is sent in the lookup here but not in login's lookup.
        map.put("termId", DiskCacheHelper.getDeviceId());
        HttpClient.getPlatformApi().getServiceIp(map)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String[], ObservableSource<LoginEntity>>() {
                    @Override
                    public ObservableSource<LoginEntity> apply(String[] ips) throws Exception {
                        if(ips == null || ips.length == 0) {
                            throw new Error("手机号段异常");
                        }

                        // 遍历服务IP列表, 校验可用性
                        boolean isOk = false;
                        for (String ip : ips) {
                            Logger.d(TAG, "check service is start: " + ip);
                            String[] hostAndPort = ip.split(":");
                            if (IpUtil.isPortOpen(hostAndPort[0], hostAndPort[1])) {
                                isOk = true;
                                DiskCacheHelper.setServiceIp("http://" + ip + "/wiphone/mobile/");
                                break;
                            }
                        }
                        if(!isOk) throw new Error("策略服务器不可用");

                        String currentVersion = VersionUtil.getVersion();
                        String phoneModel = android.os.Build.MODEL;
                        String systemVersion = Build.VERSION.RELEASE;
                        String termType = systemVersion + "#" + phoneModel + "#" + currentVersion;

                        Map<String, String> loginMap = new HashMap<>();
                        loginMap.put("appId", DiskCacheHelper.getAppId());
                        loginMap.put("mdn", phone);
                        // Like login, only the MD5 of the password is sent; the plain text is
                        // stored only on success.
                        loginMap.put("passWord", MD5.MD5Hash(password));
                        loginMap.put("termType", termType);
                        // secSeq and secCode come from the caller, who pairs them with the code
                        // delivered after getVerify.
                        loginMap.put("secSeq", secSeq);
                        loginMap.put("secCode", secCode);
                        loginMap.put("mcc", DiskCacheHelper.getMcc());
                        loginMap.put("mnc", DiskCacheHelper.getMnc());
                        loginMap.put("termId", DiskCacheHelper.getDeviceId());
                        return HttpClient.getInstance().loginWithVerify(loginMap);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpDisposable<LoginEntity>() {
                    @Override
                    public void success(LoginEntity loginEntity) {
                        switch (loginEntity.getRsCode()) {
                            case 0:                                     //登录成功
                                CrashReport.setUserId(phone);           //设置用户标识
                                App.countClean();                       // 登录成功之后清空登录错误计数

                                if(loginEntity.getTermIdenticalFlag() == 2) {
                                    App.setDelayLogin(loginEntity.getDelayTime());
                                }

                                // The order matters as in login: prefix and supplier must be
                                // stored before the SIP account and IMSI below.
                                if (loginEntity.getCarrier().equalsIgnoreCase("shanghai unicom")) {     //联通
                                    DiskCacheHelper.setMobileSupplier(UNICOM);
                                    DiskCacheHelper.setPrefixPlus86("");
                                } else {                                                                  //电信
                                    DiskCacheHelper.setMobileSupplier(TELECOM);
                                    DiskCacheHelper.setPrefixPlus86("+86");
                                }

                                //解析sipProxy, 解析完成后才通知登录成功
                                final boolean parse = TextUtils.equals(loginEntity.getEncryptionFlag(), "true");
                                if (parse) {
                                    // Success is deferred to the main-thread callback, which runs
                                    // after this method returns, so the later cache writes are
                                    // already done.
                                    parseProxyThenSucceed(loginEntity, listener);
                                } else {
                                    DiskCacheHelper.setSipProxy(loginEntity.getSIPProxy());
                                }

                                //sipAccount,sipPassword,sipDomain
                                DiskCacheHelper.setSipAccount(DiskCacheHelper.getPrefixPlus86() + loginEntity.getSIPAccount());
                                DiskCacheHelper.setSipPassword(loginEntity.getSIPPassword());
                                DiskCacheHelper.setImsDomain(loginEntity.getImsDomain());

                                //兼容电信与联通的IMSI参数
                                String validImsi = toValidImsi(loginEntity.getImsi());
                                DiskCacheHelper.setImsi(validImsi);

                                DiskCacheHelper.setEsn(loginEntity.getEsn());

                                DiskCacheHelper.setPassword(password);
                                DiskCacheHelper.setPhone(phone);
                                DiskCacheHelper.setHelpWebUrl(loginEntity.getHelpWebAddr());
                                DiskCacheHelper.setEncryptionFlag(loginEntity.getEncryptionFlag());

                                // 设置发送验证码短信的SMSC, 以及发送短信的号码和内容
                                DiskCacheHelper.setSmsc(loginEntity.getSmsc());         // 短信中心
                                DiskCacheHelper.setSmsNum(loginEntity.getSmsNum());    // 短信控制台
                                DiskCacheHelper.setSmsContent(loginEntity.getSmsContentAndroid());  // 具体要发送的内容(动态获取)

                                //设置登录成功监听
                                if (!parse) {
                                    listener.success(loginEntity);
                                }
                                break;

                            case 1:                                  //账号密码错误
                                App.countUp();
                                listener.error(getString(R.string.error_account_password));
                                break;

                            case 3:                                   //未开通
                                listener.error(getString(R.string.error_no_open));
                                break;

                            case 6:                                   //IP不正确
                                listener.error(getString(R.string.error_ip));
                                break;

                                // 登录验证失败
                            case 2:
                                listener.error(getString(R.string.error_login_verify));
                                break;

                            default:
                                listener.error(getString(R.string.error_login));
                                break;
                        }
                    }

                    @Override
                    public void error(String msg) {
                        // Mapping is the same as in login; reports are sent only when a service
                        // URL is cached.
                        if (TextUtils.equals(msg, "End of input at line 1 column 1 path $")) {
                            listener.error("手机号段异常");
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "登录失败-手机号段异常：" + msg);
                            }
                        } else if (TextUtils.equals(msg, "Attempt to invoke virtual method 'okhttp3.ResponseBody okhttp3.Response.body()' on a null object reference")) {
                            listener.error("网络或服务器异常，请确保网络畅通");
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "登录失败-网络或服务器异常，请确保网络畅通：" + msg);
                            }
                        } else {
                            listener.error(msg);
                            if(!TextUtils.isEmpty(DiskCacheHelper.getServiceIp())) {
                                LogReport.report(phone, "登录失败-" + msg);
                            }
                        }
                    }
                });
    }

    private String getString(int resId) {
        // Uses the application context, so it does not depend on mContext.
        return App.getApplication().getString(resId);
    }

    /**
     * 加密登录: 解析出的sipProxy存入后才在主线程通知登录成功, 解析失败则通知错误
     */
    private static void parseProxyThenSucceed(final LoginEntity loginEntity, final IBaseInteraction.BaseListener<LoginEntity> listener) {
        // parseDomain calls back on its own background thread, so the listener must not be touched
        // directly there.
        parseDomain(SIP_DOMAIN, new ParseListener() {
            @Override
            public void result(final String address) {
                // scheduleDirect moves the cache write and listener call onto the main thread,
                // where all other listener calls happen.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        // A null address means resolution failed. The proxy is then not stored,
                        // and the listener gets an error instead of success.
                        if (address == null) {
                            listener.error("网络或服务器异常，请确保网络畅通");
                            return;
                        }
                        DiskCacheHelper.setSipProxy(address);
                        listener.success(loginEntity);
                    }
                });
            }
        });
    }

    /**
     * sipProxy解析, 解析失败时 address 为 null
     */
    public interface ParseListener {
        void result(String address);
    }

    /**
     * Each call starts a new thread at maximum priority. The listener is invoked on that thread,
     * with the textual host address or with null when UnknownHostException is caught. Other
     * runtime exceptions from the lookup are not caught, and then the listener is never called.
     */
    public static void parseDomain(final String domain, final ParseListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getByName blocks for the DNS query, which is why this runs outside the
                    // caller's thread.
                    String address = InetAddress.getByName(domain).getHostAddress();
                    listener.result(address);
                    Logger.d(TAG, "parseDomain(): " + address);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    // The listener gets null for an unknown host; parseProxyThenSucceed turns that
                    // into a network error.
                    listener.result(null);
                }
            }
        });
        // Raises the scheduling priority of the thread so the lookup that gates login success
        // competes less with other work.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * 兼容
     * 电信IMSI前缀为46003
     */
    private String toValidImsi(String imsi) {
        // Only a TELECOM supplier with an IMSI that lacks the prefix is changed. Example: "123456"
        // becomes "46003123456". "46003999" and any UNICOM IMSI are returned unchanged.
        String validImsi = imsi;
        // Reads the supplier stored moments earlier in success(), so it must be called after the
        // carrier branch.
        String mobileSupplier = DiskCacheHelper.getMobileSupplier();
        if (TELECOM.equals(mobileSupplier)) {
            if (!imsi.startsWith("46003")) {
                validImsi = "46003" + imsi;
            }
        }
        return validImsi;
    }

}
