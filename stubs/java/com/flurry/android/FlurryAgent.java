/*
 * Stand-in for the Flurry Analytics SDK, class com.flurry.android.FlurryAgent. It takes the calls
 * the app makes and sends nothing anywhere; events are written to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d(TAG, errorId + ": " + message + " (" + errorClass + ")");
    }
}
