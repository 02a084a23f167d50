package com.dorvovio.wisefans.solarimpulse.model.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvovio.wisefans.solarimpulse.util.Utils;

/**
 * Registered by the application for ACTION_LOCALE_CHANGED. A change of the device language resets
 * the resources' locale, so the app's own language (the one chosen in the settings, or the
 * device's when none was chosen) is applied again and the cached content reloaded.
 */
public class LocalChange extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored.
		if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
			// The app's stored language is reapplied rather than the new device locale.
			Utils.changeLang(Utils.getLanguage(), context.getApplicationContext(), false);
		}
	}
}
