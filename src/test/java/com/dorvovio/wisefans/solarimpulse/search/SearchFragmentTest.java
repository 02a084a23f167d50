package com.dorvovio.wisefans.solarimpulse.search;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.SearchedFullViewActivity;
import com.dorvovio.wisefans.solarimpulse.view.news.AreaScreens;
import com.selretro.library.views.StaggeredGridView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Search: the web search service's answer in the grid, its detail screen, and a query the service
 * rejects. The service is reached over https, served by the stand-in with the JDK's TLS, which
 * Conscrypt (Robolectric's default provider) breaks in the same JVM.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	private static HomeActivity search(String text) throws Exception {
		HomeActivity home = AreaScreens.open(HomeActivity.TYPE_SEARCH);
		// The search screen gets time to show before the text is typed.
		TestSupport.settle(300);
		((EditText) home.findViewById(R.id.edt_search)).setText(text);
		home.findViewById(R.id.btn_search).performClick();
		return home;
	}

	@Test
	public void searchShowsTheResultsOfEverySourceAndOpensOne() throws Exception {
		final HomeActivity home = search("solar");
		final StaggeredGridView grid = (StaggeredGridView) home.findViewById(R.id.staggeredGridView1);
		// A non-empty grid may still be loading. The loading view going away marks the end of the
		// page.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0
				&& home.findViewById(R.id.loadmore_container).getVisibility() == View.GONE, 20000);
		// Two photos, the video, the news and the home page hold "solar"; the hangar page doesn't.
		assertEquals(5, grid.getAdapter().getCount());
		// The pause lets the grid lay out its children before their texts are read.
		TestSupport.settle(300);
		List<String> texts = AreaScreens.texts(grid);
		assertTrue(texts.toString(), texts.contains("Solar team sets a record"));

		// The first cell's title must reappear on the detail screen it opens.
		View first = grid.getChildAt(0);
		String title = ((TextView) first.findViewById(R.id.tv_title)).getText().toString();
		first.performClick();
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(SearchedFullViewActivity.class.getName(), next.getComponent().getClassName());
		SearchedFullViewActivity detail = Robolectric.buildActivity(SearchedFullViewActivity.class, next).setup().get();
		assertEquals(title, ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void aQuoteInTheQueryIsRejectedWithAMessage() throws Exception {
		// The apostrophe makes the service refuse the query, and the app shows a toast.
		final HomeActivity home = search("solar's");
		TestSupport.waitFor(() -> "Please remove special character in your key search".equals(ShadowToast.getTextOfLatestToast()), 20000);
		// the refused request ends the loading
		TestSupport.waitFor(() -> home.findViewById(R.id.loadmore_container).getVisibility() == View.GONE, 10000);
	}

	@Test
	public void aSearchAfterAClearDuringLoadingShowsItsResults() throws Exception {
		final HomeActivity home = search("solar");
		EditText field = (EditText) home.findViewById(R.id.edt_search);
		// cleared while the page still loads: the clear waits for the page
		field.setText("");
		final View loading = home.findViewById(R.id.loadmore_container);
		TestSupport.waitFor(() -> loading.getVisibility() == View.GONE, 20000);
		// The second search starts only after the first page has ended.
		field.setText("solar");
		home.findViewById(R.id.btn_search).performClick();
		final StaggeredGridView grid = (StaggeredGridView) home.findViewById(R.id.staggeredGridView1);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 5, 20000);
		// The count is checked again half a second later, so results added twice would show as
		// more than 5.
		TestSupport.settle(500);
		assertEquals(5, grid.getAdapter().getCount());
	}
}
