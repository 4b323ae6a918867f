package org.fenvavia.ngn.services;

import android.content.Context;

import org.fenvavia.ngn.sip.NgnSipSession;
import org.fenvavia.ngn.sip.NgnSipStack;

/**
 * Stand-in for the SIP stack's SIP service interface: registration with the server.
 */
public interface INgnSipService {
    NgnSipStack getSipStack();

    boolean isRegistered();

    NgnSipSession.ConnectionState getRegistrationState();

    void register(Context context);

    void unRegister();

    void stopStack();
}
