/*
 * Shows a WebView that loads the help URL held by DiskCacheHelper each time the activity is
 * created.
 */
package com.meldanor.wi_phone.helper;

import android.os.Bundle;
import android.webkit.WebView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.common.DiskCacheHelper;

/**
 * 帮助：显示登录时服务端返回的帮助页面
 */
public class HelperActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);

        // The WebView comes from activity_helper, so setContentView must run first.
        WebView webView = findViewById(R.id.helper_web);
        webView.loadUrl(DiskCacheHelper.getHelpWebUrl());
    }
}
