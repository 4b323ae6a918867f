package org.fenvavia.ngn.services.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnSipSession.ConnectionState;
import org.fenvavia.ngn.sip.NgnSipStack;
import org.fenvavia.ngn.utils.ILogger;
import org.fenvavia.ngn.utils.Log;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;

/**
 * Stand-in for the SIP stack's SIP service, playing the SIP server: (un)registration succeeds when
 * the identity (IMPI, IMPU), password and proxy host are configured, and fails when one is empty.
 * Each step runs on the main looper, sets the state and then broadcasts its event; the next step
 * is posted after that broadcast.
 */
public class NgnSipService implements INgnSipService {
    private static final String TAG = NgnSipService.class.getSimpleName();
    private static final String[] ACCOUNT_KEYS = {NgnConfigurationEntry.IDENTITY_IMPI,
            NgnConfigurationEntry.IDENTITY_IMPU, NgnConfigurationEntry.IDENTITY_PASSWORD,
            NgnConfigurationEntry.NETWORK_PCSCF_HOST};

    private final NgnConfigurationService mConfigurationService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NgnSipStack mSipStack;
    private ConnectionState mRegistrationState = ConnectionState.NONE;

    public NgnSipService(NgnConfigurationService configurationService) {
        mConfigurationService = configurationService;
    }

    public void setStackLogger(ILogger logger) {
        Log.setLogger(logger);
    }

    @Override
    public NgnSipStack getSipStack() {
        return mSipStack;
    }

    @Override
    public boolean isRegistered() {
        return mRegistrationState == ConnectionState.CONNECTED;
    }

    @Override
    public ConnectionState getRegistrationState() {
        return mRegistrationState;
    }

    @Override
    public void register(Context context) {
        if (mSipStack == null || mSipStack.getState() == NgnSipStack.STACK_STATE.STOPPED) {
            mSipStack = new NgnSipStack();
        }
        mHandler.post(() -> {
            send(ConnectionState.CONNECTING, NgnRegistrationEventTypes.REGISTRATION_INPROGRESS);
            mHandler.post(() -> {
                if (hasAccount()) {
                    send(ConnectionState.CONNECTED, NgnRegistrationEventTypes.REGISTRATION_OK);
                } else {
                    send(ConnectionState.TERMINATED, NgnRegistrationEventTypes.REGISTRATION_NOK);
                }
            });
        });
    }

    @Override
    public void unRegister() {
        mHandler.post(() -> {
            final ConnectionState before = mRegistrationState;
            send(ConnectionState.TERMINATING, NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS);
            mHandler.post(() -> {
                if (hasAccount()) {
                    send(ConnectionState.TERMINATED, NgnRegistrationEventTypes.UNREGISTRATION_OK);
                } else {
                    send(before, NgnRegistrationEventTypes.UNREGISTRATION_NOK);
                }
            });
        });
    }

    /**
     * Stops the stack at once: pending steps are dropped and no event is sent.
     */
    @Override
    public void stopStack() {
        mHandler.removeCallbacksAndMessages(null);
        if (mSipStack != null) {
            mSipStack.stop();
        }
        mRegistrationState = ConnectionState.TERMINATED;
    }

    private boolean hasAccount() {
        for (String key : ACCOUNT_KEYS) {
            if (TextUtils.isEmpty(mConfigurationService.getString(key, null))) {
                return false;
            }
        }
        return true;
    }

    private void send(ConnectionState state, NgnRegistrationEventTypes type) {
        mRegistrationState = state;
        Log.d(TAG, "registration event " + type);
        NgnEventArgs.broadcast(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT, new NgnRegistrationEventArgs(type));
    }
}
