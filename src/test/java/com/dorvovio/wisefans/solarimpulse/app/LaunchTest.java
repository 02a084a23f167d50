/*
 * Runs the app from its launcher through AppStart.Host. launch runs start-up and returns the
 * activity it lands on, and any errors seen along the way collect in host.errors. The first test
 * checks what launching leaves behind: a push registration id, the device-token flag, a filled
 * player table and no visible failure alert. The other tests sign in through Facebook, Twitter, or
 * email and password and must land on HomeActivity. The last test taps every cell of the home grid
 * and checks which fragment each one opens.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorvovio.wisefans.solarimpulse.AppStart;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.club.AboutFragment;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.livecomment.LiveCommentFragment;
import com.dorvovio.wisefans.solarimpulse.livesolar.LiveSolarFragment;
import com.dorvovio.wisefans.solarimpulse.match.MatchFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.media.MediaFragment;
import com.dorvovio.wisefans.solarimpulse.media.VideoFragment;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.players.PlayersFragment;
import com.dorvovio.wisefans.solarimpulse.sosie.view.WISeFansStarSosieTab;
import com.dorvovio.wisefans.solarimpulse.view.castandtechcommittee.CastFragment;
import com.dorvovio.wisefans.solarimpulse.view.fanscheering.FansCheeringFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.solarimpulse.view.news.NewsFragment;
import com.dorvovio.wisefans.solarimpulse.view.setting.MoreAppsFragment;
import com.dorvovio.wisefans.solarimpulse.view.store.MainStoreFragment;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app from its launcher: splash, push registration, players, sponsors, sign-up, Home and its grid. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * One stub server serves the whole class; it starts before the first test and stops after the
	 * last.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stopServer();
	}

	/** Robolectric keeps static fields from test to test: each starts signed out. */
	@Before
	public void signOut() {
		WFAccountProxy.getInstance().logout();
	}

	@Test
	public void launcherRegistersForPushAndReachesSignUpWithoutAccount() throws Exception {
		// With nobody signed in, launch is expected to stop at SignUpActivity.
		AppStart.Host host = new AppStart.Host(null);
		assertTrue(host.launch() instanceof SignUpActivity);
		// The GCM id came through GCMIntentService, and the server took it as the device token.
		assertFalse(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
		// This flag in the session store is set once the device token has been accepted.
		assertTrue(WKSessionStores.getIntance().getBoolean("IS_REGISTERED_DEVICE_TOKEN", false));
		// Launching also fills the local player table from the server.
		assertFalse(DBHelper.getInstance().getPlayerTable().getAllPlayers().isEmpty());
		Dialog alert = ShadowDialog.getLatestDialog();
		// The test passes when there is no dialog or the latest one is dismissed; only a visible
		// alert fails it.
		assertTrue("no registration-failed alert", alert == null || !alert.isShowing());
		// Any error the host collected during launch fails the test.
		assertTrue(host.errors.isEmpty());
	}

	@Test
	public void continueWithFacebookGoesThroughTheEmailStepToHomeSignedIn() throws Exception {
		AppStart.Host host = new AppStart.Host(null);
		host.launch();
		// signInWith takes a provider name and the credentials for the email step as
		// email:password.
		assertTrue(host.signInWith("facebook", "fan.two@example.com:secret2") instanceof HomeActivity);
		assertEquals("fan.two@example.com", WFAccountProxy.getInstance().getCurrentUser().email);
		assertTrue(host.errors.toString(), host.errors.isEmpty());
		// The Facebook session is static too, so it is closed, cleared and unset along with the
		// logout, so that no session reaches the next test.
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.setActiveSession(null);
		WFAccountProxy.getInstance().logout();
	}

	@Test
	public void continueWithTwitterLinksThroughTheEmailStepSoTheNextSignInGoesStraightHome() throws Exception {
		AppStart.Host host = new AppStart.Host(null);
		host.launch();
		// The first Twitter sign-in goes through the email step, which links the Twitter account
		// to this email account.
		assertTrue(host.signInWith("twitter", "fan.one@example.com:secret1") instanceof HomeActivity);
		// Lets the linking work finish before the logout below.
		host.settle(1000);
		WFAccountProxy.getInstance().logout();

		AppStart.Host again = new AppStart.Host(null);
		again.launch();
		// Empty credentials: reaching Home without an email step shows the link from the first
		// sign-in was kept.
		assertTrue(again.signInWith("twitter", "") instanceof HomeActivity);
		assertEquals("fan.one@example.com", WFAccountProxy.getInstance().getCurrentUser().email);
		// Errors from both hosts are checked, so a failure during the first sign-in is caught too.
		assertTrue(again.errors.toString(), host.errors.isEmpty() && again.errors.isEmpty());
	}

	@Test
	public void signingInOpensHomeAndEachGridCellItsScreen() throws Exception {
		AppStart.Host host = new AppStart.Host(null);
		host.launch();
		host.signIn("fan.one@example.com", "secret1");
		assertTrue(WFAccountProxy.getInstance().isLoggedIn());
		// After sign-in, Home shows the grid menu fragment.
		assertTrue(host.screen() instanceof LivelyGridMenuFragment);
		// Each pair is a grid cell key and the class of the fragment that tapping it must show.
		// tell_friends keeps the grid and opens a dialog over it.
		Object[][] cells = { { "news", NewsFragment.class }, { "video", VideoFragment.class },
				{ "photo", MediaFragment.class }, { "social", PlayersFragment.class }, { "club", AboutFragment.class },
				{ "bio", CastFragment.class }, { "star", WISeFansStarSosieTab.class }, { "match", MatchFragmentHolder.class },
				{ "cheering", FansCheeringFragmentHolder.class }, { "comment", LiveCommentFragment.class },
				{ "store", MainStoreFragment.class }, { "live", LiveSolarFragment.class },
				{ "moreapp", MoreAppsFragment.class }, { "tell_friends", LivelyGridMenuFragment.class } };
		for (Object[] cell : cells) {
			// tap returns the fragment shown after the tap; the cell key is the assertion message,
			// so a failure names the cell.
			assertEquals((String) cell[0], cell[1], host.tap((String) cell[0]).getClass());
			// Back is pressed after every cell except the last, returning to the grid for the next
			// tap. The last cell, tell_friends, is left open so its dialog can be checked below.
			if (cell != cells[cells.length - 1]) {
				host.current().onBackPressed();
				// Gives the back navigation time to finish before the next tap.
				host.settle(500);
			}
		}
		// Tell friends opens the share chooser over the grid.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(host.errors.toString(), host.errors.isEmpty());
	}
}
