package org.fenvavia.ngn.events;

import android.content.Intent;
import android.os.Parcelable;

import org.fenvavia.ngn.NgnEngine;

/**
 * Stand-in for the SIP stack's event arguments: sent as a Parcelable extra of a broadcast.
 */
public abstract class NgnEventArgs implements Parcelable {
    public static final String EXTRA_EMBEDDED = "org.fenvavia.ngn.events.EXTRA_EMBEDDED";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Broadcasts args under EXTRA_EMBEDDED with the given action through the application Context.
     */
    public static void broadcast(String action, NgnEventArgs args) {
        NgnEngine.getAppContext().sendBroadcast(new Intent(action).putExtra(EXTRA_EMBEDDED, args));
    }
}
