/*
 * Serves the parts of Twitter's REST 1.1 and OAuth 1.0a interface that twitter4j calls, routing
 * each path to a handler that reads or appends to the store's tweets list. The OAuth steps share
 * twRequestTokens: request_token adds a token, authorize looks it up, and access_token removes it,
 * so each token serves one access_token call.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubStore.integer;
import static stubserver.StubStore.page;
import static stubserver.StubStore.str;

/**
 * Twitter's REST API 1.1 and OAuth 1.0a as twitter4j 3.0.6 asks them (its base addresses are set
 * with -Dtwitter4j.restBaseURL=.../twitter/1.1/ and the -Dtwitter4j.oauth.*URL properties): user
 * time line, one status, status update, search, credentials; request token, authorize, access token.
 */
final class TwitterApi {

    private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_[a-z_]+)=\"([^\"]*)\"");
    /** The account that the stand-in's access tokens stand for. */
    static final String ME = "stubfan";

    private final StubStore mStore;

    TwitterApi(StubStore store) {
        mStore = store;
    }

    void handle(Req req, String path) throws IOException {
        path = path.replaceFirst("^/1\\.1/", "/");
        if (path.startsWith("/oauth/")) {
            oauth(req, path.substring(7));
        } else if (path.equals("/statuses/user_timeline.json")) {
            userTimeline(req);
        } else if (path.equals("/statuses/update.json")) {
            update(req);
        } else if (path.startsWith("/statuses/show")) {
            String id = path.startsWith("/statuses/show/") ? path.substring(15).replace(".json", "") : req.param("id", "");
            show(req, id);
        } else if (path.equals("/search/tweets.json")) {
            search(req);
        } else if (path.equals("/account/verify_credentials.json")) {
            req.sendJson(user(screenNameOfToken(req)));
        } else if (path.equals("/users/show.json")) {
            String name = req.param("screen_name", "");
            if (!knownUser(name)) {
                error(req, 404, 50, "User not found.");
            } else {
                req.sendJson(user(name));
            }
        } else {
            error(req, 404, 34, "Sorry, that page does not exist");
        }
    }

    private static void error(Req req, int status, int code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonArray a = new JsonArray();
        a.add(e);
        JsonObject o = new JsonObject();
        o.add("errors", a);
        req.sendJson(status, o);
    }

    /**
     * No OAuth signature is checked, and a request without a token of this form is served as ME,
     * whereas Twitter answers 401 to unauthenticated calls.
     */
    private String screenNameOfToken(Req req) {
        Matcher m = OAUTH_PARAM.matcher(String.valueOf(req.header("Authorization")));
        while (m.find()) {
            // Access tokens are "<user id>-<screen name>", in Twitter's form "<user id>-...".
            if (m.group(1).equals("oauth_token") && m.group(2).matches("\\d+-.+")) {
                return Req.decode(m.group(2).substring(m.group(2).indexOf('-') + 1));
            }
        }
        return ME;
    }

    private boolean knownUser(String screenName) {
        if (ME.equalsIgnoreCase(screenName)) {
            return true;
        }
        for (JsonObject t : mStore.tweets) {
            if (str(t, "screen_name").equalsIgnoreCase(screenName)) {
                return true;
            }
        }
        return false;
    }

    private String displayName(String screenName) {
        for (JsonObject t : mStore.tweets) {
            if (str(t, "screen_name").equalsIgnoreCase(screenName)) {
                return str(t, "name");
            }
        }
        return ME.equals(screenName) ? "Stub Fan" : screenName;
    }

    private JsonObject user(String screenName) {
        // Ids come from the hash of the lowercased screen name plus one, and follower and friend
        // counts are fixed at zero, whereas Twitter keeps a stored id and real counts.
        long id = Math.abs((long) screenName.toLowerCase().hashCode()) + 1;
        int count = 0;
        for (JsonObject t : mStore.tweets) {
            if (str(t, "screen_name").equalsIgnoreCase(screenName)) {
                count++;
            }
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("id_str", String.valueOf(id));
        u.addProperty("name", displayName(screenName));
        u.addProperty("screen_name", screenName);
        u.addProperty("location", "");
        u.addProperty("description", "");
        u.addProperty("profile_image_url", mStore.base + "/images/tw-user-" + screenName + ".png");
        u.addProperty("profile_image_url_https", mStore.base + "/images/tw-user-" + screenName + ".png");
        u.addProperty("protected", false);
        u.addProperty("followers_count", 0);
        u.addProperty("friends_count", 0);
        u.addProperty("statuses_count", count);
        u.addProperty("created_at", "Thu Jan 01 00:00:00 +0000 2015");
        u.addProperty("lang", "en");
        return u;
    }

    private JsonObject status(JsonObject t) {
        JsonObject s = new JsonObject();
        s.addProperty("id", Long.parseLong(str(t, "id_str")));
        s.addProperty("id_str", str(t, "id_str"));
        s.addProperty("text", str(t, "text"));
        s.addProperty("created_at", str(t, "created_at"));
        s.addProperty("source", "stub");
        s.addProperty("truncated", false);
        s.addProperty("favorited", false);
        s.addProperty("retweeted", false);
        s.addProperty("favorite_count", integer(t, "favorite_count", 0));
        s.addProperty("retweet_count", integer(t, "retweet_count", 0));
        s.addProperty("lang", "en");
        s.add("user", user(str(t, "screen_name")));
        JsonObject entities = new JsonObject();
        entities.add("hashtags", new JsonArray());
        entities.add("urls", new JsonArray());
        entities.add("user_mentions", new JsonArray());
        s.add("entities", entities);
        return s;
    }

    private List<JsonObject> sortedTweets() {
        List<JsonObject> list = new ArrayList<JsonObject>(mStore.tweets);
        list.sort((a, b) -> {
            int byDate = Long.compare(time(b), time(a));
            return byDate != 0 ? byDate : Long.compare(Long.parseLong(str(b, "id_str")), Long.parseLong(str(a, "id_str")));
        });
        return list;
    }

    private static long time(JsonObject t) {
        return StubStore.parseDate("EEE MMM dd HH:mm:ss Z yyyy", str(t, "created_at"));
    }

    private void userTimeline(Req req) throws IOException {
        String name = req.param("screen_name", screenNameOfToken(req));
        if (!knownUser(name)) {
            error(req, 404, 34, "Sorry, that page does not exist");
            return;
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : sortedTweets()) {
            if (str(t, "screen_name").equalsIgnoreCase(name)) {
                list.add(status(t));
            }
        }
        int count = req.intParam("count", 20);
        int pageNo = Math.max(1, req.intParam("page", 1));
        JsonArray a = new JsonArray();
        for (JsonObject s : page(list, (pageNo - 1) * count, count)) {
            a.add(s);
        }
        req.sendJson(a);
    }

    private void show(Req req, String id) throws IOException {
        for (JsonObject t : mStore.tweets) {
            if (str(t, "id_str").equals(id)) {
                req.sendJson(status(t));
                return;
            }
        }
        error(req, 404, 144, "No status found with that ID.");
    }

    private void update(Req req) throws IOException {
        String text = req.param("status", "");
        String me = screenNameOfToken(req);
        if (text.trim().isEmpty()) {
            error(req, 403, 170, "Missing required parameter: status.");
            return;
        }
        for (JsonObject t : mStore.tweets) {
            if (str(t, "screen_name").equalsIgnoreCase(me) && str(t, "text").equals(text)) {
                error(req, 403, 187, "Status is a duplicate.");
                return;
            }
        }
        long max = 5000;
        for (JsonObject t : mStore.tweets) {
            max = Math.max(max, Long.parseLong(str(t, "id_str")));
        }
        JsonObject t = new JsonObject();
        t.addProperty("id_str", String.valueOf(max + 1));
        t.addProperty("screen_name", me);
        t.addProperty("name", displayName(me));
        t.addProperty("text", text);
        t.addProperty("created_at", StubStore.twDate(System.currentTimeMillis()));
        t.addProperty("favorite_count", 0);
        t.addProperty("retweet_count", 0);
        mStore.tweets.add(t);
        mStore.touch();
        req.sendJson(status(t));
    }

    private void search(Req req) throws IOException {
        String q = req.param("q", "").trim();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject t : sortedTweets()) {
            String text = str(t, "text").toLowerCase();
            boolean all = !q.isEmpty();
            // Every query word except "or" must appear, so "a OR b" matches only tweets holding
            // both words, whereas Twitter treats OR as either.
            for (String word : q.toLowerCase().split("\\s+")) {
                if (!word.isEmpty() && !word.equals("or") && !text.contains(word)) {
                    all = false;
                }
            }
            if (all) {
                found.add(status(t));
            }
        }
        int count = req.intParam("count", 15);
        JsonArray statuses = new JsonArray();
        for (JsonObject s : page(found, 0, count)) {
            statuses.add(s);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("completed_in", 0.001);
        meta.addProperty("max_id", found.isEmpty() ? 0 : found.get(0).get("id").getAsLong());
        meta.addProperty("max_id_str", found.isEmpty() ? "0" : str(found.get(0), "id_str"));
        meta.addProperty("query", Req.decode(q));
        meta.addProperty("refresh_url", "?since_id=0&q=" + q);
        meta.addProperty("count", count);
        meta.addProperty("since_id", 0);
        meta.addProperty("since_id_str", "0");
        JsonObject o = new JsonObject();
        o.add("statuses", statuses);
        o.add("search_metadata", meta);
        req.sendJson(o);
    }

    private void oauth(Req req, String step) throws IOException {
        String auth = String.valueOf(req.header("Authorization"));
        Matcher m = OAUTH_PARAM.matcher(auth);
        String callback = req.param("oauth_callback");
        String token = req.param("oauth_token");
        while (m.find()) {
            if (m.group(1).equals("oauth_callback") && callback == null) {
                callback = Req.decode(m.group(2));
            } else if (m.group(1).equals("oauth_token") && token == null) {
                token = Req.decode(m.group(2));
            }
        }
        switch (step) {
            case "request_token": {
                String t = "stub-request-" + mStore.nextId();
                mStore.twRequestTokens.put(t, callback == null ? "oob" : callback);
                req.sendText(200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=stub-request-secret&oauth_callback_confirmed=true");
                return;
            }
            case "authorize":
            case "authenticate": {
                // No sign-in page is shown: the browser goes straight back with a fixed verifier,
                // or gets a fixed PIN, where Twitter first asks the user to approve.
                String cb = token == null ? null : mStore.twRequestTokens.get(token);
                if (cb == null) {
                    req.sendText(401, "text/html", "<html><body>Invalid request token.</body></html>");
                } else if (cb.equals("oob")) {
                    req.sendText(200, "text/html", "<html><body><p>PIN</p><code>" + "1234567" + "</code></body></html>");
                } else {
                    req.redirect(cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=stub-verifier");
                }
                return;
            }
            case "access_token": {
                // The verifier is not checked and the access token always names ME, whereas
                // Twitter rejects a wrong verifier and issues the token for the approving account.
                if (token == null || !mStore.twRequestTokens.containsKey(token)) {
                    req.sendText(401, "text/plain", "Invalid request token");
                    return;
                }
                mStore.twRequestTokens.remove(token);
                JsonObject u = user(ME);
                req.sendText(200, "text/plain", "oauth_token=" + str(u, "id_str") + "-" + ME + "&oauth_token_secret=stub-access-secret&user_id="
                        + str(u, "id_str") + "&screen_name=" + ME);
                return;
            }
            default:
                error(req, 404, 34, "Sorry, that page does not exist");
        }
    }
}
