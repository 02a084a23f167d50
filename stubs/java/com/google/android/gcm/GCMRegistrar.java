/*
 * Stand-in for the Google Cloud Messaging client library (gcm.jar), class
 * com.google.android.gcm.GCMRegistrar. No Google server is reached: register() makes the
 * registration id on this device, stores it, and delivers it to the app's GCMIntentService the way
 * the real client's broadcast receiver does when Google's answer arrives.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Registers the application: the id is made here, where Google's server would make it, and
     * sent to the app's GCMIntentService (package name + ".GCMIntentService", the real client's
     * default) with the REGISTRATION intent that Google's answer carries; as in the real client,
     * the service stores it when that intent arrives, not this call.
     */
    public static void register(Context context, String... senderIds) {
        String regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /** Returns the stored registration id, or "" if the application is not registered. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Nothing in this stub writes this flag; the real class sets it through setRegisteredOnServer.
     */
    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    /** The real client unregisters its retry receiver here; the stand-in has none. */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
