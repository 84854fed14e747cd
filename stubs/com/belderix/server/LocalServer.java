// Stand-in for the app's servers (the NetConfig and Urls endpoints, the ping URLs and the static
// file host) and for WeChat's OAuth API (the WeChat login): a small HTTP server on 127.0.0.1 that
// keeps what it is sent in its folder and answers from what it has there. Runs and tests point the
// app at it with -Diyd.server=url().
package com.belderix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler per path; add(path, handler) adds another. Files under the folder are served as
 * they are at any other path.
 */
public class LocalServer {

    /** One endpoint: answers a request from what is stored in the folder. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        /** The URL's own parameters (where the app's common parameters go), before a form's. */
        public final Map<String, String> query = new HashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(headers.get("content-encoding"))) {
                in = new GZIPInputStream(in);
            }
            body = readAll(in);
            parse(exchange.getRequestURI().getRawQuery());
            query.putAll(params);
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public final File root;
    private final HttpServer server;

    /** A server keeping its data in root, on a free port of 127.0.0.1; start() starts it. */
    public LocalServer(File root) throws IOException {
        this.root = root;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        add("/", this::file);
        add("/ping", this::ping);
        add("/statistics", this::statistics);
        add("/notice", this::notices);
        add("/app/update", this::update);
        add("/app/versionCheck", this::versionCheck);
        add("/read/time", r -> keep("read/time", r.params.get("time")));
        add("/read/chapter", r -> keep("read/chapter", r.params.get("readNum")));
        add("/book/catalog", this::catalog);
        add("/book/chapter", this::chapter);
        add("/device/info", this::deviceInfo);
        add("/user/register", this::register);
        add("/user/info", this::userInfo);
        add("/user/login", this::login);
        add("/user/member", this::member);
        add("/user/apps", r -> keep("users/apps.json", r.params.get("apps")));
        add("/bookcity", this::page);
        add("/category", this::page);
        add("/comment", this::comment);
        add("/knowledge/list", this::knowledge);
        add("/api", this::api);
        add("/agent/openRequest.do", this::adView);
        add("/v10/getad", this::shenmi);
        add("/ad/inmobi", this::inMobi);
        add("/index/image/get", r -> adImage("tuia", 480, 800));
        add("/api.php", this::luomi);
        add("/videotrans.php", this::luomi);
        add("/ad/image", r -> adImage(r.params.get("source"), Integer.parseInt(r.params.get("w")), Integer.parseInt(r.params.get("h"))));
        add("/ad/report", this::adReport);
        add("/ad/landing", this::adLanding);
        add("/hao/open.php", this::promotion);
        add("/hao/stat.php", this::promotionEvent);
        add("/amusement/list", this::amusementList);
        add("/billing/services", this::billing);
        add("/pay/google/verify", this::googleVerify);
        add("/GetSmsContent", this::smsContent);
        add("/Billing", this::carrierBilling);
        add("/share/statistics", this::shareStatistic);
        add("/sns/oauth2/access_token", this::wechatToken);
        add("/sns/userinfo", this::wechatUser);
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to set as iyd.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void add(String path, final Endpoint endpoint) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = endpoint.handle(new Request(exchange));
                } catch (Exception e) {
                    reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        });
    }

    /** The stored file at a path under the folder. */
    public File file(String path) {
        return new File(root, path);
    }

    public String read(String path) throws IOException {
        File file = file(path);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public void write(String path, String text) throws IOException {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void write(String path, byte[] data) throws IOException {
        File file = file(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    // ---- endpoints ----

    private Reply file(Request r) throws IOException {
        File file = file(r.path);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            return Reply.notFound();
        }
        return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** A web page of the app: the stored pages/<path>.html, as HTML. */
    private Reply page(Request r) throws IOException {
        String html = read("pages" + r.path + ".html");
        return html == null ? Reply.notFound() : new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A comment on id (and chapterId, if any), added as a line of comments/<id>. */
    private synchronized Reply comment(Request r) throws IOException, JSONException {
        String id = new File(r.params.getOrDefault("id", "")).getName();
        String kept = read("comments/" + id);
        write("comments/" + id, (kept == null ? "" : kept) + new JSONObject(r.params) + "\n");
        return Reply.json(new JSONObject().put("flag", 1));
    }

    /** A page (page from 1, size items) of the knowledge of a kind, from knowledge/<kind>.json (none when nothing is kept). */
    private synchronized Reply knowledge(Request r) throws IOException, JSONException {
        String kept = read("knowledge/" + new File(r.params.getOrDefault("kind", "")).getName() + ".json");
        JSONArray all = kept == null ? new JSONArray() : new JSONArray(kept);
        int size = Integer.parseInt(r.params.getOrDefault("size", "10"));
        int from = (Integer.parseInt(r.params.getOrDefault("page", "1")) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.length()); i++) {
            list.put(all.get(i));
        }
        return Reply.json(new JSONObject().put("list", list));
    }

    /** Counts the pings it gets. */
    private synchronized Reply ping(Request r) throws IOException, JSONException {
        String count = read("pings");
        int n = count == null ? 1 : Integer.parseInt(count.trim()) + 1;
        write("pings", String.valueOf(n));
        return Reply.json(new JSONObject().put("flag", 1).put("pings", n));
    }

    private synchronized Reply keep(String path, String value) throws IOException, JSONException {
        if (value == null) {
            return new Reply(400, "text/plain", "missing value".getBytes(StandardCharsets.UTF_8));
        }
        write(path, value);
        return Reply.json(new JSONObject().put("flag", 1));
    }

    /** Each record of the batch's "data" goes on a line of statistics/received, with the batch's other fields. */
    private synchronized Reply statistics(Request r) throws IOException, JSONException {
        JSONObject batch = new JSONObject(r.text());
        JSONArray data = new JSONArray(batch.getString("data"));
        StringBuilder lines = new StringBuilder(read("statistics/received") == null ? "" : read("statistics/received"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject record = data.getJSONObject(i);
            for (java.util.Iterator<String> keys = batch.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"data".equals(key)) {
                    record.put(key, batch.get(key));
                }
            }
            lines.append(record).append('\n');
        }
        write("statistics/received", lines.toString());
        return Reply.json(new JSONObject().put("flag", 1).put("received", data.length()));
    }

    /** The notices kept as notices/*.json. */
    private Reply notices(Request r) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        File[] files = file("notices").listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                list.put(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            }
        }
        String adList = read("ad/list.json");
        return Reply.json(new JSONObject().put("notices", list).put("adlist", adList == null ? new JSONArray() : new JSONArray(adList))
                .put("ads", adSettings()));
    }

    /**
     * The ads of the app's slots kept as ad/settings.json: AdModel's fields (adId, position, adUrl,
     * action, description, target_url, download_url, expiredate, skip, staytime); a URL starting
     * with "/" is this server's.
     */
    private JSONArray adSettings() throws IOException, JSONException {
        String kept = read("ad/settings.json");
        JSONArray ads = kept == null ? new JSONArray() : new JSONArray(kept);
        for (int i = 0; i < ads.length(); i++) {
            for (String key : new String[]{"adUrl", "target_url", "download_url"}) {
                String value = ads.getJSONObject(i).optString(key);
                if (value.startsWith("/")) {
                    ads.getJSONObject(i).put(key, url() + value);
                }
            }
        }
        return ads;
    }

    /**
     * The release kept as app/release.json (build, cmd, desc, title) with its APK
     * app/BeldeRix_<build>.apk: offered (flag 1, with the APK's md5, size and URL) when newer
     * than the installed build, the "build" of the app's common parameters in the URL (the form's
     * "build" is the one last offered).
     */
    private Reply update(Request r) throws Exception {
        String release = read("app/release.json");
        int clientBuild = Integer.parseInt(r.query.getOrDefault("build", "0"));
        if (release == null) {
            return Reply.json(new JSONObject().put("flag", 0));
        }
        JSONObject info = new JSONObject(release);
        int build = info.getInt("build");
        File apk = file("app/BeldeRix_" + build + ".apk");
        if (build <= clientBuild || !apk.isFile()) {
            return Reply.json(new JSONObject().put("flag", 0));
        }
        byte[] data = Files.readAllBytes(apk.toPath());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            md5.append(String.format("%02x", b));
        }
        JSONObject patch = new JSONObject().put("md5", md5).put("url", url() + "/app/" + apk.getName())
                .put("cmd", info.optString("cmd", "optional")).put("desc", info.optString("desc"))
                .put("size", String.valueOf(data.length)).put("build", build);
        return Reply.json(new JSONObject().put("flag", 1).put("title", info.optString("title")).put("patch", patch));
    }

    /** The gift page for users upgrading from an old version, kept as app/activity.json. */
    private Reply versionCheck(Request r) throws IOException, JSONException {
        String activity = read("app/activity.json");
        JSONObject json = activity == null ? new JSONObject() : new JSONObject(activity);
        return Reply.json(new JSONObject().put("activityUrl", json.optString("activityUrl"))
                .put("activityTitle", json.optString("activityTitle"))
                .put("activityButton", json.optString("activityButton")));
    }

    /** The catalogue kept as catalog/<resourceId>.json. */
    private Reply catalog(Request r) throws IOException {
        String catalog = read("catalog/" + new File(r.params.getOrDefault("resourceId", "")).getName() + ".json");
        return catalog == null ? Reply.notFound() : new Reply(200, "application/json; charset=UTF-8", catalog.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A chapter kept as chapters/<bookId>/<chapterId>.txt, for a chapter its catalogue marks free
     * (isFree 1) or that the user bought (billing/bought/<user>/<bookId>, a chapter id a line);
     * 402 for one not bought, 404 for one not kept.
     */
    private Reply chapter(Request r) throws IOException, JSONException {
        String bookId = new File(r.params.getOrDefault("bookId", "")).getName();
        String chapterId = new File(r.params.getOrDefault("chapterId", "")).getName();
        String text = read("chapters/" + bookId + "/" + chapterId + ".txt");
        if (text == null) {
            return Reply.notFound();
        }
        for (JSONObject chapter : chapters(bookId)) {
            if (chapter.optString("cId").equals(chapterId) && chapter.optInt("isFree") != 1
                    && !bought(r.params.get("user_id"), bookId).contains(chapterId)) {
                return new Reply(402, "text/plain; charset=UTF-8", "未购买".getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The chapters of the catalogue kept as catalog/<bookId>.json ({chapter: [{cId, cName, isFree}]}). */
    private List<JSONObject> chapters(String bookId) throws IOException, JSONException {
        String catalog = read("catalog/" + new File(bookId).getName() + ".json");
        JSONArray list = catalog == null ? null : new JSONObject(catalog).optJSONArray("chapter");
        List<JSONObject> chapters = new ArrayList<JSONObject>();
        for (int i = 0; list != null && i < list.length(); i++) {
            chapters.add(list.getJSONObject(i));
        }
        return chapters;
    }

    private String boughtPath(String user, String bookId) {
        return "billing/bought/" + new File(String.valueOf(user)).getName() + "/" + new File(bookId).getName();
    }

    private List<String> bought(String user, String bookId) throws IOException {
        String lines = read(boughtPath(user, bookId));
        return lines == null ? new ArrayList<String>() : java.util.Arrays.asList(lines.split("\n"));
    }

    /** The device info (gzip, then Base64) unpacked and kept as device/<n>.json. */
    private synchronized Reply deviceInfo(Request r) throws IOException, JSONException {
        byte[] zipped = Base64.getDecoder().decode(r.params.get("deviceInfo"));
        String json = new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(zipped))), StandardCharsets.UTF_8);
        File[] kept = file("device").listFiles();
        int n = kept == null ? 1 : kept.length + 1;
        write("device/" + n + ".json", new JSONObject(json).toString());
        return Reply.json(new JSONObject().put("flag", 1));
    }

    /** A new user: the next id, with what the client sent kept as users/<id>.json. */
    private synchronized Reply register(Request r) throws IOException, JSONException {
        File[] users = file("users").listFiles((dir, name) -> name.matches("\\d+\\.json"));
        long id = 10001 + (users == null ? 0 : users.length);
        write("users/" + id + ".json", new JSONObject(r.params).put("userId", String.valueOf(id)).toString());
        return Reply.json(new JSONObject().put("userId", String.valueOf(id)));
    }

    /**
     * A platform login (type, open_id and the profile): the user kept for that platform and open
     * id in logins/<type>/<open_id>, registered on its first login, answered by id.
     */
    private synchronized Reply login(Request r) throws IOException, JSONException {
        String type = r.params.get("type");
        String openId = r.params.get("open_id");
        if (type == null || openId == null) {
            return new Reply(400, "text/plain", "missing type or open_id".getBytes(StandardCharsets.UTF_8));
        }
        String path = "logins/" + new File(type).getName() + "/" + new File(openId).getName();
        String id = read(path);
        if (id == null) {
            id = new JSONObject(new String(register(r).body, StandardCharsets.UTF_8)).getString("userId");
            write(path, id);
        }
        return Reply.json(new JSONObject().put("userId", id));
    }

    /** A known user's stored record; an unknown one is not found. */
    private Reply userInfo(Request r) throws IOException {
        String user = read("users/" + new File(r.params.getOrDefault("userId", "")).getName() + ".json");
        return user == null ? Reply.notFound() : new Reply(200, "application/json; charset=UTF-8", user.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A kept user's member state: a member while memberExpire (seconds) of users/<id>.json is
     * later than now; an unknown user is not found.
     */
    private Reply member(Request r) throws IOException, JSONException {
        String user = read("users/" + new File(r.params.getOrDefault("userId", "")).getName() + ".json");
        if (user == null) {
            return Reply.notFound();
        }
        long expire = new JSONObject(user).optLong("memberExpire");
        return Reply.json(new JSONObject().put("member", expire > System.currentTimeMillis() / 1000).put("expire", expire));
    }

    /**
     * The book-city API, by "tag": bookInfo answers the book kept as book/<bookId>.json; 180 is
     * the note sync; 147, 177, 179 and 153 are the syncs of the shelf's books, its
     * classifications, the bookmarks and the reading positions.
     */
    private Reply api(Request r) throws Exception {
        String tag = r.params.getOrDefault("tag", "");
        if ("bookInfo".equals(tag)) {
            String book = read("book/" + new File(r.params.getOrDefault("bookId", "")).getName() + ".json");
            return book == null ? Reply.notFound() : Reply.json(new JSONObject().put("book", new JSONObject(book)));
        }
        if (tag.matches("147|177|179|153")) {
            return shelfSync(r, tag);
        }
        return "180".equals(tag) ? noteSync(r) : Reply.notFound();
    }

    /**
     * The user's rows of one sync kind kept in sync<tag>/<user>.json, each with the version it last
     * changed in: each row sent is laid over the one it matches (147 by bookId, 153 by resourceId,
     * 179 by resourceId, chapterId and position; 177 by extIntA, the server's id of a
     * classification, or a new one's name, and a new one is given an id) under the next version,
     * as deleted when its action is "del", else as added; the rows changed after the client's
     * cliSynVersion are answered with the server's version.
     */
    private synchronized Reply shelfSync(Request r, String tag) throws Exception {
        String user = new File(r.params.getOrDefault("user", "")).getName();
        if (user.isEmpty()) {
            return missingUser();
        }
        String path = "sync" + tag + "/" + user + ".json";
        JSONObject store = loadStore(path, "rows");
        JSONArray rows = store.getJSONArray("rows");
        JSONArray sent = new JSONArray(r.params.getOrDefault("data", "[]"));
        if (sent.length() > 0) {
            int version = store.getInt("version") + 1;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject row = sent.getJSONObject(i);
                int index = rows.length();
                for (int j = 0; j < rows.length(); j++) {
                    if (sameRow(tag, row, rows.getJSONObject(j))) {
                        index = j;
                    }
                }
                JSONObject stored = index < rows.length() ? rows.getJSONObject(index) : new JSONObject();
                for (java.util.Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    stored.put(key, row.get(key));
                }
                if ("177".equals(tag) && stored.optInt("extIntA") == 0) {
                    stored.put("extIntA", index + 1);
                }
                stored.put("status", "del".equals(row.optString("action")) ? "deleted" : "added").put("version", version);
                rows.put(index, stored);
            }
            store.put("version", version);
            write(path, store.toString());
        }
        JSONArray changed = changedSince(rows, r);
        return Reply.json(new JSONObject().put("status", "ok").put("serSynVersion", store.getInt("version")).put("data", changed));
    }

    private static boolean sameRow(String tag, JSONObject sent, JSONObject kept) {
        if ("177".equals(tag)) {
            return sent.optInt("extIntA") != 0 ? sent.optInt("extIntA") == kept.optInt("extIntA")
                    : sent.optString("name").equals(kept.optString("name")) && !"deleted".equals(kept.optString("status"));
        }
        String[] keys = "147".equals(tag) ? new String[]{"bookId"} : "153".equals(tag) ? new String[]{"resourceId"}
                : new String[]{"resourceId", "chapterId", "position"};
        for (String key : keys) {
            if (!sent.optString(key).equals(kept.optString(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The user's notes kept in notes/<user>.json, each with the version it last changed in: the
     * client's notes are taken in (a new one gets a uuid; "add" keeps it as added, any other
     * action as deleted) under the next version, and the notes changed after the client's
     * cliSynVersion are answered with the server's version.
     */
    private synchronized Reply noteSync(Request r) throws Exception {
        String user = new File(r.params.getOrDefault("user", "")).getName();
        if (user.isEmpty()) {
            return missingUser();
        }
        String path = "notes/" + user + ".json";
        JSONObject store = loadStore(path, "notes");
        JSONArray notes = store.getJSONArray("notes");
        JSONArray sent = new JSONArray(r.params.getOrDefault("notes", "[]"));
        if (sent.length() > 0) {
            int version = store.getInt("version") + 1;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject note = sent.getJSONObject(i);
                String uuid = note.optString("uuid");
                int index = notes.length();
                for (int j = 0; j < notes.length() && !uuid.isEmpty(); j++) {
                    if (uuid.equals(notes.getJSONObject(j).optString("uuid"))) {
                        index = j;
                    }
                }
                note.put("uuid", uuid.isEmpty() ? java.util.UUID.randomUUID().toString() : uuid)
                        .put("status", "add".equals(note.optString("action")) ? "added" : "deleted")
                        .put("version", version);
                notes.put(index, note);
            }
            store.put("version", version);
            write(path, store.toString());
        }
        JSONArray changed = changedSince(notes, r);
        return Reply.json(new JSONObject().put("status", "ok").put("serSynVersion", store.getInt("version")).put("notes", changed));
    }

    /** The answer to a sync without its user. */
    private static Reply missingUser() {
        return new Reply(400, "text/plain", "missing user".getBytes(StandardCharsets.UTF_8));
    }

    /** The sync store kept at path, or a new one at version 0 with an empty array under key. */
    private JSONObject loadStore(String path, String key) throws IOException, JSONException {
        String kept = read(path);
        return kept == null ? new JSONObject().put("version", 0).put(key, new JSONArray()) : new JSONObject(kept);
    }

    /** The rows whose version is later than the request's cliSynVersion, in their order. */
    private static JSONArray changedSince(JSONArray rows, Request r) throws JSONException {
        int since = Integer.parseInt(r.params.getOrDefault("cliSynVersion", "0"));
        JSONArray changed = new JSONArray();
        for (int j = 0; j < rows.length(); j++) {
            if (rows.getJSONObject(j).getInt("version") > since) {
                changed.put(rows.getJSONObject(j));
            }
        }
        return changed;
    }

    // ---- the ad networks: each answers with an ad built from its request ----

    private String adImageUrl(String source, String w, String h) {
        return url() + "/ad/image?source=" + source + "&w=" + w + "&h=" + h;
    }

    private String adReportUrl(String source, String event) {
        return url() + "/ad/report?source=" + source + "&event=" + event;
    }

    /** AdView: one ad of the asked size (w, h) for the placement pt, with its show and click reports. */
    private Reply adView(Request r) throws JSONException {
        String source = "adview";
        JSONObject ad = new JSONObject().put("at", 1)
                .put("api", new JSONArray().put(adImageUrl(source, r.params.get("w"), r.params.get("h"))))
                .put("al", url() + "/ad/landing?source=" + source + "&pt=" + r.params.get("pt"))
                .put("ec", new JSONArray().put(adReportUrl(source, "click")))
                .put("es", new JSONObject().put("0", new JSONArray().put(adReportUrl(source, "show"))));
        return Reply.json(new JSONObject().put("res", "1").put("ad", new JSONArray().put(ad)));
    }

    /** Shenmi: the request's "Data" names the ad's width and height. */
    private Reply shenmi(Request r) throws JSONException {
        JSONObject data = new JSONObject(r.params.get("Data"));
        String source = "shenmi";
        JSONObject ad = new JSONObject().put("src", adImageUrl(source, data.getString("width"), data.getString("height")))
                .put("clickreport", new JSONArray().put(adReportUrl(source, "click")))
                .put("displayreport", new JSONArray().put(new JSONObject().put("reporturl", adReportUrl(source, "show"))));
        return Reply.json(new JSONObject().put("code", 0).put("ads", new JSONArray().put(ad)));
    }

    /** InMobi: a native ad whose screenshot and trackers (18 show, 8 click) are for the requesting app. */
    private Reply inMobi(Request r) throws JSONException {
        JSONObject request = new JSONObject(r.text());
        String source = "inmobi";
        String pub = new JSONObject().put("screenshots", new JSONObject().put("url", adImageUrl(source, "480", "800"))).toString();
        JSONObject ad = new JSONObject()
                .put("pubContent", Base64.getEncoder().encodeToString(pub.getBytes(StandardCharsets.UTF_8)))
                .put("landingPage", url() + "/ad/landing?source=" + source + "&bundle=" + request.getJSONObject("app").optString("bundle"))
                .put("eventTracking", new JSONObject()
                        .put("18", new JSONObject().put("urls", new JSONArray().put(adReportUrl(source, "show"))))
                        .put("8", new JSONObject().put("urls", new JSONArray().put(adReportUrl(source, "click")))));
        return Reply.json(new JSONObject().put("ads", new JSONArray().put(ad)));
    }

    /** Luomi: an ad of the asked size (sw, sh) for zone z. */
    private Reply luomi(Request r) throws JSONException {
        String source = "luomi";
        return Reply.json(new JSONObject().put("succ", 1)
                .put("imgurl", adImageUrl(source, r.params.get("sw"), r.params.get("sh")))
                .put("gotourl", url() + "/ad/landing?source=" + source + "&z=" + r.params.get("z"))
                .put("count_url", adReportUrl(source, "show"))
                .put("click_url", adReportUrl(source, "click"))
                .put("isLink", 1));
    }

    /** A PNG of a tenth of the asked size, in a colour of its source. */
    private Reply adImage(String source, int w, int h) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, w / 10), Math.max(1, h / 10),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = 0x406080 + (String.valueOf(source).hashCode() & 0x3f3f3f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** The advertiser's page an ad links to: a page naming the ad's source and what its link says. */
    private Reply adLanding(Request r) {
        StringBuilder html = new StringBuilder("<html><head><title>").append(escape(r.params.get("source")))
                .append(" ad</title></head><body>");
        for (Map.Entry<String, String> e : new java.util.TreeMap<String, String>(r.params).entrySet()) {
            html.append("<p>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</p>");
        }
        return new Reply(200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Each report gets a line "source event" in ad/reports. */
    private synchronized Reply adReport(Request r) throws IOException, JSONException {
        String reports = read("ad/reports");
        write("ad/reports", (reports == null ? "" : reports) + r.params.get("source") + " " + r.params.get("event") + "\n");
        return Reply.json(new JSONObject().put("flag", 1));
    }

    /**
     * The dictionary SDK's config check: the promotion kept as hao/<procid>.json (type, enable,
     * message; a message url or iconUrl starting with "/" is a file of this server). A wrong sign
     * (md5 of procid, client and timestamp) is error 2, an unknown procid error 1; status 0 when
     * the promoted app is installed already (installflag 1) and the promotion is not a link (type 2).
     * Each check is kept as a "procid uuid" line in hao/checks.
     */
    private synchronized Reply promotion(Request r) throws Exception {
        String procId = r.params.getOrDefault("procid", "");
        String checks = read("hao/checks");
        write("hao/checks", (checks == null ? "" : checks) + procId + " " + r.params.get("uuid") + "\n");
        String sign = md5(procId + r.params.get("client") + r.params.get("timestamp"));
        if (!sign.equals(r.params.get("sign"))) {
            return Reply.json(new JSONObject().put("error_code", 2));
        }
        String kept = read("hao/" + new File(procId).getName() + ".json");
        if (kept == null) {
            return Reply.json(new JSONObject().put("error_code", 1));
        }
        JSONObject promotion = new JSONObject(kept);
        int type = promotion.optInt("type", 100);
        JSONObject message = promotion.optJSONObject("message");
        for (String key : new String[] {"url", "iconUrl"}) {
            if (message != null && message.optString(key).startsWith("/")) {
                message.put(key, url() + message.getString(key));
            }
        }
        int status = "1".equals(r.params.get("installflag")) && type != 2 ? 0 : 1;
        return Reply.json(new JSONObject().put("error_code", 0).put("type", type).put("enable", promotion.optInt("enable", 1))
                .put("status", status).put("message", message));
    }

    /** The SDK's event reports, one "procid event uuid" line each in hao/events. */
    private synchronized Reply promotionEvent(Request r) throws IOException, JSONException {
        String events = read("hao/events");
        write("hao/events", (events == null ? "" : events) + r.params.get("procid") + " " + r.params.get("event") + " " + r.params.get("uuid") + "\n");
        return Reply.json(new JSONObject().put("error_code", 0));
    }

    /**
     * The amusement centre's lists from amusement/apps.json ({"types": [names], "apps": [apps, each
     * with its "type"]}): every type for tag 0, else only tagName; 20 apps a type per page.
     */
    private Reply amusementList(Request r) throws IOException, JSONException {
        String kept = read("amusement/apps.json");
        if (kept == null) {
            return Reply.json(new JSONObject().put("flag", 0));
        }
        JSONObject stored = new JSONObject(kept);
        JSONArray types = stored.getJSONArray("types");
        JSONArray apps = stored.getJSONArray("apps");
        boolean one = !"0".equals(r.params.getOrDefault("tag", "0")) && r.params.get("tagName") != null;
        int page = Integer.parseInt(r.params.getOrDefault("page", "0"));
        JSONArray typeNames = new JSONArray();
        JSONObject appList = new JSONObject();
        for (int i = 0; i < types.length(); i++) {
            String type = types.getString(i);
            if (one && !type.equals(r.params.get("tagName"))) {
                continue;
            }
            JSONArray list = new JSONArray();
            int n = 0;
            for (int j = 0; j < apps.length(); j++) {
                if (type.equals(apps.getJSONObject(j).optString("type")) && n++ >= page * 20 && list.length() < 20) {
                    list.put(apps.getJSONObject(j));
                }
            }
            typeNames.put(type);
            appList.put(type, list);
        }
        return Reply.json(new JSONObject().put("flag", 1).put("type_name", typeNames).put("app_list", appList));
    }

    /**
     * The billing service. getPaymentList: the list kept as billing/payments.json
     * ({"payments":[{pay_id, type, id, sku, name}]}). makePayment: an order for an entry of the
     * list with the product and type asked, kept as billing/orders/<orderId>.json; the answer
     * names what the channel pays (the Google Play sku, or a QQ wallet session) and carries the
     * order id as the purchase's payload.
     */
    private synchronized Reply billing(Request r) throws IOException, JSONException {
        String stored = read("billing/payments.json");
        JSONArray payments = stored == null ? new JSONArray() : new JSONObject(stored).getJSONArray("payments");
        if ("billing.getPaymentList".equals(r.params.get("method"))) {
            return Reply.json(new JSONObject().put("payments", payments));
        }
        if (!"billing.makePayment".equals(r.params.get("method"))) {
            return Reply.notFound();
        }
        String type = r.params.get("payment_type");
        if ("chapter".equals(type)) {
            return chapterOrder(r);
        }
        for (int i = 0; i < payments.length(); i++) {
            JSONObject entry = payments.getJSONObject(i);
            if (!entry.optString("id").equals(r.params.get("product_id")) || !entry.optString("type").equals(type)) {
                continue;
            }
            File[] orders = file("billing/orders").listFiles();
            String orderId = String.valueOf(1001 + (orders == null ? 0 : orders.length));
            String sku = entry.optString("sku", entry.optString("id"));
            write("billing/orders/" + orderId + ".json", new JSONObject().put("orderId", orderId).put("type", type)
                    .put("user_id", r.params.get("user_id")).put("product_id", entry.optString("id")).put("sku", sku)
                    .put("status", "created").toString());
            JSONObject structure = new JSONObject().put("developerPayload", orderId);
            if ("qq-pay".equals(type)) {
                structure.put("token_id", "qq" + orderId);
            } else {
                structure.put("code", sku);
            }
            return Reply.json(new JSONObject().put("flag", 1).put("order_id", orderId).put("structure", structure)
                    .put("receipt_data", orderId).put("message", entry.optString("name")));
        }
        return Reply.json(new JSONObject().put("flag", 0).put("message", "no such product"));
    }

    /**
     * An order of book product_id's chapters from chapter_id on that are neither free nor bought by
     * user_id, kept as billing/orders/<orderId>.json, one a user, book and chapter. This server
     * charges nothing: the order stays "created" and is refused (flag 0) until something pays it;
     * a paid one makes its chapters bought (flag 1), as nothing left to buy does.
     */
    private Reply chapterOrder(Request r) throws IOException, JSONException {
        String user = r.params.get("user_id");
        String bookId = r.params.getOrDefault("product_id", "");
        String from = r.params.getOrDefault("chapter_id", "");
        List<String> bought = bought(user, bookId);
        JSONArray toBuy = new JSONArray();
        boolean on = false;
        for (JSONObject chapter : chapters(bookId)) {
            on = on || chapter.optString("cId").equals(from);
            if (on && chapter.optInt("isFree") != 1 && !bought.contains(chapter.optString("cId"))) {
                toBuy.put(chapter.optString("cId"));
            }
        }
        if (!on) {
            return Reply.json(new JSONObject().put("flag", 0).put("message", "没有这一章"));
        }
        if (toBuy.length() == 0) {
            return Reply.json(new JSONObject().put("flag", 1).put("message", "已购买"));
        }
        File[] orders = file("billing/orders").listFiles();
        JSONObject order = null;
        for (int i = 0; orders != null && i < orders.length && order == null; i++) {
            JSONObject kept = new JSONObject(new String(Files.readAllBytes(orders[i].toPath()), StandardCharsets.UTF_8));
            if ("chapter".equals(kept.optString("type")) && kept.optString("user_id").equals(String.valueOf(user))
                    && kept.optString("product_id").equals(bookId) && kept.optString("chapter_id").equals(from)) {
                order = kept;
            }
        }
        if (order == null) {
            String orderId = String.valueOf(1001 + (orders == null ? 0 : orders.length));
            order = new JSONObject().put("orderId", orderId).put("type", "chapter").put("user_id", String.valueOf(user))
                    .put("product_id", bookId).put("chapter_id", from).put("chapters", toBuy).put("status", "created");
            write("billing/orders/" + orderId + ".json", order.toString());
        }
        if (!"paid".equals(order.optString("status"))) {
            return Reply.json(new JSONObject().put("flag", 0).put("order_id", order.getString("orderId"))
                    .put("message", "订单未支付，未能购买"));
        }
        StringBuilder lines = new StringBuilder();
        for (String id : bought) {
            lines.append(id).append('\n');
        }
        JSONArray paid = order.getJSONArray("chapters");
        for (int i = 0; i < paid.length(); i++) {
            lines.append(paid.getString(i)).append('\n');
        }
        write(boughtPath(user, bookId), lines.toString());
        return Reply.json(new JSONObject().put("flag", 1).put("order_id", order.getString("orderId")).put("message", "购买成功"));
    }

    /**
     * Google Play purchases (inapp_google_data: [{inapp_purchase_data, inapp_data_signature}]):
     * one is verified when Google Play (its stand-in) sold exactly that purchase and its payload
     * is an order of this server for its sku; the order is then paid. flag 1 when all are
     * verified, else 0 with the payloads not verified in data.
     */
    private synchronized Reply googleVerify(Request r) throws IOException, JSONException {
        JSONArray purchases = new JSONArray(r.params.getOrDefault("inapp_google_data", "[]"));
        JSONArray unverified = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i).getJSONObject("inapp_purchase_data");
            String payload = purchase.optString("developerPayload");
            String sold = com.android.vending.billing.InAppBillingStandIn.soldPurchase(purchase.optString("purchaseToken"));
            String orderPath = "billing/orders/" + new File(payload).getName() + ".json";
            String stored = payload.isEmpty() ? null : read(orderPath);
            JSONObject order = stored == null ? null : new JSONObject(stored);
            if (sold != null && sameFields(new JSONObject(sold), purchase) && order != null
                    && order.getString("sku").equals(purchase.optString("productId"))) {
                write(orderPath, order.put("status", "paid").put("purchaseToken", purchase.optString("purchaseToken")).toString());
            } else {
                unverified.put(new JSONObject().put("developerPayload", payload));
            }
        }
        return Reply.json(new JSONObject().put("flag", unverified.length() == 0 ? 1 : 0).put("data", unverified));
    }

    private static boolean sameFields(JSONObject a, JSONObject b) {
        if (a.length() != b.length()) {
            return false;
        }
        for (java.util.Iterator<String> keys = a.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!String.valueOf(a.opt(key)).equals(String.valueOf(b.opt(key)))) {
                return false;
            }
        }
        return true;
    }

    /** A carrier charge point kept in sms/charges.json ({chargeid: {apname, appname, chargename, price, tonum}}), or null. */
    private JSONObject charge(String chargeId) throws IOException, JSONException {
        String charges = read("sms/charges.json");
        return charges == null || chargeId == null ? null : new JSONObject(charges).optJSONObject(chargeId);
    }

    private static JSONObject chargeInfo(JSONObject charge, int code, String phone) throws JSONException {
        return new JSONObject().put("resultcode", code).put("tel", phone).put("apname", charge.optString("apname"))
                .put("appname", charge.optString("appname")).put("chargename", charge.optString("chargename"))
                .put("price", charge.optString("price"));
    }

    /** The carrier's pay SMS for a charge point: 9150 with its number and a text naming a new order. */
    private synchronized Reply smsContent(Request r) throws IOException, JSONException {
        JSONObject charge = charge(r.params.get("chargeid"));
        if (charge == null) {
            return Reply.json(new JSONObject().put("resultcode", 9151).put("resultdesc", "计费点不存在"));
        }
        File[] orders = file("sms/orders").listFiles();
        int orderId = 1 + (orders == null ? 0 : orders.length);
        write("sms/orders/" + orderId + ".json", new JSONObject(r.params).toString());
        return Reply.json(chargeInfo(charge, 9150, r.params.get("phone")).put("tonum", charge.optString("tonum"))
                .put("smscontent", "PAY " + r.params.get("chargeid") + " " + orderId));
    }

    /**
     * The carrier's code billing. getValidCode: a new code for the phone, kept as
     * sms/codes/<phone> (the SMS the phone gets), 8101. codePay: 8201 and the phone subscribed
     * (sms/paid/<phone>/<chargeid>) when the code is the one sent, else 8202. unsubscribe: 0
     * when the phone was subscribed, else 1.
     */
    private synchronized Reply carrierBilling(Request r) throws IOException, JSONException {
        String phone = new File(r.params.getOrDefault("phone", "")).getName();
        String chargeId = new File(r.params.getOrDefault("chargeid", "")).getName();
        JSONObject charge = charge(chargeId);
        String method = r.params.getOrDefault("method", "");
        if (method.equals("unsubscribe")) {
            boolean subscribed = file("sms/paid/" + phone + "/" + chargeId).delete();
            return Reply.json(new JSONObject().put("resultcode", subscribed ? 0 : 1).put("resultdesc", subscribed ? "退订成功" : "未订购"));
        }
        if (charge == null || phone.isEmpty()) {
            return Reply.json(new JSONObject().put("resultcode", 8102).put("resultdesc", charge == null ? "计费点不存在" : "手机号为空"));
        }
        if (method.equals("getValidCode")) {
            String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
            write("sms/codes/" + phone, code + " " + chargeId);
            return Reply.json(chargeInfo(charge, 8101, phone));
        }
        if (method.equals("codePay")) {
            String sent = read("sms/codes/" + phone);
            if (sent == null || !sent.equals(r.params.get("validcode") + " " + chargeId)) {
                return Reply.json(new JSONObject().put("resultcode", 8202).put("resultdesc", "验证码错误"));
            }
            file("sms/codes/" + phone).delete();
            write("sms/paid/" + phone + "/" + chargeId, String.valueOf(System.currentTimeMillis()));
            return Reply.json(new JSONObject().put("resultcode", 8201).put("resultdesc", "支付成功"));
        }
        return Reply.notFound();
    }

    /** Each share report (platform, type, result, ids) goes on a line of share/statistics. */
    private synchronized Reply shareStatistic(Request r) throws IOException, JSONException {
        String kept = read("share/statistics");
        write("share/statistics", (kept == null ? "" : kept) + new JSONObject(r.params) + "\n");
        return Reply.json(new JSONObject().put("flag", 1));
    }

    /**
     * WeChat's OAuth: an authorization code from WeChat is exchanged for a token of the user it
     * names (the openid made from the app id and code), kept as wechat/<token>.json.
     */
    private synchronized Reply wechatToken(Request r) throws Exception {
        String appId = r.params.get("appid");
        String code = r.params.get("code");
        // Any secret is accepted and a code can be exchanged again; WeChat checks the secret for
        // the app id and takes each code only once.
        if (appId == null || r.params.get("secret") == null || code == null || code.isEmpty()
                || !"authorization_code".equals(r.params.get("grant_type"))) {
            return Reply.json(new JSONObject().put("errcode", 40029).put("errmsg", "invalid code"));
        }
        String openId = md5(appId + ":" + code);
        String token = md5(openId + ":" + System.nanoTime());
        // expires_in is a string here; WeChat gives it as a number of seconds.
        JSONObject answer = new JSONObject().put("access_token", token).put("expires_in", "7200")
                .put("refresh_token", md5(token)).put("openid", openId).put("scope", "snsapi_userinfo");
        write("wechat/" + token + ".json", answer.toString());
        return Reply.json(answer);
    }

    /** The profile of the user a token kept by wechatToken was issued for. */
    private Reply wechatUser(Request r) throws Exception {
        String kept = read("wechat/" + new File(r.params.getOrDefault("access_token", "")).getName() + ".json");
        // A kept token never expires here, unlike WeChat's, which lapse after expires_in seconds.
        if (kept == null || !new JSONObject(kept).getString("openid").equals(r.params.get("openid"))) {
            return Reply.json(new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential"));
        }
        String openId = r.params.get("openid");
        // sex is the string "0" here; WeChat sends a number.
        return Reply.json(new JSONObject().put("openid", openId).put("nickname", "wechat" + openId.substring(0, 8))
                .put("sex", "0").put("province", "").put("city", "").put("country", "")
                .put("headimgurl", url() + "/wechat/head/" + openId).put("unionid", md5("union:" + openId)));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
