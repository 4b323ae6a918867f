package com.meldanor.wi_phone.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Takes the audio focus during a call, so other players fall silent, and gives it back after.
 */
public class MuteAudioFocusUtil {

    public static void muteAudioFocus(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            am.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(null);
        }
    }
}
