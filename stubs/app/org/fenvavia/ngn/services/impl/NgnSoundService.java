package org.fenvavia.ngn.services.impl;

import android.media.AudioManager;
import android.media.ToneGenerator;

import org.fenvavia.ngn.services.INgnSoundService;

/**
 * Stand-in for the SIP stack's sound service: plays the ring and ringback tones with ToneGenerator
 * until they are stopped.
 */
public class NgnSoundService implements INgnSoundService {
    private ToneGenerator mRingTone;
    private ToneGenerator mRingBackTone;

    private static ToneGenerator play(int streamType) {
        ToneGenerator tone = new ToneGenerator(streamType, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        return tone;
    }

    @Override
    public void startRingTone() {
        stopRingTone();
        mRingTone = play(AudioManager.STREAM_RING);
    }

    @Override
    public void stopRingTone() {
        if (mRingTone != null) {
            mRingTone.release();
            mRingTone = null;
        }
    }

    @Override
    public void startRingBackTone() {
        stopRingBackTone();
        mRingBackTone = play(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void stopRingBackTone() {
        if (mRingBackTone != null) {
            mRingBackTone.release();
            mRingBackTone = null;
        }
    }
}
