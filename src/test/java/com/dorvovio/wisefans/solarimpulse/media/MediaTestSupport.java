package com.dorvovio.wisefans.solarimpulse.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the photo, video, players and cast tests: a clean app state, the home screen opening a
 * menu entry, finding shown texts, tapping list rows and following the activity a tap starts.
 */
public final class MediaTestSupport {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private MediaTestSupport() {
	}

	/**
	 * Robolectric gives each test a new application but keeps static fields: the singletons that
	 * hold the settings, the databases and the player list are dropped.
	 */
	public static void freshApp() throws Exception {
		// Fields are found by name through reflection, so renaming one breaks this at run time
		// with NoSuchFieldException.
		clear(WKSessionStores.class, "mInstance");
		clear(MediaWebService.class, "mInstance");
		for (String list : new String[]{"allPlayerList", "hideList", "showList", "favoriteList", "showListSosie"}) {
			clear(PlayerProxy.class, list);
		}
		// The databases go too, so a table filled by one test is not read by the next.
		DBManager.delete();
		DBHelper.getInstance().destroy();
	}

	private static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		// Setting a null target works only for static fields; an instance field would throw
		// NullPointerException.
		f.set(null, null);
	}

	/**
	 * Starts HomeActivity and opens one screen as a tap on the home grid or the menu does; waits for
	 * shownText, if given.
	 */
	public static HomeActivity openFromHome(int type, String shownText) throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Lets the home screen finish starting before the menu tap.
		TestSupport.settle(300);
		home.onItemMenuClickListener(type, false);
		if (shownText != null) {
			waitForText(home.getWindow().getDecorView(), shownText);
		}
		return home;
	}

	public static void waitForText(final View root, final String text) throws Exception {
		TestSupport.waitFor(() -> findText(root, text) != null, 15000);
	}

	/** The visible TextView showing exactly this text, or null. */
	public static TextView findText(View v, String text) {
		// Hidden subtrees are skipped, so a text on a page that is not shown never matches.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is exact, not a substring; contentEquals compares a styled text by its
		// characters.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The visible texts under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out, so the list holds only texts a user can read.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The first visible AdapterView under v. */
	public static AdapterView<?> list(View v) {
		// Only this view's own visibility is checked. An invisible AdapterView is not returned,
		// but its children are still searched.
		if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> a = list(((ViewGroup) v).getChildAt(i));
				if (a != null) {
					return a;
				}
			}
		}
		return null;
	}

	/** Taps the row at a shown position of the list, as a finger on it does. */
	public static void tapRow(AdapterView<?> list, int childIndex) {
		// Child indices count from the first shown row: with rows from position 3 on screen,
		// childIndex 1 is position 4.
		int position = list.getFirstVisiblePosition() + childIndex;
		list.performItemClick(list.getChildAt(childIndex), position, list.getItemIdAtPosition(position));
	}

	/** Taps the row of the list that shows this text. */
	public static void tapRow(AdapterView<?> list, String text) {
		// Only rows that have a child view are searched, so a row scrolled out of view is never
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (findText(list.getChildAt(i), text) != null) {
				tapRow(list, i);
				return;
			}
		}
		throw new AssertionError("no row shows " + text + ": " + texts(list));
	}

	/** Builds the activity that `from` started last, with its intent, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		// getNextStartedActivity consumes the intent, so each started activity can be followed
		// only once.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null
				|| !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " started, got " + next);
		}
		// The activity is built with the started intent, so it reads the extras the tap put there.
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
