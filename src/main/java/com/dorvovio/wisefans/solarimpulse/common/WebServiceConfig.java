/*
 * Gathers the backend's endpoint addresses, credential getters and sync bookkeeping as static
 * members, so it is used without an instance. Endpoint constants are fixed when the class loads,
 * while the static-file and web-page addresses are built on each call, and the pages pick up the
 * current request language. Sync state is split in two. Player, title, match, introduction,
 * history and ticket times and the two sync flags live only in static fields, so they start again
 * at 0 and false in each new process. News, cast, tech committee and other-staff values are
 * committed to the "web_service_config" preferences file and outlast the process.
 */
package com.dorvovio.wisefans.solarimpulse.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Addresses and keys of the app's backend. Every backend address is built from one setting, the
 * system property "wisefans.server" (default http://localhost:8089), so the whole backend can be
 * moved by changing that single value. Keys are placeholders.
 */
public class WebServiceConfig {

    /** Base address of the backend; the only place the server's host and port come from. */
    public static final String SERVER_URL = System.getProperty("wisefans.server", "http://localhost:8089");

    /**
     * Each prefix ends with "/", so the endpoint names below are appended bare: API_URL +
     * "players" gives SERVER_URL + "/api/players".
     */
    private static final String API_URL = SERVER_URL + "/api/";
    private static final String STATIC_URL = SERVER_URL + "/staticdata/";
    private static final String HTML_URL = SERVER_URL + "/html/";

    // Players, matches, club
    public static final String GET_PLAYERS_URL = API_URL + "players";
    /**
     * These club endpoints have no trailing slash; a caller adding a path segment must add the "/"
     * itself.
     */
    public static final String GET_MATCHES_URL = API_URL + "matches";
    public static final String GET_ABOUT_URL = API_URL + "about";
    public static final String GET_TITLE_URL = API_URL + "titles";
    public static final String PARTNERS_URL = API_URL + "partners";
    public static final String GET_CAST_URL = API_URL + "cast";
    public static final String GET_TECH_COMMITTEE_URL = API_URL + "techcommittee";
    public static final String GET_TIME_LINE_URL = API_URL + "timeline";

    // News
    public static final String GET_NEWS_CATEGORY = API_URL + "news/categories";
    /**
     * GET_NEWS_URL is also the leading part of the category, facebook, googleplus and tweets
     * paths.
     */
    public static final String GET_NEWS_URL = API_URL + "news";
    public static final String GET_NEWS_FACEBOOK_URL = API_URL + "news/facebook";
    public static final String GET_NEWS_GOOGLE_PLUS_URL = API_URL + "news/googleplus";
    /** Callers append "/" + screen name for one account's tweets. */
    public static final String GET_NEWS_TWEETS_URL = API_URL + "news/tweets";

    // Fans
    public static final String GET_FANSCHEERING_URL = API_URL + "fanscheering";
    /**
     * Holds the same string as GET_FANSCHEERING_URL, so the two constants name one address.
     */
    public static final String POST_CHEERING_URL = API_URL + "fanscheering";
    /** Callers append "/" + event id. */
    public static final String GET_EVENT_VOTE_URL = API_URL + "votes";
    /** Ends with the parameter that takes the event id; callers append the id, then "&offset=...". */
    public static final String GET_CANDIDATE_FOR_VOTE_EVENT_URL = API_URL + "votes/candidates?eventId=";

    // Media; MEDIA_URL ends with "/" because callers append an id, or cut the slash off.
    public static final String MEDIA_URL = API_URL + "media/";
    /**
     * Unlike MEDIA_URL, these two end without "/".
     */
    public static final String ALBUM_URL = API_URL + "albums";
    public static final String UPDATE_VIEW_URL = API_URL + "views";

    // Likes and comments; both end with "/" because callers append a user id or a comment id.
    public static final String POST_LIKE_URL = API_URL + "likes/";
    public static final String WF_COMMENT_URL = API_URL + "comments/";

    // Push
    public static final String UPDATE_DEVICE_TOKEN_URL = API_URL + "devices";
    /**
     * The match and news settings paths extend the general settings path by one segment.
     */
    public static final String GET_NOTIFY_SETTING_URL = API_URL + "push/settings";
    public static final String GET_NOTIFY_SETTING_MATCHES_URL = API_URL + "push/settings/match";
    public static final String GET_NOTIFY_SETTING_NEWS_URL = API_URL + "push/settings/news";

    // Accounts
    public static final String CID_ACCOUNT_REGISTER_URL = API_URL + "users";
    /**
     * Login is a separate top-level path, while the other account endpoints sit under "users".
     */
    public static final String CID_ACCOUNT_LOGIN_URL = API_URL + "login";
    public static final String CID_ACCOUNT_FIND_USER_URL = API_URL + "users/find";
    public static final String CHANGE_AVATAR_URL = API_URL + "users/avatar";
    public static final String REQUEST_RESET_PASSWORD = API_URL + "users/resetpassword";
    public static final String REQUEST_SEND_VERIFY_EMAIL = API_URL + "users/verifyemail";
    /**
     * Sits outside "users", directly under the API prefix.
     */
    public static final String REQUEST_CERTIFICATE = API_URL + "certificates";

    /** Facebook Graph API v2.2; callers append an object id. */
    public static final String FACEBOOK_BASE_URL_V2_2 = "https://graph.facebook.com/v2.2/";

    // Keys (placeholders)
    private static final String WF_APPLICATION_ID = "YOUR_WF_APPLICATION_ID";
    /**
     * Fixed strings; the getters below return them as they are.
     */
    private static final String WF_REST_API_KEY = "YOUR_WF_REST_API_KEY";
    private static final String TW_ACCESS_TOKEN = "YOUR_TWITTER_ACCESS_TOKEN";
    private static final String TW_TOKEN_SECRET = "YOUR_TWITTER_ACCESS_TOKEN_SECRET";

    /** Push registration id of this device, sent with every backend request; set once GCM answers. */
    public static String X_WF_DEVICE_TOKEN = "";

    /**
     * Starts in the app-id|secret pair form and is replaced only through setFBAccessToken. The
     * replacement is kept in memory only, so each new process starts from this value again.
     */
    private static String sFBAccessToken = "YOUR_FB_APP_ID|YOUR_FB_APP_SECRET";

    // Last updated times and sync flags shared between the loaders and the tables
    private static long sPlayerLastUpdatedTime = 0;
    /**
     * Public mutable fields, read and written directly by other classes. They reset to 0 and false
     * with each process.
     */
    public static long sTitleLastUpdatedTime = 0;
    public static long sMatchesLastUpdatedTime = 0;
    public static long sIntroductionLastUpdatedTime = 0;
    public static long sHistoryLastUpdatedTime = 0;
    public static long sTicketUpdatedTime = 0;
    public static boolean sSyncTitle = false;
    public static boolean sSyncMatches = false;

    /**
     * This preferences file is apart from the WK_SESSION_STORES file, so the two stores never
     * share keys.
     */
    private static final String PREFS_NAME = "web_service_config";
    private static final String KEY_NEWS_LAST_UPDATED_TIME = "news_last_updated_time";
    private static final String KEY_NEWS_CAT_LAST_UPDATED_TIME = "news_cat_last_updated_time";
    /**
     * Cast and tech committee each have three keys (data returned, need sync, last updated time),
     * while other staff has two and no need-sync flag.
     */
    private static final String KEY_CAST_DATA_RETURN = "cast_data_return";
    private static final String KEY_CAST_NEED_SYNC = "cast_need_sync";
    private static final String KEY_CAST_LAST_UPDATED_TIME = "cast_last_updated_time";
    private static final String KEY_TECH_COMMITTEE_DATA_RETURN = "tech_committee_data_return";
    private static final String KEY_TECH_COMMITTEE_NEED_SYNC = "tech_committee_need_sync";
    private static final String KEY_TECH_COMMITTEE_LAST_UPDATED_TIME = "tech_committee_last_updated_time";
    private static final String KEY_OTHER_STAFF_DATA_RETURN = "other_staff_data_return";
    private static final String KEY_OTHER_STAFF_LAST_UPDATED_TIME = "other_staff_last_updated_time";

    public static String getWfApplicationId() {
        return WF_APPLICATION_ID;
    }

    public static String getWfRestApiKey() {
        return WF_REST_API_KEY;
    }

    public static String getFBAccessToken() {
        return sFBAccessToken;
    }

    /**
     * Stores the argument as given, null included, and every later getFBAccessToken call returns
     * it.
     */
    public static void setFBAccessToken(String accessToken) {
        sFBAccessToken = accessToken;
    }

    public static String getTWAccessToken() {
        return TW_ACCESS_TOKEN;
    }

    public static String getTWTokenSecret() {
        return TW_TOKEN_SECRET;
    }

    // Static JSON files
    public static String getHomeURL() {
        // Each call builds the same string again, because STATIC_URL is fixed.
        return STATIC_URL + "home.json";
    }

    public static String getLiveTvURL() {
        return STATIC_URL + "livetv.json";
    }

    public static String getPlayersCdnUrl() {
        return STATIC_URL + "players.json";
    }

    public static String getTwitterHashtag() {
        return STATIC_URL + "twitter_hashtag.json";
    }

    // Web pages shown in the club screens, in the request language
    public static String getAboutUrl() {
        // The language is asked for on every call, so a language change shows in the next address
        // built. If it returns "fr", the result is HTML_URL + "fr/about.html".
        return HTML_URL + com.dorvovio.wisefans.solarimpulse.util.Utils.getLanguageforRequest() + "/about.html";
    }

    public static String getMainPartnersUrl() {
        return HTML_URL + com.dorvovio.wisefans.solarimpulse.util.Utils.getLanguageforRequest() + "/partners.html";
    }

    public static String getSolarAwardsUrl() {
        return HTML_URL + com.dorvovio.wisefans.solarimpulse.util.Utils.getLanguageforRequest() + "/awards.html";
    }

    public static String getContactInfoUrl() {
        return HTML_URL + com.dorvovio.wisefans.solarimpulse.util.Utils.getLanguageforRequest() + "/contact.html";
    }

    // Players
    public static long getPlayerLastUpdatedTime() {
        // Unlike the public times below, this one is private and reached only through this getter
        // and its setter. It is still kept in memory only.
        return sPlayerLastUpdatedTime;
    }

    public static void setPlayerLastUpdatedTime(long time) {
        sPlayerLastUpdatedTime = time;
    }

    // News
    public static long getNewsLastUpdatedTime(Context context) {
        // Returns 0 when the key was never written, the same start value the in-memory times have.
        return prefs(context).getLong(KEY_NEWS_LAST_UPDATED_TIME, 0);
    }

    public static void setNewsLastUpdatedTime(Context context, long time) {
        // commit() writes to disk synchronously on the calling thread; its boolean result is
        // ignored here.
        prefs(context).edit().putLong(KEY_NEWS_LAST_UPDATED_TIME, time).commit();
    }

    public static long getNewsCategoryLastUpdatedTime(Context context) {
        return prefs(context).getLong(KEY_NEWS_CAT_LAST_UPDATED_TIME, 0);
    }

    public static void setNewsCatLastUpdatedTime(Context context, long time) {
        // Writes the same key that getNewsCategoryLastUpdatedTime reads, despite the shorter name.
        prefs(context).edit().putLong(KEY_NEWS_CAT_LAST_UPDATED_TIME, time).commit();
    }

    // Cast
    public static void setCastDataReturn(Context context, boolean returned) {
        // Each setter opens its own editor and commits just one value, so several settings made in
        // a row mean one disk write each.
        prefs(context).edit().putBoolean(KEY_CAST_DATA_RETURN, returned).commit();
    }

    public static void setCastNeedSync(Context context, boolean sync) {
        prefs(context).edit().putBoolean(KEY_CAST_NEED_SYNC, sync).commit();
    }

    public static void setCastLastUpdatedTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_CAST_LAST_UPDATED_TIME, time).commit();
    }

    // Tech committee and other staff
    public static void setTechCommitteeDataReturn(Context context, boolean returned) {
        prefs(context).edit().putBoolean(KEY_TECH_COMMITTEE_DATA_RETURN, returned).commit();
    }

    /**
     * Writes the tech committee need-sync key.
     */
    public static void setTechcommitteeNeedSync(Context context, boolean sync) {
        prefs(context).edit().putBoolean(KEY_TECH_COMMITTEE_NEED_SYNC, sync).commit();
    }

    public static void setTechCommitteeLastUpdatedTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_TECH_COMMITTEE_LAST_UPDATED_TIME, time).commit();
    }

    /**
     * Other staff has setters for data returned and last updated time only.
     */
    public static void setOtherStaffDataReturn(Context context, boolean returned) {
        prefs(context).edit().putBoolean(KEY_OTHER_STAFF_DATA_RETURN, returned).commit();
    }

    public static void setOtherStaffLastUpdatedTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_OTHER_STAFF_LAST_UPDATED_TIME, time).commit();
    }

    private static SharedPreferences prefs(Context context) {
        // The file is looked up on each call from whatever Context is passed. Android keeps one
        // shared instance per file name within the process, so every caller sees the same values.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
