package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the push SDK's agent, playing the push server: register() hands out this device's
 * registration id, setAlias binds an alias to it. Both are kept in the app's SharedPreferences,
 * and callbacks come on the main looper.
 */
public class PushAgent {
    private static final String KEY_REGISTRATION_ID = "registration_id";

    public interface RegisterCallback {
        void onSuccess(String registrationId);
    }

    private final SharedPreferences mPrefs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PushAgent(Context context) {
        mPrefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /**
     * This device's registration id, empty until register() has succeeded.
     */
    public String getRegistrationId() {
        return mPrefs.getString(KEY_REGISTRATION_ID, "");
    }

    public void register(final RegisterCallback callback) {
        mHandler.post(() -> {
            String id = getRegistrationId();
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "");
                mPrefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
            }
            callback.onSuccess(id);
        });
    }

    /**
     * Binds alias (of the given type) to this device; fails while it has no registration id.
     */
    public void setAlias(final String alias, final String type, final UTrack.ICallBack callBack) {
        mHandler.post(() -> {
            boolean ok = !getRegistrationId().isEmpty();
            if (ok) {
                mPrefs.edit().putString("alias_" + type, alias).commit();
            }
            callBack.onMessage(ok, ok ? "alias " + type + ": " + alias : "not registered");
        });
    }
}
