/*
 * Exercises the matches screen on three paths: loaded from the server, loaded while offline, and
 * reopened from the tournament table with the server down. Each test resets app state with
 * AreaClubTestSupport.freshApp and starts the server, and stops it afterwards, so the tables start
 * empty every time. Shown data is read through texts, a recursive walk over every TextView under a
 * view, while cached data is read from DBHelper's tournament table. The asynchronous screens are
 * awaited by polling conditions with timeouts.
 */
package com.dorvovio.wisefans.solarimpulse.match;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.club.AreaClubTestSupport;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dorvovio.wisefans.solarimpulse.club.AreaClubTestSupport.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The matches screen: tournaments in a pager, each listing its matches, cached in the tables. */
@RunWith(RobolectricTestRunner.class)
public class MatchScreensTest {

	@Before
	public void setUp() throws Exception {
		AreaClubTestSupport.freshApp();
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void matchesListEachTournamentAndAreCachedInTheTables() throws Exception {
		final HomeActivity home = openFromHome(HomeActivity.TYPE_MATCHES);
		final TextView league = (TextView) home.findViewById(R.id.tv_league_name);
		// Both conditions are re-evaluated on each poll: the league header must name the first
		// tournament and a team name must already be shown in the container.
		TestSupport.waitFor(() -> "SPRING CUP".equals(league.getText().toString())
				&& texts(home.findViewById(R.id.main_container)).contains("Valley Club"), 10000);
		List<String> shown = texts(home.findViewById(R.id.main_container));
		assertTrue(shown.toString(), shown.contains("North Field") && shown.contains("2 : 1"));

		List<Tournament> cached = DBHelper.getInstance().getTournamentTable().getFullListTournament();
		assertEquals(2, cached.size());
		// Two tournaments are stored, and the first season of the first one holds two matches.
		assertEquals(2, cached.get(0).getListSeason().get(0).getListMatch().size());

		// Tapping the right arrow moves the pager to the next tournament, so the same header view
		// must switch to the second name.
		home.findViewById(R.id.rl_ticket_arrow_right).performClick();
		TestSupport.waitFor(() -> "AUTUMN TROPHY".equals(league.getText().toString()), 5000);
	}

	@Test
	public void offlineMatchesComeFromTheBundledFile() throws Exception {
		// Offline is set and the server stopped before the screen opens, so the one tournament
		// shown and stored cannot come from this server.
		AreaClubTestSupport.offline();
		TestSupport.stopServer();
		final HomeActivity home = openFromHome(HomeActivity.TYPE_MATCHES);
		TestSupport.waitFor(() -> texts(home.findViewById(R.id.main_container)).contains("Lake United"), 10000);
		assertEquals("SPRING CUP", ((TextView) home.findViewById(R.id.tv_league_name)).getText().toString());
		List<Tournament> cached = DBHelper.getInstance().getTournamentTable().getFullListTournament();
		assertEquals(1, cached.size());
		assertEquals(2, cached.get(0).getListSeason().get(0).getListMatch().size());
	}

	@Test
	public void aReopenedScreenShowsTheCachedMatchesWhenTheServerIsDown() throws Exception {
		openFromHome(HomeActivity.TYPE_MATCHES);
		// The first visit must have written both tournaments to the table before the server stops.
		// The extra settle lets that screen finish before a second activity is built.
		TestSupport.waitFor(() -> DBHelper.getInstance().getTournamentTable().getFullListTournament().size() == 2, 10000);
		TestSupport.settle(500);

		TestSupport.stopServer();
		final HomeActivity again = openFromHome(HomeActivity.TYPE_MATCHES);
		final ViewPager pager = (ViewPager) again.findViewById(R.id.match_pager);
		// With the server stopped, a pager of two pages showing a team can only be built from the
		// table filled above.
		TestSupport.waitFor(() -> pager.getAdapter().getCount() == 2
				&& texts(again.findViewById(R.id.main_container)).contains("Valley Club"), 10000);
	}

	/**
	 * Unlike MediaTestSupport.texts, this skips no view: hidden TextViews and empty texts are
	 * included.
	 */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Subclasses of TextView, such as Button, count too. The walk is depth-first, with a
		// parent's text added before its children's.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
