/*
 * Stand-in for the company's servers, for tests: the API server (http://api.app-server.example/v1 and
 * its -test twin), its image host (http://img.app-server.example/ and -test) and the factory Wi-Fi
 * router's LuCI endpoints (http://<gateway>/cgi-bin/luci/...), with the request and response shapes of
 * the server contract (gaps/server.md). Its data is held in memory, seeded from stubs/server/seed.json;
 * it stores what the app posts and answers from what it holds. start() listens on a free loopback port
 * and points the JVM's HTTP proxy at it, so the app's absolute URLs reach it unchanged.
 * SMS delivery and face recognition are stand-ins: the last code per mobile is kept for tests to read,
 * and a face counts as recognised when its user has face samples (unless a test forces a refusal).
 */
package ellerex.com.smartfactory.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    private static final long ACCESS_LIFETIME = 7200, REFRESH_LIFETIME = 2592000, SMS_LIFETIME = 300; // seconds
    private static final Set<String> API_HOSTS = Set.of("api.app-server.example", "api.app-server-test.example");
    private static final Set<String> IMG_HOSTS = Set.of("img.app-server.example", "img.app-server-test.example");
    private static final String ROUTER = "/cgi-bin/luci/";
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private record Token(JSONObject user, long expiresAt, boolean refresh) {}

    private record Sms(String code, long expiresAt, boolean used) {}

    private record Part(String name, byte[] bytes) {}

    /** A request refused with HTTP 401 and this status (bad login, missing, invalid or expired token). */
    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status) {
            this.status = status;
        }
    }

    // the seed, plus one list per kind of record the app posts (leave, overtime, checkin, feedback, door, entrance)
    private final JSONObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private HttpServer http;
    private boolean faceRefused;
    private int rssi = -70;
    private int seq;

    public AppServer() throws IOException {
        db = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : db.getJSONObject("files").entrySet()) {
            files.put(e.getKey(), e.getValue().toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Listens on a free loopback port and sends the JVM's plain-HTTP traffic to it through the proxy settings. */
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        Sms sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    /** When set, every check-in and door face check is refused as "not this person" (10002). */
    public synchronized void setFaceRefused(boolean refused) {
        faceRefused = refused;
    }

    /** The rssi threshold (dBm) the router's Wi-Fi check reports. */
    public synchronized void setRssi(int dBm) {
        rssi = dBm;
    }

    public synchronized int sampleCount(String mobile) {
        return find(db.getJSONArray("users"), "mobile", mobile).getJSONArray("samples").size();
    }

    /** A copy of the user as the server holds it now (profile edits, password). */
    public synchronized JSONObject user(String mobile) {
        return (JSONObject) find(db.getJSONArray("users"), "mobile", mobile).clone();
    }

    /** What the app posted, oldest first: kind is leave, overtime, checkin, feedback, door or entrance. */
    public synchronized List<JSONObject> records(String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : db.getJSONArray(kind) == null ? new JSONArray() : db.getJSONArray(kind)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    /** Signs the user in as a login would and gives a valid access token. */
    public synchronized String accessToken(String mobile) {
        return issue(find(db.getJSONArray("users"), "mobile", mobile)).getString("access_token");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = uri.getPath();
            Map<String, String> form = new HashMap<>();
            List<Part> parts = new ArrayList<>();
            parseForm(uri.getRawQuery(), form);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, form, parts);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") && auth.substring(7).trim().length() > 0
                    ? auth.substring(7).trim() : form.get("access_token");

            Object reply = null;
            if (path.startsWith(ROUTER)) {
                reply = router(path, form, parts, token);
            } else if (IMG_HOSTS.contains(host)) {
                reply = files.get(path);
            } else if (API_HOSTS.contains(host) && path.startsWith("/v1/")) {
                reply = api(ex.getRequestMethod(), path.substring(3), form, parts, token, host);
            } else if (API_HOSTS.contains(host)) {
                reply = page(path);
            }
            if (reply instanceof JSONObject) {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply));
            } else if (reply instanceof byte[]) {
                send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) reply);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Refused e) {
            send(ex, 401, "application/json; charset=utf-8", JSON.toJSONString(status(e.status)));
        } catch (JSONException | NumberFormatException | ParseException e) {
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(status(10004)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private Object api(String method, String path, Map<String, String> f, List<Part> parts, String token, String host)
            throws ParseException {
        switch (method + " " + path) {
            case "POST /users/authorization":
                return login(f);
            case "POST /users/refresh_token":
                return refresh(f);
            case "POST /sms":
                return sendSms(f);
            case "PUT /find_password":
                return findPassword(f);
        }
        JSONObject u = caller(token);
        switch (method + " " + path) {
            case "PUT /users/password":
                return setPassword(u, f.get("password"));
            case "GET /users/profile":
                return ok(profile(u));
            case "PUT /users/profile":
                return editProfile(u, f);
            case "POST /base/upload/headpic": {
                Part p = part(parts, "file");
                return p == null ? status(10004) : ok(store("headpic", u, p));
            }
            case "POST /base/upload/sample": {
                JSONArray paths = new JSONArray();
                for (Part p : parts) {
                    paths.add(store("sample", u, p));
                }
                return ok(paths);
            }
            case "POST /users/face_samples":
                return addSamples(u, u, f.get("face_samples"));
            case "GET /companies/departments":
                return list(db.getJSONArray("departments"));
            case "GET /users/search":
                return searchContacts(u, f.get("key"));
            case "GET /companies/users/search":
                return searchEmployees(f.get("key"));
            case "GET /companies/notices":
                return notices(host);
            case "GET /companies/leave/types":
                return list(db.getJSONArray("leave_types"));
            case "POST /companies/users/leave": {
                JSONObject type = find(db.getJSONArray("leave_types"), "id", Integer.parseInt(f.get("leave_type")));
                if (type == null) {
                    return status(10004);
                }
                JSONObject r = new JSONObject();
                r.put("leave_type", type.clone());
                return apply("leave", u, f, r);
            }
            case "POST /companies/users/overtime": {
                if (blank(f.get("title"))) {
                    return status(10004);
                }
                JSONObject r = new JSONObject();
                r.put("title", f.get("title"));
                return apply("overtime", u, f, r);
            }
            case "GET /companies/users/leave":
                return list(newestFirst(mine("leave", u)));
            case "GET /companies/users/overtime":
                return list(newestFirst(mine("overtime", u)));
            case "POST /companies/users/checkin_records":
                return checkin(u, f, parts, "api");
            case "GET /companies/users/checkin_records":
                return checkinsOfDay(u, time(f.get("start_time")) / 1000, time(f.get("end_time")) / 1000);
            case "GET /companies/users/work_shifts": {
                JSONObject data = new JSONObject();
                data.put("times", db.getJSONArray("shifts"));
                return ok(data);
            }
            case "POST /companies/access_control/user":
                return entrance(u, part(parts, "face"));
            case "POST /users/feedbacks": {
                if (blank(f.get("content"))) {
                    return status(10004);
                }
                JSONObject r = new JSONObject();
                r.put("content", f.get("content"));
                add("feedback", u, r);
                return ok(null);
            }
            case "GET /app/upgrade": {
                JSONObject up = db.getJSONObject("upgrade");
                return up.getString("package").equals(f.get("package"))
                        ? ok(pick(up, "version_code", "upgrade_file_path", "version_name", "description")) : status(10005);
            }
        }
        Matcher m;
        if (method.equals("GET") && (m = match("/users/easemob/profile/([^/]+)", path)) != null) {
            JSONObject other = find(db.getJSONArray("users"), "easemob_username", m.group(1));
            if (other == null) {
                return status(10005);
            }
            JSONObject data = new JSONObject();
            data.put("profile", profile(other));
            JSONObject company = db.getJSONObject("company");
            data.put("company", pick(company, "name", "logo"));
            return ok(data);
        }
        if (method.equals("GET") && (m = match("/users/easemob/([^/]+)", path)) != null) {
            JSONObject other = find(db.getJSONArray("users"), "easemob_username", m.group(1));
            if (other == null) {
                return status(10005);
            }
            JSONObject data = pick(other, "name", "headpic");
            data.put("username", other.getString("easemob_username"));
            return ok(data);
        }
        if (method.equals("GET") && (m = match("/im/companies/departments/(\\d+)/contacts", path)) != null) {
            int departId = Integer.parseInt(m.group(1));
            if (find(db.getJSONArray("departments"), "id", departId) == null) {
                return status(10005);
            }
            JSONArray contacts = new JSONArray();
            for (Object o : db.getJSONArray("users")) {
                JSONObject other = (JSONObject) o;
                if (other.getIntValue("department_id") == departId) {
                    JSONObject c = pick(other, "name", "mobile", "headpic", "positionName");
                    c.put("easemob_user", other.getString("easemob_username"));
                    contacts.add(c);
                }
            }
            return list(contacts);
        }
        if (method.equals("GET") && (m = match("/companies/users/checkin_records/(\\d{4}-\\d{2})", path)) != null) {
            return checkinsOfMonth(u, m.group(1));
        }
        if (method.equals("POST") && (m = match("/companies/users/(\\d+)/face_samples", path)) != null) {
            JSONObject target = find(db.getJSONArray("users"), "user_id", Integer.parseInt(m.group(1)));
            return target == null ? status(10005) : addSamples(u, target, f.get("face_samples"));
        }
        return null;
    }

    private Object router(String path, Map<String, String> f, List<Part> parts, String token) {
        JSONObject u = caller(token);
        switch (path.substring(ROUTER.length())) {
            case "ellerex/con": {
                JSONObject data = status(6001);
                data.put("rssi", rssi);
                JSONObject reply = (JSONObject) data.clone();
                reply.put("data", data);
                return reply;
            }
            case "ellerex/up":
            case "checkin/up":
                return checkin(u, f, parts, "router " + path.substring(ROUTER.length()));
            case "acmeco/open": {
                if (!"door".equals(f.get("open")) && !"bell".equals(f.get("open"))) {
                    return status(10004);
                }
                JSONObject r = new JSONObject();
                r.put("open", f.get("open"));
                r.put("type", f.get("type"));
                add("door", u, r);
                return status(10001);
            }
        }
        return null;
    }

    private Object page(String path) {
        Matcher m = match("/app/notice/(\\d+)", path);
        if (m != null) {
            JSONObject n = find(db.getJSONArray("notices"), "id", Integer.parseInt(m.group(1)));
            return n == null ? null
                    : "<html><body><h3>" + n.getString("title") + "</h3><p>" + n.getString("content") + "</p></body></html>";
        }
        return db.getJSONObject("pages").getString(path);
    }

    // sign-in, tokens, SMS codes and passwords

    private JSONObject login(Map<String, String> f) {
        JSONObject u = find(db.getJSONArray("users"), "mobile", f.get("mobile"));
        if (u == null || !u.getString("password").equals(f.get("password"))) {
            throw new Refused(10006);
        }
        JSONObject data = issue(u);
        data.put("user_id", u.getIntValue("user_id"));
        data.put("had_samples", !u.getJSONArray("samples").isEmpty());
        data.put("company_alias", db.getJSONObject("company").getString("company_alias"));
        data.put("easemob_username", u.getString("easemob_username"));
        data.put("easemob_password", u.getString("easemob_password"));
        return ok(data);
    }

    private JSONObject issue(JSONObject u) {
        JSONObject data = new JSONObject();
        data.put("access_token", newToken(u, ACCESS_LIFETIME, false));
        data.put("expires", ACCESS_LIFETIME);
        data.put("refresh_token", newToken(u, REFRESH_LIFETIME, true));
        data.put("refresh_expires", REFRESH_LIFETIME);
        return data;
    }

    private String newToken(JSONObject u, long lifetime, boolean refresh) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(u, System.currentTimeMillis() + lifetime * 1000, refresh));
        return token;
    }

    /** The refresh token stays valid until its own expiry: the app never reads a new one. */
    private JSONObject refresh(Map<String, String> f) {
        Token t = tokens.get(String.valueOf(f.get("refresh_token")));
        if (t == null || !t.refresh || t.expiresAt <= System.currentTimeMillis()) {
            throw new Refused(10003);
        }
        JSONObject data = new JSONObject();
        data.put("access_token", newToken(t.user, ACCESS_LIFETIME, false));
        data.put("expires", ACCESS_LIFETIME);
        return ok(data);
    }

    private JSONObject caller(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.refresh || t.expiresAt <= System.currentTimeMillis()) {
            throw new Refused(10003);
        }
        return t.user;
    }

    private JSONObject sendSms(Map<String, String> f) {
        if (find(db.getJSONArray("users"), "mobile", f.get("mobile")) == null) {
            return status(10005);
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        smsCodes.put(f.get("mobile"), new Sms(code, System.currentTimeMillis() + SMS_LIFETIME * 1000, false));
        return ok(null);
    }

    private JSONObject findPassword(Map<String, String> f) {
        String mobile = f.get("mobile");
        JSONObject u = find(db.getJSONArray("users"), "mobile", mobile);
        if (u == null) {
            return status(10005);
        }
        Sms sms = smsCodes.get(mobile);
        if (sms == null || sms.used || sms.expiresAt <= System.currentTimeMillis() || !sms.code.equals(f.get("code"))) {
            return status(10006);
        }
        JSONObject reply = setPassword(u, f.get("password"));
        if (reply.getIntValue("status") == 10001) {
            smsCodes.put(mobile, new Sms(sms.code, sms.expiresAt, true));
        }
        return reply;
    }

    private JSONObject setPassword(JSONObject u, String password) {
        if (password == null || password.length() < 6) {
            return status(10004);
        }
        u.put("password", password);
        return ok(null);
    }

    // people

    private JSONObject profile(JSONObject u) {
        JSONObject p = pick(u, "name", "headpic", "region", "gender", "mobile", "weixin", "qq", "positionName");
        JSONObject depart = find(db.getJSONArray("departments"), "id", u.getIntValue("department_id"));
        p.put("departmentName", depart == null ? "" : depart.getString("name"));
        p.put("companyName", db.getJSONObject("company").getString("name"));
        p.put("companyLogo", db.getJSONObject("company").getString("logo"));
        return p;
    }

    /** The app always sends qq, weixin and region as shown on screen, and headpic when the avatar changed. */
    private JSONObject editProfile(JSONObject u, Map<String, String> f) {
        String headpic = f.get("headpic");
        if (!f.containsKey("qq") || !f.containsKey("weixin") || !f.containsKey("region")
                || headpic != null && !files.containsKey(headpic)) {
            return status(10004);
        }
        for (String key : new String[]{"qq", "weixin", "region", "headpic"}) {
            if (f.containsKey(key)) {
                u.put(key, f.get(key));
            }
        }
        return ok(null);
    }

    private JSONObject searchContacts(JSONObject u, String key) {
        if (blank(key)) {
            return status(10004);
        }
        JSONArray found = new JSONArray();
        for (Object o : db.getJSONArray("users")) {
            JSONObject other = (JSONObject) o;
            if (other != u && (key.equals(other.getString("mobile")) || other.getString("name").contains(key))) {
                JSONObject c = pick(other, "name", "headpic");
                c.put("easemob_user", other.getString("easemob_username"));
                c.put("company_name", db.getJSONObject("company").getString("name"));
                found.add(c);
            }
        }
        return list(found);
    }

    /** Answered with data as a plain array: the generic HttpRequestManager binds data itself. */
    private JSONObject searchEmployees(String key) {
        if (blank(key)) {
            return status(10004);
        }
        JSONArray found = new JSONArray();
        for (Object o : db.getJSONArray("users")) {
            JSONObject other = (JSONObject) o;
            if (other.getString("name").contains(key.trim()) || key.trim().equals(other.getString("mobile"))) {
                JSONObject c = pick(other, "user_id", "name", "mobile", "headpic");
                c.put("had_sample", !other.getJSONArray("samples").isEmpty());
                found.add(c);
            }
        }
        return ok(found);
    }

    /** face_samples is the upload's answer: a JSON array of paths, the whole envelope, or paths split by commas. */
    private JSONObject addSamples(JSONObject operator, JSONObject target, String samples) {
        if (blank(samples)) {
            return status(10004);
        }
        List<String> paths;
        if (samples.trim().startsWith("[")) {
            paths = JSON.parseArray(samples, String.class);
        } else if (samples.trim().startsWith("{")) {
            paths = JSON.parseObject(samples).getJSONArray("data").toJavaList(String.class);
        } else {
            paths = Arrays.asList(samples.split("\\s*,\\s*"));
        }
        if (paths.isEmpty()) {
            return status(10004);
        }
        for (String p : paths) {
            if (p == null || !p.startsWith("/sample/") || !files.containsKey(p)) {
                return status(10004);
            }
        }
        for (String p : paths) {
            JSONObject s = new JSONObject();
            s.put("path", p);
            s.put("uploaded_by", operator.getIntValue("user_id"));
            s.put("created", System.currentTimeMillis() / 1000);
            target.getJSONArray("samples").add(s);
        }
        return ok(null);
    }

    // notices, requests and check-ins

    private JSONObject notices(String host) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : db.getJSONArray("notices")) {
            JSONObject n = pick((JSONObject) o, "id", "title", "content", "created");
            n.put("url", "http://" + host + "/app/notice/" + n.getIntValue("id"));
            list.add(n);
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
        return list(new JSONArray(new ArrayList<>(list)));
    }

    /** A leave or overtime request: reason and times checked, listed later with times in epoch ms, pending (0). */
    private JSONObject apply(String kind, JSONObject u, Map<String, String> f, JSONObject r) throws ParseException {
        long start = time(f.get("start_time")), end = time(f.get("end_time"));
        if (blank(f.get("reason")) || start >= end) {
            return status(10004);
        }
        r.put("reason", f.get("reason"));
        r.put("start_time", start);
        r.put("end_time", end);
        r.put("status", 0);
        add(kind, u, r);
        return ok(null);
    }

    /** Face check by rule: the trial account may not check in; a user without samples is not recognised. */
    private JSONObject checkin(JSONObject u, Map<String, String> f, List<Part> parts, String source) {
        if (u.getBooleanValue("trial")) {
            return status(10008);
        }
        Part pic = part(parts, "pic");
        if (pic == null) {
            return status(10004);
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject r = new JSONObject();
        r.put("check_time", now);
        r.put("type", checkinType(now));
        r.put("status", recognised(u) ? 10001 : 10002);
        r.put("pic", store("checkin", u, pic));
        for (String key : new String[]{"mobile", "phone_mac", "phone_imei", "phone_long", "phone_lat"}) {
            r.put(key, f.get(key));
        }
        r.put("source", source);
        add("checkin", u, r);
        JSONObject reply = status(r.getIntValue("status"));
        reply.put("time", now);
        reply.put("data", pick(r, "id", "check_time", "type"));
        return reply;
    }

    private boolean recognised(JSONObject u) {
        return !faceRefused && !u.getJSONArray("samples").isEmpty();
    }

    /** 1 (start work) or 2 (stop work), whichever shift time of day (GMT+8, as the app's alarms) is nearest. */
    private int checkinType(long now) {
        ZonedDateTime t = Instant.ofEpochSecond(now).atZone(ZoneId.of("GMT+8"));
        int minute = t.getHour() * 60 + t.getMinute(), best = Integer.MAX_VALUE, type = 1;
        for (Object o : db.getJSONArray("shifts")) {
            JSONObject shift = (JSONObject) o;
            for (int i = 1; i <= 2; i++) {
                String[] hm = shift.getString(i == 1 ? "start_time" : "end_time").split(":");
                int d = Math.abs(Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) - minute);
                if (d < best) {
                    best = d;
                    type = i;
                }
            }
        }
        return type;
    }

    private JSONObject checkinsOfDay(JSONObject u, long start, long end) {
        JSONArray found = new JSONArray();
        for (JSONObject r : mine("checkin", u)) {
            if (r.getLongValue("check_time") >= start && r.getLongValue("check_time") <= end) {
                found.add(pick(r, "id", "check_time", "type", "pic", "status"));
            }
        }
        return list(found);
    }

    private JSONObject checkinsOfMonth(JSONObject u, String month) {
        JSONArray found = new JSONArray();
        for (JSONObject r : mine("checkin", u)) {
            if (new SimpleDateFormat("yyyy-MM").format(r.getLongValue("check_time") * 1000).equals(month)) {
                found.add(pick(r, "id", "check_time", "type", "pic", "status"));
            }
        }
        JSONObject data = new JSONObject();
        data.put("month", month);
        data.put("records", found);
        return ok(data);
    }

    private JSONObject entrance(JSONObject u, Part face) {
        if (face == null) {
            return status(10004);
        }
        JSONObject r = new JSONObject();
        r.put("pic", store("entrance", u, face));
        r.put("status", recognised(u) ? 10001 : 10002);
        add("entrance", u, r);
        return status(r.getIntValue("status"));
    }

    // store

    /** Keeps the bytes where the image hosts serve them; gives the path with its leading "/". */
    private String store(String kind, JSONObject u, Part p) {
        String path = "/" + kind + "/" + u.getIntValue("user_id") + "_" + (++seq) + ".jpg";
        files.put(path, p.bytes);
        return path;
    }

    private void add(String kind, JSONObject u, JSONObject r) {
        JSONArray list = (JSONArray) db.computeIfAbsent(kind, k -> new JSONArray());
        r.put("id", list.size() + 1);
        r.put("user_id", u.getIntValue("user_id"));
        r.put("created", System.currentTimeMillis() / 1000);
        list.add(r);
    }

    private List<JSONObject> mine(String kind, JSONObject u) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : records(kind)) {
            if (r.getIntValue("user_id") == u.getIntValue("user_id")) {
                list.add(r);
            }
        }
        return list;
    }

    private static JSONArray newestFirst(List<JSONObject> list) {
        JSONArray arr = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            arr.add(list.get(i));
        }
        return arr;
    }

    // helpers

    private static JSONObject find(JSONArray arr, String key, Object value) {
        for (Object o : arr) {
            if (value != null && value.equals(((JSONObject) o).get(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String key : keys) {
            o.put(key, src.get(key));
        }
        return o;
    }

    private static JSONObject status(int status) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        return o;
    }

    private static JSONObject ok(Object data) {
        JSONObject o = status(10001);
        o.put("msg", "ok");
        o.put("data", data);
        return o;
    }

    /** List parsers read data.list with no null check, so every list answer carries one. */
    private static JSONObject list(JSONArray arr) {
        JSONObject data = new JSONObject();
        data.put("list", arr);
        return ok(data);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** "yyyy-MM-dd HH:mm:ss" in the device's zone (the app formats its times in the default zone) to epoch ms. */
    private static long time(String s) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        return format.parse(String.valueOf(s)).getTime();
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Part part(List<Part> parts, String name) {
        for (Part p : parts) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> form) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Text parts go to the form, file parts (those with a filename) are all kept, even under one name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> form, List<Part> parts) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            return;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter has no CRLF before it
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (at >= -2) {
            int start = at + delimiter.length;
            if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int content = indexOf(body, headEnd, start);
            if (next < 0 || content < 0 || content > next) {
                break;
            }
            String head = new String(body, start + 2, content - start - 2, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                byte[] bytes = Arrays.copyOfRange(body, content + headEnd.length, next);
                if (head.contains("filename=")) {
                    parts.add(new Part(name.group(1), bytes));
                } else {
                    form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
