/*
 * Loads a JSON data file into memory, replacing each ${server} with the given base address, and
 * copies its top-level arrays into mutable lists and maps that the API handlers then search and
 * change. Likes from the file get fresh ids from the same counter used for uploads, and each vote
 * event starts with an empty voter set per candidate. The find-by methods scan their lists in
 * order and give null when nothing matches, while str() turns absent or JSON null fields into an
 * empty string.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * What the stand-in knows: the content loaded from the data file, and everything clients wrote
 * since it started (accounts, sessions, comments, likes, views, votes, cheers, uploads, device
 * settings). Callers hold the lock of this object while they read or write.
 */
public final class StubStore {

    /** The stand-in's own address, put where the data file says ${server}. */
    final String base;
    final JsonObject data;

    final List<JsonObject> users = new ArrayList<JsonObject>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final List<JsonObject> wfComments = new ArrayList<JsonObject>();
    final List<JsonObject> wfLikes = new ArrayList<JsonObject>();
    final Map<String, Integer> views = new HashMap<String, Integer>();
    /** eventId -> candidateId -> voters (user id or device token) */
    final Map<String, Map<String, Set<String>>> votes = new HashMap<String, Map<String, Set<String>>>();
    final List<JsonObject> cheers = new ArrayList<JsonObject>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final Set<String> devices = new LinkedHashSet<String>();
    final Map<String, JsonObject> pushSettings = new HashMap<String, JsonObject>();
    final Map<String, JsonObject> devicePlayers = new HashMap<String, JsonObject>();
    final List<String> passwordResets = new ArrayList<String>();
    final List<String> verifyRequests = new ArrayList<String>();
    final Map<String, String> certificates = new HashMap<String, String>();

    final List<JsonObject> fbPosts = new ArrayList<JsonObject>();
    final List<JsonObject> fbComments = new ArrayList<JsonObject>();
    final Map<String, Set<String>> fbLikes = new HashMap<String, Set<String>>();
    final List<JsonObject> tweets = new ArrayList<JsonObject>();
    /** OAuth request tokens -> callback url */
    final Map<String, String> twRequestTokens = new HashMap<String, String>();

    long lastUpdatedTime;
    private int mNextId = 1000;

    private StubStore(String base, JsonObject data) {
        this.base = base;
        this.data = data;
        lastUpdatedTime = data.has("lastUpdatedTime") ? data.get("lastUpdatedTime").getAsLong() : 0;
        for (JsonObject u : objects("users")) {
            users.add(u.deepCopy());
        }
        for (JsonObject c : objects("wfComments")) {
            wfComments.add(c.deepCopy());
        }
        for (JsonObject l : objects("wfLikes")) {
            JsonObject like = l.deepCopy();
            like.addProperty("id", String.valueOf(nextId()));
            wfLikes.add(like);
        }
        for (JsonObject c : objects("fansCheering")) {
            cheers.add(c.deepCopy());
        }
        for (JsonObject p : objects("facebookPosts")) {
            fbPosts.add(p.deepCopy());
        }
        for (JsonObject c : objects("facebookComments")) {
            fbComments.add(c.deepCopy());
        }
        if (data.has("facebookLikes")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("facebookLikes").entrySet()) {
                Set<String> set = new LinkedHashSet<String>();
                for (JsonElement id : e.getValue().getAsJsonArray()) {
                    set.add(id.getAsString());
                }
                fbLikes.put(e.getKey(), set);
            }
        }
        for (JsonObject t : objects("tweets")) {
            tweets.add(t.deepCopy());
        }
        for (JsonObject ev : objects("voteEvents")) {
            Map<String, Set<String>> byCandidate = new HashMap<String, Set<String>>();
            for (JsonElement c : ev.getAsJsonArray("candidates")) {
                byCandidate.put(c.getAsJsonObject().get("candidateId").getAsString(), new LinkedHashSet<String>());
            }
            votes.put(ev.get("eventId").getAsString(), byCandidate);
        }
    }

    static StubStore load(File file, String base) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        text = text.replace("${server}", base);
        return new StubStore(base, JsonParser.parseString(text).getAsJsonObject());
    }

    /** The array of objects under a top-level key of the data file (empty if absent). */
    List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (data.has(key) && data.get(key).isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    int nextId() {
        return ++mNextId;
    }

    void touch() {
        lastUpdatedTime = Math.max(lastUpdatedTime + 1, System.currentTimeMillis());
    }

    // ---- accounts ----

    JsonObject userById(String id) {
        for (JsonObject u : users) {
            if (str(u, "userId").equals(id)) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (JsonObject u : users) {
            if (str(u, "email").equalsIgnoreCase(login) || str(u, "username").equalsIgnoreCase(login)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose social account (facebook or twitter) has this id, or null. */
    JsonObject userBySocial(String network, String socialId) {
        for (JsonObject u : users) {
            if (u.has("authData") && u.getAsJsonObject("authData").has(network)) {
                JsonElement e = u.getAsJsonObject("authData").get(network);
                if (e.isJsonObject() && str(e.getAsJsonObject(), "id").equals(socialId)) {
                    return u;
                }
            }
        }
        return null;
    }

    String newSession(JsonObject user) {
        String token = "r:" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(user, "userId"));
        return token;
    }

    /** The user of a session token, or null when the token is unknown. */
    JsonObject sessionUser(String token) {
        if (token == null) {
            return null;
        }
        String id = sessions.get(token);
        return id == null ? null : userById(id);
    }

    // ---- likes, views, comments ----

    JsonObject wfLike(String className, String objectId, String userId) {
        for (JsonObject l : wfLikes) {
            if (str(l, "className").equals(className) && str(l, "objectId").equals(objectId) && str(l, "userId").equals(userId)) {
                return l;
            }
        }
        return null;
    }

    int likeCount(String className, String objectId) {
        int n = 0;
        for (JsonObject l : wfLikes) {
            if (str(l, "className").equals(className) && str(l, "objectId").equals(objectId)) {
                n++;
            }
        }
        return n;
    }

    int commentCount(String className, String objectId) {
        return comments(className, objectId).size();
    }

    List<JsonObject> comments(String className, String objectId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : wfComments) {
            if (str(c, "className").equals(className) && str(c, "objectId").equals(objectId)) {
                list.add(c);
            }
        }
        // newest first
        list.sort((a, b) -> str(b, "createdAt").compareTo(str(a, "createdAt")));
        return list;
    }

    /** Views of an object: the base number of the data file plus the views posted since. */
    int viewCount(String className, String objectId, int base) {
        Integer n = views.get(className + ":" + objectId);
        return base + (n == null ? 0 : n);
    }

    int addView(String className, String objectId) {
        String key = className + ":" + objectId;
        Integer n = views.get(key);
        views.put(key, n == null ? 1 : n + 1);
        return views.get(key);
    }

    // ---- uploads ----

    /** Keeps an uploaded image and returns the address it is served from. */
    String saveUpload(String kind, byte[] bytes) {
        String path = "/uploads/" + kind + "-" + nextId() + ".png";
        uploads.put(path, bytes);
        return base + path;
    }

    // ---- facebook ----

    JsonObject fbPost(String id) {
        for (JsonObject p : fbPosts) {
            if (str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    JsonObject fbComment(String id) {
        for (JsonObject c : fbComments) {
            if (str(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    List<JsonObject> fbCommentsOf(String postId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : fbComments) {
            if (str(c, "postId").equals(postId)) {
                list.add(c);
            }
        }
        return list;
    }

    Set<String> fbLikesOf(String objectId) {
        Set<String> set = fbLikes.get(objectId);
        if (set == null) {
            set = new LinkedHashSet<String>();
            fbLikes.put(objectId, set);
        }
        return set;
    }

    JsonObject fbProfile(String id) {
        for (JsonObject p : objects("facebookPages")) {
            if (str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    // ---- helpers ----

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key, int def) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String wfDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String fbDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String twDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseDate(String pattern, String value) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, java.util.Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(value).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        if (offset < 0) {
            offset = 0;
        }
        if (offset >= list.size()) {
            return new ArrayList<T>();
        }
        int end = limit <= 0 ? list.size() : Math.min(list.size(), offset + limit);
        return new ArrayList<T>(list.subList(offset, end));
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
