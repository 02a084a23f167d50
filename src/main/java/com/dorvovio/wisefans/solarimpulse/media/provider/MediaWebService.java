/*
 * Wraps the media backend's HTTP JSON API in a single shared instance, covering photo albums,
 * photo and video lists, view counts, and account calls for email lookup, verification mail,
 * certificate requests and password reset. Each request uses the client from Transporter and sends
 * the application id and REST key headers. List responses are parsed into MediaItem or
 * CategoryItem objects, keeping only entries that pass status or type filters. Incremental fetches
 * send an updated_time cursor kept in the last_updated_preference store. The new cursor is staged
 * first, as an in-memory field or a backup key, and becomes the request cursor only when the
 * caller later calls updateLastUpdatedTimeVideo or updateLastUpdatedTime. The raw body of a media
 * list can also be cached in a second preference file and parsed again offline.
 */
package com.dorvovio.wisefans.solarimpulse.media.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.media.CategoryItem;
import com.dorvovio.wisefans.solarimpulse.media.MediaItem;
import com.dorvovio.wisefans.solarimpulse.media.db.AlbumTable;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaWebService {
    private static final String TAG = MediaWebService.class.getSimpleName();

    /**
     * Public media type names; the shown requests put the literal strings photo and video straight
     * into their query strings rather than using these constants.
     */
    public static final String MEDIA_PHOTO = "photo";
    public static final String MEDIA_VIDEO = "video";

    /**
     * Preference file and key under which getMediaList keeps the last raw media JSON body;
     * parseMediaItemsFromSavedJson reads it back.
     */
    private static final String MEDIA_ITEM_PREF_NAME = "mediaItemPref";
    private static final String MEDIA_ITEM_JSON_KEY = "mediaItemJsonKey";

    /**
     * Public status and mode codes for callers; no method shown here returns or reads them.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_NETWORK_ERROR = 2;

    public static final int MODE_INIT = 0;
    public static final int MODE_UPDATE = 1;

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static MediaWebService mInstance = null;

    /**
     * Preference keys for the incremental cursors. LAST_UPDATED is sent by the no-argument
     * getCategoryList, LAST_UPDATED_BACKUP holds a staged album cursor until updateLastUpdatedTime
     * promotes it, and LAST_UPDATED_VIDEO is sent by getVideoList.
     */
    private final String LAST_UPDATED_PREFERENCE = "last_updated_preference";
    private final String LAST_UPDATED = "last_updated";
    private final String LAST_UPDATED_BACKUP = "last_updated_backup";
    private final String LAST_UPDATED_VIDEO = "last_updated_video";

    /**
     * Reused editor for lastUpdatedPreferences; each write is followed by commit(), which persists
     * it synchronously.
     */
    private SharedPreferences.Editor configEditor;
    private DBManager dbManager;

    private SharedPreferences lastUpdatedPreferences;

    private SharedPreferences mMediaItemPref;

    /**
     * Video cursor staged by getVideoList and not yet persisted; 0 means nothing is pending.
     */
    private long lastUpdatedTimeVideo = 0;

    /**
     * Both preference files are opened from the application context, so the long-lived singleton
     * does not hold on to the caller's context.
     */
    private MediaWebService(Context context) {
        lastUpdatedPreferences = context.getApplicationContext()
                .getSharedPreferences(LAST_UPDATED_PREFERENCE, Context.MODE_PRIVATE);
        configEditor = lastUpdatedPreferences.edit();

        dbManager = DBManager.getInstance(context);

        mMediaItemPref = context.getApplicationContext().getSharedPreferences(MEDIA_ITEM_PREF_NAME, Context.MODE_PRIVATE);

    }

    /**
     * The context passed on the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static MediaWebService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaWebService(context);
        }
        return mInstance;
    }

    /**
     * Fetches the media of one album, or one page of all photos when id is null, and returns the
     * parsed list from parseMediaItems. The result can be null (error code or "Not found data"),
     * empty, or partly filled. Network and I/O errors propagate to the caller. When saveJson is
     * true, the raw body is also cached for offline parsing.
     */
    public ArrayList<MediaItem> getMediaList(String id, int offset, int pageSize, boolean saveJson) throws Exception {
        HttpClient client;
        HttpGet httpget;
        HttpResponse response;
        HttpEntity entityResp;
        AlbumTable tableAlbum = dbManager.getAlbumTable();
        String jsonContent = null;
        try {
            // The album's lastCheckUpdated from the local table becomes the updated_time cursor;
            // an album with no stored row sends 0 and so asks for everything.
            CategoryItem itemDB = tableAlbum.fetchRow(id);
            long lastUpdate = 0;
            if (itemDB != null) {
                lastUpdate = itemDB.lastCheckUpdated;
            }
            client = Transporter.getInstance().getHttpClient();
            // For example, id "a1" with lastCheckUpdated 1500 builds MEDIA_URL +
            // "a1?updated_time=1500".
            httpget = new HttpGet(WebServiceConfig.MEDIA_URL + id + "?" + "updated_time=" + lastUpdate);

            // With no album id, the request above is replaced. The last character of MEDIA_URL is
            // dropped and plain paging parameters are added, so pageSize 20 and offset 40 give
            // "...?type=photo&limit=20&offset=40" with no updated_time cursor.
            if (id == null) {
                httpget = new HttpGet(WebServiceConfig.MEDIA_URL.substring(0, WebServiceConfig.MEDIA_URL.length() - 1) + "?" + "type=photo" + "&limit=" +
                                        pageSize + "&offset=" + offset);
            }
            httpget.setHeader("Content-Type", "application/json");
            httpget.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpget.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            response = client.execute(httpget);
            entityResp = response.getEntity();

            jsonContent = EntityUtils.toString(entityResp);

            // Each saved body overwrites the previous one, so the cache only ever holds the most
            // recent response fetched with saveJson set.
            if (jsonContent != null && saveJson) {
                mMediaItemPref.edit().putString(MEDIA_ITEM_JSON_KEY, jsonContent).commit();
            }
        } catch (Exception ex) {
            throw ex;
        }

        return parseMediaItems(jsonContent);
    }

    /**
     * Parses the cached body without any network access. It returns an empty list when nothing was
     * saved, and otherwise whatever parseMediaItems returns, which may be null. Parsing again also
     * rewrites the album table's lastUpdatedTimeTmp.
     */
    public ArrayList<MediaItem> parseMediaItemsFromSavedJson() {
        String json = mMediaItemPref.getString(MEDIA_ITEM_JSON_KEY, null);
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        if (json != null) {
            result = parseMediaItems(json);
        }
        return result;
    }

    /**
     * Shared parser for album media. A null body gives an empty list. A nonzero code, or a zero
     * code carrying the error "Not found data", gives null. A JSONException is caught, and the
     * items added before it are returned, so a bad entry halfway through yields a partial list.
     */
    private ArrayList<MediaItem> parseMediaItems(String jsonContent) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        AlbumTable tableAlbum = dbManager.getAlbumTable();
        try {
            if (jsonContent != null) {
                JSONObject myjson;
                myjson = new JSONObject(jsonContent);
                // getInt throws when "code" is missing; that lands in the catch below and the
                // result is an empty list.
                int statusCode = myjson.getInt("code");
                if (statusCode == 0) {
                    // lastUpdatedTime is read before the error check, so a response without it
                    // fails as a JSONException even when it carries "Not found data".
                    long updated = myjson.getLong("lastUpdatedTime");
                    if (myjson.has("error")) {
                        String error = myjson.getString("error");
                        if (error.equals("Not found data")) {
                            return null;
                        }
                    }
                    JSONArray resultArray = myjson.getJSONArray("results");
                    JSONObject categoryItemObject;
                    for (int i = 0; i < resultArray.length(); i++) {
                        categoryItemObject = resultArray.getJSONObject(i);
                        MediaItem item = new MediaItem();
                        item.id = categoryItemObject.getString("id");
                        item.title = categoryItemObject.getString("title");
                        item.description = categoryItemObject.getString("description");
                        item.hashCode = categoryItemObject.getString("hashCode");
                        item.width = categoryItemObject.getInt("width");
                        item.height = categoryItemObject.getInt("height");
                        item.albumID = categoryItemObject.getString("album_id");
                        item.url = categoryItemObject.getString("url");
                        item.urlThumbnail = categoryItemObject.getString("thumb_url");
                        String createdAt = categoryItemObject.getString("createdAt");
                        String updatedAt = categoryItemObject.getString("updatedAt");
                        // A date that cannot be parsed leaves createdAt or updatedAt at the
                        // MediaItem default instead of dropping the item.
                        try {
                            item.createdAt = Utils.convertWFDateToLong(createdAt);
                            item.updatedAt = Utils.convertWFDateToLong(updatedAt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        item.type = categoryItemObject.getString("type");
                        item.tag = categoryItemObject.getString("tags");
                        item.viewNo = categoryItemObject.getInt("viewNo");
                        item.likeNo = categoryItemObject.getInt("likeNo");
                        item.commentNo = categoryItemObject.getInt("commentNo");
                        item.status = categoryItemObject.getString("status");
                        // Local file names are derived from the thumbnail and full URLs through
                        // ImageUntils.genSHA1InBase64; a failure in that helper leaves an empty
                        // name rather than aborting the list.
                        try {
                            item.thumName = ImageUntils.genSHA1InBase64(item.urlThumbnail);
                        } catch (NoSuchAlgorithmException e) {
                            item.thumName = "";
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            item.thumName = "";
                            e.printStackTrace();
                        }
                        try {
                            item.filename = ImageUntils.genSHA1InBase64(item.url);
                        } catch (NoSuchAlgorithmException e) {
                            item.filename = "";
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            item.filename = "";
                            e.printStackTrace();
                        }
                        // Only entries whose status equals "actived", ignoring case, are kept. The
                        // response's lastUpdatedTime is handed to the album table only when at
                        // least one entry is kept, so a page of inactive items leaves
                        // lastUpdatedTimeTmp unchanged.
                        if (item.status != null && "actived".equalsIgnoreCase(item.status)) {
                            list.add(item);
                            tableAlbum.lastUpdatedTimeTmp = updated;
                        }
                    }
                } else {
                    list = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fetches videos changed since the stored LAST_UPDATED_VIDEO cursor. Return values match
     * parseMediaItems: null for an error code or "Not found data", otherwise the active items. Any
     * JSONException is rethrown as a bare Exception with no message, discarding the items parsed
     * so far, so callers see a parse failure the same way as a network failure.
     */
    public ArrayList<MediaItem> getVideoList() throws Exception {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        String jsonContent = null;
        HttpClient client;
        HttpGet httpget;
        HttpResponse response;
        HttpEntity entityResp;
        try {
            // A cursor of 0, the default before any commit or after a reset, requests the full
            // video list.
            long lastUpdate = lastUpdatedPreferences.getLong(LAST_UPDATED_VIDEO, 0);
            client = Transporter.getInstance().getHttpClient();
            // Unlike the null-id branch of getMediaList, MEDIA_URL is used here without trimming
            // its last character.
            httpget = new HttpGet(WebServiceConfig.MEDIA_URL + "?" + "type=video" + "&updated_time=" +
                    lastUpdate);
            httpget.setHeader("Content-Type", "application/json");
            httpget.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpget.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            response = client.execute(httpget);
            entityResp = response.getEntity();

            jsonContent = EntityUtils.toString(entityResp);
        } catch (Exception e) {
            throw e;
        }
        if (jsonContent != null) {
            JSONObject myjson;
            try {
                // The whole response body goes to the debug log before parsing.
                WFLog.getInstance().logD(jsonContent);
                myjson = new JSONObject(jsonContent);
                int statusCode = myjson.getInt("code");
                if (statusCode == 0) {
                    long updated = myjson.getLong("lastUpdatedTime");
                    if (myjson.has("error")) {
                        String error = myjson.getString("error");
                        if (error.equals("Not found data")) {
                            return null;
                        }
                    }
                    JSONArray resultArray = myjson.getJSONArray("results");
                    JSONObject categoryItemObject;
                    for (int i = 0; i < resultArray.length(); i++) {
                        categoryItemObject = resultArray.getJSONObject(i);
                        MediaItem item = new MediaItem();
                        item.id = categoryItemObject.getString("id");
                        item.title = categoryItemObject.getString("title");
                        item.description = categoryItemObject.getString("description");
                        item.hashCode = categoryItemObject.getString("hashCode");
                        item.width = categoryItemObject.getInt("width");
                        item.height = categoryItemObject.getInt("height");
                        item.albumID = categoryItemObject.getString("album_id");
                        item.url = categoryItemObject.getString("url");
                        item.urlThumbnail = categoryItemObject.getString("thumb_url");
                        String createdAt = categoryItemObject.getString("createdAt");
                        String updatedAt = categoryItemObject.getString("updatedAt");
                        try {
                            item.createdAt = Utils.convertWFDateToLong(createdAt);
                            item.updatedAt = Utils.convertWFDateToLong(updatedAt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        item.type = categoryItemObject.getString("type");
                        item.tag = categoryItemObject.getString("tags");
                        item.viewNo = categoryItemObject.getInt("viewNo");
                        item.likeNo = categoryItemObject.getInt("likeNo");
                        item.commentNo = categoryItemObject.getInt("commentNo");
                        item.status = categoryItemObject.getString("status");
                        try {
                            item.thumName = ImageUntils.genSHA1InBase64(item.urlThumbnail);
                        } catch (NoSuchAlgorithmException e) {
                            item.thumName = "";
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            item.thumName = "";
                            e.printStackTrace();
                        }
                        try {
                            item.filename = ImageUntils.genSHA1InBase64(item.url);
                        } catch (NoSuchAlgorithmException e) {
                            item.filename = "";
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            item.filename = "";
                            e.printStackTrace();
                        }
                        if (item.status != null && "actived".equalsIgnoreCase(item.status)) {
                            list.add(item);
                            // The new cursor is only staged in memory. The caller persists it with
                            // updateLastUpdatedTimeVideo after handling the list, so if the caller
                            // stops before that call, the next fetch asks for the same range
                            // again.
                            lastUpdatedTimeVideo = updated;
                        }
                    }
                } else {
                    list = null;
                }
            } catch (JSONException e) {
                throw new Exception();
            }
        }

        return list;
    }

    /**
     * Promotes a staged video cursor to preferences and clears the stage. A staged value of 0,
     * meaning getVideoList kept no items or never ran, leaves the stored cursor untouched.
     */
    public void updateLastUpdatedTimeVideo() {
        if (lastUpdatedTimeVideo > 0) {
            configEditor.putLong(LAST_UPDATED_VIDEO, lastUpdatedTimeVideo);
            configEditor.commit();
            lastUpdatedTimeVideo = 0;
        }
    }

    /**
     * Clears both the stored and the staged video cursor, so the next getVideoList call fetches
     * from time 0.
     */
    public void resetLastUpdatedTimeVideo() {
        configEditor.putLong(LAST_UPDATED_VIDEO, 0);
        configEditor.commit();
        lastUpdatedTimeVideo = 0;
    }

    /**
     * Fetches one page of non-video albums. Items are kept whatever their status, unlike the
     * no-argument overload. The page argument is sent as the offset parameter unchanged, so
     * callers must pass an item offset. Null is returned for a nonzero code, and a JSONException
     * becomes a bare Exception.
     */
    public ArrayList<CategoryItem> getCategoryList(int pageSize, int page) throws Exception {
        HttpClient client;
        HttpGet httpget;
        ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
        String jsonContent = null;
        HttpResponse response;
        HttpEntity entityResp;
        try {
            long lastUpdatedTime = lastUpdatedPreferences.getLong(LAST_UPDATED, 0);
            // The stored LAST_UPDATED value is read and then replaced by 0, so every paged request
            // asks from time 0.
            lastUpdatedTime = 0;
            client = Transporter.getInstance().getHttpClient();
            httpget = new HttpGet(WebServiceConfig.ALBUM_URL + "?" + "type=photo" + "&updated_time=" +
                    lastUpdatedTime + "&limit=" + pageSize + "&offset=" + page);
            httpget.setHeader("Content-Type", "application/json");
            httpget.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpget.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            response = client.execute(httpget);
            entityResp = response.getEntity();

            jsonContent = EntityUtils.toString(entityResp);
        } catch (Exception e) {
            throw e;
        }
        if (jsonContent != null) {
            JSONObject myjson;
            try {
                myjson = new JSONObject(jsonContent);
                if (myjson.getInt("code") == 0) {
                    long updated = myjson.getLong("lastUpdatedTime");
                    JSONArray resultArray = myjson.getJSONArray("results");
                    JSONObject categoryItemObject;
                    for (int i = 0; i < resultArray.length(); i++) {
                        categoryItemObject = resultArray.getJSONObject(i);
                        String type = categoryItemObject.getString("mediaType");
                        // Albums whose mediaType is "video", ignoring case, are skipped; any other
                        // type is kept.
                        if (!type.equalsIgnoreCase("video")) {
                            CategoryItem item = new CategoryItem();
                            item.id = categoryItemObject.getString("id");
                            item.name = categoryItemObject.getString("name");
                            item.thumb_url = categoryItemObject.getString("thumb_url");
                            try {
                                item.thumbnail = ImageUntils.genSHA1InBase64(item.thumb_url);
                            } catch (NoSuchAlgorithmException e) {
                                item.thumbnail = "";
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                item.thumbnail = "";
                                e.printStackTrace();
                            }
                            item.sorder = categoryItemObject.getInt("sorder");
                            String createdAt = categoryItemObject.getString("createdAt");
                            String updatedAt = categoryItemObject.getString("updatedAt");
                            try {
                                item.createdAt = Utils.convertWFDateToLong(createdAt);
                                item.updatedAt = Utils.convertWFDateToLong(updatedAt);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            item.status = categoryItemObject.getString("status");
                            item.type = categoryItemObject.getString("mediaType");
                            item.totalPhotoCount = categoryItemObject.getInt("totalPhotoCount");
                            item.viewCount = categoryItemObject.getInt("viewNo");

                            list.add(item);
                        }
                    }
                    ALog.d(TAG, "getCategoryList, size=" + list.size() + ", offset=" + page);
                    // When fewer than 50 albums were collected, the response's lastUpdatedTime is
                    // written to LAST_UPDATED_BACKUP for a later updateLastUpdatedTime. For
                    // example, 30 photo albums stage the cursor, while 50 or more leave the backup
                    // as it was.
                    if (list.size() < 50) {
                        configEditor.putLong(LAST_UPDATED_BACKUP, updated);
                        configEditor.commit();
                    }
                } else {
                    list = null;
                }
            } catch (JSONException e) {
                throw new Exception();
            }
        }

        return list;
    }


    /**
     * Zeroes all three persisted cursors in one commit, so the next album and video requests that
     * use them fetch from time 0.
     */
    public void resetUpdatedTime() {
        configEditor.putLong(LAST_UPDATED, 0);
        configEditor.putLong(LAST_UPDATED_BACKUP, 0);
        configEditor.putLong(LAST_UPDATED_VIDEO, 0);
        configEditor.commit();
    }

    /**
     * Makes the staged album cursor the one used by getCategoryList() and then clears the stage.
     * With a backup of 1700 and LAST_UPDATED at 1200, the result is LAST_UPDATED 1700 and backup
     * 0. Calling it without a staged value sets LAST_UPDATED back to 0.
     */
    public void updateLastUpdatedTime() {
        long lastUpdatedTime = lastUpdatedPreferences.getLong(LAST_UPDATED_BACKUP, 0);
        configEditor.putLong(LAST_UPDATED, lastUpdatedTime);
        configEditor.putLong(LAST_UPDATED_BACKUP, 0);
        configEditor.commit();
    }

    /**
     * Incremental version of the album fetch. It sends the stored LAST_UPDATED cursor, skips video
     * albums, keeps only "actived" albums, and stages the response's lastUpdatedTime when fewer
     * than 50 are kept. Returns null for a nonzero code; a JSONException becomes a bare Exception.
     */
    public ArrayList<CategoryItem> getCategoryList() throws Exception {
        HttpClient client;
        HttpGet httpget;
        ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
        String jsonContent = null;
        HttpResponse response;
        HttpEntity entityResp;
        try {
            long lastUpdatedTime = lastUpdatedPreferences.getLong(LAST_UPDATED, 0);
            client = Transporter.getInstance().getHttpClient();
            httpget = new HttpGet(WebServiceConfig.ALBUM_URL + "?" + "updated_time=" +
                    lastUpdatedTime);
            httpget.setHeader("Content-Type", "application/json");
            httpget.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpget.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            response = client.execute(httpget);
            entityResp = response.getEntity();

            jsonContent = EntityUtils.toString(entityResp);
        } catch (Exception e) {
            throw e;
        }
        if (jsonContent != null) {
            JSONObject myjson;
            try {
                myjson = new JSONObject(jsonContent);
                if (myjson.getInt("code") == 0) {
                    long updated = myjson.getLong("lastUpdatedTime");
                    JSONArray resultArray = myjson.getJSONArray("results");
                    JSONObject categoryItemObject;
                    for (int i = 0; i < resultArray.length(); i++) {
                        categoryItemObject = resultArray.getJSONObject(i);
                        String type = categoryItemObject.getString("mediaType");
                        if (!type.equalsIgnoreCase("video")) {
                            CategoryItem item = new CategoryItem();
                            item.id = categoryItemObject.getString("id");
                            item.name = categoryItemObject.getString("name");
                            item.thumb_url = categoryItemObject.getString("thumb_url");
                            try {
                                item.thumbnail = ImageUntils.genSHA1InBase64(item.thumb_url);
                            } catch (NoSuchAlgorithmException e) {
                                item.thumbnail = "";
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                item.thumbnail = "";
                                e.printStackTrace();
                            }
                            item.sorder = categoryItemObject.getInt("sorder");
                            String createdAt = categoryItemObject.getString("createdAt");
                            String updatedAt = categoryItemObject.getString("updatedAt");
                            try {
                                item.createdAt = Utils.convertWFDateToLong(createdAt);
                                item.updatedAt = Utils.convertWFDateToLong(updatedAt);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            item.status = categoryItemObject.getString("status");
                            item.type = categoryItemObject.getString("mediaType");
                            item.totalPhotoCount = categoryItemObject.getInt("totalPhotoCount");
                            item.viewCount = categoryItemObject.getInt("viewNo");
                            if (item.status != null && "actived".equalsIgnoreCase(item.status)) {
                                list.add(item);
                            }
                        }
                    }
                    // The count compared against 50 is taken after the status filter, so inactive
                    // albums in the response do not count toward it.
                    if (list.size() < 50) {
                        configEditor.putLong(LAST_UPDATED_BACKUP, updated);
                        configEditor.commit();
                    }
                } else {
                    list = null;
                }
            } catch (JSONException e) {
                throw new Exception();
            }
        }

        return list;
    }

    /**
     * Reports one view of an object and returns the server's new "views" count. The JSON body is
     * built by string concatenation from type and id. Protocol, I/O and JSON errors are all
     * absorbed, and each of them yields 0.
     */
    public int postView(String type, String id) {
        HttpClient client;
        HttpPost httpPost;
        HttpResponse response;
        HttpEntity entityResp;
        String jsonContent = null;
        int returnValue = 0;
        try {
            client = Transporter.getInstance().getHttpClient();
            httpPost = new HttpPost(WebServiceConfig.UPDATE_VIEW_URL);
            httpPost.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpPost.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            String rawData = "{\"className\":\"" + type + "\",\"objectId\":\"" + 
                    id + "\"}";

            ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
            httpPost.setEntity(entity);
            response = client.execute(httpPost);
            entityResp = response.getEntity();
            jsonContent = EntityUtils.toString(entityResp);

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
        if (jsonContent != null) {
            JSONObject myjson;
            try {
                myjson = new JSONObject(jsonContent);
                returnValue = myjson.getInt("views");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

    /**
     * Looks up an account by email and returns 0 if it exists, 1 if it does not or the reply
     * cannot be parsed, and 2 if the request itself fails. As a side effect, it records the
     * reply's verification state on WFAccountProxy, both in memory and through
     * commitEmailVerified.
     */
    public int checkEmailIsUsed(String email) {
        HttpClient client;
        HttpGet httpget;
        String jsonContent = null;
        HttpResponse response;
        HttpEntity entityResp;
        try {
            client = Transporter.getInstance().getHttpClient();
            httpget = new HttpGet(WebServiceConfig.CID_ACCOUNT_FIND_USER_URL
                    + "?" + "email=" + (email != null ? URLEncoder.encode(email, "UTF-8") : email));
            httpget.setHeader("Content-Type", "application/json");
            httpget.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpget.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            response = client.execute(httpget);
            entityResp = response.getEntity();

            jsonContent = EntityUtils.toString(entityResp);

        } catch (Exception e) {
            return 2;
        }
        int returnValue = 1;
        try {
            if (jsonContent != null) {
                JSONObject myjson;
                myjson = new JSONObject(jsonContent);
                boolean isFound = myjson.getBoolean("isFound");
                // A reply missing isFound or isVerified throws before WFAccountProxy is touched,
                // so the method returns 1 and the stored verification state stays as it was.
                String verify = myjson.getString("isVerified");
                // Any isVerified value other than "Verified", ignoring case, marks the user as
                // unverified.
                if (verify != null && verify.equalsIgnoreCase("Verified")) {
                    WFAccountProxy.getInstance().userVerified = true;
                    WFAccountProxy.getInstance().commitEmailVerified(true);
                } else {
                    WFAccountProxy.getInstance().userVerified = false;
                    WFAccountProxy.getInstance().commitEmailVerified(false);
                }
                if (isFound) {
                    returnValue = 0;
                }

            }
            return returnValue;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Asks the server to send a verification email for the session token. The reply is only
     * logged, nothing is returned, and network errors are absorbed, so the caller cannot tell
     * whether the request succeeded.
     */
    public void requestVerifyEmail(String sessionToken) {

        HttpClient client;
        HttpPost httpPost;
        HttpResponse response;
        HttpEntity entityResp;
        String jsonContent = null;
        try {
            client = Transporter.getInstance().getHttpClient();
            httpPost = new HttpPost(WebServiceConfig.REQUEST_SEND_VERIFY_EMAIL);
            httpPost.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpPost.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            httpPost.setHeader("X_WF_SESSION_TOKEN", sessionToken);
            response = client.execute(httpPost);
            entityResp = response.getEntity();

            jsonContent = EntityUtils.toString(entityResp);
            ALog.d("MediaWebService.requestVerifyEmail", "jsonContent = " + jsonContent);
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
    }

    /**
     * Sends a certificate request and returns a two-element array {certificate, error}, using the
     * transporter's long-timeout client. On code "0" only the first element is set. On any other
     * code only the second is set, preferring a non-empty "detail" over "error". A network failure
     * or malformed reply leaves both null.
     */
    public String[] requestCertificate(String pkcsCert, String sessionToken) {
        String returnCert = null;
        String returnError = null;
        HttpClient client;
        HttpPost httpPost;
        HttpResponse response;
        HttpEntity entityResp;
        String jsonContent = null;
        try {
            client = Transporter.getInstance().getHttpClientLongTimeOut();
            httpPost = new HttpPost(WebServiceConfig.REQUEST_CERTIFICATE);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpPost.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            httpPost.setHeader("X_WF_SESSION_TOKEN", sessionToken);

            // pkcsCert is placed inside the JSON string without escaping, so the caller must pass
            // text that contains no quotes or backslashes.
            String rawData = "{\"certRequest\":\"" + pkcsCert + "\"}";

            ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
            httpPost.setEntity(entity);
            response = client.execute(httpPost);
            entityResp = response.getEntity();

            jsonContent = EntityUtils.toString(entityResp);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jsonContent != null) {
            JSONObject myjson = null;
            try {
                myjson = new JSONObject(jsonContent);
                String code = myjson.getString("code");
                if (code.equalsIgnoreCase("0")) {
                    returnCert = myjson.getString("certificate");
                } else {
                    String erroMsg = myjson.getString("error");
                    // getString throws when "detail" is absent; the empty catch below then returns
                    // {null, null} even though the server sent an error.
                    String detailString = myjson.getString("detail");
                    if (detailString != null && detailString.length() > 0) {
                        returnError = detailString;
                    } else {
                        returnError = erroMsg;
                    }
                }
            } catch (JSONException e) {

            }
        }

        return new String[]{returnCert, returnError};
    }

    /**
     * Requests a password reset for the email and returns {code, error}. The code is the server's
     * "code" string, "0" meaning success. The error follows the same detail-then-error rule as
     * requestCertificate. Network failures give {null, null}, and a reply that fails parsing after
     * the code was read keeps that code with a null error.
     */
    public String[] requestPassWordReset(String userEmail) {
        String returnCode = null;
        String returnError = null;
        HttpClient client;
        HttpPost httpPost;
        HttpResponse response;
        HttpEntity entityResp;
        String jsonContent = null;
        try {
            client = Transporter.getInstance().getHttpClient();
            httpPost = new HttpPost(WebServiceConfig.REQUEST_RESET_PASSWORD);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpPost.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            // JSONObject.quote escapes the email and wraps it in quotes, so any address produces
            // valid JSON; a null email becomes an empty string literal.
            String rawData = "{\"email\":" + JSONObject.quote(userEmail) + "}";

            ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
            httpPost.setEntity(entity);
            response = client.execute(httpPost);
            entityResp = response.getEntity();

            jsonContent = EntityUtils.toString(entityResp);
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
        if (jsonContent != null) {
            JSONObject myjson = null;
            try {
                myjson = new JSONObject(jsonContent);
                returnCode = myjson.getString("code");
                if (!returnCode.equalsIgnoreCase("0")) {
                    String erroMsg = myjson.getString("error");
                    String detailString = myjson.getString("detail");
                    if (detailString != null && detailString.length() > 0) {
                        returnError = detailString;
                    } else {
                        returnError = erroMsg;
                    }
                }
            } catch (JSONException e) {

            }
        }

        return new String[]{returnCode, returnError};
    }

    /**
     * Replaces every occurrence of oldStr with newStr. After each replacement it searches again
     * from the start of the rebuilt string, so replaceStr("a-b-c", "-", "+") goes "a+b-c" then
     * "a+b+c". A null input is returned as null.
     */
    public String replaceStr(String strPara, String oldStr, String newStr) {
        String mainStr = strPara;
        String match = oldStr;
        String refStr = newStr;
        if (mainStr != null) {
            int cusor = mainStr.indexOf(match);
            while (cusor > -1) {
                String sub1;
                String sub2;
                sub1 = mainStr.substring(0, cusor);
                sub2 = mainStr.substring(cusor + match.length());
                mainStr = sub1 + refStr + sub2;
                cusor = mainStr.indexOf(match);
            }
            return mainStr;
        }

        return mainStr;
    }
}
