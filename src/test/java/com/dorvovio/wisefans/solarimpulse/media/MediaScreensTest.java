package com.dorvovio.wisefans.solarimpulse.media;

import android.content.Intent;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.ImageViewerActivity;
import com.dorvovio.wisefans.solarimpulse.app.VideoActivity;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.videoplayer.VideoPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.dorvovio.wisefans.solarimpulse.media.MediaTestSupport.*;
import static org.junit.Assert.*;

/** The photo and video screens, opened from the home screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

	/**
	 * The server starts once per class; tests that stop it restart it in a finally block so the
	 * following tests find it running.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stopServer();
	}

	/**
	 * The previous test's singletons and databases would otherwise carry over, for example albums
	 * already in their table.
	 */
	@Before
	public void setUp() throws Exception {
		freshApp();
	}

	/** Photos: the albums, an album's photos, and a photo full size. */
	@Test
	public void photoScreenShowsAlbumsTheirPhotosAndOnePhoto() throws Exception {
		// Waiting for "Test flights" ensures the album list is loaded before "Hangar" is looked
		// for.
		HomeActivity home = openFromHome(HomeActivity.TYPE_PHOTO, "Test flights");
		assertTrue(texts(home.findViewById(R.id.main_container)).contains("Hangar"));

		tapRow(list(home.findViewById(R.id.main_container)), "Test flights");
		// Tapping an album replaces the album list with its photos; the wait ends when the list
		// holds that album's two photos.
		TestSupport.waitFor(() -> list(home.findViewById(R.id.main_container)) != null
				&& list(home.findViewById(R.id.main_container)).getCount() == 2, 15000);
		assertEquals("Test flights", home.getChildTitleView().getText().toString());

		tapRow(list(home.findViewById(R.id.main_container)), 0);
		ImageViewerActivity viewer = follow(home, ImageViewerActivity.class);
		// The counter reads position/total, so "1/2" is the first of two photos.
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.viewer_counter)).getText().toString());
		assertNotNull(findText(viewer.getWindow().getDecorView(), "Landing"));

		// a second visit reads the albums from their table, then syncs: each album once
		HomeActivity again = openFromHome(HomeActivity.TYPE_PHOTO, "Test flights");
		// Gives the sync time to finish; two rows means the synced albums were not added again on
		// top of those read from the table.
		TestSupport.settle(2000);
		assertEquals(2, list(again.findViewById(R.id.main_container)).getCount());
	}

	/**
	 * All photos: grouped by month, newest first; the page after the last one comes back empty and
	 * the grid asks for no further page.
	 */
	@Test
	public void allPhotosAreGroupedByMonthAndLoadingStopsAfterTheLastPage() throws Exception {
		HomeActivity home = openFromHome(HomeActivity.TYPE_PHOTO, "Test flights");
		home.findViewById(R.id.media_tab_all_photos).performClick();
		// The oldest month heading appears last, so waiting for it means the first page has been
		// laid out.
		waitForText(home.findViewById(R.id.main_container), "DECEMBER 2014");
		TestSupport.settle(2000);

		List<String> shown = texts(home.findViewById(R.id.main_container));
		assertTrue(shown.toString(), shown.indexOf("JANUARY 2015") < shown.indexOf("DECEMBER 2014"));
		assertTrue(shown.contains("2 photos"));
		// one progress dialog for the first page, one for the empty next page
		assertTrue("loads: " + ShadowDialog.getShownDialogs().size(), ShadowDialog.getShownDialogs().size() <= 3);
	}

	/** Videos: the list, one video, and playing it (YouTube link or stream). */
	@Test
	public void videoScreenListsVideosAndPlaysThem() throws Exception {
		HomeActivity home = openFromHome(HomeActivity.TYPE_VIDEO, null);
		TestSupport.waitFor(() -> list(home.findViewById(R.id.main_container)) != null
				&& list(home.findViewById(R.id.main_container)).getCount() == 2, 15000);

		// The first video opens in the same viewer as photos.
		tapRow(list(home.findViewById(R.id.main_container)), 0);
		ImageViewerActivity viewer = follow(home, ImageViewerActivity.class);
		assertNotNull(findText(viewer.getWindow().getDecorView(), "Test flight video"));

		// The first video's play button starts VideoActivity, with its link in the "url" extra.
		viewer.findViewById(R.id.viewer_pager).findViewById(R.id.viewer_play).performClick();
		Intent play = Shadows.shadowOf(viewer).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("stubvid54", play.getStringExtra("url"));

		((android.view.ViewGroup) viewer.findViewById(R.id.viewer_pager)).getChildAt(1).findViewById(R.id.viewer_play).performClick();
		Intent stream = Shadows.shadowOf(viewer).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), stream.getComponent().getClassName());
		assertTrue(stream.getStringExtra(VideoPlayer.STREAMING_URL).endsWith("/streams/video-55.mp4"));
	}

	/** Albums are kept in their table: with the server down the screen still shows them. */
	@Test
	public void albumsComeFromTheirTableWhenTheServerIsDown() throws Exception {
		// The first visit, with the server up, fills the album table.
		openFromHome(HomeActivity.TYPE_PHOTO, "Test flights");
		TestSupport.stopServer();
		try {
			HomeActivity again = openFromHome(HomeActivity.TYPE_PHOTO, "Test flights");
			assertTrue(texts(again.findViewById(R.id.main_container)).contains("Hangar"));
		} finally {
			// Restarted because the server is shared by the whole class.
			TestSupport.startServer();
		}
	}

	/**
	 * An album's photos; an album the server doesn't know answers "Not found data", read as no
	 * list; the server down is an error, not an empty list.
	 */
	@Test
	public void mediaOfAnAlbumUnknownAlbumAndServerDown() throws Exception {
		MediaWebService service = MediaWebService.getInstance(RuntimeEnvironment.getApplication());
		List<String> titles = new ArrayList<String>();
		for (MediaItem item : service.getMediaList("41", 0, 50, false)) {
			titles.add(item.title);
		}
		assertTrue(titles.toString(), titles.contains("Take-off") && titles.contains("Landing") && titles.size() == 2);

		// An album the server doesn't know gives null, not an empty list.
		assertNull(service.getMediaList("99", 0, 50, false));

		TestSupport.stopServer();
		try {
			// Must throw rather than return null, so callers can tell a connection error from an
			// unknown album.
			service.getMediaList("41", 0, 50, false);
			fail("no error with the server down");
		} catch (Exception expected) {
			// the caller's connection-error branch
		} finally {
			TestSupport.startServer();
		}
	}
}
