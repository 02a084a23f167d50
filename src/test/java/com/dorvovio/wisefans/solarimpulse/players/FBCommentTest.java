/*
 * Drives the Facebook comment screen in Robolectric. The test server runs for the whole class, and
 * before each test the app is reset and a Facebook session is opened from a test access token that
 * holds publish_actions. One test reaches the comments screen from a post row in the player detail
 * list and sends a comment. The other adds a post with an unknown Facebook id to the post table
 * and opens its comments screen directly by intent.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.view.PullToRefreshListView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


import static com.dorvovio.wisefans.solarimpulse.media.MediaTestSupport.*;
import static org.junit.Assert.assertEquals;

/** The comments of a player's Facebook post: listed, and a new one sent, through the Facebook SDK. */
@RunWith(RobolectricTestRunner.class)
public class FBCommentTest {

	/**
	 * This prefix is matched against PostVO.message to find the Facebook post among the player's
	 * posts.
	 */
	private static final String FACEBOOK_POST = "Take-off at dawn, clear skies.";

	/**
	 * Each test must assign this before it ends. signOut pauses, stops and destroys it, and would
	 * throw a NullPointerException if it were still null.
	 */
	private ActivityController<ViewFBCommentActivity> screen;

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stopServer();
	}

	@Before
	public void setUp() throws Exception {
		freshApp();
		// signed in to Facebook with publish rights
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("fan-token", null, null, AccessTokenSource.TEST_USER,
						Arrays.asList("public_profile", "publish_actions")), null);
	}

	/**
	 * The SDK keeps its session, and the support library its broadcast receivers, in static fields,
	 * which Robolectric doesn't reset: the screen is closed and the session dropped.
	 */
	@After
	public void signOut() {
		// The screen is torn down before the session is closed and the active session cleared.
		screen.pause().stop().destroy();
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}

	/** The row of the player's posts list that binds the Facebook post, or null. */
	private static View postRow(PlayerDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.player_message_list);
		Adapter posts = list.getAdapter();
		// The adapter may be absent before the list is set up. In that case the loop returns null
		// and the caller's waitFor keeps polling.
		for (int i = 0; posts != null && i < posts.getCount(); i++) {
			Object p = posts.getItem(i);
			if (p instanceof PostVO && ((PostVO) p).message.startsWith(FACEBOOK_POST)) {
				// Passing null as the convertView binds a fresh row, whose buttons the test can
				// click.
				return posts.getView(i, null, list);
			}
		}
		return null;
	}

	private static void send(ViewFBCommentActivity comments, String text) {
		((EditText) comments.findViewById(R.id.input_comment_text)).setText(text);
		// The click sends whatever text was set just before it.
		comments.findViewById(R.id.btn_send_comment).performClick();
	}

	/** A post's comments button shows its comments and their authors; a comment sent joins them. */
	@Test
	public void listAPostsCommentsAndSendOne() throws Exception {
		openFromHome(HomeActivity.TYPE_PLAYER, "Anna");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerDetailActivity.class).putExtra("PLAYER_ID", "11");
		final PlayerDetailActivity detail = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
		waitForText(detail.getWindow().getDecorView(), "Pull to refresh…");
		((PullToRefreshListView) detail.findViewById(R.id.player_message_list)).onRefresh();
		final View[] row = {null};
		// The lambda assigns while it tests, so the row that ends the wait stays in row[0]. The
		// 20000 ms allow for the refresh to load the posts.
		TestSupport.waitFor(() -> (row[0] = postRow(detail)) != null, 20000);

		row[0].findViewById(R.id.imv_fb_comment).performClick();
		// Under Robolectric the click only records the intent. The comments screen is built from
		// that intent so it receives the same extras.
		Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(ViewFBCommentActivity.class.getName(), next.getComponent().getClassName());
		screen = Robolectric.buildActivity(ViewFBCommentActivity.class, next).setup();
		ViewFBCommentActivity comments = screen.get();
		View shown = comments.getWindow().getDecorView();
		// The checks wait rather than assert, since the comments and author names appear only
		// after the load.
		waitForText(shown, "Safe flight!");
		waitForText(shown, "Following you all the way.");
		waitForText(shown, "Team Flight");

		send(comments, "Fly high!");
		waitForText(shown, "Fly high!");
		// Once the sent text is shown, the latest toast must be the success message.
		assertEquals(comments.getString(R.string.comment_successful), ShadowToast.getTextOfLatestToast());
	}

	/** A post Facebook no longer has: its screen shows no comments, and a comment sent to it fails. */
	@Test
	public void aPostFacebookNoLongerHas() throws Exception {
		PostVO gone = new PostVO();
		gone.id = "100000000000011_404";
		gone.post_type = PostVO.FACEBOOK_POST;
		gone.message = "Deleted on Facebook.";
		// The post is stored under player 11 before the screen opens; its id is one the Facebook
		// side does not know.
		DBHelper.getInstance().getPostTable().addPost(gone, "11");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFBCommentActivity.class)
				.putExtra(ViewFBCommentActivity.FEED_ID, gone.id).putExtra("PLAYER_ID", "11");
		screen = Robolectric.buildActivity(ViewFBCommentActivity.class, intent).setup();
		final ViewFBCommentActivity comments = screen.get();
		waitForText(comments.getWindow().getDecorView(), "No comments");

		send(comments, "Still there?");
		// The failure toast arrives after the send, so it is polled for rather than asserted at
		// once.
		TestSupport.waitFor(() -> comments.getString(R.string.comment_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
