/*
 * Tests the news screen in Robolectric against the TestSupport server: the list merges items from
 * three feeds, a tap opens NewsDetailActivity on the item's page, a stopped server falls back to
 * the news table, and a pull-down fetches the feeds again. openNews waits for the loading view to
 * hide before any test reads the list. shown() collects only the News items and skips other rows
 * such as headers. The pull-down test clears the news table at its end so its extra tweet is not
 * served to later tests.
 */
package com.dorvovio.wisefans.solarimpulse.view.news;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.TwitterShareActivity;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The news screen: the feeds merged into one list, the detail page, the table cache and the error view. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	@Before
	public void up() throws Exception {
		// Starts a server for each test. serverDownShowsTheCachedNewsAndWithoutCacheTheErrorView
		// stops it partway through, and this file's down() stops it again afterwards.
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.stopServer();
	}

	private static ListView list(HomeActivity home) {
		// PullToRefreshListView wraps the real ListView, and getRefreshableView returns that inner
		// list, which holds the items.
		return ((PullToRefreshListView) home.findViewById(R.id.listview_news)).getRefreshableView();
	}

	private static List<News> shown(HomeActivity home) {
		List<News> out = new ArrayList<News>();
		ListView lv = list(home);
		// getCount includes any header and footer rows, so the loop keeps only positions whose
		// item is a News.
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof News) {
				out.add((News) lv.getItemAtPosition(i));
			}
		}
		return out;
	}

	private static List<String> contents(List<News> news) {
		List<String> out = new ArrayList<String>();
		for (News n : news) {
			out.add(n.content);
		}
		return out;
	}

	/** A finger drawn down the list from its top. */
	private static void pullDown(View list) {
		// Every event uses the same time, and x is the middle of the list. The finger goes down at
		// y 10 and moves in 15 steps of 40 pixels to 600, where it is lifted.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 40; y <= 600; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 600, 0));
	}

	private static HomeActivity openNews() throws Exception {
		final HomeActivity home = AreaScreens.open(HomeActivity.TYPE_NEWS);
		// The loading view may not exist yet right after the screen opens, so it is null-checked.
		// The limit is 20 seconds because three feeds are fetched.
		TestSupport.waitFor(() -> home.findViewById(R.id.news_loading) != null
				&& home.findViewById(R.id.news_loading).getVisibility() == View.GONE, 20000);
		return home;
	}

	@Test
	public void newsListsTheThreeFeedsAndOpensTheDetailPage() throws Exception {
		HomeActivity home = openNews();
		List<News> news = shown(home);
		List<String> contents = contents(news);
		assertTrue(contents.toString(), contents.contains("Checking the batteries before #flight day."));
		assertTrue(contents.toString(), contents.contains("A look behind the scenes of the workshop."));
		assertTrue(contents.toString(), contents.contains("The hangar opens to visitors on Saturday."));

		News gp = news.get(contents.indexOf("A look behind the scenes of the workshop."));
		ListView lv = list(home);
		int pos = 0;
		// The item's position in the ListView is found by identity, because the index in shown()
		// leaves out non-News rows and may not match the list position.
		while (lv.getItemAtPosition(pos) != gp) {
			pos++;
		}
		// The click goes through the list's item-click listener with a null view and id 0. Only
		// the position matters here.
		lv.performItemClick(null, pos, 0);
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());

		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
		assertEquals("Behind the scenes", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.webview_news_detail);
		// Only the end of the URL is checked, so the server's address does not matter.
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/html/eng/gp-201.html"));
	}

	@Test
	public void serverDownShowsTheCachedNewsAndWithoutCacheTheErrorView() throws Exception {
		List<String> online = contents(shown(openNews()));
		// A first successful load fills the news table with at least 8 items.
		assertTrue(online.size() >= 8);

		TestSupport.stopServer();
		HomeActivity cached = openNews();
		// With the server stopped, the same items must come back from the table, and the error
		// view must stay hidden.
		assertEquals(online.size(), shown(cached).size());
		assertTrue(contents(shown(cached)).containsAll(online));
		assertEquals(View.GONE, cached.findViewById(R.id.layout_error_featured).getVisibility());

		// With the table emptied and no server, nothing is left to show, so the error view must
		// appear.
		DBHelper.getInstance().getNewsTable().clearDatabase();
		HomeActivity empty = openNews();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_error_featured).getVisibility());
	}

	@Test
	public void aPullDownAsksTheFeedsAgain() throws Exception {
		HomeActivity home = openNews();
		// a tweet sent meanwhile joins the Twitter feed
		RuntimeEnvironment.getApplication().getSharedPreferences("twitter_session", 0).edit()
				.putString("access_token", "stub-access-fan").putString("access_token_secret", "s").commit();
		// TwitterShareActivity takes the text to post from the CON_KEY_MSG extra, after the
		// session saved in preferences above.
		Intent tweet = new Intent().putExtra("CON_KEY_MSG", "Fresh news from the hangar");
		final TwitterShareActivity share = Robolectric.buildActivity(TwitterShareActivity.class, tweet).setup().get();
		share.findViewById(R.id.btnRightToolbarButton).performClick();
		// The activity finishes once the tweet has been sent, so the feed holds it before the
		// pull-down.
		TestSupport.waitFor(() -> share.isFinishing(), 10000);

		// The drag is sent to the PullToRefreshListView wrapper, not to its inner list, so the
		// refresh gesture is seen.
		pullDown(home.findViewById(R.id.listview_news));
		TestSupport.waitFor(() -> contents(shown(home)).contains("Fresh news from the hangar"), 20000);
		// the tweet is the stand-in's only until it stops; the table kept in this JVM forgets it too
		DBHelper.getInstance().getNewsTable().clearDatabase();
	}
}
