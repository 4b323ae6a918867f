/*
 * Shows the about screen: it inflates its layout and fills the version label by formatting the
 * about_version string resource with the value returned by VersionUtil.getVersion().
 */
package com.meldanor.wi_phone.about;

import android.os.Bundle;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.utils.VersionUtil;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tvVersion = findViewById(R.id.about_tv_version);
        tvVersion.setText(getString(R.string.about_version, VersionUtil.getVersion()));
    }
}
