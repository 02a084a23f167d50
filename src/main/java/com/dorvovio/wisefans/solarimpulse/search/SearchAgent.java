/*
 * Builds a query string with $top, $skip and $format parameters, sends an authenticated GET
 * through HttpURLConnection, and parses the JSON reply into one flat list of typed items. The only
 * state is the handler and the last URL built, so setUrl must come before getResultList, and each
 * setUrl replaces the previous request. The network call blocks. Items keep the reply's order:
 * within each entry of d.results, images first, then videos, news and web pages.
 */
package com.dorvovio.wisefans.solarimpulse.search;

import android.os.Handler;
import android.util.Base64;

import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Runs one page of a web search through the Bing Search API (composite source) and turns the
 * answer into SearchedImage, SearchedVideo, SearchedNews and SearchedWeb items. The caller sets
 * the request with setUrl, then calls getResultList on a worker thread. A query the service
 * rejects as malformed (a special character in the key) sends message 15 to the handler.
 */
public class SearchAgent {
    private static final String TAG = "SearchAgent";

    private static final String SEARCH_URL = "https://api.datamarket.azure.com/Bing/Search/v1/Composite";
    private static final String ACCOUNT_KEY = "YOUR_BING_ACCOUNT_KEY";

    /**
     * Message sent to the handler when the service rejects the key search.
     */
    public static final int MSG_SPECIAL_CHARACTER = 15;

    private Handler mHandler;
    /**
     * Null until setUrl runs; in that case new URL throws and getResultList returns null.
     */
    private String mUrl;

    public SearchAgent(Handler handler) {
        mHandler = handler;
    }

    /**
     * Builds the request. text is already URL-encoded with its words joined by "%20", and type
     * holds the sources joined by "%2B" (for example "Image%2BVideo"); the service wants both
     * quoted.
     */
    public void setUrl(String text, String type, String language, int offset, int limit) {
        // %27 is an encoded single quote, so each value reaches the service quoted; limit becomes
        // $top and offset becomes $skip, so setUrl("solar%20impulse", "Web", "en-US", 20, 10) asks
        // for web results 21 to 30 for the market en-US.
        mUrl = SEARCH_URL + "?Sources=%27" + type + "%27&Query=%27" + text + "%27&Market=%27" + language
                + "%27&$top=" + limit + "&$skip=" + offset + "&$format=json";
    }

    /**
     * @return the results of the request set by setUrl, or null when the request failed
     */
    public ArrayList<SearchedBase> getResultList() {
        String jsonContent;
        try {
            WFLog.getInstance().logD(TAG, mUrl);
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // Each wait is capped at 20 seconds, so a dead connection ends in the catch instead of
            // hanging.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // The same account key is sent as both user name and password of HTTP Basic
            // authentication; NO_WRAP keeps the Base64 text on one line, since a header value
            // cannot hold line breaks.
            String auth = Base64.encodeToString((ACCOUNT_KEY + ":" + ACCOUNT_KEY).getBytes(), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", "Basic " + auth);
            conn.setRequestProperty("Accept", "application/json");
            // getResponseCode sends the request and waits for the status, so network errors
            // surface here and end in the catch.
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                // The service answers 400 to a query it cannot parse, such as one with a quote.
                mHandler.sendEmptyMessage(MSG_SPECIAL_CHARACTER);
                return null;
            }
            // Any other non-200 status is only logged; unlike 400, the handler is not told.
            if (status != HttpURLConnection.HTTP_OK) {
                WFLog.getInstance().logE(TAG, "search failed, status " + status);
                return null;
            }
            jsonContent = Transporter.getInstance().readData(conn.getInputStream());
        } catch (Exception e) {
            // Every exception, timeouts and a bad or null URL included, ends here, and the caller
            // only sees null.
            WFLog.getInstance().logE(TAG, "search failed: " + e.getMessage());
            return null;
        }
        // Parsing runs outside the try, so a reply that is not valid JSON is reported by
        // parseResult, also as null.
        return parseResult(jsonContent);
    }

    /**
     * A missing Image, Video, News or Web array is skipped; missing fields become empty strings
     * through optString or 0 through optInt.
     */
    private ArrayList<SearchedBase> parseResult(String jsonContent) {
        ArrayList<SearchedBase> list = new ArrayList<SearchedBase>();
        try {
            // A reply without d or d.results throws JSONException, so the method returns null
            // rather than an empty list.
            JSONArray results = new JSONObject(jsonContent).getJSONObject("d").getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);

                JSONArray images = result.optJSONArray("Image");
                if (images != null) {
                    for (int j = 0; j < images.length(); j++) {
                        JSONObject obj = images.getJSONObject(j);
                        SearchedImage item = new SearchedImage();
                        item.type = SearchedBase.TYPE_IMAGE;
                        item.id = obj.optString("ID");
                        item.title = obj.optString("Title");
                        // For an image, image is the picture itself and url the page it was found
                        // on.
                        item.image = obj.optString("MediaUrl");
                        item.url = obj.optString("SourceUrl");
                        item.desc = obj.optString("DisplayUrl");
                        item.fullWidth = obj.optInt("Width");
                        item.fullHeight = obj.optInt("Height");
                        JSONObject thumb = obj.optJSONObject("Thumbnail");
                        if (thumb != null) {
                            item.thumbnail = thumb.optString("MediaUrl");
                            item.thumbWidth = thumb.optInt("Width");
                            item.thumbHeight = thumb.optInt("Height");
                        }
                        list.add(item);
                    }
                }

                JSONArray videos = result.optJSONArray("Video");
                if (videos != null) {
                    for (int j = 0; j < videos.length(); j++) {
                        JSONObject obj = videos.getJSONObject(j);
                        SearchedVideo item = new SearchedVideo();
                        item.type = SearchedBase.TYPE_VIDEO;
                        item.id = obj.optString("ID");
                        item.title = obj.optString("Title");
                        // For a video, url is the media itself, unlike an image whose url is its
                        // source page.
                        item.url = obj.optString("MediaUrl");
                        item.desc = obj.optString("DisplayUrl");
                        JSONObject thumb = obj.optJSONObject("Thumbnail");
                        if (thumb != null) {
                            item.thumbnail = thumb.optString("MediaUrl");
                            // image mirrors the thumbnail, so code that shows the image field of
                            // any item also gets a picture for videos.
                            item.image = item.thumbnail;
                            item.thumbWidth = thumb.optInt("Width");
                            item.thumbHeight = thumb.optInt("Height");
                        }
                        list.add(item);
                    }
                }

                JSONArray news = result.optJSONArray("News");
                if (news != null) {
                    for (int j = 0; j < news.length(); j++) {
                        JSONObject obj = news.getJSONObject(j);
                        SearchedNews item = new SearchedNews();
                        item.type = SearchedBase.TYPE_NEWS;
                        item.id = obj.optString("ID");
                        item.title = obj.optString("Title");
                        item.url = obj.optString("Url");
                        item.desc = obj.optString("Description");
                        item.source = obj.optString("Source");
                        item.date2 = obj.optString("Date");
                        list.add(item);
                    }
                }

                JSONArray webs = result.optJSONArray("Web");
                if (webs != null) {
                    for (int j = 0; j < webs.length(); j++) {
                        JSONObject obj = webs.getJSONObject(j);
                        SearchedWeb item = new SearchedWeb();
                        item.type = SearchedBase.TYPE_WEB;
                        item.id = obj.optString("ID");
                        item.title = obj.optString("Title");
                        item.url = obj.optString("Url");
                        item.desc = obj.optString("Description");
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            // One bad element discards the items already parsed: the result is null, not a partial
            // list.
            WFLog.getInstance().logE(TAG, "parse failed: " + e.getMessage());
            return null;
        }
        // Empty, not null, when the reply parses but holds none of the four arrays.
        return list;
    }
}
