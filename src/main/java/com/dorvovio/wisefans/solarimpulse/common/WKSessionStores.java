package com.dorvovio.wisefans.solarimpulse.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;

/**
 * The app's settings and session store, in the "WK_SESSION_STORES" preferences file: the signed-in
 * account, the chosen language, push settings, update times and screen state. Every save commits
 * at once.
 */
public class WKSessionStores {

    private final String WK_SESSION_STORE = "WK_SESSION_STORES";

    private SharedPreferences.Editor configEditor;
    private SharedPreferences configPreference;

    private static WKSessionStores mInstance = null;

    /**
     * Lazily creates one shared instance; the null check is not synchronized.
     */
    public static WKSessionStores getIntance() {
        if (mInstance == null) {
            mInstance = new WKSessionStores();
        }
        return mInstance;
    }

    public WKSessionStores() {
        configPreference = WISeFansApp.getContext().getSharedPreferences(WK_SESSION_STORE, Context.MODE_PRIVATE);
        // One editor is kept and reused for every save; each save commits straight after its put,
        // so nothing stays pending between calls.
        configEditor = configPreference.edit();
    }

    /**
     * Reads the file again, so values written meanwhile through another instance or process are
     * seen.
     */
    @SuppressWarnings("deprecation")
    public void updatePreferenceValue() {
        // MODE_MULTI_PROCESS makes the platform reload the file from disk on this call; it is
        // deprecated, which the annotation silences. A new editor follows so later saves go
        // through the reloaded object.
        configPreference = WISeFansApp.getContext().getSharedPreferences(WK_SESSION_STORE, Context.MODE_MULTI_PROCESS);
        configEditor = configPreference.edit();
    }

    public String getString(String key, String defaultVal) {
        return configPreference.getString(key, defaultVal);
    }

    public void saveString(String key, String value) {
        configEditor.putString(key, value);
        // commit writes to disk before returning and blocks the calling thread.
        configEditor.commit();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return configPreference.getBoolean(key, defaultVal);
    }

    public void saveBoolean(String key, boolean value) {
        configEditor.putBoolean(key, value);
        configEditor.commit();
    }

    public long getLong(String key, long defaultVal) {
        return configPreference.getLong(key, defaultVal);
    }

    public void saveLong(String key, long value) {
        configEditor.putLong(key, value);
        configEditor.commit();
    }

    public int getInt(String key, int defaultVal) {
        return configPreference.getInt(key, defaultVal);
    }

    public void saveInt(String key, int value) {
        configEditor.putInt(key, value);
        configEditor.commit();
    }

    public void delete(String key) {
        configEditor.remove(key);
        configEditor.commit();
    }

    /**
     * Drops the shared instance so the next getIntance builds a fresh one; stored values remain on
     * disk.
     */
    public void destroy() {
        // Callers still holding the old instance can go on using it; it writes to the same file.
        mInstance = null;
    }
}
