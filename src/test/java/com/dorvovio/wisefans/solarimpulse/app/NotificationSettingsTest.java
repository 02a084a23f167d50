/*
 * Checks the push settings screen against the stub server. The first test waits for both toggles
 * to enable once the stored settings load, changes one, and presses back. Pressing back sends the
 * change, finishes the activity and shows a success toast, and Transporter then reports enable or
 * disable for each topic. The second test stops the server after caching -1 and 1 in
 * WKSessionStores, and checks that the toggles show those values and the store keeps them.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Push settings: shown as the server holds them, a change sent on back and read again. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

	/**
	 * One stub server serves the class; the second test stops it and restarts it in its finally
	 * block.
	 */
	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	@Test
	public void showsServerSettingsAndSavesAChangeOnBack() throws Exception {
		// Set before the activity is built, so the screen uses this static device token from its
		// start.
		WebServiceConfig.X_WF_DEVICE_TOKEN = "settings-test-device";
		final NotificationSettings a = Robolectric.buildActivity(NotificationSettings.class).setup().get();
		final ToggleButton matches = (ToggleButton) a.findViewById(R.id.toggleBtnMatches);
		final ToggleButton news = (ToggleButton) a.findViewById(R.id.toggleBtnNews);
		// The toggles stay disabled until loading ends, so both being enabled means the settings
		// have arrived.
		TestSupport.waitFor(() -> matches.isEnabled() && news.isEnabled(), 10000);
		// Lets any remaining main-looper work run before the checked states are read.
		TestSupport.settle(200);
		assertTrue("matches as on the server", matches.isChecked());
		assertTrue("news as on the server", news.isChecked());

		news.setChecked(false);
		// Back is what sends the change; the wait below ends once the server accepts it and the
		// activity finishes.
		a.onBackPressed();
		TestSupport.waitFor(() -> a.isFinishing(), 10000);
		assertEquals(a.getString(R.string.change_status_push_Settings_success), ShadowToast.getTextOfLatestToast());
		// Only news was switched off, so matches must still read enable.
		assertEquals("disable", Transporter.getInstance().getPushNewsSettings());
		assertEquals("enable", Transporter.getInstance().getPushMatchesSettings());

		// a change to matches alone is sent too
		final NotificationSettings again = Robolectric.buildActivity(NotificationSettings.class).setup().get();
		final ToggleButton matchesAgain = (ToggleButton) again.findViewById(R.id.toggleBtnMatches);
		TestSupport.waitFor(() -> matchesAgain.isEnabled() && ((ToggleButton) again.findViewById(R.id.toggleBtnNews)).isEnabled(), 10000);
		TestSupport.settle(200);
		// Only matches changes this time, checking that a change to it alone is also sent.
		matchesAgain.setChecked(false);
		again.onBackPressed();
		TestSupport.waitFor(() -> again.isFinishing(), 10000);
		assertEquals("disable", Transporter.getInstance().getPushMatchesSettings());
	}

	@Test
	public void anUnreachableServerKeepsTheCachedSettings() throws Exception {
		// Cached values in the session store: -1 reads as off and 1 as on, as the assertions below
		// show.
		WKSessionStores.getIntance().saveInt("PUSH_NEWS_SETTINGS", -1);
		WKSessionStores.getIntance().saveInt("PUSH_MATCHES_SETTINGS", 1);
		// The finally block restarts the server, because the class-level teardown stops it and
		// expects it running.
		TestSupport.stopServer();
		try {
			NotificationSettings a = Robolectric.buildActivity(NotificationSettings.class).setup().get();
			final ToggleButton matches = (ToggleButton) a.findViewById(R.id.toggleBtnMatches);
			final ToggleButton news = (ToggleButton) a.findViewById(R.id.toggleBtnNews);
			// The toggles become enabled even though the load from the server fails.
			TestSupport.waitFor(() -> matches.isEnabled() && news.isEnabled(), 10000);
			assertFalse(news.isChecked());
			assertTrue(matches.isChecked());
			// The failed load must leave the cached values unchanged.
			assertEquals(-1, WKSessionStores.getIntance().getInt("PUSH_NEWS_SETTINGS", 0));
			assertEquals(1, WKSessionStores.getIntance().getInt("PUSH_MATCHES_SETTINGS", 0));
		} finally {
			TestSupport.startServer();
		}
	}
}
