/*
 * Builds a feed URL from the device language and a category, downloads it over HTTP and turns the
 * XML into a list of News. The constructor fixes the URL, and loadXmlFromNetwork opens the stream
 * through downloadUrl and hands it to the inner RSSXmlParser. That parser walks the root
 * xxl:objectset, then xxl:items, then each xxl:news element. readEntry builds a News only when the
 * entry has an item id, a title and a description, so incomplete entries are dropped.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import android.util.Xml;

import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for get rss from url
 *
 */
public class RSSPaser {
	public static final int WORLD_CUP = 0;
	public static final int NEWS_CATE = 1;
	public static final String WORLD_CUP_NEWS = "http://www.feedsource.example/";
	public static final String NEWS_ROOT = "http://www.feedsource.example/";
	/**
	 * Prefix joined to the raw image ids read from xxl:previewimage and xxl:userimage1 to form
	 * image URLs.
	 */
	public static final String IMG_URL = " http://www.feedsource.example/ResourceImage.aspx?raid=";
	public static final String WC_SUFFIX = "/contentxxl/services/export/getcontent.aspx?mid=4065&mdefid=71&eid=2";
	public static final String NEWS_SUFFIX = "/contentxxl/services/export/getcontent.aspx?mid=168&mdefid=71&eid=2";
	

	private String lang = "";
	private String urlString;
	private int category;
	private String categoryName;
	
	private static final String LOG_TAG = RSSPaser.class.getCanonicalName();
	
	/**
	 * The URL language comes from Utils.getLanguage(), with "en" swapped for "de". NEWS_CATE picks
	 * NEWS_SUFFIX, and every other value, WORLD_CUP included, picks WC_SUFFIX. For example, "en"
	 * with NEWS_CATE gives NEWS_ROOT + "de" + NEWS_SUFFIX.
	 */
	public RSSPaser(int newsCategory, String currentLang) {
		String language =  Utils.getLanguage();
		if (language.equalsIgnoreCase("en"))
			language = "de";
		
		// currentLang is only kept in lang; it takes no part in the URL.
		this.lang = currentLang;
		if (newsCategory == NEWS_CATE) {
            urlString = NEWS_ROOT + language + NEWS_SUFFIX;
        } else {
            urlString = WORLD_CUP_NEWS + language + WC_SUFFIX;
        }
    }

	// Downloads the feed and parses it into a list of news.
	public List<News> loadXmlFromNetwork() throws XmlPullParserException,
			IOException {
		InputStream stream = null;
		// Instantiate the parser
		List<News> listNews;
		RSSXmlParser rssXmlParser = new RSSXmlParser();

		// The stream is closed here even when parse throws; if downloadUrl fails, stream stays
		// null and nothing is closed.
		try {
			stream = downloadUrl(urlString);
			listNews = rssXmlParser.parse(stream);
			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return listNews;
	}

	// Given a string representation of a URL, sets up a connection and gets an
	// input stream.
	private InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		// The read timeout is 30 seconds and the connect timeout 45 seconds. getInputStream throws
		// IOException for an HTTP error status, and that exception reaches the caller of
		// loadXmlFromNetwork.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(30000);
		conn.setConnectTimeout(45000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		return conn.getInputStream();
	}

	/**
	 * Each read method expects the parser on a given START_TAG and leaves it on the matching
	 * END_TAG, so the loops above it can take the next END_TAG at their own level as their own
	 * closing tag.
	 */
	private class RSSXmlParser {
		// We don't use namespaces
		private final String ns = null;

		public List<News> parse(InputStream in) throws XmlPullParserException,
				IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				// With namespace processing off, element names keep their prefix, so every
				// comparison uses the literal "xxl:" names, and ns = null lets require match any
				// namespace.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				parser.setInput(in, null);
				// Moves past the prolog and whitespace to the root start tag; readFeed then throws
				// XmlPullParserException unless that tag is xxl:objectset.
				parser.nextTag();
				return readFeed(parser);
			} finally {
				in.close();
			}
		}

		private List<News> readFeed(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			List<News> entries = new ArrayList<News>();
			parser.require(XmlPullParser.START_TAG, ns, "xxl:objectset");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				// Each xxl:items element replaces the list, so when several appear only the last
				// one's entries are returned; with none, the list is empty.
				if (name.equals("xxl:items")) {
					entries = readNews(parser);
				} else {
					skip(parser);
				}
			}
			return entries;
		}

		private List<News> readNews(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			List<News> news = new ArrayList<News>();

			parser.require(XmlPullParser.START_TAG, ns, "xxl:items");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				// Starts by looking for the entry tag
				if (parser.getName().equals("xxl:news")) {
					// readEntry returns null for incomplete entries, and those are left out.
					News result = readEntry(parser);
					if (result != null)
						news.add(result);
				} else {
					skip(parser);
				}
			}
			return news;
		}

		private News readEntry(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, "xxl:news");
			String title = null;
			String description = null;
			String link = null;
			String imgUrl = null;
			String detailImgUrl = null;
			String preview = "";
			String imgAlt = "";

			int itemId = 0;
			String createdDate = "";

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("xxl:title")) {
					title = readTitle(parser);
				} else if (name.equals("xxl:description")) {
					description = readSummary(parser);
				} else if (name.equals("xxl:morelink")) {
					link = readLink(parser);
				} else if (name.equals("xxl:previewimage")) {
					imgUrl = readImgUrl(parser);

					// Only a non-blank id gets the IMG_URL prefix, and it is not trimmed, so "123"
					// becomes IMG_URL + "123".
					if (imgUrl != null && imgUrl.trim().length() > 0)
						imgUrl = IMG_URL + imgUrl;
				} else if (name.equals("xxl:itemid")) {
					String strItemId = readTag(parser, "xxl:itemid");

					// An id that does not parse as an int is logged and leaves itemId at 0, and
					// that later drops the whole entry.
					if (strItemId != null && strItemId.trim().length() > 0) {
						try {
							itemId = Integer.parseInt(strItemId);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else if (name.equals("xxl:createddate")) {
					createdDate = readTag(parser, "xxl:createddate");
				} else if (name.equals("xxl:userimage1")) {
					detailImgUrl = readTag(parser, "xxl:userimage1");
					if (detailImgUrl != null && detailImgUrl.trim().length() > 0)
						detailImgUrl = IMG_URL + detailImgUrl.trim();
				} else if (name.equals("xxl:userimage1_alt")) {
					imgAlt = readTag(parser, "xxl:userimage1_alt");
					// A blank value or the literal text "null" becomes a single space.
					if (imgAlt == null || imgAlt.trim().length() <= 0 || imgAlt.trim().equalsIgnoreCase("null"))
						imgAlt =" ";
				} else if (name.equals("xxl:preview")) {
					preview = readTag(parser, "xxl:preview");
				} else {
					skip(parser);
				}
			}

			News result = null;
			// Only these three fields decide whether the entry is kept; link, image URLs, date and
			// preview may stay null or empty.
			if (itemId != 0
					&& (title != null && title.trim().length() > 0)
					&& (description != null && description.trim().length() > 0)) {
				result = new News(description, imgUrl, link, title, itemId,
						createdDate, detailImgUrl, preview, imgAlt);
			}

			return result;
		}

		private String readTitle(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, ns, "xxl:title");
			String title = readText(parser);
			parser.require(XmlPullParser.END_TAG, ns, "xxl:title");
			return title;
		}

		private String readLink(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			String link = "";
			parser.require(XmlPullParser.START_TAG, ns, "xxl:morelink");
			link = readText(parser);
			parser.require(XmlPullParser.END_TAG, ns, "xxl:morelink");
			return link;
		}

		private String readImgUrl(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			String url = "";
			parser.require(XmlPullParser.START_TAG, ns, "xxl:previewimage");
			url = readText(parser);
			parser.require(XmlPullParser.END_TAG, ns, "xxl:previewimage");
			return url;
		}

		private String readSummary(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, ns, "xxl:description");
			String summary = readText(parser);
			parser.require(XmlPullParser.END_TAG, ns, "xxl:description");
			return summary;
		}

		private String readTag(XmlPullParser parser, String tagName)
				throws IOException, XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, ns, tagName);
			String summary = readText(parser);
			parser.require(XmlPullParser.END_TAG, ns, tagName);
			return summary;
		}

		// Extracts the text value of the current tag.
		private String readText(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			// An empty element such as <x/> gives END_TAG at once, so "" is returned with the
			// parser already on the end tag. After text, nextTag moves to the next tag, and the
			// caller's require then checks that it is the closing one.
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}

		// Skips tags the parser isn't interested in. Uses depth to handle
		// nested tags. i.e.,
		// if the next tag after a START_TAG isn't a matching END_TAG, it keeps
		// going until it
		// finds the matching END_TAG (as indicated by the value of "depth"
		// being 0).
		private void skip(XmlPullParser parser) throws XmlPullParserException,
				IOException {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				throw new IllegalStateException();
			}
			// Example: on <a><b/></a> depth goes from 1 to 2 at <b>, back to 1 at </b> and to 0 at
			// </a>, leaving the parser on </a>.
			int depth = 1;
			while (depth != 0) {
				switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				}
			}
		}
	}
}
