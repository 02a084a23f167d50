/*
 * Checks the live-solar screen and the live TV list behind it, with the test server started once
 * for the class. The screen test opens HomeActivity on that area and waits for a ViewPager under
 * the main container to get an adapter. It then checks that the live TV label is the first visible
 * text and that both stream titles are shown. The second test calls Transporter directly, with no
 * screen involved.
 */
package com.dorvovio.wisefans.solarimpulse.livesolar;

import android.support.v4.view.ViewPager;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.view.news.AreaScreens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Live TV: the live stream first, then the live pages, one pager page each. */
@RunWith(RobolectricTestRunner.class)
public class LiveSolarFragmentTest {

	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	@Test
	public void liveScreenShowsTheLiveTvAndThePagesOfTheWidgets() throws Exception {
		final HomeActivity home = AreaScreens.open(HomeActivity.TYPE_LIVE_SOLAR);
		// The pager has no id lookup here; it is searched as the first ViewPager under
		// main_container, which may be null or adapterless until loading ends.
		TestSupport.waitFor(() -> {
			ViewPager p = AreaScreens.find(home.findViewById(com.dorvovio.wisefans.solarimpulse.R.id.main_container), ViewPager.class);
			return p != null && p.getAdapter() != null;
		}, 20000);
		TestSupport.settle(300);
		List<String> texts = AreaScreens.texts(home);
		// Order matters: the live TV label must be the very first text collected from the window.
		assertEquals(home.getString(com.dorvovio.wisefans.solarimpulse.R.string.live_tv), texts.get(0));
		assertTrue(texts.toString(), texts.contains("Hangar camera") && texts.contains("Runway camera"));
		ViewPager pager = AreaScreens.find(home.findViewById(com.dorvovio.wisefans.solarimpulse.R.id.main_container), ViewPager.class);
		// The page count is fixed at 3 for the data this server returns.
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void liveTvListKeepsOnlyActivatedStreams() {
		// This runs synchronously on the test thread. It expects exactly two streams, the hangar
		// one first, with a URL ending in the hangar video path.
		List<LiveSolar> tv = Transporter.getInstance().getLiveTvData();
		assertEquals(2, tv.size());
		assertEquals("Hangar camera", tv.get(0).getTitle());
		assertTrue(tv.get(0).getUrl().endsWith("/videos/live-hangar.mp4"));
	}
}
