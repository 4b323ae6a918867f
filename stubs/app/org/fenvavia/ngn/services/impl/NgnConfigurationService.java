package org.fenvavia.ngn.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.services.INgnConfigurationService;

/**
 * Stand-in for the SIP stack's configuration service: values kept in the application's
 * SharedPreferences, so they survive a restart.
 */
public class NgnConfigurationService implements INgnConfigurationService {
    private SharedPreferences.Editor mEditor;

    private SharedPreferences prefs() {
        return NgnEngine.getAppContext().getSharedPreferences("ngn_configuration", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = prefs().edit();
        }
        return mEditor;
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value, boolean commit) {
        editor().putBoolean(key, value);
        if (commit) {
            commit();
        }
    }

    @Override
    public boolean commit() {
        boolean ok = editor().commit();
        mEditor = null;
        return ok;
    }
}
