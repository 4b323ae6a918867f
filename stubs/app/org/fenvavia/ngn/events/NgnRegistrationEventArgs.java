package org.fenvavia.ngn.events;

import android.os.Parcel;

/**
 * Stand-in for the SIP stack's registration event: one registration step.
 */
public class NgnRegistrationEventArgs extends NgnEventArgs {
    public static final String ACTION_REGISTRATION_EVENT = "org.fenvavia.ngn.events.ACTION_REGISTRATION_EVENT";

    private final NgnRegistrationEventTypes mEventType;

    public NgnRegistrationEventArgs(NgnRegistrationEventTypes eventType) {
        mEventType = eventType;
    }

    public NgnRegistrationEventTypes getEventType() {
        return mEventType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEventType.name());
    }

    public static final Creator<NgnRegistrationEventArgs> CREATOR = new Creator<NgnRegistrationEventArgs>() {
        @Override
        public NgnRegistrationEventArgs createFromParcel(Parcel in) {
            return new NgnRegistrationEventArgs(NgnRegistrationEventTypes.valueOf(in.readString()));
        }

        @Override
        public NgnRegistrationEventArgs[] newArray(int size) {
            return new NgnRegistrationEventArgs[size];
        }
    };
}
