/*
 * Stand-in for the app's REST backend and the ip-api.com country lookup, which can't be had here.
 * A small HTTP server that serves the catalog in catalog.json (beside this file) and keeps what
 * users post (users, points, coins, purchases, wishlists, likes, receipts, checkouts) for as long
 * as it runs. Images are plain placeholders: a PNG of the asked size in one colour taken from the
 * image's path. It answers by path whatever the host, so the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings with its URLs unchanged.
 *
 * As its own process: java contentserver.ContentServer [port]
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer {

    private static final String API = "/rest/api/";
    private static final String CDN = "http://cdn.comics.example";
    private static final int DAY = 24 * 60 * 60;

    private final HttpServer mServer;
    private final JsonObject mCatalog;
    private final Map<Integer, JsonObject> mItems = new LinkedHashMap<>();
    private final Map<String, JsonObject> mUsers = new HashMap<>();
    private final Map<String, JsonArray> mPurchases = new HashMap<>();
    private final Map<String, JsonArray> mWishlists = new HashMap<>();
    private final List<JsonObject> mPosted = new ArrayList<>();
    private final Map<String, String> mLookupCountries = new HashMap<>();
    private long mLastChangeLog;
    private int mNextId = 1;

    public ContentServer(int port) throws IOException {
        InputStream in = ContentServer.class.getResourceAsStream("catalog.json");
        mCatalog = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : mCatalog.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("createdAt", now - item.get("ageDays").getAsInt() * DAY);
            mItems.put(item.get("id").getAsInt(), item);
        }
        for (Map.Entry<String, JsonElement> e : mCatalog.getAsJsonObject("lookupCountries").entrySet()) {
            mLookupCountries.put(e.getKey(), e.getValue().getAsString());
        }
        mLastChangeLog = mCatalog.get("lastChangeLog").getAsLong();

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Sends the JVM's plain-HTTP traffic to this server.
     */
    public void routeHttpHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** The country the lookup answers for an address; null answers without a country. */
    public synchronized void setLookupCountry(String address, String country) {
        mLookupCountries.put(address, country);
    }

    /** Marks the catalog as changed now. */
    public synchronized void touchChangeLog() {
        mLastChangeLog = System.currentTimeMillis() / 1000;
    }

    /** An item of the catalog with its counters (likes, interests, views, shares). */
    public synchronized JsonObject getItem(int id) {
        return mItems.get(id);
    }

    public synchronized JsonObject getUser(String userId) {
        return mUsers.get(userId);
    }

    /** The user's wishlist as the server keeps it. */
    public synchronized JsonArray getWishlist(String userId) {
        return listOf(mWishlists, userId);
    }

    /** Everything posted to a path (e.g. "afrocoin-payment-receipt"), oldest first. */
    public synchronized List<JsonObject> getPosted(String path) {
        List<JsonObject> posted = new ArrayList<>();
        for (JsonObject p : mPosted) {
            if (p.get("path").getAsString().equals(path)) {
                posted.add(p.getAsJsonObject("body"));
            }
        }
        return posted;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            JsonObject body = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = readAll(exchange.getRequestBody());
                body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
            }
            if (path.startsWith(API + "get-image")) {
                send(exchange, 200, "image/png", image(path.substring((API + "get-image").length())));
            } else if (path.startsWith("/files/")) {
                send(exchange, 200, "video/mp4", ("placeholder media " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/json")) {
                sendJson(exchange, lookup(exchange.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.startsWith(API)) {
                String[] parts = path.substring(API.length()).split("/");
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = URLDecoder.decode(parts[i], "UTF-8");
                }
                Object answer;
                synchronized (this) {
                    answer = api(parts, query, body);
                }
                if (answer == null) {
                    send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, answer);
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The REST API, by path. Returns a JsonElement, a plain String, or null for "not found".
     */
    private Object api(String[] p, Map<String, String> q, JsonObject body) {
        String name = p[0];
        String search = q.getOrDefault("s", "").toLowerCase();
        String country = q.getOrDefault("c", "");
        int type = parseInt(q.get("t"));

        if (body != null) {
            record(String.join("/", p), body);
        }

        switch (name) {
            case "countries":
                return mCatalog.getAsJsonArray("countries");
            case "categories": {
                JsonArray list = new JsonArray();
                for (JsonObject c : categories(0)) {
                    if (inCountry(c, country) && !itemsOf(c, search, type).isEmpty()) {
                        list.add(category(c));
                    }
                }
                return page(list, parseInt(p[1]), parseInt(p[2]));
            }
            case "genres": {
                JsonArray list = new JsonArray();
                for (JsonObject c : categories(1)) {
                    if (inCountry(c, country)) {
                        list.add(category(c));
                    }
                }
                return list;
            }
            case "category": {
                JsonObject c = findCategory(parseInt(p[1]));
                return c == null ? null : category(c);
            }
            case "popular": {
                List<JsonObject> items = storeItems(search, country, type);
                items.sort((a, b) -> b.get("likes").getAsInt() - a.get("likes").getAsInt());
                return page(mediaItems(items), parseInt(p[1]), parseInt(p[2]));
            }
            case "category-items": {
                int categoryId = parseInt(p[1]);
                List<JsonObject> items = new ArrayList<>();
                if (categoryId == 0) {
                    long weekAgo = System.currentTimeMillis() / 1000 - 7 * DAY;
                    for (JsonObject item : storeItems(search, country, type)) {
                        if (item.get("createdAt").getAsLong() >= weekAgo) {
                            items.add(item);
                        }
                    }
                } else {
                    JsonObject c = findCategory(categoryId);
                    if (c == null) {
                        return null;
                    }
                    if (inCountry(c, country)) {
                        items = itemsOf(c, search, type);
                    }
                }
                return page(mediaItems(items), parseInt(p[2]), parseInt(p[3]));
            }
            case "media-item": {
                JsonObject item = mItems.get(parseInt(p[1]));
                return item == null ? null : mediaItem(item);
            }
            case "comic-pages":
                return page(comicPages(parseInt(p[1])), parseInt(p[2]), parseInt(p[3]));
            case "comic-panels": {
                for (JsonElement e : mCatalog.getAsJsonArray("pages")) {
                    JsonObject page = e.getAsJsonObject();
                    if (page.get("id").getAsInt() == parseInt(p[1])) {
                        return comicPanels(page);
                    }
                }
                return null;
            }
            case "last-change-log":
                return String.valueOf(mLastChangeLog);
            case "like":
            case "interest":
            case "view":
            case "share": {
                JsonObject item = mItems.get(parseInt(p[1]));
                if (item == null) {
                    return null;
                }
                String counter = name.equals("like") ? "likes" : name + "s";
                item.addProperty(counter, (item.has(counter) ? item.get(counter).getAsInt() : 0) + 1);
                JsonObject stat = new JsonObject();
                stat.addProperty("likes", item.get("likes").getAsInt());
                return stat;
            }
            case "user": {
                String userId = string(body, "userId");
                JsonObject user = mUsers.get(userId);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("id", mNextId++);
                    mUsers.put(userId, user);
                }
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    if (!e.getKey().equals("id")) {
                        user.add(e.getKey(), e.getValue());
                    }
                }
                return user;
            }
            case "user-points":
            case "user-coins": {
                JsonObject user = mUsers.get(string(body, "userId"));
                if (user == null) {
                    return null;
                }
                if (name.equals("user-points")) {
                    user.add("points", body.get("points"));
                } else {
                    user.add("afrocoins", body.get("coins"));
                }
                return user;
            }
            case "user-purchase":
                return keep(mPurchases, body);
            case "user-wishlist":
                if (body != null) {
                    return keep(mWishlists, body);
                }
                return listOf(mWishlists, p[1]);
            case "user-purchases":
                return listOf(mPurchases, p[1]);
            case "user-purchase-items": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement e : listOf(mPurchases, p[1])) {
                    for (JsonObject item : mItems.values()) {
                        if (item.get("referenceId").getAsString().equals(string(e.getAsJsonObject(), "referenceId"))) {
                            items.add(item);
                        }
                    }
                }
                return mediaItems(items);
            }
            case "user-wishlist-items": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement e : listOf(mWishlists, p[1])) {
                    JsonObject item = mItems.get(e.getAsJsonObject().get("mediaItemId").getAsInt());
                    if (item != null) {
                        items.add(item);
                    }
                }
                return mediaItems(items);
            }
            case "remove-user-wishlist": {
                JsonArray list = listOf(mWishlists, p[1]);
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getAsJsonObject().get("mediaItemId").getAsInt() == parseInt(p[2])) {
                        list.remove(i);
                    }
                }
                return new JsonObject();
            }
            case "slydepay":
                if (p.length > 1 && p[1].equals("create-invoice")) {
                    JsonObject result = new JsonObject();
                    result.addProperty("payToken", UUID.randomUUID().toString());
                    JsonObject invoice = new JsonObject();
                    invoice.addProperty("success", true);
                    invoice.add("result", result);
                    return invoice;
                }
                return new JsonObject();
            case "afrocoin-payment-receipt":
            case "invites":
            case "mpesa":
                return new JsonObject();
            case "invitee": {
                JsonObject join = new JsonObject();
                join.addProperty("code", q.get("code"));
                record("invitee/join", join);
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    private void record(String path, JsonObject body) {
        JsonObject record = new JsonObject();
        record.addProperty("path", path);
        record.add("body", body);
        mPosted.add(record);
    }

    /** Every item the store's main categories hold, once each, matching search and type. */
    private List<JsonObject> storeItems(String search, String country, int type) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : categories(0)) {
            if (inCountry(c, country)) {
                for (JsonObject item : itemsOf(c, search, type)) {
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Answers from the table filled by catalog.json and setLookupCountry, not by locating the
     * address as ip-api.com does. A success carries only status, country and query, without the
     * service's other fields such as countryCode, region or city. A failure has no message field,
     * unlike the service's fail answers.
     */
    private JsonObject lookup(String address) {
        JsonObject answer = new JsonObject();
        String country;
        synchronized (this) {
            country = mLookupCountries.get(address);
        }
        answer.addProperty("status", country == null ? "fail" : "success");
        if (country != null) {
            answer.addProperty("country", country);
        }
        answer.addProperty("query", address);
        return answer;
    }

    private JsonObject keep(Map<String, JsonArray> store, JsonObject body) {
        JsonObject kept = body.deepCopy();
        kept.addProperty("id", mNextId++);
        kept.addProperty("createdAt", System.currentTimeMillis() / 1000);
        listOf(store, string(body, "userId")).add(kept);
        return kept;
    }

    private JsonArray listOf(Map<String, JsonArray> store, String userId) {
        JsonArray list = store.get(userId);
        if (list == null) {
            list = new JsonArray();
            store.put(userId, list);
        }
        return list;
    }

    private List<JsonObject> categories(int genreCategory) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mCatalog.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("genreCategory").getAsInt() == genreCategory) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject findCategory(int id) {
        for (JsonElement e : mCatalog.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An empty country means any store. */
    private boolean inCountry(JsonObject category, String country) {
        if (country.isEmpty()) {
            return true;
        }
        for (JsonElement c : category.getAsJsonArray("countries")) {
            if (c.getAsString().equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /** The category's items matching the search text (title, artist, description) and media type (0 = all). */
    private List<JsonObject> itemsOf(JsonObject category, String search, int type) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : category.getAsJsonArray("items")) {
            JsonObject item = mItems.get(id.getAsInt());
            String text = (string(item, "title") + " " + string(item, "artist") + " "
                    + string(item, "description")).toLowerCase();
            if ((type == 0 || item.get("mediaType").getAsInt() == type) && text.contains(search)) {
                items.add(item);
            }
        }
        return items;
    }

    private JsonObject category(JsonObject c) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "title", "displayOrder", "published", "genreCategory", "skitCategory", "categoryImage"}) {
            if (c.has(key)) {
                out.add(key, c.get(key));
            }
        }
        out.addProperty("createdAt", System.currentTimeMillis() / 1000);
        return out;
    }

    private JsonArray mediaItems(List<JsonObject> items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(mediaItem(item));
        }
        return list;
    }

    private JsonObject mediaItem(JsonObject item) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "mediaType", "title", "referenceId", "artist", "description", "price",
                "currency", "afrocoins", "likes", "artistId", "createdAt", "freeComicPagesCount", "unlockPoints",
                "sharePageUnlockCount"}) {
            if (item.has(key)) {
                out.add(key, item.get(key));
            }
        }
        int id = item.get("id").getAsInt();
        int type = item.get("mediaType").getAsInt();
        out.addProperty("dashboardImage", CDN + "/items/" + id + "/dashboard.png");
        out.addProperty("bannerImage", CDN + "/items/" + id + "/banner.png");
        out.addProperty("mediaFile", type == 2 ? "http://media.example/files/video-" + id + ".mp4"
                : CDN + "/items/" + id + "/media.png");
        out.addProperty("trailerFile", item.has("trailer") ? "http://media.example/files/trailer-" + id + ".mp4" : "");
        if (type == 3) {
            out.add("pages", comicPages(id));
        }
        return out;
    }

    /** The comic's pages, as its comic-pages answer gives them. */
    private JsonArray comicPages(int comicId) {
        JsonArray pages = new JsonArray();
        for (JsonElement e : mCatalog.getAsJsonArray("pages")) {
            JsonObject page = e.getAsJsonObject();
            if (page.get("comicId").getAsInt() == comicId) {
                pages.add(comicPage(page));
            }
        }
        return pages;
    }

    private JsonObject comicPage(JsonObject page) {
        JsonObject out = new JsonObject();
        out.add("id", page.get("id"));
        out.add("comicId", page.get("comicId"));
        out.add("displayOrder", page.get("displayOrder"));
        out.addProperty("panelCount", page.getAsJsonArray("panels").size());
        out.addProperty("comicPageImage", CDN + "/pages/" + page.get("id").getAsInt() + ".png");
        return out;
    }

    private JsonArray comicPanels(JsonObject page) {
        JsonArray panels = new JsonArray();
        int order = 1;
        for (JsonElement e : page.getAsJsonArray("panels")) {
            JsonObject panel = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("id", panel.get("id"));
            out.add("comicPageId", page.get("id"));
            out.addProperty("displayOrder", order++);
            out.add("displayDuration", panel.get("displayDuration"));
            out.addProperty("panelImage", CDN + "/panels/" + panel.get("id").getAsInt() + ".png");
            panels.add(out);
        }
        return panels;
    }

    /** [start, start + count) of the list; [] past its end. */
    private static JsonArray page(JsonArray list, int start, int count) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(start, 0); i < list.size() && i - start < count; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** A PNG of the asked size (the last two path segments, height then width) in one colour. */
    private static byte[] image(String keyAndSize) throws IOException {
        String[] parts = keyAndSize.split("/");
        int height = parts.length > 2 ? Math.max(1, Math.min(parseInt(parts[parts.length - 2]), 1024)) : 64;
        int width = parts.length > 2 ? Math.max(1, Math.min(parseInt(parts[parts.length - 1]), 1024)) : 64;
        String key = parts.length > 2 ? keyAndSize.substring(0, keyAndSize.lastIndexOf('/', keyAndSize.lastIndexOf('/') - 1)) : keyAndSize;
        float hue = (key.hashCode() & 0xffff) / (float) 0xffff;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.6f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String string(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, Object answer) throws IOException {
        String text = answer instanceof String ? (String) answer : new Gson().toJson((JsonElement) answer);
        send(exchange, 200, answer instanceof String ? "text/plain" : "application/json",
                text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Content server on port " + server.getPort());
    }
}
