package com.dorvovio.wisefans.solarimpulse.model.task;

import android.content.Context;
import com.dorvovio.wisefans.solarimpulse.club.model.About;
import com.dorvovio.wisefans.solarimpulse.club.model.Title;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Season;
import com.dorvovio.wisefans.solarimpulse.match.model.Team;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.model.vo.NewsCategory;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches JSON from the web service via getWFData and turns it into model objects; each fetch
 * returns null when no body came back or the response could not be parsed.
 */
public class Transporter {

    public ArrayList<Tournament> parseMatchesJson(String _str, long update_time, boolean get_only_waiting_matches) {

        String lang = Utils.getLanguageforRequest();

        ArrayList<Tournament> listTournament = new ArrayList<Tournament>();

        // Cleared before parsing so any early return (non-zero code, parse error) leaves the sync
        // flag false; it is set again only at line 123 after a full parse.
        WebServiceConfig.sSyncMatches = false;
        try {
            JSONObject json = new JSONObject(_str);
            // A non-zero "code" means the server refused the request; null tells the caller
            // nothing usable came back, unlike an empty list which means no matching tournaments.
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get list tournament fail");
                return null;
            } else {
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
                        // Every getString/getJSONObject here throws JSONException on a missing
                        // key, so one incomplete tournament, season or match aborts the whole
                        // result with null.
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

                                String status = "";
                                if (matchObj.has("status")) {
                                    status = matchObj.getString("status");
                                }

                                // With the filter on, a match without a "status" key has status ""
                                // and is dropped; with it off every match is kept whatever its
                                // status.
                                if (get_only_waiting_matches == false || (status != null && status.equalsIgnoreCase("waiting"))) {
                                    Match match = new Match();

                                    match.setTournamentId(tournament.getId());
                                    match.setSeasonId(season.getId());
                                    match.setId(matchObj.getString("matchId"));
                                    match.setStadium(matchObj.getString("stadium"));
                                    match.setGMT(matchObj.getString("GMT"));
                                    // Trims and collapses any run of whitespace to one space, so
                                    // "2 :   1 " is stored as "2 : 1".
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
                            // A season is kept only if at least one match survived the filter, and
                            // at line 116 a tournament only if at least one season survived, so
                            // filtered-out branches vanish rather than appearing empty.
                            if (listMatch != null && listMatch.size()>0) {
                                listSeason.add(season);
                            }
                        }

                        if (tournament.getListSeason() != null && tournament.getListSeason().size() > 0) {
                            listTournament.add(tournament);
                        }
                    }
                }

                // update_time is the caller's value unless the response carried "lastUpdatedTime";
                // the callers here pass 0, so a response without it resets the stored time to 0.
                WebServiceConfig.sMatchesLastUpdatedTime = update_time;
                // getBoolean throws if "sync" is absent, which sends the whole parse to the catch
                // and returns null even though the tournaments were built.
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
     * Keeps only players whose status is exactly "activated" (case-sensitive) and stores the new
     * last-updated time once the list is built.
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
                            m_player.facebook = Utils.getFacebookTwitterId(sub_json.getString("facebookLink"));
                            m_player.twitter = Utils.getFacebookTwitterId(sub_json.getString("twitterLink"));
                            m_player.birthday = sub_json.getString("birthday");
                            m_player.place_of_birth = sub_json.getString("birthplace");
                            m_player.position = sub_json.getString("position");
                            m_player.hide = sub_json.getInt("hide");
                            m_player.status = sub_json.getString("status");
                            m_player.WF_view_count = sub_json.getInt("viewNo");

                            // Inner catch so a non-numeric "sorder" only skips the optional fields
                            // instead of discarding the player; if "myPostOnly" parsing succeeded
                            // first, its value is kept.
                            try {
                                if (sub_json.has("myPostOnly")) {
                                    m_player.myPostOnly = sub_json.getInt("myPostOnly");
                                }
                                if (sub_json.has("sorder")) {
                                    String sorder = sub_json.getString("sorder");
                                    // An empty "sorder" string maps to 0; an absent key leaves the
                                    // PlayerVO default untouched.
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
                // Reached only when code is 0, so a failed response never moves the stored player
                // timestamp.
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

    /**
     * Sends the stored player timestamp so the server can return only what changed since; the same
     * value is the fallback if the response has no "lastUpdatedTime".
     */
    public Vector<PlayerVO> getPlayerData() {

        String result = null;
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
            return parsePlayerJson(result, update_time);
        }
    }

    public ArrayList<Tournament> getMatches() {

        String result = null;

        // Always 0, so matches are requested in full every time rather than incrementally.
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
            // Requests status=pending from the server and then also keeps only matches whose
            // status is "waiting" (any case).
            return parseMatchesJson(result, update_time, true);
        }
    }

    public Tournament getDetailMatch(String matchId) {

        String result = null;

        String lang = Utils.getLanguageforRequest();

        // The language is appended with "&" directly after the path with no "?" before it.
        String url_str = WebServiceConfig.GET_MATCHES_URL + "/"  + matchId +"&lang="+lang;

        try {
            result = getWFData(url_str, "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return null;
        } else {
            return parseDetailMatchJson(result);
        }
    }

    // -------About-------

    public List<About> getAbout() {

        String result = null;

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
            return parseAboutJson(result);
        }
    }

    // -------Title-------

    public ArrayList<Title> getTitle() {

        String result = null;

        // The title timestamp is read from the static field directly, unlike players which go
        // through a getter.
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

        // A successful response containing "items" is cached per language under
        // "news_category_<lang>" so getNewsCategoryCachedData can parse it later without a network
        // call.
        String result = null;


        String lang = Utils.getLanguageforRequest();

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
            // The "items" substring check is a cheap test that the body looks like a category list
            // before overwriting the cache; it does not inspect "code".
            if (result != null && result.contains("items")) {
                session_store.saveString("news_category_" + lang, result);
            }
            return parseCategory(context, result, update_time);
        }
    }

    /**
     * Returns null only when nothing was cached; otherwise parses the cached body, which may again
     * update the stored category timestamp.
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
     * Never returns null: a failure code or parse error yields an empty or partial list, since
     * items added before an exception are kept.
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
                            // Unlike players, the category status match ignores case.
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

    /**
     * A category_id of -1 omits the categoryId parameter and asks for all categories; limit and
     * offset are passed through for paging.
     */
    public List<News> getNewsDataFromFacebook(Context context, int category_id,
                                                     int limit, int offset){
        long tm = System.currentTimeMillis();
        String result = null;
        List<News> listNews = new ArrayList<News>();

        long update_time = WebServiceConfig.getNewsLastUpdatedTime(context);

        String url_str = null;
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
        // Returns an empty list rather than null on network failure, so callers can always call
        // size().
        if (result == null) {
            return listNews;
        } else {
            listNews = parseNewsFromFacebookJson(context, result, update_time);
        }

        // Logs the item count and elapsed milliseconds of the fetch plus parse.
        ALog.d("Transporter", "getNewsDataFromFacebook, count="+listNews.size()+", time="+(System.currentTimeMillis()-tm));
        return listNews;
    }

    /**
     * Like parseCategory, errors are logged and whatever was parsed so far is returned, never
     * null.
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
                        if(sub_json.has("from")) {
                            JSONObject fromSolar = sub_json.getJSONObject("from");
                            String id = fromSolar.getString("id");
                            // Only posts whose "from.id" equals this fixed page id are kept; posts
                            // from other authors in the feed are skipped.
                            if("187539851277198".equalsIgnoreCase(id)) {
                                News item = new News();
                                // These items have no numeric id, so -1 is stored and the string
                                // post id goes in newsIdStr.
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
                                if(sub_json.has("object_id")){
                                    String object = sub_json.getString("object_id");
                                    item.thumbnail = "https://graph.facebook.com/"
                                        .concat(object).concat("/picture?redirect=1&type=normal");
                                }
                                // Every item from this feed is tagged with category 2 regardless
                                // of the categoryId requested.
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
}
