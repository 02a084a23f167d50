package com.dorvovio.wisefans.solarimpulse.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ProbeMediaTest {
	@BeforeClass public static void up() throws Exception { TestSupport.startServer(); }
	@AfterClass public static void down() { TestSupport.stopServer(); }

	static void dump(View v, String ind, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		sb.append(ind).append(v.getClass().getSimpleName());
		if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
		if (v instanceof android.widget.AdapterView) sb.append(" count=").append(((android.widget.AdapterView) v).getCount());
		sb.append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ", sb);
	}

	void open(int type) throws Exception {
		if (com.facebook.Settings.getApplicationId() == null) com.facebook.Settings.setApplicationId("123");
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.settle(1500);
		a.onItemMenuClickListener(type, false);
		TestSupport.settle(6000);
		StringBuilder sb = new StringBuilder();
		dump(a.findViewById(com.dorvovio.wisefans.solarimpulse.R.id.main_container), "", sb);
		System.out.println("PROBE type " + type + "\n" + sb);
		android.content.Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		System.out.println("PROBE next " + next);
	}

	@Test public void photo() throws Exception { open(HomeActivity.TYPE_PHOTO); }
	@Test public void video() throws Exception { open(HomeActivity.TYPE_VIDEO); }
	@Test public void player() throws Exception { open(HomeActivity.TYPE_PLAYER); }
	@Test public void cast() throws Exception { open(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE); }
}
