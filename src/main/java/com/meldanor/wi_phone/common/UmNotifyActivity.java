/*
 * Handles a tap on a push notification by turning the pushed message into a stored incoming SMS
 * and reopening the app. On creation the window is made transparent. onMessage then parses the
 * pushed JSON body and saves it through SmsManager. After saving, it broadcasts that a new message
 * arrived, marks MainActivity, starts SplashActivity and finishes itself.
 */
package com.meldanor.wi_phone.common;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.meldanor.wi_phone.splash.SplashActivity;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.SmsManager;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UmNotifyActivity extends UmengNotifyClickActivity {

    private SmsManager mSmsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        设置状态栏透明
         */
        Window window = getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so the window draws no background of its own while it
            // relays the message.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                window.setStatusBarColor(0);
            }
        }
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Logger.r("UmNotifyActivity", "body: " + body);
        try {
            JSONObject jsonObject = new JSONObject(body);
            UMessage msg = new UMessage(jsonObject);
            // The push title is stored as the sender address and its text as the SMS body. The
            // receive time is the moment of the tap, not when the push was sent.
            String address = msg.title;
            String content = msg.text;
            long time = System.currentTimeMillis();
            // SmsManager is built once per activity instance and reused for later messages.
            if (mSmsManager == null) {
                mSmsManager = new SmsManager(getApplication());
            }
            mSmsManager.insertReceiverSms(address, content, time);
            sendBroadcast(new Intent("com.meldanor.wi_phone.params.new_message"));
            Intent it = new Intent(UmNotifyActivity.this, SplashActivity.class);
            MainActivity.setYouHaveANewMessage();
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
            UmNotifyActivity.this.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
