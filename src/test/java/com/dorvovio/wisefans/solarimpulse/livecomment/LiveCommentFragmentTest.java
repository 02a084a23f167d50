/*
 * Checks under Robolectric that the live-comments screen of HomeActivity fills its list from the
 * test server with only the tweets carrying the current hashtag. The server starts once for the
 * class and stops after it. The test opens the screen, polls until the list has rows, lets the UI
 * settle, then reads the shown texts.
 */
package com.dorvovio.wisefans.solarimpulse.livecomment;

import android.widget.ListView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.view.news.AreaScreens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live comments: the current hashtag and the tweets that carry it. */
@RunWith(RobolectricTestRunner.class)
public class LiveCommentFragmentTest {

	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	@Test
	public void liveCommentsShowTheTweetsOfTheHashtag() throws Exception {
		final HomeActivity home = AreaScreens.open(HomeActivity.TYPE_LIVE_COMMENTS);
		// Loading is asynchronous, so the list view or its adapter may still be null on early
		// polls; the wait gives up after 20 seconds.
		TestSupport.waitFor(() -> {
			ListView lv = (ListView) home.findViewById(R.id.live_comment_list);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
		}, 20000);
		TestSupport.settle(300);
		List<String> texts = AreaScreens.texts(home);
		// The first shown text must carry the hashtag, and the loop below rejects any text with
		// the other tag, so tweets of another hashtag must not reach the list.
		assertTrue(texts.toString(), texts.get(0).contains("#flight"));
		assertTrue(texts.toString(), texts.contains("Checking the batteries before #flight day."));
		for (String t : texts) {
			assertFalse(t, t.contains("#openhangar"));
		}
		// The view is looked up again rather than reused from the lambda; exactly two rows must be
		// in the adapter.
		assertEquals(2, ((ListView) home.findViewById(R.id.live_comment_list)).getAdapter().getCount());
	}
}
