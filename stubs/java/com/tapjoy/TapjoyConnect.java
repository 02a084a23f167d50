/*
 * Stand-in for the Tapjoy SDK, class com.tapjoy.TapjoyConnect (ad and pay-per-action service). It
 * takes the calls the app makes and contacts no service.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    private static TapjoyConnect instance;

    private TapjoyConnect() {
    }

    /**
     * appId and secretKey are ignored, and no connection request is sent.
     */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public void actionComplete(String actionId) {
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
    }

    public void appResume() {
    }

    public void appPause() {
    }
}
