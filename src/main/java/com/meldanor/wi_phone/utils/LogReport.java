/*
 * Sends one behavior log entry to the server through HttpClient's report call, with the phone as
 * "mdn" and the text as "content", run on HttpClient.schedulers().
 */
package com.meldanor.wi_phone.utils;

import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.entity.RsCodeEntity;

import java.util.HashMap;
import java.util.Map;

public class LogReport {
    private static final String TAG = LogReport.class.getSimpleName();

    public static void report(String phone, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("mdn", phone);
        map.put("content", message);
        HttpClient.getInstance()
                .report(map)
                .compose(HttpClient.<RsCodeEntity>schedulers())
                .subscribe(new HttpDisposable<RsCodeEntity>() {
                    @Override
                    public void success(RsCodeEntity rsCodeEntity) {
                    }

                    @Override
                    public void error(String msg) {
                        // Success is ignored; a failure is only logged, with no retry.
                        Logger.r(TAG, "行为日志接口调用失败，错误：" + msg);
                    }
                });
    }
}
