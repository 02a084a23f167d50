package com.dorvovio.wisefans.solarimpulse.club;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.AccountListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * Shared by the club, match, store and fans cheering tests: a clean app state, the home screen
 * opening a menu entry, a login, and going offline.
 */
public final class AreaClubTestSupport {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private AreaClubTestSupport() {
	}

	/**
	 * Robolectric gives each test a new application but keeps static fields; the singletons that
	 * hold the settings store, the database and the signed-in user are dropped so each test
	 * starts from the new application's empty state.
	 */
	public static void freshApp() throws Exception {
		// Reflection on the private field "mInstance": renaming that field makes this throw
		// NoSuchFieldException.
		Field store = WKSessionStores.class.getDeclaredField("mInstance");
		store.setAccessible(true);
		store.set(null, null);
		DBHelper.getInstance().destroy();
		WFAccountProxy.getInstance().destroy();
		if (com.facebook.Settings.getApplicationId() == null) {
			com.facebook.Settings.setApplicationId("123");
		}
	}

	/** Starts HomeActivity and opens one screen the way a tap on the grid or the menu does. */
	public static HomeActivity openFromHome(int type) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Lets Home finish its setup before the menu entry is opened.
		TestSupport.settle(300);
		home.onItemMenuClickListener(type, false);
		TestSupport.settle(300);
		return home;
	}

	/** Logs in through the app's account proxy, as the sign-up screen does. */
	public static void login(String email, String password) throws Exception {
		// An array, so the anonymous listener can write to it; it stays null until a callback
		// arrives.
		final String[] outcome = {null};
		WFAccountProxy.getInstance().login(email, password, new AccountListener() {
			@Override
			public void onSuccess() {
				outcome[0] = "ok";
			}

			@Override
			public void onFail(String message) {
				outcome[0] = "fail: " + message;
			}
		});
		TestSupport.waitFor(() -> outcome[0] != null, 10000);
		// A failed login throws with the server's message. A login with no reply at all is left to
		// waitFor's timeout.
		if (!"ok".equals(outcome[0])) {
			throw new AssertionError("login " + outcome[0]);
		}
	}

	/** No active network, as the device reports it in flight mode. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity manager reports being offline.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The first view of the given type under root, depth first, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		// The root itself is checked first, then its children in order, depth first.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
