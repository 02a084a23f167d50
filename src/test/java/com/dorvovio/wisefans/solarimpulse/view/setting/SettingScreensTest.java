/*
 * Checks the settings area in Robolectric: each settings row opens its screen, choosing a language
 * changes the texts, "tell a friend" builds email and Twitter shares, the more-apps list opens an
 * app page, and the help and about screens show their content. One TestSupport server serves the
 * whole class. open() sets a Facebook application id when none is set, builds HomeActivity and
 * switches to a menu screen, with a settle pause before and after. started() clicks a row and
 * returns the class name of the activity that click launched.
 */
package com.dorvovio.wisefans.solarimpulse.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.AboutActivity;
import com.dorvovio.wisefans.solarimpulse.app.Help;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.MyAccountsSettingActivity;
import com.dorvovio.wisefans.solarimpulse.app.NotificationSettings;
import com.dorvovio.wisefans.solarimpulse.app.TwitterShareActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, its rows and "tell a friend", more apps, help and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	@BeforeClass
	public static void up() throws Exception {
		// Runs once for the class rather than once per test, so every test here shares one server.
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	static HomeActivity open(int type) throws Exception {
		// "123" is set only when no id is set yet, so an id set earlier in the run is kept.
		if (com.facebook.Settings.getApplicationId() == null) com.facebook.Settings.setApplicationId("123");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.settle(500);
		home.onItemMenuClickListener(type, false);
		TestSupport.settle(500);
		return home;
	}

	static String started(HomeActivity home, int rowId) {
		home.findViewById(rowId).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees the activity of
		// its own click. A click that starts nothing gives null here and the call throws.
		return Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingRowsOpenTheirScreens() throws Exception {
		HomeActivity home = open(HomeActivity.TYPE_SETTING);
		assertEquals(home.getString(R.string.connected), ((TextView) home.findViewById(R.id.txt_network_status)).getText().toString());
		assertEquals(Help.class.getName(), started(home, R.id.layout_help));
		assertEquals(AboutActivity.class.getName(), started(home, R.id.layout_about));
		assertEquals(MyAccountsSettingActivity.class.getName(), started(home, R.id.layout_my_account));
		assertEquals(NotificationSettings.class.getName(), started(home, R.id.layout_notification));
	}

	@Test
	public void choosingSpanishShowsSettingsInSpanishAndEnglishAgain() throws Exception {
		HomeActivity home = open(HomeActivity.TYPE_SETTING);
		// Choice 1 switches to Spanish, then choice 0 back to English, so the test leaves the app
		// in English.
		for (int choice : new int[] { 1, 0 }) {
			home.findViewById(R.id.layout_language).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, choice);
			TestSupport.settle(500);
			// The settings screen is opened again so that it rebuilds its texts in the language
			// just chosen.
			home.onItemMenuClickListener(HomeActivity.TYPE_SETTING, false);
			TestSupport.settle(500);
			assertEquals(choice == 1 ? "Conectado" : "Connected", ((TextView) home.findViewById(R.id.txt_network_status)).getText().toString());
		}
	}

	@Test
	public void tellFriendByEmailAndTwitterBuildsTheShare() throws Exception {
		HomeActivity home = open(HomeActivity.TYPE_SETTING);
		home.findViewById(R.id.layout_tell_friend).performClick();
		// The share type constant is used as the dialog list position, so TYPE_EMAIL must match
		// the order of the dialog's items.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, SettingFragment.TYPE_EMAIL, 0);
		Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
		// The started intent is a chooser, and the actual mail intent is inside it under
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(home.getString(R.string.share_app_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body only has to start with the trimmed share message, so whitespace around the
		// resource and any text after it are allowed.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(home.getString(R.string.share_mail_msg).trim()));

		home.findViewById(R.id.layout_tell_friend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, SettingFragment.TYPE_TWITTER, 0);
		Intent tweet = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(TwitterShareActivity.class.getName(), tweet.getComponent().getClassName());
		// The Twitter share passes its text in the CON_KEY_MSG extra, the same extra the news test
		// gives TwitterShareActivity.
		assertEquals(home.getString(R.string.share_twitter_msg), tweet.getStringExtra("CON_KEY_MSG"));
	}

	@Test
	public void moreAppsListsTheAppsAndOpensTheChosenOne() throws Exception {
		HomeActivity home = open(HomeActivity.TYPE_MORE_APP);
		final ListView list = (ListView) home.findViewById(R.id.listView);
		// The list is filled after the server answers, so the test polls until both apps are
		// there.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Tapping the second app opens its page with ACTION_VIEW, and only the path of that page
		// is checked.
		assertTrue(open.getDataString(), open.getDataString().endsWith("/html/eng/app-2.html"));
	}

	@Test
	public void helpShowsItsPageAndAboutTheVersion() throws Exception {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		WebView wv = (WebView) help.findViewById(R.id.helpWebView);
		// The help page is loaded from the app's assets, with the file name taken from the
		// help_url string.
		assertEquals("file:///android_asset/help/" + help.getString(R.string.help_url), Shadows.shadowOf(wv).getLastLoadedUrl());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.textView_Name)).getText().toString());
		about.findViewById(R.id.btnContactUs).performClick();
		// Contact us starts a chooser too, and the mail intent inside it must be addressed first
		// to the support address.
		Intent mail = Shadows.shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
