package org.fenvavia.ngn.sip;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.utils.Log;
import org.fenvavia.ngn.utils.NgnUriUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SIP stack's audio call session, playing the far end and the audio device. An
 * outgoing call goes in progress, rings, and is answered ANSWER_DELAY_MS later; an incoming call
 * comes from simulateIncomingCall. Each step runs on the main looper, sets the state and then
 * broadcasts its event; the next step is posted after that broadcast.
 */
public class NgnAVSession extends NgnInviteSession {
    /**
     * How long the far end lets an outgoing call ring before it answers.
     */
    public static final long ANSWER_DELAY_MS = 1000;
    private static final String TAG = NgnAVSession.class.getSimpleName();
    private static final Map<Long, NgnAVSession> sSessions = new HashMap<>();
    private static long sLastId;

    private final long mId = ++sLastId;
    private final NgnMediaType mMediaType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InviteState mState = InviteState.NONE;
    private String mRemotePartyUri;
    private long mStartTime;
    private int mRefCount;
    private Context mContext;

    private NgnAVSession(NgnMediaType mediaType) {
        mMediaType = mediaType;
        sSessions.put(mId, this);
    }

    public static NgnAVSession createOutgoingSession(NgnSipStack sipStack, NgnMediaType mediaType) {
        return new NgnAVSession(mediaType);
    }

    /**
     * Stands in for the far end calling this phone (for runs and tests only): creates the session
     * and sends its INCOMING event.
     */
    public static NgnAVSession simulateIncomingCall(String remoteUri) {
        NgnAVSession session = new NgnAVSession(NgnMediaType.Audio);
        session.mRemotePartyUri = remoteUri;
        session.mHandler.post(() -> session.send(InviteState.INCOMING, NgnInviteEventTypes.INCOMING));
        return session;
    }

    public static NgnAVSession getSession(long id) {
        return sSessions.get(id);
    }

    public static boolean hasActiveSession() {
        for (NgnAVSession session : sSessions.values()) {
            if (session.mState != InviteState.TERMINATED) {
                return true;
            }
        }
        return false;
    }

    public long getId() {
        return mId;
    }

    public InviteState getState() {
        return mState;
    }

    public String getRemotePartyUri() {
        return mRemotePartyUri;
    }

    /**
     * When the call was answered, in epoch milliseconds.
     */
    public long getStartTime() {
        return mStartTime;
    }

    public void incRef() {
        mRefCount++;
    }

    /**
     * A terminated session is forgotten once nobody holds it.
     */
    public void decRef() {
        if (--mRefCount <= 0 && mState == InviteState.TERMINATED) {
            sSessions.remove(mId);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Calls remoteUri; false, with no event, when it is not a valid SIP URI.
     */
    public boolean makeCall(String remoteUri) {
        if (NgnUriUtils.makeValidSipUri(remoteUri) == null) {
            return false;
        }
        mRemotePartyUri = remoteUri;
        mHandler.post(() -> {
            send(InviteState.INPROGRESS, NgnInviteEventTypes.INPROGRESS);
            mHandler.post(() -> {
                send(InviteState.REMOTE_RINGING, NgnInviteEventTypes.RINGING);
                mHandler.postDelayed(this::connect, ANSWER_DELAY_MS);
            });
        });
        return true;
    }

    public void acceptCall() {
        mHandler.post(this::connect);
    }

    /**
     * Ends the call (dropping any step still pending, such as the far end's answer).
     */
    public void hangUpCall() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> {
            send(InviteState.TERMINATING, NgnInviteEventTypes.TERMWAIT);
            mHandler.post(() -> {
                send(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED);
                // Forgotten after the event, unless someone still holds the session.
                mHandler.post(() -> {
                    if (mRefCount <= 0) {
                        sSessions.remove(mId);
                    }
                });
            });
        });
    }

    /**
     * Sends a DTMF digit to the far end: 0-9, 10 for '*', 11 for '#'. False outside a call.
     */
    public boolean sendDTMF(int digit) {
        if (mState != InviteState.INCALL || digit < 0 || digit > 11) {
            return false;
        }
        Log.d(TAG, "DTMF " + "0123456789*#".charAt(digit));
        return true;
    }

    public void setMicrophoneMute(boolean mute) {
        audio().setMicrophoneMute(mute);
    }

    public void setSpeakerphoneOn(boolean on) {
        audio().setSpeakerphoneOn(on);
    }

    public void toggleSpeakerphone() {
        AudioManager audio = audio();
        audio.setSpeakerphoneOn(!audio.isSpeakerphoneOn());
    }

    /**
     * In a call, a volume key changes the call volume; true when it was used so.
     */
    public boolean onVolumeChanged(boolean down) {
        if (mState != InviteState.INCALL) {
            return false;
        }
        audio().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                down ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    private AudioManager audio() {
        Context context = mContext != null ? mContext : NgnEngine.getAppContext();
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void connect() {
        mStartTime = System.currentTimeMillis();
        send(InviteState.INCALL, NgnInviteEventTypes.CONNECTED);
    }

    private void send(InviteState state, NgnInviteEventTypes type) {
        mState = state;
        Log.d(TAG, "session " + mId + " event " + type);
        NgnEventArgs.broadcast(NgnInviteEventArgs.ACTION_INVITE_EVENT, new NgnInviteEventArgs(mId, type, mMediaType));
    }
}
