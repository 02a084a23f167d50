/*
 * Opens the time line area of HomeActivity and checks its month groups, the photo strip inside an
 * expanded month and the full-screen viewer a photo opens. The server is started and stopped
 * around each test instead of once per class, because one test stops it partway through. That test
 * opens the time line once online and again offline, so the second open depends on what the first
 * stored. openTimeLine waits for a known item text as its sign that the feed is shown.
 */
package com.dorvovio.wisefans.solarimpulse.timeline;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;
import com.dorvovio.wisefans.solarimpulse.timeline.widget.TwoWayView;
import com.dorvovio.wisefans.solarimpulse.view.news.AreaScreens;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The time line: feeds by month from the server, kept in the tables, and the full-screen photos. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineFragmentTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.stopServer();
	}

	private static HomeActivity openTimeLine() throws Exception {
		final HomeActivity home = AreaScreens.open(HomeActivity.TYPE_TIME_LINE);
		// The wait allows up to 20000 ms for the feed to load before the title appears.
		TestSupport.waitFor(() -> AreaScreens.texts(home).contains("Night record"), 20000);
		return home;
	}

	private static ExpandableListView list(HomeActivity home) {
		// The expandable list that holds the month adapter sits inside the pull-to-refresh
		// wrapper.
		return ((PullToRefreshExpandableListView) home.findViewById(R.id.time_line_view)).getRefreshableView();
	}

	/** The first horizontal list whose first item is a photo. */
	private static TwoWayView photoStrip(View v) {
		// The search is depth-first, and the adapter is checked for null and emptiness before item
		// 0 is read. Item 0 is cast to Media, so any TwoWayView met must hold Media items.
		if (v instanceof TwoWayView && ((TwoWayView) v).getAdapter() != null && ((TwoWayView) v).getAdapter().getCount() > 0
				&& "image".equals(((Media) ((TwoWayView) v).getAdapter().getItem(0)).getType())) {
			return (TwoWayView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TwoWayView found = photoStrip(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void timeLineShowsTheMonthsAndOpensAPhotoFullScreen() throws Exception {
		HomeActivity home = openTimeLine();
		ExpandableListView list = list(home);
		// Each month is one group, and the time line has two.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertTrue(AreaScreens.texts(home).contains("Twenty-six hours in the air."));

		// Group 1 is expanded, and settle gives the layout time to bind its rows before the texts
		// are read.
		list.expandGroup(1);
		TestSupport.settle(300);
		assertTrue(AreaScreens.texts(home).contains("First flight"));
		TwoWayView strip = photoStrip(list);
		assertNotNull(strip);
		// The click goes to the first ImageView inside the strip's first child view.
		AreaScreens.find(strip.getChildAt(0), ImageView.class).performClick();

		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(FullScreenImageActivity.class.getName(), next.getComponent().getClassName());
		FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) full.findViewById(R.id.view_pager_fullscreen_view);
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void serverDownShowsTheTimeLineKeptInTheTables() throws Exception {
		openTimeLine();
		// The second open happens with the server stopped, so its two groups must come from what
		// the first open stored. The @After stop then runs on a server that is already down.
		TestSupport.stopServer();
		HomeActivity offline = openTimeLine();
		assertEquals(2, list(offline).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void timeLineOpensAgainAfterAnotherScreen() throws Exception {
		final HomeActivity home = openTimeLine();
		home.onItemMenuClickListener(HomeActivity.TYPE_HOME, false);
		TestSupport.settle(300);
		// Switching to the home area and back must show the time line's items again, within 10000
		// ms.
		home.onItemMenuClickListener(HomeActivity.TYPE_TIME_LINE, false);
		TestSupport.waitFor(() -> AreaScreens.texts(home).contains("Night record"), 10000);
	}
}
