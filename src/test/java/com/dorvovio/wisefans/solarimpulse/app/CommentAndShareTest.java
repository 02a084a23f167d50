/*
 * Drives the comment viewer and the Twitter share screen under Robolectric against the stub server
 * from TestSupport. Comment tests open WFCommentViewer through openComments, type and press send
 * through send, and poll the list's text through texts until the expected message shows. Opening a
 * second viewer checks that the message comes back from the server. Tests that need a user sign in
 * first through AccountScreensTest.signIn, and signOut runs after every test because the signed-in
 * user lives in a shared singleton.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;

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
import org.robolectric.shadows.ShadowToast;

/** The comments viewer (list, post, sign-in first) and sharing a message to Twitter. */
@RunWith(RobolectricTestRunner.class)
public class CommentAndShareTest {

	/**
	 * One stub server serves every test in the class: it starts before the first test and stops
	 * after the last.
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
	public void facebookApp() {
		// Sets a Facebook application id only when none is set yet, so a value already set in the
		// same JVM is kept.
		if (com.facebook.Settings.getApplicationId() == null) com.facebook.Settings.setApplicationId("123");
	}

	@After
	public void signOut() {
		// WFAccountProxy is a singleton, so without this logout a user signed in by one test would
		// still be signed in for the next.
		WFAccountProxy.getInstance().logout();
	}

	static WFCommentViewer openComments() throws Exception {
		// Every call opens the same media object, id 52, with a like count of zero, so a second
		// viewer reads the same comment list as the first.
		Intent i = new Intent().putExtra("wf_class_name", "media").putExtra("wf_object_id", "52").putExtra("wf_like_count", 0);
		WFCommentViewer a = Robolectric.buildActivity(WFCommentViewer.class, i).setup().get();
		// Gives the viewer time to load its comment list before callers read or type into it.
		TestSupport.settle(1500);
		return a;
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Reuses AccountScreensTest.collect to gather the view tree's text into one string, so a
		// contains check finds a comment anywhere in the list.
		AccountScreensTest.collect(v, sb);
		return sb.toString();
	}

	static void send(WFCommentViewer a, String text) {
		((TextView) a.findViewById(R.id.input_comment_text)).setText(text);
		long t = SystemClock.uptimeMillis();
		// Dispatches only an ACTION_DOWN at (1, 1), with down time and event time both now, and no
		// ACTION_UP after it, so the send must react to the press itself.
		a.findViewById(R.id.btn_send_comment).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void postedCommentIsListedAndReadBackLater() throws Exception {
		AccountScreensTest.signIn("fan.one@example.com", "secret1");
		final WFCommentViewer a = openComments();
		send(a, "What a flight!");
		final View list = a.findViewById(R.id.comment_list);
		// Polls for up to ten seconds, because the post completes asynchronously and the list
		// updates later.
		TestSupport.waitFor(() -> texts(list).contains("What a flight!"), 10000);

		// A new viewer loads the list again, so finding the text here shows the server returned
		// it, not just the first viewer's own list.
		WFCommentViewer again = openComments();
		View list2 = again.findViewById(R.id.comment_list);
		assertTrue(texts(list2), texts(list2).contains("What a flight!"));
	}

	@Test
	public void signingInAgainAfterARefusedDeletePostsNothing() throws Exception {
		AccountScreensTest.signIn("fan.one@example.com", "secret1");
		final WFCommentViewer a = openComments();
		send(a, "Said only once");
		final View list = a.findViewById(R.id.comment_list);
		TestSupport.waitFor(() -> texts(list).contains("Said only once"), 10000);
		// the session ran out meanwhile, so the server refuses the delete
		WFAccountProxy.getInstance().getCurrentUser().sessionToken = "expired";
		// Deletes with the broken token; the refusal is expected to make the viewer start
		// SignUpActivity for a result.
		a.findViewById(R.id.btn_delete_comment).performClick();
		// The poll uses peek so the entry is not consumed; the next line's get then takes it.
		TestSupport.waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivityForResult() != null, 10000);
		Intent login = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SignUpActivity.class.getName(), login.getComponent().getClassName());
		AccountScreensTest.signIn("fan.one@example.com", "secret1");
		// Hands RESULT_OK back to the viewer after the new sign-in, as the sign-up screen would on
		// success; the check below makes sure this resumed step does not post the comment again.
		Shadows.shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		TestSupport.settle(2000);
		String shown = texts(openComments().findViewById(R.id.comment_list));
		// Counts matches: split with limit -1 keeps trailing empty strings, so n matches give n +
		// 1 parts. For example, "x Said only once y" splits into 2 parts, and 2 - 1 = 1.
		assertEquals(shown, 1, shown.split("Said only once", -1).length - 1);
	}

	@Test
	public void commentNeedsTextAndASignedInUser() throws Exception {
		WFCommentViewer a = openComments();
		// Only spaces, with nobody signed in: the input counts as empty and the empty-input toast
		// is shown before any sign-in check.
		send(a, "   ");
		assertEquals(a.getString(R.string.comment_empty_input), ShadowToast.getTextOfLatestToast());
		send(a, "Hello");
		// Real text but no signed-in user starts SignUpActivity instead of posting.
		assertEquals(SignUpActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void twitterShareTweetsOnceAndReportsADuplicate() throws Exception {
		// Stores an access token and secret in the twitter_session preferences. commit writes them
		// before the share activity is built and reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("twitter_session", 0).edit()
				.putString("access_token", "stub-access-fan").putString("access_token_secret", "s").commit();
		Intent i = new Intent().putExtra("CON_KEY_MSG", "Flying with the sun");
		final TwitterShareActivity a = Robolectric.buildActivity(TwitterShareActivity.class, i).setup().get();
		// The right toolbar button sends the message. On success the activity finishes and shows
		// the share_success toast.
		a.findViewById(R.id.btnRightToolbarButton).performClick();
		TestSupport.waitFor(() -> a.isFinishing(), 10000);
		assertEquals(a.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

		final TwitterShareActivity b = Robolectric.buildActivity(TwitterShareActivity.class, i).setup().get();
		// Clearing toasts first makes the poll below wait for b's own toast, not the success toast
		// left by a.
		ShadowToast.reset();
		b.findViewById(R.id.btnRightToolbarButton).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		// The same message sent again is refused. The toast must mention a duplicate, and the
		// activity stays open instead of finishing.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toLowerCase().contains("duplicate"));
		assertTrue(!b.isFinishing());
	}
}
