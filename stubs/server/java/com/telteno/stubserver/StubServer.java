package com.telteno.stubserver;

import static com.telteno.stubserver.Json.map;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the services the app talks to, none of which can be reached here: its own cloud backend (content,
 * data, notification and ticket services, see Store), the sign-in service (a plain sign-in page that signs in any user
 * name, plus relogin, current user, discovery and token calls), the billing product service (catalogue only; purchase
 * verification always refuses, so nothing is ever paid), and the stats, telemetry, measurement-hit and user-profile receivers.
 * One HTTP server on 127.0.0.1 answers for all of them, from in-memory state only.
 * In-process: StubServer.start(port) ... stop(). Command line: java -cp classes com.telteno.stubserver.StubServer [port]
 * (stops after stub.idle.seconds without requests, default 600, or stub.max.seconds, default 7200).
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18080;
    /** The redirect address the app's sign-in web view waits for; it is never fetched. */
    static final String MARKER = "https://127.0.0.1/";

    /** A request: method in upper case, decoded path, query, headers with lower-case names, body. */
    record Req(String method, String path, Map<String, String> q, Map<String, String> h, byte[] body) {
        String h(String name) {
            return h.get(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Map<String, Object> json() {
            return Json.obj(text());
        }
    }

    record Resp(int status, String type, byte[] body, Map<String, String> headers) {
        Resp(int status, String type, byte[] body) {
            this(status, type, body, new LinkedHashMap<>());
        }

        Resp header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final long started = System.currentTimeMillis();
    private volatile long lastRequest = started;
    private final List<Object> stats = new ArrayList<>(), telemetry = new ArrayList<>(), hits = new ArrayList<>(), purchases = new ArrayList<>();
    private final Map<String, Object> products = map(
        "storage_100gb", map("subscription_length", "P1Y", "subscription_quota", String.valueOf(100L << 30), "subscription_type", "paid"),
        "storage_500gb", map("subscription_length", "P1Y", "subscription_quota", String.valueOf(500L << 30), "subscription_type", "paid"));

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Signs a user in as the sign-in page would, and returns the authenticationToken value. */
    public String signIn(String userName) {
        return store.oneIdLogin(store.user(userName, null));
    }

    public void setQuota(String userName, long bytes) {
        store.user(userName, null).quota = bytes;
    }

    /** Puts the user's account in read-only mode, or back: its tickets say read_only and writes are refused (403, code 110). */
    public void setReadOnly(String userName, boolean readOnly) {
        store.user(userName, null).readOnly = readOnly;
    }

    /** Sets the end of the user's subscription (ms since the epoch), which the account answer carries as subscription_end_date. */
    public void setSubscriptionEnd(String userName, long endMillis) {
        store.user(userName, null).subscriptionEnd = endMillis;
    }

    /** Replaces a file of the app configuration area (app:can:{operator}), e.g. can_config_1.json. */
    public void putAppFile(String operator, String name, String text) {
        store.putAppFile(operator, name, text);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        long idle = Long.getLong("stub.idle.seconds", 600) * 1000, max = Long.getLong("stub.max.seconds", 7200) * 1000;
        System.out.println("stub server listening on " + s.store.base);
        while (System.currentTimeMillis() - s.lastRequest < idle && System.currentTimeMillis() - s.started < max) Thread.sleep(1000);
        System.out.println("stub server stopping");
        s.stop();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        lastRequest = System.currentTimeMillis();
        try {
            Map<String, String> h = new HashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) h.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            Req r = new Req(ex.getRequestMethod(), cleanPath(ex.getRequestURI().getRawPath()), query(ex.getRequestURI().getRawQuery()), h,
                ex.getRequestBody().readAllBytes());
            Resp p = safeDispatch(r);
            Headers out = ex.getResponseHeaders();
            p.headers().forEach(out::set);
            boolean empty = p.body() == null || p.body().length == 0 || p.status() == 204 || p.status() == 304 || r.method().equals("HEAD");
            if (!empty && p.type() != null) out.set("Content-Type", p.type());
            ex.sendResponseHeaders(p.status(), empty ? -1 : p.body().length);
            if (!empty) ex.getResponseBody().write(p.body());
        } finally {
            ex.close();
        }
    }

    private Resp safeDispatch(Req r) {
        try {
            return dispatch(r);
        } catch (Store.Fail f) {
            return err(f.status, f.code, f.getMessage());
        } catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
            return err(400, 100, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            return err(500, 0, e.toString());
        }
    }

    private Resp dispatch(Req r) throws Exception {
        String p = r.path();
        if (p.startsWith("/OneID/") || p.equals("/as/token.oauth2") || p.equals("/login")) return oneId(r);
        if (p.startsWith("/v2/token/")) return store.ticket(r);
        if (p.equals("/v2/batch/jobs") && r.method().equals("POST")) return batch(r);
        if (p.startsWith("/v2/content/") || p.startsWith("/v2/data/") || p.startsWith("/content/1_0_0/") || p.equals("/v2/notification/notifications"))
            return store.cloud(r);
        if (p.startsWith("/inapp/v1/app/")) return billing(r);
        if (p.equals("/stats") || p.equals("/telemetry/v2") || p.startsWith("/b/ss")) {
            List<Object> sink = p.equals("/stats") ? stats : p.equals("/telemetry/v2") ? telemetry : hits;
            synchronized (sink) {
                if (!r.method().equals("POST")) return json(200, map("events", new ArrayList<>(sink)));
                // a measurement hit is a form of variables, posted to /b/ss/{report suite}/...
                Object body = sink == hits ? map("path", p, "variables", query(r.text())) : Json.parse(r.text());
                if (body instanceof List) sink.addAll((List<?>) body);
                else sink.add(body);
                return json(200, map("received", body instanceof List ? ((List<?>) body).size() : 1, "total", sink.size()));
            }
        }
        if (p.startsWith("/ups/v1/users/me/")) return ups(r);
        String[] page = PAGES.get(p);
        if (page != null) return html(200, page[0], "<p>" + page[1] + "</p><p><a href=\"" + MARKER + "\">Back to the app</a></p>");
        return err(404, 115, "No such resource: " + r.method() + " " + p);
    }

    private static final Map<String, String[]> PAGES = new HashMap<>();

    static {
        String[] t = {"/eula", "Terms of use", "Terms of use of the stand-in service.", "/privacy", "Privacy policy", "The stand-in keeps everything in memory only.",
            "/help", "Help", "Help pages are not part of the stand-in.", "/signup", "Sign up", "Any user name can sign in; no sign-up is needed.",
            "/buy", "More storage", "Purchases are not available: every account stays unpaid.", "/migration", "Migration", "No migration is needed.",
            "/account", "Account", "Account details cannot be changed here.", "/iap/transaction", "Purchase", "Purchases are not available: every account stays unpaid."};
        for (int i = 0; i < t.length; i += 3) PAGES.put(t[i], new String[] {t[i + 1], t[i + 2]});
    }

    /** Runs the sub-requests of a batch job in order; each answer carries its status and its body as JSON text. */
    private Resp batch(Req r) {
        Map<String, Object> b = r.json();
        Map<String, String> common = new HashMap<>(r.h());
        if (b.get("common_headers") instanceof Map) ((Map<?, ?>) b.get("common_headers")).forEach((k, v) -> common.put(String.valueOf(k).toLowerCase(Locale.ROOT), String.valueOf(v)));
        List<Object> out = new ArrayList<>();
        for (Object o : Store.list(b.get("requests"))) {
            Map<?, ?> op = (Map<?, ?>) o;
            String url = String.valueOf(op.get("url"));
            int qi = url.indexOf('?');
            Map<String, String> h = new HashMap<>(common);
            if (op.get("headers") instanceof Map) ((Map<?, ?>) op.get("headers")).forEach((k, v) -> h.put(String.valueOf(k).toLowerCase(Locale.ROOT), String.valueOf(v)));
            Object body = op.get("body");
            String text = body == null ? "" : body instanceof String ? (String) body : Json.write(body);
            Req sub = new Req(op.get("method") == null ? "GET" : String.valueOf(op.get("method")).toUpperCase(Locale.ROOT), cleanPath(qi < 0 ? url : url.substring(0, qi)),
                query(qi < 0 ? null : url.substring(qi + 1)), h, text.getBytes(StandardCharsets.UTF_8));
            Resp res = sub.path().equals("/v2/batch/jobs") ? err(400, 100, "Nested batch") : safeDispatch(sub);
            Map<String, Object> e = map("status", res.status(), "body", res.body() == null ? "" : new String(res.body(), StandardCharsets.UTF_8));
            if (op.get("name") != null) e.put("name", op.get("name"));
            out.add(e);
        }
        return json(200, map("responses", out));
    }

    // ---- sign-in service ----

    private Resp oneId(Req r) {
        String p = r.path(), base = "http://" + r.h().getOrDefault("host", "127.0.0.1:" + port());
        Map<String, String> form = new HashMap<>(r.q());
        if (r.body().length > 0 && r.h().getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) form.putAll(query(r.text()));
        if (p.equals("/OneID/sso/2_0_0/discovery/providers")) {
            String sso = base + "/OneID/sso/2_0_0/oauth2/";
            return json(200, map("version", "2.0", "providers", List.of(map("name", "Stand-in sign-in", "type", "oneid", "methods", List.of(
                map("authorize", sso + "authorize", "protocol", "oauth2", "version", "2.0", "grant_type", "implicit", "callback", MARKER,
                    "relogin", sso + "relogin", "logout", sso + "logout"))))));
        }
        Store.Tok k = store.oneIdToken(oneIdToken(r));
        if (p.endsWith("/oauth2/relogin")) {
            if (k == null) return err(401, 401, "Unknown or expired authentication token");
            return json(200, map("id", k.user().id, "userName", k.user().name)).header("Set-Cookie", cookie(store.oneIdLogin(k.user())));
        }
        if (p.equals("/OneID/user/2_0_0/scim/v1/Users/current")) {
            if (k == null) return err(401, 401, "Unknown or expired authentication token");
            return json(200, map("id", k.user().id, "userName", k.user().name, "urn:telteno:scim:schemas:extension:oneid:1.0",
                map("operator", map("id", k.user().operator), "accountCategory", "consumer", "tokenInfo", map("validFrom", k.issued(), "validTo", k.expires()))));
        }
        if (p.equals("/as/token.oauth2")) {
            // This stub ignores grant_type and the username field and accepts the request only
            // when the password field holds a live sign-in token, answering with a fresh one. An
            // OAuth2 token endpoint (RFC 6749) checks grant_type and the client's credentials
            // instead.
            Store.Tok t = store.oneIdToken(form.get("password"));
            if (t == null) return json(401, map("error", "invalid_grant", "error_description", "Unknown or expired token"));
            return json(200, map("access_token", store.oneIdLogin(t.user()), "token_type", "Bearer", "expires_in", Store.ONEID_TTL_MS / 1000, "scope", "profile"));
        }
        String back = form.getOrDefault("redirect_uri", MARKER);
        if (!back.startsWith(MARKER)) back = MARKER;
        if (p.endsWith("/oauth2/logout")) {
            store.oneIdLogout(oneIdToken(r));
            return new Resp(302, null, null).header("Location", back).header("Set-Cookie", "authenticationToken=; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Path=/");
        }
        String name = null;
        for (String f : new String[] {"username", "user", "login_hint", "email"}) if (name == null && form.get(f) != null && !form.get(f).trim().isEmpty()) name = form.get(f).trim();
        // The discovery answer advertises an implicit grant, but this stub ignores response_type
        // and client_id. It redirects to the marker with the token only in a Set-Cookie header,
        // whereas an OAuth2 implicit grant returns access_token in the fragment of the redirect
        // URI.
        if (name != null)
            return new Resp(302, null, null).header("Location", back).header("Set-Cookie", cookie(store.oneIdLogin(store.user(name, form.get("operator")))));
        String who = k == null ? "" : "<p>Signed in as " + esc(k.user().name) + ".</p>";
        return html(200, "Sign in", who + "<form method=\"post\" action=\"" + esc(p) + "\"><input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(back)
            + "\"><label>User name <input name=\"username\" autofocus></label> <label>Password <input name=\"password\" type=\"password\"></label>"
            + " <button type=\"submit\">Sign in</button></form>");
    }

    private static String oneIdToken(Req r) {
        Matcher m = Pattern.compile("authenticationToken=([^;\\s]+)").matcher(r.h().getOrDefault("cookie", ""));
        if (m.find()) return m.group(1);
        String a = r.h("authorization");
        if (a != null && a.startsWith("user ")) return a.substring(5).trim();
        return r.h("x-enc-auth");
    }

    private static String cookie(String token) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return "authenticationToken=" + token + "; Expires=" + f.format(new Date(System.currentTimeMillis() + Store.ONEID_TTL_MS)) + "; Path=/";
    }

    // ---- billing and user profile ----

    private Resp billing(Req r) {
        String[] seg = r.path().split("/");
        String op = seg[seg.length - 1];
        synchronized (products) {
            if (op.equals("product")) return json(200, map("product_list", products));
            if (op.equals("getProducts")) {
                List<Object> meta = new ArrayList<>();
                for (String sku : products.keySet()) meta.add(map("productIdentifier", sku));
                return json(200, map("meta", meta));
            }
        }
        if (op.equals("purchase") && r.method().equals("POST")) {
            synchronized (purchases) {
                purchases.add(r.body().length == 0 ? map() : Json.parse(r.text()));
            }
            return json(402, map("verified", false, "code", 402, "message", "Purchase not verified: the billing stand-in marks nothing paid"));
        }
        return err(404, 115, "No such billing resource: " + r.path());
    }

    private Resp ups(Req r) {
        String t = r.h("x-fsc-authcookie") != null ? r.h("x-fsc-authcookie") : r.h("x-fsc-authtoken");
        Store.Tok k = store.oneIdToken(t);
        if (k == null) return err(401, 401, "Unknown or expired authentication token");
        synchronized (k.user().consent) {
            if (r.path().endsWith("/consent") && (r.method().equals("PATCH") || r.method().equals("POST"))) {
                Object c = r.json().get("consent");
                if (c instanceof Map) ((Map<?, ?>) c).forEach((a, v) -> k.user().consent.put(String.valueOf(a), v));
                return json(200, map("consent", new LinkedHashMap<>(k.user().consent)));
            }
            if (r.path().endsWith("/analyticsid"))
                return json(200, map("analyticsId", k.user().id, "domain", "telteno", "language", "en", "consent", new LinkedHashMap<>(k.user().consent)));
        }
        return err(404, 115, "No such profile resource");
    }

    // ---- helpers ----

    static Resp json(int status, Object o) {
        return new Resp(status, "application/json", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Resp err(int status, int code, String message) {
        return json(status, map("code", code, "message", message, "detail", "", "status", String.valueOf(status), "reason", message));
    }

    private static Resp html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Percent-encodes each segment of a key (which starts with '/'), keeping the slashes. */
    static String encodePath(String key) {
        StringBuilder b = new StringBuilder();
        for (String seg : key.substring(1).split("/", -1)) b.append('/').append(enc(seg));
        return b.toString();
    }

    /** Collapses repeated slashes, drops a trailing one and percent-decodes (keeping '+'). */
    static String cleanPath(String raw) {
        String p = raw.replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '%' && i + 2 < p.length()) {
                b.write(Integer.parseInt(p.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] x = new String(Character.toChars(p.codePointAt(i))).getBytes(StandardCharsets.UTF_8);
                b.write(x, 0, x.length);
                if (Character.isHighSurrogate(c)) i++;
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
