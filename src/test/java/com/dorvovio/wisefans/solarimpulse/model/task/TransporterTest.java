/*
 * Exercises the Transporter singleton against the local test server: signing in, posting, listing
 * and deleting comments, liking and unliking, Facebook counts through LikeCommentCount, and the
 * answer each call gives once the server is stopped. The server is started before each test and
 * stopped after it. Teardown also logs out and destroys the account proxy, so a user signed in by
 * one test is not current in the next. Calls that need a user must follow signIn; without it, a
 * like is refused.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.players.LikeCommentCount;
import com.dorvovio.wisefans.solarimpulse.players.LoadLikeCommentListener;
import com.dorvovio.wisefans.solarimpulse.util.WFException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Vector;

/**
 * Transporter's comment and like calls, as the comment viewer and the fans' cheering screens make
 * them, and what each family of calls gives back when the server cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class TransporterTest {

	private final Transporter t = Transporter.getInstance();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// This is a static setting, so it is set again before every test.
		WebServiceConfig.X_WF_DEVICE_TOKEN = "device-transporter";
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
		WFAccountProxy.getInstance().logout();
		WFAccountProxy.getInstance().destroy();
	}

	/**
	 * An empty errorMsg means the login succeeded. The user is then made current in WFAccountProxy
	 * so later calls run as that user.
	 */
	private void signIn(String email, String password) {
		WFUser u = t.executeLogin(email, password);
		assertEquals("", u.errorMsg);
		WFAccountProxy.getInstance().setCurrentUser(u);
	}

	@Test
	public void commentPostListDelete() throws Exception {
		signIn("fan.one@example.com", "secret1");
		// media 51 holds one comment, by fan.two (id 91)
		HashMap<String, String> posted = t.postWFComment("media", "51", "What a landing");
		// The returned count is the new total: the one existing comment plus this one, so 2.
		assertEquals("2", posted.get("count"));

		Vector<CommentVO> list = t.getWFCommentList("media", "51", 10, 0);
		assertEquals(2, list.size());
		// Read right after a list call, the count matches the two listed rows.
		assertEquals(2, t.getWFCommentCount());
		assertEquals(posted.get("id"), list.get(0).id);
		assertEquals("What a landing", list.get(0).message);
		assertEquals("1", list.get(0).from_userId);
		// A page of size 1 from offset 1 leaves one of the two comments.
		assertEquals(1, t.getWFCommentList("media", "51", 1, 1).size());

		// Comment 91 belongs to fan.two, so deleting it as fan.one is refused.
		assertEquals("Unauthorized", t.deleteWFComment("91").get("error"));
		assertEquals("1", t.deleteWFComment(posted.get("id")).get("count"));
		// A second delete of the same id finds nothing and returns ERROR_OBJECT_NOT_FOUND.
		assertEquals(Transporter.ERROR_OBJECT_NOT_FOUND, t.deleteWFComment(posted.get("id")).get("error"));
		assertEquals(1, t.getWFCommentList("media", "51", 10, 0).size());
		assertEquals(1, t.getWFCommentCount());
	}

	@Test
	public void likeCheckUnlikeAndTheirErrors() throws Exception {
		// Signed out, a like is refused and the check and unlike are not even sent.
		assertEquals("Unauthorized", t.postLikeMedia("post", "71").get("error"));
		assertNull(t.checLikeWFObject("post", "71"));
		assertNull(t.unlikeMedia("post", "71"));

		signIn("fan.one@example.com", "secret1");
		// post 71 is liked by fan.two
		HashMap<String, String> check = t.checLikeWFObject("post", "71");
		assertFalse("liked".equalsIgnoreCase(check.get("liked")));
		assertEquals("1", check.get("likes"));

		HashMap<String, String> liked = t.postLikeMedia("post", "71");
		assertEquals("2", liked.get("likes"));
		check = t.checLikeWFObject("post", "71");
		assertTrue("liked".equalsIgnoreCase(check.get("liked")));
		// The like id returned by postLikeMedia is the one the check reports afterwards.
		assertEquals(liked.get("id"), check.get("likeId"));
		assertEquals(Transporter.ERROR_LIKED, t.postLikeMedia("post", "71").get("error"));

		// The unlike brings the count back from 2 to 1. Repeating the unlike then gets
		// ERROR_NOTLIKED instead of a count.
		assertEquals("1", t.unlikeMedia("post", "71").get("likes"));
		assertEquals(Transporter.ERROR_NOTLIKED, t.unlikeMedia("post", "71").get("error"));
		// likePost returns an Integer: 1 here, and -1 once the server is down, as the last test
		// shows.
		assertEquals(Integer.valueOf(1), t.likePost(72));
	}

	/**
	 * LikeCommentCount reports on its listener after execute. The listener writes "comments/likes"
	 * or "error" into a one-element array, and waitFor polls for up to 10000 ms until a value is
	 * set.
	 */
	private static String counts(String postId) throws Exception {
		final String[] got = new String[1];
		new LikeCommentCount(postId, new LoadLikeCommentListener() {
			public void loadComplete(int commentCount, int likeCount) {
				got[0] = commentCount + "/" + likeCount;
			}

			public void loadError() {
				got[0] = "error";
			}
		}).execute();
		TestSupport.waitFor(() -> got[0] != null, 10000);
		return got[0];
	}

	@Test
	public void facebookCountsOfAPostOrAMissingOne() throws Exception {
		// post 100000000000011_2001 has two comments and two likes
		assertEquals("2/2", counts("100000000000011_2001"));
		// A post id with no matching post ends in loadError, not in zero counts.
		assertEquals("error", counts("100000000000011_0"));
	}

	@Test
	public void serverDownGivesEachCallsErrorAnswer() throws Exception {
		signIn("fan.one@example.com", "secret1");
		TestSupport.stopServer();

		// Each family of calls answers differently with the server down: login sets errorMsg,
		// posting a comment or a like returns an "error" key, and delete, check, unlike and the
		// settings reads return null. The list throws WFException, likePost and postView return
		// -1, device registration returns false, and the settings update returns an empty string.
		assertFalse(t.executeLogin("fan.one@example.com", "secret1").errorMsg.isEmpty());
		assertTrue(t.postWFComment("media", "51", "hello").containsKey("error"));
		assertNull(t.deleteWFComment("91"));
		try {
			t.getWFCommentList("media", "51", 10, 0);
			fail("no WFException");
		} catch (WFException expected) {
			// the comment viewer shows its no-network text
		}
		assertTrue(t.postLikeMedia("post", "71").containsKey("error"));
		assertNull(t.checLikeWFObject("post", "71"));
		assertNull(t.unlikeMedia("post", "71"));
		assertEquals(Integer.valueOf(-1), t.likePost(72));
		assertEquals(-1, t.postView("player", "11"));
		assertFalse(t.registerDeviceToken());
		assertNull(t.getPushMatchesSettings());
		assertEquals("", t.updatePushSettings(WebServiceConfig.GET_NOTIFY_SETTING_URL, "match", "enable", "news", "enable"));
		assertNull(t.getPlayerCDNData());
	}
}
