/*
 * Drives the fans cheering screens in Robolectric against the TestSupport server, which is started
 * before and stopped after every test, and covers both lists, posting a cheer, comments, likes and
 * paging. Most tests log in, open a screen through HomeActivity and then poll with
 * TestSupport.waitFor until the lists have been filled before they assert, because the data
 * arrives after the screen is shown. Results are checked on the UI (adapter items, row views,
 * count texts, toasts) and again by reading back through Transporter or DBHelper. The helpers at
 * the end unwrap the list adapter, find an on-screen row by its status text, build a PNG and
 * download a URL's bytes.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.SignUpActivity;
import com.dorvovio.wisefans.solarimpulse.club.AreaClubTestSupport;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import static com.dorvovio.wisefans.solarimpulse.club.AreaClubTestSupport.openFromHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fans cheering: my cheers and everyone's, posting a cheer, comments and likes on a cheer. */
@RunWith(RobolectricTestRunner.class)
public class FansCheeringScreensTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test. Tests such as cheeringAsksForALoginFirst and the refused-cheer
		// test log nobody in and expect nobody to be logged in, so they depend on this reset.
		AreaClubTestSupport.freshApp();
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// JUnit runs this even when the test fails, so every startServer in setUp is paired with a
		// stop.
		TestSupport.stopServer();
	}

	@Test
	public void cheeringShowsMyCheersAndEveryonesAndCachesMine() throws Exception {
		AreaClubTestSupport.login("fan.one@example.com", "secret1");
		HomeActivity home = openFromHome(HomeActivity.TYPE_FANSCHEERING);
		final ListView mine = (ListView) home.findViewById(R.id.listview_fanscheering_justme);
		final ListView all = (ListView) home.findViewById(R.id.listview_fanscheering_all);
		// all.getAdapter() is tested first because cheers() calls getWrappedAdapter on it and
		// would throw on null. The server data gives this user one cheer and gives everyone two.
		TestSupport.waitFor(() -> cheers(mine).getCount() == 1 && all.getAdapter() != null
				&& cheers(all).getCount() == 2, 10000);
		assertEquals("Go team, go!", ((FansCheering) cheers(mine).getItem(0)).status);
		// Item 1 of the all list is the second cheer, the same one the comment and like tests look
		// for by its text.
		assertEquals("Watching from the lake shore.", ((FansCheering) cheers(all).getItem(1)).status);
		// The user's cheer must also have reached the local table under user id 1, the id every
		// Transporter read in this class uses for this login.
		assertEquals(1, DBHelper.getInstance().getFansCheeringTable().getFansCheeringByUser(1).size());
	}

	@Test
	public void cheeringAsksForALoginFirst() throws Exception {
		HomeActivity home = openFromHome(HomeActivity.TYPE_FANSCHEERING);
		// With no login, opening the cheering screen starts SignUpActivity instead.
		// getNextStartedActivity takes that intent off the shadow's queue.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aCheerWithTextAndPhotoIsPostedAndReadBack() throws Exception {
		AreaClubTestSupport.login("fan.one@example.com", "secret1");
		byte[] photo = png();
		// setup() runs the activity through create, start and resume, with the PNG bytes already
		// in the intent as the photo to attach.
		ActivityController<PostActivity> post = Robolectric.buildActivity(PostActivity.class,
				new Intent().putExtra(PostActivity.EXTRA_ATTACH_PHOTO, photo)).setup();
		((EditText) post.get().findViewById(R.id.edt_post_message)).setText("Sunny day & blue sky");
		post.get().findViewById(R.id.btn_post_send).performClick();
		// Sending runs in the background, so the test waits until the activity finishes itself
		// before it reads the result.
		TestSupport.waitFor(() -> post.get().isFinishing(), 10000);

		assertEquals(Activity.RESULT_OK, shadowOf(post.get()).getResultCode());
		FansCheering posted = (FansCheering) shadowOf(post.get()).getResultIntent()
				.getSerializableExtra(PostActivity.EXTRA_NEW_CHEERING);
		// Only get(0) is compared, so this assumes the newest cheer comes first in the server's
		// answer.
		List<FansCheering> mine = Transporter.getInstance()
				.getFansCheeringDataByUser(RuntimeEnvironment.getApplication(), 1, 20, 0);
		assertEquals(posted.fansCheeringId, mine.get(0).fansCheeringId);
		assertEquals("Sunny day & blue sky", mine.get(0).status);
		// The photo must come back byte for byte, which means the server stored and served the
		// very PNG that was uploaded.
		assertArrayEquals(photo, read(mine.get(0).postImageUrl));
	}

	@Test
	public void anEmptyOrRefusedCheerStaysOnTheScreen() throws Exception {
		// There is no extra and no login. Tapping send with an empty message must toast at once,
		// before any request is made.
		PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
		post.findViewById(R.id.btn_post_send).performClick();
		assertEquals(post.getString(R.string.post_empty_input), ShadowToast.getTextOfLatestToast());

		// nobody is logged in, so the server refuses the cheer
		((EditText) post.findViewById(R.id.edt_post_message)).setText("Hello");
		post.findViewById(R.id.btn_post_send).performClick();
		// The expected toast is the app's failure text followed by the server's reason, "
		// Unauthorized".
		final String failed = post.getString(R.string.post_cheering_failed) + " Unauthorized";
		TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
		// After the refusal the activity stays open, so the typed text is not lost.
		assertFalse(post.isFinishing());
	}

	@Test
	public void aCommentAndALikeOnACheerReachTheServerAndTheList() throws Exception {
		AreaClubTestSupport.login("fan.one@example.com", "secret1");
		HomeActivity home = openFromHome(HomeActivity.TYPE_FANSCHEERING_ALL);
		final ListView all = (ListView) home.findViewById(R.id.listview_fanscheering_all);
		// row() sees only the child views that are laid out now, so the test waits until this row
		// has been drawn.
		TestSupport.waitFor(() -> row(all, "Watching from the lake shore.") != null, 10000);

		// The comment icon opens the comment view inside HomeActivity. settle gives it time to
		// appear before its views are looked up.
		row(all, "Watching from the lake shore.").findViewById(R.id.img_comment).performClick();
		TestSupport.settle(300);
		final TextView comments = (TextView) home.findViewById(R.id.comment_count);
		final TextView likes = (TextView) home.findViewById(R.id.like_count);
		((EditText) home.findViewById(R.id.input_comment_text)).setText("Nice view");
		home.findViewById(R.id.btn_send_comment).performClick();
		// The comment count text goes to "1" only after the server has accepted the comment. The
		// like is sent only after that, so the two requests do not overlap.
		TestSupport.waitFor(() -> "1".equals(comments.getText().toString()), 10000);
		home.findViewById(R.id.like_button).performClick();
		TestSupport.waitFor(() -> "1".equals(likes.getText().toString()), 10000);

		// The comment is read back from the server by object type "post" and cheer id "72", the
		// same keys the like calls use.
		Vector<CommentVO> stored = Transporter.getInstance().getWFCommentList("post", "72", 10, 0);
		assertEquals("Nice view", stored.get(0).message);
		FansCheering onServer = Transporter.getInstance()
				.getAllFansCheeringData(RuntimeEnvironment.getApplication(), 20, 0).get(1);
		// Comparing one list checks four values at once: cheer 72 has one comment, one like and
		// the liked flag 1.
		assertEquals(Arrays.asList(72, 1, 1, 1),
				Arrays.asList(onServer.fansCheeringId, onServer.commentCount, onServer.likeCount, onServer.liked));

		// back on the list, the row shows the new counts
		home.onBackPressed();
		// After back the rows are bound again, and the row's comment text must show the new count
		// of 1.
		TestSupport.waitFor(() -> row(all, "Watching from the lake shore.") != null
				&& "1".equals(((TextView) row(all, "Watching from the lake shore.").findViewById(R.id.txt_comment)).getText().toString()), 5000);
	}

	@Test
	public void likingACheerAlreadyLikedElsewhereCorrectsTheRow() throws Exception {
		AreaClubTestSupport.login("fan.one@example.com", "secret1");
		HomeActivity home = openFromHome(HomeActivity.TYPE_FANSCHEERING_ALL);
		final ListView all = (ListView) home.findViewById(R.id.listview_fanscheering_all);
		TestSupport.waitFor(() -> row(all, "Watching from the lake shore.") != null, 10000);
		// the same user likes it from another device meanwhile
		Transporter.getInstance().postLikeMedia("post", "72");

		// The row still shows the cheer as not liked, because the like above was made outside the
		// list. Tapping like gets the server's already-liked reply, and the row must end with
		// liked 1 and a count of 1, not 2.
		row(all, "Watching from the lake shore.").findViewById(R.id.img_like).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("You have liked this object"));
		// Item 1 is the lake-shore cheer, as in the first test.
		FansCheering row = (FansCheering) cheers(all).getItem(1);
		assertEquals(1, row.liked);
		assertEquals(1, row.likeCount);
	}

	@Test
	public void myCheersShowAgainAfterACheersComments() throws Exception {
		AreaClubTestSupport.login("fan.one@example.com", "secret1");
		final HomeActivity home = openFromHome(HomeActivity.TYPE_FANSCHEERING_JUSTME);
		// list() is looked up again on every poll, and row() returns null for a null list, so the
		// poll keeps going while the list view is absent.
		TestSupport.waitFor(() -> row(list(home, R.id.listview_fanscheering_justme), "Go team, go!") != null, 10000);
		row(list(home, R.id.listview_fanscheering_justme), "Go team, go!").findViewById(R.id.img_comment).performClick();
		TestSupport.settle(300);
		// Going back from a cheer's comments must bring the my-cheers list back with that cheer's
		// row.
		home.onBackPressed();
		TestSupport.waitFor(() -> row(list(home, R.id.listview_fanscheering_justme), "Go team, go!") != null, 5000);
	}

	@Test
	public void loadMoreAddsTheNextPageOfCheers() throws Exception {
		AreaClubTestSupport.login("fan.one@example.com", "secret1");
		// 19 new cheers plus the 2 already on the server make 21. The first page must hold 20, and
		// load more must add the 21st.
		for (int i = 0; i < 19; i++) {
			Transporter.getInstance().postCheering("Cheer " + i, null);
		}
		HomeActivity home = openFromHome(HomeActivity.TYPE_FANSCHEERING_ALL);
		final ListView all = (ListView) home.findViewById(R.id.listview_fanscheering_all);
		TestSupport.waitFor(() -> all.getAdapter() != null && cheers(all).getCount() == 20, 10000);
		// The footer is the last position of the wrapping adapter. getView builds a fresh footer
		// view, so the click goes through whatever listener getView sets, even though that view is
		// not on screen.
		View footer = all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all);
		footer.findViewById(R.id.layout_load_more).performClick();
		TestSupport.waitFor(() -> cheers(all).getCount() == 21, 10000);
	}

	@Test
	public void aCommentFromTheAllTabCountsInItsRow() throws Exception {
		AreaClubTestSupport.login("fan.one@example.com", "secret1");
		final HomeActivity home = openFromHome(HomeActivity.TYPE_FANSCHEERING);
		((ViewPager) home.findViewById(R.id.fancheering_pager)).setCurrentItem(1);
		final ListView all = list(home, R.id.listview_fanscheering_all);
		TestSupport.waitFor(() -> all.getAdapter() != null && cheers(all).getCount() == 2, 10000);
		// the second cheer's row, bound as the list binds it
		all.getAdapter().getView(1, null, all).findViewById(R.id.img_comment).performClick();
		// The row view was bound by getView just above instead of taken from the screen, so its
		// click must still reach HomeActivity's comment view.
		TestSupport.settle(300);
		final TextView comments = (TextView) home.findViewById(R.id.comment_count);
		((EditText) home.findViewById(R.id.input_comment_text)).setText("Nice view");
		home.findViewById(R.id.btn_send_comment).performClick();
		TestSupport.waitFor(() -> "1".equals(comments.getText().toString()), 10000);

		home.onBackPressed();
		// After back, the adapter's own item, not only the row text, must carry the new comment
		// count.
		TestSupport.waitFor(() -> ((FansCheering) cheers(all).getItem(1)).commentCount == 1, 5000);
	}

	private static ListView list(HomeActivity home, int id) {
		return (ListView) home.findViewById(id);
	}

	private static FansCheeringAdapter cheers(ListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter once a header or footer has been
		// added, so the app's FansCheeringAdapter has to be unwrapped before the cast.
		return (FansCheeringAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row of the list showing this cheer text, or null. */
	private static View row(ListView list, String status) {
		// Only the children that are attached now are searched, so a row that has scrolled out of
		// view is not found.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.txt_status);
			if (text != null && status.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static byte[] png() {
		// A 30 by 20 bitmap filled with one colour gives a small image whose encoded bytes are the
		// same every time it is built.
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality of 100. The returned bytes are exactly
		// what the upload and the read-back are compared against.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static byte[] read(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] buf = new byte[4096];
			int n;
			// Bytes are copied in chunks of up to 4096 until read returns -1 at the end of the
			// stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}
}
