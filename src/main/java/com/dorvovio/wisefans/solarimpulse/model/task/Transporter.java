/*
 * Fetches and sends the app's server data over HTTP and turns the JSON replies into model objects.
 * Public fetch methods build a URL from WebServiceConfig constants plus query parameters such as
 * updatedTime, limit, offset and lang. They send it through getWFData, getWFDataWithSessionToken,
 * getJsonWithURLConnection or getJsonWithHttpGet, then hand the body to a parse method that
 * returns lists or single objects. Writes go through postWFData, putWFData or hand-built DELETE
 * requests that carry the X_WF_* headers, adding the session token when the call acts for the
 * signed-in user. Several parsers store sync flags and last-updated times in WebServiceConfig that
 * later requests send back, and the shared instance keeps the last Twitter error, rate-limit
 * header and comment count for callers to read after a call.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import android.content.Context;
import android.util.Log;
import com.dorvovio.sharing.tw.TWUtils;
import com.dorvovio.wisefans.solarimpulse.club.model.About;
import com.dorvovio.wisefans.solarimpulse.club.model.Champion;
import com.dorvovio.wisefans.solarimpulse.club.model.Cup;
import com.dorvovio.wisefans.solarimpulse.club.model.Partner;
import com.dorvovio.wisefans.solarimpulse.club.model.Title;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.livecomment.item.TwitterHashtag;
import com.dorvovio.wisefans.solarimpulse.livesolar.LiveSolar;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Season;
import com.dorvovio.wisefans.solarimpulse.match.model.Team;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.media.CategoryItem;
import com.dorvovio.wisefans.solarimpulse.media.MediaItem;
import com.dorvovio.wisefans.solarimpulse.media.util.ImportFile;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.Candidate;
import com.dorvovio.wisefans.solarimpulse.model.vo.Cast;
import com.dorvovio.wisefans.solarimpulse.model.vo.Coaches;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.ConfigVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.MoreAppVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.model.vo.NewsCategory;
import com.dorvovio.wisefans.solarimpulse.model.vo.OtherStaffVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Feed;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Html;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;
import com.dorvovio.wisefans.solarimpulse.util.FileCache;
import com.dorvovio.wisefans.solarimpulse.util.HttpDeleteWithBody;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFException;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Besides constants, the only state is twError, twRateLimit, wfCommentCount and baseUrl; the first
 * three are overwritten by the calls that set them, so a caller must read them right after its own
 * call on the shared instance.
 */
public class Transporter {
  /**
   * Log tag prefix; getTwitterHashtag appends its method name to it for the debug line.
   */
  private final String TAG = "Transporter";

  /**
   * Public message texts for login, registration, like and lookup failures. ERROR_CONNECTION has
   * the same text as the "Connection error" literal that the login, register and link methods
   * below write into WFUser.errorMsg.
   */
  public static final String LOGIN_ERROR_USERNAME_PASS_INCORRECT = "Login failed. The username(or email) or password you entered were incorrect";

  public static final String REGISTER_ERROR_USERNAME = "Username must be 5-40 characters in length. It can contain alphanumeric characters, underscore (_), at(@), or dot(.) sign";

  public static final String REGISTER_ERROR_USERNAME_EXISTS = "LogonID already exists, please re-enter LogonID";

  public static final String REGISTER_ERROR_FULLNAME = "The full name must be no larger than 50 characters long";

  public static final String REGISTER_ERROR_EMAIL_EXISTS = "The given email address is already registered.";

  public static final String REGISTER_ERROR_PHONE_IN_USED = "The provided phone number is already used";

  public static final String REGISTER_ERROR_PHONE_WRONG_FORMAT = "The phone number must be in the following format: +XX XX XXX XXXX";

  public static final String REGISTER_ERROR_AUTHENTICATION = "Authentication failed due to system error";

  public static final String ERROR_CONNECTION = "Connection error";

  public static final String ERROR_LIKED = "You have liked this object";

  public static final String ERROR_NOTLIKED = "Like doesn't exist";

  public static final String ERROR_OBJECT_NOT_FOUND = "Object doesn't exist";


  /**
   * The single shared instance, created on the first getInstance call.
   */
  private static Transporter instance = null;

  /**
   * Text of the last Twitter error. It starts as the empty string, getTwitterPostList sets it to
   * null before each direct Twitter fetch, and getTwError returns it.
   */
  private String twError = "";

  /**
   * Holds the X-Ratelimit-Reset header of the last getJsonWithURLConnection reply whose input
   * stream raised FileNotFoundException. It is set to null at the start of each read attempt
   * there, so it is non-null only after such an error reply.
   */
  private String twRateLimit = "";

  /**
   * Total comment count from the last getWFCommentList call: -1 once a reply arrives without a
   * count or with no body, otherwise the server's count; getWFCommentCount returns it.
   */
  private int wfCommentCount = 0;

   /**
    * Prefix for the paths given to get and post. Only the one-argument constructor sets it, and
    * getInstance uses the no-argument constructor, so on the shared instance it is unset unless
    * code in the same package assigns it.
    */
   String baseUrl;

  /**
   * Private, so outside code obtains the object through getInstance.
   */
  private Transporter() {

  }

  /**
   * Only reachable from inside this class; it fixes the base URL that get and post put in front of
   * their paths.
   */
  private Transporter(String baseUrl) {
      this.baseUrl = baseUrl;
  }


  public static Transporter getInstance() {
    // Created on the first call without any locking, then the same object is returned on every
    // later call.
    if (null == instance) {
      instance = new Transporter();
    }
    return instance;
  }


  public HttpClient getHttpClient() {
    // The client used by most requests here: 20 000 ms to connect and 20 000 ms of silence allowed
    // per read.
    return _getHttpClient(20000);
  }


  public HttpClient getHttpClientLongTimeOut() {
    // Same settings with 80 000 ms limits, for requests that may take longer than the standard
    // client allows.
    return _getHttpClient(80000);
  }


  /**
   * Creates a new HTTP/1.1 client with UTF-8 content charset and the given
   * connection and socket timeout.
   */
  private HttpClient _getHttpClient(int timeOut) {
    // Each call builds a fresh DefaultHttpClient, so clients share no connection pool and no
    // cookie store between requests.
    try {
      HttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");
      HttpConnectionParams.setConnectionTimeout(params, timeOut);
      // The same value bounds the connection attempt and each wait for data on the socket, so a
      // slow but steady transfer can run longer than timeOut in total.
      HttpConnectionParams.setSoTimeout(params, timeOut);

      return new DefaultHttpClient(params);
    } catch (Exception e) {
      // If setting the parameters fails, a client with library defaults is returned, so callers
      // never get null from here.
      return new DefaultHttpClient();
    }

  }


  /**
   * @return null if the data could not be fetched. Or list of data
   */
  public List<TwitterHashtag> getTwitterHashtag() {
    String jsonContent = null;

    String apiGetTwHashtag = WebServiceConfig.getTwitterHashtag();
    // Adding v with the current time in milliseconds makes each request URL different, so a cache
    // between the app and the server cannot answer with an older copy.
    String url = apiGetTwHashtag.concat("?v=" + System.currentTimeMillis());

    try {
      // A fetch error is only printed; jsonContent stays null and the method returns null, which
      // is how a caller tells a failed fetch from an empty hashtag list.
      jsonContent = getWFData(url, "application/json");
      WFLog.getInstance().logD(TAG.concat(
          ".getTwitterHashtag"), "DevA: jsonContent=" + jsonContent);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (null == jsonContent) {
      return null;
    } else {
      // A parse failure does not give null: parseTwitterHashtag returns the hashtags read before
      // the error, possibly none.
      return parseTwitterHashtag(jsonContent);
    }
  }


  /**
   * Expects a top-level JSON array of objects that each have all seven keys read below. A missing
   * key throws JSONException, which ends the loop and returns the hashtags already added; a body
   * that is not an array returns an empty list.
   */
  private List<TwitterHashtag> parseTwitterHashtag(String jsonContent) {
    List<TwitterHashtag> hashtagList = new ArrayList<TwitterHashtag>();
    try {
      JSONArray hashtags = new JSONArray(jsonContent);
      int size = hashtags.length();

      for (int idx = 0; idx < size; idx++) {
        JSONObject obj = hashtags.getJSONObject(idx);
        String tag = obj.getString("hashtag");
        String topic = obj.getString("topic");
        String startDate = obj.getString("startDate");
        String endDate = obj.getString("endDate");
        String status = obj.getString("status");
        String twitterName = obj.getString("twitterName");
        String referenceLink = obj.getString("referenceLink");
        // The tag and topic go into the constructor; the dates, status, account name and link are
        // set afterwards as plain strings without parsing.
        TwitterHashtag hashtag = new TwitterHashtag(tag, topic);
        hashtag.setStartDate(startDate);
        hashtag.setEndDate(endDate);
        hashtag.setStatus(status);
        hashtag.setTwitterName(twitterName);
        hashtag.setReferenceLink(referenceLink);
        hashtagList.add(hashtag);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return hashtagList;
  }


  /**
   * Reads the home document into a mixed list whose entries are told apart by type. A MediaItem
   * video, a CategoryItem album and a PlayerVO person appear only when their keys exist. Then come
   * exactly one slot each for profile (Cast), news (News) and match (Match), holding null when the
   * key, language entry or array is absent. About and FansCheering follow only when present. A
   * JSONException stops parsing and returns what was added so far.
   */
  public List<Object> parseHomeJson(String jsonContent) {
    // The request language picks the per-language arrays under profiles, news, multiMatches and
    // aboutus, so one document gives different entries for each app language.
    String lang = Utils.getLanguageforRequest();
    List<Object> dataList = new ArrayList<Object>();

    try {
      JSONObject json = new JSONObject(jsonContent);

      if (json.has("videos")) {
        JSONArray videoJsonArr = json.getJSONArray("videos");
        // Only the first video is used; an empty array makes getJSONObject(0) throw, which ends
        // parsing with nothing after this point added.
        JSONObject videoJsonObj = videoJsonArr.getJSONObject(0);

        MediaItem videoObj = new MediaItem();
        videoObj.id = videoJsonObj.getString("id");
        videoObj.title = videoJsonObj.getString("title");
        videoObj.description = videoJsonObj.getString("description");
        videoObj.filename = videoJsonObj.getString("filename");
        videoObj.hashCode = videoJsonObj.getString("hashCode");
        videoObj.width = videoJsonObj.getInt("width");
        videoObj.height = videoJsonObj.getInt("height");
        videoObj.albumID = videoJsonObj.getString("album_id");
        videoObj.url = videoJsonObj.getString("url");
        videoObj.urlThumbnail = videoJsonObj.getString("thumb_url");

        // The server's createdAt and updatedAt strings are converted by Utils.convertWFDateToLong,
        // which defines the accepted format.
        videoObj.createdAt = Utils.convertWFDateToLong(videoJsonObj.getString("createdAt"));
        videoObj.updatedAt = Utils.convertWFDateToLong(videoJsonObj.getString("updatedAt"));
        // The fixed type string marks this MediaItem as a video for code that reads the list.
        videoObj.type = "video";
        dataList.add(videoObj);
      }

      if (json.has("photos")) {
        JSONArray photoJsonArr = json.getJSONArray("photos");
        JSONObject photoJsonObj = photoJsonArr.getJSONObject(0);
        CategoryItem photoObj = new CategoryItem();
        photoObj.id = photoJsonObj.getString("id");
        // title goes into name, thumb_url into thumb_url, and the full url into the thumbnail
        // field.
        photoObj.name = photoJsonObj.getString("title");
        photoObj.thumb_url = photoJsonObj.getString("thumb_url");
        photoObj.thumbnail = photoJsonObj.getString("url");
        photoObj.createdAt = Utils.convertWFDateToLong(photoJsonObj.getString("createdAt"));
        photoObj.updatedAt = Utils.convertWFDateToLong(photoJsonObj.getString("updatedAt"));

        dataList.add(photoObj);
      }

      if (json.has("persons")) {
        JSONArray socialJsonArr = json.getJSONArray("persons");
        JSONObject socialJsonObj = socialJsonArr.getJSONObject(0);

        PlayerVO socialObj = new PlayerVO();
        socialObj.id = socialJsonObj.getString("id");
        socialObj.name = socialJsonObj.getString("name");
        socialObj.popular_name = socialJsonObj.getString("popularName");
        // position and biographyUrl are optional; every other key read in this block is required,
        // and a missing one ends the whole parse.
        if (socialJsonObj.has("position")) {
          socialObj.position = socialJsonObj.getString("position");
        }
        socialObj.image = socialJsonObj.getString("image_url");
        socialObj.biography = socialJsonObj.getString("biography");
        if (socialJsonObj.has("biographyUrl")) {
          socialObj.biographyUrl = socialJsonObj.getString("biographyUrl");
        }
        socialObj.facebook = socialJsonObj.getString("facebookLink");
        socialObj.twitter = socialJsonObj.getString("twitterLink");
        socialObj.latest_post_time = Utils.convertWFDateToLong(socialJsonObj.getString("updatedAt"));

        dataList.add(socialObj);
      }

      // From here a null placeholder is added whenever the data is absent, so the profile slot
      // exists in every complete parse, unlike the three optional items above.
      if (json.has("profiles")) {
        JSONObject jsonProfile = json.getJSONObject("profiles");
        if (!jsonProfile.has(lang)) {
          dataList.add(null);
        } else {
          JSONArray bioJsonArr = jsonProfile.getJSONArray(lang);
          if (bioJsonArr.length() > 0) {
            JSONObject bioJsonObj = bioJsonArr.getJSONObject(0);
            Cast bioObj = new Cast();
            bioObj.castId = bioJsonObj.getInt("id");
            bioObj.castName = bioJsonObj.getString("popularName");
            // popularName is preferred and an empty one falls back to name, e.g. popularName ""
            // with name "Player A" gives castName "Player A".
            if (bioObj.castName == null || bioObj.castName.length() == 0) {
              bioObj.castName = bioJsonObj.getString("name");
            }
            bioObj.castPosition = bioJsonObj.getString("position");
            bioObj.thumbnail = bioJsonObj.getString("photoUrl");
            if (bioJsonObj.has("htmlUrl")) {
              bioObj.castHtmlUrl = bioJsonObj.getString("htmlUrl");
            }
            dataList.add(bioObj);
          } else {
            dataList.add(null);
          }
        }
      } else {
        dataList.add(null);
      }

      // News gets the same single slot: the first item for the current language, or null when the
      // key, the language entry or the items are absent.
      if (json.has("news")) {
        JSONObject newsJsonObj = json.getJSONObject("news");
        if (newsJsonObj == null) {
          dataList.add(null);
        } else if (newsJsonObj.has(lang)) {
          JSONArray newsJsonArray = newsJsonObj.getJSONArray(lang);
          if (newsJsonArray == null || newsJsonArray.length() <= 0) {
            dataList.add(null);
          } else {
            JSONObject newsJsonObjItem = newsJsonArray.getJSONObject(0);
            News newsObj = new News();
            newsObj.newsDetailUrl = newsJsonObjItem.getString("htmlUrl");
            newsObj.title = newsJsonObjItem.getString("title");
            newsObj.thumbnail = newsJsonObjItem.getString("imageUrl");
            newsObj.content = newsJsonObjItem.getString("summary");
            // The id key in this payload is newId and must be an int; updatedAt is stored as the
            // creation date string.
            newsObj.newsId = newsJsonObjItem.getInt("newId");
            newsObj.createdDate = newsJsonObjItem.getString("updatedAt");
            dataList.add(newsObj);
          }
        } else {
          dataList.add(null);

        }

      } else {
        dataList.add(null);
      }

      // The match slot follows the same rule. ratio is trimmed and any run of whitespace inside
      // becomes one space, e.g. " 2 \n - 1 " becomes "2 - 1".
      if (json.has("multiMatches")) {
        JSONObject matchJson = json.getJSONObject("multiMatches");
        if (matchJson.has(lang)) {
          JSONArray matchJsonArrayLang = matchJson.getJSONArray(lang);
          if (matchJsonArrayLang != null && matchJsonArrayLang.length() > 0) {
            JSONObject matchJsonLang = matchJsonArrayLang.getJSONObject(0);
            Match matchObj = new Match();
            matchObj.setId(matchJsonLang.getString("matchId"));
            matchObj.setRatio(matchJsonLang.getString("ratio")
                .trim()
                .replaceAll("\\s+", " "));
            matchObj.setUpdatedTime(matchJsonLang.getString("updatedAt"));
            matchObj.setStartTime(matchJsonLang.getString("startAt"));
            matchObj.setGMT(matchJsonLang.getString("GMT"));

            // The home and away objects are each required with name and logo; a missing one ends
            // the parse before the match is added.
            Team teamHome = new Team();
            teamHome.setName(matchJsonLang.getJSONObject("home")
                .getString("name"));
            teamHome.setLogoLink(matchJsonLang.getJSONObject("home").getString("logo"));
            matchObj.setTeamHome(teamHome);

            Team teamAway = new Team();
            teamAway.setName(matchJsonLang.getJSONObject("away")
                .getString("name"));
            teamAway.setLogoLink(matchJsonLang.getJSONObject("away").getString("logo"));
            matchObj.setTeamAway(teamAway);

            matchObj.setStadium(matchJsonLang.getString("stadium"));
            matchObj.setTourname(matchJsonLang.getString("tournamentName"));

            dataList.add(matchObj);
          } else {
            dataList.add(null);
          }
        } else {
          dataList.add(null);
        }
      } else {
        dataList.add(null);
      }

      // Unlike the three slots above, a missing aboutus key, language entry or empty array adds
      // nothing, so the list length depends on these last two sections.
      if (json.has("aboutus")) {
        JSONObject jsonAbout = json.getJSONObject("aboutus");
        if (jsonAbout.has(lang)) {

          JSONArray aboutJsonArr = jsonAbout.getJSONArray(lang);
          if (aboutJsonArr != null && aboutJsonArr.length() > 0) {
            JSONObject aboutJsonObj = aboutJsonArr.getJSONObject(0);
            if (aboutJsonObj != null) {
              About aboutObj = new About();
              aboutObj.setTitle(aboutJsonObj.getString("title"));
              // The About content field receives the htmlUrl value here, as in parseAboutJson.
              aboutObj.setContent(aboutJsonObj.getString("htmlUrl"));
              aboutObj.setUpdatedAt(aboutJsonObj.getString("updatedAt"));
              aboutObj.setCreatedAt(aboutJsonObj.getString("createdAt"));
              dataList.add(aboutObj);
            }

          }
        }
      }

      // Get fan cheering
      if (json.has("posts")) {
        // Only the first post is turned into a FansCheering; postBy is optional and fills the
        // avatar and user name when present.
        JSONArray jsonCheering = json.getJSONArray("posts");
        JSONObject jsonItem = jsonCheering.getJSONObject(0);
        if (jsonItem != null) {
          FansCheering fansCheering = new FansCheering();
          fansCheering.likeCount = jsonItem.getInt("likeNo");
          fansCheering.commentCount = jsonItem.getInt("commentNo");
          fansCheering.postImageUrl = jsonItem.getString("message");
          fansCheering.createdTime = jsonItem.getString("createdAt");
          if (jsonItem.has("postBy")) {
            JSONObject postby = jsonItem.getJSONObject("postBy");
            fansCheering.avatarUrl = postby.getString("photo");
            fansCheering.userName = postby.getString("username");
          }

          dataList.add(fansCheering);
        }
      }

    } catch (JSONException je) {
      je.printStackTrace();
    } catch (Exception e) {
      // Any other runtime error is logged and, as with a JSONException, the list built so far is
      // returned.
      WFLog.getInstance().logE("Error while parse config file." + e.toString());
    }
    return dataList;
  }


  /**
   * Parses a post list reply into FansCheering items. A non-zero code gives an empty list and any
   * exception the items parsed so far; the result is never null.
   */
  private List<FansCheering> parseFansCheeringJson(Context context, String jsonContent,
      long update_time) {
    List<FansCheering> fansCheeringList = new ArrayList<FansCheering>();

    try {
      JSONObject json = new JSONObject(jsonContent);
      if (json.getInt("code") != 0) {
        WFLog.getInstance().logD("get posts fail");
      } else {
        if (json.has("results")) {
          JSONArray fansCJsonArr = json.getJSONArray("results");
          for (int i = 0; i < fansCJsonArr.length(); i++) {
            JSONObject subJson = fansCJsonArr.getJSONObject(i);
            if (subJson == null) {
              continue;
            }
            FansCheering fansCheering = new FansCheering();
            fansCheering.fansCheeringId = subJson.getInt("postId");
            // The message is trimmed; liked arrives as a JSON boolean and is stored as 1 or 0.
            fansCheering.status = subJson.getString("message").trim();
            fansCheering.postImageUrl = subJson.getString("image");
            fansCheering.createdTime = subJson.getString("createdAt");
            fansCheering.commentCount = subJson.getInt("commentNo");
            fansCheering.liked = subJson.getBoolean("liked") ? 1 : 0;
            fansCheering.likeCount = subJson.getInt("likeNo");

            // postBy is required: getJSONObject throws when it is absent, which ends parsing with
            // the earlier posts only.
            final JSONObject postBy = subJson.getJSONObject("postBy");
            if (postBy != null) {
              fansCheering.avatarUrl = postBy.getString("photo");
              fansCheering.userName = postBy.getString("name");
              fansCheering.userId = postBy.getInt("id");
              // Fill in the current user's missing avatar from their own post
              WFUser me = WFAccountProxy.getInstance().getCurrentUser();
              // me.userId is parsed as an int; a non-numeric id throws, and the outer catch then
              // returns the posts added before this one. The avatar is written back through
              // setCurrentUser only when it was empty or blank.
              if (me != null
                  && (me.avatar == null || me.avatar.trim().equals(""))
                  && fansCheering.userId == Integer.parseInt(me.userId)) {
                me.avatar = fansCheering.avatarUrl;
                WFAccountProxy.getInstance().setCurrentUser(me);
              }
            }

            fansCheeringList.add(fansCheering);

          }
        }
      }

    } catch (JSONException je) {
      WFLog.getInstance().logE("JSONException: " + je.toString());
    } catch (Exception e) {
      WFLog.getInstance().logE("Error while parse config file." + e.toString());
    }
    return fansCheeringList;
  }


  /**
   * Parses the cast list and records sync state in WebServiceConfig. A null or empty category
   * keeps every Activated item; otherwise only items whose category matches ignoring case are
   * kept, e.g. category "coach" keeps "Coach" but not "Coaches". The result is never null.
   */
  public List<Cast> parseCastJson(Context context, String jsonContent, long update_time,
      String category) {
    String lang = Utils.getLanguageforRequest();
    List<Cast> castList = new ArrayList<Cast>();

    try {
      JSONObject json = new JSONObject(jsonContent);

      if (json.getInt("code") != 0) {
        WFLog.getInstance().logD("get cast fail");
      } else {
        // Marked before the items are read, so the flag is set even when parsing fails afterwards.
        WebServiceConfig.setCastDataReturn(context, true);
        boolean sync;
        if (json.has("sync")) {
          sync = json.getBoolean("sync");
          // An update_time of 0 means a full fetch, so sync is forced to true whatever the server
          // sends; getCastData always passes 0.
          if (update_time == 0) {
            sync = true;
          }
          WebServiceConfig.setCastNeedSync(context, sync);
        }
        if (json.has("lastUpdatedTime")) {
          // Stored for later requests; nothing in this method compares it with update_time.
          long lastUpdatedTime = json.getLong("lastUpdatedTime");
          WebServiceConfig.setCastLastUpdatedTime(context, lastUpdatedTime);
        }
        if (json.has("results")) {
          JSONObject resultsJson = json.getJSONObject("results");
          if (resultsJson.has("items")) {
            JSONArray castJsonArr = resultsJson.getJSONArray("items");
            for (int i = 0; i < castJsonArr.length(); i++) {
              JSONObject subJson = castJsonArr.getJSONObject(i);
              if (subJson == null) {
                continue;
              }
              // Items whose status is not Activated, in any case, are skipped before the category
              // test; a missing status key throws and ends the parse.
              if (!subJson.getString("status").equalsIgnoreCase("Activated")) {
                continue;
              }

              Cast cast = new Cast();
              // Both branches fill the same fields; the first adds the item only when its category
              // matches the requested one.
              if (category != null && category.length() > 0) {
                if (subJson.getString("category").equalsIgnoreCase(category)) {
                  cast.castId = subJson.getInt("id");
                  cast.castName = subJson.getString("popularName").trim();
                  cast.thumbnail = subJson.getString("photoUrl");
                  cast.castHtmlUrl = subJson.getString("htmlUrl");
                  cast.national = subJson.getString("national");
                  cast.castPosition = subJson.getString("position");
                  cast.castSorder = subJson.getInt("sorder");
                  cast.category = subJson.getString("category");
                  // lang records the request language on each item, since the server reply does
                  // not carry it.
                  cast.lang = lang;
                  cast.tags = subJson.getString("tags");

                  castList.add(cast);
                }
              } else {
                cast.castId = subJson.getInt("id");
                cast.castName = subJson.getString("popularName").trim();
                cast.thumbnail = subJson.getString("photoUrl");
                cast.castHtmlUrl = subJson.getString("htmlUrl");
                cast.national = subJson.getString("national");
                cast.castPosition = subJson.getString("position");
                cast.castSorder = subJson.getInt("sorder");
                cast.category = subJson.getString("category");
                cast.lang = lang;
                cast.tags = subJson.getString("tags");
                castList.add(cast);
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
    return castList;
  }


    /**
     * Withdraws a vote with a DELETE that carries {"candidateId":...} to the event's vote URL. It
     * returns true only when the reply has code 0; a network error, empty body, missing code,
     * other code or unparsable JSON gives false.
     */
    public boolean removeVote(String eventId, String candidateId) {
        String url = WebServiceConfig.GET_EVENT_VOTE_URL + "/" + eventId;
        String jsonContent;
        try {

            // A plain DefaultHttpClient is created here, so the 20 s limits of getHttpClient do
            // not apply to this request.
            HttpClient httpClient = new DefaultHttpClient();
            HttpDeleteWithBody request = new HttpDeleteWithBody(url);

            request.setHeader("Content-Type", "application/json");
            request.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);
            request.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            request.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            // This header name is in mixed case, as in putWFData and postWFData with isWithToken;
            // the GET helpers and two-argument putWFData use X_WF_SESSION_TOKEN.
            request.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());
            // JSONObject.quote escapes the id and wraps it in quotes, so an id containing a quote
            // or backslash still forms valid JSON, e.g. a"b becomes "a\"b".
            String rawData = "{\"candidateId\":" + JSONObject.quote(candidateId) + "}";
            // getBytes encodes the body with the platform default charset.
            ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());

            // set the desired entity to request
            request.setEntity(entity);
            HttpResponse response = httpClient.execute(request);
            HttpEntity resEntity = response.getEntity();
            jsonContent = EntityUtils.toString(resEntity);
        } catch (IOException e) {
            WFLog.getInstance().logD("IOException");
            return false;
        } catch (Exception e) {
            WFLog.getInstance().logD("Exception");
            return false;
        }

        // parsing result
        int errCode = -1;
        // A null or empty body skips parsing and reaches the final false.
        if (null != jsonContent && !jsonContent.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(jsonContent);
                if (jsonObj.has("code")) {
                    errCode = jsonObj.getInt("code");
                    if (errCode == 0) {
                        // success
                        return true;
                    } else {
                        // fail
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }


    /**
     * Parses the coaches list that getCoachesData requests. Unlike parseCastJson there is no
     * status filter: every non-null item is kept in reply order. A non-zero code gives an empty
     * list and a parse error the items read so far.
     */
    private List<Coaches> parseTechCommitteeJson(Context context, String jsonContent, long update_time) {
        List<Coaches> techList = new ArrayList<Coaches>();

        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get news fail");
            } else {
                // Marked before any item is read, so it is set even if parsing fails later.
                WebServiceConfig.setTechCommitteeDataReturn(context, true);

                if (json.has("sync")) {
                    boolean sync = json.getBoolean("sync");
                    // Same rule as the cast parser: an update_time of 0 forces sync to true.
                    if (update_time == 0) {
                        sync = true;
                    }

                    WebServiceConfig.setTechcommitteeNeedSync(context, sync);
                }

                if (json.has("lastUpdatedTime")) {
                    WebServiceConfig.setTechCommitteeLastUpdatedTime(context, json.getLong("lastUpdatedTime"));
                }

                if (json.has("results")) {
                    JSONObject resultsJson = json.getJSONObject("results");

                    if (resultsJson.has("items")) {

                        JSONArray techJsonArr = resultsJson.getJSONArray("items");
                        for (int i = 0; i < techJsonArr.length(); i++) {
                            JSONObject subJson = techJsonArr.getJSONObject(i);
                            if (subJson != null) {
                                Coaches tech = new Coaches();
                                tech.coachesId = subJson.getInt("id");
                                tech.coachesName = subJson.getString("name").trim();
                                tech.thumbnail = subJson.getString("photoUrl");
                                tech.coachesDetailUrl = subJson.getString("htmlUrl");
                                tech.coachesPosition = subJson.getString("position");
                                // sorder is stored as given; the list keeps the order of the
                                // reply.
                                tech.coachesSorder = subJson.getInt("sorder");
                                techList.add(tech);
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

        return techList;
    }


    /**
     * Get Candidate List
     *
     * @param context
     * @param eventId,limit,offset
     * @return list of candidate
     */
    public List<Candidate> getCandidate4VoteEvent(Context context, int eventId, int limit, int offset) {
        List<Candidate> results = new ArrayList<Candidate>();
        String jsonContent = null;
        // The event id is appended right after the URL constant with no separator, and offset and
        // limit follow as & parameters, so the constant has to end where the event id value
        // belongs.
        String url = WebServiceConfig.GET_CANDIDATE_FOR_VOTE_EVENT_URL + eventId + "&offset=" + offset + "&limit=" + limit;

        try {
            // A failed fetch leaves jsonContent null and gives an empty list, the same result as
            // an event with no candidates.
            jsonContent = getWFData(url, "application/json");

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonContent == null) {
            return results;
        } else {
            results = parseCandidateJson(context, jsonContent);
            return results;
        }

    }


    /**
     * Reads data.players.items. A non-zero code gives an empty list; a JSONException is logged and
     * other exceptions are dropped silently, both returning the candidates read so far.
     */
    private List<Candidate> parseCandidateJson(Context context, String jsonContent) {
        List<Candidate> candidateList = new ArrayList<Candidate>();

        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get candidate fail");
            } else {

                if (json.has("data")) {
                    JSONObject resultsJson = json.getJSONObject("data");
                    if (resultsJson.has("players")) {
                        JSONObject playersJson = resultsJson.getJSONObject("players");
                        if (playersJson.has("items")) {
                            JSONArray castJsonArr = playersJson.getJSONArray("items");
                            for (int i = 0; i < castJsonArr.length(); i++) {
                                JSONObject subJson = castJsonArr.getJSONObject(i);
                                if (subJson != null) {
                                    Candidate candidate = new Candidate();
                                    // eventId is taken from the data object, so every candidate in
                                    // one reply carries the same event id.
                                    candidate.eventId = resultsJson.getString("eventId");
                                    candidate.candidateId = subJson.getInt("candidateId");
                                    candidate.candidateName = subJson.getString("name").trim();
                                    candidate.candidatePopularName = subJson.getString("popularName");
                                    candidate.voteCount = subJson.getInt("voteCount");
                                    candidate.votePoint = subJson.getInt("votePoint");
                                    candidate.status = subJson.getString("status");
                                    candidate.candidatePosition = subJson.getString("position");
                                    candidate.imageUrl = subJson.getString("image");
                                    candidate.placeOfBirth = subJson.getString("placeOfBirth");
                                    candidate.number = subJson.getInt("number");
                                    candidate.group = subJson.getString("group");
                                    candidate.type = subJson.getString("type");
                                    candidateList.add(candidate);
                                }
                            }
                        }
                    }

                }

            }
        } catch (JSONException je) {
            WFLog.getInstance().logE("JSONException: " + je.toString());
        } catch (Exception e) {
        }

        return candidateList;
    }


    /**
     * Get detail time line
     *
     * @param context
     * @param offset
     * @param limit
     * @return
     */
    public List<Feed> getTimeLine(Context context, int offset, int limit) {
        List<Feed> results = new ArrayList<Feed>();
        // Build query url
        String url = WebServiceConfig.GET_TIME_LINE_URL + "?os_name=Android&offset=" + offset + "&limit=" + limit + "&lang=" + Utils.getLanguageforRequest();

        try {
            // An empty list comes back when the fetch throws or gives null, but null when the
            // server code is non-zero or parsing fails, because parseTimeLineJson returns null in
            // those cases; callers have to handle both.
            String jsonContent = getWFData(url, "application/json");

            if (jsonContent == null) {
                return results;
            }

            results = parseTimeLineJson(jsonContent);

            return results;

        } catch (Exception e) {
        }
        return results;
    }


    /**
     * Returns null on a non-zero code or any exception, otherwise one Feed per non-null entry of
     * feeds, each with its own image, video, audio and html lists.
     */
    private ArrayList<Feed> parseTimeLineJson(String jsonContent) {

        ArrayList<Feed> feedsList = new ArrayList<Feed>();
        // Declared outside the loop but set to null again for each feed, so one feed never
        // inherits another's media.
        ArrayList<Media> imageList = null;
        ArrayList<Media> audioList = null;
        ArrayList<Media> videoList = null;
        ArrayList<Html> htmlsList = null;

        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get time line failed");
                feedsList = null;
            } else {

                if (json.has("feeds")) {
                    JSONArray feedListJson = json.getJSONArray("feeds");
                    for (int i = 0; i < feedListJson.length(); i++) {
                        JSONObject feedJson = feedListJson.getJSONObject(i);
                        if (feedJson != null) {
                            Feed feed = new Feed();
                            feed.setId(feedJson.getString("id"));
                            feed.setTitle(feedJson.getString("title"));
                            feed.setDescription(feedJson.getString("description"));
                            feed.setType(feedJson.getString("type"));
                            feed.setReferenceLink(feedJson.getString("referenceLink"));
                            feed.setThumbnail(feedJson.getString("thumbnail"));
                            feed.setCommentNo(feedJson.getString("commentNo"));
                            feed.setLikeNo(feedJson.getString("likeNo"));
                            feed.setStatus(feedJson.getString("status"));
                            feed.setOccurredTime(feedJson.getString("occurredTime"));
                            feed.setUpdatedAt(feedJson.getString("updatedAt"));

                            // Media lists belong to this feed only
                            imageList = null;
                            audioList = null;
                            videoList = null;
                            htmlsList = null;

                            // Get images list
                            if (feedJson.has("images")) {
                                JSONArray imagesListJs = feedJson.getJSONArray("images");
                                // A feed without an images key keeps a null list rather than an
                                // empty one; the same holds for videos, audios and htmls.
                                imageList = new ArrayList<Media>();
                                for (int j = 0; j < imagesListJs.length(); j++) {
                                    JSONObject imageJs = imagesListJs.getJSONObject(j);
                                    Media image = new Media();
                                    // Each media item copies the feed's id and occurredTime.
                                    image.setFeedId(feed.getId());
                                    image.setOccurredTime(feed.getOccurredTime());
                                    image.setSrcUrl(imageJs.getString("srcUrl"));
                                    image.setThumbnail(imageJs.getString("thumbnail"));
                                    image.setType("image");
                                    imageList.add(image);
                                }
                            }

                            // Get videos list
                            if (feedJson.has("videos")) {
                                JSONArray videosListJs = feedJson.getJSONArray("videos");
                                videoList = new ArrayList<Media>();
                                for (int j = 0; j < videosListJs.length(); j++) {
                                    JSONObject videoJs = videosListJs.getJSONObject(j);
                                    Media video = new Media();
                                    video.setFeedId(feed.getId());
                                    video.setOccurredTime(feed.getOccurredTime());
                                    video.setSrcUrl(videoJs.getString("srcUrl"));
                                    video.setThumbnail(videoJs.getString("thumbnail"));
                                    video.setType("video");
                                    // Only videos read origin and only audios read title; a
                                    // missing one throws and the whole parse returns null.
                                    video.setOrigin(videoJs.getString("origin"));
                                    videoList.add(video);
                                }
                            }

                            // Get audio list
                            if (feedJson.has("audios")) {
                                JSONArray audioListJs = feedJson.getJSONArray("audios");
                                audioList = new ArrayList<Media>();
                                for (int j = 0; j < audioListJs.length(); j++) {
                                    JSONObject audioJs = audioListJs.getJSONObject(j);
                                    Media audio = new Media();
                                    audio.setFeedId(feed.getId());
                                    audio.setOccurredTime(feed.getOccurredTime());
                                    audio.setSrcUrl(audioJs.getString("srcUrl"));
                                    audio.setThumbnail(audioJs.getString("thumbnail"));
                                    audio.setType("audio");
                                    audio.setTitle(audioJs.getString("title"));
                                    audioList.add(audio);
                                }
                            }

                            // Get htmls list
                            if (feedJson.has("htmls")) {
                                JSONArray htmlsListJs = feedJson.getJSONArray("htmls");
                                htmlsList = new ArrayList<Html>();
                                for (int j = 0; j < htmlsListJs.length(); j++) {
                                    JSONObject htmlJs = htmlsListJs.getJSONObject(j);
                                    // Html items copy the feed id but not its occurredTime.
                                    Html html = new Html();
                                    html.setFeedId(feed.getId());
                                    html.setLink(htmlJs.getString("link"));
                                    html.setThumbnail(htmlJs.getString("thumbnail"));
                                    html.setTitle(htmlJs.getString("title"));
                                    html.setSummary(htmlJs.getString("summary"));

                                    htmlsList.add(html);
                                }
                            }

                            // The lists are attached only after all four are built, and an
                            // exception in any of them makes the whole method return null, not
                            // just this feed.
                            feed.setAudioList(audioList);
                            feed.setVideoList(videoList);
                            feed.setImageList(imageList);
                            feed.setHtmlsList(htmlsList);

                            feedsList.add(feed);
                        }
                    }
                }

            }
        } catch (JSONException je) {
            WFLog.getInstance().logE("JSONException: " + je.toString());
            feedsList = null;
        } catch (Exception e) {
            WFLog.getInstance().logE("Error while parse config file." + e.toString());
            feedsList = null;
        }

        return feedsList;
    }


    /**
     * Parses the titles tree: each result group becomes a Title with Cups, each Cup with
     * Champions. sSyncTitle is cleared first, so it is true only after a complete parse. Returns
     * null on a non-zero code or any exception.
     */
    private ArrayList<Title> parseTitleJson(String jsonContent, long updatedTime) {
        ArrayList<Title> listTitle = new ArrayList<Title>();
        WebServiceConfig.sSyncTitle = false;
        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get title fail");
                listTitle = null;

            } else {
                // The server's lastUpdatedTime replaces the value passed in; without it the
                // caller's value is stored back unchanged.
                if (json.has("lastUpdatedTime"))
                    updatedTime = json.getLong("lastUpdatedTime");
                if (json.has("results")) {
                    JSONArray results = json.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        Title title = new Title();
                        ArrayList<Cup> listCup = new ArrayList<Cup>();
                        title.setId(result.getString("groupId"));
                        title.setName(result.getString("groupName"));
                        title.setListCup(listCup);

                        // titles is optional per group, but every cup must have a champions array;
                        // a missing one fails the whole parse and returns null.
                        if (result.has("titles")) {
                            JSONArray titles = result.getJSONArray("titles");
                            for (int j = 0; j < titles.length(); j++) {
                                JSONObject cupObj = titles.getJSONObject(j);
                                Cup cup = new Cup();
                                ArrayList<Champion> listChampion = new ArrayList<Champion>();
                                cup.setId(cupObj.getString("tournamentId"));
                                cup.setTitleId(title.getId());
                                cup.setName(cupObj.getString("tournament"));
                                cup.setListChampion(listChampion);

                                // get list champion

                                JSONArray arrayChampion = cupObj.getJSONArray("champions");
                                for (int k = 0; k < arrayChampion.length(); k++) {
                                    JSONObject championObj = arrayChampion.getJSONObject(k);
                                    Champion champion = new Champion();
                                    // The champion id joins tournament id and year with no
                                    // separator, e.g. tournamentId "12" and year "2014" give
                                    // "122014".
                                    champion.setId(cup.getId() + championObj.getString("year"));
                                    champion.setChampionAt(championObj.getString("championAt"));
                                    champion.setCupId(cup.getId());
                                    champion.setUpdatedAt(championObj.getString("updatedAt"));
                                    champion.setYear(championObj.getString("year"));
                                    listChampion.add(champion);
                                }

                                listCup.add(cup);
                            }
                        }
                        listTitle.add(title);
                    }

                }
                // Both writes run only after every group is read. getBoolean throws when sync is
                // absent, which returns null after sTitleLastUpdatedTime has already been stored.
                WebServiceConfig.sTitleLastUpdatedTime = updatedTime;
                WebServiceConfig.sSyncTitle = json.getBoolean("sync");
            }
        } catch (JSONException je) {
            WFLog.getInstance().logE("JSONException: " + je.toString());
            listTitle = null;
        } catch (Exception e) {
            WFLog.getInstance().logE("Error while parse config file." + e.toString());
            listTitle = null;
        }

        return listTitle;
    }


    /**
     * Returns results.status on code 0, null when the code is non-zero, and "" when results is
     * absent or the body cannot be parsed, so a caller can tell a server refusal from an
     * unreadable reply.
     */
    private String parsePushMatchesSettingsJson(String jsonContent) {

        String status = "";

        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get push matches settings fail");
                status = null;

            } else {
                if (json.has("results")) {
                    JSONObject resultsJson = json.getJSONObject("results");
                    status = resultsJson.getString("status");
                }
            }
        } catch (JSONException je) {
            WFLog.getInstance().logE("JSONException: " + je.toString());

        } catch (Exception e) {
            WFLog.getInstance().logE("Error while parse config file." + e.toString());
        }

        return status;
    }


    /**
     * Same contract as parsePushMatchesSettingsJson, for the news push setting.
     */
    private String parsePushNewsSettingsJson(String jsonContent) {

        String status = "";

        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get push news settings fail");
                status = null;

            } else {
                if (json.has("results")) {
                    JSONObject resultsJson = json.getJSONObject("results");
                    status = resultsJson.getString("status");
                }
            }
        } catch (JSONException je) {
            WFLog.getInstance().logE("JSONException: " + je.toString());

        } catch (Exception e) {
            WFLog.getInstance().logE("Error while parse config file." + e.toString());
        }

        return status;
    }


    /**
     * Returns the results value as a string on code 0, null when the code is non-zero, and "" when
     * results is absent or parsing fails.
     */
    private String parseUpdatePushSettingsJson(String jsonContent) {

        String result = "";

        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("update push settings fail");
                result = null;

            } else {
                if (json.has("results")) {
                    result = json.getString("results");
                }
            }
        } catch (JSONException je) {
            WFLog.getInstance().logE("JSONException: " + je.toString());

        } catch (Exception e) {
            WFLog.getInstance().logE("Error while parse config file." + e.toString());
        }

        return result;
    }


    /**
     * Returns null only for a non-zero code. Otherwise it returns the About items from
     * results.items, each tagged with the request language and sorted by About's own ordering. A
     * parse error still returns the items read so far, sorted.
     */
    public ArrayList<About> parseAboutJson(String jsonContent) {
        int errCode = -1;
        String lang = Utils.getLanguageforRequest();
        ArrayList<About> listAbout = new ArrayList<About>();

        try {
            JSONObject json = new JSONObject(jsonContent);
            errCode = json.getInt("code");
            if (errCode != 0) {
                return null;
            }
            if (json.has("results")) {
                JSONObject results = json.getJSONObject("results");

                if (results.has("items")) {
                    JSONArray items = results.getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        About about = new About();
                        about.setId(item.getString("id"));
                        about.setCategory(item.getString("category"));
                        about.setTitle(item.getString("title"));
                        // content receives the htmlUrl link, as in parseHomeJson.
                        about.setContent(item.getString("htmlUrl"));
                        about.setStatus(item.getString("status"));
                        about.setCreatedAt(item.getString("createdAt"));
                        about.setUpdatedAt(item.getString("updatedAt"));
                        about.setLang(lang);

                        listAbout.add(about);
                    }
                }

            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits after the catch blocks, so partial lists are sorted too; Collections.sort needs
        // About to be Comparable.
        Collections.sort(listAbout);
        return listAbout;

    }


    /**
     * Builds a Tournament holding one Season holding one Match, linked before parsing so a caller
     * always gets that shape. Returns null on a non-zero code or any exception; with code 0 but no
     * results the linked objects come back with their fields unset.
     */
    private Tournament parseDetailMatchJson(String jsonContent) {

        String lang = Utils.getLanguageforRequest();
        Tournament tour = new Tournament();
        Season season = new Season();
        Match match = new Match();
        ArrayList<Match> listMatch = new ArrayList<Match>();
        ArrayList<Season> listSeason = new ArrayList<Season>();
        listMatch.add(match);
        listSeason.add(season);
        season.setListMatch(listMatch);
        tour.setListSeason(listSeason);

        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get detail match fail");
                tour = null;

            } else {
                if (json.has("results")) {
                    JSONObject detailMatch = json.getJSONObject("results");
                    tour.setId(detailMatch.getString("tournamentId"));
                    tour.setName(detailMatch.getString("tournament"));
                    tour.setLang(lang);
                    // The season and match take their parent ids from the objects filled just
                    // above, keeping the three levels consistent.
                    season.setTournamentId(tour.getId());
                    season.setId(detailMatch.getString("seasonId"));
                    season.setYear(detailMatch.getString("season"));
                    match.setId(detailMatch.getString("matchId"));
                    match.setTournamentId(tour.getId());
                    match.setSeasonId(season.getId());
                    match.setStadium(detailMatch.getString("stadium"));
                    match.setGMT(detailMatch.getString("GMT"));
                    // Whitespace in the ratio is collapsed as in parseHomeJson.
                    match.setRatio(detailMatch.getString("ratio").trim().replaceAll("\\s+", " "));
                    match.setStartTime(detailMatch.getString("startAt"));
                    match.setStatus(detailMatch.getString("status"));
                    match.setUpdatedTime(detailMatch.getString("updatedAt"));
                    match.setUrlTicket(detailMatch.getString("ticketUrl"));

                    Team home = new Team();
                    home.setName(detailMatch.getJSONObject("home").getString("name"));
                    home.setLogoLink(detailMatch.getJSONObject("home").getString("logo"));

                    Team away = new Team();
                    away.setName(detailMatch.getJSONObject("away").getString("name"));
                    away.setLogoLink(detailMatch.getJSONObject("away").getString("logo"));
                    match.setTeamHome(home);
                    match.setTeamAway(away);

                }
            }
        } catch (JSONException je) {
            WFLog.getInstance().logE("JSONException: " + je.toString());
            tour = null;
        } catch (Exception e) {
            WFLog.getInstance().logE("Error while parse config file." + e.toString());
            tour = null;
        }
        return tour;
    }


    /**
     * Parses tournaments, seasons and matches. With get_only_waiting_matches only matches whose
     * status equals waiting ignoring case are kept, and seasons and tournaments left without
     * matches are dropped. Returns null on a non-zero code or any exception.
     */
    public ArrayList<Tournament> parseMatchesJson(String _str, long update_time, boolean get_only_waiting_matches) {

        String lang = Utils.getLanguageforRequest();

        ArrayList<Tournament> listTournament = new ArrayList<Tournament>();

        // Cleared first so a failed parse leaves it false; it is set from the reply's sync only
        // after every tournament is read.
        WebServiceConfig.sSyncMatches = false;
        try {
            JSONObject json = new JSONObject(_str);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get list tournament fail");
                return null;
            } else {
                // As in parseTitleJson, the server value replaces update_time before it is stored
                // in sMatchesLastUpdatedTime.
                if (json.has("lastUpdatedTime")) {
                    update_time = json.getLong("lastUpdatedTime");
                }

                if (json.has("results")) {
                    JSONArray tournamentArray = json.getJSONArray("results");
                    for (int i = 0; i < tournamentArray.length(); i++) {

                        Tournament tournament = new Tournament();
                        ArrayList<Season> listSeason = new ArrayList<Season>();

                        JSONObject tournamentObj = tournamentArray.getJSONObject(i);
                        tournament.setListSeason(listSeason);
                        tournament.setId(tournamentObj.getString("tournamentId"));
                        tournament.setName(tournamentObj.getString("tournament"));
                        tournament.setLang(lang);

                        JSONArray seasonArray = tournamentObj.getJSONArray("season");
                        for (int j = 0; j < seasonArray.length(); j++) {
                            Season season = new Season();
                            JSONObject seasonObj = seasonArray.getJSONObject(j);
                            ArrayList<Match> listMatch = new ArrayList<Match>();

                            season.setTournamentId(tournament.getId());
                            season.setListMatch(listMatch);
                            season.setId(seasonObj.getString("seasonId"));
                            season.setYear(seasonObj.getString("season"));
                            season.setStartAt(seasonObj.getString("startAt"));
                            season.setStatus(seasonObj.getString("status"));

                            JSONArray matchArray = seasonObj.getJSONArray("matches");
                            for (int k = 0; k < matchArray.length(); k++) {
                                JSONObject matchObj = matchArray.getJSONObject(k);

                                // A missing status counts as "", which fails the waiting test;
                                // e.g. with the filter on, statuses finished, Waiting and absent
                                // keep only the Waiting match.
                                String status = "";
                                if (matchObj.has("status")) {
                                    status = matchObj.getString("status");
                                }

                                if (get_only_waiting_matches == false || (status != null && status.equalsIgnoreCase("waiting"))) {
                                    Match match = new Match();

                                    match.setTournamentId(tournament.getId());
                                    match.setSeasonId(season.getId());
                                    match.setId(matchObj.getString("matchId"));
                                    match.setStadium(matchObj.getString("stadium"));
                                    match.setGMT(matchObj.getString("GMT"));
                                    match.setRatio(matchObj.getString("ratio").trim().replaceAll(
                                            "\\s+", " "));
                                    match.setStartTime(matchObj.getString("startAt"));
                                    match.setStatus(status);

                                    match.setUrlTicket(matchObj.getString("ticketUrl"));
                                    match.setUpdatedTime(matchObj.getString("updatedAt"));

                                    Team home = new Team();
                                    home.setName(matchObj.getJSONObject("home").getString("name"));
                                    home.setLogoLink(matchObj.getJSONObject("home").getString("logo"));

                                    Team away = new Team();
                                    away.setName(matchObj.getJSONObject("away").getString("name"));
                                    away.setLogoLink(matchObj.getJSONObject("away").getString("logo"));

                                    match.setTeamHome(home);
                                    match.setTeamAway(away);
                                    match.setLanguage(lang);

                                    listMatch.add(match);
                                }
                            }
                            // Empty seasons are dropped in both modes, so a season whose matches
                            // array is empty never appears even with the filter off.
                            if (listMatch != null && listMatch.size()>0) {
                                listSeason.add(season);
                            }
                        }

                        // Tournaments with no remaining season are dropped the same way.
                        if (tournament.getListSeason() != null && tournament.getListSeason().size() > 0) {
                            listTournament.add(tournament);
                        }
                    }
                }

                WebServiceConfig.sMatchesLastUpdatedTime = update_time;
                // getBoolean throws when sync is absent, which returns null after the update time
                // above has been stored.
                WebServiceConfig.sSyncMatches = json.getBoolean("sync");
            }

        } catch (JSONException je) {
            WFLog.getInstance().logE("JSONException: " + je.toString());
            return null;
        } catch (Exception e) {
            WFLog.getInstance().logE("Error while parse config file." + e.toString());
            return null;
        }
        return listTournament;
    }


    /**
     * Parses the players list. Only items whose status is exactly "activated" are kept; this
     * comparison is case-sensitive, unlike the other status checks in this class. Returns null on
     * a non-zero code or any exception, which also skips storing the update time.
     */
    private Vector<PlayerVO> parsePlayerJson(String _str, long update_time) {
        Vector<PlayerVO> m_player_list = new Vector<PlayerVO>();
        try {
            PlayerVO m_player;
            JSONObject json = new JSONObject(_str);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get player fail");
                return null;
            } else {
                if (json.has("lastUpdatedTime")) {
                    update_time = json.getLong("lastUpdatedTime");
                }
                if (json.has("data")) {
                    JSONArray player_json_arr = json.getJSONArray("data");
                    for (int i = 0; i < player_json_arr.length(); i++) {
                        JSONObject sub_json = player_json_arr.getJSONObject(i);
                        if (sub_json != null && sub_json.getString("status").equals("activated")) {
                            m_player = new PlayerVO();
                            m_player.id = sub_json.getString("id");
                            m_player.name = sub_json.getString("name").trim();
                            m_player.biography = sub_json.getString("biography");
                            m_player.biographyUrl = sub_json.getString("biographyUrl");
                            m_player.popular_name = sub_json.getString("popularName").trim();
                            m_player.image = sub_json.getString("image_url");
                            m_player.is_favorite = sub_json.getInt("defaultFavorite");
                            // Facebook and Twitter links are passed through
                            // Utils.getFacebookTwitterId before storing.
                            m_player.facebook = Utils.getFacebookTwitterId(sub_json.getString("facebookLink"));
                            m_player.twitter = Utils.getFacebookTwitterId(sub_json.getString("twitterLink"));
                            m_player.birthday = sub_json.getString("birthday");
                            m_player.place_of_birth = sub_json.getString("birthplace");
                            m_player.position = sub_json.getString("position");
                            m_player.hide = sub_json.getInt("hide");
                            m_player.status = sub_json.getString("status");
                            m_player.WF_view_count = sub_json.getInt("viewNo");

                            // myPostOnly and sorder are optional and read in their own try, so a
                            // bad sorder such as "3a" is printed and ignored while the player is
                            // still added; an empty sorder gives 0.
                            try {
                                if (sub_json.has("myPostOnly")) {
                                    m_player.myPostOnly = sub_json.getInt("myPostOnly");
                                }
                                if (sub_json.has("sorder")) {
                                    String sorder = sub_json.getString("sorder");
                                    if (sorder != null && sorder.length() > 0)
                                        m_player.sorder =  Integer.parseInt(sorder);
                                    else
                                        m_player.sorder = 0;
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (sub_json.has("group")) {
                                m_player.group = sub_json.getString("group");
                            }

                            m_player_list.add(m_player);
                        }
                    }
                }
                // Stored only after a successful parse, using the server's lastUpdatedTime when
                // present; getPlayerData sends it back as updatedTime on its next call.
                WebServiceConfig.setPlayerLastUpdatedTime(update_time);
            }

        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return m_player_list;
    }


    public Vector<PlayerVO> getPlayerData() {

        String result = null;
        // Incremental fetch: the time stored by the last successful parsePlayerJson goes out as
        // updatedTime.
        long update_time = WebServiceConfig.getPlayerLastUpdatedTime();
        String url_str = WebServiceConfig.GET_PLAYERS_URL + "?os_name="
                + "Android" + "&updatedTime=" + update_time;

        try {
            result = getWFData(url_str, "application/json");
            WFLog.getInstance().logD(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            // The sent time is passed on so it is kept when the reply carries no lastUpdatedTime.
            return parsePlayerJson(result, update_time);
        }
    }


    public ArrayList<Tournament> getMatches() {

        String result = null;

        // Fixed at 0, so every call requests the full match list and parseMatchesJson gets 0 as
        // its fallback time.
        long update_time = 0;

        String lang = Utils.getLanguageforRequest();

        String url_str = WebServiceConfig.GET_MATCHES_URL + "?updatedTime="
                + update_time
                +"&lang="+lang;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            return parseMatchesJson(result, update_time, false);
        }
    }


    public ArrayList<Tournament> getMatchesPending() {

        String result = null;

        long update_time = 0;

        String lang = Utils.getLanguageforRequest();

        // The query asks the server for pending matches, and the true flag then keeps only matches
        // whose status is waiting.
        String url_str = WebServiceConfig.GET_MATCHES_URL + "?updatedTime="
                + update_time + "&status=pending" +"&lang="+lang;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            return parseMatchesJson(result, update_time, true);
        }
    }


    public Tournament getDetailMatch(String matchId) {

        String result = null;

        String lang = Utils.getLanguageforRequest();

        // The language is sent as the query string after the match path.
        String url_str = WebServiceConfig.GET_MATCHES_URL + "/"  + matchId +"?lang="+lang;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            // parseMatchesJson is not used here; parseDetailMatchJson returns null on failure, so
            // null means no body or a failed parse.
            return parseDetailMatchJson(result);
        }
    }


    // -------About-------

    public List<About> getAbout() {

        String result = null;

        // update_time is fixed at 0, so each call asks for the complete About list in the current
        // language.
        long update_time = 0;

        String lang = Utils.getLanguageforRequest();

        String url_str = WebServiceConfig.GET_ABOUT_URL + "?updatedTime="
                + update_time+"&lang="+lang;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            // Null from this method means no body or a non-zero code; parse errors still yield a
            // list.
            return parseAboutJson(result);
        }
    }


    // -------Title-------

    public ArrayList<Title> getTitle() {

        String result = null;

        // Sends the time stored by the previous parseTitleJson, so repeated calls ask only for
        // changes since then.
        long update_time = WebServiceConfig.sTitleLastUpdatedTime;

        String lang = Utils.getLanguageforRequest();

        String url_str = WebServiceConfig.GET_TITLE_URL + "?updatedTime="
                + update_time + "&lang="+lang;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            return parseTitleJson(result, update_time);
        }
    }


    //-----Notify matches setting-------
    public String getPushMatchesSettings() {

        String result = null;

        String url_str = WebServiceConfig.GET_NOTIFY_SETTING_MATCHES_URL;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            WFLog.getInstance().logD(result);
            // Null means no body or a non-zero code; "" means the status could not be read.
            return parsePushMatchesSettingsJson(result);
        }
    }


    //-----Notify news setting-------
    public String getPushNewsSettings() {

        String result = null;

        String url_str = WebServiceConfig.GET_NOTIFY_SETTING_NEWS_URL;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            WFLog.getInstance().logD(result);
            return parsePushNewsSettingsJson(result);
        }
    }


    public String updatePushMatchesSettings() {

        String result = null;

        // Sends a GET with os_name=Android and no body, and returns the results value parsed by
        // parseUpdatePushSettingsJson.
        String url_str = WebServiceConfig.GET_NOTIFY_SETTING_URL +"?os_name="
                + "Android"	;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            return parseUpdatePushSettingsJson(result);
        }
    }


    public String updatePushNewsSettings() {

        String result = null;

        // Same request without the os_name parameter.
        String url_str = WebServiceConfig.GET_NOTIFY_SETTING_URL ;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            return parseUpdatePushSettingsJson(result);
        }
    }


    //---------------------news-----------------------

    public Vector<NewsCategory> getCategoryData(Context context, WKSessionStores session_store) {

        String result = null;


        String lang = Utils.getLanguageforRequest();

        // The stored category time is sent as lastUpdatedTime along with the current language.
        long update_time = WebServiceConfig.getNewsCategoryLastUpdatedTime(context);
        String url_str = WebServiceConfig.GET_NEWS_CATEGORY + "?lastUpdatedTime="+update_time+"&lang="+lang;

        try {
            // Just log the exception here
            result = getWFData(url_str,"application/json");
        } catch (Exception e) {
            WFLog.getInstance().logE("" + e.getMessage());
        }

        WFLog.getInstance().logD(result);
        if (result == null) {
            return null;
        } else {
            // Only a body containing "items" is cached, under one key per language, e.g.
            // news_category_en for language en, so a reply without items leaves the previous
            // cached copy in place.
            if (result != null && result.contains("items")) {
                session_store.saveString("news_category_" + lang, result);
            }
            return parseCategory(context, result, update_time);
        }
    }


    /**
     * Parses a body cached earlier by getCategoryData; a null cache gives null.
     */
    public Vector<NewsCategory> getNewsCategoryCachedData(Context context, String cached_result) {
        long update_time = WebServiceConfig.getNewsCategoryLastUpdatedTime(context);

        if (cached_result == null) {
            return null;
        } else {
            return parseCategory(context, cached_result, update_time);
        }
    }


    /**
     * Keeps only categories whose status is Activated in any case and returns an empty vector on a
     * non-zero code or parse error, never null. It also stores lastUpdatedTime from the JSON,
     * whether that JSON came from the network or from the cache.
     */
    public Vector<NewsCategory> parseCategory(Context context, String _str, long update_time) {
        Vector<NewsCategory> list_cate = new Vector<NewsCategory>();
        NewsCategory item;
        try {
            JSONObject json = new JSONObject(_str);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get category fail");
            } else {
                if (json.has("lastUpdatedTime")) {
                    WebServiceConfig
                            .setNewsCatLastUpdatedTime(context, json
                                    .getLong("lastUpdatedTime"));
                }
                if(json.has("results")){
                    JSONObject results = json.getJSONObject("results");

                    if(results.has("items")){
                        JSONArray list = results.getJSONArray("items");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject sub_json = list.getJSONObject(i);
                            if (sub_json != null && sub_json.getString("status").equalsIgnoreCase("Activated") ) {
                                item = new NewsCategory();
                                item.id = sub_json.getInt("id");
                                item.name = sub_json.getString("name");
                                item.sOrder = sub_json.getInt("sorder");
                                item.status = sub_json.getString("status");
                                list_cate.add(item);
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
        return list_cate;

    }


    public List<News> getNewsDataFromFacebook(Context context, int category_id,
                                                     int limit, int offset){
        // Start time for the duration logged at the end.
        long tm = System.currentTimeMillis();
        String result = null;
        List<News> listNews = new ArrayList<News>();

        long update_time = WebServiceConfig.getNewsLastUpdatedTime(context);

        String url_str = null;
        // A category id of -1 means no category filter, so categoryId is left out of the query.
        if(category_id == -1) {
            url_str = WebServiceConfig.GET_NEWS_FACEBOOK_URL
                    + "?lastUpdatedTime=" + update_time + "&limit=" + limit
                    + "&offset=" + offset +"&lang=" + Utils.getLanguageforRequest();
        }else{
            url_str = WebServiceConfig.GET_NEWS_FACEBOOK_URL
                    + "?lastUpdatedTime=" + update_time + "&limit=" + limit
                    + "&offset=" + offset + "&categoryId=" + category_id + "&lang=" + Utils.getLanguageforRequest();
        }

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        WFLog.getInstance().logD(result);
        // A failed fetch returns the empty list without the timing log line.
        if (result == null) {
            return listNews;
        } else {
            listNews = parseNewsFromFacebookJson(context, result, update_time);
        }

        ALog.d("Transporter", "getNewsDataFromFacebook, count="+listNews.size()+", time="+(System.currentTimeMillis()-tm));
        return listNews;
    }


    /**
     * Parses the Facebook posts the server relays under results.data. Only posts whose from.id
     * equals the fixed id checked below are kept, so posts by other accounts are dropped. Each
     * kept post gets newsId -1, its string id in newsIdStr and category 2. A parse error returns
     * the posts read so far.
     */
    private List<News> parseNewsFromFacebookJson(Context context, String _str, long update_time){
        String lang = Utils.getLanguageforRequest();
        List<News> list_news = new ArrayList<News>();

        try{
            JSONObject json = new JSONObject(_str);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get news fail");
            } else {
                if (json.has("lastUpdatedTime")) {
                    WebServiceConfig.setNewsLastUpdatedTime(context, json.getLong("lastUpdatedTime"));
                }
                if (json.has("results")) {
                    JSONObject json_array = json.getJSONObject("results");
                    JSONArray json_arr = json_array.getJSONArray("data");

                    for (int i = 0; i < json_arr.length(); i++) {
                        JSONObject sub_json = json_arr.getJSONObject(i);
                        // Posts without a from object are skipped as well.
                        if(sub_json.has("from")) {
                            JSONObject fromSolar = sub_json.getJSONObject("from");
                            String id = fromSolar.getString("id");
                            if("187539851277198".equalsIgnoreCase(id)) {
                                News item = new News();
                                item.newsId = -1;
                                item.newsIdStr = sub_json.getString("id");
                                if(sub_json.has("link")) {
                                    item.newsDetailUrl = sub_json.getString("link");
                                }
                                if (sub_json.has("picture")) {
                                    item.thumbnail = sub_json.getString("picture");
                                }

                                if(sub_json.has("updated_time")) {
                                    item.createdDate = sub_json.getString("updated_time");
                                }
                                if(sub_json.has("message")) {
                                    item.content = sub_json.getString("message");
                                }

                                //share count
                                if(sub_json.has("shares")) {
                                    // Share, like and comment counts come from shares.count and
                                    // the likes and comments summary.total_count; an absent part
                                    // leaves that field unchanged.
                                    item.shareCount = sub_json.getJSONObject("shares").getInt("count");
                                }
                            //like,comment
                                if(sub_json.has("likes")){
                                    JSONObject likes = sub_json.getJSONObject("likes");
                                    if(likes.has("summary")){
                                        item.likeCount = likes.getJSONObject("summary").getInt("total_count");
                                    }
                                }
                                if(sub_json.has("comments")){
                                    JSONObject comments = sub_json.getJSONObject("comments");
                                    if(comments.has("summary")){
                                        item.commentCount = comments.getJSONObject("summary").getInt("total_count");
                                    }
                                }
                                // When object_id is present, a Graph API picture URL built from it
                                // replaces any picture value read above.
                                if(sub_json.has("object_id")){
                                    String object = sub_json.getString("object_id");
                                    item.thumbnail = "https://graph.facebook.com/"
                                        .concat(object).concat("/picture?redirect=1&type=normal");
                                }
                                // category is fixed per source parser: 2 here, 0 in the Google+
                                // parser and 1 in the Twitter parser, while parseNewsJson takes
                                // the server's categoryId.
                                item.category = 2;
                                item.lang = lang;
                                list_news.add(item);
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_news;
    }

    /**
     * Callback that parseNewsFromTwitterJson calls once per parsed tweet, right after adding it to
     * its own list.
     */
    public static interface OnLoadNewsListener{
        public void onGotNews(News news);
    }


	/**
	 * Fetches relayed Google+ posts with the same URL rules as the Facebook variant; a failed
	 * fetch gives an empty list and a successful one logs the count and elapsed time.
	 */
	public List<News> getNewsDataFromGooglePlus(final Context context, int categoryid, int limit, int offset) {
		long time = System.currentTimeMillis();
		List<News> results = new ArrayList<News>();

		String jsonContent = null;
		long update_time = WebServiceConfig.getNewsLastUpdatedTime(context);
		String url = null;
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


	/**
	 * Parses results as activity objects: id, object.content, url, updated and title are required,
	 * while the reply, plus-one and reshare counts and attachments are optional. A parse error
	 * returns the items read so far.
	 */
	private List<News> parseNewsFromGooglePlusJson(Context context, String jsonContent, long update_time) {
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
					JSONArray newsJsonArr = json.getJSONArray("results");
					for (int i = 0; i < newsJsonArr.length(); i++) {
						JSONObject subJson = newsJsonArr.getJSONObject(i);
						News news = new News();
						news.newsId = -1;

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

						// The thumbnail comes from the first attachment's image, or else from the
						// image of its first thumbnail; later attachments are ignored.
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
	 * Fetches tweets the server relays, passing the context so the parser stores lastUpdatedTime;
	 * the screen-name variant further below passes none.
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
	 * Parses results as tweet objects: id_str, text, created_at, favorite_count, retweet_count and
	 * entities are required. With a null context lastUpdatedTime is not stored, and a non-null
	 * listener receives each News right after it is added.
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
						// No comment count is read from tweets, so commentCount is set to 0.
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
						// The detail link is a fixed account status path plus id_str, whatever
						// account wrote the tweet.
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
	 * Fetches the server's own news; a category id of -1 omits the category filter, and a failed
	 * fetch gives an empty list.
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


	/**
	 * Keeps items whose status is Activated in any case, with category taken from the server's
	 * categoryId. A non-zero code gives an empty list and a parse error the items read so far.
	 */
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
		// The category is sent to the server, and parseCastJson gets null, so no second category
		// filter runs on the device. update_time 0 requests everything and makes the parser force
		// sync on.
		List<Cast> results = new ArrayList<Cast>();

		String jsonContent = null;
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


	/**
	 * Fetches fan posts with the session token header, using limit and offset to page through the
	 * list; a failed fetch gives an empty list.
	 */
	public List<FansCheering> getAllFansCheeringData(final Context context, int limit, int offset) {
		List<FansCheering> results = new ArrayList<FansCheering>();

		String jsonContent = null;
		long update_time = 0;
		String url = WebServiceConfig.GET_FANSCHEERING_URL + "?os_name=" + "Android" + "&updatedTime="
				+ update_time + "&lang=" + Utils.getLanguageforRequest() + "&limit=" + limit + "&offset=" + offset;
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


	/**
	 * Same request narrowed to one author through the userId parameter.
	 */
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


	/**
	 * Reads the home document from the home URL with a changing v parameter, caches the raw body
	 * as home_data when it contains "videos", and returns parseHomeJson's list; a failed fetch
	 * gives an empty list.
	 */
	public List<Object> getHomeData() {
		List<Object> results = new ArrayList<Object>();
		String jsonContent = null;
		try {
			InputStream in = ImportFile.fetchHttpStreamByGet(WebServiceConfig.getHomeURL() + "?v="
					+ System.currentTimeMillis());
			// An empty stream becomes "", which parseHomeJson cannot parse, so the result is an
			// empty list.
			jsonContent = convertStreamToString(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonContent == null) {
			results = new ArrayList<Object>();
		} else {
			// The "videos" test keeps a reply without that key from replacing the cached home_data
			// copy.
			if (jsonContent.contains("videos")) {
				FileCache.writeStringAsFile("home_data", jsonContent);
			}
			List<Object> resultList = parseHomeJson(jsonContent);
			results = resultList;
		}

		return results;
	}


	/**
	 * Reads a JSON array of live video entries; only those whose status is activated in any case
	 * become LiveSolar items with a title and URL. Any error ends the loop and returns the items
	 * read so far.
	 */
	public List<LiveSolar> getLiveTvData() {
		List<LiveSolar> results = new ArrayList<LiveSolar>();
		try {
			InputStream in = ImportFile.fetchHttpStreamByGet(WebServiceConfig.getLiveTvURL() + "?v="
					+ System.currentTimeMillis());
			String jsonContent = convertStreamToString(in);
			if (jsonContent != null) {
				JSONArray array = new JSONArray(jsonContent);
				for (int idx = 0; idx < array.length(); idx++) {
					JSONObject obj = array.getJSONObject(idx);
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
		// limit=500 asks for up to 500 partners in one request; no offset is sent.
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


	/**
	 * Reads data as an array of partners and keeps those whose status is activated in any case. A
	 * null input or any error returns the partners read so far, never null.
	 */
	public List<Partner> parsePartnersJson(String json) {
		List<Partner> result = new ArrayList<Partner>();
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


	/**
	 * Returns the whole stream as one string: the \A delimiter matches only at the start of input,
	 * so the first token is everything. An empty stream has no token and gives "". The Scanner and
	 * the stream are left open; the annotation silences the resource warning.
	 */
	@SuppressWarnings("resource")
	private String convertStreamToString(InputStream is) {
		String s = "";
		try {
			s = new java.util.Scanner(is).useDelimiter("\\A").next();
		} catch (java.util.NoSuchElementException e) {
			return "";
		}
		return s;
	}


	/**
	 * Fetches up to 50 staff items with category=otherstaff from the technical committee URL; a
	 * failed fetch gives an empty list.
	 */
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


    /**
     * Callback that getFacebookPostList calls for each post after adding it, and that
     * getTwitterPostList passes on only when it uses the server-backed path.
     */
    public static interface OnLoadPostListener{
        public void onGotPost(PostVO post);
    }

	
	
	/**
	 * Parses other staff items like parseTechCommitteeJson, without a status filter and skipping
	 * null entries. The sync flag goes to the same technical committee setting the coaches parser
	 * writes, while the data flag and update time have their own settings.
	 */
	private List<OtherStaffVO> parseOtherStaffJson(Context context, String jsonContent, long update_time ){
		List<OtherStaffVO> techList = new ArrayList<OtherStaffVO>();
		try {
			JSONObject json = new JSONObject(jsonContent);
			if(json.getInt("code")!=0){
				WFLog.getInstance().logD("get news fail");
			} else {
				WebServiceConfig.setOtherStaffDataReturn(context, true);
				if(json.has("sync")){
					boolean sync = json.getBoolean("sync");
					// An update_time of 0 forces sync on, as in the other list parsers.
					if(update_time==0) sync = true;
					WebServiceConfig.setTechcommitteeNeedSync(context, sync);
				}
				if(json.has("lastUpdatedTime")){
					WebServiceConfig.setOtherStaffLastUpdatedTime(context, json.getLong("lastUpdatedTime"));
				}
				JSONArray techJsonArr;
				if(json.has("results")){
					JSONObject resultsJson = json.getJSONObject("results");
					if(resultsJson.has("items")){
						techJsonArr = resultsJson.getJSONArray("items");
						for (int i = 0; i < techJsonArr.length(); i++) {
							JSONObject subJson = techJsonArr.getJSONObject(i);
							if(subJson == null) continue;
							OtherStaffVO tech = new OtherStaffVO();
							tech.otherStaffId = subJson.getInt("id");
							tech.otherStaffName = subJson.getString("name").trim();
							tech.thumbnail = subJson.getString("photoUrl");
							tech.otherStaffDetailUrl = subJson.getString("htmlUrl");
							tech.otherStaffPosition = subJson.getString("position");
							tech.otherSorder = subJson.getInt("sorder");
							techList.add(tech);
							
						}
					}
				}
				
			}
		
		} catch (JSONException je) {
			WFLog.getInstance().logE("JSONException: "+ je.toString());
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file."
					+ e.toString());
		}
		return techList;
	}

	

	/**
	 * Fetches up to 50 coaches and parses them with parseTechCommitteeJson; a failed fetch gives
	 * an empty list.
	 */
	public List<Coaches> getCoachesData(Context context) {
		List<Coaches> results = new ArrayList<Coaches>();
		String jsonContent = null;
		long update_time = 0;
		String url = WebServiceConfig.GET_TECH_COMMITTEE_URL + "?os_name=Android&updatedTime=" + update_time + "&lang="
				+ Utils.getLanguageforRequest() + "&limit=50&offset=0&category=coaches";
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);
		if (jsonContent == null)
			return results;
		return parseTechCommitteeJson(context, jsonContent, update_time);
	}

	
	
	/**
	 * Reads the full player list from the players CDN URL with a changing v parameter; with
	 * update_time 0, parsePlayerJson stores the server's lastUpdatedTime or 0.
	 */
	public Vector<PlayerVO> getPlayerCDNData() {
		String jsonContent = null;
		long update_time = 0;
		String url = WebServiceConfig.getPlayersCdnUrl() + "?v=" + System.currentTimeMillis();
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonContent == null)
			return null;
		return parsePlayerJson(jsonContent, update_time);
	}

	
	

	/**
	 * Parses a player list read from a stream the caller owns; the stream is not closed here. A
	 * read error leaves jsonContent null and returns null, and an empty stream fails parsing,
	 * which also gives null.
	 */
	public Vector<PlayerVO> getPlayerCachedData(InputStream is) {
		String jsonContent = null;
		long update_time = 0;
		try {
			// Read the whole stream, whatever available() reports
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1)
				out.write(buffer, 0, read);
			// The bytes are decoded with the platform default charset.
			jsonContent = new String(out.toByteArray());
		} catch (Exception e) {
		}
		if (jsonContent == null)
			return null;
		return parsePlayerJson(jsonContent, update_time);
	}


	


	/**
	 * Turns a Graph API feed reply from url into PostVOs. An empty url returns null before any
	 * request, and any parse error returns null rather than a partial list. With myPostOnly 1,
	 * posts whose from.id differs from the id Utils.getFbUserIdFromPostId takes from the post id
	 * are skipped; otherwise each message starts with the sender's name and a line break.
	 */
	public Vector<PostVO> getFacebookPostList(String url, int myPostOnly, OnLoadPostListener listener) {
		
		Vector<PostVO> postList = new Vector<PostVO>();
		if (url.equals(""))
			return null;
		try {
			// getJsonWithURLConnection gives "" when the connection fails, which fails the
			// JSONObject parse below and returns null; it gives null only when an error reply
			// cannot be read.
			String fbJsonContent = getJsonWithURLConnection(url);
			if(fbJsonContent==null) return null;
			
			JSONObject json = new JSONObject(fbJsonContent);
			JSONArray postJsonArr = json.getJSONArray("data");
			for (int i = 0; i < postJsonArr.length(); i++) {
				JSONObject json1 = postJsonArr.getJSONObject(i);
				String postId = json1.getString("id");
				String objectId = null;
				if(json1.has("object_id"))
					objectId = json1.getString("object_id");
				JSONObject subjson = json1.getJSONObject("from");
				String from_name = "";
				if(myPostOnly == 1){
					String userId = Utils.getFbUserIdFromPostId(postId);
					if(!userId.equals(subjson.get("id"))){
						continue; //Post is not author's 
					}
				} else {
					from_name = subjson.getString("name")+":\n";
				}
				
				PostVO post = new PostVO();
				post.post_type = 0;
				post.id = postId;
				if (json1.has("message")) {
					// A trailing line break is added so the name or caption and the link can
					// follow on their own lines.
					post.message = from_name+json1.getString("message") + "\n";
				} else if (json1.has("story")) {
					post.message = from_name+json1.getString("story") + "\n";
				} else {
					post.message = "";
				}
				if (json1.has("link")){
					post.link = json1.getString("link");
				}
				post.message_type = json1.getString("type");
				
				// For link and video posts the name and link are appended, e.g. sender A, message
				// Hi, name Story and link L give "A:\nHi\nStory\nL".
				if (post.message_type.equals("link") || post.message_type.equals("video")) {
					if (json1.has("name"))
						post.message += json1.getString("name") + "\n" + post.link;
					else 
						post.message += post.link;
					
					if(post.message_type.equals("video")){
						if (json1.has("picture")){//Set image
							String result = json1.getString("picture");
							// Only the first suffix found, checked in the order _t., _a., _s.,
							// _q., is rewritten to _n. in the picture URL.
							if (result.contains("_t.")) result = result.replaceAll("_t.", "_n.");
							else if (result.contains("_a.")) result = result.replaceAll("_a.", "_n.");
							else if (result.contains("_s.")) result = result.replaceAll("_s.", "_n.");
							else if (result.contains("_q.")) result = result.replaceAll("_q.", "_n.");
							post.picture = result;
						}
					}
				} else if (post.message_type.equals("photo")) {
					if (json1.has("caption"))
						post.message += json1.getString("caption") + "\n" + post.link;
					else if (json1.has("name"))
						post.message += json1.getString("name") + "\n" + post.link;
					else
						post.message += post.link;
					
					// Photos with an object_id get a Graph API picture URL built from it instead
					// of the picture field.
					if(objectId!=null){
						post.picture = "https://graph.facebook.com/".concat(objectId).concat("/picture?redirect=1&type=normal");
					}else{
						if (json1.has("picture")){//Set image
							String result = json1.getString("picture");
							if (result.contains("_t.")) result = result.replaceAll("_t.", "_n.");
							else if (result.contains("_a.")) result = result.replaceAll("_a.", "_n.");
							else if (result.contains("_s.")) result = result.replaceAll("_s.", "_n.");
							else if (result.contains("_q.")) result = result.replaceAll("_q.", "_n.");
							post.picture = result;
						}
					}
				}
				
				
				post.created_time = Utils.convertFacebookDateToLong(json1.getString("created_time"));
				post.updated_time = Utils.convertFacebookDateToLong(json1.getString("updated_time"));
				// updated_time is raised to created_time when it is earlier, so a post never
				// appears updated before it was created.
				if(post.updated_time<post.created_time){
					post.updated_time = post.created_time;
				}
				//Get comment as such
				if (json1.has("comments")) {
					subjson = json1.getJSONObject("comments");
					// A summary total is preferred; without a summary the length of the data array
					// is used.
					if(subjson.has("summary")){
						JSONObject jsSummary = subjson.getJSONObject("summary");
						if(jsSummary.has("total_count")){
							post.FB_comment_count = jsSummary.getInt("total_count");
						}
					} else if(subjson.has("data")){
						JSONArray likeArray = subjson.getJSONArray("data");
						if (likeArray != null) {
							post.FB_comment_count = likeArray.length();
						}
					}
				}
				//Get like as such
				if (json1.has("likes")) {
					subjson = json1.getJSONObject("likes");
					if(subjson.has("summary")){
						JSONObject jsSummary = subjson.getJSONObject("summary");
						if(jsSummary.has("total_count")){
							post.FB_like_count = jsSummary.getInt("total_count");
						}
					} else if(subjson.has("data")){
						JSONArray likeArray = subjson.getJSONArray("data");
						if (likeArray != null) {
							post.FB_like_count = likeArray.length();
						}
					}
				}
				postList.add(post);
				// The listener sees each post as soon as it is added, before the rest of the page
				// is parsed.
				if(listener!=null){
					listener.onGotPost(post);
				}
			}
			
		} catch (JSONException e) {
			WFLog.getInstance().logE("JSONException: " + e.getMessage());
			return null;
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file."
					+ e.getMessage());
			return null;
		}
		return postList;
	}

	
	/**
	 * Get images respect to given facebook post id
	 * @param postId: given post id
	 * @return String[] all detail image URL, null is none
	 */
	public String[] getPostImages(String postId){
		
		// Makes two Graph API calls: the first reads the post's object_id, the second reads that
		// object's images, whose source URLs are returned in reply order. The access token is
		// URL-encoded for the query, or sent raw if UTF-8 encoding throws. An empty images array
		// or any failure gives null.
		try{
			String accessToken;
			try{
				accessToken = URLEncoder.encode(WebServiceConfig.getFBAccessToken(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				accessToken = WebServiceConfig.getFBAccessToken();
			}
			String url = WebServiceConfig.FACEBOOK_BASE_URL_V2_2.concat(postId)
					.concat("?fields=object_id")
					.concat("&access_token=").concat(accessToken)
					.concat("&limit=").concat(20 + "");
			String fbJsonContent = getJsonWithURLConnection(url);
			if(fbJsonContent==null){
				return null;
			}
			// A post without object_id throws here, and the method returns null.
			String photoId = new JSONObject(fbJsonContent).getString("object_id");
			
			url = WebServiceConfig.FACEBOOK_BASE_URL_V2_2.concat(photoId)
					.concat("?fields=images")
					.concat("&access_token=").concat(accessToken)
					.concat("&limit=").concat(20 + "");
			fbJsonContent = getJsonWithURLConnection(url);
			if(fbJsonContent==null){
				return null;
			}
			JSONObject imagesObj = new JSONObject(fbJsonContent);
			JSONArray images = imagesObj.getJSONArray("images");
			int len = images.length();
			if(len>0){
				String[] ss = new String[len];
				for(int idx=0;idx<len;idx++){
					ss[idx] = images.getJSONObject(idx).getString("source");
				}
				return ss;
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Returns a two-element list of comments.count and likes.count from the first object in data,
	 * with 0 for an absent count, e.g. comments.count 3 and no likes give [3, 0]. An empty url, no
	 * body, an empty data array or any parse error gives null.
	 */
	public List<Integer> getFacebookCount(String url) {
		List<Integer> result = new ArrayList<Integer>();
		if (url.equals(""))
			return null;
		try {
			String JsonContent = getJsonWithURLConnection(url);
			if(JsonContent==null)
				return null;
			
			JSONObject json = new JSONObject(JsonContent);
			JSONArray dataArray = json.getJSONArray("data");
			json = dataArray.getJSONObject(0);
			
			int comment_count = 0;
			int comment_like = 0;

			
			if (json.has("comments")) {
				JSONObject comments = json.getJSONObject("comments");
				if(comments.has("count")){
					comment_count = comments.getInt("count");
				}
				
			}
			//Get like as such
			if (json.has("likes")) {
				JSONObject likes = json.getJSONObject("likes");
				if(likes.has("count")){
					comment_like = likes.getInt("count");
				}
			}

			result.add(comment_count);
			result.add(comment_like);
		} catch (JSONException e) {
			WFLog.getInstance().logE("JSONException: " + e.getMessage());
			return null;
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file."
					+ e.getMessage());
			return null;
		}
		return result;
	}

	
	

	/**
	 * Builds one PostVO from a single Graph API object read with getJsonWithHttpGet. The message
	 * rules match getFacebookPostList except that there is no sender prefix and photos always use
	 * the picture field. Returns null for an empty url, no body or any error.
	 */
	public PostVO getFBFeed(String url) {
		if (url.equals(""))
			return null;
		try {
			String JsonContent = getJsonWithHttpGet(url);
			if(JsonContent==null)
				return null;
			
			JSONObject json = new JSONObject(JsonContent);

			PostVO post = new PostVO();
			post.post_type = 0;
			post.id = json.getString("id");
			

			if (json.has("message")) {
				post.message = json.getString("message") + "\n";
			} else if (json.has("story")) {
				post.message = json.getString("story") + "\n";
			} else {
				post.message = "";
			}
			if (json.has("link"))
				post.link = json.getString("link");
			post.message_type = json.getString("type");
			if (post.message_type.equals("link") || post.message_type.equals("video")) {
				if (json.has("name"))
					post.message += json.getString("name") + "\n" + post.link;
				else 
					post.message += post.link;
				
				if(post.message_type.equals("video")){
					if (json.has("picture")){//Set image
						String result = json.getString("picture");
						if (result.contains("_t.")) result = result.replaceAll("_t.", "_n.");
						else if (result.contains("_a.")) result = result.replaceAll("_a.", "_n.");
						else if (result.contains("_s.")) result = result.replaceAll("_s.", "_n.");
						else if (result.contains("_q.")) result = result.replaceAll("_q.", "_n.");
						post.picture = result;
					}
				}
			} else if (post.message_type.equals("photo")) {
				if (json.has("caption"))
					post.message += json.getString("caption") + "\n" + post.link;
				else if (json.has("name"))
					post.message += json.getString("name") + "\n" + post.link;
				else
					post.message += post.link;
				
				if (json.has("picture")){//Set image
					String result = json.getString("picture");
					if (result.contains("_t.")) result = result.replaceAll("_t.", "_n.");
					else if (result.contains("_a.")) result = result.replaceAll("_a.", "_n.");
					else if (result.contains("_s.")) result = result.replaceAll("_s.", "_n.");
					else if (result.contains("_q.")) result = result.replaceAll("_q.", "_n.");
					post.picture = result;
				}
			}
			
			post.created_time = Utils.convertFacebookDateToLong(json.getString("created_time"));
			post.updated_time = Utils.convertFacebookDateToLong(json.getString("updated_time"));
			if(post.updated_time<post.created_time){
				post.updated_time = post.created_time;
			}
			//Get comment as such
			if (json.has("comments")) {
				JSONObject subjson = json.getJSONObject("comments");
				if(subjson.has("summary")){
					JSONObject jsSummary = subjson.getJSONObject("summary");
					if(jsSummary.has("total_count")){
						post.FB_comment_count = jsSummary.getInt("total_count");
					}
				}
				// Unlike the list parser, data is read even after a summary, and its length is
				// used only when the comment count is still 0.
				if (subjson.has("data")) {
					JSONArray data = subjson.getJSONArray("data");
					if (data != null) {
						if(post.FB_comment_count==0){
							post.FB_comment_count = data.length();
						}
						for (int i = 0; i < data.length(); i++) {
							JSONObject cmObj = data.getJSONObject(i);
							CommentVO vo = new CommentVO();
							vo.id = cmObj.getString("id");
							vo.created_time = Utils.getFacebookDate(cmObj.getString("created_time"));
							vo.message = cmObj.getString("message");
							JSONObject cmSubObj = cmObj.getJSONObject("from");
							vo.from_name = cmSubObj.getString("name");
							vo.from_userId = cmSubObj.getString("id");
							if(cmObj.has("likes")){
								vo.likes_count = cmObj.getInt("likes");
							} else if(cmObj.has("like_count")){
								vo.likes_count = cmObj.getInt("like_count");
							}
							if(cmObj.has("user_likes")){
								vo.user_liked = cmObj.getBoolean("user_likes");
							}
						}
					}
				}
			}
			//Get like as such
			if (json.has("likes")) {
				JSONObject subjson = json.getJSONObject("likes");
				if(subjson.has("summary")){
					JSONObject jsSummary = subjson.getJSONObject("summary");
					if(jsSummary.has("total_count")){
						post.FB_like_count = jsSummary.getInt("total_count");
					}
				} else if(subjson.has("data")){
					JSONArray likeArray = subjson.getJSONArray("data");
					if (likeArray != null) {
						post.FB_like_count = likeArray.length();
					}
				}
			}

			return post;
		} catch (JSONException e) {
			WFLog.getInstance().logE("JSONException: " + e.getMessage());
			return null;
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file."
					+ e.getMessage());
			return null;
		}
	}

	
	
	
	public String getTwError(){
		return twError;
	}


	public String getTwRateLimit(){
		return twRateLimit;
	}


	/**
	 * Returns a Twitter account's posts as PostVOs with post_type 1. Without a TWUtils client it
	 * uses the server-backed method with the current time as updatedTime, limit 50 and offset 0;
	 * the listener is used only on that path. An empty screenName or a null status list gives
	 * null.
	 */
	public Vector<PostVO> getTwitterPostList(TWUtils twitter, String screenName, OnLoadPostListener listener) throws TwitterException {

			if (twitter == null){
				return getTwitterPostFromWisefanServer(screenName, System.currentTimeMillis(), 50, 0, listener);
			}else{
				Vector<PostVO> postList = new Vector<PostVO>();
				if (screenName.equals(""))
					return null;
				
				// Cleared before each direct fetch so getTwError does not report an earlier call's
				// error.
				twError = null;
				
				try {
					List<Status> statuses = twitter.getUser(screenName, ConfigVO.getMaxPostDownload());
					if (statuses != null) {
						for (int i = 0; i < statuses.size(); i++) {
							PostVO post = new PostVO();
							post.post_type = 1;
							
							Status status = statuses.get(i);
							
							post.id = status.getId() + "";
							post.message = status.getText();
							post.created_time = status.getCreatedAt().getTime();

							// No separate edit time is read from a status, so updated_time copies
							// created_time.
							post.updated_time = post.created_time;
							
							postList.add(post);
						}
					} else
						return null;
						
					WFLog.getInstance().logD(postList.size()+"   "+postList.size());
				} catch(TwitterException je){
					WFLog.getInstance().logE("Exception: " + je.getMessage());
					// Logged and rethrown, so the caller handles the TwitterException itself.
					throw je;
				}
				
				
				return postList;
			}
	}


	/**
	 * Fetches one account's tweets through the server at the tweets URL plus "/" and screenName,
	 * with lastUpdatedTime, limit, offset and lang. A null or empty screenName or a failed fetch
	 * returns an empty vector.
	 */
	public Vector<PostVO> getTwitterPostFromWisefanServer(String screenName,
			long updatedTime, int limit, int offset,
			OnLoadPostListener onLoadPostListener) {

		String jsonContent = null;
		final Vector<PostVO> postList = new Vector<PostVO>();

		if (screenName == null || screenName.length() < 1)
			return postList;

		String url = WebServiceConfig.GET_NEWS_TWEETS_URL + "/" + screenName
				+ "?lastUpdatedTime=" + updatedTime + "&limit=" + limit
				+ "&offset=" + offset + "&lang=" + Utils.getLanguageforRequest();
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);

		if (jsonContent != null) {

			// A null context keeps this call from changing the stored news update time; the
			// anonymous listener turns each parsed News into a PostVO as soon as it is parsed.
			parseNewsFromTwitterJson(null, jsonContent, updatedTime,
					new OnLoadNewsListener() {

						@Override
						public void onGotNews(News news) {
							PostVO post = new PostVO();
							post.post_type = 1; // twitter
							post.id = news.newsIdStr;
							post.message = news.content;
							post.picture = news.thumbnail;
							post.link = news.newsDetailUrl;

							try {
								// created_at is parsed with the Date(String) constructor; if that
								// throws, the post keeps its default times and is still added.
								post.created_time = new Date(
										news.createdDate).getTime();
								post.updated_time = post.created_time;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							postList.add(post);
						}
					});
		}

		return postList;
	}


	public PostVO getTweet(String id) throws TwitterException {

		PostVO post = null;

		// An empty id returns null without a request; a non-numeric id makes Long.valueOf throw
		// NumberFormatException, which is not caught here.
		if (id.equals("")) {
			return post;
		}

		Status st;
		try {
			// Uses the shared client from TWUtils; a null status also returns null.
			st = TWUtils.getTwitterInstance().getTweetById(Long.valueOf(id));

			if (st != null) {
				post = new PostVO();
				post.post_type = 1; // Twitter
				post.id = "" + st.getId();
				post.message = st.getText();
				post.created_time = st.getCreatedAt().getTime();
				post.updated_time = post.created_time;
			}
		} catch (TwitterException e) {
			WFLog.getInstance().logE(
					"Error while parse config file." + e.toString());
			throw e;
		}

		return post;
	}


	// get FB comments by FQL queries
	public ArrayList<CommentVO> getFBComments(String url) throws WFException {

		// Parses a multi-query FQL reply in which data holds named result sets: query1 gives the
		// comments, and query2 and query3 give user and page names matched to each comment's
		// fromid. Names go only to comments already collected, so query1 has to precede query2 and
		// query3 in the reply. No body or an empty data array gives null; network and JSON errors
		// become WFException.
		ALog.d("Transporter", "getFBComments, url=" + url);
		JSONArray commentJsonArr;
		JSONArray subJsonArr;
		JSONObject jsonObject;

		ArrayList<CommentVO> loadCommentList = new ArrayList<CommentVO>();
		try {
			String JsonContent = getJsonWithHttpGet(url);
			WFLog.getInstance().logD(url);

			if (JsonContent == null) {
				loadCommentList = null;
			} else {
				WFLog.getInstance().logD(JsonContent);
				JSONObject json = new JSONObject(JsonContent);
				commentJsonArr = json.getJSONArray("data");

				if (commentJsonArr.length() == 0) {
					loadCommentList = null;
				} else {
					for (int i = 0; i < commentJsonArr.length(); i++) {
						JSONObject json1 = commentJsonArr.getJSONObject(i);
						String name = json1.getString("name");
						// get the list of comment details
						if (name.equals("query1")) {
							subJsonArr = json1.getJSONArray("fql_result_set");
							if (subJsonArr.length() != 0) {
								for (int j = 0; j < subJsonArr.length(); j++) {
									CommentVO vo = new CommentVO();
									jsonObject = subJsonArr.getJSONObject(j);
									vo.id = jsonObject.getString("id");
									// time is a number passed to Utils.convertLongToDate for the
									// stored time.
									vo.created_time = Utils
											.convertLongToDate(jsonObject
													.getLong("time"));
									vo.message = jsonObject.getString("text");
									vo.from_userId = jsonObject
											.getString("fromid");
									vo.likes_count = jsonObject.getInt("likes");
									vo.user_liked = jsonObject
											.getBoolean("user_likes");
									loadCommentList.add(vo);
								}
							}
						}

						if (name.equals("query2")) {
							subJsonArr = json1.getJSONArray("fql_result_set");
							// get names for users
							if (subJsonArr.length() != 0) {
								for (int j = 0; j < subJsonArr.length(); j++) {
									jsonObject = subJsonArr.getJSONObject(j);
									String id = jsonObject.getString("uid");
									String fromname = jsonObject
											.getString("name");

									// add names whose uid matches the fromid
									for (CommentVO commentVO : loadCommentList) {
										// Every comment by the same author gets the name, so one
										// name row serves several comments.
										if (commentVO.from_userId.equals(id)) {
											commentVO.from_name = fromname;
										}
									}
								}
							}
						}

						if (name.equals("query3")) {
							subJsonArr = json1.getJSONArray("fql_result_set");
							// get names for pages
							if (subJsonArr.length() != 0) {
								for (int j = 0; j < subJsonArr.length(); j++) {
									jsonObject = subJsonArr.getJSONObject(j);
									String id = jsonObject.getString("page_id");
									String fromname = jsonObject
											.getString("name");

									// add names whose page_id matches the fromid
									for (CommentVO commentVO : loadCommentList) {
										if (commentVO.from_userId.equals(id)) {
											commentVO.from_name = fromname;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (ClientProtocolException ex) {
			WFLog.getInstance().logE(ex.toString());
			throw new WFException(ex.getMessage());
		} catch (JSONException ex) {
			// The catch order is needed: ClientProtocolException and both timeout types are
			// IOException subclasses, so the IOException clause has to come last.
			throw new WFException(ex.getMessage());
		} catch (ConnectTimeoutException e) {
			throw new WFException(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new WFException(e.getMessage());
		} catch (IOException e) {
			throw new WFException(e.getMessage());
		}

		return loadCommentList;
	}


	// get a single FB comment
	public CommentVO getFBCommentById(String url) {

		// Reads one comment object: id, created_time, message and from are required, likes is
		// optional. Any failure returns null.
		CommentVO vo = null;
		try {
			String JsonContent = getJsonWithHttpGet(url);
			if (JsonContent == null) {
				vo = null;
			} else {
				JSONObject json = new JSONObject(JsonContent);
				vo = new CommentVO();
				vo.id = json.getString("id");
				vo.created_time = Utils.getFacebookDate(json
						.getString("created_time"));
				vo.message = json.getString("message");

				JSONObject subjson = json.getJSONObject("from");
				vo.from_name = subjson.getString("name");
				vo.from_userId = subjson.getString("id");

				if (json.has("likes")) {
					vo.likes_count = json.getInt("likes");
				}
			}
		} catch (Exception e) {
			vo = null;
			WFLog.getInstance().logE(e.toString());
		}

		return vo;
	}


	/**
	 * Reads url with HttpURLConnection and 20 s limits. An error status such as 404 makes
	 * getInputStream throw FileNotFoundException; the error body is then returned instead and
	 * X-Ratelimit-Reset is saved in twRateLimit. Returns "" when the URL or connection fails and
	 * null only when the error body cannot be read.
	 */
	public String getJsonWithURLConnection(String url) {
		String JsonContent = "";
		String s = null;
		try {
			URL Url = new URL(url);
			WFLog.getInstance().logD(url);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			try {
				twRateLimit = null;
				// readData joins the lines without line breaks and closes the stream.
				JsonContent = readData(conn.getInputStream());
				WFLog.getInstance().logD(JsonContent);
			} catch (FileNotFoundException ex) {
				WFLog.getInstance().logE("FileNotFoundException: " + ex.toString());
				try {
					JsonContent = readData(conn.getErrorStream());
					WFLog.getInstance().logD(JsonContent);
					twRateLimit = conn
							.getHeaderField("X-Ratelimit-Reset");
				} catch (Exception e) {
					JsonContent = null;
				}
			}
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		s = JsonContent;
		return s;
	}


	/**
	 * GET through the 20 s client with a JSON Content-Type header. A FileNotFoundException is
	 * logged and gives null; the other network errors are logged and rethrown, caught subclass
	 * first because all of them are IOException types.
	 */
	public String getJsonWithHttpGet(String url)
			throws ClientProtocolException, SocketTimeoutException,
			ConnectTimeoutException, IOException {

		String jsonContent = null;
		try {
			WFLog.getInstance().logD(url);
			HttpClient client = getHttpClient();

			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");

			HttpResponse response = client.execute(httpGet);
			HttpEntity entityResp = response.getEntity();
			jsonContent = EntityUtils.toString(entityResp);
			WFLog.getInstance().logD(jsonContent);
		} catch (FileNotFoundException ex) {
			WFLog.getInstance().logE("FileNotFoundException: " + ex.toString());
		} catch (ClientProtocolException ex) {
			WFLog.getInstance().logE(ex.toString());
			throw ex;
		} catch (SocketTimeoutException e) {
			WFLog.getInstance().logE(e.toString());
			throw e;
		} catch (ConnectTimeoutException e) {
			WFLog.getInstance().logE(e.toString());
			throw e;
		} catch (IOException e) {
			WFLog.getInstance().logE(e.toString());
			throw e;
		}

		return jsonContent;
	}


	/**
	 * Sends the device's player preferences in one PUT: ids with is_favorite 1 go to
	 * favorite_players and ids with hide 1 to hide_players, so one player can be in both, e.g. A
	 * favorite, B hidden and C both give {"hide_players":["B","C"],"favorite_players":["A","C"]}.
	 * The reply is only logged and errors are swallowed.
	 */
	public void postPlayerData(Vector<PlayerVO> pl) {

		try {
			JSONArray hideArray, favoriteArray;
			hideArray = new JSONArray();
			favoriteArray = new JSONArray();
			for (int i = 0; i < pl.size(); i++) {
				PlayerVO vo = pl.get(i);
				if (vo.is_favorite == 1) {
					favoriteArray.put(vo.id);
				}

				if (vo.hide == 1) {
					hideArray.put(vo.id);
				}
			}

			String postContent = "{\"hide_players\":" + hideArray.toString()
					+ ",\"favorite_players\":" + favoriteArray.toString() + "}";
			String json = putWFData(WebServiceConfig.UPDATE_DEVICE_TOKEN_URL
					+ "?os_name=Android", postContent, false);
			WFLog.getInstance().logD(json);
		} catch (Exception ex) {
			WFLog.getInstance().logE("Network error: " + ex.toString());
		}
	}


	/**
	 * Reports a view of an object and returns the server's views count, or -1 when there is no
	 * body, no views key or any error. JSONObject.quote escapes both values.
	 */
	public int postView(String type, String id) {
		int returnValue = -1;
		String rawData = "{\"className\":" + JSONObject.quote(type)
				+ ",\"objectId\":" + JSONObject.quote(id) + "}";

		try {
			String jsonContent = postWFData(WebServiceConfig.UPDATE_VIEW_URL,
					rawData, false);

			if (jsonContent != null && !jsonContent.equals("")) {
				JSONObject myjson = new JSONObject(jsonContent);
				if (myjson.has("views")) {
					returnValue = myjson.getInt("views");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;

	}


	// Register a CID account
	public WFUser executeRegister(WFUser user) {

		// Registers an account and returns the same WFUser: on code 0 it gains sessionToken,
		// userId and createdAt, otherwise errorMsg explains the failure. Exceptions from the
		// request or the JSON become errorMsg text rather than propagating.
		String url = WebServiceConfig.CID_ACCOUNT_REGISTER_URL;
		try {

			// request data to send to register
			JSONObject jsonReg = new JSONObject();
			jsonReg.put("name", user.name);
			jsonReg.put("username", user.username);
			jsonReg.put("password", user.password);
			jsonReg.put("phone", user.phone);
			jsonReg.put("email", user.email);
			jsonReg.put("age", user.age);
			jsonReg.put("gender", user.gender);

			// social information sent to register
			if (user.socialUserId == null)
				user.socialUserId = "";
			// Null social fields become "" so the emptiness tests below work; the change is
			// written back into the caller's object.
			if (user.FBToken == null)
				user.FBToken = "";
			if (user.TWToken == null)
				user.TWToken = "";

			// Facebook data wins when both Facebook and Twitter credentials are set; with neither,
			// no authData is sent and a plain registration results.
			if (!user.socialUserId.equals("") && !user.FBToken.equals("")) {
				JSONObject jsonRegFB2 = new JSONObject();
				jsonRegFB2.put("id", user.socialUserId);
				jsonRegFB2.put("access_token", user.FBToken);
				jsonRegFB2.put("expiration_date", user.FBTokenExpireDate);

				JSONObject jsonRegFB1 = new JSONObject();
				jsonRegFB1.put("facebook", jsonRegFB2);
				jsonReg.put("authData", jsonRegFB1);
			} else if (!user.socialUserId.equals("")
					&& !user.TWToken.equals("") && !user.TWSecret.equals("")) {
				JSONObject jsonRegTW2 = new JSONObject();
				jsonRegTW2.put("id", user.socialUserId);
				jsonRegTW2.put("screen_name", user.TWSceenName);
				jsonRegTW2.put("consumer_key", user.TWConsumerKey);
				jsonRegTW2.put("consumer_secret", user.TWConsumerSecret);
				jsonRegTW2.put("auth_token", user.TWToken);
				jsonRegTW2.put("auth_token_secret", user.TWSecret);

				JSONObject jsonRegTW1 = new JSONObject();
				jsonRegTW1.put("twitter", jsonRegTW2);
				jsonReg.put("authData", jsonRegTW1);
			}

			String response = postWFData(url, jsonReg.toString(), false);

			if (response != null && !response.equals("")) {

				JSONObject myjson = new JSONObject(response);
				int code = myjson.getInt("code");
				// success message
				if (code == 0) {
					user.sessionToken = myjson.getString("sessionToken");
					user.userId = myjson.getString("userId");
					user.createdAt = myjson.getString("createdAt");
				} else if (code == 105) {
					// get detail from errors
					String detail = "";
					// Code 105 carries the reason in detail, or in error when detail is null;
					// removeTags strips the array wrapper, e.g. ["Username taken"] becomes
					// Username taken.
					if (!myjson.isNull("detail"))
						detail = myjson.getString("detail");
					else if (!myjson.isNull("error"))
						detail = myjson.getString("error");
					user.errorMsg = removeTags(detail);

				} else {
					// other codes
					String detail = "Something went wrong on server";
					if (myjson.has("detail"))
						detail = myjson.getString("detail");
					user.errorMsg = removeTags(detail);
				}
			} else
				user.errorMsg = "Connection error";

		} catch (JSONException e) {
			// Exceptions store their own message, which can be null for some exception types.
			user.errorMsg = e.getMessage();

		} catch (ClientProtocolException e) {
			user.errorMsg = e.getMessage();
		} catch (ConnectTimeoutException e) {
			user.errorMsg = e.getMessage();

		} catch (SocketTimeoutException e) {
			user.errorMsg = e.getMessage();
		} catch (IOException e) {

			user.errorMsg = e.getMessage();
		}

		return user;
	}


	/**
	 * Links a Facebook or Twitter identity to user.userId with a PUT to the account URL. linkType
	 * has to be LINK_FB_TASK or LINK_TW_TASK; any other value sends {} with no authData. The
	 * two-argument putWFData returns "" on a network error, which fails parsing here and sets
	 * errorMsg to Connection error.
	 */
	public WFUser executeLinkSocial(WFUser user, String linkType) {
		try {

			String url = WebServiceConfig.CID_ACCOUNT_REGISTER_URL;
			JSONObject jsonLink = new JSONObject();

			if (linkType.equals("LINK_FB_TASK")) {
				JSONObject jsonLinkFB1 = new JSONObject();
				JSONObject jsonLinkFB2 = new JSONObject();
				jsonLinkFB2.put("id", user.socialUserId);
				jsonLinkFB2.put("access_token", user.FBToken);
				jsonLinkFB2.put("expiration_date", user.FBTokenExpireDate);
				jsonLinkFB1.put("facebook", jsonLinkFB2);
				jsonLink.put("authData", jsonLinkFB1);
			} else if (linkType.equals("LINK_TW_TASK")) {

				JSONObject jsonRegTW2 = new JSONObject();
				jsonRegTW2.put("id", user.socialUserId);
				jsonRegTW2.put("screen_name", user.TWSceenName);
				jsonRegTW2.put("consumer_key", user.TWConsumerKey);
				jsonRegTW2.put("consumer_secret", user.TWConsumerSecret);
				jsonRegTW2.put("auth_token", user.TWToken);
				jsonRegTW2.put("auth_token_secret", user.TWSecret);

				JSONObject jsonRegTW1 = new JSONObject();
				jsonRegTW1.put("twitter", jsonRegTW2);
				jsonLink.put("authData", jsonRegTW1);
			}

			WFLog.getInstance().logD("executelink social request: " + linkType);

			String jsonContent = putWFData(url + "/" + user.userId,
					jsonLink.toString());
			WFLog.getInstance().logD("executelink social- " + jsonContent);
			if (jsonContent == null) {
				user = null;
			} else {
				JSONObject jsonObject = new JSONObject(jsonContent);
				WFLog.getInstance().logD(jsonContent);
				int code = jsonObject.getInt("code");

				if (code == 0) {
					// Success clears errorMsg, so callers can test it for emptiness.
					user.errorMsg = "";
					user.updatedAt = jsonObject.getString("updatedAt");
				} else if (code == 105) {
					String detail = jsonObject.getString("detail");
					// The 105 detail is stored with a leading line break.
					user.errorMsg = "\n" + removeTags(detail);
				} else {
					user.errorMsg = "Connection error";
					user.errorMsg = "Connection error";
				}
			}
		} catch (JSONException ex) {

			WFLog.getInstance().logE("JSONException: " + ex.getMessage());
			user.errorMsg = "Connection error";
			user.errorMsg = "Connection error";
		} catch (Exception ex) {

			WFLog.getInstance().logE("Unknown exception: " + ex.getMessage());
			user.errorMsg = "Connection error";
			user.errorMsg = "Connection error";
		}

		return user;
	}


	/**
	 * Unlinks Facebook by sending authData with facebook set to an empty string; the outcome is
	 * reported through errorMsg and updatedAt on the same user.
	 */
	public WFUser executeUnlinkFB(WFUser user) {

		try {

			String url = WebServiceConfig.CID_ACCOUNT_REGISTER_URL;

			JSONObject jsonLogin = new JSONObject();
			JSONObject jsonLoginFB = new JSONObject();
			jsonLoginFB.put("facebook", "");
			jsonLogin.put("authData", jsonLoginFB);

			WFLog.getInstance().logD(jsonLogin.toString());

			String jsonContent = putWFData(url + "/" + user.userId,
					jsonLogin.toString());
			if (jsonContent == null) {
				user.errorMsg = "Connection error";
				user.errorMsg = "Connection error";
			} else {
				JSONObject jsonObject = new JSONObject(jsonContent);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					user.updatedAt = jsonObject.getString("updatedAt");

				} else if (code == 105) {
					String detail = jsonObject.getString("detail");
					user.errorMsg = "\n" + removeTags(detail);

				} else {
					user.errorMsg = "Connection error";
					user.errorMsg = "Connection error";
				}
			}
		} catch (JSONException ex) {

			WFLog.getInstance().logE("JSONException: " + ex.getMessage());
			user.errorMsg = "Connection error";
			user.errorMsg = "Connection error";
		} catch (Exception ex) {

			WFLog.getInstance().logE("Unknown exception: " + ex.getMessage());
			user.errorMsg = "Connection error";
			user.errorMsg = "Connection error";
		}

		return user;
	}


	/**
	 * PUT with the X_WF_SESSION_TOKEN header, application id and REST key but no device token.
	 * Network errors are printed and give "" instead of an exception, so callers see them as an
	 * unparsable reply.
	 */
	private String putWFData(String url, String rawData) {
		String jsonContent = "";

		try {
			HttpClient client = getHttpClient();

			HttpPut httpPut = new HttpPut(url);
			httpPut.setHeader("Content-Type", "application/json");
			httpPut.setHeader("X_WF_SESSION_TOKEN", WFAccountProxy
					.getInstance().getWFAccessToken());
			httpPut.setHeader("X_WF_APPLICATION_ID",
					WebServiceConfig.getWfApplicationId());
			httpPut.setHeader("X_WF_REST_API_KEY",
					WebServiceConfig.getWfRestApiKey());
			ByteArrayEntity entity;
			entity = new ByteArrayEntity(rawData.getBytes());
			httpPut.setEntity(entity);

			HttpResponse response = client.execute(httpPut);
			HttpEntity entityResp = response.getEntity();
			jsonContent = EntityUtils.toString(entityResp);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonContent;
	}



    /**
     * PUTs the two push flags under caller-given key names plus the current language, e.g. keys
     * follower and video with values 1 and 0 give {"follower":"1","video":"0","language":"en"}.
     * Returns results on code 0 and "" otherwise, including after any error.
     */
    public String updatePushSettings(String url, String pushNewFollower, String isPushNewFollower, String pushNewVideo, String isPushNewVideo)
    {
        String results = "";


        // When the device token equals this literal, no request is made and "" is returned.
        if(!WebServiceConfig.X_WF_DEVICE_TOKEN.equals("DroidTokenTesting"))
        {
            try
            {
                HttpClient client = getHttpClient();

                HttpPut httpPut = new HttpPut(url);
                httpPut.setHeader("Content-Type", "application/json");
                httpPut.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);
                httpPut.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
                httpPut.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

                JSONObject jsonData = new JSONObject();
                jsonData.put(pushNewFollower, isPushNewFollower);
                jsonData.put(pushNewVideo, isPushNewVideo);
                jsonData.put("language", Utils.getLanguageforRequest());
                String rawData = jsonData.toString();

                WFLog.getInstance().logD("update push:" + rawData);

                ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
                httpPut.setEntity(entity);

                HttpResponse response = client.execute(httpPut);
                HttpEntity entityResp = response.getEntity();
                String jsonContent = EntityUtils.toString(entityResp);

                try
                {
                    JSONObject json = new JSONObject(jsonContent);

                    int code = json.getInt("code");
                    if (code == 0) {
                        results = json.getString("results");
                        WFLog.getInstance().logD("update push:" + json);
                    }
                    else{
                        WFLog.getInstance().logD("update push setings fail");
                    }

                }
                catch (JSONException jsone) {
                    jsone.printStackTrace();
                }





            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
            }
        }

        return results;
    }



    /**
     * Same GET as getWFData plus the X_WF_SESSION_TOKEN header from WFAccountProxy, for requests
     * tied to the signed-in user. The url and device token are logged, and errors are rethrown
     * unchanged.
     */
    private String getWFDataWithSessionToken(String url, String sAcceptType) throws ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, IOException {
        try {
            WFLog.getInstance().logD(url);
            WFLog.getInstance().logD("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            HttpClient client = getHttpClient();

            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Content-Type", sAcceptType);
            httpGet.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);
            httpGet.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpGet.setHeader("X_WF_SESSION_TOKEN", WFAccountProxy.getInstance().getWFAccessToken());
            httpGet.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            HttpResponse response = client.execute(httpGet);
            HttpEntity entityResp = response.getEntity();

            String jsonContent = EntityUtils.toString(entityResp);

            return jsonContent;
        }
        catch (FileNotFoundException ex) {
            WFLog.getInstance().logE("FileNotFoundException: " + ex.getMessage());
            throw ex;
        }
        catch (ClientProtocolException e) {
            throw e;
        }
        catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (SocketTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }

    }


    /**
     * Base GET for most fetches here: sends the device token, application id and REST key headers
     * and returns the body as a string. sAcceptType is sent as Content-Type. The catch clauses
     * only rethrow, so every network error reaches the caller, which mostly prints it and treats
     * the body as null.
     */
    private String getWFData(String url, String sAcceptType) throws ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, IOException {
        try {
            WFLog.getInstance().logD("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            HttpClient client = getHttpClient();

            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Content-Type", sAcceptType);
            httpGet.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            httpGet.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());

            httpGet.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            HttpResponse response = client.execute(httpGet);
            HttpEntity entityResp = response.getEntity();

            String jsonContent = EntityUtils.toString(entityResp);

            return jsonContent;
        }
        catch (ClientProtocolException e) {
            throw e;
        }
        catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (SocketTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }

    }



    /**
     * Logs in with email and password and returns a new WFUser. On code 0 the profile and session
     * fields are filled and the given password is kept on the object; code 105 puts the cleaned
     * detail in errorMsg and other codes give Connection error.
     */
    public WFUser executeLogin(String sEmail, String sPassword) {
        WFUser user = new WFUser();

        try {
            String url = WebServiceConfig.CID_ACCOUNT_LOGIN_URL;

            JSONObject jsonLogin = new JSONObject();

            jsonLogin.put("email", sEmail);
            jsonLogin.put("password", sPassword);

            String jsonContent = postWFData(url, jsonLogin.toString(), false);

            if (jsonContent == null) {
                user.errorMsg = "Connection error";
            }
            else {
                JSONObject jsonObject = new JSONObject(jsonContent);

                int code = jsonObject.getInt("code");

                if (code == 0) {

                    user.createdAt = jsonObject.getString("createdAt");
                    user.updatedAt = jsonObject.getString("updatedAt");
                    user.email = jsonObject.getString("email");
                    user.phone = jsonObject.getString("phone");
                    user.sessionToken = jsonObject.getString("sessionToken");
                    user.userId = jsonObject.getString("userId");
                    user.avatar = jsonObject.getString("avatar");
                    user.username = jsonObject.getString("username");


                    // name is optional in the reply; without it the username is shown as the name.
                    if (jsonObject.has("name")) {
                        user.name = jsonObject.getString("name");
                    }
                    else {
                        user.name = user.username;
                    }

                    user.password = sPassword;
                }
                else if (code == 105) {

                    String detail = jsonObject.getString("detail");
                    user.errorMsg = removeTags(detail);
                }
                else {
                    user.errorMsg = "Connection error";
                }
            }
        }
        catch (JSONException e) {
            WFLog.getInstance().logE("JSONException: " + e.getMessage());
            user.errorMsg = "Connection error";
        }
        catch (Exception ex) {
            WFLog.getInstance().logE("Unknown exception: " + ex.getMessage());
            // Non-JSON errors store the exception message itself, whereas executeSocialLogin
            // stores Connection error.
            user.errorMsg = ex.getMessage();
        }

        return user;
    }


    /**
     * Logs in with a linked Facebook or Twitter identity and fills the same object it was given.
     * socialUserId and FBToken must be non-null: a null makes equals throw inside the try, which
     * ends as Connection error.
     */
    public WFUser executeSocialLogin(WFUser _user) {
        WFUser user = _user;

        // Cleared first, so an empty errorMsg after the call means success.
        user.errorMsg = "";

        try {
            String url = WebServiceConfig.CID_ACCOUNT_LOGIN_URL;

            JSONObject jsonLogin = new JSONObject();

            // Facebook wins when both are set; with neither, an empty JSON object is posted.
            if (!_user.socialUserId.equals("") && !_user.FBToken.equals("")) {//facebook login

                JSONObject jsonRegFB2 = new JSONObject();
                jsonRegFB2.put("id", _user.socialUserId);
                jsonRegFB2.put("access_token", _user.FBToken);
                jsonRegFB2.put("expiration_date", _user.FBTokenExpireDate);

                JSONObject jsonRegFB1 = new JSONObject();
                jsonRegFB1.put("facebook", jsonRegFB2);

                jsonLogin.put("authData", jsonRegFB1);
            }
            else if (!_user.socialUserId.equals("") && !_user.TWToken.equals("") && !_user.TWSecret.equals("")) {//Twitter login
                JSONObject jsonRegTW2 = new JSONObject();
                jsonRegTW2.put("id", _user.socialUserId);
                jsonRegTW2.put("screen_name", _user.TWSceenName);
                jsonRegTW2.put("consumer_key", _user.TWConsumerKey);
                jsonRegTW2.put("consumer_secret", _user.TWConsumerSecret);
                jsonRegTW2.put("auth_token", _user.TWToken);
                jsonRegTW2.put("auth_token_secret", _user.TWSecret);

                JSONObject jsonRegTW1 = new JSONObject();
                jsonRegTW1.put("twitter", jsonRegTW2);

                jsonLogin.put("authData", jsonRegTW1);
            }

            String jsonContent = postWFData(url, jsonLogin.toString(), false);

            if (jsonContent == null) {
                _user.errorMsg = "Connection error";
            }
            else {
                JSONObject jsonObject = new JSONObject(jsonContent);

                int code = jsonObject.getInt("code");

                if (code == 0) {

                    _user.createdAt = jsonObject.getString("createdAt");
                    _user.updatedAt = jsonObject.getString("updatedAt");
                    _user.email = jsonObject.getString("email");
                    _user.phone = jsonObject.getString("phone");
                    _user.sessionToken = jsonObject.getString("sessionToken");
                    _user.userId = jsonObject.getString("userId");
                    _user.avatar = jsonObject.getString("avatar");
                    _user.username = jsonObject.getString("username");


                    if (jsonObject.has("name")) {
                        _user.name = jsonObject.getString("name");
                    }
                    else {
                        _user.name = _user.username;
                    }

                }
                else if (code == 105) {
                    String detail = jsonObject.getString("detail");
                    _user.errorMsg = removeTags(detail);

                }
                else {
                    _user.errorMsg = "Connection error";
                }
            }
        }
        catch (JSONException e) {
            WFLog.getInstance().logE("JSONException: " + e.toString());
            _user.errorMsg = "Connection error";
        }
        catch (Exception ex) {
            WFLog.getInstance().logE("Unknown exception: " + ex.toString());
            _user.errorMsg = "Connection error";
        }

        return user;
    }


    /**
     * Registers this device with an empty POST and returns true only when the code is 0 and result
     * equals the success text below, ignoring case.
     */
    public boolean registerDeviceToken() {
        String jsonContent = null;
        boolean val = false;
        try {
            // A null body means no entity is attached to the POST.
            jsonContent = postWFData(WebServiceConfig.UPDATE_DEVICE_TOKEN_URL, null, false);
            WFLog.getInstance().logD("Transporter", "registerDeviceToken >>" + jsonContent);
            if (jsonContent != null && !jsonContent.equals("")) {
                JSONObject myjson = new JSONObject(jsonContent);

                int code = myjson.getInt("code");
                Log.e("Code", "" + code);
                if (code == 0) {
                    String result = myjson.getString("result");
                    Log.e("Result", result);
                    if (result.equalsIgnoreCase("Register device successfully!"))// Only
                                                                                 // successfully
                                                                                 // response
                                                                                 // has
                                                                                 // been
                                                                                 // put
                                                                                 // back,
                                                                                 // all
                                                                                 // unseccessful
                                                                                 // response
                                                                                 // is
                                                                                 // ignored.
                    {
                        val = true;
                    }
                }
            }

        }
        catch (JSONException e) {
            WFLog.getInstance().logE("JSONException: " + e.toString());
        }
        catch (Exception ex) {
            WFLog.getInstance().logE("Network error: " + ex.toString());
        }

        return val;

    }



    /**
     * PUT with device token, application id and REST key; with isWithToken the session token is
     * added under X_WF_session_token. A null rawData sends no body. The url and body are logged
     * when a body is present, and errors are rethrown.
     */
    private String putWFData(String url, String rawData, boolean isWithToken)
            throws ClientProtocolException,
            ConnectTimeoutException,
            SocketTimeoutException,
            IOException {
        try {
            HttpClient client = getHttpClient();

            HttpPut httpPut = new HttpPut(url);
            httpPut.setHeader("Content-Type", "application/json");
            httpPut.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            httpPut.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());

            httpPut.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            if (isWithToken) {
                httpPut.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());
            }

            if (rawData != null) {
                ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
                httpPut.setEntity(entity);
                WFLog.getInstance().logD("url: " + url + "\nbody: " + rawData);
            }

            HttpResponse response = client.execute(httpPut);
            HttpEntity entityResp = response.getEntity();

            String jsonContent = EntityUtils.toString(entityResp);

            WFLog.getInstance().logD("Transporter", "postWFData response: " + jsonContent);

            return jsonContent;
        }
        catch (ClientProtocolException e) {
            throw e;
        }
        catch (SocketTimeoutException e) {
            throw e;
        }
        catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }
    }



    /**
     * POST counterpart of the three-argument putWFData, with the same headers, optional session
     * token and rethrow behaviour.
     */
    private String postWFData(String url, String rawData, boolean isWithToken)
            throws ClientProtocolException,
            ConnectTimeoutException,
            SocketTimeoutException,
            IOException {
        try {
            HttpClient client = getHttpClient();

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            httpPost.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());

            httpPost.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            if (isWithToken) {
                httpPost.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());
            }

            if (rawData != null) {
                ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
                httpPost.setEntity(entity);
                // The body may carry passwords or social tokens, so only the url is logged
                WFLog.getInstance().logD("url: " + url);
            }

            HttpResponse response = client.execute(httpPost);
            HttpEntity entityResp = response.getEntity();

            String jsonContent = EntityUtils.toString(entityResp);

            // The response may carry a session token, so its content is not logged
            WFLog.getInstance().logD("Transporter", "postWFData response received");

            return jsonContent;
        }
        catch (ClientProtocolException e) {
            throw e;
        }
        catch (SocketTimeoutException e) {
            throw e;
        }
        catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }
    }


    /**
     * Likes an object and returns a map with likes and id on code 0, or error on code 105; other
     * codes or an empty body give an empty map. className and objectId are put into the JSON
     * without escaping, so they must not contain quotes or backslashes.
     */
    public HashMap<String, String> postLikeMedia(String className, String objectId) {
        HashMap<String, String> retVal = new HashMap<String, String>();
        String rawData = "{\"className\":\"" + className + "\",\"objectId\":\"" + objectId + "\"}";
        try {
            String jsonContent = postWFData(WebServiceConfig.POST_LIKE_URL, rawData, true);

            if (jsonContent != null && !jsonContent.equals("")) {
                JSONObject myjson = new JSONObject(jsonContent);

                int code = myjson.getInt("code");
                if (code == 0) {
                    retVal.put("likes", myjson.getString("likes"));
                    retVal.put("id", myjson.getString("id"));
                }
                else if (code == 105) {
                    String detail = "";
                    if (!myjson.isNull("detail")) {
                        detail = myjson.getString("detail");
                    }
                    else if (!myjson.isNull("error")) {
                        detail = myjson.getString("error");
                    }
                    retVal.put("error", removeTags(detail));
                }
            }
        }
        catch (JSONException e) {
            retVal.put("error", e.getMessage());
        }
        catch (ClientProtocolException e) {
            retVal.put("error", e.getMessage());
        }
        catch (ConnectTimeoutException e) {
            retVal.put("error", e.getMessage());
        }
        catch (SocketTimeoutException e) {
            retVal.put("error", e.getMessage());
        }
        catch (IOException e) {
            retVal.put("error", e.getMessage());
        }

        return retVal;
    }


    /**
     * Removes the current user's like with a DELETE carrying the same body to POST_LIKE_URL
     * followed by the user id. Returns null when nobody is signed in, the body is empty or
     * anything throws. On code 105 an Unauthorized error is returned as sent, otherwise the
     * cleaned detail.
     */
    public HashMap<String, String> unlikeMedia(String className, String objectId) {
        HashMap<String, String> retVal = new HashMap<String, String>();

        WFUser user = WFAccountProxy.getInstance().getCurrentUser();

        if (user != null && !user.userId.equals("")) {
            String url = WebServiceConfig.POST_LIKE_URL + user.userId;

            try {
                HttpClient client = getHttpClient();

                HttpDeleteWithBody httpDeletewithBody = new HttpDeleteWithBody(url);
                httpDeletewithBody.setHeader("Content-Type", "application/json");
                httpDeletewithBody.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

                httpDeletewithBody.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());

                httpDeletewithBody.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

                httpDeletewithBody.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());

                String rawData = "{\"className\":\"" + className + "\",\"objectId\":\"" + objectId + "\"}";

                ByteArrayEntity entitywithBody = new ByteArrayEntity(rawData.getBytes());
                httpDeletewithBody.setEntity(entitywithBody);

                HttpResponse response = client.execute(httpDeletewithBody);
                HttpEntity entityResp = response.getEntity();
                String jsonContent = EntityUtils.toString(entityResp);

                if (jsonContent != null && !jsonContent.equals("")) {
                    JSONObject myjson = new JSONObject(jsonContent);
                    int code = myjson.getInt("code");
                    if (code == 0) {
                        retVal.put("likes", myjson.getString("likes"));
                        retVal.put("id", myjson.getString("id"));
                    }

                    // Tested separately rather than as else-if; a code other than 0 or 105 returns
                    // an empty map.
                    if (code == 105) {

                        if (myjson.has("error")) {
                            String error = myjson.getString("error");
                            if (error.equals("Unauthorized")) {
                                retVal.put("error", error);
                                return retVal;
                            }
                        }


                        String detail = myjson.getString("detail");
                        retVal.put("error", removeTags(detail));

                    }
                }
                else {
                    retVal = null;
                }

            }
            catch (JSONException e) {
                WFLog.getInstance().logD("JSONException" + e.toString());
                retVal = null;
            }
            catch (IOException e) {
                WFLog.getInstance().logD("IOException");
                retVal = null;
            }
            catch (Exception e) {

                WFLog.getInstance().logD("Exception");
                retVal = null;
            }
        }
        else {
            retVal = null;
        }

        return retVal;
    }


    /**
     * Asks whether the current user likes an object: returns liked, likeId and likes on code 0,
     * and null otherwise, including when nobody is signed in.
     */
    public HashMap<String, String> checLikeWFObject(String className, String objectId) {
        HashMap<String, String> returnValue = new HashMap<String, String>();

        WFUser user = WFAccountProxy.getInstance().getCurrentUser();
        if (user != null && !user.userId.equals("")) {
            // className and objectId are appended without URL encoding.
            String queryData = "?className=" + className + "&objectId=" + objectId;
            // ?className=PostMediaLog&objectId=miWZgGHSu5
            String url = WebServiceConfig.POST_LIKE_URL + user.userId + queryData;

            try {
                String jsonContent = getWFData(url, "application/x-www-form-urlencoded");
                if (jsonContent != null && !jsonContent.equals("")) {
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        returnValue.put("liked", jsonObject.getString("liked"));
                        returnValue.put("likeId", jsonObject.getString("id"));
                        returnValue.put("likes", jsonObject.getString("likes"));
                    }
                    else {
                        returnValue = null;
                    }
                }
                else {
                    returnValue = null;
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
                returnValue = null;
            }
            catch (Exception e) {
                e.printStackTrace();
                returnValue = null;
            }
        }
        else {
            returnValue = null;
        }

        return returnValue;
    }




    public int getWFCommentCount() {
        return wfCommentCount;
    }


    /**
     * Fetches one page of comments for an object. A null body gives null, a non-zero code an empty
     * vector, and any error is rethrown as WFException.
     */
    public Vector<CommentVO> getWFCommentList (String type, String id, int limit, int offset) throws WFException{

        String url = WebServiceConfig.WF_COMMENT_URL + "?className="+type+"&objectId=" +id+"&limit="+limit+ "&offset="+offset;
        String json;
        Vector<CommentVO> loadCommentList = new Vector<CommentVO>();

        try {

            json = getWFData(url, "application/x-www-form-urlencoded");
			// Set after the fetch returns and before parsing, so a failed fetch leaves the
			// previous count, while a reply without a count leaves -1 for getWFCommentCount.
			wfCommentCount = -1;
            if (json == null)
                loadCommentList = null;

            else {

                JSONObject jsonObject = new JSONObject(json);

                int code = jsonObject.getInt("code");

                if (code == 0) {

                    JSONArray result = jsonObject.getJSONArray("results");

					if (!jsonObject.isNull("count"))
					{
						wfCommentCount = jsonObject.getInt("count");
					}

                    CommentVO vo;

                    for (int i = 0; i < result.length(); i++) {

                        vo = new CommentVO();
                        jsonObject = result.getJSONObject(i);

                        vo.id = jsonObject.getString("id");
                        // createdAt is kept as the server's string, while the Facebook comment
                        // parsers convert their times.
                        vo.created_time = jsonObject.getString("createdAt");
                        String encodMsg = jsonObject.getString("message");
                        vo.message = encodMsg;

                        vo.likes_count = jsonObject.getInt("like");

                        JSONObject subjson = jsonObject.getJSONObject("from");

                        vo.from_name = subjson.getString("name");
                        vo.from_userId = subjson.getString("userId");
                        vo.from_user_avatar = subjson.getString("avatar");

                        loadCommentList.add(vo);
                    }
                }
            }


        } catch (JSONException e) {
            WFLog.getInstance().logD("Transporter", e.toString());
            throw new WFException(e.getMessage());
        }  catch (UnknownHostException e){

            WFLog.getInstance().logD("Transporter", e.getMessage());
            throw new WFException(e.getMessage());

        } catch (Exception e){
            WFLog.getInstance().logD("Transporter", e.toString());
            throw new WFException(e.getMessage());
        }

        return loadCommentList;

    }


    /**
     * Uploads a base64 avatar with the session-token PUT. Returns a new JSON object with code 0
     * and the avatar URL, or code 105 with the detail as message; any other code, an empty body or
     * any exception gives null.
     */
    public JSONObject changeAvatar (String base64EncodeOfAvatar){

        JSONObject result = null;
        try {

            JSONObject json = new JSONObject();
            json.put("avatar", base64EncodeOfAvatar);
            String rawData = json.toString();

            String jsonContent = putWFData(WebServiceConfig.CHANGE_AVATAR_URL, rawData);

            if (jsonContent == null || jsonContent.equals(""))
                return result;
            JSONObject myjson = new JSONObject(jsonContent);
            int code = myjson.getInt("code");
            if (code == 0) {
                result = new JSONObject();
                result.put("code", 0);
                result.put("avatar", myjson.getString("avatar"));
            }
            else if (code == 105) { //error

                String detail = "";
                // This detail is stored without removeTags, unlike the other 105 handlers.
                if (!myjson.isNull("detail"))
                    detail = myjson.getString("detail");
                else if (!myjson.isNull("error"))
                    detail = myjson.getString("error");

                result = new JSONObject();
                result.put("code", 105);
                result.put("message", detail);

            }
        } catch (JSONException e) {

        } catch (Exception e){

        }

        return result;
    }


    // post comments
    public HashMap<String,String> postWFComment (String type, String id, String msg){

        // Posts a comment as the signed-in user. The map holds id, count and createdAt on code 0,
        // or error on code 105 or any failure; it stays empty for an empty body or any other code.
        HashMap<String, String> result = new HashMap<String, String>();
        JSONObject myjson;
        int code;

        String jsonContent;

        try {
            JSONObject json = new JSONObject();
            json.put("className", type);
            json.put("objectId", id);
            json.put("message", msg);
            String rawData = json.toString();

            jsonContent = postWFData(WebServiceConfig.WF_COMMENT_URL, rawData, true);

            if (jsonContent == null || jsonContent.equals(""))
                return result;

            myjson = new JSONObject(jsonContent);
            code = myjson.getInt("code");
            if (code == 0) {
                result.put("id", myjson.getString("id"));
                result.put("count",myjson.getString("count"));
                result.put("createdAt", myjson.getString("createdAt"));
            }
            else if (code == 105){ //error

                String detail = "";
                if (!myjson.isNull("detail"))
                    detail = myjson.getString("detail");
                else if (!myjson.isNull("error"))
                    detail = myjson.getString("error");

                // The array wrapper is stripped before the text is returned as the error.
                detail = removeTags(detail);
                result.put("error", detail);

            }


        } catch (JSONException e) {
            result.put("error", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            WFLog.getInstance().logD("Transporter", e.toString());
            result.put("error", "Unsupported Encoding Exception");
        } catch(ClientProtocolException e) {
            result.put("error", e.getMessage());
        } catch (ConnectTimeoutException e) {
            result.put("error",e.getMessage());
        } catch (SocketTimeoutException e) {
            result.put("error",e.getMessage());
        } catch (IOException e) {
            result.put("error", e.getMessage());
        } catch (Exception e){
            WFLog.getInstance().logD("Transporter", e.toString());
            result.put("error", e.getMessage());
        }
        return result;

    }


    // Like a Post for Fans
    public Integer likePost(int postId) {

        JSONObject json;
        JSONObject myjson;
        int code;
        String rawData;
        String jsonContent;
        // Likes a fan post: the id goes in as a JSON number with className post. Returns the new
        // like count on code 0, otherwise -1, and all errors are swallowed.
        Integer result = -1;

        try {
            json = new JSONObject();
            json.put("objectId", postId);
            json.put("className", "post");
            rawData = json.toString();

            jsonContent = postWFData(WebServiceConfig.POST_LIKE_URL, rawData, true);

            if (jsonContent == null || jsonContent.equals(""))
                return result;
            myjson = new JSONObject(jsonContent);
            code = myjson.getInt("code");

            if (code == 0) {
                result = myjson.getInt("likes");
            }


        } catch (Exception e){
        }

        return result;
    }


    /**
     * Posts a fan message, an image, or both, and reports the outcome in a FansCheering. On code 0
     * its fields come from the reply with author data from the current user; each failure sets
     * fansCheeringId to -1 and puts the reason in status.
     */
    public FansCheering postCheering(String message, String base64EncodeOfImage) {

        FansCheering result = new FansCheering();
        // With neither text nor image nothing is sent and status is the literal Null.
        if (message==null && base64EncodeOfImage==null) {
            result.fansCheeringId = -1;
            result.status = "Null";
        } else {
            JSONObject myjson;
            JSONObject json;
            String jsonContent;
            int code;
            String rawData;
            try {
                json = new JSONObject();

                if (message != null && base64EncodeOfImage == null) {
                    // Text is trimmed and URL-encoded as UTF-8 before it goes into the JSON, e.g.
                    // Go team! becomes Go+team%21, so the server receives the encoded form.
                    message = message.trim();
                    String encodMsg = URLEncoder.encode(message, "UTF-8");
                    json.put("message", encodMsg);
                    rawData = json.toString();
                } else if (message == null && base64EncodeOfImage != null) {
                    json.put("image", base64EncodeOfImage);
                    rawData = json.toString();
                }else{
                    message = message.trim();
                    String encodMsg = URLEncoder.encode(message, "UTF-8");
                    json.put("message", encodMsg);
                    json.put("image", base64EncodeOfImage);
                    rawData = json.toString();
                }
                jsonContent = postWFData(WebServiceConfig.POST_CHEERING_URL, rawData, true);

                // An empty reply returns the object without filling it from a reply.
                if (jsonContent == null || jsonContent.equals(""))
                    return result;

                myjson = new JSONObject(jsonContent);
                code = myjson.getInt("code");
                if (code == 0) {
                    result.fansCheeringId = myjson.getInt("postId");
                    result.status = myjson.getString("message");
                    result.postImageUrl = myjson.getString("image");
                    result.commentCount = myjson.getInt("commentNo");
                    result.likeCount = myjson.getInt("likeNo");
                    result.createdTime = myjson.getString("createdAt");

                    WFUser me = WFAccountProxy.getInstance().getCurrentUser();
                    if (me != null) {
                        // Integer.parseInt on a non-numeric user id throws, and the final catch
                        // marks the result as failed.
                        result.userId = Integer.parseInt(me.userId);
                        result.userName = me.username;
                        result.avatarUrl = me.avatar;
                    }

                } else if (code == 105) { //error

                    String detail = "";
                    if (!myjson.isNull("detail"))
                        detail = myjson.getString("detail");
                    else if (!myjson.isNull("error"))
                        detail = myjson.getString("error");
                    result.fansCheeringId = -1;
                    result.status = detail;
                }

            } catch (JSONException e) {
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (UnsupportedEncodingException e) {
                result.fansCheeringId = -1;
                result.status = "Unsupported Encoding Exception";
            } catch (ClientProtocolException e) {
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (IOException e) {
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            }
        }
        return result;
    }


    // DELETE comments
    public HashMap<String,String> deleteWFComment (String id)
    {
        // Deletes a comment with a DELETE on WF_COMMENT_URL followed directly by the id. Returns a
        // map with count, when present, on code 0, an error on code 105, and null for network
        // errors, an empty body, bad JSON or any other code.
        HashMap<String,String> result = new HashMap<String,String>();
        WFLog.getInstance().logD("deleteWFComment", WebServiceConfig.WF_COMMENT_URL + id);

        String jsonContent;
        try {

            // A plain DefaultHttpClient, so the 20 s limits of getHttpClient do not apply.
            HttpClient client = new DefaultHttpClient();
            HttpDelete httpDelete = new HttpDelete(WebServiceConfig.WF_COMMENT_URL+ id);

            httpDelete.setHeader("Content-Type", "application/json");
            httpDelete.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);
            httpDelete.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpDelete.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            httpDelete.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());

            HttpResponse response = client.execute(httpDelete);
            HttpEntity entityResp = response.getEntity();
            jsonContent = EntityUtils.toString(entityResp);

        } catch (IOException e) {
            WFLog.getInstance().logD("IOException");
            return null;
        } catch (Exception e) {
            WFLog.getInstance().logD("Exception");
            return null;
        }

        WFLog.getInstance().logD(jsonContent);

        if (jsonContent == null || jsonContent.equals(""))
            return null;

        try {

            JSONObject myjson = new JSONObject(jsonContent);
            int code = myjson.getInt("code");
            if (code == 0) {
                if (myjson.has("count"))
                {
                    result.put("count", myjson.getString("count"));
                }
                return result;
            }
            else if (code == 105) { //error

                // An Unauthorized error is returned as sent; otherwise detail is required and a
                // missing one ends in the JSON catch with null.
                if (myjson.has("error")) {
                    String error = myjson.getString("error");
                    if (error.equals("Unauthorized")) {
                        result.put("error",error);
                        return result;
                    }
                }

                String detail = myjson.getString("detail");
                detail = removeTags(detail);
                result.put("error", detail);

                return result;
            }
        } catch(JSONException e){

            return null;

        }

        return null;
    }


	/**
	 * Posts to the view URL like postView but reads likes from the reply; returns -1 when there is
	 * no body, no likes key or any error. The values are inserted without escaping.
	 */
	public int postLikePlayer (String type, String id){
        int returnValue = -1;
        String rawData = "{\"className\":\""+type+"\",\"objectId\":\""+id+"\"}";

        String jsonContent;
        try {

            jsonContent = postWFData(WebServiceConfig.UPDATE_VIEW_URL, rawData, false);
            if (jsonContent == null || jsonContent.equals(""))
                return returnValue;

            JSONObject myjson = new JSONObject(jsonContent);

            returnValue = myjson.getInt("likes");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;

    }


    /**
     * GET to baseUrl plus path with encoded query parameters, 30 s limits and User-Agent Android.
     * A status outside 200 to 299 throws WFException with Server error, and network failures
     * become Network error. The body is read as UTF-8 and its lines are joined without line
     * breaks.
     */
    public String get(String path, HashMap<String,String> params) throws WFException {
        
        // A null map is treated as no parameters.
        if (params == null)
            params = new HashMap<String, String>();
        
        try
        {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);


            // The query is built by plain concatenation, so a trailing "&" always remains and with
            // no params the URL ends in "?". Keys and values are URL encoded as UTF-8, and a
            // null value sends the key alone.
            StringBuilder sb = new StringBuilder(baseUrl+path+"?");
            for(String key : params.keySet()) {
                sb.append(URLEncoder.encode(key, "UTF-8"));
                String value = params.get(key);
                if (value != null)
                    sb.append("=").append(URLEncoder.encode(value, "UTF-8"));
                sb.append("&");
            }
            
            Log.d("Transporter",sb.toString());
            HttpGet httpGet=new HttpGet(sb.toString());
            httpGet.setHeader("User-Agent", "Android");
            HttpResponse response = httpClient.execute(httpGet);
            Log.d("Transporter","error code " + response.getStatusLine().getStatusCode());
                int responseCode = response.getStatusLine().getStatusCode();
                // Any 2xx status counts as success, e.g. 204 passes while 301 or 404 throws.
                if (responseCode >= 200 &&
                        responseCode < 300)
                {
                    //OK
                    
                }
                else
                {
                    //failed
                    throw new WFException("Server error");
                }
            
            
             BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder s = new StringBuilder();
                String sResponse;

                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                
            Log.w("TAG", "---"+ s.toString());
                return s.toString();

            
            
        } 
        catch(ClientProtocolException e)	{
            e.printStackTrace();
          throw new WFException("Network error");
        }

        catch(IllegalStateException e)	{
             e.printStackTrace();
             throw new WFException("Network error");
        }
              
        catch(UnsupportedEncodingException e)	{
             e.printStackTrace();
             throw new WFException("Network error");
        }

        catch (IOException e) {
            e.printStackTrace();
           throw new WFException("Network error");
         }
        
       
        
    }


    /**
        * Posts the key/value pairs as a form to baseUrl + path.
        * 
        * @param path
        *            The path appended to baseUrl.
        * @param params
        *            The key/value pair data to be posted to the server.
        * @return The response body in String format.
        * @throws WFException
        *             If the server or the network fails.
        */
       public String post(String path, HashMap<String,String> params) throws WFException {
           
           
             // Same limits, header, status check and body reading as get; the parameters go in a
             // form-encoded body, and a null map posts an empty form.
             if (params == null)
            params = new HashMap<String, String>();
        
        try
        {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            HttpPost httpPost = new HttpPost(baseUrl+path);
           
            httpPost.setHeader("User-Agent", "Android");
            
            
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            
           
            
            for(String key : params.keySet()) {
                nameValuePair.add(new BasicNameValuePair(key, params.get(key)));
                
            }
            
            // Each key and value becomes one form field, in the map's iteration order.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                    nameValuePair);
                httpPost.setEntity(entity);
            
            HttpResponse response = httpClient.execute(httpPost);
            Log.d("Transporter","error code " + response.getStatusLine().getStatusCode());
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode >= 200 &&
                        responseCode < 300)
                {
                    //OK
                    
                }
                else
                {
                    //failed
                    throw new WFException("Server error");
                }
           
            
             BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder s = new StringBuilder();
                String sResponse;

                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                
                
                return s.toString();

            
            
        } 
        catch(ClientProtocolException e)	{
            e.printStackTrace();
            throw new WFException("Network error");
        }

        catch(IllegalStateException e)	{
             e.printStackTrace();
             throw new WFException("Network error");
        }
              
        catch(UnsupportedEncodingException e)	{
             e.printStackTrace();
             throw new WFException("Network error");
        }

        catch (IOException e) {
            e.printStackTrace();
           throw new WFException("Network error");
         }
        
           
           
       }


       /**
        * Removes every [" and "] sequence wrapping error detail text, e.g. ["Invalid email"]
        * becomes Invalid email. A null input makes the call throw inside the try, and null is
        * returned.
        */
       private String removeTags(String str) {
           try {
               str.trim();
               str = str.replace("[\"", "");
               str = str.replace("\"]", "");
           } catch (Exception ex) {
               WFLog.getInstance().logE(ex.toString());
           }
       
            return str;

    }


    /**
     * Reads the stream line by line and joins the lines without separators, e.g. "a\nb" becomes
     * "ab". An OutOfMemoryError or other read error returns what was read so far.
     */
    public String readData(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();

        try {
            // The reader uses the platform default charset and a 1000-character buffer.
            BufferedReader r = new BufferedReader(new InputStreamReader(in),1000);
            for (String line = r.readLine(); line != null; line =r.readLine()){
                sb.append(line);
            }
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // The stream is closed here whatever happens, so callers must not reuse it; only this
            // close can throw IOException out of the method.
            in.close();
        }

        return sb.toString();
    }

    /**
     * Fetches the more-apps list with getWFData, caches it as moreapp_cache when it contains
     * items, and parses it. A failed fetch leaves jsonContent null, and the parser's catch turns
     * that into null.
     */
    public Vector<MoreAppVO> getMoreAppCDNData () {

        String jsonContent = null;
        String url = "http://cdn.appvendor.example/staticdata/apps_list_multilangs_40.json?v=0";

        try {

            jsonContent = getWFData(url, "application/json");
            if (jsonContent == null)
                return null;

            // A reply without items does not replace the cached copy.
            if(jsonContent != null && jsonContent.contains("items")){
                FileCache.writeStringAsFile("moreapp_cache", jsonContent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return parseMoreappJson(jsonContent);
    }


    /**
     * Reads items into MoreAppVOs; app_icon, android_url and wisfan_app are required. Any error
     * makes the whole result null rather than partial.
     */
    public Vector<MoreAppVO> parseMoreappJson(String jsonContent){
        Vector<MoreAppVO> playerList = new  Vector<MoreAppVO> ();

        try {
			JSONObject json = new JSONObject(jsonContent);
			if (json.has("items")) {
				JSONArray playerJsonArr = json.getJSONArray("items");

				for (int i = 0; i < playerJsonArr.length(); i++) {
					JSONObject subJson = playerJsonArr.getJSONObject(i);
					if (subJson != null) {
						MoreAppVO moreApp = new MoreAppVO();
						String app_icon = subJson.getString("app_icon");
						String android_url = subJson.getString("android_url");
						boolean is_wisfan_app = subJson.getBoolean("wisfan_app");

						moreApp.setApp_icon(app_icon);
						moreApp.setAndroid_url(android_url);
						moreApp.setWisfan_app(is_wisfan_app);

                        String defaultLang = Utils.getLanguageforRequest();
						if (subJson.has("multiLangs")) {
							// The name and description come from multiLangs for the current
							// language; an item that has multiLangs but lacks that language throws
							// and makes the whole result null.
							JSONObject langJson = subJson.getJSONObject("multiLangs").getJSONObject(defaultLang);
							if (langJson != null) {
								String app_name = langJson.getString("app_name");
								String description = langJson.getString("description");

								moreApp.setApp_name(app_name);
								moreApp.setDescription(description);

							}
						}

						playerList.add(moreApp);
					}

                }
			}
        } catch (JSONException je) {
            je.printStackTrace();
            playerList = null;
        } catch (Exception e) {
            e.printStackTrace();
            playerList = null;
        }

        return playerList;

    }


    /**
     * Parses a cached more-apps copy from a stream the caller owns; it is not closed here. A read
     * error leaves jsonContent null and returns null.
     */
    public Vector<MoreAppVO> getMoreAppCachedData (InputStream is) {

        String jsonContent = null;

        try {

            // The whole stream is read, whatever available() reports.
            // The bytes are decoded with the platform default charset.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1)
                out.write(buffer, 0, read);

            jsonContent = new String(out.toByteArray());
        } catch (Exception e) {

        }

        if(jsonContent == null)
            return null;

        return parseMoreappJson(jsonContent);
    }
}
