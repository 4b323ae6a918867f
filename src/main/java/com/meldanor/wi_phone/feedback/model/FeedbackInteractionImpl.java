/*
 * Sends one feedback entry to the server and reports whether it was accepted. submit builds a
 * string map from the stored phone and app id, the typed content and contacts, and device details.
 * It posts the map through HttpClient's feedback call on the schedulers HttpClient supplies, and
 * turns the reply's rsCode into a Boolean for the listener.
 */
package com.meldanor.wi_phone.feedback.model;

import android.os.Build;

import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.entity.RsCodeEntity;
import com.meldanor.wi_phone.utils.VersionUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackInteractionImpl implements IFeedbackInteraction {

    @Override
    public void submit(String content, String contacts, final IBaseInteraction.BaseListener<Boolean> listener) {
        String mdn = DiskCacheHelper.getPhone();
        String currentVersion = VersionUtil.getVersion();
        String phoneModel = Build.MODEL; // 手机型号
        String releaseVersion = Build.VERSION.RELEASE; // android系统版本号
        // Joins system release, device model and app version with '#', e.g. "9#ModelX#1.2.0".
        String termType = releaseVersion + "#" + phoneModel + "#" + currentVersion;
        Map<String, String> map = new HashMap<>();
        map.put("appId", DiskCacheHelper.getAppId());
        map.put("mdn", mdn);
        map.put("content", content);
        // The contacts text goes to the server under the key email.
        map.put("email", contacts);
        map.put("termType", termType);
        map.put("androidVersion", releaseVersion);
        map.put("LocationInfo", "");
        HttpClient.getInstance().feedback(map)
                .compose(HttpClient.<RsCodeEntity>schedulers())
                .subscribe(new HttpDisposable<RsCodeEntity>() {
                    @Override
                    public void success(RsCodeEntity entity) {
                        // Only rsCode 0 is reported as true; any other code arrives as false
                        // rather than as an error.
                        listener.success(entity.getRsCode() == 0);
                    }

                    @Override
                    public void error(String error) {
                        listener.error(error);
                    }
                });
    }
}
