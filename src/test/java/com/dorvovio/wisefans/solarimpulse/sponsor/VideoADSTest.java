/*
 * Hosts a VideoADS view in a bare Activity and waits until it becomes visible. It then taps the
 * banner, checks the recorded intent for AdsPlayerActivity and builds that activity to check its
 * title and the URL its WebView loaded. Finally it checks that the close button hides the banner.
 */
package com.dorvovio.wisefans.solarimpulse.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The floating sponsor banner: loaded from the CDN, shown, and its tap opens the ad's page. */
@RunWith(RobolectricTestRunner.class)
public class VideoADSTest {

	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	@Test
	public void bannerShowsTheAdAndOpensItsPage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final VideoADS ads = new VideoADS(host, null);
		host.setContentView(ads);
		// Visibility is polled because the banner becomes visible only after its load completes.
		TestSupport.waitFor(() -> ads.getVisibility() == View.VISIBLE, 10000);

		ads.findViewById(R.id.banner).performClick();
		Intent open = Shadows.shadowOf(host).getNextStartedActivity();
		assertEquals(AdsPlayerActivity.class.getName(), open.getComponent().getClassName());

		AdsPlayerActivity page = Robolectric.buildActivity(AdsPlayerActivity.class, open).setup().get();
		assertEquals("Light Frames", ((TextView) page.findViewById(R.id.tv_ads)).getText().toString());
		// Only the path ending is checked, so the assertion does not depend on the host part of
		// the URL.
		String url = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/html/eng/partner-2.html"));

		// Close is tested last, after the banner's click has been checked.
		ads.findViewById(R.id.close_ads).performClick();
		assertEquals(View.GONE, ads.getVisibility());
	}
}
