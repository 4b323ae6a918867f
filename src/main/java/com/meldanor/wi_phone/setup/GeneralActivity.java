/*
 * Shows and edits general call settings: the stored phone number, a mobile-data switch, an SMS
 * switch and voice quality, plus links to password recovery and a settings dialog. init reads the
 * starting values from DiskCacheHelper and from the Engine configuration service, which it keeps
 * in mConfigurationService for the touch handler. A voice-quality choice is written to
 * DiskCacheHelper and pushed straight to the SIP stack as a codec bitmask. The mobile-data switch
 * changes only through onTouch, which asks for confirmation before turning it on, while each SMS
 * switch change is persisted through onCheckedChanged.
 */
package com.meldanor.wi_phone.setup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.common.CommonActivity;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.dialog.SettingDialog;
import com.meldanor.wi_phone.forget.ForgetStep1Activity;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.utils.BackOperatorNet;
import com.meldanor.wi_phone.utils.Logger;
import com.meldanor.wi_phone.utils.NetUtils;

import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.tinyWRAP.MediaSessionMgr;
import org.fenvavia.tinyWRAP.SipStack;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;

public class GeneralActivity extends CommonActivity implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    private static final String TAG = GeneralActivity.class.getSimpleName();
    /**
     * Labels for the voice-quality dialog; in setVoice, index 0 stores voice "0" and index 1
     * stores "1".
     */
    private static final String[] ITEMS = new String[]{"流畅", "清晰"};

    /**
     * Set in init and then used by onTouch and its dialog callback, so init must run before any
     * touch reaches sc3G.
     */
    private INgnConfigurationService mConfigurationService;

    public static final boolean DISPLAY_DIALOG_34G_SWITCH = true;

    @BindView(R.id.general_sc_g)
    Switch sc3G;

    @BindView(R.id.general_sc_sms)
    Switch scSms;

    @BindView(R.id.general_tv_phone)
    TextView   tvPhone;
    @BindView(R.id.general_tv_voice)
    TextView   tvVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general);
        ButterKnife.bind(this);

        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        tvPhone.setText(DiskCacheHelper.getPhone());

        // Listeners are attached before the initial setChecked calls, so if setChecked changes the
        // SMS switch's state, onCheckedChanged writes that state back to DiskCacheHelper.
        sc3G.setOnTouchListener(this);
        sc3G.setOnCheckedChangeListener(this);
        scSms.setOnCheckedChangeListener(this);

        mConfigurationService = Engine.getInstance().getConfigurationService();

        sc3G.setChecked(mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false));

        // Only the exact string "false" leaves SMS off; null, empty or any other stored value
        // turns it on.
        if (TextUtils.equals(DiskCacheHelper.getSendSms(), "false")) {
            scSms.setChecked(false);
        } else {
            scSms.setChecked(true);
        }

        String voice = DiskCacheHelper.getVoice();
        // A stored "1" shows the second label; any other value, including null or empty, shows the
        // first.
        tvVoice.setText(TextUtils.equals("1", voice) ? "清晰" : "流畅");
    }

    @OnClick({R.id.general_voice_layout, R.id.general_tv_forget, R.id.general_tv_launch})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.general_voice_layout://通话质量
                setVoice();
                break;

            case R.id.general_tv_forget://忘记密码
                Intent forget = new Intent(this, ForgetStep1Activity.class);
                startActivity(forget);
                break;
            case R.id.general_tv_launch:
                SettingDialog dialog = new SettingDialog();
                dialog.show(getSupportFragmentManager(), "this");
                break;
        }
    }

    /**
     * Lists ITEMS in a dialog; the chosen index is stored, shown, logged and applied to the SIP
     * stack at once.
     */
    private void setVoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.voice_quality);
        builder.setItems(ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // codecs is a bitmask built by OR-ing SWIG codec ids: choice 0 yields only the
                // G.729ab bit, choice 1 the PCMA and PCMU bits together. Noise suppression is
                // switched off after either choice.
                int codecs = 0;
                switch (which) {
                    case 0:
                        DiskCacheHelper.setVoice("0");
                        tvVoice.setText("流畅");
                        Logger.r(TAG, "设置通话质量：流畅-G729");
                        codecs |= tdav_codec_id_t.tdav_codec_id_g729ab.swigValue();
                        break;
                    case 1:
                        DiskCacheHelper.setVoice("1");
                        tvVoice.setText("清晰");
                        Logger.r(TAG, "设置通话质量：清晰-G711");
                        codecs |= tdav_codec_id_t.tdav_codec_id_pcma.swigValue();
                        codecs |= tdav_codec_id_t.tdav_codec_id_pcmu.swigValue();
                        break;
                }
                SipStack.setCodecs_2(codecs);
                MediaSessionMgr.defaultsSetNoiseSuppEnabled(false);
            }
        });
        builder.create().show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The 3G switch also reports here, both from init and from onTouch's setChecked calls, but
        // this method persists only the SMS switch; the 3G state is saved in onTouch.
        if (buttonView.getId() == scSms.getId()) {
            DiskCacheHelper.setSendSms(isChecked ? "true" : "false");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Turning on needs confirmation: the switch and the configuration entry change
                // only in the positive callback, and cancelling leaves both off.
                if (!sc3G.isChecked()) {
                    sc3G.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("确定打开4G/3G/2G网络开关吗？");
                    builder.setMessage("4G/3G/2G网络下拨打电话会消耗流量，请确认后开启");
                    builder.setPositiveButton("打开开关", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            sc3G.setChecked(true);
                            mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, true, true);

                            // When getNetType returns anything other than 1, the net_change_4g
                            // broadcast is sent after the new setting has been stored.
                            if (NetUtils.getNetType(getAty()) != 1) {
                                GeneralActivity.this.sendBroadcast(new Intent("com.meldanor.wi_phone.params.net_change_4g"));
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                } else {
                    // Turning off needs no dialog; the configuration is updated at once, and under
                    // the same net-type check BackOperatorNet.sendSms is called with false before
                    // the same broadcast.
                    sc3G.setChecked(false);
                    mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false, true);

                    if (NetUtils.getNetType(getAty()) != 1) {
                        BackOperatorNet.sendSms(this, false);
                        sendBroadcast(new Intent("com.meldanor.wi_phone.params.net_change_4g"));
                    }
                }
                break;
        }
        return true;
    }
}
