package com.dorvovio.wisefans.solarimpulse.view.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the news, time line, live and search tests: opens a screen the way a tap on the home
 * grid does, and reads what a view tree shows.
 */
public final class AreaScreens {

	private AreaScreens() {
	}

	/** Starts HomeActivity and opens the screen of a HomeActivity.TYPE_* value. */
	public static HomeActivity open(int type) throws Exception {
		// Set only when none is set, so an id already in place is kept.
		if (com.facebook.Settings.getApplicationId() == null) {
			com.facebook.Settings.setApplicationId("123");
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Lets startup work finish before the menu click opens the screen.
		TestSupport.settle(500);
		home.onItemMenuClickListener(type, false);
		return home;
	}

	/** The texts of the visible TextViews under the screen's container, in tree order. */
	public static List<String> texts(HomeActivity home) {
		return texts(home.findViewById(R.id.main_container));
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A null view gives nothing, and a view that is not VISIBLE is skipped along with its
		// whole subtree.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Trimmed, so checks ignore surrounding whitespace.
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The first view of the given class under v (v included), or null. */
	public static <T extends View> T find(View v, Class<T> type) {
		// Depth-first: the first match in tree order wins.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
