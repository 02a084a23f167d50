package com.dorvovio.wisefans.solarimpulse.players;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.CastDetailActivity;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.dorvovio.wisefans.solarimpulse.view.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dorvovio.wisefans.solarimpulse.media.MediaTestSupport.*;
import static org.junit.Assert.*;

/** The social screen: the players, a player's bio and his Facebook and Twitter posts. */
@RunWith(RobolectricTestRunner.class)
public class PlayersScreenTest {

	/**
	 * This must match the start of the Facebook post's message as served. FBCommentTest uses the
	 * same text.
	 */
	public static final String FACEBOOK_POST = "Take-off at dawn, clear skies.";
	private static final String TWEET = "Checking the batteries before #flight day.";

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
	}

	/** Whether the posts list of the player screen holds a post whose text starts so. */
	public static boolean shows(PlayerDetailActivity detail, String start) {
		Adapter posts = ((ListView) detail.findViewById(R.id.player_message_list)).getAdapter();
		// A null adapter means the posts aren't loaded yet, and that counts as not shown.
		for (int i = 0; posts != null && i < posts.getCount(); i++) {
			Object post = posts.getItem(i);
			if (post instanceof PostVO && ((PostVO) post).message.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	/** Players list, a player's bio, then his posts as the pull to refresh loads them. */
	@Test
	public void playerListBioAndPostsFromFacebookAndTwitter() throws Exception {
		HomeActivity home = openFromHome(HomeActivity.TYPE_PLAYER, "Anna");
		// Chloe is another player, so the list holds more than the one opened.
		assertNotNull(findText(home.findViewById(R.id.main_container), "Chloe"));

		tapRow(list(home.findViewById(R.id.main_container)), "Anna");
		CastDetailActivity bio = follow(home, CastDetailActivity.class);
		bio.findViewById(R.id.viewSocialPostView).performClick();
		final PlayerDetailActivity detail = follow(bio, PlayerDetailActivity.class);
		// the pull to refresh works once the player and his stored posts are loaded
		waitForText(detail.getWindow().getDecorView(), "Pull to refresh…");

		((PullToRefreshListView) detail.findViewById(R.id.player_message_list)).onRefresh();
		// The Facebook post and the tweet end up in one list, and the test waits for both.
		TestSupport.waitFor(() -> shows(detail, FACEBOOK_POST) && shows(detail, TWEET), 20000);
	}

	/** Loaded posts are kept in the posts table: with the server down the player still shows them. */
	@Test
	public void postsComeFromTheirTableWhenTheServerIsDown() throws Exception {
		openFromHome(HomeActivity.TYPE_PLAYER, "Anna");
		Bundle extras = new Bundle();
		extras.putString("PLAYER_ID", "11");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerDetailActivity.class).putExtras(extras);
		final PlayerDetailActivity first = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
		waitForText(first.getWindow().getDecorView(), "Pull to refresh…");
		((PullToRefreshListView) first.findViewById(R.id.player_message_list)).onRefresh();
		TestSupport.waitFor(() -> shows(first, TWEET), 20000);

		// The server stops only after the first load, so the second screen can get its posts only
		// from the table.
		TestSupport.stopServer();
		try {
			// A new screen is built from the same intent. The finally block restarts the server,
			// because later tests and AfterClass expect it running.
			final PlayerDetailActivity again = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
			TestSupport.waitFor(() -> shows(again, FACEBOOK_POST) && shows(again, TWEET), 10000);
		} finally {
			TestSupport.startServer();
		}
	}

	/** The post of the list that holds this text, bound in a row as the list binds it. */
	private static View row(PlayerDetailActivity detail, String start, PostVO[] post) {
		ListView list = (ListView) detail.findViewById(R.id.player_message_list);
		Adapter posts = list.getAdapter();
		// The adapter is expected loaded here. A missing post fails the test with its text.
		for (int i = 0; i < posts.getCount(); i++) {
			Object p = posts.getItem(i);
			if (p instanceof PostVO && ((PostVO) p).message.startsWith(start)) {
				// This is the adapter's own object, so changes made by the click show on post[0].
				post[0] = (PostVO) p;
				return posts.getView(i, null, list);
			}
		}
		throw new AssertionError("no post " + start);
	}

	/**
	 * Signed in to Facebook with publish rights: a like marks the post liked, counts it and keeps
	 * that in the posts table. A post Facebook no longer has gets the Graph's error answer and
	 * stays unliked.
	 */
	@Test
	public void likeAFacebookPostAndLikeAMissingOne() throws Exception {
		// The like needs a Facebook session with publish_actions.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("fan-token", null, null, AccessTokenSource.TEST_USER,
						Arrays.asList("public_profile", "publish_actions")), null);
		openFromHome(HomeActivity.TYPE_PLAYER, "Anna");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerDetailActivity.class).putExtra("PLAYER_ID", "11");
		final PlayerDetailActivity detail = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
		waitForText(detail.getWindow().getDecorView(), "Pull to refresh…");
		((PullToRefreshListView) detail.findViewById(R.id.player_message_list)).onRefresh();
		TestSupport.waitFor(() -> shows(detail, FACEBOOK_POST), 20000);

		final PostVO[] post = {null};
		View like = row(detail, FACEBOOK_POST, post).findViewById(R.id.btn_like);
		// The count from before the click. A successful like adds one, sets FB_liked and stores it
		// for player 11.
		int likes = post[0].FB_like_count;
		like.performClick();
		TestSupport.waitFor(() -> post[0].FB_liked == 1, 10000);
		assertEquals(likes + 1, post[0].FB_like_count);
		assertEquals(1, DBHelper.getInstance().getPostTable().getPostById("11", post[0].id).FB_liked);

		// A new row is bound to the same object. Its id then becomes one Facebook doesn't have,
		// and it is marked unliked, so the click is a fresh like that fails.
		View again = row(detail, FACEBOOK_POST, post);
		post[0].id = "100000000000011_404";
		post[0].FB_liked = 0;
		again.findViewById(R.id.btn_like).performClick();
		// The error toast is cannot_likes formatted with "post".
		TestSupport.waitFor(() -> detail.getString(R.string.cannot_likes, "post").equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, post[0].FB_liked);
	}

	/** Once the players are listed, the refresh button is back and the spinner gone. */
	@Test
	public void refreshButtonShowsOnceThePlayersAreListed() throws Exception {
		HomeActivity home = openFromHome(HomeActivity.TYPE_PLAYER, "Anna");
		// There is no condition to poll, so the test waits a fixed second for the list to load.
		TestSupport.settle(1000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_lively_refresh).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pro_lively_refresh).getVisibility());
	}
}
