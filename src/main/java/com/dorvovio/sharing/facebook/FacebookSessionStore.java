package com.dorvovio.sharing.facebook;

import android.content.Context;

/**
 * Keeps the Facebook user's name in preferences; "N/A" until one is saved.
 */
public class FacebookSessionStore {
    private static final String KEY = "facebook-session";
    private static final String USERNAME = "username";

    public static void saveUsername(Context context, String username) {
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString(USERNAME, username).commit();
    }

    public static String getUsername(Context context) {
        // Never null: saving a null name removes the key, as putString with null acts as remove,
        // so "N/A" comes back.
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(USERNAME, "N/A");
    }
}
