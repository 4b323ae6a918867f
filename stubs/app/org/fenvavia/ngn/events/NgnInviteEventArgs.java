package org.fenvavia.ngn.events;

import android.os.Parcel;

import org.fenvavia.ngn.media.NgnMediaType;

/**
 * Stand-in for the SIP stack's call (INVITE) event: one step of the call with the given session id.
 */
public class NgnInviteEventArgs extends NgnEventArgs {
    public static final String ACTION_INVITE_EVENT = "org.fenvavia.ngn.events.ACTION_INVITE_EVENT";

    private final long mSessionId;
    private final NgnInviteEventTypes mEventType;
    private final NgnMediaType mMediaType;

    public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes eventType, NgnMediaType mediaType) {
        mSessionId = sessionId;
        mEventType = eventType;
        mMediaType = mediaType;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public NgnInviteEventTypes getEventType() {
        return mEventType;
    }

    public NgnMediaType getMediaType() {
        return mMediaType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSessionId);
        dest.writeString(mEventType.name());
        dest.writeString(mMediaType.name());
    }

    public static final Creator<NgnInviteEventArgs> CREATOR = new Creator<NgnInviteEventArgs>() {
        @Override
        public NgnInviteEventArgs createFromParcel(Parcel in) {
            return new NgnInviteEventArgs(in.readLong(), NgnInviteEventTypes.valueOf(in.readString()),
                    NgnMediaType.valueOf(in.readString()));
        }

        @Override
        public NgnInviteEventArgs[] newArray(int size) {
            return new NgnInviteEventArgs[size];
        }
    };
}
