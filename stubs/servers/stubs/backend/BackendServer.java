/*
 * Stand-in for the backend API server and its search service (the real ones can't be had): a small
 * working replacement on a loopback port, JDK HttpServer + Gson only. It serves the catalogue in
 * catalogue.json (beside this file) in the JSON shapes the apps' models read, and keeps users,
 * sessions, history, ratings, moments, GIF and short-URL requests, analytics posts, TV codes and
 * billing receipts in memory for the life of the server. Billing answers "unpaid": a bundle counts
 * as purchased only when a test's own call sets it (setPurchasedBundles).
 * Port: system property backend.port (default 0 = any free port). main() starts it and prints its URL.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String SITE = "/v2/sites/([^/]+)", ME = "/v2/me/sites/([^/]+)";
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
    private static final byte[] MP4 = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
    private static BackendServer sShared;

    private final HttpServer mServer;
    private final JsonObject mCatalogue;
    private final List<Object[]> mRoutes = new ArrayList<>();
    private final Random mRandom = new Random();
    /** The in-memory state; tests may read and seed it (lock on the server while doing so). */
    private JsonObject mState;
    private int mNextId;

    /** One request: its path groups (URL-decoded), query, body, caller and answer status. */
    static class Call {
        HttpExchange ex;
        String[] path;
        Map<String, String> query = new HashMap<>();
        JsonObject body;
        JsonObject user;
        int status = 200;
    }

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.getInteger("backend.port", 0));
        System.out.println("Backend API stand-in at " + server.baseUrl());
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The server the tests share: started once per JVM on backend.port (default any free port). */
    public static synchronized BackendServer shared() throws IOException {
        if (sShared == null) {
            sShared = start(Integer.getInteger("backend.port", 0));
        }
        return sShared;
    }

    public static synchronized void stopShared() {
        if (sShared != null) {
            sShared.stop();
            sShared = null;
        }
    }

    private BackendServer(int port) throws IOException {
        mCatalogue = loadCatalogue();
        reset();
        routes();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8089 (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Forgets everything the server was told and seeds the catalogue's users and moments again. */
    public synchronized void reset() {
        mState = new JsonObject();
        mNextId = 1000;
        for (String key : new String[]{"users", "sessions", "history", "ratings", "gifs", "shortUrls", "screens", "purchases", "youtube"}) {
            mState.add(key, new JsonObject());
        }
        for (String key : new String[]{"analytics", "receipts", "resets"}) {
            mState.add(key, new JsonArray());
        }
        mState.add("moments", mCatalogue.getAsJsonArray("moments").deepCopy());
        mState.add("consumer", mCatalogue.getAsJsonObject("consumer").deepCopy());
        for (JsonElement u : mCatalogue.getAsJsonArray("users")) {
            users().add(u.getAsJsonObject().get("_id").getAsString(), u.deepCopy());
        }
        // a GIF request fails this many times (HTTP 503, "processing") before it answers with a URL
        mState.addProperty("gifFailures", 1);
    }

    /** The live state: users, sessions, history, ratings, moments, gifs, shortUrls, screens, purchases, youtube, analytics, receipts, resets, consumer. */
    public synchronized JsonObject state() {
        return mState;
    }

    /** Adds a user and answers its id. */
    public synchronized String addUser(String email, String password) {
        String id = "u-" + (++mNextId);
        users().add(id, obj("_id", id, "email", email, "password", password, "displayName", email.split("@")[0]));
        return id;
    }

    /** A test's own purchase: the user owns these bundles from now on. */
    public synchronized void setPurchasedBundles(String email, String... bundleIds) {
        JsonArray list = new JsonArray();
        for (String id : bundleIds) {
            list.add(obj("_id", "p-" + (++mNextId), "bundleId", id, "status", "active", "availableTo", date(System.currentTimeMillis() + 30L * 24 * 3600_000)));
        }
        mState.getAsJsonObject("purchases").add(userByEmail(email).get("_id").getAsString(), list);
    }

    /** A test's own consumer setting: the apps may be used only in the countries (and states) added so. */
    public synchronized void addGeofencing(String country, String... states) {
        JsonArray list = new JsonArray();
        for (String state : states) list.add(state);
        mState.getAsJsonObject("consumer").getAsJsonArray("geofencing").add(obj("country", country, "states", list));
    }

    /** A test's own import: the video's media is on YouTube under this id, so its play URL sends players there. */
    public synchronized void setYoutubeSource(String uid, String youtubeId) {
        mState.getAsJsonObject("youtube").addProperty(uid, youtubeId);
    }

    /** Confirms a TV code for a user, as the mobile side does; false for an unknown code. */
    public synchronized boolean confirmTvCode(String code, String email) {
        for (Map.Entry<String, JsonElement> s : mState.getAsJsonObject("screens").entrySet()) {
            JsonObject screen = s.getValue().getAsJsonObject();
            if (screen.get("code").getAsString().equalsIgnoreCase(code)) {
                screen.addProperty("userId", userByEmail(email).get("_id").getAsString());
                return true;
            }
        }
        return false;
    }

    // ---- routes ----

    private void routes() {
        // users and sessions
        route("POST", "/signup", c -> {
            String email = str(c.body, "email", "username"), password = str(c.body, "password");
            if (email == null || password == null) return fail(c, 400, "Email and password are required");
            if (userByEmail(email) != null) return login(c, null, "An account with this email already exists");
            return login(c, users().getAsJsonObject(addUser(email, password)), null);
        });
        route("POST", "/login", c -> {
            JsonObject u = userByEmail(str(c.body, "username", "email"));
            boolean ok = u != null && u.get("password").getAsString().equals(str(c.body, "password"));
            return login(c, ok ? u : null, "Wrong email or password");
        });
        route("GET", "/checkuser", c -> {
            return obj("success", c.user != null, "user", c.user == null ? null : publicUser(c.user));
        });
        route("POST", "/api/reset/pw", c -> {
            String email = str(c.body, "email");
            mState.getAsJsonArray("resets").add(email);
            return userByEmail(email) == null ? obj("success", false, "msg", "No account uses this email")
                    : obj("success", true, "msg", "We sent a link to reset your password to " + email);
        });
        route("PATCH", "/v2/me/password", c -> {
            if (!password(c).equals(str(c.body, "currentPassword", "oldPassword", "current", "password"))) return refuse(c, "Wrong password");
            c.user.addProperty("password", str(c.body, "newPassword", "new"));
            return obj("success", true);
        });
        route("PATCH", "/v2/me/email", c -> {
            String email = str(c.body, "email");
            if (!password(c).equals(str(c.body, "password"))) return refuse(c, "Wrong password");
            if (email == null || userByEmail(email) != null) return refuse(c, "This email can't be used");
            c.user.addProperty("email", email);
            return obj("success", true, "user", publicUser(c.user));
        });
        route("PATCH", "/v2/me/info", c -> {
            password(c);
            for (String[] k : new String[][]{{"firstName", "firstName", "first"}, {"lastName", "lastName", "last"},
                    {"gender", "gender", "genderApiValue"}, {"dateOfBirth", "dateOfBirth", "dateYear"}}) {
                String v = str(c.body, k[1], k[2]);
                if (v != null) c.user.addProperty(k[0], v);
            }
            c.user.addProperty("displayName", (str(c.user, "firstName") + " " + str(c.user, "lastName")).replace("null", "").trim());
            return obj("success", true, "user", publicUser(c.user));
        });
        route("GET", "/v2/info", c -> obj("ip", c.ex.getRemoteAddress().getAddress().getHostAddress(), "country", "US"));

        // catalogue
        route("GET", SITE + "/consumer", c -> mState.get("consumer"));
        route("GET", "/api/assets/([^/]+)/discover", c -> {
            JsonObject cat = mCatalogue.getAsJsonObject("categories").getAsJsonObject(c.path[0]);
            if (cat == null) return fail(c, 404, "No such category");
            JsonArray featured = new JsonArray(), channels = new JsonArray();
            for (JsonElement id : cat.getAsJsonArray("featured")) {
                JsonObject item = item(id.getAsString());
                featured.add(obj("channel", item.getAsJsonArray("channels").get(0), "video", item));
            }
            for (JsonElement id : cat.getAsJsonArray("channels")) {
                JsonObject ch = channel(id.getAsString());
                if (ch != null && (!"true".equals(c.query.get("onlyEnabledChannels")) || ch.get("enabled").getAsBoolean())) channels.add(ch);
            }
            return obj("categoryId", c.path[0], "featured", featured, "playlists", cat.has("playlists") ? cat.get("playlists") : new JsonArray(), "channels", channels);
        });
        route("GET", SITE + "/directories/([^/]+)/channels", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement item : mCatalogue.getAsJsonObject("consumer").getAsJsonObject("layout").getAsJsonArray("leftMenu")) {
                if (item.getAsJsonObject().get("_id").getAsString().equals(c.path[1])) {
                    for (JsonElement id : item.getAsJsonObject().getAsJsonArray("channels")) list.add(channel(id.getAsString()));
                }
            }
            return list;
        });
        route("GET", SITE + "/channels/([^/]+)", c -> found(c, channel(c.path[1])));
        route("GET", SITE + "/channels/([^/]+)/(videos|movies|live-events|series)", c -> {
            JsonArray list = new JsonArray();
            if (c.path[2].equals("series")) {
                for (JsonElement s : mCatalogue.getAsJsonArray("series")) {
                    if (has(s.getAsJsonObject().getAsJsonArray("channels"), c.path[1])) list.add(series(s.getAsJsonObject()));
                }
            } else {
                String type = c.path[2].equals("videos") ? "video" : c.path[2].equals("movies") ? "movie" : "liveEvent";
                for (JsonObject v : videos(type)) {
                    if (has(v.getAsJsonArray("channels"), c.path[1])) list.add(video(v));
                }
            }
            return page(c, list);
        });
        route("GET", SITE + "/dynamic-channels/(popular|recent|recommended)/(videos|movies)", c -> {
            List<JsonObject> list = videos(c.path[2].equals("videos") ? "video" : "movie");
            if (c.path[1].equals("recommended")) list.removeIf(v -> !v.has("recommended"));
            list.sort(Comparator.comparing((JsonObject v) -> c.path[1].equals("recent") ? v.get("published").getAsString()
                    : String.format("%09d", v.get("views").getAsInt() + likes(v.get("uid").getAsString()))).reversed());
            JsonArray items = new JsonArray();
            for (JsonObject v : list) items.add(video(v));
            return page(c, items);
        });
        route("GET", SITE + "/videos/([^/]+)", c -> found(c, item(c.path[1])));
        route("GET", SITE + "/videos-guid/([^/]+)", c -> found(c, item(c.path[1])));
        route("GET", SITE + "/movies/([^/]+)", c -> {
            JsonObject v = raw(c.path[1]);
            if (v == null || !v.get("type").getAsString().equals("movie")) return fail(c, 404, "No such movie");
            JsonObject movie = movieData(v), video = video(v);
            video.remove("movieData");
            movie.add("video", video);
            return movie;
        });
        route("GET", SITE + "/series/([^/]+)", c -> {
            JsonObject s = rawSeries(c.path[1]);
            return s == null ? fail(c, 404, "No such series") : movieData(s);
        });
        route("GET", SITE + "/series/([^/]+)/episodes", c -> {
            JsonObject s = rawSeries(c.path[1]);
            if (s == null) return fail(c, 404, "No such series");
            JsonArray seasons = new JsonArray();
            for (JsonElement season : s.getAsJsonArray("seasons")) {
                JsonArray episodes = new JsonArray();
                for (JsonElement id : season.getAsJsonObject().getAsJsonArray("episodes")) episodes.add(item(id.getAsString()));
                seasons.add(episodes);
            }
            return seasons;
        });
        route("GET", SITE + "/videos/([^/]+)/play-url", c -> {
            JsonObject v = raw(c.path[1]);
            if (v == null) return fail(c, 404, "No such video");
            String access = v.get("access").getAsString();
            JsonArray bundles = v.has("bundleIds") ? v.getAsJsonArray("bundleIds") : new JsonArray();
            boolean paid = access.equals("paid");
            if (mState.getAsJsonObject("youtube").has(str(v, "uid"))) return obj("success", true, "url", "false", "notCytero", true);
            if (paid && !ownsAny(c.user, bundles)) {
                return obj("success", false, "message", "Subscribe to watch this video", "paidAccess", true, "requiresLogin", c.user == null,
                        "bundleId", bundles.get(0), "bundleIds", bundles);
            }
            if (access.equals("requires login") && c.user == null) {
                return obj("success", false, "message", "Log in to watch this video", "requiresLogin", true);
            }
            boolean hls = v.has("hls") && v.get("hls").getAsBoolean();
            return obj("success", true, "url", media(v.get("uid").getAsString() + (hls ? ".m3u8" : ".mp4")), "type", hls ? "hls" : "mp4", "paidAccess", paid);
        });
        route("GET", SITE + "/assets/([^/]+)/epg", c -> {
            JsonArray channels = new JsonArray();
            long hour = 3600_000L, first = System.currentTimeMillis() / hour * hour - hour;
            JsonObject watched = c.user == null ? null : history(c.user).getAsJsonObject("liveChannel");
            for (JsonElement e : mCatalogue.getAsJsonObject("epg").getAsJsonArray("liveChannels")) {
                JsonObject lc = e.getAsJsonObject();
                String id = str(lc, "_id"), name = str(lc, "name");
                JsonArray entries = new JsonArray(), titles = lc.getAsJsonArray("programmes");
                for (int i = 0; i < titles.size(); i++) {
                    entries.add(obj("start", date(first + i * hour), "stop", date(first + (i + 1) * hour), "title", titles.get(i),
                            "category", lc.getAsJsonArray("categories").get(0), "description", titles.get(i).getAsString() + " on " + name));
                }
                channels.add(obj("_id", id, "name", name, "url", media(id + ".mp4"), "lastViewed", watched != null && watched.has(id),
                        "epg", obj("stop", date(first + titles.size() * hour), "entries", entries),
                        "siteOptions", obj("channelNumber", lc.get("channelNumber"), "categories", lc.get("categories")),
                        "thumbnails", obj("light", media(id + "-light.png"), "dark", media(id + "-dark.png"))));
            }
            return obj("_id", c.path[1], "id", c.path[1], "categories", mCatalogue.getAsJsonObject("epg").get("categories"), "liveChannels", channels);
        });

        // history, analytics, ratings, moments, sharing
        route("GET", ME + "/history-progress", c -> {
            password(c);
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : history(c.user).entrySet()) {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet()) list.add(s.getValue());
                o.add(e.getKey(), list);
            }
            return o;
        });
        route("POST", ME + "/history/([^/]+)/content/([^/]+)", c -> {
            password(c);
            String type = c.path[1], id = c.path[2];
            long progress = c.body.has("progress") ? c.body.get("progress").getAsLong() : 0;
            JsonObject v = raw(id);
            JsonObject state = progressState(c, id, type, progress, v);
            history(c.user).getAsJsonObject(history(c.user).has(type) ? type : "video").add(id, state);
            if (v != null && v.has("series")) {
                JsonObject s = progressState(c, id, "series", progress, v);
                s.addProperty("seriesId", v.get("series").getAsString());
                history(c.user).getAsJsonObject("series").add(v.get("series").getAsString(), s);
            }
            return obj("success", true);
        });
        route("POST", SITE + "/analytics/([^/]+)", c -> {
            JsonObject o = obj("kind", c.path[1], "site", c.path[0], "__site", c.query.get("__site"), "__source", c.query.get("__source"),
                    "deviceType", c.ex.getRequestHeaders().getFirst("device-type"), "userId", c.user == null ? null : str(c.user, "_id"), "body", c.body);
            mState.getAsJsonArray("analytics").add(o);
            return obj("success", true);
        });
        route("GET", "/api/rate/video/([^/]+)/([^/]+)", c -> {
            JsonElement r = mState.getAsJsonObject("ratings").get(c.path[0] + "|" + c.path[1]);
            return obj("_found", r == null ? 0 : 1, "isLike", r != null && r.getAsBoolean());
        });
        route("POST", "/api/rate/video/([^/]+)/([^/]+)", c -> {
            mState.getAsJsonObject("ratings").addProperty(c.path[0] + "|" + c.path[1], c.body.get("isLike").getAsInt() != 0);
            return obj("success", 1);
        });
        route("DELETE", "/api/rate/video/([^/]+)/([^/]+)", c -> {
            mState.getAsJsonObject("ratings").remove(c.path[0] + "|" + c.path[1]);
            return obj("success", 1);
        });
        route("GET", "/api/moments/([^/]+)", c -> {
            Map<Integer, JsonObject> groups = new java.util.TreeMap<>();
            for (JsonElement e : mState.getAsJsonArray("moments")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("video").getAsString().equals(c.path[0])) continue;
                JsonObject g = groups.computeIfAbsent(m.get("timemarker").getAsInt(), t -> obj("timemarker", t));
                if (!g.has("moments")) g.add("moments", new JsonArray());
                g.getAsJsonArray("moments").add(obj("_id", str(m, "_id"), "userId", str(m, "userId"), "tag", str(m, "tag")));
            }
            JsonArray list = new JsonArray();
            groups.values().forEach(list::add);
            return list;
        });
        route("POST", "/api/moments/([^/]+)/([^/]+)", c -> {
            String id = "mo-" + (++mNextId), marker = str(c.body, "timemarker", "timeMarker");
            if (marker == null || str(c.body, "tag") == null) return fail(c, 400, "timemarker and tag are required");
            mState.getAsJsonArray("moments").add(obj("_id", id, "video", c.path[0], "userId", c.path[1], "timemarker", Long.parseLong(marker), "tag", str(c.body, "tag")));
            return obj("id", id);
        });
        route("POST", "/api/gifs/video/([^/]+)", c -> {
            String key = c.path[0] + "-" + str(c.body, "start");
            JsonObject gifs = mState.getAsJsonObject("gifs");
            int tries = gifs.has(key) ? gifs.get(key).getAsInt() + 1 : 1;
            gifs.addProperty(key, tries);
            if (tries <= mState.get("gifFailures").getAsInt()) return fail(c, 503, "The GIF is being made");
            return obj("result", "Success", "isProcessed", true, "filepath", media("gif/" + key + ".gif"), "video_uid", c.path[0],
                    "startTime", c.body.get("start").getAsInt(), "endTime", c.body.get("end").getAsInt());
        });
        route("GET", "/api/shorten/(.+)", c -> {
            JsonObject urls = mState.getAsJsonObject("shortUrls");
            String code = Integer.toString(urls.size() + 1, 36);
            urls.addProperty(code, c.path[0]);
            return obj("long_url", c.path[0], "url", baseUrl() + "/s/" + code);
        });
        route("GET", "/s/([^/]+)", c -> {
            JsonElement url = mState.getAsJsonObject("shortUrls").get(c.path[0]);
            if (url == null) return fail(c, 404, "No such link");
            c.ex.getResponseHeaders().add("Location", url.getAsString());
            c.status = 302;
            return null;
        });

        // billing: receipts are kept, nothing gets paid
        route("POST", "/api/payment/subscribe", c -> {
            mState.getAsJsonArray("receipts").add(obj("userId", c.user == null ? null : str(c.user, "_id"), "receipt", c.body));
            return new JsonObject();
        });
        route("POST", "/api/payment/unsubscribe", c -> {
            password(c);
            for (JsonElement p : purchases(c.user)) {
                if (str(p.getAsJsonObject(), "_id").equals(str(c.body, "purchaseId"))) p.getAsJsonObject().addProperty("status", "canceled");
            }
            return obj("success", true);
        });
        route("GET", "/api/payment/purchasedbundles", c -> {
            JsonArray items = new JsonArray();
            for (JsonElement p : purchases(c.user)) {
                JsonObject b = find("bundles", "_id", str(p.getAsJsonObject(), "bundleId")).deepCopy();
                b.add("purchase", p);
                items.add(b);
            }
            return obj("items", items);
        });
        route("GET", "/api/payment/nonpurchasedbundles(?:/coupon/([^/]+))?", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : mCatalogue.getAsJsonArray("bundles")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                JsonArray id = new JsonArray();
                id.add(b.get("_id"));
                if (ownsAny(c.user, id)) continue;
                if (c.path[0] != null && b.has("coupons") && b.getAsJsonObject("coupons").has(c.path[0])) {
                    b.add("discountedPrice", b.getAsJsonObject("coupons").get(c.path[0]));
                }
                b.remove("coupons");
                list.add(b);
            }
            return list;
        });

        // TV codes (second screen)
        route("POST", SITE + "/second-screens", c -> {
            String code = Integer.toString(100000 + mRandom.nextInt(900000));
            mState.getAsJsonObject("screens").add(str(c.body, "deviceId"), obj("code", code, "deviceType", str(c.body, "deviceType"), "site", c.path[0]));
            return obj("code", code, "deviceId", str(c.body, "deviceId"));
        });
        route("POST", SITE + "/second-screens/activate", c -> {
            password(c);
            return confirmTvCode(String.valueOf(str(c.body, "code")), str(c.user, "email")) ? obj("success", true) : fail(c, 404, "Unknown code");
        });
        route("GET", SITE + "/check-second-screen/([^/]+)", c -> {
            JsonObject screen = mState.getAsJsonObject("screens").getAsJsonObject(c.path[1]);
            if (screen == null || !screen.has("userId")) return fail(c, 401, "Not logged in");
            JsonObject user = users().getAsJsonObject(str(screen, "userId"));
            JsonObject o = login(c, user, null);
            o.addProperty("deviceId", c.path[1]);
            return o;
        });
        route("POST", SITE + "/second-screens/([^/]+)/logout", c -> {
            JsonObject screen = mState.getAsJsonObject("screens").getAsJsonObject(c.path[1]);
            if (screen != null) screen.remove("userId");
            return null;
        });

        // search service (the app's ElasticSearchApi): both calls POST here with a template id
        route("POST", "/_search/template", c -> {
            if (c.ex.getRequestHeaders().getFirst("Authorization") == null) {
                c.ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"search\"");
                return fail(c, 401, "Authentication required");
            }
            return search(str(c.body, "id"), c.body.getAsJsonObject("params"));
        });

        // placeholder media: images, GIFs and video files
        route("GET", "/media/(.+)", c -> c.path[0].endsWith(".m3u8") ? hls(c.path[0]).getBytes(StandardCharsets.UTF_8)
                : c.path[0].endsWith(".png") ? PNG : c.path[0].endsWith(".gif") ? GIF : MP4);
    }

    // ---- search ----

    private JsonObject search(String template, JsonObject params) {
        String q = params.has("query_string") && !params.get("query_string").isJsonNull() ? params.get("query_string").getAsString().toLowerCase(Locale.US) : "";
        JsonArray hits = new JsonArray();
        if ("seriesTemplate".equals(template)) {
            for (JsonElement e : mCatalogue.getAsJsonArray("series")) {
                JsonObject s = e.getAsJsonObject(), m = movieData(s), src = new JsonObject();
                if (!matches(s, q)) continue;
                for (String k : new String[]{"mpaa", "poster", "genres", "extras", "creators", "directors", "cast", "seasons"}) src.add(k, m.get(k));
                for (String k : new String[]{"Uid", "Title", "Description", "Background"}) src.add("series" + k, m.get(k.toLowerCase(Locale.US)));
                hits.add(hit(str(s, "uid"), "cytero.series", src));
            }
        } else if ("momentsTemplate".equals(template)) {
            for (JsonElement e : mState.getAsJsonArray("moments")) {
                JsonObject m = e.getAsJsonObject(), v = raw(str(m, "video"));
                if (v == null || !str(m, "tag").toLowerCase(Locale.US).contains(q)) continue;
                JsonObject video = video(v), src = obj("timemarker", m.get("timemarker").getAsInt(), "tag", str(m, "tag"), "userId", str(m, "userId"),
                        "videoThumbnail", media(str(v, "uid") + ".png"), "channelThumbnail", media("channel.png"), "publishedDate", str(v, "published"));
                src.add("videoId", video.get("_id"));
                JsonArray inner = new JsonArray();
                inner.add(hit(str(v, "uid"), "cytero.videos", video));
                JsonObject h = hit(str(m, "_id"), "cytero.moments", src);
                h.add("inner_hits", obj("cytero.videos", obj("hits", obj("hits", inner))));
                hits.add(h);
            }
        } else {
            String type = "moviesTemplate".equals(template) ? "movie" : "video";
            for (JsonObject v : videos(type)) {
                if (!matches(v, q)) continue;
                JsonObject video = video(v);
                hits.add(hit(GSON.toJson(video.get("_id")), "cytero.videos", video));
            }
        }
        int from = params.has("from") ? params.get("from").getAsInt() : 0, size = params.has("size") ? params.get("size").getAsInt() : 20;
        JsonArray pageHits = new JsonArray();
        for (int i = from; i < Math.min(hits.size(), from + size); i++) pageHits.add(hits.get(i));
        return obj("hits", obj("total", hits.size(), "hits", pageHits));
    }

    private static boolean matches(JsonObject item, String q) {
        return (str(item, "title") + " " + str(item, "description")).toLowerCase(Locale.US).contains(q);
    }

    private static JsonObject hit(String id, String type, JsonObject source) {
        return obj("_id", id, "_type", type, "_source", source);
    }

    // ---- catalogue in the app's shapes ----

    /** A video, movie, episode or live event in VideoItem's shape. */
    private JsonObject video(JsonObject v) {
        String uid = str(v, "uid"), type = str(v, "type"), published = str(v, "published");
        int sec = v.get("duration").getAsInt();
        JsonObject thumbs = new JsonObject();
        for (String k : new String[]{"default", "medium", "high", "standard", "maxres"}) thumbs.addProperty(k, media(uid + ".png"));
        String youtubeId = str(mState.getAsJsonObject("youtube"), uid);
        JsonObject o = obj("uid", uid, "id", uid, "_id", youtubeId == null ? obj("uid", uid, "source", "Cytero") : obj("uid", youtubeId, "source", "Youtube"), "title", str(v, "title"), "description", str(v, "description"),
                "type", type, "channels", v.get("channels"), "duration", sec * 1000L, "contentDetails", obj("duration", sec),
                "accessType", str(v, "access"), "paidAccess", "paid".equals(str(v, "access")), "createdAt", published,
                "metadata", obj("publishedDate", published, "thumbnails", thumbs, "channelThumbnails", obj("default", media("channel.png"))),
                "videoCategory", v.has("category") ? obj("uid", str(v, "category").toLowerCase(Locale.US), "name", str(v, "category")) : null);
        if (type.equals("movie")) {
            o.add("movieData", movieData(v));
            o.addProperty("poster", media(uid + "-poster.png"));
            o.addProperty("background", media(uid + "-background.png"));
        }
        if (v.has("series")) o.add("series", obj("id", str(v, "series"), "seriesUid", str(v, "series"), "episode", v.get("episode").getAsInt()));
        if (v.has("startInHours")) {
            long start = System.currentTimeMillis() / 3600_000L * 3600_000L + v.get("startInHours").getAsLong() * 3600_000L;
            o.addProperty("start", date(start));
            o.addProperty("ended", start + sec * 1000L < System.currentTimeMillis());
        }
        return o;
    }

    /** A movie or series in MovieData's shape (no video). */
    private JsonObject movieData(JsonObject v) {
        String uid = str(v, "uid");
        JsonObject o = obj("uid", uid, "title", str(v, "title"), "description", str(v, "description"), "mpaa", str(v, "mpaa"),
                "poster", media(uid + "-poster.png"), "background", media(uid + "-background.png"), "releaseYear", v.get("releaseYear").getAsInt());
        for (String k : new String[]{"genres", "extras", "creators", "directors", "cast"}) o.add(k, v.get(k));
        o.add("channels", v.get("channels"));
        if (v.has("seasons")) {
            JsonArray seasons = new JsonArray();
            int n = 0;
            for (JsonElement s : v.getAsJsonArray("seasons")) {
                seasons.add(obj("title", str(s.getAsJsonObject(), "title"), "description", str(s.getAsJsonObject(), "description"), "poster", media(uid + "-s" + (++n) + ".png")));
            }
            o.add("seasons", seasons);
        }
        return o;
    }

    /** A series as an entry of a channel's series page (read as SeriesVideoItem and MovieData). */
    private JsonObject series(JsonObject s) {
        JsonObject o = movieData(s);
        o.addProperty("id", str(s, "uid"));
        o.addProperty("type", "series");
        return o;
    }

    private JsonObject channel(String id) {
        JsonObject ch = find("channels", "_id", id);
        if (ch != null) {
            JsonObject o = ch.deepCopy();
            o.addProperty("thumbnail", media(id + "-logo.png"));
            o.addProperty("artwork", media(id + "-artwork.png"));
            o.addProperty("showLogo", true);
            o.addProperty("showArtwork", true);
            boolean series = "series".equals(str(ch, "contentType"));
            o.add("searchOptions", obj("showMovies", !series, "showSeries", series, "showVideos", !series, "showMoments", !series));
            return o;
        }
        JsonElement dynamic = mCatalogue.getAsJsonObject("dynamicChannels").get(id);
        return dynamic == null ? null : obj("_id", id, "channelId", id.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US),
                "name", dynamic.getAsString(), "type", id, "contentType", id.endsWith("Movies") ? "movies" : "any", "enabled", true);
    }

    /** A catalogue item by uid in the app's shape: a video of any type or a series. */
    private JsonObject item(String uid) {
        JsonObject v = raw(uid), s = rawSeries(uid);
        return v != null ? video(v) : s != null ? series(s) : null;
    }

    /** The catalogue entry of this list whose key holds this id, or null. */
    private JsonObject find(String list, String key, String id) {
        for (JsonElement e : mCatalogue.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject raw(String uid) {
        return find("videos", "uid", uid);
    }

    private JsonObject rawSeries(String uid) {
        return find("series", "uid", uid);
    }

    private List<JsonObject> videos(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mCatalogue.getAsJsonArray("videos")) {
            if (str(e.getAsJsonObject(), "type").equals(type)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Zero-based paging by page/pageSize, in VideoItems' shape. */
    private static JsonObject page(Call c, JsonArray all) {
        int page = Integer.parseInt(c.query.getOrDefault("page", "0")), size = Math.max(1, Integer.parseInt(c.query.getOrDefault("pageSize", "20")));
        JsonArray items = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) items.add(all.get(i));
        return obj("page", page, "itemsPerPage", size, "totalPages", (all.size() + size - 1) / size, "items", items);
    }

    // ---- users, history, purchases ----

    private JsonObject users() {
        return mState.getAsJsonObject("users");
    }

    private JsonObject userByEmail(String email) {
        for (Map.Entry<String, JsonElement> e : users().entrySet()) {
            if (e.getValue().getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) return e.getValue().getAsJsonObject();
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.add("id", u.get("_id"));
        return o;
    }

    /** Answers a login: success sets a new session cookie, failure answers the message. */
    private JsonObject login(Call c, JsonObject user, String failure) {
        if (user == null) return obj("success", false, "msg", failure);
        String token = UUID.randomUUID().toString();
        mState.getAsJsonObject("sessions").addProperty(token, str(user, "_id"));
        c.ex.getResponseHeaders().add("Set-Cookie", "sid=" + token + "; Path=/; HttpOnly");
        return obj("success", true, "msg", "Welcome", "user", publicUser(user));
    }

    /** The caller's password; refuses the call (401) when no one is logged in. */
    private static String password(Call c) {
        if (c.user == null) throw new IllegalStateException("401");
        return str(c.user, "password");
    }

    private JsonObject history(JsonObject user) {
        JsonObject all = mState.getAsJsonObject("history");
        if (!all.has(str(user, "_id"))) {
            JsonObject h = new JsonObject();
            for (String k : new String[]{"video", "movie", "episode", "series", "liveChannel"}) h.add(k, new JsonObject());
            all.add(str(user, "_id"), h);
        }
        return all.getAsJsonObject(str(user, "_id"));
    }

    private JsonObject progressState(Call c, String id, String type, long progress, JsonObject v) {
        String now = date(System.currentTimeMillis());
        return obj("_id", "h-" + (++mNextId), "id", id, "progress", progress, "userId", str(c.user, "_id"), "site", c.path[0], "type", type,
                "finished", v != null && progress >= v.get("duration").getAsLong() - 10, "createdAt", now, "updatedAt", now,
                "deviceType", c.ex.getRequestHeaders().getFirst("device-type"), "source", c.query.get("__source"));
    }

    private JsonArray purchases(JsonObject user) {
        JsonElement list = user == null ? null : mState.getAsJsonObject("purchases").get(str(user, "_id"));
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private boolean ownsAny(JsonObject user, JsonArray bundleIds) {
        for (JsonElement p : purchases(user)) {
            if (!"canceled".equals(str(p.getAsJsonObject(), "status")) && bundleIds.contains(p.getAsJsonObject().get("bundleId"))) return true;
        }
        return false;
    }

    private int likes(String uid) {
        int n = 0;
        for (Map.Entry<String, JsonElement> r : mState.getAsJsonObject("ratings").entrySet()) {
            if (r.getKey().startsWith(uid + "|") && r.getValue().getAsBoolean()) n++;
        }
        return n;
    }

    // ---- HTTP plumbing ----

    private void route(String method, String path, Handler handler) {
        mRoutes.add(new Object[]{method, Pattern.compile(path), handler});
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.ex = ex;
        Object answer;
        try {
            String rawQuery = ex.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                c.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            c.body = readBody(ex);
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            for (String cookie : cookies == null ? new ArrayList<String>() : cookies) {
                for (String part : cookie.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    JsonElement id = kv[0].equals("sid") && kv.length > 1 ? mState.getAsJsonObject("sessions").get(kv[1]) : null;
                    if (id != null) c.user = users().getAsJsonObject(id.getAsString());
                }
            }
            answer = dispatch(c, ex.getRequestMethod(), ex.getRequestURI().getRawPath());
        } catch (IllegalStateException e) {
            if (!"401".equals(e.getMessage())) e.printStackTrace();
            answer = "401".equals(e.getMessage()) ? fail(c, 401, "Log in first") : fail(c, 500, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail(c, 500, e.toString());
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer == null ? new byte[0] : GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        ex.getResponseHeaders().set("Content-Type", !(answer instanceof byte[]) ? "application/json; charset=utf-8"
                : path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4");
        ex.sendResponseHeaders(c.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(Call c, String method, String rawPath) throws Exception {
        boolean pathKnown = false;
        for (Object[] r : mRoutes) {
            Matcher m = ((Pattern) r[1]).matcher(rawPath);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r[0].equals(method)) continue;
            c.path = new String[m.groupCount()];
            for (int i = 0; i < c.path.length; i++) c.path[i] = m.group(i + 1) == null ? null : decode(m.group(i + 1).replace("+", "%2B"));
            return ((Handler) r[2]).handle(c);
        }
        return fail(c, pathKnown ? 405 : 404, "No route for " + method + " " + rawPath);
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject body = new JsonObject();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
                String[] kv = pair.split("=", 2);
                body.addProperty(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        } else if (text.startsWith("{")) {
            body = new JsonParser().parse(text).getAsJsonObject();
        }
        return body;
    }

    private static JsonObject loadCatalogue() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            in = Files.newInputStream(new File(System.getProperty("user.dir"), "stubs/servers/stubs/backend/catalogue.json").toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    // ---- small JSON helpers ----

    /** An HLS video: the master playlist (one variant, English and German subtitles) or a playlist of the variant or subtitles: two 30 s segments. */
    private static String hls(String name) {
        String base = name.substring(name.lastIndexOf('/') + 1, name.length() - ".m3u8".length());
        if (base.matches(".+-(720|en|de)")) {
            return "#EXTM3U\n#EXT-X-TARGETDURATION:30\n#EXTINF:30.0,\n" + base + ".ts\n#EXTINF:30.0,\n" + base + ".ts\n#EXT-X-ENDLIST\n";
        }
        return "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",URI=\"" + base + "-en.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"" + base + "-de.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,SUBTITLES=\"subs\"\n" + base + "-720.m3u8\n";
    }

    private String media(String name) {
        return baseUrl() + "/media/" + name;
    }

    private static JsonObject fail(Call c, int status, String message) {
        c.status = status;
        return obj("success", false, "message", message);
    }

    /** A refused account change: HTTP 400 with the reason in msg, as the edit dialogs read it. */
    private static JsonObject refuse(Call c, String message) {
        c.status = 400;
        return obj("success", false, "msg", message);
    }

    private static JsonObject found(Call c, JsonObject o) {
        return o != null ? o : fail(c, 404, "Not found");
    }

    private static boolean has(JsonArray array, String value) {
        return array != null && array.contains(new com.google.gson.JsonPrimitive(value));
    }

    /** An object from key/value pairs (nulls are left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    /** The first of these keys that holds a value, as a string; null when none does. */
    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o == null ? null : o.get(k);
            if (e != null && !e.isJsonNull()) return e.getAsString();
        }
        return null;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
