package org.fenvavia.ngn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the SIP stack's native service: the Service that NgnEngine.start() brings up. It
 * offers no binding.
 */
public class NgnNativeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
