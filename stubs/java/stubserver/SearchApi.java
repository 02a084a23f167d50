package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubStore.array;
import static stubserver.StubStore.page;

/**
 * The web search service that search/SearchAgent asks (https://api.datamarket.azure.com/Bing/Search/v1/Composite,
 * routed here by stubs/hosts): Sources='Image+Video+News+Web', Query='words', $top, $skip. Each source
 * answers the items of its list in the data file's "search" object whose texts hold every word of the
 * query, paged by $skip and $top, in the OData shape {"d":{"results":[{"Image":[...],...}]}}. A query
 * with a quote of its own inside is malformed: 400.
 */
final class SearchApi {

    private static final String[] SOURCES = {"Image", "Video", "News", "Web"};

    private final StubStore mStore;

    SearchApi(StubStore store) {
        mStore = store;
    }

    void handle(Req req, String path) throws IOException {
        if (!path.toLowerCase(Locale.US).endsWith("/search/v1/composite")) {
            req.sendText(404, "text/plain", "Resource not found for the segment '" + path + "'.");
            return;
        }
        String query = unquote(req.param("Query", ""));
        String sources = unquote(req.param("Sources", ""));
        if (query == null || sources == null || query.indexOf('\'') >= 0) {
            req.sendText(400, "text/plain", "Query is not valid: " + req.param("Query", ""));
            return;
        }
        int top = req.intParam("$top", 50);
        int skip = req.intParam("$skip", 0);
        JsonObject data = mStore.data.has("search") ? mStore.data.getAsJsonObject("search") : new JsonObject();

        JsonObject result = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("type", "ExpandableSearchResult");
        result.add("__metadata", meta);
        result.addProperty("ID", "stub-" + Math.abs(query.hashCode()));
        for (String source : SOURCES) {
            if (!("+" + sources + "+").toLowerCase(Locale.US).contains("+" + source.toLowerCase(Locale.US) + "+")) {
                continue;
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            if (data.has(source)) {
                for (JsonElement e : data.getAsJsonArray(source)) {
                    // Items are kept by plain substring match of every query word, in data-file
                    // order with no ranking, whereas the live search service orders its results by
                    // relevance.
                    if (matches(e.getAsJsonObject(), query)) {
                        found.add(e.getAsJsonObject());
                    }
                }
            }
            result.add(source, array(page(found, skip, top)));
        }
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject d = new JsonObject();
        d.add("results", results);
        JsonObject o = new JsonObject();
        o.add("d", d);
        req.sendJson(o);
    }

    /** The value inside the service's quotes ('...'), or null when it is not quoted. */
    private static String unquote(String v) {
        v = v.trim();
        if (v.length() < 2 || !v.startsWith("'") || !v.endsWith("'")) {
            return null;
        }
        return v.substring(1, v.length() - 1);
    }

    /** Every word of the query is found in one of the item's texts. */
    private static boolean matches(JsonObject item, String query) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                text.append(e.getValue().getAsString()).append(' ');
            }
        }
        String all = text.toString().toLowerCase(Locale.US);
        boolean any = false;
        for (String word : query.toLowerCase(Locale.US).split("\\s+")) {
            if (!word.isEmpty()) {
                any = true;
                if (!all.contains(word)) {
                    return false;
                }
            }
        }
        return any;
    }
}
