package com.dorvovio.wisefans.solarimpulse.model.task;

import android.content.Context;
import com.dorvovio.wisefans.solarimpulse.club.model.About;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.livecomment.item.TwitterHashtag;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Team;
import com.dorvovio.wisefans.solarimpulse.media.CategoryItem;
import com.dorvovio.wisefans.solarimpulse.media.MediaItem;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.Cast;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transporter {
  private final String TAG = "Transporter";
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

  private static Transporter instance = null;
  private String twError = "";
  private String twRateLimit = "";
  private int wfCommentCount = 0;
   String baseUrl;
  private Transporter() {

  }
  private Transporter(String baseUrl) {
      this.baseUrl = baseUrl;
  }

  public static Transporter getInstance() {
    if (null == instance) {
      instance = new Transporter();
    }
    return instance;
  }

  public HttpClient getTrustedAllHttpClient() {
    return _getTrustedAllHttpClient(20000);
  }

  public HttpClient getTrustedAllHttpClientLongTimeOut() {
    return _getTrustedAllHttpClient(80000);
  }

  /**
   * Creates a new HTTP/1.1 client with UTF-8 content charset and the given
   * connection and socket timeout.
   */
  private HttpClient _getTrustedAllHttpClient(int timeOut) {
    try {
      HttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");
      HttpConnectionParams.setConnectionTimeout(params, timeOut);
      HttpConnectionParams.setSoTimeout(params, timeOut);

      return new DefaultHttpClient(params);
    } catch (Exception e) {
      return new DefaultHttpClient();
    }

  }

  /**
   * @return null if the data could not be fetched. Or list of data
   */
  public List<TwitterHashtag> getTwitterHashtag() {
    String jsonContent = null;

    String apiGetTwHashtag = WebServiceConfig.getTwitterHashtag();
    // The millisecond timestamp makes every request URL unique, so no intermediate cache can serve
    // an older hashtag list.
    String url = apiGetTwHashtag.concat("?v=" + System.currentTimeMillis());

    try {
      jsonContent = getWFData(url, "application/json");
      WFLog.getInstance().logD(TAG.concat(
          ".getTwitterHashtag"), "DevA: jsonContent=" + jsonContent);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Null here means the fetch failed or threw; an empty list instead means the server answered
    // with no hashtags, so callers can tell the two apart.
    if (null == jsonContent) {
      return null;
    } else {
      return parseTwitterHashtag(jsonContent);
    }
  }

  /**
   * All seven keys are read with getString, so one entry missing any of them throws and stops the
   * loop; the list then keeps only the entries parsed before it, and it is never null.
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
   * The returned list is positional: video, photo and person come first, each only if its key is
   * present, then one slot each for profile, news and match that holds null when that section is
   * missing or empty for the request language. About and fan post follow, each only when present.
   * A JSON error mid-way returns whatever was added so far, so readers must not assume every slot
   * exists.
   */
  public List<Object> parseHomeJson(String jsonContent) {
    String lang = Utils.getLanguageforRequest();
    List<Object> dataList = new ArrayList<Object>();

    try {
      JSONObject json = new JSONObject(jsonContent);

      if (json.has("videos")) {
        JSONArray videoJsonArr = json.getJSONArray("videos");
        // Only the first element is used; an empty array throws JSONException here, which ends
        // parsing and drops every later section.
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

        videoObj.createdAt = Utils.convertWFDateToLong(videoJsonObj.getString("createdAt"));
        videoObj.updatedAt = Utils.convertWFDateToLong(videoJsonObj.getString("updatedAt"));
        videoObj.type = "video";
        dataList.add(videoObj);
      }

      if (json.has("photos")) {
        JSONArray photoJsonArr = json.getJSONArray("photos");
        JSONObject photoJsonObj = photoJsonArr.getJSONObject(0);
        CategoryItem photoObj = new CategoryItem();
        photoObj.id = photoJsonObj.getString("id");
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

      if (json.has("profiles")) {
        JSONObject jsonProfile = json.getJSONObject("profiles");
        // Profiles, news, multiMatches and aboutus are objects keyed by the language code from
        // getLanguageforRequest, each mapping to an array whose first entry is used.
        if (!jsonProfile.has(lang)) {
          dataList.add(null);
        } else {
          JSONArray bioJsonArr = jsonProfile.getJSONArray(lang);
          if (bioJsonArr.length() > 0) {
            JSONObject bioJsonObj = bioJsonArr.getJSONObject(0);
            Cast bioObj = new Cast();
            bioObj.castId = bioJsonObj.getInt("id");
            bioObj.castName = bioJsonObj.getString("popularName");
            // An empty popularName falls back to the plain name, so the card always has some label
            // when either field is filled.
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

      if (json.has("news")) {
        JSONObject newsJsonObj = json.getJSONObject("news");
        // getJSONObject throws rather than returning null, so this branch is not reached; a
        // missing or non-object value ends the parse in the catch.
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

      if (json.has("multiMatches")) {
        JSONObject matchJson = json.getJSONObject("multiMatches");
        if (matchJson.has(lang)) {
          JSONArray matchJsonArrayLang = matchJson.getJSONArray(lang);
          if (matchJsonArrayLang != null && matchJsonArrayLang.length() > 0) {
            JSONObject matchJsonLang = matchJsonArrayLang.getJSONObject(0);
            Match matchObj = new Match();
            matchObj.setId(matchJsonLang.getString("matchId"));
            // Runs of whitespace collapse to one space, so a ratio such as " 2  :   1 " becomes "2
            // : 1".
            matchObj.setRatio(matchJsonLang.getString("ratio")
                .trim()
                .replaceAll("\\s+", " "));
            matchObj.setUpdatedTime(matchJsonLang.getString("updatedAt"));
            matchObj.setStartTime(matchJsonLang.getString("startAt"));
            matchObj.setGMT(matchJsonLang.getString("GMT"));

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

      // Unlike the sections above, a missing or empty aboutus adds no null placeholder, so list
      // size varies from here on.
      if (json.has("aboutus")) {
        JSONObject jsonAbout = json.getJSONObject("aboutus");
        if (jsonAbout.has(lang)) {

          JSONArray aboutJsonArr = jsonAbout.getJSONArray(lang);
          if (aboutJsonArr != null && aboutJsonArr.length() > 0) {
            JSONObject aboutJsonObj = aboutJsonArr.getJSONObject(0);
            if (aboutJsonObj != null) {
              About aboutObj = new About();
              aboutObj.setTitle(aboutJsonObj.getString("title"));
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
        JSONArray jsonCheering = json.getJSONArray("posts");
        JSONObject jsonItem = jsonCheering.getJSONObject(0);
        if (jsonItem != null) {
          FansCheering fansCheering = new FansCheering();
          fansCheering.likeCount = jsonItem.getInt("likeNo");
          fansCheering.commentCount = jsonItem.getInt("commentNo");
          // This stores the post's message text, not an image link, despite the field name.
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
      WFLog.getInstance().logE("Error while parse config file." + e.toString());
    }
    return dataList;
  }

  /**
   * A non-zero "code" means the server refused the request; the list is then empty, as it is on
   * any parse error. A parse error keeps the posts read before it.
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
            fansCheering.status = subJson.getString("message").trim();
            fansCheering.postImageUrl = subJson.getString("image");
            fansCheering.createdTime = subJson.getString("createdAt");
            fansCheering.commentCount = subJson.getInt("commentNo");
            // The boolean is stored as 1 or 0 because the liked field is an int.
            fansCheering.liked = subJson.getBoolean("liked") ? 1 : 0;
            fansCheering.likeCount = subJson.getInt("likeNo");

            final JSONObject postBy = subJson.getJSONObject("postBy");
            if (postBy != null) {
              fansCheering.avatarUrl = postBy.getString("photo");
              fansCheering.userName = postBy.getString("name");
              fansCheering.userId = postBy.getInt("id");
              // Fill in the current user's missing avatar from their own post
              WFUser me = WFAccountProxy.getInstance().getCurrentUser();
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
   * Only entries whose status is "Activated", ignoring case, are returned. A null or empty
   * category keeps every active entry; otherwise only those whose category matches it, ignoring
   * case. Entries are kept in server order, and the "sorder" value is stored, not used for
   * sorting.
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
        // Flags a successful cast response before the items are parsed, so it stays set even if a
        // later item fails.
        WebServiceConfig.setCastDataReturn(context, true);
        boolean sync;
        if (json.has("sync")) {
          sync = json.getBoolean("sync");
          // An update_time of 0 means no earlier fetch, so a sync is forced no matter what the
          // server says.
          if (update_time == 0) {
            sync = true;
          }
          // The sync flag is stored only when the response carries "sync"; otherwise the earlier
          // stored value stays.
          WebServiceConfig.setCastNeedSync(context, sync);
        }
        if (json.has("lastUpdatedTime")) {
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
              if (!subJson.getString("status").equalsIgnoreCase("Activated")) {
                continue;
              }

              Cast cast = new Cast();
              // Both branches fill the same fields; if one mapping changes, change the other to
              // match.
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

}
