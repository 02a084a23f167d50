/*
 * Opens the store screen from HomeActivity on a fresh app and checks its WebView. The first load
 * goes to STORE_URL, a load error swaps the web view for the no-data view, and the header's
 * refresh loads STORE_URL again instead of the last page visited. setUp waits until a WebView
 * exists under the main container, then keeps it in mWeb for both tests.
 */
package com.dorvovio.wisefans.solarimpulse.view.store;

import android.view.View;
import android.webkit.WebView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.club.AreaClubTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The store screen: the web store in a web view, its error view and the header's refresh. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {

	private static final String STORE_URL = "https://store.example/en";

	private HomeActivity mHome;
	private WebView mWeb;

	@Before
	public void setUp() throws Exception {
		AreaClubTestSupport.freshApp();
		mHome = AreaClubTestSupport.openFromHome(HomeActivity.TYPE_STORE);
		TestSupport.waitFor(() -> AreaClubTestSupport.find(mHome.findViewById(R.id.main_container), WebView.class) != null, 5000);
		mWeb = AreaClubTestSupport.find(mHome.findViewById(R.id.main_container), WebView.class);
	}

	@Test
	public void storeOpensTheWebStore() throws Exception {
		assertEquals(STORE_URL, shadowOf(mWeb).getLastLoadedUrl());
	}

	@Test
	public void aFailedLoadShowsTheErrorViewUntilTheHeaderRefreshLoadsTheStoreAgain() throws Exception {
		View noData = mHome.findViewById(R.id.rl_no_get_data);
		// No real page load happens here, so the error is delivered by calling the web view
		// client's callback directly.
		shadowOf(mWeb).getWebViewClient().onReceivedError(mWeb, -2, "net::ERR_NAME_NOT_RESOLVED", STORE_URL);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(View.GONE, mWeb.getVisibility());

		// the user had moved on inside the store before the failure
		mWeb.loadUrl("https://store.example/en/cart");
		mHome.findViewById(R.id.btn_lively_refresh).performClick();
		// Refresh must load the store's start URL, not the cart page loaded just before.
		assertEquals(STORE_URL, shadowOf(mWeb).getLastLoadedUrl());
		// The finished callback is called by hand as well, and it must bring the web view back and
		// hide the error view.
		shadowOf(mWeb).getWebViewClient().onPageFinished(mWeb, STORE_URL);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(View.VISIBLE, mWeb.getVisibility());
	}
}
