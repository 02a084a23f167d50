/*
 * Remembers, per content type, the last index shown on the live home screen, in a private
 * SharedPreferences file that outlives the process. Each save writes one int synchronously, and
 * each read returns 0 when nothing is stored or the stored value can't be read as an int.
 */
package com.dorvovio.wisefans.solarimpulse.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;

public class LiveHomeSession {

    /**
     * Name of the preference file; changing it drops every saved index.
     */
    private final String WK_SESSION_STORE = "WK_live_home_session";
    private SharedPreferences prefs;

    // Shared preference keys
    private final String LAST_VIDEO_IDX = "last_video_index";
    private final String LAST_PHOTO_IDX = "last_photo_index";
    private final String LAST_NEWS_IDX = "last_news_index";
    private final String LAST_MATCHES_IDX = "last_matches_index";

    /**
     * Needs WISeFansApp.getContext() to already return a Context, so this can't be built before
     * the application has one.
     */
    public LiveHomeSession() {
        prefs = WISeFansApp.getContext().getSharedPreferences(WK_SESSION_STORE, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes to disk on the calling thread and blocks until done; its boolean result is
     * ignored, so a failed write goes unnoticed.
     */
    public void saveLastVideoIndex(int nIndex) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAST_VIDEO_IDX, nIndex);
        editor.commit();
    }

    /**
     * Returns 0 both when no index was saved and when getInt throws, for instance a
     * ClassCastException if the key holds a non-int value, so 0 is always a valid fallback index.
     */
    public int getLastVideoIdx() {
        int nIndex = 0;
        try {
            nIndex = prefs.getInt(LAST_VIDEO_IDX, 0);
        } catch (Exception e) {
        }
        return nIndex;
    }

    public void saveLastPhotoIndex(int nIndex) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAST_PHOTO_IDX, nIndex);
        editor.commit();
    }

    public int getLastPhotoIdx() {
        int nIndex = 0;
        try {
            nIndex = prefs.getInt(LAST_PHOTO_IDX, 0);
        } catch (Exception e) {
        }
        return nIndex;
    }

    public void saveLastNewsIndex(int nIndex) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAST_NEWS_IDX, nIndex);
        editor.commit();
    }

    public int getLastNewsIdx() {
        int nIndex = 0;
        try {
            nIndex = prefs.getInt(LAST_NEWS_IDX, 0);
        } catch (Exception e) {
        }
        return nIndex;
    }

    public void saveLastMatchesIndex(int nIndex) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAST_MATCHES_IDX, nIndex);
        editor.commit();
    }

    public int getLastMatchesIdx() {
        int nIndex = 0;
        try {
            nIndex = prefs.getInt(LAST_MATCHES_IDX, 0);
        } catch (Exception e) {
        }
        return nIndex;
    }
}
