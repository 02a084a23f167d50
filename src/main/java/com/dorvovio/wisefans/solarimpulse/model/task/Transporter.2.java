package com.dorvovio.wisefans.solarimpulse.model.task;

import android.content.Context;
import com.dorvovio.wisefans.solarimpulse.club.model.About;
import com.dorvovio.wisefans.solarimpulse.club.model.Champion;
import com.dorvovio.wisefans.solarimpulse.club.model.Cup;
import com.dorvovio.wisefans.solarimpulse.club.model.Title;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Season;
import com.dorvovio.wisefans.solarimpulse.match.model.Team;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.Candidate;
import com.dorvovio.wisefans.solarimpulse.model.vo.Coaches;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Feed;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Html;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;
import com.dorvovio.wisefans.solarimpulse.util.HttpDeleteWithBody;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transporter {

    /**
     * Sends a DELETE that carries a JSON body. Returns true only when the reply parses and holds
     * "code" equal to 0. Any transport or other exception, an empty or null body, a reply without
     * "code", or unparsable JSON all give false.
     */
    public boolean removeVote(String eventId, String candidateId) {
        String url = WebServiceConfig.GET_EVENT_VOTE_URL + "/" + eventId;
        String jsonContent;
        try {

            HttpClient httpClient = new DefaultHttpClient();
            HttpDeleteWithBody request = new HttpDeleteWithBody(url);

            request.setHeader("Content-Type", "application/json");
            request.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);
            request.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            request.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            // The session token is read at call time, so the user's current login is sent with
            // each request.
            request.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());
            // JSONObject.quote escapes and wraps the id, so quotes or backslashes in candidateId
            // cannot break the JSON. For example, ab"c becomes "ab\"c".
            String rawData = "{\"candidateId\":" + JSONObject.quote(candidateId) + "}";
            // getBytes() uses the platform default charset. The Content-Type header names no
            // charset.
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
        // Replies are only parsed when there is a non-empty body. Otherwise control falls through
        // to the final false.
        if (null != jsonContent && !jsonContent.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(jsonContent);
                // A reply without "code" is not treated as success.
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
     * Returns a list that is never null. It is empty when the server code is non-zero. A JSON
     * error part way through the items keeps the coaches added before it and drops the rest.
     */
    private List<Coaches> parseTechCommitteeJson(Context context, String jsonContent, long update_time) {
        List<Coaches> techList = new ArrayList<Coaches>();

        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get news fail");
            } else {
                // This is recorded before any field is read, so it stays true even if parsing
                // later fails.
                WebServiceConfig.setTechCommitteeDataReturn(context, true);

                if (json.has("sync")) {
                    boolean sync = json.getBoolean("sync");
                    // An update_time of 0 forces sync to true, whatever the server says. This only
                    // happens when the reply has a "sync" key.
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
                                // Each item needs every field read here. One missing key throws
                                // and ends the whole loop.
                                tech.coachesId = subJson.getInt("id");
                                tech.coachesName = subJson.getString("name").trim();
                                tech.thumbnail = subJson.getString("photoUrl");
                                tech.coachesDetailUrl = subJson.getString("htmlUrl");
                                tech.coachesPosition = subJson.getString("position");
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
        // eventId is appended directly to the base URL, so that constant must end with the
        // parameter that takes the event id. offset and limit follow as extra query parameters.
        String url = WebServiceConfig.GET_CANDIDATE_FOR_VOTE_EVENT_URL + eventId + "&offset=" + offset + "&limit=" + limit;

        try {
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
     * Returns a list that is never null. A non-zero code gives an empty list. Any exception keeps
     * the candidates parsed before it.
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
                                    // eventId is taken from the enclosing "data" object, not from
                                    // the item, so every candidate in one reply gets the same
                                    // eventId.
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
     * Returns null when the server code is non-zero or when any field is missing or malformed. A
     * single bad feed discards the whole page, not just that feed.
     */
    private ArrayList<Feed> parseTimeLineJson(String jsonContent) {

        ArrayList<Feed> feedsList = new ArrayList<Feed>();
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
                                imageList = new ArrayList<Media>();
                                for (int j = 0; j < imagesListJs.length(); j++) {
                                    JSONObject imageJs = imagesListJs.getJSONObject(j);
                                    Media image = new Media();
                                    // Each media item copies the feed's id and time, so it can be
                                    // stored or shown apart from its feed.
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
                                    // Only videos read "origin", and only audios read "title".
                                    // Leaving either key out throws and nulls the whole result.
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
                                    Html html = new Html();
                                    html.setFeedId(feed.getId());
                                    html.setLink(htmlJs.getString("link"));
                                    html.setThumbnail(htmlJs.getString("thumbnail"));
                                    html.setTitle(htmlJs.getString("title"));
                                    html.setSummary(htmlJs.getString("summary"));

                                    htmlsList.add(html);
                                }
                            }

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
     * Returns null on a non-zero code or any exception. updatedTime is the fallback when the reply
     * has no "lastUpdatedTime".
     */
    private ArrayList<Title> parseTitleJson(String jsonContent, long updatedTime) {
        ArrayList<Title> listTitle = new ArrayList<Title>();
        // Cleared first, so any failure path leaves the title sync flag false.
        WebServiceConfig.sSyncTitle = false;
        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.getInt("code") != 0) {
                WFLog.getInstance().logD("get title fail");
                listTitle = null;

            } else {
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
                        // The cup list is attached before it is filled. Cups added later appear in
                        // the title through the same reference.
                        title.setListCup(listCup);

                        if (result.has("titles")) {
                            JSONArray titles = result.getJSONArray("titles");
                            for (int j = 0; j < titles.length(); j++) {
                                JSONObject cupObj = titles.getJSONObject(j);
                                Cup cup = new Cup();
                                List<Champion> listChampion = new ArrayList<Champion>();
                                cup.setId(cupObj.getString("tournamentId"));
                                cup.setTitleId(title.getId());
                                cup.setName(cupObj.getString("tournament"));
                                // The cast holds because listChampion is created as an ArrayList
                                // just above.
                                cup.setListChampion((ArrayList<Champion>) listChampion);

                                // get list champion

                                JSONArray arrayChampion = cupObj.getJSONArray("champions");
                                for (int k = 0; k < arrayChampion.length(); k++) {
                                    JSONObject championObj = arrayChampion.getJSONObject(k);
                                    Champion champion = new Champion();
                                    // The id joins cup id and year with no separator. For example,
                                    // cup "12" and year "2014" give "122014", and cup "1" with
                                    // year "22014" would give the same id.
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
                // The timestamp is stored before "sync" is read. If "sync" is missing, the
                // timestamp is already updated, but the list is returned as null and sSyncTitle
                // stays false.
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
     * Has three outcomes. null means the server code was non-zero. The status string means
     * success. "" means either no "results" key or a parse error.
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
     * Same three outcomes as the matches variant: null for a non-zero code, the status for
     * success, and "" when there is no "results" key or a parse error.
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
     * Returns "results" as a string. null means a non-zero code, and "" means the key was absent
     * or parsing failed.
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
                    // getString also accepts a non-string value and returns its text form.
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
     * Returns null only for a non-zero code. A parse error returns the items read so far, still
     * sorted. The current request language is stamped on every entry.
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
                        // The content field holds the item's htmlUrl, not inline text.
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
        // The sort uses About's natural ordering, so About must stay Comparable.
        Collections.sort(listAbout);
        return listAbout;

    }

    /**
     * Builds a fixed shape of one tournament, one season and one match, all linked up front. If
     * "results" is missing, the shells are returned with unset fields instead of null.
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
                // Returns null on a non-zero code or any parse error.
                tour = null;

            } else {
                if (json.has("results")) {
                    JSONObject detailMatch = json.getJSONObject("results");
                    tour.setId(detailMatch.getString("tournamentId"));
                    tour.setName(detailMatch.getString("tournament"));
                    tour.setLang(lang);
                    season.setTournamentId(tour.getId());
                    season.setId(detailMatch.getString("seasonId"));
                    season.setYear(detailMatch.getString("season"));
                    match.setId(detailMatch.getString("matchId"));
                    match.setTournamentId(tour.getId());
                    match.setSeasonId(season.getId());
                    match.setStadium(detailMatch.getString("stadium"));
                    match.setGMT(detailMatch.getString("GMT"));
                    // Leading and trailing whitespace is trimmed, and inner runs of whitespace
                    // become one space. For example, " 2 \n -  1 " becomes "2 - 1".
                    match.setRatio(detailMatch.getString("ratio").trim().replaceAll("\\s+", " "));
                    match.setStartTime(detailMatch.getString("startAt"));
                    match.setStatus(detailMatch.getString("status"));
                    match.setUpdatedTime(detailMatch.getString("updatedAt"));
                    match.setUrlTicket(detailMatch.getString("ticketUrl"));

                    Team home = new Team();
                    // Both "home" and "away" must be objects with "name" and "logo". Otherwise the
                    // whole result becomes null.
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
}
