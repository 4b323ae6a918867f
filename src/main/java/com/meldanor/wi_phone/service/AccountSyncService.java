/*
 * Hosts a sync adapter that starts ActivateIntentService when the system runs an account sync and
 * the SIP engine is started and registered. Every instance of this service shares one adapter,
 * which it hands to the system through onBind.
 */
package com.meldanor.wi_phone.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.utils.Logger;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.services.impl.NgnSipService;

public class AccountSyncService extends Service {
    private static AccountSyncAdapter sSyncAdapter = null;

    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        // The lock keeps concurrent onCreate calls from building two adapters, and the static
        // field keeps the first one.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new AccountSyncAdapter(getApplication(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

    static class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

        private final static String TAG = AccountSyncAdapter.class.getSimpleName();

        public AccountSyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            Logger.r(TAG, "账户同步触发，Engine is started?" + Engine.getInstance().isStarted());

            NgnEngine engine = Engine.getInstance();
            if (engine != null) {
                NgnSipService sipService = (NgnSipService) engine.getSipService();
                if (sipService != null) {
                    // Nothing is written to syncResult; when the engine is stopped or not
                    // registered, the sync simply ends.
                    if (engine.isStarted() && sipService.isRegistered()) {

                        // The work is handed to an IntentService instead of being done on the sync
                        // thread.
                        ActivateIntentService.startAction(App.getContext());

                    }
                }

            }

        }
    }
}
