/*
 * Wraps one private SharedPreferences file named by WK_STORE with typed get and save methods. Each
 * save or removal goes through a single shared editor and is committed at once. Callers reach one
 * lazily built instance through getIntance until destroy drops it. The app's default preferences
 * are also fetched but are not read by the typed methods.
 */
package com.dorvovio.wisefans.solarimpulse.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;

public class WKStoresNoSession {

    private final String WK_STORE = "WK_STORES_NO_SESSION";

    private SharedPreferences.Editor configEditor;
    private SharedPreferences configPreference;
    protected SharedPreferences mDefaultSharedPreferences;


    private static WKStoresNoSession mInstance = null;

    /**
     * Builds the instance on the first call and returns that same one until destroy clears the
     * reference.
     */
    public static WKStoresNoSession getIntance(){

        if (mInstance == null){
            mInstance = new WKStoresNoSession();
        }

        return mInstance;
    }


    /**
     * Mode 0 is Context.MODE_PRIVATE. The editor is created once and reused by every save.
     * WISeFansApp.getContext() must already be available.
     */
    public WKStoresNoSession() {
        configPreference = WISeFansApp.getContext().getSharedPreferences(
                WK_STORE, 0);
        configEditor = configPreference.edit();
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(WISeFansApp.getContext());
    }



    public String getString(String key, String defaultVal){
        return configPreference.getString(key, defaultVal);
    }

    public void saveString(String key, String value){
        configEditor.putString(key, value);
        // commit writes synchronously, so a getString right after returns the new value.
        configEditor.commit();
    }

    public boolean getBoolean(String key, boolean defaultVal){
        return configPreference.getBoolean(key, defaultVal);
    }

    public void saveBoolean(String key, boolean value){
        configEditor.putBoolean(key, value);
        configEditor.commit();
    }

    public long getLong(String key, long defaultVal){
        return configPreference.getLong(key, defaultVal);
    }

    public void saveLong(String key, long value){
        configEditor.putLong(key, value);
        configEditor.commit();
    }

    public int getInt(String key, int defaultVal){
        return configPreference.getInt(key, defaultVal);
    }

    public void saveInt(String key, int value){
        configEditor.putInt(key, value);
        configEditor.commit();
    }

    public void remove(String key) {
        configEditor.remove(key);
        configEditor.commit();
    }

    /**
     * Erases every key in WK_STORE only. The default preferences are left as they are.
     */
    public void clearSession() {
        configEditor.clear();
        configEditor.commit();
    }



    private SharedPreferences getmDefaultSharedPreferences() {
        if( mDefaultSharedPreferences == null ) {
            mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences( WISeFansApp.getContext() );
        }
        return mDefaultSharedPreferences;
    }


    /**
     * Only the static reference is dropped and stored values stay on disk. The next getIntance
     * builds a new object over the same file.
     */
    public void destroy(){
        mInstance = null;
    }

}
