package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubStore.array;
import static stubserver.StubStore.page;
import static stubserver.StubStore.str;

/**
 * The Facebook Graph as the app asks it: feeds and posts of a profile, one post or photo, comments
 * and likes (read and written), profile pictures, and the two FQL queries it sends (comment list,
 * comment and like counts). Writes are made as the stand-in's "me" profile.
 */
final class GraphApi {

    private static final Pattern POST_ID = Pattern.compile("post_id\\s*=\\s*'([^']*)'");
    private static final Pattern OFFSET = Pattern.compile("OFFSET\\s+(\\d+)");
    private static final Pattern LIMIT = Pattern.compile("LIMIT\\s+(\\d+)");

    private final StubStore mStore;

    GraphApi(StubStore store) {
        mStore = store;
    }

    private String meId() {
        return mStore.data.has("facebookMe") ? mStore.data.get("facebookMe").getAsString() : "100000000000099";
    }

    /**
     * No access_token is checked on any path, whereas the real Graph rejects most requests that
     * carry no token.
     */
    void handle(Req req, String path) throws IOException {
        // drop the API version, e.g. /v2.2/123 -> /123
        path = path.replaceFirst("^/v\\d+(\\.\\d+)?(?=/|$)", "");
        // the SDK writes "/v2.2/" + "/id/likes": any number of leading slashes
        String[] seg = path.replaceFirst("^/+", "").split("/");
        String id = seg[0];
        String edge = seg.length > 1 ? seg[1] : "";
        if (id.equals("me")) {
            id = meId();
        }
        if (path.equals("/dialog/oauth")) {
            // The login dialog, for a user who accepts: back to redirect_uri with a token of "me".
            req.redirect(req.param("redirect_uri", "fbconnect://success") + "#access_token=stub-fb-" + meId() + "&expires_in=5183999");
        } else if (id.equals("fql")) {
            fql(req);
        } else if (edge.equals("picture")) {
            // The real picture edge answers by default with a redirect to the image; here the PNG
            // bytes are sent directly with status 200.
            req.sendBytes("image/png", Png.make("/graph/" + id + "/picture"));
        } else if (edge.equals("feed") || edge.equals("posts")) {
            if ("POST".equals(req.method)) {
                createPost(req, id, "status");
            } else {
                feed(req, id, edge.equals("posts"));
            }
        } else if (edge.equals("photos") && "POST".equals(req.method)) {
            createPost(req, id, "photo");
        } else if (edge.equals("comments")) {
            comments(req, id);
        } else if (edge.equals("likes")) {
            likes(req, id);
        } else if (edge.equals("friends")) {
            friends(req);
        } else if (edge.isEmpty()) {
            object(req, id);
        } else {
            notFound(req);
        }
    }

    private static void notFound(Req req) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("message", "Unsupported get request. Object does not exist.");
        err.addProperty("type", "GraphMethodException");
        err.addProperty("code", 100);
        JsonObject o = new JsonObject();
        o.add("error", err);
        req.sendJson(404, o);
    }

    private boolean objectExists(String id) {
        return mStore.fbPost(id) != null || mStore.fbComment(id) != null || mStore.fbProfile(id) != null || photo(id) != null;
    }

    private JsonObject photo(String id) {
        for (JsonObject p : mStore.objects("facebookPhotos")) {
            if (str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Posts with their comments and likes as the feed edge returns them. */
    static List<JsonObject> withCounts(StubStore store, List<JsonObject> posts) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : posts) {
            list.add(postJson(store, p, true));
        }
        return list;
    }

    private static JsonObject postJson(StubStore store, JsonObject p, boolean withComments) {
        JsonObject o = p.deepCopy();
        String id = str(p, "id");
        List<JsonObject> comments = store.fbCommentsOf(id);
        JsonObject c = new JsonObject();
        if (withComments) {
            JsonArray data = new JsonArray();
            for (JsonObject cm : page(comments, 0, 25)) {
                data.add(commentJson(store, cm, null));
            }
            c.add("data", data);
        }
        JsonObject cs = new JsonObject();
        cs.addProperty("total_count", comments.size());
        c.add("summary", cs);
        o.add("comments", c);
        o.add("likes", likesJson(store, id));
        return o;
    }

    private static JsonObject likesJson(StubStore store, String id) {
        Set<String> likers = store.fbLikesOf(id);
        JsonArray data = new JsonArray();
        for (String uid : likers) {
            JsonObject u = new JsonObject();
            u.addProperty("id", uid);
            JsonObject prof = store.fbProfile(uid);
            u.addProperty("name", prof == null ? uid : str(prof, "name"));
            data.add(u);
        }
        JsonObject s = new JsonObject();
        s.addProperty("total_count", likers.size());
        JsonObject l = new JsonObject();
        l.add("data", data);
        l.add("summary", s);
        return l;
    }

    private static JsonObject commentJson(StubStore store, JsonObject cm, String viewer) {
        JsonObject o = new JsonObject();
        String id = str(cm, "id");
        o.addProperty("id", id);
        o.add("from", cm.get("from"));
        o.addProperty("message", str(cm, "message"));
        o.addProperty("created_time", str(cm, "created_time"));
        o.addProperty("like_count", store.fbLikesOf(id).size());
        o.addProperty("user_likes", viewer != null && store.fbLikesOf(id).contains(viewer));
        return o;
    }

    private void feed(Req req, String id, boolean ownPostsOnly) throws IOException {
        if (mStore.fbProfile(id) == null) {
            notFound(req);
            return;
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : mStore.fbPosts) {
            boolean byProfile = str(p.getAsJsonObject("from"), "id").equals(id);
            boolean onWall = str(p, "id").startsWith(id + "_");
            if (ownPostsOnly ? byProfile : (byProfile || onWall)) {
                list.add(p);
            }
        }
        list.sort((a, b) -> str(b, "created_time").compareTo(str(a, "created_time")));
        JsonObject o = new JsonObject();
        // The reply carries no paging object, unlike the real Graph feed, so callers can page only
        // by sending offset and limit again.
        o.add("data", array(withCounts(mStore, page(list, req.intParam("offset", 0), req.intParam("limit", 25)))));
        req.sendJson(o);
    }

    private void object(Req req, String id) throws IOException {
        String fields = req.param("fields", "");
        JsonObject post = mStore.fbPost(id);
        if (post != null) {
            if (fields.equals("object_id")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                if (post.has("object_id")) {
                    o.addProperty("object_id", str(post, "object_id"));
                }
                req.sendJson(o);
            } else {
                req.sendJson(postJson(mStore, post, true));
            }
            return;
        }
        JsonObject photo = photo(id);
        if (photo != null) {
            req.sendJson(photo);
            return;
        }
        JsonObject cm = mStore.fbComment(id);
        if (cm != null) {
            JsonObject o = commentJson(mStore, cm, meId());
            o.addProperty("likes", mStore.fbLikesOf(id).size());
            req.sendJson(o);
            return;
        }
        JsonObject prof = mStore.fbProfile(id);
        if (prof != null) {
            req.sendJson(prof);
            return;
        }
        notFound(req);
    }

    private void comments(Req req, String id) throws IOException {
        if (!objectExists(id)) {
            notFound(req);
            return;
        }
        if ("POST".equals(req.method)) {
            String message = req.param("message", "");
            if (message.trim().isEmpty()) {
                JsonObject err = new JsonObject();
                err.addProperty("message", "(#100) Missing message or attachment");
                err.addProperty("type", "OAuthException");
                err.addProperty("code", 100);
                JsonObject o = new JsonObject();
                o.add("error", err);
                req.sendJson(400, o);
                return;
            }
            JsonObject c = new JsonObject();
            String postPart = id.contains("_") ? id.substring(id.indexOf('_') + 1) : id;
            c.addProperty("id", postPart + "_" + mStore.nextId());
            c.addProperty("postId", id);
            JsonObject me = mStore.fbProfile(meId());
            c.add("from", me == null ? new JsonObject() : me.deepCopy());
            c.addProperty("message", message);
            c.addProperty("created_time", StubStore.fbDate(System.currentTimeMillis()));
            mStore.fbComments.add(c);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(c, "id"));
            req.sendJson(o);
            return;
        }
        List<JsonObject> all = mStore.fbCommentsOf(id);
        JsonArray data = new JsonArray();
        for (JsonObject cm : page(all, req.intParam("offset", 0), req.intParam("limit", 25))) {
            data.add(commentJson(mStore, cm, meId()));
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("total_count", all.size());
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("summary", summary);
        req.sendJson(o);
    }

    private void likes(Req req, String id) throws IOException {
        if (!objectExists(id)) {
            notFound(req);
            return;
        }
        Set<String> likers = mStore.fbLikesOf(id);
        if ("POST".equals(req.method)) {
            likers.add(meId());
        } else if ("DELETE".equals(req.method)) {
            likers.remove(meId());
        } else {
            req.sendJson(likesJson(mStore, id));
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        req.sendJson(o);
    }

    private void friends(Req req) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonObject p : mStore.objects("facebookPages")) {
            if (!str(p, "id").equals(meId())) {
                data.add(p);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        req.sendJson(o);
    }

    private void createPost(Req req, String id, String type) throws IOException {
        JsonObject me = mStore.fbProfile(meId());
        JsonObject p = new JsonObject();
        String postId = id + "_" + mStore.nextId();
        long now = System.currentTimeMillis();
        p.addProperty("id", postId);
        p.add("from", me == null ? new JsonObject() : me.deepCopy());
        String message = req.param("message", req.param("caption", ""));
        p.addProperty("message", message);
        p.addProperty("type", req.param("link") != null ? "link" : type);
        if (req.param("link") != null) {
            p.addProperty("link", req.param("link"));
        }
        if (req.param("name") != null) {
            p.addProperty("name", req.param("name"));
        }
        if ("photo".equals(type)) {
            String photoId = String.valueOf(mStore.nextId());
            p.addProperty("object_id", photoId);
            p.addProperty("picture", mStore.base + "/images/fb-" + photoId + "_s.png");
        } else if (req.param("picture") != null) {
            p.addProperty("picture", req.param("picture"));
        }
        p.addProperty("created_time", StubStore.fbDate(now));
        p.addProperty("updated_time", StubStore.fbDate(now));
        mStore.fbPosts.add(0, p);
        JsonObject o = new JsonObject();
        o.addProperty("id", "photo".equals(type) ? str(p, "object_id") : postId);
        if ("photo".equals(type)) {
            o.addProperty("post_id", postId);
        }
        req.sendJson(o);
    }

    private void fql(Req req) throws IOException {
        String q = req.param("q", "").trim();
        JsonObject out = new JsonObject();
        JsonArray data = new JsonArray();
        // Only the two query shapes matched below are answered; any other query, valid FQL or not,
        // gets an empty data array here, where real FQL returns rows or a parser error.
        if (q.startsWith("{")) {
            // multi query: the comments of a post, then the names of their authors
            JsonObject queries = JsonParser.parseString(q).getAsJsonObject();
            String q1 = str(queries, "query1");
            Matcher pm = POST_ID.matcher(q1);
            String postId = pm.find() ? pm.group(1) : "";
            Matcher om = OFFSET.matcher(q1);
            int offset = om.find() ? Integer.parseInt(om.group(1)) : 0;
            Matcher lm = LIMIT.matcher(q1);
            int limit = lm.find() ? Integer.parseInt(lm.group(1)) : 25;
            List<JsonObject> all = new ArrayList<JsonObject>(mStore.fbCommentsOf(postId));
            all.sort((a, b) -> str(b, "created_time").compareTo(str(a, "created_time")));
            JsonArray set1 = new JsonArray();
            JsonArray set2 = new JsonArray();
            JsonArray set3 = new JsonArray();
            List<String> authors = new ArrayList<String>();
            for (JsonObject cm : page(all, offset, limit)) {
                JsonObject r = new JsonObject();
                String from = str(cm.getAsJsonObject("from"), "id");
                r.addProperty("id", str(cm, "id"));
                r.addProperty("fromid", from);
                r.addProperty("text", str(cm, "message"));
                r.addProperty("time", StubStore.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", str(cm, "created_time")) / 1000);
                r.addProperty("likes", mStore.fbLikesOf(str(cm, "id")).size());
                r.addProperty("user_likes", mStore.fbLikesOf(str(cm, "id")).contains(meId()));
                set1.add(r);
                if (!authors.contains(from)) {
                    authors.add(from);
                }
            }
            for (String a : authors) {
                JsonObject prof = mStore.fbProfile(a);
                String name = prof == null ? a : str(prof, "name");
                boolean isPage = prof != null && "page".equals(str(prof, "type"));
                JsonObject r = new JsonObject();
                r.addProperty(isPage ? "page_id" : "uid", a);
                r.addProperty("name", name);
                (isPage ? set3 : set2).add(r);
            }
            data.add(resultSet("query1", set1));
            data.add(resultSet("query2", set2));
            data.add(resultSet("query3", set3));
        } else if (q.contains("FROM stream")) {
            Matcher pm = POST_ID.matcher(q);
            String postId = pm.find() ? pm.group(1) : "";
            if (mStore.fbPost(postId) != null) {
                JsonObject r = new JsonObject();
                JsonObject c = new JsonObject();
                c.addProperty("count", mStore.fbCommentsOf(postId).size());
                JsonObject l = new JsonObject();
                l.addProperty("count", mStore.fbLikesOf(postId).size());
                r.add("comments", c);
                r.add("likes", l);
                data.add(r);
            }
        }
        out.add("data", data);
        req.sendJson(out);
    }

    private static JsonObject resultSet(String name, JsonArray set) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.add("fql_result_set", set);
        return o;
    }
}
