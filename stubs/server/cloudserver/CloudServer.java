package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the project-cloud server and the expert server the app talks to, written from the
 * app's calls: the routes, query/form/part names and answer shapes come from the Retrofit
 * interfaces in http/service and from the screens that parse the answers. Neither real server is
 * available, so this one plays both on a single base URL: GET /api/v2/expert hands out that same
 * base URL as the expert domain, together with an expert token that the /api/v2/chat routes require.
 *
 * <p>The store is seeded from stubs/server/seed.json (relative to the working directory, override
 * with -Dcloudserver.seed=FILE); pictures are served from the pics/ folder beside the seed file.
 * Every answer is computed from the store and the request; writes (alarm handled, new report,
 * question, chat message or image, closed question, camera action) change the store of this
 * instance only. Run it by hand with
 * {@code java -cp <android-all jar>:<classes> cloudserver.CloudServer [port]}.
 */
public final class CloudServer {

    private static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final Set<String> CAMERA_ACTIONS = new LinkedHashSet<>(Arrays.asList(
            "up", "down", "left", "right", "leftUp", "leftDown", "rightUp", "rightDown",
            "zoomIn", "zoomOut", "focusIn", "focusOut", "irisIn", "irisOut"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final File picsDir;
    private final SecureRandom random = new SecureRandom();

    // the store; every access happens while holding this object's lock
    private final JSONObject env;
    private final List<JSONObject> users, projects, types, sections, checkpoints, cameras, alarms,
            templates, reports, questions, messages;
    private final List<JSONObject> cameraActions = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();       // access token -> username
    private final Map<String, String> expertTokens = new HashMap<>(); // expert token -> username
    private final Map<String, byte[]> uploads = new HashMap<>();      // "chat/N.png" -> image bytes
    private final List<String> requests = new ArrayList<>();

    private CloudServer(int port, File seedFile) throws IOException {
        if (!seedFile.isFile()) {
            throw new IOException("seed file not found: " + seedFile.getAbsolutePath()
                    + " (run from the repo root or set -Dcloudserver.seed=FILE)");
        }
        JSONObject seed;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
        picsDir = new File(seedFile.getAbsoluteFile().getParentFile(), "pics");
        env = seed.optJSONObject("env") != null ? seed.optJSONObject("env") : new JSONObject();
        users = list(seed, "users");
        projects = list(seed, "projects");
        types = list(seed, "checkpointTypes");
        sections = list(seed, "sections");
        checkpoints = list(seed, "checkpoints");
        cameras = list(seed, "cameras");
        alarms = list(seed, "alarms");
        templates = list(seed, "reportTemplates");
        reports = list(seed, "reports");
        questions = list(seed, "questions");
        messages = list(seed, "messages");

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloudserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 = any free port), seeds the store and starts serving. */
    public static CloudServer start(int port) throws IOException {
        CloudServer server = new CloudServer(port, new File(System.getProperty("cloudserver.seed", DEFAULT_SEED)));
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT/", with the trailing '/' Retrofit needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the requests served so far, each as "METHOD /path?query" exactly as sent. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("CloudServer listening on " + server.baseUrl());
        synchronized (server) {
            for (JSONObject u : server.users) {
                System.out.println("  login: " + u.optString("username") + " / " + u.optString("password"));
            }
        }
        Thread.currentThread().join(); // serve until the process is killed
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            URI uri = ex.getRequestURI();
            // The app joins its saved server ("http://host:port/") with "/link" or "/pics/..", so
            // paths can start with "//", which java.net.URI reads as an authority: put it back.
            String rawPath = (uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + (uri.getRawPath() == null ? "" : uri.getRawPath());
            String path = rawPath.replaceAll("/{2,}", "/");
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + uri.toString());
                r = route(ex, ex.getRequestMethod(), path, parseQuery(uri.getRawQuery()), body);
            }
        } catch (NumberFormatException e) {
            r = error(400, "Not a number: " + e.getMessage());
        } catch (Exception e) {
            r = error(500, e.toString());
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                ex.getResponseBody().write(r.body);
            }
        } finally {
            ex.close();
        }
    }

    private Resp route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body)
            throws Exception {
        boolean get = "GET".equals(method), post = "POST".equals(method), put = "PUT".equals(method);
        String[] g;

        // no auth: pictures, web pages (token in the query), login and the env probe
        if (get && (g = match(path, "/pics/(chat/)?([A-Za-z0-9._-]+)")) != null) {
            return picture(g[1] != null ? "chat/" + g[2] : g[2]);
        }
        if (get && path.equals("/link")) {
            return link(q);
        }
        if (post && path.equals("/api/oauth2/token")) {
            return login(form(ex, body));
        }
        if (get && (path.equals("/api/v2/common/env") || path.equals("/api/v1/common/env"))) {
            JSONObject e = new JSONObject(env.toString());
            e.put("state", "1");
            e.put("systemTime", now());
            return json(200, e);
        }
        if (!path.startsWith("/api/v2/")) {
            return error(404, "No route for " + method + " " + path);
        }

        // everything else needs a bearer token: the expert's for /api/v2/chat*, the user's otherwise
        boolean expertRoute = path.equals("/api/v2/chat") || path.startsWith("/api/v2/chat/");
        String user = (expertRoute ? expertTokens : tokens).get(bearer(ex));
        if (user == null) {
            return error(401, expertRoute ? "Expert token missing or invalid." : "Access token missing or invalid.");
        }
        String p = path.substring("/api/v2/".length());

        if (get && p.equals("push-admin/tags")) {
            JSONArray tags = new JSONArray().put("user_" + user);
            for (JSONObject pr : projects) {
                tags.put("project_" + pr.optString("gcxmbh"));
            }
            return json(200, tags);
        }
        if (get && p.equals("engineering-project/status-overview")) {
            return statusOverview(intParam(q, "page", 1), intParam(q, "per-page", 20));
        }
        if (get && p.equals("project")) {
            JSONArray out = new JSONArray();
            for (JSONObject pr : projects) {
                out.put(copy(pr, "gcxmbh", "gcxmbm", "mc", "ms", "lx", "jd", "wd", "score", "color", "xmtpdz"));
            }
            return json(200, out);
        }
        if (get && p.equals("checkpoint")) {
            return json(200, checkpointStatus(blankToNull(q.get("projectId"))));
        }
        if (get && p.equals("alarmMsg")) {
            return alarmList(q);
        }
        if (put && (g = match(p, "alarmMsg/([^/]+)/handled")) != null) {
            JSONObject a = find(alarms, "lsh", g[1]);
            if (a == null) {
                return error(404, "No alarm " + g[1]);
            }
            a.put("bjxxsfycl", 1);
            a.put("clsj", now());
            return json(200, alarmRow(a, 1));
        }
        if (get && (p.equals("cameras") || p.equals("camera"))) {
            return json(200, cameraRows(blankToNull(q.get("gcxmbh"))));
        }
        if (get && p.equals("expert")) {
            String token = null;
            for (Map.Entry<String, String> e : expertTokens.entrySet()) {
                if (e.getValue().equals(user)) {
                    token = e.getKey();
                }
            }
            if (token == null) {
                token = randomToken();
                expertTokens.put(token, user);
            }
            return json(200, new JSONObject().put("expertDomain", baseUrl()).put("token", token));
        }
        if ((g = match(p, "project/([^/]+)(/.*)?")) != null) {
            JSONObject pr = find(projects, "gcxmbh", g[1]);
            if (pr == null) {
                return error(404, "No project " + g[1]);
            }
            return projectRoute(ex, method, pr, g[2] == null ? "" : g[2], q, body);
        }
        if (expertRoute) {
            return chatRoute(ex, method, user, p.substring("chat".length()), q, body);
        }
        return error(404, "No route for " + method + " " + path);
    }

    /** Routes under /api/v2/project/{id}; rest is "" or starts with '/'. */
    private Resp projectRoute(HttpExchange ex, String method, JSONObject pr, String rest, Map<String, String> q,
                              byte[] body) throws Exception {
        String pid = pr.optString("gcxmbh");
        boolean get = "GET".equals(method), post = "POST".equals(method);
        String[] g;
        if (get && rest.equals("/baseData")) {
            return json(200, baseData(pr));
        }
        if (get && rest.equals("/checkpoint")) {
            return json(200, checkpointStatus(pid));
        }
        if (get && rest.equals("/ratting")) {
            return json(200, copy(pr, "gcxmbh", "mc", "score", "color"));
        }
        if (get && rest.equals("/camera")) {
            return json(200, cameraRows(pid));
        }
        if ((g = match(rest, "/camera/([^/]+)/(status|handle)")) != null) {
            JSONObject cam = null;
            for (JSONObject c : cameras) {
                if (pid.equals(c.optString("gcxmbh")) && g[1].equals(c.optString("sxtbh"))) {
                    cam = c;
                }
            }
            if (cam == null) {
                return error(404, "No camera " + g[1] + " in project " + pid);
            }
            if (get && g[2].equals("status")) {
                JSONObject s = new JSONObject().put("sxtbh", g[1]).put("state", cam.optBoolean("online") ? 1 : 0);
                for (JSONObject a : cameraActions) {
                    if (pid.equals(a.optString("gcxmbh")) && g[1].equals(a.optString("sxtbh"))) {
                        s.put("lastAction", a.get("action")).put("lastSpeed", a.get("speed"));
                    }
                }
                return json(200, s);
            }
            if (post && g[2].equals("handle")) {
                Map<String, String> f = form(ex, body);
                String action = f.get("action"), speed = f.get("speed");
                if (cam.optInt("sfzcyt") != 1) {
                    return error(400, "Camera " + g[1] + " has no pan-tilt control.");
                }
                if (!cam.optBoolean("online")) {
                    return error(400, "Camera " + g[1] + " is offline.");
                }
                if (action == null || !CAMERA_ACTIONS.contains(action)) {
                    return error(422, "Unknown action: " + action);
                }
                if (speed == null || !speed.matches("[0-9]+")) {
                    return error(422, "Speed must be a number: " + speed);
                }
                cameraActions.add(new JSONObject().put("gcxmbh", pid).put("sxtbh", g[1]).put("action", action)
                        .put("speed", Integer.parseInt(speed)).put("time", now()));
                return json(200, new JSONObject().put("state", 1).put("sxtbh", g[1]).put("action", action)
                        .put("speed", Integer.parseInt(speed)));
            }
        }
        if (get && rest.equals("/report")) {
            JSONArray out = new JSONArray();
            List<JSONObject> rs = new ArrayList<>(reports);
            Collections.reverse(rs); // newest first
            for (JSONObject r : rs) {
                if (pid.equals(r.optString("gcxmbh"))) {
                    out.put(reportRow(r));
                }
            }
            return json(200, out);
        }
        if (post && rest.equals("/report")) {
            return createReport(pid, form(ex, body));
        }
        if (get && rest.equals("/reportTemplate")) {
            JSONArray out = new JSONArray();
            for (JSONObject t : templates) {
                if (templateFits(t, pid)) {
                    out.put(copy(t, "mbbh", "mbmc"));
                }
            }
            return json(200, out);
        }
        return error(404, "No route for " + method + " project/" + pid + rest);
    }

    /** The expert server's routes: /api/v2/chat and /api/v2/chat/{id}/...; rest is what follows "chat". */
    private Resp chatRoute(HttpExchange ex, String method, String user, String rest, Map<String, String> q,
                           byte[] body) throws Exception {
        boolean get = "GET".equals(method), post = "POST".equals(method), put = "PUT".equals(method);
        if (get && rest.isEmpty()) {
            String state = blankToNull(q.get("state")), title = blankToNull(q.get("title"));
            List<JSONObject> qs = new ArrayList<>();
            for (JSONObject qu : questions) {
                if (user.equals(qu.optString("owner")) && (state == null || state.equals(qu.optString("state")))
                        && (title == null || qu.optString("title").contains(title))) {
                    qs.add(qu);
                }
            }
            Collections.sort(qs, (a, b) -> b.optString("createtime").compareTo(a.optString("createtime")));
            JSONArray out = new JSONArray();
            for (JSONObject qu : qs) {
                out.put(questionRow(qu));
            }
            return json(200, out);
        }
        if (post && rest.isEmpty()) {
            Map<String, String> f = form(ex, body);
            String title = f.get("title") == null ? "" : f.get("title").trim();
            String desc = f.get("description") == null ? "" : f.get("description").trim();
            if (title.isEmpty() || desc.isEmpty()) {
                return validation(title.isEmpty() ? "title" : "description", "must not be blank");
            }
            JSONObject qu = new JSONObject().put("question_id", String.valueOf(nextId(questions, "question_id")))
                    .put("owner", user).put("title", title).put("description", desc)
                    .put("createtime", now()).put("state", "1");
            questions.add(qu);
            return json(200, questionRow(qu));
        }
        String[] g = match(rest, "/([^/]+)(/.*)");
        if (g == null) {
            return error(404, "No route for " + method + " chat" + rest);
        }
        JSONObject qu = find(questions, "question_id", g[1]);
        if (qu == null || !user.equals(qu.optString("owner"))) {
            return error(404, "No question " + g[1]);
        }
        String sub = g[2];
        if (put && sub.equals("/shut")) {
            qu.put("state", "2");
            return json(200, questionRow(qu));
        }
        if (post && (sub.equals("/msg") || sub.equals("/image"))) {
            if ("2".equals(qu.optString("state"))) {
                return error(400, "Question " + g[1] + " is closed.");
            }
            JSONObject part;
            if (sub.equals("/msg")) {
                String text = form(ex, body).get("msg");
                if (text == null || text.trim().isEmpty()) {
                    return validation("msg", "must not be blank");
                }
                part = new JSONObject().put("type", "text").put("msg", text);
            } else {
                Object[] img = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body).get("inputImageName");
                String ext = img == null ? null : imageType((byte[]) img[1]);
                if (ext == null) {
                    return validation("inputImageName", "must be a PNG, JPEG or GIF image");
                }
                String name = "chat/" + (uploads.size() + 1) + "." + ext;
                uploads.put(name, (byte[]) img[1]);
                part = new JSONObject().put("type", "image").put("msg", "/pics/" + name + "?v=1");
            }
            JSONObject m = new JSONObject().put("msg_id", nextId(messages, "msg_id")).put("question_id", g[1])
                    .put("is_expert", "0").put("createtime", now()).put("read", true)
                    .put("content", new JSONArray().put(part));
            messages.add(m);
            return json(200, new JSONObject().put("log_id", m.getInt("msg_id")).put("createtime", m.getString("createtime")));
        }
        if (get && (sub.equals("/msg/latest") || sub.equals("/historyMsg"))) {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject m : messages) {
                if (g[1].equals(m.optString("question_id"))) {
                    all.add(m);
                }
            }
            Collections.sort(all, (a, b) -> a.optInt("msg_id") - b.optInt("msg_id"));
            int limit = Math.max(1, Math.min(100, intParam(q, "limit", 20)));
            String startId = blankToNull(q.get("startId")), endId = blankToNull(q.get("endId"));
            List<JSONObject> range = new ArrayList<>();
            for (JSONObject m : all) {
                if ((startId == null || m.optInt("msg_id") > Integer.parseInt(startId))
                        && (endId == null || m.optInt("msg_id") < Integer.parseInt(endId))) {
                    range.add(m);
                }
            }
            boolean newestFirst;
            List<JSONObject> page;
            if (sub.equals("/msg/latest")) {
                // no startId: the newest page, newest first; with startId: what came after it, oldest first
                newestFirst = startId == null;
                page = newestFirst ? tail(range, limit) : range.subList(0, Math.min(limit, range.size()));
            } else {
                // the page next to endId (or after startId), sorted as asked; default "-log_id"
                String sort = q.get("sort") == null ? "-log_id" : q.get("sort");
                newestFirst = sort.startsWith("-");
                page = endId != null || startId == null ? tail(range, limit) : range.subList(0, Math.min(limit, range.size()));
            }
            page = new ArrayList<>(page);
            if (newestFirst) {
                Collections.reverse(page);
            }
            JSONArray out = new JSONArray();
            for (JSONObject m : page) {
                m.put("read", true);
                out.put(messageRow(m));
            }
            return json(200, out);
        }
        return error(404, "No route for " + method + " chat" + rest);
    }

    // ------------------------------------------------------------------ answers

    private Resp login(Map<String, String> f) throws JSONException {
        String username = f.get("username"), password = f.get("password");
        if (!"password".equals(f.get("grant_type"))) {
            return oauthError(400, "unsupported_grant_type", "Grant type \"" + f.get("grant_type") + "\" not supported");
        }
        if (username == null || password == null) {
            return oauthError(400, "invalid_request", "Missing parameters: \"username\" and \"password\" required");
        }
        JSONObject u = find(users, "username", username);
        if (u == null || !password.equals(u.optString("password"))) {
            return oauthError(401, "invalid_grant", "Invalid username and password combination");
        }
        String token = randomToken();
        tokens.put(token, username);
        // Tokens issued here last as long as this server instance runs, even though expires_in
        // promises 86400 seconds. The refresh_token is never stored. Any grant_type other than
        // password, refresh_token included, gets unsupported_grant_type. So the refresh flow of
        // OAuth 2.0 is not available from this stub.
        return json(200, new JSONObject().put("access_token", token).put("expires_in", 86400)
                .put("token_type", "Bearer").put("scope", "").put("refresh_token", randomToken()));
    }

    private Resp statusOverview(int page, int perPage) throws JSONException {
        page = Math.max(1, page);
        perPage = Math.max(1, perPage);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, projects.size()); i++) {
            JSONObject pr = projects.get(i);
            String pid = pr.optString("gcxmbh");
            Set<String> usedTypes = new LinkedHashSet<>();
            int cps = 0, secs = 0;
            for (JSONObject c : checkpoints) {
                if (pid.equals(c.optString("gcxmbh"))) {
                    cps++;
                    usedTypes.add(c.optString("cdlxbh"));
                }
            }
            for (JSONObject s : sections) {
                if (pid.equals(s.optString("gcxmbh"))) {
                    secs++;
                }
            }
            out.put(copy(pr, "gcxmbh", "mc", "xmtpdz", "score", "color", "jd", "wd")
                    .put("cdsl", cps).put("cdlxsl", usedTypes.size()).put("jmsl", secs));
        }
        Resp r = json(200, out);
        r.headers.put("X-Pagination-Total-Count", String.valueOf(projects.size()));
        r.headers.put("X-Pagination-Page-Count", String.valueOf((projects.size() + perPage - 1) / perPage));
        r.headers.put("X-Pagination-Current-Page", String.valueOf(page));
        r.headers.put("X-Pagination-Per-Page", String.valueOf(perPage));
        return r;
    }

    private JSONObject baseData(JSONObject pr) throws JSONException {
        String pid = pr.optString("gcxmbh");
        JSONArray cps = new JSONArray(), tps = new JSONArray(), secs = new JSONArray();
        Set<String> usedTypes = new LinkedHashSet<>();
        for (JSONObject c : checkpoints) {
            if (pid.equals(c.optString("gcxmbh"))) {
                cps.put(copy(c, "bz", "cdbm", "cdlxbh", "cdmc", "cgqbm", "gcxmbh", "jmbh", "sfqy", "wzms", "sjdw")
                        .put("cdlx", typeName(c.optString("cdlxbh"))));
                usedTypes.add(c.optString("cdlxbh"));
            }
        }
        for (JSONObject t : types) {
            if (usedTypes.contains(t.optString("cdlxbh"))) {
                tps.put(copy(t, "cdlx", "cdlxbh"));
            }
        }
        for (JSONObject s : sections) {
            if (pid.equals(s.optString("gcxmbh"))) {
                secs.put(copy(s, "gcxmbh", "jmbh", "jmmc"));
            }
        }
        return new JSONObject().put("checkpoints", cps).put("checkpointType", tps).put("sections", secs)
                .put("panoramaCount", pr.optInt("panoramaCount")).put("cameraCount", cameraRows(pid).length())
                .put("3dModelCount", pr.optInt("3dModelCount"))
                .put("projectPic", pr.optJSONArray("projectPic") != null ? pr.optJSONArray("projectPic") : new JSONArray());
    }

    private JSONArray checkpointStatus(String pid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : checkpoints) {
            if (pid == null || pid.equals(c.optString("gcxmbh"))) {
                out.put(copy(c, "gcxmbh", "cdbm", "cdmc", "cdlxbh", "zjdrsj", "yczpdsc", "sjcszt")
                        .put("cdlx", typeName(c.optString("cdlxbh"))));
            }
        }
        return out;
    }

    private Resp alarmList(Map<String, String> q) throws JSONException {
        String pid = blankToNull(q.get("gcxmbh")) != null ? q.get("gcxmbh") : blankToNull(q.get("projectId"));
        String level = blankToNull(q.get("fzlxbh")), handled = blankToNull(q.get("bjxxsfycl"));
        String startId = blankToNull(q.get("startId"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject a : alarms) {
            if ((pid == null || pid.equals(a.optString("gcxmbh")))
                    && (level == null || level.equals(a.optString("fzlxbh")))
                    && (handled == null || handled.equals(a.optString("bjxxsfycl")))
                    && (startId == null || a.optLong("lsh") > Long.parseLong(startId))) {
                hits.add(a);
            }
        }
        Collections.sort(hits, (a, b) -> {
            int c = b.optString("jssj").compareTo(a.optString("jssj"));
            return c != 0 ? c : Long.compare(b.optLong("lsh"), a.optLong("lsh"));
        });
        JSONArray out = new JSONArray();
        if ("1".equals(q.get("groupby"))) {
            // equal alarms (same project, level, text and state) collapse into the newest one
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            Map<String, Integer> counts = new HashMap<>();
            for (JSONObject a : hits) {
                String key = a.optString("gcxmbh") + "\n" + a.optString("fzlxbh") + "\n" + a.optString("bjnr")
                        + "\n" + a.optString("bjxxsfycl");
                if (!groups.containsKey(key)) {
                    groups.put(key, a);
                }
                counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
            }
            for (Map.Entry<String, JSONObject> e : groups.entrySet()) {
                out.put(alarmRow(e.getValue(), counts.get(e.getKey())));
            }
        } else {
            for (JSONObject a : hits) {
                out.put(alarmRow(a, 1));
            }
        }
        return json(200, out);
    }

    private JSONObject alarmRow(JSONObject a, int count) throws JSONException {
        JSONObject pr = find(projects, "gcxmbh", a.optString("gcxmbh"));
        return copy(a, "lsh", "gcxmbh", "fzlxbh", "bjnr", "jssj", "bjxxsfycl", "clsj")
                .put("gcxmmc", pr == null ? "" : pr.optString("mc")).put("altMsgCount", count);
    }

    private JSONArray cameraRows(String pid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : cameras) {
            if (pid == null || pid.equals(c.optString("gcxmbh"))) {
                out.put(copy(c, "gcxmbh", "sxtbh", "mc", "sxttpdz", "zbdz", "sfzcyt"));
            }
        }
        return out;
    }

    private Resp createReport(String pid, Map<String, String> f) throws Exception {
        String bgmc = f.get("bgmc") == null ? "" : f.get("bgmc").trim();
        if (bgmc.isEmpty()) {
            return validation("bgmc", "must not be blank");
        }
        JSONObject t = find(templates, "mbbh", f.get("mbbh"));
        if (t == null || !templateFits(t, pid)) {
            return validation("mbbh", "no such template for project " + pid);
        }
        Date start = parseDay(f.get("kssj")), end = parseDay(f.get("jssj"));
        if (start == null || end == null) {
            return validation(start == null ? "kssj" : "jssj", "must be a date like 2024-5-1");
        }
        if (!start.before(end)) {
            return validation("jssj", "must be after kssj");
        }
        JSONObject r = new JSONObject().put("bgbh", String.valueOf(nextId(reports, "bgbh"))).put("gcxmbh", pid)
                .put("bgmc", bgmc).put("mbbh", f.get("mbbh")).put("kssj", f.get("kssj")).put("jssj", f.get("jssj"))
                .put("bz", f.get("bz") == null ? "" : f.get("bz")).put("cjsj", now());
        reports.add(r);
        return json(201, reportRow(r));
    }

    private JSONObject reportRow(JSONObject r) throws JSONException {
        return copy(r, "bgbh", "gcxmbh", "bgmc", "mbbh", "kssj", "jssj", "bz", "cjsj");
    }

    private JSONObject questionRow(JSONObject qu) throws JSONException {
        int unread = 0;
        for (JSONObject m : messages) {
            if (qu.optString("question_id").equals(m.optString("question_id")) && "1".equals(m.optString("is_expert"))
                    && !m.optBoolean("read")) {
                unread++;
            }
        }
        return copy(qu, "question_id", "title", "description", "createtime", "state").put("unReadMsgCount", unread);
    }

    /** A chat row as the app reads it; content is JSON array text, image paths made absolute. */
    private JSONObject messageRow(JSONObject m) throws JSONException {
        JSONArray content = new JSONArray();
        JSONArray parts = m.optJSONArray("content") != null ? m.optJSONArray("content") : new JSONArray();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = new JSONObject(parts.getJSONObject(i).toString());
            if ("image".equals(part.optString("type")) && part.optString("msg").startsWith("/")) {
                part.put("msg", baseUrl() + part.optString("msg").substring(1));
            }
            content.put(part);
        }
        return new JSONObject().put("msg_id", m.optInt("msg_id")).put("log_id", m.optInt("msg_id"))
                .put("question_id", m.optString("question_id")).put("createtime", m.optString("createtime"))
                .put("is_expert", m.optString("is_expert")).put("content", content.toString());
    }

    private Resp picture(String name) throws IOException {
        byte[] bytes = uploads.get(name);
        if (bytes == null && !name.startsWith("chat/")) {
            File f = new File(picsDir, name);
            if (f.isFile()) {
                bytes = Files.readAllBytes(f.toPath());
            }
        }
        if (bytes == null) {
            return error(404, "No picture " + name);
        }
        String ext = imageType(bytes);
        return new Resp(200, ext == null ? "application/octet-stream" : "image/" + ("jpg".equals(ext) ? "jpeg" : ext), bytes);
    }

    /** The app's web pages: /link?accessToken=T&url=ENCODED_TARGET, answered with a tiny page for the target. */
    private Resp link(Map<String, String> q) {
        if (q.get("accessToken") == null || !tokens.containsKey(q.get("accessToken"))) {
            return html(401, "登录信息失效", "<p>accessToken is missing or invalid.</p>");
        }
        String url = q.get("url");
        if (url == null || !url.contains("://")) {
            return html(400, "Bad link", "<p>url is missing.</p>");
        }
        String target = url.substring(url.indexOf("://") + 3);
        target = target.indexOf('/') >= 0 ? target.substring(target.indexOf('/')) : "/";
        String tq = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
        String tpath = (target.contains("?") ? target.substring(0, target.indexOf('?')) : target).replaceAll("/{2,}", "/");
        Map<String, String> p = parseQuery(tq);
        JSONObject pr = find(projects, "gcxmbh", p.get("projectId"));
        StringBuilder b = new StringBuilder();
        if (tpath.equals("/m2/project/map")) {
            b.append("<ul id=\"projects\">");
            for (JSONObject x : projects) {
                b.append("<li data-name=\"").append(esc(x.optString("mc"))).append("\"><a href=\"cloudmonitor://project?projectId=")
                        .append(esc(x.optString("gcxmbh"))).append("&amp;name=").append(esc(x.optString("mc"))).append("\">")
                        .append(esc(x.optString("mc"))).append("</a> (").append(esc(x.optString("jd"))).append(", ")
                        .append(esc(x.optString("wd"))).append(") score ").append(esc(x.optString("score"))).append("</li>");
            }
            b.append("</ul><script>var mapLayout={filter:function(k){var l=document.querySelectorAll('#projects li');"
                    + "for(var i=0;i<l.length;i++)l[i].style.display=l[i].getAttribute('data-name').indexOf(k)>=0?'':'none';},"
                    + "reset:function(){this.filter('');}};</script>");
            return html(200, "工程地图", b.toString());
        }
        if (pr == null) {
            return html(404, "Not found", "<p>No project " + esc(String.valueOf(p.get("projectId"))) + " for " + esc(tpath) + "</p>");
        }
        String name = esc(pr.optString("mc"));
        if (tpath.equals("/project-checkpoint-data-chart")) {
            String cdbm = p.get("CdsjbQuery[cdbm]");
            for (JSONObject c : checkpoints) {
                if (pr.optString("gcxmbh").equals(c.optString("gcxmbh")) && (cdbm == null || cdbm.equals(c.optString("cdbm")))) {
                    b.append("<p class=\"checkpoint\">").append(esc(c.optString("cdbm"))).append(" ").append(esc(c.optString("cdmc")))
                            .append(" [").append(esc(typeName(c.optString("cdlxbh")))).append(", ").append(esc(c.optString("sjdw")))
                            .append("] last import ").append(esc(c.optString("zjdrsj"))).append("</p>");
                }
            }
            return b.length() == 0 ? html(404, "Not found", "<p>No checkpoint " + esc(cdbm) + "</p>")
                    : html(200, name + " 数据曲线", b.toString());
        }
        if (tpath.equals("/m2/project-items/model") || tpath.equals("/m2/project-items/panorama")) {
            boolean model = tpath.endsWith("model");
            int n = pr.optInt(model ? "3dModelCount" : "panoramaCount");
            return html(n > 0 ? 200 : 404, name + (model ? " 3D模型" : " 全景"), "<p>" + n + (model ? " model(s)" : " panorama(s)") + "</p>");
        }
        if (tpath.equals("/report/preview")) {
            JSONObject r = find(reports, "bgbh", p.get("reportId"));
            if (r == null || !pr.optString("gcxmbh").equals(r.optString("gcxmbh"))) {
                return html(404, "Not found", "<p>No report " + esc(String.valueOf(p.get("reportId"))) + "</p>");
            }
            JSONObject t = find(templates, "mbbh", r.optString("mbbh"));
            return html(200, esc(r.optString("bgmc")), "<p>" + name + "</p><p>" + esc(t == null ? r.optString("mbbh") : t.optString("mbmc"))
                    + ": " + esc(r.optString("kssj")) + " ~ " + esc(r.optString("jssj")) + "</p><p>" + esc(r.optString("bz")) + "</p>");
        }
        return html(404, "Not found", "<p>No page " + esc(tpath) + "</p>");
    }

    // ------------------------------------------------------------------ helpers

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) {
        for (JSONObject o : items) {
            if (value != null && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    /** A new object with the given keys of src (JSON nulls kept, missing keys left out). */
    private static JSONObject copy(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            Object v = src.opt(k);
            if (v != null) {
                o.put(k, v);
            }
        }
        return o;
    }

    private static int nextId(List<JSONObject> items, String key) {
        int max = 0;
        for (JSONObject o : items) {
            max = Math.max(max, o.optInt(key));
        }
        return max + 1;
    }

    private static <T> List<T> tail(List<T> l, int n) {
        return l.subList(Math.max(0, l.size() - n), l.size());
    }

    private String typeName(String cdlxbh) {
        JSONObject t = find(types, "cdlxbh", cdlxbh);
        return t == null ? "" : t.optString("cdlx");
    }

    private static boolean templateFits(JSONObject t, String pid) {
        return t.optString("gcxmbh").isEmpty() || pid.equals(t.optString("gcxmbh"));
    }

    private String randomToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The app sends days as "2024-5-1" (no zero padding). */
    private static Date parseDay(String s) {
        if (s == null || !s.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            f.setLenient(false);
            return f.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) {
            return null;
        }
        h = h.trim(); // the app sends " Bearer <token>"
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    private static String[] match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) {
            return null;
        }
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) {
            g[i] = m.group(i) == null ? null : decode(m.group(i).replace("+", "%2B"));
        }
        return g;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            return new LinkedHashMap<>();
        }
        return parseQuery(new String(body, StandardCharsets.UTF_8));
    }

    /** multipart/form-data parts by name, each as {filename, bytes}. */
    private static Map<String, Object[]> multipart(String contentType, byte[] body) {
        Map<String, Object[]> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) {
            return parts;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter and its CRLF (or "--" at the end)
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new Object[]{file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2))});
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** "png", "jpg" or "gif" from the magic bytes, else null. */
    private static String imageType(byte[] b) {
        if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Resp json(int code, Object value) {
        return new Resp(code, "application/json; charset=UTF-8", value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp error(int code, String message) {
        String name = code == 400 ? "Bad Request" : code == 401 ? "Unauthorized" : code == 404 ? "Not Found"
                : code == 422 ? "Data Validation Failed" : "Internal Server Error";
        try {
            return json(code, new JSONObject().put("name", name).put("message", message).put("code", 0).put("status", code));
        } catch (JSONException e) {
            return new Resp(code, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A failed form check, answered like the Yii REST servers do: 422 with [{field, message}]. */
    private static Resp validation(String field, String message) throws JSONException {
        return json(422, new JSONArray().put(new JSONObject().put("field", field).put("message", message)));
    }

    private static Resp oauthError(int code, String error, String description) throws JSONException {
        return json(code, new JSONObject().put("error", error).put("error_description", description));
    }

    private static Resp html(int code, String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head><body><a href=\"cloudmonitor://close\">返回</a><h1>" + title + "</h1>" + bodyHtml
                + "</body></html>";
        return new Resp(code, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
