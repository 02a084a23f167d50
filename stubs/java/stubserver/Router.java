/*
 * Hands each request to a handler while holding the lock on the shared StubStore, so handlers
 * never run at the same time and can change its collections freely. Facebook and Twitter hosts, or
 * the /graph/ and /twitter/ prefixes, go to GraphApi and TwitterApi with the prefix cut off but
 * the leading slash kept; the Azure datamarket host goes to SearchApi; /api/ paths go to the
 * handlers here; everything else is served as a file. The /api/ handlers build JSON from the
 * store's seed data, deep-copying seed objects before adding live view, like and comment counts.
 * They also keep users, sessions, cheers, votes, likes, comments, devices and push settings in the
 * store. Replies carry "code" 0 on success, or an error code with the same text in "error" and
 * "detail". The session user comes from the X_WF_SESSION_TOKEN header and the device from
 * X_WF_DEVICE_TOKEN, and lists are cut by the offset and limit parameters through StubStore.page.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubStore.array;
import static stubserver.StubStore.integer;
import static stubserver.StubStore.page;
import static stubserver.StubStore.str;

/**
 * Sends each request to the part that serves it: the Facebook Graph and Twitter by host name (or by
 * the /graph/ and /twitter/ prefixes), the backend's /api/ calls, its static JSON files, the CDN
 * files, web pages, the news feed, and images.
 */
final class Router {

    // Error texts the app knows (model/task/Transporter's constants).
    static final String LOGIN_ERROR_USERNAME_PASS_INCORRECT = "Login failed. The username(or email) or password you entered were incorrect";
    static final String REGISTER_ERROR_USERNAME = "Username must be 5-40 characters in length. It can contain alphanumeric characters, underscore (_), at(@), or dot(.) sign";
    static final String REGISTER_ERROR_USERNAME_EXISTS = "LogonID already exists, please re-enter LogonID";
    static final String REGISTER_ERROR_FULLNAME = "The full name must be no larger than 50 characters long";
    static final String REGISTER_ERROR_EMAIL_EXISTS = "The given email address is already registered.";
    static final String REGISTER_ERROR_PHONE_IN_USED = "The provided phone number is already used";
    static final String REGISTER_ERROR_PHONE_WRONG_FORMAT = "The phone number must be in the following format: +XX XX XXX XXXX";
    static final String ERROR_LIKED = "You have liked this object";
    static final String ERROR_NOTLIKED = "Like doesn't exist";
    static final String ERROR_OBJECT_NOT_FOUND = "Object doesn't exist";
    static final String UNAUTHORIZED = "Unauthorized";

    static final String LANG = "eng";

    private final StubStore mStore;
    private final GraphApi mGraph;
    private final TwitterApi mTwitter;
    private final SearchApi mSearch;

    Router(StubStore store) {
        mStore = store;
        mGraph = new GraphApi(store);
        mTwitter = new TwitterApi(store);
        mSearch = new SearchApi(store);
    }

    void route(Req req) throws IOException {
        synchronized (mStore) {
            String p = req.path;
            if (req.host.equals("graph.facebook.com") || req.host.equals("m.facebook.com") || p.startsWith("/graph/")) {
                mGraph.handle(req, p.startsWith("/graph/") ? p.substring(6) : p);
            } else if (req.host.equals("api.twitter.com") || p.startsWith("/twitter/")) {
                mTwitter.handle(req, p.startsWith("/twitter/") ? p.substring(8) : p);
            } else if (req.host.equals("api.datamarket.azure.com")) {
                mSearch.handle(req, p);
            } else if (p.startsWith("/api/")) {
                api(req, p.substring(5));
            } else {
                files(req, p);
            }
        }
    }

    // ------------------------------------------------------------------ files

    private void files(Req req, String p) throws IOException {
        String name = p.substring(p.lastIndexOf('/') + 1).toLowerCase();
        if (mStore.uploads.containsKey(p)) {
            req.sendBytes("image/png", mStore.uploads.get(p));
        } else if (name.equals("home.json")) {
            req.sendJson(home());
        } else if (name.equals("livetv.json")) {
            req.sendJson(mStore.data.getAsJsonArray("liveTv"));
        } else if (name.equals("players.json")) {
            req.sendJson(players(req));
        } else if (name.equals("twitter_hashtag.json")) {
            req.sendJson(mStore.data.getAsJsonArray("hashtags"));
        } else if (name.startsWith("splashscreen")) {
            req.sendJson(mStore.data.get("splashSponsors"));
        } else if (name.startsWith("floating")) {
            req.sendJson(mStore.data.get("floatingAds"));
        } else if (name.startsWith("watermark")) {
            req.sendJson(mStore.data.get("watermark"));
        } else if (name.startsWith("apps_list")) {
            req.sendJson(mStore.data.get("moreApps"));
        } else if (name.equals("getcontent.aspx")) {
            req.sendText(200, "text/xml; charset=utf-8", rss());
        } else if (p.equals("/widgets/embed")) {
            req.sendText(200, "text/html; charset=utf-8", widgets());
        } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")
                || name.equals("resourceimage.aspx") || p.startsWith("/images/")) {
            req.sendBytes("image/png", Png.make(p + "?" + req.query.get("raid")));
        } else if (p.startsWith("/videos/") || p.startsWith("/streams/") || p.startsWith("/audios/")) {
            req.sendBytes(p.startsWith("/audios/") ? "audio/mpeg" : "video/mp4", new byte[16]);
        } else if (p.equals("/") || p.startsWith("/html/") || name.endsWith(".html") || name.isEmpty()
                || p.startsWith("/sharing/") || p.startsWith("/licenses") || p.startsWith("/de/") || p.startsWith("/en")) {
            req.sendText(200, "text/html; charset=utf-8", htmlPage(p));
        } else {
            req.sendText(404, "text/plain", "Not found: " + p);
        }
    }

    private String htmlPage(String p) {
        String name = p.substring(p.lastIndexOf('/') + 1).replace(".html", "");
        JsonObject html = mStore.data.getAsJsonObject("html");
        String body = html != null && html.has(name) ? html.get(name).getAsString()
                : "<h1>" + escape(name.isEmpty() ? "Home" : name.replace('-', ' ')) + "</h1><p>Page served by the stand-in.</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(name) + "</title></head><body>"
                + body + "</body></html>";
    }

    private String widgets() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>Live</title></head><body>");
        if (mStore.data.has("liveWidgets")) {
            for (JsonElement e : mStore.data.getAsJsonArray("liveWidgets")) {
                sb.append("<iframe src=\"").append(escape(e.getAsString())).append("\"></iframe>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    private String rss() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xxl:objectset xmlns:xxl=\"urn:stub:xxl\">\n<xxl:items>\n");
        for (JsonObject n : mStore.objects("rss")) {
            sb.append("<xxl:news>");
            for (String tag : new String[]{"itemid", "title", "description", "morelink", "previewimage", "createddate",
                    "userimage1", "userimage1_alt", "preview"}) {
                sb.append("<xxl:").append(tag).append('>').append(escape(str(n, tag))).append("</xxl:").append(tag).append('>');
            }
            sb.append("</xxl:news>\n");
        }
        return sb.append("</xxl:items>\n</xxl:objectset>\n").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ api

    private void api(Req req, String p) throws IOException {
        String[] seg = p.split("/");
        String head = seg[0];
        String m = req.method;
        switch (head) {
            case "players":
                req.sendJson(players(req));
                return;
            case "matches":
                if (seg.length > 1) {
                    matchDetail(req, seg[1]);
                } else {
                    matches(req);
                }
                return;
            case "about":
                req.sendJson(with(ok(), "results", items(mStore.objects("about"))));
                return;
            case "titles":
                req.sendJson(with(okUpdated(), "results", mStore.data.getAsJsonArray("titles")));
                return;
            case "partners":
                req.sendJson(with(ok(), "data", mStore.data.getAsJsonArray("partners")));
                return;
            case "cast":
                req.sendJson(with(okUpdated(), "results", items(byCategory(mStore.objects("cast"), req.param("category")))));
                return;
            case "techcommittee":
                req.sendJson(with(okUpdated(), "results", items(byCategory(mStore.objects("techCommittee"), req.param("category")))));
                return;
            case "timeline":
                timeline(req);
                return;
            case "news":
                news(req, seg);
                return;
            case "fanscheering":
                if ("POST".equals(m)) {
                    postCheer(req);
                } else {
                    cheers(req);
                }
                return;
            case "votes":
                if (seg.length > 1 && seg[1].equals("candidates")) {
                    candidates(req);
                } else {
                    vote(req, seg.length > 1 ? seg[1] : "");
                }
                return;
            case "media":
                media(req, seg.length > 1 ? seg[1] : null);
                return;
            case "albums":
                albums(req);
                return;
            case "views":
                view(req);
                return;
            case "likes":
                like(req, seg.length > 1 ? seg[1] : "");
                return;
            case "comments":
                comment(req, seg.length > 1 ? seg[1] : "");
                return;
            case "devices":
                device(req);
                return;
            case "push":
                push(req, seg.length > 2 ? seg[2] : "");
                return;
            case "login":
                login(req);
                return;
            case "users":
                users(req, seg.length > 1 ? seg[1] : "");
                return;
            case "certificates":
                certificate(req);
                return;
            default:
                req.sendJson(404, error(101, ERROR_OBJECT_NOT_FOUND));
        }
    }

    static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }

    private JsonObject okUpdated() {
        JsonObject o = ok();
        o.addProperty("lastUpdatedTime", mStore.lastUpdatedTime);
        o.addProperty("sync", true);
        return o;
    }

    static JsonObject error(int code, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", detail);
        o.addProperty("detail", detail);
        return o;
    }

    private static JsonObject items(List<JsonObject> list) {
        JsonObject o = new JsonObject();
        o.add("items", array(list));
        o.addProperty("total", list.size());
        return o;
    }

    private static List<JsonObject> byCategory(List<JsonObject> list, String category) {
        if (category == null || category.isEmpty()) {
            return list;
        }
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonObject o : list) {
            if (str(o, "category").equalsIgnoreCase(category)) {
                r.add(o);
            }
        }
        return r;
    }

    private String deviceToken(Req req) {
        String t = req.header("X_WF_DEVICE_TOKEN");
        return t == null ? "" : t;
    }

    private JsonObject sessionUser(Req req) {
        return mStore.sessionUser(req.header("X_WF_SESSION_TOKEN"));
    }

    // ---- players

    private JsonObject players(Req req) {
        JsonObject prefs = mStore.devicePlayers.get(deviceToken(req));
        JsonArray list = new JsonArray();
        for (JsonObject pl : mStore.objects("players")) {
            JsonObject o = pl.deepCopy();
            String id = str(o, "id");
            if (prefs != null) {
                o.addProperty("defaultFavorite", contains(prefs.getAsJsonArray("favorite_players"), id) ? 1 : 0);
                o.addProperty("hide", contains(prefs.getAsJsonArray("hide_players"), id) ? 1 : 0);
            }
            o.addProperty("viewNo", mStore.viewCount("player", id, integer(o, "viewNo", 0)));
            list.add(o);
        }
        JsonObject r = okUpdated();
        r.add("data", list);
        return r;
    }

    private static boolean contains(JsonArray a, String id) {
        if (a == null) {
            return false;
        }
        for (JsonElement e : a) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ---- matches

    private void matches(Req req) throws IOException {
        boolean pending = "pending".equalsIgnoreCase(req.param("status"));
        JsonArray tours = new JsonArray();
        for (JsonObject t : mStore.objects("matches")) {
            JsonObject tc = t.deepCopy();
            JsonArray seasons = new JsonArray();
            for (JsonElement se : tc.getAsJsonArray("season")) {
                JsonObject s = se.getAsJsonObject();
                JsonArray ms = new JsonArray();
                for (JsonElement me : s.getAsJsonArray("matches")) {
                    if (!pending || "waiting".equalsIgnoreCase(str(me.getAsJsonObject(), "status"))) {
                        ms.add(me);
                    }
                }
                s.add("matches", ms);
                if (ms.size() > 0) {
                    seasons.add(s);
                }
            }
            tc.add("season", seasons);
            if (seasons.size() > 0) {
                tours.add(tc);
            }
        }
        req.sendJson(with(okUpdated(), "results", tours));
    }

    /** The match with this id with its tournament and season, or null. */
    private JsonObject findMatch(String id) {
        for (JsonObject t : mStore.objects("matches")) {
            for (JsonElement se : t.getAsJsonArray("season")) {
                JsonObject s = se.getAsJsonObject();
                for (JsonElement me : s.getAsJsonArray("matches")) {
                    if (str(me.getAsJsonObject(), "matchId").equals(id)) {
                        JsonObject m = me.getAsJsonObject().deepCopy();
                        m.addProperty("tournamentId", str(t, "tournamentId"));
                        m.addProperty("tournament", str(t, "tournament"));
                        m.addProperty("seasonId", str(s, "seasonId"));
                        m.addProperty("season", str(s, "season"));
                        return m;
                    }
                }
            }
        }
        return null;
    }

    private void matchDetail(Req req, String id) throws IOException {
        JsonObject m = findMatch(id);
        if (m == null) {
            req.sendJson(error(101, ERROR_OBJECT_NOT_FOUND));
        } else {
            req.sendJson(with(ok(), "results", m));
        }
    }

    // ---- time line

    private void timeline(Req req) throws IOException {
        List<JsonObject> feeds = new ArrayList<JsonObject>();
        for (JsonObject f : mStore.objects("timeline")) {
            JsonObject o = f.deepCopy();
            o.addProperty("commentNo", String.valueOf(mStore.commentCount("feed", str(o, "id"))));
            o.addProperty("likeNo", String.valueOf(mStore.likeCount("feed", str(o, "id"))));
            feeds.add(o);
        }
        feeds = page(feeds, req.intParam("offset", 0), req.intParam("limit", 0));
        req.sendJson(with(ok(), "feeds", array(feeds)));
    }

    // ---- news

    private void news(Req req, String[] seg) throws IOException {
        int offset = req.intParam("offset", 0);
        int limit = req.intParam("limit", 0);
        String category = req.param("categoryId");
        String kind = seg.length > 1 ? seg[1] : "";
        JsonObject r = okUpdated();
        switch (kind) {
            case "categories":
                r.add("results", items(mStore.objects("newsCategories")));
                break;
            case "facebook": {
                JsonObject results = new JsonObject();
                results.add("data", array(page(GraphApi.withCounts(mStore, graphPostsOf("187539851277198")), offset, limit)));
                r.add("results", results);
                break;
            }
            case "googleplus":
                r.add("results", array(page(mStore.objects("googlePlusNews"), offset, limit)));
                break;
            case "tweets": {
                String screenName = seg.length > 2 ? seg[2] : null;
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject t : mStore.tweets) {
                    if (screenName == null || str(t, "screen_name").equalsIgnoreCase(screenName)) {
                        list.add(backendTweet(t));
                    }
                }
                r.add("results", array(page(list, offset, limit)));
                break;
            }
            default: {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject n : mStore.objects("news")) {
                    if (category == null || category.equals(str(n, "categoryId"))) {
                        list.add(n);
                    }
                }
                r.add("results", items(page(list, offset, limit)));
            }
        }
        req.sendJson(r);
    }

    private List<JsonObject> graphPostsOf(String pageId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : mStore.fbPosts) {
            if (str(p.getAsJsonObject("from"), "id").equals(pageId)) {
                list.add(p);
            }
        }
        return list;
    }

    private static JsonObject backendTweet(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id_str", str(t, "id_str"));
        o.addProperty("text", str(t, "text"));
        o.addProperty("created_at", str(t, "created_at"));
        o.addProperty("favorite_count", integer(t, "favorite_count", 0));
        o.addProperty("retweet_count", integer(t, "retweet_count", 0));
        JsonObject user = new JsonObject();
        user.addProperty("screen_name", str(t, "screen_name"));
        user.addProperty("name", str(t, "name"));
        o.add("user", user);
        JsonObject entities = new JsonObject();
        if (t.has("media_url")) {
            JsonObject media = new JsonObject();
            media.addProperty("media_url", str(t, "media_url"));
            JsonArray ma = new JsonArray();
            ma.add(media);
            entities.add("media", ma);
        }
        o.add("entities", entities);
        return o;
    }

    // ---- home (staticdata/home.json)

    private JsonObject home() {
        JsonObject h = new JsonObject();
        JsonObject video = null;
        for (JsonObject m : mStore.objects("media")) {
            if (video == null && str(m, "type").equals("video")) {
                video = m.deepCopy();
            }
        }
        if (video != null) {
            h.add("videos", single(video));
        }
        List<JsonObject> albums = mStore.objects("albums");
        for (JsonObject a : albums) {
            if (!str(a, "mediaType").equalsIgnoreCase("video")) {
                JsonObject photo = new JsonObject();
                photo.addProperty("id", str(a, "id"));
                photo.addProperty("title", str(a, "name"));
                photo.addProperty("thumb_url", str(a, "thumb_url"));
                photo.addProperty("url", str(a, "thumb_url"));
                photo.addProperty("createdAt", str(a, "createdAt"));
                photo.addProperty("updatedAt", str(a, "updatedAt"));
                h.add("photos", single(photo));
                break;
            }
        }
        List<JsonObject> players = mStore.objects("players");
        if (!players.isEmpty()) {
            h.add("persons", single(players.get(0)));
        }
        h.add("profiles", byLang(array(mStore.objects("profiles"))));
        List<JsonObject> news = mStore.objects("news");
        h.add("news", byLang(array(page(news, 0, 1))));
        JsonArray next = new JsonArray();
        for (JsonObject t : mStore.objects("matches")) {
            for (JsonElement se : t.getAsJsonArray("season")) {
                for (JsonElement me : se.getAsJsonObject().getAsJsonArray("matches")) {
                    JsonObject m = me.getAsJsonObject();
                    if (next.size() == 0 && "waiting".equalsIgnoreCase(str(m, "status"))) {
                        JsonObject o = m.deepCopy();
                        o.addProperty("tournamentName", str(t, "tournament"));
                        next.add(o);
                    }
                }
            }
        }
        h.add("multiMatches", byLang(next));
        h.add("aboutus", byLang(array(page(mStore.objects("about"), 0, 1))));
        if (!mStore.cheers.isEmpty()) {
            List<JsonObject> cheers = sortedCheers();
            JsonObject c = cheerJson(cheers.get(0), null);
            c.getAsJsonObject("postBy").addProperty("username", str(c.getAsJsonObject("postBy"), "name"));
            h.add("posts", single(c));
        }
        return h;
    }

    private static JsonArray single(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonObject byLang(JsonArray a) {
        JsonObject o = new JsonObject();
        o.add(LANG, a);
        return o;
    }

    // ---- fans cheering

    private List<JsonObject> sortedCheers() {
        List<JsonObject> list = new ArrayList<JsonObject>(mStore.cheers);
        list.sort((a, b) -> str(b, "createdAt").compareTo(str(a, "createdAt")));
        return list;
    }

    private JsonObject cheerJson(JsonObject c, JsonObject viewer) {
        String id = str(c, "postId");
        JsonObject o = new JsonObject();
        o.addProperty("postId", Integer.parseInt(id));
        o.addProperty("message", str(c, "message"));
        o.addProperty("image", str(c, "image"));
        o.addProperty("createdAt", str(c, "createdAt"));
        o.addProperty("commentNo", mStore.commentCount("post", id));
        o.addProperty("likeNo", mStore.likeCount("post", id));
        o.addProperty("liked", viewer != null && mStore.wfLike("post", id, str(viewer, "userId")) != null);
        JsonObject u = mStore.userById(str(c, "userId"));
        JsonObject by = new JsonObject();
        by.addProperty("id", Integer.parseInt(str(c, "userId")));
        by.addProperty("name", u == null ? "" : str(u, "username"));
        by.addProperty("username", u == null ? "" : str(u, "username"));
        by.addProperty("photo", u == null ? "" : str(u, "avatar"));
        o.add("postBy", by);
        return o;
    }

    private void cheers(Req req) throws IOException {
        JsonObject viewer = sessionUser(req);
        String userId = req.param("userId");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : sortedCheers()) {
            if (userId == null || userId.equals(str(c, "userId"))) {
                list.add(cheerJson(c, viewer));
            }
        }
        req.sendJson(with(ok(), "results", array(page(list, req.intParam("offset", 0), req.intParam("limit", 0)))));
    }

    private void postCheer(Req req) throws IOException {
        JsonObject user = sessionUser(req);
        if (user == null) {
            req.sendJson(error(105, UNAUTHORIZED));
            return;
        }
        JsonObject in = req.json();
        String message = in.has("message") ? URLDecoder.decode(str(in, "message"), "UTF-8") : "";
        String image = "";
        if (in.has("image") && !str(in, "image").isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(str(in, "image"));
            } catch (IllegalArgumentException e) {
                req.sendJson(error(105, "Invalid image"));
                return;
            }
            image = mStore.saveUpload("cheer", bytes);
        }
        JsonObject c = new JsonObject();
        c.addProperty("postId", String.valueOf(mStore.nextId()));
        c.addProperty("userId", str(user, "userId"));
        c.addProperty("message", message);
        c.addProperty("image", image);
        c.addProperty("createdAt", StubStore.wfDate(System.currentTimeMillis()));
        mStore.cheers.add(c);
        mStore.touch();
        JsonObject r = cheerJson(c, user);
        r.addProperty("code", 0);
        req.sendJson(r);
    }

    // ---- votes

    private JsonObject voteEvent(String eventId) {
        for (JsonObject e : mStore.objects("voteEvents")) {
            if (str(e, "eventId").equals(eventId)) {
                return e;
            }
        }
        return null;
    }

    private void candidates(Req req) throws IOException {
        String eventId = req.param("eventId", "");
        JsonObject ev = voteEvent(eventId);
        if (ev == null) {
            req.sendJson(error(101, ERROR_OBJECT_NOT_FOUND));
            return;
        }
        Map<String, Set<String>> byCandidate = mStore.votes.get(eventId);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : ev.getAsJsonArray("candidates")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int votes = byCandidate.get(str(c, "candidateId")).size();
            c.addProperty("voteCount", integer(c, "voteCount", 0) + votes);
            list.add(c);
        }
        JsonObject players = items(page(list, req.intParam("offset", 0), req.intParam("limit", 0)));
        JsonObject data = new JsonObject();
        data.addProperty("eventId", eventId);
        data.addProperty("title", str(ev, "title"));
        data.add("players", players);
        req.sendJson(with(ok(), "data", data));
    }

    private void vote(Req req, String eventId) throws IOException {
        Map<String, Set<String>> byCandidate = mStore.votes.get(eventId);
        String candidateId = str(req.json(), "candidateId");
        if (byCandidate == null || !byCandidate.containsKey(candidateId)) {
            req.sendJson(error(101, ERROR_OBJECT_NOT_FOUND));
            return;
        }
        JsonObject user = sessionUser(req);
        String voter = user != null ? "user:" + str(user, "userId") : "device:" + deviceToken(req);
        Set<String> voters = byCandidate.get(candidateId);
        if ("DELETE".equals(req.method)) {
            if (!voters.remove(voter)) {
                req.sendJson(error(105, "Vote doesn't exist"));
                return;
            }
        } else if ("POST".equals(req.method) || "PUT".equals(req.method)) {
            if (!voters.add(voter)) {
                req.sendJson(error(105, "You have voted for this candidate"));
                return;
            }
        }
        mStore.touch();
        JsonObject r = ok();
        r.addProperty("voteCount", voters.size());
        req.sendJson(r);
    }

    // ---- media

    private JsonObject mediaJson(JsonObject m) {
        JsonObject o = m.deepCopy();
        String id = str(o, "id");
        o.addProperty("viewNo", mStore.viewCount("media", id, integer(o, "viewNo", 0)));
        o.addProperty("likeNo", mStore.likeCount("media", id));
        o.addProperty("commentNo", mStore.commentCount("media", id));
        return o;
    }

    private void media(Req req, String albumId) throws IOException {
        String type = req.param("type");
        List<JsonObject> list = new ArrayList<JsonObject>();
        boolean albumKnown = albumId == null || albumId.isEmpty();
        for (JsonObject a : mStore.objects("albums")) {
            albumKnown |= str(a, "id").equals(albumId);
        }
        for (JsonObject m : mStore.objects("media")) {
            if (albumId != null && !albumId.isEmpty() && !str(m, "album_id").equals(albumId)) {
                continue;
            }
            if (type != null && !str(m, "type").equalsIgnoreCase(type)) {
                continue;
            }
            list.add(mediaJson(m));
        }
        JsonObject r = ok();
        r.addProperty("lastUpdatedTime", mStore.lastUpdatedTime);
        if (!albumKnown) {
            r.addProperty("error", "Not found data");
        }
        r.add("results", array(page(list, req.intParam("offset", 0), req.intParam("limit", 0))));
        req.sendJson(r);
    }

    private void albums(Req req) throws IOException {
        String type = req.param("type");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : mStore.objects("albums")) {
            if (type != null && !str(a, "mediaType").equalsIgnoreCase(type)) {
                continue;
            }
            JsonObject o = a.deepCopy();
            int count = 0;
            for (JsonObject m : mStore.objects("media")) {
                if (str(m, "album_id").equals(str(a, "id"))) {
                    count++;
                }
            }
            o.addProperty("totalPhotoCount", count);
            o.addProperty("viewNo", mStore.viewCount("album", str(a, "id"), integer(a, "viewNo", 0)));
            list.add(o);
        }
        JsonObject r = ok();
        r.addProperty("lastUpdatedTime", mStore.lastUpdatedTime);
        r.add("results", array(page(list, req.intParam("offset", 0), req.intParam("limit", 0))));
        req.sendJson(r);
    }

    // ---- views, likes, comments

    private int baseViews(String className, String objectId) {
        String key = className.equals("player") ? "players" : className.equals("album") ? "albums" : "media";
        for (JsonObject o : mStore.objects(key)) {
            if (str(o, "id").equals(objectId)) {
                return integer(o, "viewNo", 0);
            }
        }
        return 0;
    }

    private void view(Req req) throws IOException {
        JsonObject in = req.json();
        String className = str(in, "className");
        String objectId = str(in, "objectId");
        if (className.isEmpty() || objectId.isEmpty()) {
            req.sendJson(error(105, ERROR_OBJECT_NOT_FOUND));
            return;
        }
        mStore.addView(className, objectId);
        JsonObject r = ok();
        r.addProperty("views", mStore.viewCount(className, objectId, baseViews(className, objectId)));
        r.addProperty("likes", mStore.likeCount(className, objectId));
        req.sendJson(r);
    }

    private void like(Req req, String userId) throws IOException {
        JsonObject user = sessionUser(req);
        if ("GET".equals(req.method)) {
            String className = req.param("className", "");
            String objectId = req.param("objectId", "");
            JsonObject l = mStore.wfLike(className, objectId, userId);
            JsonObject r = ok();
            // The app compares this value with "liked" (FansCheeringAdapter, FanCommentFragment).
            r.addProperty("liked", l != null ? "liked" : "unliked");
            r.addProperty("id", l == null ? "" : str(l, "id"));
            r.addProperty("likes", mStore.likeCount(className, objectId));
            req.sendJson(r);
            return;
        }
        if (user == null || (!userId.isEmpty() && !userId.equals(str(user, "userId")))) {
            req.sendJson(error(105, UNAUTHORIZED));
            return;
        }
        JsonObject in = req.json();
        String className = str(in, "className");
        String objectId = str(in, "objectId");
        JsonObject l = mStore.wfLike(className, objectId, str(user, "userId"));
        if ("DELETE".equals(req.method)) {
            if (l == null) {
                req.sendJson(error(105, ERROR_NOTLIKED));
                return;
            }
            mStore.wfLikes.remove(l);
        } else {
            if (l != null) {
                req.sendJson(error(105, ERROR_LIKED));
                return;
            }
            l = new JsonObject();
            l.addProperty("id", String.valueOf(mStore.nextId()));
            l.addProperty("className", className);
            l.addProperty("objectId", objectId);
            l.addProperty("userId", str(user, "userId"));
            mStore.wfLikes.add(l);
        }
        mStore.touch();
        JsonObject r = ok();
        r.addProperty("likes", mStore.likeCount(className, objectId));
        r.addProperty("id", str(l, "id"));
        req.sendJson(r);
    }

    private void comment(Req req, String id) throws IOException {
        if ("GET".equals(req.method)) {
            String className = req.param("className", "");
            String objectId = req.param("objectId", "");
            List<JsonObject> all = mStore.comments(className, objectId);
            JsonArray out = new JsonArray();
            for (JsonObject c : page(all, req.intParam("offset", 0), req.intParam("limit", 0))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(c, "id"));
                o.addProperty("createdAt", str(c, "createdAt"));
                o.addProperty("message", str(c, "message"));
                o.addProperty("like", mStore.likeCount("comment", str(c, "id")));
                JsonObject u = mStore.userById(str(c, "userId"));
                JsonObject from = new JsonObject();
                from.addProperty("userId", str(c, "userId"));
                from.addProperty("name", u == null ? "" : str(u, "username"));
                from.addProperty("avatar", u == null ? "" : str(u, "avatar"));
                o.add("from", from);
                out.add(o);
            }
            JsonObject r = ok();
            r.addProperty("count", all.size());
            r.add("results", out);
            req.sendJson(r);
            return;
        }
        JsonObject user = sessionUser(req);
        if (user == null) {
            req.sendJson(error(105, UNAUTHORIZED));
            return;
        }
        if ("DELETE".equals(req.method)) {
            JsonObject found = null;
            for (JsonObject c : mStore.wfComments) {
                if (str(c, "id").equals(id)) {
                    found = c;
                }
            }
            if (found == null) {
                req.sendJson(error(105, ERROR_OBJECT_NOT_FOUND));
                return;
            }
            if (!str(found, "userId").equals(str(user, "userId"))) {
                req.sendJson(error(105, UNAUTHORIZED));
                return;
            }
            mStore.wfComments.remove(found);
            mStore.touch();
            JsonObject r = ok();
            r.addProperty("count", String.valueOf(mStore.commentCount(str(found, "className"), str(found, "objectId"))));
            req.sendJson(r);
            return;
        }
        JsonObject in = req.json();
        String className = str(in, "className");
        String objectId = str(in, "objectId");
        String message = str(in, "message");
        if (className.isEmpty() || objectId.isEmpty() || message.trim().isEmpty()) {
            req.sendJson(error(105, ERROR_OBJECT_NOT_FOUND));
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(mStore.nextId()));
        c.addProperty("className", className);
        c.addProperty("objectId", objectId);
        c.addProperty("userId", str(user, "userId"));
        c.addProperty("message", message);
        c.addProperty("createdAt", StubStore.wfDate(System.currentTimeMillis()));
        mStore.wfComments.add(c);
        mStore.touch();
        JsonObject r = ok();
        r.addProperty("id", str(c, "id"));
        r.addProperty("count", String.valueOf(mStore.commentCount(className, objectId)));
        r.addProperty("createdAt", str(c, "createdAt"));
        req.sendJson(r);
    }

    // ---- devices and push settings

    private void device(Req req) throws IOException {
        String token = deviceToken(req);
        if (token.isEmpty()) {
            req.sendJson(error(105, "Missing device token"));
            return;
        }
        if ("PUT".equals(req.method)) {
            JsonObject in = req.json();
            mStore.devicePlayers.put(token, in);
            mStore.devices.add(token);
            JsonObject r = ok();
            r.addProperty("results", "success");
            req.sendJson(r);
        } else {
            mStore.devices.add(token);
            JsonObject r = ok();
            r.addProperty("result", "Register device successfully!");
            req.sendJson(r);
        }
    }

    private JsonObject pushOf(String token) {
        JsonObject s = mStore.pushSettings.get(token);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("match", "enable");
            s.addProperty("news", "enable");
        }
        return s;
    }

    private void push(Req req, String which) throws IOException {
        String token = deviceToken(req);
        if ("PUT".equals(req.method) || "POST".equals(req.method)) {
            JsonObject in = req.json();
            JsonObject s = pushOf(token).deepCopy();
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                s.add(e.getKey(), e.getValue());
            }
            mStore.pushSettings.put(token, s);
            JsonObject r = ok();
            r.addProperty("results", "success");
            req.sendJson(r);
            return;
        }
        JsonObject s = pushOf(token);
        if (which.isEmpty()) {
            req.sendJson(with(ok(), "results", s));
        } else {
            JsonObject st = new JsonObject();
            st.addProperty("status", str(s, which));
            req.sendJson(with(ok(), "results", st));
        }
    }

    // ---- accounts

    private JsonObject loginAnswer(JsonObject u) {
        JsonObject r = ok();
        for (String k : new String[]{"createdAt", "updatedAt", "email", "phone", "userId", "avatar", "username", "name"}) {
            r.addProperty(k, str(u, k));
        }
        r.addProperty("sessionToken", mStore.newSession(u));
        return r;
    }

    private void login(Req req) throws IOException {
        JsonObject in = req.json();
        if (in.has("authData")) {
            socialLogin(req, in.getAsJsonObject("authData"));
            return;
        }
        JsonObject u = mStore.userByLogin(str(in, "email"));
        if (u == null || !str(u, "password").equals(str(in, "password"))) {
            req.sendJson(error(105, LOGIN_ERROR_USERNAME_PASS_INCORRECT));
            return;
        }
        req.sendJson(loginAnswer(u));
    }

    private void socialLogin(Req req, JsonObject authData) throws IOException {
        String network = authData.has("facebook") ? "facebook" : authData.has("twitter") ? "twitter" : null;
        if (network == null || !authData.get(network).isJsonObject()) {
            req.sendJson(error(105, LOGIN_ERROR_USERNAME_PASS_INCORRECT));
            return;
        }
        JsonObject social = authData.getAsJsonObject(network);
        String socialId = str(social, "id");
        if (socialId.isEmpty()) {
            req.sendJson(error(105, LOGIN_ERROR_USERNAME_PASS_INCORRECT));
            return;
        }
        JsonObject u = mStore.userBySocial(network, socialId);
        if (u == null) {
            // No account holds this social account: the app links it through its e-mail step.
            req.sendJson(error(105, "This " + network + " account is not linked to any user yet"));
            return;
        }
        req.sendJson(loginAnswer(u));
    }

    private void users(Req req, String sub) throws IOException {
        switch (sub) {
            case "":
                register(req);
                return;
            case "find":
                findUser(req);
                return;
            case "avatar":
                avatar(req);
                return;
            case "resetpassword":
                resetPassword(req);
                return;
            case "verifyemail":
                verifyEmail(req);
                return;
            default:
                link(req, sub);
        }
    }

    private void register(Req req) throws IOException {
        JsonObject in = req.json();
        String username = str(in, "username");
        String name = str(in, "name");
        String email = str(in, "email");
        String phone = str(in, "phone");
        if (!username.matches("[A-Za-z0-9_@.]{5,40}")) {
            req.sendJson(error(105, REGISTER_ERROR_USERNAME));
            return;
        }
        if (mStore.userByLogin(username) != null) {
            req.sendJson(error(105, REGISTER_ERROR_USERNAME_EXISTS));
            return;
        }
        if (name.length() > 50) {
            req.sendJson(error(105, REGISTER_ERROR_FULLNAME));
            return;
        }
        if (!email.isEmpty() && mStore.userByLogin(email) != null) {
            req.sendJson(error(105, REGISTER_ERROR_EMAIL_EXISTS));
            return;
        }
        if (!phone.isEmpty()) {
            if (!phone.matches("\\+?[0-9 ]{6,20}")) {
                req.sendJson(error(105, REGISTER_ERROR_PHONE_WRONG_FORMAT));
                return;
            }
            for (JsonObject u : mStore.users) {
                if (str(u, "phone").replace(" ", "").equals(phone.replace(" ", ""))) {
                    req.sendJson(error(105, REGISTER_ERROR_PHONE_IN_USED));
                    return;
                }
            }
        }
        JsonObject authData = in.has("authData") && in.get("authData").isJsonObject() ? in.getAsJsonObject("authData") : null;
        if (authData != null) {
            for (Map.Entry<String, JsonElement> e : authData.entrySet()) {
                if (e.getValue().isJsonObject() && mStore.userBySocial(e.getKey(), str(e.getValue().getAsJsonObject(), "id")) != null) {
                    req.sendJson(error(105, "This " + e.getKey() + " account is already linked to another user"));
                    return;
                }
            }
        }
        String now = StubStore.wfDate(System.currentTimeMillis());
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(mStore.nextId()));
        u.addProperty("username", username);
        u.addProperty("name", name.isEmpty() ? username : name);
        u.addProperty("email", email);
        u.addProperty("password", str(in, "password"));
        u.addProperty("phone", phone);
        u.addProperty("age", str(in, "age"));
        u.addProperty("gender", str(in, "gender"));
        u.addProperty("avatar", "");
        u.addProperty("verified", false);
        u.addProperty("createdAt", now);
        u.addProperty("updatedAt", now);
        if (authData != null) {
            u.add("authData", authData);
        }
        mStore.users.add(u);
        mStore.touch();
        JsonObject r = ok();
        r.addProperty("userId", str(u, "userId"));
        r.addProperty("createdAt", now);
        r.addProperty("sessionToken", mStore.newSession(u));
        req.sendJson(r);
    }

    /** PUT users/{id} with authData: links a social account, or unlinks it when the value is "". */
    private void link(Req req, String userId) throws IOException {
        JsonObject user = sessionUser(req);
        if (user == null || !str(user, "userId").equals(userId)) {
            req.sendJson(error(105, UNAUTHORIZED));
            return;
        }
        JsonObject in = req.json();
        if (!in.has("authData") || !in.get("authData").isJsonObject()) {
            req.sendJson(error(105, "Nothing to update"));
            return;
        }
        JsonObject authData = user.has("authData") ? user.getAsJsonObject("authData") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("authData").entrySet()) {
            if (e.getValue().isJsonObject()) {
                JsonObject other = mStore.userBySocial(e.getKey(), str(e.getValue().getAsJsonObject(), "id"));
                if (other != null && other != user) {
                    req.sendJson(error(105, "This " + e.getKey() + " account is already linked to another user"));
                    return;
                }
                authData.add(e.getKey(), e.getValue());
            } else {
                authData.remove(e.getKey());
            }
        }
        user.add("authData", authData);
        String now = StubStore.wfDate(System.currentTimeMillis());
        user.addProperty("updatedAt", now);
        mStore.touch();
        JsonObject r = ok();
        r.addProperty("updatedAt", now);
        req.sendJson(r);
    }

    private void findUser(Req req) throws IOException {
        JsonObject u = mStore.userByLogin(req.param("email"));
        JsonObject r = ok();
        r.addProperty("isFound", u != null);
        r.addProperty("isVerified", u != null && u.has("verified") && u.get("verified").getAsBoolean() ? "Verified" : "Unverified");
        req.sendJson(r);
    }

    private void avatar(Req req) throws IOException {
        JsonObject user = sessionUser(req);
        if (user == null) {
            req.sendJson(error(105, UNAUTHORIZED));
            return;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(str(req.json(), "avatar"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            req.sendJson(error(105, "Invalid image"));
            return;
        }
        String url = mStore.saveUpload("avatar", bytes);
        user.addProperty("avatar", url);
        mStore.touch();
        JsonObject r = ok();
        r.addProperty("avatar", url);
        req.sendJson(r);
    }

    private void resetPassword(Req req) throws IOException {
        String email = str(req.json(), "email");
        JsonObject u = mStore.userByLogin(email);
        if (u == null || email.isEmpty()) {
            req.sendJson(error(105, "No user found with email " + email));
            return;
        }
        mStore.passwordResets.add(email);
        JsonObject r = ok();
        r.addProperty("result", "An email to reset the password was sent to " + email);
        req.sendJson(r);
    }

    /**
     * The stand-in has no mailbox, so a verification request counts as the user following the
     * link in the mail: the account is verified at once.
     */
    private void verifyEmail(Req req) throws IOException {
        JsonObject user = sessionUser(req);
        if (user == null) {
            req.sendJson(error(105, UNAUTHORIZED));
            return;
        }
        mStore.verifyRequests.add(str(user, "email"));
        user.addProperty("verified", true);
        JsonObject r = ok();
        r.addProperty("result", "Verification email sent");
        req.sendJson(r);
    }

    private void certificate(Req req) throws IOException {
        JsonObject user = sessionUser(req);
        if (user == null) {
            req.sendJson(error(105, UNAUTHORIZED));
            return;
        }
        String csr = str(req.json(), "certRequest");
        String cert;
        try {
            cert = CertIssuer.issue(csr);
        } catch (Exception e) {
            req.sendJson(error(105, "Invalid certificate request"));
            return;
        }
        mStore.certificates.put(str(user, "userId"), cert);
        JsonObject r = ok();
        r.addProperty("certificate", cert);
        req.sendJson(r);
    }
}
