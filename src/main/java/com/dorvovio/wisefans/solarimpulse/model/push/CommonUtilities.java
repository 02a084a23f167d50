package com.dorvovio.wisefans.solarimpulse.model.push;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";
    /**
     * Intent action used to broadcast the registration status.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.dorvovio.wisefans.solarimpulse.DISPLAY_MESSAGE";
    /**
     * Intent's extra that contains the registration status.
     */
    public static final String EXTRA_STATUS = "status";

    /**
     * Broadcasts the registration outcome under DISPLAY_MESSAGE_ACTION with the boolean in
     * EXTRA_STATUS.
     */
    public static void sendRegisterStatus(Context context, boolean status) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_STATUS, status);
        context.sendBroadcast(intent);
    }

    public static String getGcmSenderId() {
        // Returns this literal as is; registration uses whatever string comes back.
        return "YOUR_GCM_SENDER_ID";
    }
}
