/*
 * Sends the configured SMS when a SIM is present and sending is not switched off, and can then end
 * the app. sendSms stores the exit flag in a static field and checks the cached MCC and the send
 * setting. It then sends at once or asks for SEND_SMS through AndPermission, whose callbacks read
 * the same flag later. With the flag set, each shown outcome (sent, skipped, failed or denied)
 * calls exit, which starts the deactivation service, closes the exit dialog, finishes activities
 * and kills the process.
 */
package com.meldanor.wi_phone.utils;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldanor.wi_phone.common.ActivityCollector;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.dialog.ExitProgressDialog;
import com.meldanor.wi_phone.service.DeactivateIntentService;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 发送短信回大网的类
 */

public class BackOperatorNet {
    private static final String TAG = BackOperatorNet.class.getSimpleName();
    /**
     * Static so the permission callbacks, which run later, read the flag from the most recent
     * sendSms call.
     */
    private static boolean isExit = false;

    public static void sendSms(Context context, boolean isExiter) {


        String mcc = DiskCacheHelper.getMcc();
        isExit = isExiter;
        if (TextUtils.isEmpty(mcc)) {
            Logger.r("BackOperatorNet", "发送短信回大网-手机没有sim卡");
            //手机没有插卡的时候,不发短信,需要时直接退出
            if (isExiter) {
                exit();
            }
            return;
        }
        String sendSms = DiskCacheHelper.getSendSms();
        // Only the exact setting "false" skips sending; a missing or different value goes on to
        // send.
        if (TextUtils.equals("false", sendSms)) {
            if (isExit) {
                exit();
            }
            return;
        }
        // With SEND_SMS already granted, the message goes out now; otherwise sending waits for the
        // permission callback.
        if (checkPermission()) {
            send();
        } else {
            requestSmsPermission(context);
        }

    }

    /**
     * 向配置的号码发送短信，需要时随后退出
     */
    private static void send() {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            String backSmsNumber = DiskCacheHelper.getSmsNum();
            Logger.d("BackOperatorNet", "CFG_BACK_SMS_NUMBER:" + backSmsNumber);
            // With no number configured, nothing is sent, but the exit still happens if it was
            // requested.
            if (!TextUtils.isEmpty(backSmsNumber)) {
                smsManager.sendTextMessage(backSmsNumber, null, DiskCacheHelper.getSmsContent(), null, null);
                if (isExit) {
                    exit();
                }
            } else {
                if (isExit) {
                    exit();
                }
            }
        } catch (Exception e) {
            Logger.r("BackOperatorNet", "发送短信回大网失败，错误：" + e.getMessage());

            e.printStackTrace();
            // A failed send does not stop a requested exit.
            if (isExit) {
                exit();
            }
        }
    }

    private static boolean checkPermission() {
        return AndPermission.hasPermission(App.getContext(), Manifest.permission.SEND_SMS);
    }

    private static void requestSmsPermission(Context context) {
        AndPermission.with(context)
                .permission(Manifest.permission.SEND_SMS)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int i, @NonNull List<String> list) {
                        // Both callbacks check the permission again instead of trusting which one
                        // fired, so the outcome follows the actual grant.
                        if (checkPermission()) {
                            send();
                        } else {
                            Toast.makeText(App.getContext(), "无发送短权限", Toast.LENGTH_SHORT).show();
                            Logger.r(TAG, "发送短信回大网-没有发送短信权限");
                            if (isExit) {
                                exit();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, @NonNull List<String> list) {
                        if (checkPermission()) {
                            send();
                        } else {
                            Toast.makeText(App.getContext(), "无发送短权限", Toast.LENGTH_SHORT).show();
                            Logger.r(TAG, "发送短信回大网-没有发送短信权限");
                            if (isExit) {
                                exit();
                            }
                        }
                    }
                }).start();
    }


    public static void exit() {
        // Deactivation starts, and the dialog and activities are closed, before the process is
        // killed.
        DeactivateIntentService.startAction(App.getContext());
        ExitProgressDialog.dismiss();
        ActivityCollector.finishAll();
        System.exit(0);
    }
}
