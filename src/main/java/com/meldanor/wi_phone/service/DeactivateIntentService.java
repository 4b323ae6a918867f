/*
 * Reports the device's identifiers to the server through HttpClient.deactivate each time the
 * service is started. startAction queues an intent, and IntentService passes it to onHandleIntent
 * on its worker thread. handleAction then reads the parameters from DiskCacheHelper and subscribes
 * to the request. The result is only logged.
 */
package com.meldanor.wi_phone.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.common.http.HttpDisposable;
import com.meldanor.wi_phone.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class DeactivateIntentService extends IntentService {

    private static final String TAG = DeactivateIntentService.class.getSimpleName();

    public DeactivateIntentService() {
        super("DeactivateIntentService");
    }

    public static void startAction(Context context) {
        // A null context is ignored, so callers need no check.
        if (context != null) {
            Intent intent = new Intent(context, DeactivateIntentService.class);
            context.startService(intent);
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            handleAction();
        }
    }

    private void handleAction() {
        Map<String, String> params = new HashMap<>();
        // Same fields as ActivateIntentService except imsi, which this request does not send.
        params.put("appId", DiskCacheHelper.getAppId());
        params.put("deviceId", DiskCacheHelper.getDeviceId());
        params.put("mdn", DiskCacheHelper.getPhone());
        params.put("esn", DiskCacheHelper.getEsn());
        params.put("mcc", DiskCacheHelper.getMcc());
        params.put("mnc", DiskCacheHelper.getMnc());

        HttpClient.getInstance().deactivate(params)
                .compose(HttpClient.schedulers())
                .subscribe(new HttpDisposable<Boolean>() {
                    @Override
                    public void success(Boolean aBoolean) {

                        // A false result is logged as a failed deactivation, while transport
                        // errors arrive through error instead.
                        Logger.r(TAG, "去激活：" + (aBoolean ? "成功" : "失败"));
                    }

                    @Override
                    public void error(String msg) {
                        Logger.r(TAG, "去激活失败，错误：" + msg);
                    }
                });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
