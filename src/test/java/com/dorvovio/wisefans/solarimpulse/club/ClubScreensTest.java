package com.dorvovio.wisefans.solarimpulse.club;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerItem;
import com.dorvovio.wisefans.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.dorvovio.wisefans.solarimpulse.club.AreaClubTestSupport.offline;
import static com.dorvovio.wisefans.solarimpulse.club.AreaClubTestSupport.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club screen (About), its partners and detail pages. */
@RunWith(RobolectricTestRunner.class)
public class ClubScreensTest {

	/**
	 * Base URL of this test's server, set in setUp; every expected remote page URL is built from
	 * it.
	 */
	private String mBase;

	@Before
	public void setUp() throws Exception {
		// Singletons are dropped before the server starts, so the new application begins with an
		// empty store, database and user.
		AreaClubTestSupport.freshApp();
		mBase = TestSupport.startServer().getBaseUrl();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void aboutListsTheServerItemsAndShowsTheFirst() throws Exception {
		HomeActivity home = openFromHome(HomeActivity.TYPE_CLUB);
		final Spinner spinner = home.getTitleSpinner();
		// The spinner fills once the About items arrive from the server, which has three.
		TestSupport.waitFor(() -> spinner.getCount() == 3, 10000);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			titles.add(((MainSpinnerItem) spinner.getItemAtPosition(i)).getTitle());
		}
		assertEquals("[WHO WE ARE, OUR MISSION, THE FIRST YEARS]", titles.toString());
		final WebView web = (WebView) home.findViewById(R.id.webview_club_about);
		// The first item's page must be loaded into the About WebView.
		TestSupport.waitFor(() -> (mBase + "/html/eng/about-1.html").equals(shadowOf(web).getLastLoadedUrl()), 5000);

		// the screen is kept by the home activity and shown again later
		home.onItemMenuClickListener(HomeActivity.TYPE_HOME, false);
		TestSupport.settle(300);
		home.onItemMenuClickListener(HomeActivity.TYPE_CLUB, false);
		TestSupport.settle(300);
		// The WebView reference taken on the first opening is attached again, which holds only if
		// the same view was kept.
		assertTrue(web.isAttachedToWindow());
	}

	@Test
	public void aboutOfflineShowsTheBundledDescription() throws Exception {
		// No active network and no server, so neither the network check nor a request can succeed.
		offline();
		TestSupport.stopServer();
		HomeActivity home = openFromHome(HomeActivity.TYPE_CLUB);
		TestSupport.settle(1500);
		WebView web = (WebView) home.findViewById(R.id.webview_club_about);
		assertEquals("file:///android_asset/html/eng/Description.html", shadowOf(web).getLastLoadedUrl());
		// With no items loaded, the title spinner is hidden.
		assertEquals(View.GONE, home.getTitleSpinner().getVisibility());
		// Confirms the bundled page exists in the assets, so the fallback URL points at a real
		// file.
		assertNotNull(home.getAssets().open("html/eng/Description.html"));
	}

	@Test
	public void partnersAreGroupedByEventAndOpenTheirDetail() throws Exception {
		HomeActivity home = openFromHome(HomeActivity.TYPE_CLUB);
		// The partners tile starts PartnerActivity. The test takes the started intent and builds
		// the activity itself.
		home.findViewById(R.id.mainPartnersView).performClick();
		Intent partners = shadowOf(home).getNextStartedActivity();
		assertEquals(PartnerActivity.class.getName(), partners.getComponent().getClassName());

		PartnerActivity activity = Robolectric.buildActivity(PartnerActivity.class, partners).setup().get();
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.gridView);
		// Waits for a real partner cell, because headers can be in the grid before any item is.
		TestSupport.waitFor(() -> firstItem(grid) != null, 10000);
		List<String> texts = texts(grid, new ArrayList<String>());
		// The event name appears as a section header.
		assertTrue(texts.toString(), texts.contains("SEASON 2015"));
		// the header's badge counts the event's partners
		assertTrue(texts.toString(), texts.contains("2"));

		View item = firstItem(grid);
		// The item position is the first visible position plus the cell's child index; for
		// example, first visible 0 and child index 1 give position 1.
		grid.performItemClick(item, grid.getFirstVisiblePosition() + grid.indexOfChild(item), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		ViewPartnerDetailActivity shown = Robolectric.buildActivity(ViewPartnerDetailActivity.class, detail).setup().get();
		assertEquals("Sun Panels Ltd", ((TextView) shown.findViewById(R.id.partnerNameView)).getText().toString());
		assertEquals("Supplier of the solar cells.", ((TextView) shown.findViewById(R.id.infoView)).getText().toString());
		// The link view shows the partner's page URL as plain text.
		assertEquals(mBase + "/html/eng/partner-1.html", ((TextView) shown.findViewById(R.id.linkView)).getText().toString());
	}

	@Test
	public void partnersOfflineComeFromTheLastLoadedList() throws Exception {
		Intent intent = new Intent().putExtra("detail_about_type_key", AboutFragment.MAIN_PARTNERS_TYPE);
		final StickyGridHeadersGridView online = (StickyGridHeadersGridView) Robolectric
				.buildActivity(PartnerActivity.class, intent).setup().get().findViewById(R.id.gridView);
		// The first load runs online, so the partner list is fetched and stored.
		TestSupport.waitFor(() -> firstItem(online) != null, 10000);

		offline();
		TestSupport.stopServer();
		final StickyGridHeadersGridView cached = (StickyGridHeadersGridView) Robolectric
				.buildActivity(PartnerActivity.class, intent).setup().get().findViewById(R.id.gridView);
		// With no network and no server, the second activity still shows partner cells, so they
		// come from the list stored by the first.
		TestSupport.waitFor(() -> firstItem(cached) != null, 10000);
		assertTrue(texts(cached, new ArrayList<String>()).contains("SEASON 2015"));
	}

	@Test
	public void aboutDetailPagesLoadFromTheServerAndFallBackToBundledPagesOffline() throws Exception {
		Intent awards = new Intent().putExtra("detail_about_type_key", AboutFragment.OUR_AWARDS_TYPE);
		ViewAboutDetailActivity online = Robolectric.buildActivity(ViewAboutDetailActivity.class, awards).setup().get();
		assertEquals("Our Awards", ((TextView) online.findViewById(R.id.detailTitleView)).getText().toString());
		assertEquals(mBase + "/html/eng/awards.html",
				shadowOf((WebView) online.findViewById(R.id.webview_news_detail)).getLastLoadedUrl());

		offline();
		// Detail types 0, 1 and 2 map in order to these bundled pages, named exactly as the asset
		// files are.
		String[] pages = {"Partner.html", "Our Adwards.html", "Information.html"};
		for (int type = 0; type < pages.length; type++) {
			Intent intent = new Intent().putExtra("detail_about_type_key", type);
			ViewAboutDetailActivity activity = Robolectric.buildActivity(ViewAboutDetailActivity.class, intent).setup().get();
			WebView web = (WebView) activity.findViewById(R.id.webview_news_detail);
			// Triggers the failure through the client's onReceivedError with code -2,
			// WebViewClient.ERROR_HOST_LOOKUP, for the last loaded URL.
			shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED",
					shadowOf(web).getLastLoadedUrl());
			assertEquals("file:///android_asset/html/eng/" + pages[type], shadowOf(web).getLastLoadedUrl());
			assertNotNull(activity.getAssets().open("html/eng/" + pages[type]));
		}
	}

	/** The first partner cell shown in the grid (not a header or filler), or null. */
	private static View firstItem(ViewGroup grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			// A child counts as a partner cell only if it contains R.id.imageView; headers and
			// fillers do not.
			if (child.findViewById(R.id.imageView) != null) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Appends every TextView's text depth first, in child order, into out and returns that same
	 * list.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void aFailedAboutPageFallsBackOnceAndAPickedItemStillShows() throws Exception {
		HomeActivity home = openFromHome(HomeActivity.TYPE_CLUB);
		final Spinner spinner = home.getTitleSpinner();
		TestSupport.waitFor(() -> spinner.getCount() == 3, 10000);
		final WebView web = (WebView) home.findViewById(R.id.webview_club_about);
		final String first = mBase + "/html/eng/about-1.html";
		// Waits until the first item's remote page is the last loaded URL before simulating its
		// failure.
		TestSupport.waitFor(() -> first.equals(shadowOf(web).getLastLoadedUrl()), 5000);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String fallback = "file:///android_asset/html/eng/Description.html";

		// the page fails: the bundled page is loaded once, and its own finish loads nothing more
		client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", first);
		// The failed page's own finish arrives after the error and must not undo the fallback.
		client.onPageFinished(web, first);
		assertEquals(fallback, shadowOf(web).getLastLoadedUrl());
		// about:blank is loaded by hand. If finishing the fallback page triggered another load,
		// the last URL would no longer be about:blank.
		web.loadUrl("about:blank");
		client.onPageFinished(web, fallback);
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

		// an item picked afterwards stays shown
		spinner.setSelection(1);
		TestSupport.settle(300);
		String second = mBase + "/html/eng/about-2.html";
		// Picking item 1 loads the second item's remote page.
		assertEquals(second, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, second);
		// Its finish leaves the page in place, so the earlier error does not send it to the
		// fallback again.
		assertEquals(second, shadowOf(web).getLastLoadedUrl());
	}
}
