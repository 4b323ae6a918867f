/*
 * Dial-pad popup that appends each pressed key to a number field, plays the matching DTMF tone and
 * reports a tone code to an InputListener. The constructor binds the views and prepares a
 * ToneGenerator. Each key press sets currentTone, and input then plays that tone on a new thread,
 * updates the field and notifies the listener. The generator is shared between the UI thread and
 * those tone threads under mToneGeneratorLock. Tones sound only when the system dialing-tone
 * setting is on and the ringer is in normal mode.
 */
package com.meldanor.wi_phone.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.meldanor.wi_phone.R;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 拨号盘输入框 添加输入盘声音
 */

public class CallingPopupWindow extends PopupWindow {

    @BindView(R.id.dial_calling_et_number)
    EditText etNumber;

    /**
     * Length of each key tone in milliseconds.
     */
    private static final int DTMF_DURATION_MS = 100;
    private static final int PLAY_TONE = -1;

    // Sets the local tone playback state,
    // including the current tone being played and the ToneGenerator used
    // for playing the tone locally.
    private int currentTone = -1;
    /**
     * Guards mToneGenerator, which is created on the UI thread and used by playTone on worker
     * threads.
     */
    private final Object mToneGeneratorLock = new Object();
    /**
     * Static, so all instances share it, and each new popup's initPanVoice rewrites it.
     */
    private static boolean mDTMFToneEnabled;

    /**
     * 按键音
     */
    private ToneGenerator mToneGenerator;
    private InputListener listener;
    private Context mContext;

    public CallingPopupWindow(Context context) {
        super(LayoutInflater.from(context)
                .inflate(R.layout.dial_calling_pop_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Binding must come before the etNumber call below; otherwise that field would still be
        // null.
        ButterKnife.bind(this, getContentView());
        mContext = context;
        initPanVoice();
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle( R.style.DialPopupAnimation);
        //处理不可滑动问题
        etNumber.setMovementMethod(ScrollingMovementMethod.getInstance());
    }


    // dtmf 初始化
    private void initPanVoice() {
        try {
            // Reads the system setting for tones while dialing and treats a missing value as on.
            mDTMFToneEnabled = Settings.System.getInt(mContext.getContentResolver(),  Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

            synchronized (mToneGeneratorLock) {
                if (mDTMFToneEnabled && mToneGenerator == null) {
                    // Created once, at volume 60 on the DTMF stream, and the hardware volume keys
                    // are pointed at that stream; the cast requires the context to be an Activity.
                    mToneGenerator = new ToneGenerator(
                            AudioManager.STREAM_DTMF, 60);
                    ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_DTMF);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a context that is not an Activity, turns tones off for all
            // instances through the static flag and drops this generator, so playTone stays
            // silent.
            mDTMFToneEnabled = false;
            mToneGenerator = null;
        }
    }

    @OnClick({R.id.number_1, R.id.number_2, R.id.number_3,R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8,
            R.id.number_9, R.id.number_S, R.id.number_0, R.id.number_p})
    void onClick(View v){
        // Each digit key uses the digit itself as its tone code, matching ToneGenerator's
        // TONE_DTMF_0 to TONE_DTMF_9, while star and pound use TONE_DTMF_S and TONE_DTMF_P.
        switch (v.getId()) {
            case R.id.number_1:
                currentTone = 1;
                input("1");
                break;
            case R.id.number_2:
                currentTone = 2;
                input("2");
                break;
            case R.id.number_3:
                currentTone = 3;
                input("3");
                break;
            case R.id.number_4:
                currentTone = 4;
                input("4");
                break;
            case R.id.number_5:
                currentTone = 5;
                input("5");
                break;
            case R.id.number_6:
                currentTone = 6;
                input("6");
                break;
            case R.id.number_7:
                currentTone = 7;
                input("7");
                break;
            case R.id.number_8:
                currentTone = 8;
                input("8");
                break;
            case R.id.number_9:
                currentTone = 9;
                input("9");
                break;
            case R.id.number_S:
                currentTone = ToneGenerator.TONE_DTMF_S;
                input("*");
                break;
            case R.id.number_0:
                currentTone = 0;
                input("0");
                break;
            case R.id.number_p:
                currentTone = ToneGenerator.TONE_DTMF_P;
                input("#");
                break;
        }
    }

    @OnLongClick( { R.id.number_0})
    boolean OnLongClick(View view){
        // Returning true consumes the long press, so Android delivers no click afterwards and only
        // "+" is appended, not "0" as well.
        boolean result = false;
        switch (view.getId()){
            case R.id.number_0:
                currentTone = 0;
                input("+");
                result = true;
                break;
        }
        return result;
    }

    private void input(String value){
        // Maybe.just captures currentTone's value at this call, and the tone is played on a fresh
        // thread; the empty subscribe discards the Boolean result.
        Maybe.just(currentTone).subscribeOn(Schedulers.newThread())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        return playTone(integer);
                    }
                }).subscribe();
        // The key is always appended at the end whatever the cursor position, and the cursor then
        // moves to the end: "13" plus "8" gives "138" with the cursor at 3.
        String number = etNumber.getText().toString();
        number += value;
        etNumber.setText(number);
        //设置编辑框输入点
        etNumber.setSelection(number.length());
        // The listener must be set. Star and pound are reported with their tone codes 10 and 11,
        // the rest with the tone played (0 for the "+" of a long press on 0).
        if(TextUtils.equals(value, "#")){
            listener.input(ToneGenerator.TONE_DTMF_P);
        }else if(TextUtils.equals(value, "*")){
            listener.input(ToneGenerator.TONE_DTMF_S);
        }else {
            listener.input(currentTone);
        }
    }

    @Override
    public void update() {
        // Only delegates to PopupWindow.update.
        super.update();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CallingPopupWindow setInputListener(InputListener listener){
        this.listener = listener;
        return this;
    }

    public interface InputListener{
        void input(int number);
    }

    /**
     * Always returns true; nothing sounds when tones are off, the ringer is silent or on vibrate,
     * or there is no generator.
     */
    private boolean playTone(int tone) {
        if (mDTMFToneEnabled) {
            // Do nothing if the phone is in silent or vibrate mode.
            AudioManager audioManager =
                    (AudioManager) mContext.getSystemService( Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if ((ringerMode != AudioManager.RINGER_MODE_SILENT)
                    && (ringerMode != AudioManager.RINGER_MODE_VIBRATE)) {
                synchronized (mToneGeneratorLock) {
                    if (mToneGenerator != null) {
                        mToneGenerator.startTone(tone, DTMF_DURATION_MS);
                    }
                }
            }
        }

        return true;
    }
}
