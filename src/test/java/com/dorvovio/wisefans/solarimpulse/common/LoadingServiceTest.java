/*
 * Checks LoadingService for a match push. push builds a service under the MatchFragmentHolder name
 * with a main-looper handler, sets the pushed match id as push info, and loads from the server.
 * The handler records each message's what in mMessages. The test waits for MSG_LOAD_DB after a
 * known match and MSG_UPDATE_UI after an unknown id, then reads the tournament table to see what
 * was stored.
 */
package com.dorvovio.wisefans.solarimpulse.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.club.AreaClubTestSupport;
import com.dorvovio.wisefans.solarimpulse.match.MatchFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A match push loads and caches only the pushed match; an unknown one stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class LoadingServiceTest {

	/**
	 * Filled on the main looper by the test's handler; it is cleared between the two pushes so
	 * each wait sees only its own messages.
	 */
	private final List<Integer> mMessages = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		// A fresh app starts with an empty tournament table, so the counts below reflect only
		// these pushes.
		AreaClubTestSupport.freshApp();
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void aPushedMatchIsLoadedAloneAndAnUnknownOneIsRefused() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mMessages.add(msg.what);
			}
		};
		push(handler, "3");
		TestSupport.waitFor(() -> mMessages.contains(Constants.MSG_LOAD_DB), 10000);
		List<Tournament> cached = DBHelper.getInstance().getTournamentTable().getFullListTournament();
		// A single tournament whose first season's first match is 3 shows that only the pushed
		// match was stored.
		assertEquals(1, cached.size());
		assertEquals("Autumn Trophy", cached.get(0).getName());
		assertEquals("3", cached.get(0).getListSeason().get(0).getListMatch().get(0).getId());

		mMessages.clear();
		push(handler, "99");
		// The unknown id 99 ends with MSG_UPDATE_UI, and the table still holds exactly the one
		// tournament.
		TestSupport.waitFor(() -> mMessages.contains(Constants.MSG_UPDATE_UI), 10000);
		assertEquals(1, DBHelper.getInstance().getTournamentTable().getFullListTournament().size());
	}

	private static void push(Handler handler, String matchId) {
		// A new service is built for each push, under MatchFragmentHolder's simple name, and
		// reports to the given handler.
		LoadingService<Tournament> service = new LoadingService<Tournament>(
				MatchFragmentHolder.class.getSimpleName(), RuntimeEnvironment.getApplication(), handler);
		HashMap<String, String> info = new HashMap<String, String>();
		info.put(Constants.PUSH_OBJECT_ID, matchId);
		// Set before loadFromServer, and the test expects that load to cover only this match.
		service.setPushInfo(info);
		service.loadFromServer();
	}
}
