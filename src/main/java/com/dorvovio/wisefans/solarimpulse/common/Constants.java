/*
 * Shared compile-time constants: bundle and intent keys, Handler message codes, push payload keys,
 * preference keys, analytics event names and small numeric limits. Values are inlined at each use,
 * so changing one needs every user to be rebuilt, and several string constants deliberately share
 * a value, which makes them read or write the same key.
 */
package com.dorvovio.wisefans.solarimpulse.common;

public class Constants {
    /**
     * Keys for values passed between screens in a Bundle; each is a distinct string, so none
     * overwrite another in the same Bundle.
     */
    public static final String BUNDLE_DETAIL_ABOUT_TYPE_KEY = "detail_about_type_key";
    public static final String BUNDLE_DETAIL_ID_KEY = "detail_id_key";
    public static final String BUNDLE_DETAIL_URL_KEY = "detail_url_key";
    public static final String BUNDLE_PROFILE_OBJ_KEY = "profile_object_key";
    public static final String BUNDLE_NEWS_OBJ_KEY = "news_object_key";
    public static final String BUNDLE_ACTIVITY_TYPE_KEY = "activity_type_key";
    public static final String BUNDLE_TITLE_KEY = "title_key";
    public static final String BUNDLE_WEB_URL_KEY = "web_url_key";
    public static final String BUNDLE_POSITION_KEY = "position_key";

    /**
     * A string key, not to be confused with the int FLAG_FROM_* values further down, which are
     * meant to be the values stored under a key like this.
     */
    public static final String FLAG_FROM = "FLAG_ACCOUNT_CREATION_NOTIFY";

    public final static String ACCOUNT_CONNECT_NRN = "ACCOUNT_CONNECT_NRN";
    public final static String KEY_NRN = "KEY_NRN";

    /**
     * Integer limits used as plain compile-time numbers; nothing in these files reads them.
     */
    public final static int MEDIA_LIMIT = 25;
    public final static int DATA_API_LIMIT = 20;

    /**
     * Network state codes: -1 for no connection, 0 for wifi and 1 for mobile, so a caller can test
     * for "connected" as any value of 0 or more.
     */
    public final static int NO_NETWORK_CONNECTED = -1;
    public final static int WIFI_NETWORK_CONNECTED = 0;
    public final static int MOBI_NETWORK_CONNECTED = 1;

    public final static String WF_THUMB_URL = "wf_thumb_url";
    public final static String WF_CLASSNAME_KEY = "wf_class_name";
    public final static String WF_OBJECT_ID_KEY = "wf_object_id";
    public final static String WF_LIKE_COUNT = "wf_like_count";
    public final static String WF_LIKE_STATUS = "wf_like_status";

    /**
     * what codes sent to a callback Handler. LoadingService posts MSG_UPDATE_UI when data is ready
     * or a load failed, MSG_LOAD_DB after a server load stored new rows, and MSG_LOAD_SERVER when
     * a database read finds no server load has run yet. The values 11 to 18 must stay unique so a
     * Handler switch can tell them apart.
     */
    public final static int MSG_UPDATE_UI = 11;
    public final static int MSG_LOAD_DB = 12;
    public final static int MSG_LOAD_SERVER = 13;
    public final static int MSG_LOAD_FAIL = 14;
    public final static int MSG_SHOW_ERROR_TOAST = 15;
    public final static int MSG_SHOW_LOADING_DIALOG = 16;
    public final static int MSG_HIDE_LOADING_DIALOG = 17;
    public final static int MSG_UPDATE_ADS = 18;

    /**
     * Tells a list consumer whether new items replace the current list (0) or are appended to it
     * (1).
     */
    public static final int TYPE_LIST_REPLACED = 0;
    public static final int TYPE_LIST_ADDED = 1;

    /**
     * Category values passed to the about table; LoadingService.loadFromDB selects introduction or
     * history rows with exactly these strings, so they must match what the stored rows carry.
     */
    public static final String CATEGORY_INTRODUCTION = "introduction";
    public static final String CATEGORY_HISTORY = "history";

    /**
     * Preference keys for last-updated markers of each content block.
     */
    public static final String KEY_UPDATED_TIME_INTRODUCTION = "updated_time_introduction";
    public static final String KEY_UPDATED_TIME_HISTORY = "updated_time_history";
    public static final String KEY_IDOL_DETAIL = "idol_detail";
    public static final String KEY_UPDATED_TIME_IDOLS = "updated_time_idols";
    public static final String KEY_UPDATED_TIME_TITLE = "updated_time_title";
    public static final String KEY_UPDATED_TIME_MATCH = "updated_time_match";

    /**
     * Keys read from a push payload map; LoadingService looks up PUSH_OBJECT_ID in the push info
     * to fetch one match.
     */
    public static final String PUSH_OBJECT = "object";
    public static final String PUSH_OBJECT_ID = "objectId";
    public static final String PUSH_SEASON_ID = "seasonId";
    public static final String PUSH_TOURNAMENT_ID = "tournamentId";

    public static final String PUSH_NEWS_SETTINGS = "PUSH_NEWS_SETTINGS";
    public static final String PUSH_MATCHES_SETTINGS = "PUSH_MATCHES_SETTINGS";
    /**
     * PUSH_NEWS_MESSAGE and PUSH_MESSAGE_KEY below are both "message", and PUSH_NEWS_CATEGORY and
     * PUSH_TITLE_KEY are both "title", so each pair addresses the same payload entry.
     */
    public static final String PUSH_NEWS_ID = "newsId";
    public static final String PUSH_NEWS_CATEGORY_ID = "categoryId";
    public static final String PUSH_NEWS_MESSAGE = "message";
    public static final String PUSH_NEWS_LINK = "link";
    public static final String PUSH_NEWS_CATEGORY = "title";
    public static final String PUSH_MEDIA_TYPE_KEY = "push_media_type";
    public static final String PUSH_POST_TYPE_KEY = "push_post_type";
    public static final String PUSH_TYPE_KEY = "push_type";
    public static final String PUSH_MESSAGE_KEY = "message";
    public static final String PUSH_TITLE_KEY = "title";
    public static final String PUSH_PLAYER_NAME_KEY = "push_player_name";
    public static final String PUSH_PLAYER_MESSAGE_KEY = "push_player_message";
    public static final String PUSH_PLAYER_ID_KEY = "push_player_id";
    public static final String PUSH_MEDIA_ID_KEY = "push_media_id";
    public static final String PUSH_POST_ID_KEY = "push_post_id";
    public static final String PUSH_ALBUM_ID_KEY = "push_album_id";
    public static final String PUSH_MEDIA_CONTENT_KEY = "push_media_content";
    public static final String SHOW_PUSH_SOCIAL = "push_social";

    // Notification key
    public static final String NOTIFICATION_PLAYER = "player";

    /**
     * Preference and bundle keys; the value of LAST_USED does not repeat its constant name, so
     * search by value when tracing stored data.
     */
    public static final String SOSIE_FIRST = "sosie_first";
    public static final String LAST_USED = "last_ads";
    public static final String BUNDLE_HAS_SOCIAL_ACCOUNTS = "hasSocialAccount";

    /**
     * Texts compared against or shown for a failed web page load; they are English literals, not
     * localized resources.
     */
    public static final String WEB_ERROR_LOAD = "Error";
    public static final String WEB_NOT_AVAILABLE = "Webpage not available";

    public static final String TermConditionUrl = "https://www.vendor.example/licenses/";

    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";
    public static final String KEY_SETTINGS_FRAGMENT = "KEY_SETTINGS_FRAGMENT";

    /**
     * Media type strings, compared as exact lowercase values.
     */
    public static final String TYPE_TIME_LINE_MEDIA_IMAGE = "image";
    public static final String TYPE_TIME_LINE_MEDIA_VIDEO = "video";
    public static final String TYPE_TIME_LINE_MEDIA_AUDIO = "audio";

    /**
     * Language codes: a bare code and region-qualified codes in two formats, kept separate because
     * each is sent to a different consumer.
     */
    public static final String LANGUAGE_PORTUGAL = "pt";
    public static final String LANGUAGE_BING_PT = "pt-PT";
    public static final String LANGUAGE_BING_EN = "en-US";

    public static final String KEY_ADS_PLAYER_ITEM = "key_ads_player_item";

    public static final String mUrl = "http://www.sportshop.example/de/home/fussball/football-association";
    public static final String DEFAULT_VALUE = "0";

    /**
     * Analytics event names and parameter keys. Two names use an en dash rather than a hyphen, so
     * any code matching or filtering these events must use the exact characters.
     */
    public static final String EVENT_OPEN_SCREEN = "Screen opened";
    public static final String EVENT_OPEN_NOTIFICATION = "Notification Opened";
    public static final String EVENT_OPEN_BANNER_AD = "Ad opened – Banner ad";
    public static final String EVENT_OPEN_FULL_AD = "Ad opened – Full screen ad";

    public static final String EVENT_VIEW_BANNER_AD = "Ad view - Banner ad";
    public static final String EVENT_VIEW_FULL_AD = "Ad view full screen ad";

    public static final String EVENT_PARAM_TYPE = "type";
    public static final String EVENT_PARAM_ADVERTISER = "advertiser";
    public static final String EMBEDDED_PHOTO_EXT = ".png";

    /**
     * Int values saying where a flow was started from, numbered 1 to 4, leaving 0 free to mean
     * "not set".
     */
    public static final int FLAG_FROM_REGISTER = 1;
    public static final int FLAG_FROM_LOGIN = 2;
    public static final int FLAG_FROM_VIEW_CER_ID = 3;
    public static final int FLAG_FROM_SPLASH = 4;

    /**
     * A non-static inner class, yet its constants are compile-time strings, so they are reached as
     * Constants.PreferenceKeys.X with no instance needed.
     */
    public class PreferenceKeys {
        public static final String WATERMARK_LINK = "watermark_link";

        /**
         * Keys for app settings and one-time flags in SharedPreferences; renaming one orphans the
         * value already saved under the old key.
         */
        public static final String IS_REGISTERED_DEVICE_TOKEN = "IS_REGISTERED_DEVICE_TOKEN";
        public static final String SLIDER_PREFERENCE_BACKGROUND_FETCH_PERIOD = "slider_preference_background_fetch_period";
        public static final String SLIDER_PREFERENCE_NUM_MSGS = "slider_preference_num_msgs";
        public static final String LIST_PREFERENCE_FONT_SIZE = "list_preference_font_size";
        public static final String APP_BACKGROUND_IMAGE_PATH = "app_background_image_path";
        public static final String CHECKBOX_PREFERENCE_MESSAGE_FETCH = "checkbox_preference_message_fetch";
        public static final String CHECKBOX_PREFERENCE_POST_TIMESTAMP = "checkbox_preference_post_timestamp";
        public static final String CHECKBOX_PREFERENCE_NOTIFY_MATCHES = "checkbox_preference_notify_matches";
        public static final String CHECKBOX_PREFERENCE_INAPP_VIBRATE = "checkbox_preference_inapp_vibrate";
        public static final String CHECKBOX_PREFERENCE_INAPP_SOUND = "checkbox_preference_inapp_sound";
        public static final String LIST_PREFERENCE_SOUND = "list_preference_sound";
        public static final String CHECKBOX_PREFERENCE_ALERT = "checkbox_preference_alert";

        public static final String IS_FIRST_TIME = "is_first_time";
        public static final String URBAN_AIRSHIP_DEVICE_TOKEN = "urban_airship_device_token";

        public static final String DIGITAL_ID = "digital_id";

        /**
         * Keys for a signed-in user's session and profile fields.
         */
        public static final String CID_SESSION_TOKEN = "cid_session_token";
        public static final String CID_AVATAR = "cid_avatar";
        public static final String CID_FULLNAME = "cid_fullname";
        public static final String CID_USER_EMAIL = "cid_user_email";
        public static final String CID_USER_ID = "cid_user_id";
        public static final String CID_USER_FULLNAME = "cid_user_fullname";
        public static final String CID_USER_VERIFIED = "cid_user_verified";

        public static final String UPDATED_TIME = "updated_time";
        public static final String CURRENT_DB_VERSION = "current_db_version";
        public static final String CURRENT_APP_VERSION = "current_app_version";
        public static final String FIRST_TIME_STARTUP = "first_time_startup";

        public static final String IS_NEED_CHECK_VERIFIED = "is_need_check_verified";
        public static final String SHOW_TERM_CONDITION = "show_term_condition";

        /**
         * Keys for a stored card record's fields, kept under upper-case names.
         */
        public static final String NRN_EMAIL = "NRN_EMAIL";
        public static final String NRN_ID = "NRN_ID";
        public static final String NRN_DOB = "NRN_DOB";
        public static final String NRN_NAME = "NRN_NAME";
        public static final String NRN_CPF = "NRN_CPF";
        public static final String NRN_ADDRESS = "NRN_ADDRESS";
        public static final String NRN_CARD_TYPE = "NRN_CARD_TYPE";
        public static final String NRN_CREATE_DATE = "NRN_CREATE_DATE";
        public static final String NRN_EXPIRED_DATE = "NRN_EXPIRED_DATE";


    }
}
