package com.dorvovio.wisefans.solarimpulse.model.task;

import android.content.Context;
import com.dorvovio.wisefans.solarimpulse.club.model.Partner;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.livesolar.LiveSolar;
import com.dorvovio.wisefans.solarimpulse.media.util.ImportFile;
import com.dorvovio.wisefans.solarimpulse.model.vo.Cast;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.model.vo.OtherStaffVO;
import com.dorvovio.wisefans.solarimpulse.util.FileCache;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transporter {

	public interface OnLoadNewsListener {
		public void onGotNews(News news);
	}

	/**
	 * Returns an empty list, never null, when the request fails or the body is null; the
	 * lastUpdatedTime sent is the one stored by the previous successful parse.
	 */
	public List<News> getNewsDataFromGooglePlus(final Context context, int categoryid, int limit, int offset) {
		long time = System.currentTimeMillis();
		List<News> results = new ArrayList<News>();

		String jsonContent = null;
		long update_time = WebServiceConfig.getNewsLastUpdatedTime(context);
		String url = null;
		// A categoryid of -1 means no category filter, so categoryId is left out of the query.
		if (categoryid == -1) {
			url = WebServiceConfig.GET_NEWS_GOOGLE_PLUS_URL + "?lastUpdatedTime=" + update_time + "&limit=" + limit
					+ "&offset=" + offset + "&lang=" + Utils.getLanguageforRequest();
		} else {
			url = WebServiceConfig.GET_NEWS_GOOGLE_PLUS_URL + "?lastUpdatedTime=" + update_time + "&limit=" + limit
					+ "&offset=" + offset + "&categoryId=" + categoryid + "&lang=" + Utils.getLanguageforRequest();
		}
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonContent == null) {
			results = new ArrayList<News>();
		} else {
			List<News> resultList = parseNewsFromGooglePlusJson(context, jsonContent, update_time);
			results = resultList;
			ALog.d("Transporter", "getNewsDataFromGooglePlus, count=" + resultList.size() + ", time="
					+ (System.currentTimeMillis() - time));
		}

		return results;
	}

	private List<News> parseNewsFromGooglePlusJson(Context context, String jsonContent, long update_time) {
		String lang = Utils.getLanguageforRequest();
		List<News> newsList = new ArrayList<News>();
		try {
			JSONObject json = new JSONObject(jsonContent);
			// A missing or non-numeric "code" throws and the whole response yields an empty list;
			// any nonzero code is treated as failure and nothing is stored or parsed.
			int code = json.getInt("code");
			if (code != 0) {
				WFLog.getInstance().logD("get news fail");
			} else {
				if (json.has("lastUpdatedTime")) {
					// The server's lastUpdatedTime is persisted before items are parsed, so a
					// later parse error still moves the timestamp forward and those items are not
					// requested again.
					WebServiceConfig.setNewsLastUpdatedTime(context, json.getLong("lastUpdatedTime"));
				}
				if (json.has("results")) {
					JSONArray newsJsonArr = json.getJSONArray("results");
					for (int i = 0; i < newsJsonArr.length(); i++) {
						JSONObject subJson = newsJsonArr.getJSONObject(i);
						News news = new News();
						// Feed items have string ids only, so -1 marks the numeric id as absent
						// and newsIdStr is the key.
						news.newsId = -1;

						// Any required field missing in one item throws and aborts the loop, so
						// items already parsed are returned but all later ones are dropped.
						news.newsIdStr = subJson.getString("id");
						JSONObject obj = subJson.getJSONObject("object");
						news.content = obj.getString("content").trim();

						if (obj.has("replies")) {
							JSONObject replies = obj.getJSONObject("replies");
							news.commentCount = replies.getInt("totalItems");
						}

						if (obj.has("plusoners")) {
							JSONObject plusoners = obj.getJSONObject("plusoners");
							news.likeCount = plusoners.getInt("totalItems");
						}

						if (obj.has("resharers")) {
							JSONObject resharers = obj.getJSONObject("resharers");
							news.shareCount = resharers.getInt("totalItems");
						}

						// Only the first attachment is examined: its "image" url wins, otherwise
						// the first thumbnail's image url; if neither exists thumbnail stays
						// unset.
						if (obj.has("attachments")) {
							JSONArray attachments = obj.getJSONArray("attachments");
							if (attachments != null && attachments.length() > 0
									&& attachments.getJSONObject(0).has("image")) {
								JSONObject image = attachments.getJSONObject(0).getJSONObject("image");
								news.thumbnail = image.getString("url");
							} else if (attachments != null && attachments.length() > 0
									&& attachments.getJSONObject(0).has("thumbnails")) {
								JSONArray thumbnails = attachments.getJSONObject(0).getJSONArray("thumbnails");
								if (thumbnails != null && thumbnails.length() > 0) {
									JSONObject image = thumbnails.getJSONObject(0).getJSONObject("image");
									if (image != null) {
										news.thumbnail = image.getString("url");
									}
								}
							}
						}
						news.newsDetailUrl = subJson.getString("url");

						news.createdDate = subJson.getString("updated");
						news.title = subJson.getString("title");
						// Category 0 tags items from this feed and 1 tags Twitter items;
						// parseNewsJson takes the category from the server instead.
						news.category = 0;
						news.lang = lang;
						newsList.add(news);
					}
				}

			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newsList;
	}

	/**
	 * Same contract as the Google+ fetch: failures give an empty list and no listener is passed,
	 * so items are only returned, not pushed.
	 */
	public List<News> getNewsDataFromTwitter(final Context context, int categoryid, int limit, int offset) {
		long time = System.currentTimeMillis();
		List<News> results = new ArrayList<News>();

		String jsonContent = null;
		long update_time = WebServiceConfig.getNewsLastUpdatedTime(context);
		String url = null;
		if (categoryid == -1) {
			url = WebServiceConfig.GET_NEWS_TWEETS_URL + "?lastUpdatedTime=" + update_time + "&limit=" + limit
					+ "&offset=" + offset + "&lang=" + Utils.getLanguageforRequest();
		} else {
			url = WebServiceConfig.GET_NEWS_TWEETS_URL + "?lastUpdatedTime=" + update_time + "&limit=" + limit
					+ "&offset=" + offset + "&categoryId=" + categoryid + "&lang=" + Utils.getLanguageforRequest();
		}
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);
		if (jsonContent == null) {
			results = new ArrayList<News>();
		} else {
			List<News> resultList = parseNewsFromTwitterJson(context, jsonContent, update_time, null);
			results = resultList;
			ALog.d("Transporter", "getNewsDataFromTwitter, count=" + resultList.size() + ", time="
					+ (System.currentTimeMillis() - time));
		}

		return results;
	}

	/**
	 * Each parsed item is also sent to listener when one is given, in array order and before the
	 * list is returned.
	 */
	private List<News> parseNewsFromTwitterJson(Context context, String jsonContent, long update_time,
			OnLoadNewsListener listener) {
		String lang = Utils.getLanguageforRequest();
		List<News> newsList = new ArrayList<News>();
		try {
			JSONObject json = new JSONObject(jsonContent);
			int code = json.getInt("code");
			if (code != 0) {
				WFLog.getInstance().logD("get news fail");
			} else {
				// Context is checked here because the listener path can run without one; the
				// stored timestamp is only advanced on a successful response, so a failed call
				// retries with the old value next time.
				if (json.has("lastUpdatedTime") && context != null) {
					WebServiceConfig.setNewsLastUpdatedTime(context, json.getLong("lastUpdatedTime"));
				}
				if (json.has("results")) {
					JSONArray newsJsonArr = json.getJSONArray("results");
					for (int i = 0; i < newsJsonArr.length(); i++) {
						JSONObject subJson = newsJsonArr.getJSONObject(i);
						if (subJson == null) {
							continue;
						}

						News news = new News();
						news.newsId = -1;

						news.newsIdStr = subJson.getString("id_str");
						news.content = subJson.getString("text").trim();

						news.createdDate = subJson.getString("created_at");

						news.likeCount = subJson.getInt("favorite_count");
						news.shareCount = subJson.getInt("retweet_count");
						news.commentCount = 0;

						JSONObject entities = subJson.getJSONObject("entities");
						if (entities.has("media")) {
							JSONArray media = entities.getJSONArray("media");
							if (media != null && media.length() > 0) {
								JSONObject obj = media.getJSONObject(0);
								news.thumbnail = obj.getString("media_url");
							}
						}
						news.category = 1;
						news.lang = lang;
						// Twitter items carry no link of their own, so the detail URL is built
						// from id_str; the string id is used because numeric tweet ids can exceed
						// what a double-backed JSON number keeps exactly.
						news.newsDetailUrl = "https://twitter.com/solarimpulse/status/" + news.newsIdStr;
						newsList.add(news);
						if (null != listener) {
							listener.onGotNews(news);// send notification
						}
					}
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newsList;
	}

	/**
	 * Fetches the server's own news; on any failure the result is an empty list.
	 */
	public List<News> getNewsData(final Context context, int categoryid, int limit, int offset) {
		List<News> results = new ArrayList<News>();

		String jsonContent = null;
		long update_time = WebServiceConfig.getNewsLastUpdatedTime(context);
		String url = null;
		if (categoryid == -1) {
			url = WebServiceConfig.GET_NEWS_URL + "?lastUpdatedTime=" + update_time + "&limit=" + limit + "&offset="
					+ offset + "&lang=" + Utils.getLanguageforRequest();
		} else {
			url = WebServiceConfig.GET_NEWS_URL + "?lastUpdatedTime=" + update_time + "&limit=" + limit + "&offset="
					+ offset + "&categoryId=" + categoryid + "&lang=" + Utils.getLanguageforRequest();
		}
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);
		if (jsonContent == null) {
			results = new ArrayList<News>();
		} else {
			List<News> resultList = parseNewsJson(context, jsonContent, update_time);
			results = resultList;
		}

		return results;
	}

	private List<News> parseNewsJson(Context context, String jsonContent, long update_time) {
		String lang = Utils.getLanguageforRequest();
		List<News> newsList = new ArrayList<News>();
		try {
			JSONObject json = new JSONObject(jsonContent);
			int code = json.getInt("code");
			if (code != 0) {
				WFLog.getInstance().logD("get news fail");
			} else {
				if (json.has("lastUpdatedTime")) {
					WebServiceConfig.setNewsLastUpdatedTime(context, json.getLong("lastUpdatedTime"));
				}
				if (json.has("results")) {
					JSONObject resultsJson = json.getJSONObject("results");
					if (resultsJson.has("items")) {
						JSONArray newsJsonArr = resultsJson.getJSONArray("items");
						for (int i = 0; i < newsJsonArr.length(); i++) {
							JSONObject subJson = newsJsonArr.getJSONObject(i);
							// Only items whose status is "Activated" (any case) are kept; a
							// missing status throws and ends parsing for the rest of the array.
							if (subJson != null && subJson.getString("status").equalsIgnoreCase("Activated")) {
								News news = new News();
								news.newsId = subJson.getInt("newId");
								news.content = subJson.getString("summary").trim();
								news.thumbnail = subJson.getString("imageUrl");
								news.newsDetailUrl = subJson.getString("htmlUrl");
								news.createdDate = subJson.getString("updatedAt");
								news.title = subJson.getString("title");
								news.category = subJson.getInt("categoryId");
								news.lang = lang;
								newsList.add(news);
							}
						}
					}
				}

			}
		} catch (JSONException je) {
			WFLog.getInstance().logE("JSONException: " + je.toString());
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file." + e.toString());
		}

		return newsList;
	}

	// cast
	public List<Cast> getCastData(final Context context, String category) {
		List<Cast> results = new ArrayList<Cast>();

		String jsonContent = null;
		// Zero is always sent as updatedTime, so the full list is requested each time rather than
		// changes since a previous call.
		long update_time = 0;
		String url = WebServiceConfig.GET_CAST_URL + "?os_name=" + "Android" + "&updatedTime=" + update_time
				+ "&lang=" + Utils.getLanguageforRequest() + "&limit=100&offset=0&category=" + category;
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);
		if (jsonContent == null) {
			results = new ArrayList<Cast>();
		} else {
			List<Cast> resultList = parseCastJson(context, jsonContent, update_time, null);
			results = resultList;
		}

		return results;
	}

	public List<FansCheering> getAllFansCheeringData(final Context context, int limit, int offset) {
		List<FansCheering> results = new ArrayList<FansCheering>();

		String jsonContent = null;
		long update_time = 0;
		String url = WebServiceConfig.GET_FANSCHEERING_URL + "?os_name=" + "Android" + "&updatedTime="
				+ update_time + "&lang=" + Utils.getLanguageforRequest() + "&limit=" + limit + "&offset=" + offset;
		try {
			// Fan cheering requests go through the session-token variant, unlike the public feeds
			// above.
			jsonContent = this.getWFDataWithSessionToken(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);
		if (jsonContent == null) {
			results = new ArrayList<FansCheering>();
		} else {
			List<FansCheering> resultList = this.parseFansCheeringJson(context, jsonContent, update_time);
			results = resultList;
		}

		return results;
	}

	public List<FansCheering> getFansCheeringDataByUser(final Context context, int userId, int limit, int offset) {
		List<FansCheering> results = new ArrayList<FansCheering>();

		String jsonContent = null;
		long update_time = 0;
		String url = WebServiceConfig.GET_FANSCHEERING_URL + "?os_name=" + "Android" + "&updatedTime="
				+ update_time + "&lang=" + Utils.getLanguageforRequest() + "&limit=" + limit + "&offset=" + offset
				+ "&userId=" + userId;
		try {
			jsonContent = this.getWFDataWithSessionToken(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);
		if (jsonContent == null) {
			results = new ArrayList<FansCheering>();
		} else {
			List<FansCheering> resultList = this.parseFansCheeringJson(context, jsonContent, update_time);
			results = resultList;
		}

		return results;
	}

	public List<Object> getHomeData() {
		List<Object> results = new ArrayList<Object>();
		String jsonContent = null;
		try {
			// The current time is appended as "v" so each request has a distinct URL and no cached
			// response is reused.
			InputStream in = ImportFile.fetchHttpStreamByGet(WebServiceConfig.getHomeURL() + "?v="
					+ System.currentTimeMillis());
			jsonContent = convertStreamToString(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonContent == null) {
			results = new ArrayList<Object>();
		} else {
			// The body is cached to "home_data" only when it contains "videos", so an error body
			// does not overwrite the last good copy.
			if (jsonContent.contains("videos")) {
				FileCache.writeStringAsFile("home_data", jsonContent);
			}
			List<Object> resultList = parseHomeJson(jsonContent);
			results = resultList;
		}

		return results;
	}

	public List<LiveSolar> getLiveTvData() {
		List<LiveSolar> results = new ArrayList<LiveSolar>();
		try {
			InputStream in = ImportFile.fetchHttpStreamByGet(WebServiceConfig.getLiveTvURL() + "?v="
					+ System.currentTimeMillis());
			String jsonContent = convertStreamToString(in);
			if (jsonContent != null) {
				// This endpoint returns a bare JSON array; any parse error drops all entries and
				// an empty list is returned.
				JSONArray array = new JSONArray(jsonContent);
				for (int idx = 0; idx < array.length(); idx++) {
					JSONObject obj = array.getJSONObject(idx);
					// Entries without a status or not "activated" (any case) are skipped.
					if (obj.has("status") && "activated".equalsIgnoreCase(obj.getString("status"))) {
						LiveSolar solar = new LiveSolar();
						solar.setTitle(obj.getString("nameVideo"));
						solar.setUrl(obj.getString("urlVideoLink"));
						results.add(solar);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	public List<Partner> getPartners() {
		List<Partner> results = new ArrayList<Partner>();

		String jsonContent = null;
		long update_time = 0;
		String url = WebServiceConfig.PARTNERS_URL + "?os_name=" + "Android" + "&updatedTime=" + update_time
				+ "&limit=" + 500 + "&lang=" + Utils.getLanguageforRequest();
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonContent == null) {
			results = new ArrayList<Partner>();
		} else {
			List<Partner> resultList = parsePartnersJson(jsonContent);
			results = resultList;
		}

		return results;
	}

	public List<Partner> parsePartnersJson(String json) {
		List<Partner> result = new ArrayList<Partner>();
		// A null input gives an empty list rather than an error.
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.has("data")) {
					JSONArray arr = obj.getJSONArray("data");
					int size = arr.length();
					JSONObject temp;
					Partner partner;
					for (int idx = 0; idx < size; idx++) {
						temp = arr.getJSONObject(idx);
						// A missing status or other field throws and stops parsing; partners added
						// before that are still returned.
						if ("activated".equalsIgnoreCase(temp.getString("status"))) {
							partner = new Partner();
							partner.setEventId(temp.getString("eventId"));
							partner.setEventName(temp.getString("eventName"));
							partner.setPartnerId(temp.getString("partnerId"));
							partner.setPartnerName(temp.getString("partnerName"));
							partner.setPartnerThumbnail(temp.getString("partnerThumbnail"));
							partner.setPartnerBiography(temp.getString("partnerBiography"));
							partner.setPartnerBiographyUrl(temp.getString("partnerBiographyUrl"));
							partner.setStatus(temp.getString("status"));
							partner.setCreatedTime(temp.getString("createdTime"));
							partner.setUpdatedTime(temp.getString("updatedTime"));
							result.add(partner);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@SuppressWarnings("resource")
	private String convertStreamToString(InputStream is) {
		String s = "";
		try {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// stream as one token; an empty stream throws NoSuchElementException and yields ""
			// instead. The Scanner and stream are never closed here.
			s = new java.util.Scanner(is).useDelimiter("\\A").next();
		} catch (java.util.NoSuchElementException e) {
			return "";
		}
		return s;
	}

	public List<OtherStaffVO> getOtherStaffData(final Context context) {
		List<OtherStaffVO> results = new ArrayList<OtherStaffVO>();

		String jsonContent = null;
		long update_time = 0;
		String url = WebServiceConfig.GET_TECH_COMMITTEE_URL + "?os_name=" + "Android" + "&updatedTime="
				+ update_time + "&lang=" + Utils.getLanguageforRequest()
				+ "&limit=50&offset=0&category=otherstaff";
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);
		if (jsonContent == null) {
			results = new ArrayList<OtherStaffVO>();
		} else {
			List<OtherStaffVO> resultList = parseOtherStaffJson(context, jsonContent, update_time);
			results = resultList;
		}

		return results;
	}
}
