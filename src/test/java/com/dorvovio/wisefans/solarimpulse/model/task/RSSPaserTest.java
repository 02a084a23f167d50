/*
 * Reads the news category feed through RSSPaser from the local test server, which is started once
 * for the class, and checks how the entries are mapped to News. It also stops the server partway
 * through a test to check that a network read then fails with an IOException.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed source's RSS (xxl:objectset) read into news. */
@RunWith(RobolectricTestRunner.class)
public class RSSPaserTest {

	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	@Test
	public void feedEntriesBecomeNewsAndEntriesWithoutNumericIdAreDropped() throws Exception {
		List<News> news = new RSSPaser(RSSPaser.NEWS_CATE, "eng").loadXmlFromNetwork();

		assertEquals(3, news.size());
		News first = news.get(0);
		assertEquals(301, first.newsId);
		assertEquals("Feed: spring programme", first.title);
		assertEquals("Dates of the spring programme.", first.content);
		// Only the path ending is checked, so the assertion does not depend on the host part of
		// the URL.
		assertTrue(first.newsDetailUrl.endsWith("/html/eng/rss-301.html"));
		// Both image fields are built as IMG_URL with the image id appended. For example, IMG_URL
		// + "401" is the thumbnail here.
		assertEquals(RSSPaser.IMG_URL + "401", first.thumbnail);
		assertEquals(RSSPaser.IMG_URL + "402", first.detailImg);
		assertEquals("Programme", first.imgAlt);

		// No preview image, and an alt text of "null": the image stays blank, the alt is one space.
		News third = news.get(2);
		assertEquals(303, third.newsId);
		assertEquals("", third.thumbnail);
		assertEquals(" ", third.imgAlt);
	}

	@Test(expected = java.io.IOException.class)
	public void feedHostDownThrows() throws Exception {
		TestSupport.stopServer();
		try {
			new RSSPaser(RSSPaser.WORLD_CUP, "eng").loadXmlFromNetwork();
		} finally {
			// The restart is in a finally block, so the server is up again for the class-level
			// stop even when the expected exception propagates.
			TestSupport.startServer();
		}
	}
}
