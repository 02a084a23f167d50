/*
 * Tests that a push message handed to GCMIntentService.onMessage becomes a notification and that
 * its tap opens the right screen. Each check builds the service, clears earlier notifications,
 * feeds it an Intent whose extras describe the message, then polls the main looper through
 * TestSupport until the shadow NotificationManager records a post. The notification's title and
 * text are read from its shadow, and its content intent is replayed into a new HomeActivity to see
 * which fragment or activity it opens. The StubServer runs once for the whole class.
 */
package com.dorvovio.wisefans.solarimpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.match.MatchFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.media.MediaFragment;
import com.dorvovio.wisefans.solarimpulse.players.PlayersFragment;
import com.dorvovio.wisefans.solarimpulse.view.news.NewsDetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** A push message arriving becomes a notification whose tap opens the screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private Context context;
	/**
	 * Shadow of the same manager that receive() clears, so its count and list reflect only what
	 * was posted after the clear.
	 */
	private ShadowNotificationManager notifications;

	/**
	 * Started once before all tests and stopped after all of them, so every test shares one
	 * server.
	 */
	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		notifications = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// Gives the Facebook SDK an application id only when none is set yet, so a value set
		// earlier in the same JVM is kept.
		if (com.facebook.Settings.getApplicationId() == null) com.facebook.Settings.setApplicationId("123");
	}

	/**
	 * Polls for up to 15 s until at least one notification is posted and returns the last one in
	 * the shadow's list; if nothing is posted, waitFor throws an AssertionError.
	 */
	private Notification receive(Intent message) throws Exception {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		service.onMessage(context, message);
		TestSupport.waitFor(() -> notifications.size() > 0, 15000);
		List<Notification> all = notifications.getAllNotifications();
		return all.get(all.size() - 1);
	}

	/** Opens HomeActivity with the notification's intent, as a tap does. */
	private HomeActivity tap(Notification n) throws Exception {
		// The PendingIntent's saved intent must target HomeActivity; this is the intent a tap
		// would send.
		Intent i = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		// Lets work that HomeActivity posted during setup run, so the fragment or started activity
		// is in place before the caller looks.
		TestSupport.settle(300);
		return home;
	}

	private static Fragment shown(HomeActivity home) {
		// Null when nothing is in main_container, so the instanceof checks then fail.
		return home.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	@Test
	public void newsPushOpensTheArticle() throws Exception {
		Notification n = receive(new Intent().putExtra("object", "new").putExtra("newsId", "31")
				.putExtra("title", "Landing").putExtra("message", "The plane has landed.")
				.putExtra("link", "http://localhost:8089/html/eng/news-31.html").putExtra("categoryId", "1"));
		assertEquals("Landing", Shadows.shadowOf(n).getContentTitle());
		assertEquals("The plane has landed.", Shadows.shadowOf(n).getContentText());
		HomeActivity home = tap(n);
		// A news message opens its article as a separate activity started by HomeActivity, so the
		// test reads the next started intent instead of a fragment.
		Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void matchAndMediaPushesOpenTheirTabs() throws Exception {
		Notification n = receive(new Intent().putExtra("object", "match").putExtra("objectId", "41")
				.putExtra("seasonId", "2015").putExtra("tournamentId", "1").putExtra("title", "Kick-off").putExtra("message", "Now"));
		assertTrue(shown(tap(n)) instanceof MatchFragmentHolder);

		// This message has no title extra, so the expected title is the media_item_update string.
		n = receive(new Intent().putExtra("object", "media").putExtra("albumId", "21").putExtra("objectId", "51")
				.putExtra("message", "New photo").putExtra("mediaType", "photo"));
		assertEquals(context.getString(R.string.media_item_update), Shadows.shadowOf(n).getContentTitle());
		assertTrue(shown(tap(n)) instanceof MediaFragment);
	}

	@Test
	public void playerPushIsShownForAFavouritePlayerOnly() throws Exception {
		Notification n = receive(new Intent().putExtra("object", "player").putExtra("playerId", "11")
				.putExtra("postId", "71").putExtra("postType", "facebook").putExtra("playerName", "Anna").putExtra("message", "Hello fans"));
		assertEquals("Anna", Shadows.shadowOf(n).getContentTitle());
		assertTrue(shown(tap(n)) instanceof PlayersFragment);

		// Built inline rather than through receive(), because receive() waits for a post and would
		// fail when none comes.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		service.onMessage(context, new Intent().putExtra("object", "player").putExtra("playerId", "12")
				.putExtra("postId", "72").putExtra("postType", "twitter").putExtra("playerName", "Ben").putExtra("message", "Hi"));
		// With no condition to wait for, a fixed 3 s gives any background work time to post before
		// the count is checked.
		TestSupport.settle(3000);
		assertEquals(0, notifications.size());
	}

	@Test
	public void noNotificationWhenAlertsAreOff() throws Exception {
		// commit writes at once, so the service already sees alerts switched off when the message
		// arrives.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("checkbox_preference_alert", false).commit();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		service.onMessage(context, new Intent().putExtra("object", "new").putExtra("title", "T").putExtra("message", "M"));
		TestSupport.settle(500);
		assertEquals(0, notifications.size());
	}
}
