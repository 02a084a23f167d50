package com.dorvovio.wisefans.solarimpulse.view.castandtechcommittee;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.CastDetailActivity;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.players.PlayerDetailActivity;
import com.dorvovio.wisefans.solarimpulse.players.PlayersScreenTest;
import com.dorvovio.wisefans.solarimpulse.view.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static com.dorvovio.wisefans.solarimpulse.media.MediaTestSupport.*;
import static org.junit.Assert.*;

/** The cast and tech committee screen: members grouped by tag, and a member's bio. */
@RunWith(RobolectricTestRunner.class)
public class CastScreenTest {

	/**
	 * Started once for the whole class; no test here stops it, so all tests share one running
	 * server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stopServer();
	}

	@Before
	public void setUp() throws Exception {
		freshApp();
	}

	/**
	 * Both categories in groups, deactivated members left out, no "no data" notice over a full
	 * grid after the server answers, a tap opens the member's bio, and a pilot's Social button
	 * opens that pilot's posts.
	 */
	@Test
	public void castIsGroupedByTagAndOpensABio() throws Exception {
		// Kept ahead of opening the cast, since the Social step at the end of this test relies on
		// the players being stored first.
		openFromHome(HomeActivity.TYPE_PLAYER, "Anna"); // the players, stored as the splash stores them
		HomeActivity home = openFromHome(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, "Emil");
		// Gives the server's answer time to fill the grid; the error-view check below is only
		// meaningful after that answer.
		TestSupport.settle(1000);
		List<String> shown = texts(home.findViewById(R.id.main_container));
		assertTrue(shown.toString(), shown.contains("PILOT") && shown.contains("DIRECTOR") && shown.contains("Anna"));
		// "Old" is the deactivated member, who must be left out.
		assertFalse(shown.contains("Old"));
		assertNotEquals(View.VISIBLE, home.findViewById(R.id.layout_error).getVisibility());

		tapRow(list(home.findViewById(R.id.main_container)), "Anna");
		CastDetailActivity bio = follow(home, CastDetailActivity.class);
		assertTrue(bio.getIntent().getStringExtra("detail_url_key").endsWith("/html/eng/cast-21.html"));

		// the pilot's Social button opens the pilot, with the position and the posts
		bio.findViewById(R.id.viewSocialPostView).performClick();
		final PlayerDetailActivity social = follow(bio, PlayerDetailActivity.class);
		waitForText(social.getWindow().getDecorView(), "Pilot");
		waitForText(social.getWindow().getDecorView(), "Pull to refresh…");
		((PullToRefreshListView) social.findViewById(R.id.player_message_list)).onRefresh();
		TestSupport.waitFor(() -> PlayersScreenTest.shows(social, PlayersScreenTest.FACEBOOK_POST), 20000);
	}

	/** Offline on a first start the bundled cast (assets/bio) is shown. */
	@Test
	public void offlineFirstStartShowsTheBundledCast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all, so only the bundled cast
		// can fill the screen.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		// The test has no assert of its own; the text passed here is its only check.
		openFromHome(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, "Flight director");
	}
}
