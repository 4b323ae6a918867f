/*
 * Implements the forgotten-password network calls as RxJava chains that report their outcome to
 * the caller's BaseListener. getCode runs three requests in order. It fetches candidate service
 * addresses for the phone and stores the first one that answers. It then checks the number's
 * registration status and requests a verification code only when that status is 2. setPassword
 * sends the code, its sequence id and an MD5-hashed password, then maps the returned rsCode to
 * success or an error message. Both methods read appId, mcc and mnc from DiskCacheHelper.
 */
package com.meldanor.wi_phone.forget.model;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.entity.RsCodeEntity;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;
import com.meldanor.wi_phone.utils.IpUtil;
import com.meldanor.wi_phone.utils.MD5;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ForgetInteractionImpl implements IForgetInteraction {

    @Override
    public void getCode(final String phone, final IBaseInteraction.BaseListener<VerifyCodeEntity> listener) {
        // The first request carries only appId and the phone number; mcc and mnc are added in the
        // later requests.
        Map<String, String> map = new HashMap<>();
        map.put("appId", DiskCacheHelper.getAppId());
        map.put("mdn", phone);
        HttpClient.getPlatformApi()
                .getServiceIp(map)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String[], ObservableSource<RsCodeEntity>>() {
                    @Override
                    public ObservableSource<RsCodeEntity> apply(String[] serviceIps) throws Exception {
                        // A null or empty address list ends the chain with an error before any
                        // probe, so no service address is stored.
                        if (serviceIps == null || serviceIps.length == 0) {
                            throw new Error("手机号段异常");
                        }
                        boolean isOk = false;
                        // Entries are tried in order and the loop stops at the first open port, so
                        // later entries are never probed. Each entry must be host:port, because an
                        // entry without a colon makes hostAndPort[1] throw
                        // ArrayIndexOutOfBoundsException.
                        for (String ip : serviceIps) {
                            String[] hostAndPort = ip.split(":");
                            if (IpUtil.isPortOpen(hostAndPort[0], hostAndPort[1])) {
                                isOk = true;
                                DiskCacheHelper.setServiceIp(String.format("http://%s", ip) + "/wiphone/mobile/");
                                break;
                            }
                        }
                        // When no entry answered, isOk stays false and the chain fails instead of
                        // querying the registration status.
                        if (isOk) {
                            Map<String, String> map = new HashMap<>();
                            map.put("appId", DiskCacheHelper.getAppId());
                            map.put("mdn", phone);
                            map.put("mcc", DiskCacheHelper.getMcc());
                            map.put("mnc", DiskCacheHelper.getMnc());
                            return HttpClient.getInstance().isRegister(map);
                        } else {
                            throw new Error("策略服务器不可用");
                        }
                    }
                })
                .flatMap(new Function<RsCodeEntity, ObservableSource<VerifyCodeEntity>>() {
                    @Override
                    public ObservableSource<VerifyCodeEntity> apply(RsCodeEntity rsCodeEntity) throws Exception {
                        // Only status 2 goes on to the code request. Status 1 and 3 fail with
                        // localized messages and any other value fails with a generic one, all
                        // through the chain's error path.
                        switch (rsCodeEntity.getRsCode()) {
                            case 1:
                                throw new Exception(getString(R.string.error_no_open));
                            case 2:
                                // The code request repeats the appId, mdn, mcc and mnc of the
                                // registration check and adds opType.
                                Map<String, String> map = new HashMap<>();
                                map.put("appId", DiskCacheHelper.getAppId());
                                map.put("opType", "3");
                                map.put("mdn", phone);
                                map.put("mcc", DiskCacheHelper.getMcc());
                                map.put("mnc", DiskCacheHelper.getMnc());
                                return HttpClient.getInstance().getVerify(map);
                            case 3:
                                throw new Exception(getString(R.string.erssro_no_exist));
                            default:
                                throw new Exception("未知错误");
                        }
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
                        listener.error(msg);
                    }
                });
    }

    @Override
    public void setPassword(String secCode, String secSeq, String password, String phone, final IBaseInteraction.BaseListener<RsCodeEntity> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", DiskCacheHelper.getAppId());
        map.put("mdn", phone);
        map.put("secSeq", secSeq);
        map.put("secCode", secCode);
        // Only the MD5 hash of the password is put in the request map, not the plain text.
        map.put("passWord", MD5.MD5Hash(password));
        map.put("mcc", DiskCacheHelper.getMcc());
        map.put("mnc", DiskCacheHelper.getMnc());
        HttpClient.getInstance().setPassword(map)
                .compose(HttpClient.<RsCodeEntity>schedulers())
                .subscribe(new HttpDisposable<RsCodeEntity>() {
                    @Override
                    public void success(RsCodeEntity rsCodeEntity) {
                        // A response that arrives successfully can still be a failure. Only rsCode
                        // 0 reaches listener.success; 1 reports a wrong verification code, and 11
                        // or any other value reports a generic failure.
                        switch (rsCodeEntity.getRsCode()) {
                            case 0:
                                listener.success(rsCodeEntity);
                                break;
                            case 1:
                                listener.error("失败(验证码错误)");
                                break;
                            case 11:
                            default:
                                listener.error("失败(其他)");
                                break;
                        }
                    }

                    @Override
                    public void error(String msg) {
                        listener.error(msg);
                    }
                });
    }

    /**
     * Resolves a string resource through the application object, so error messages can be built
     * without a view.
     */
    private String getString(int res) {
        return App.getApplication().getString(res);
    }
}
