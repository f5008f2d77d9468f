package com.telteno.stubserver;

import static com.telteno.stubserver.Json.map;
import static com.telteno.stubserver.StubServer.err;
import static com.telteno.stubserver.StubServer.json;

import com.telteno.stubserver.StubServer.Req;
import com.telteno.stubserver.StubServer.Resp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * In-memory state of the stand-in cloud: users, their own space (/me), collaboration spaces, journals, uploads,
 * shares, tokens and notification states. Every answer is computed from this state. All access is synchronized.
 */
@SuppressWarnings("unchecked")
final class Store {
    static final long ONEID_TTL_MS = 24L * 3600 * 1000;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        String[] t = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
            "mp4", "video/mp4", "3gp", "video/3gpp", "mov", "video/quicktime", "avi", "video/x-msvideo", "mp3", "audio/mpeg",
            "m4a", "audio/mp4", "wav", "audio/wav", "ogg", "audio/ogg", "aac", "audio/aac", "pdf", "application/pdf",
            "txt", "text/plain", "csv", "text/csv", "vcf", "text/vcard", "html", "text/html", "rtf", "application/rtf",
            "doc", "application/msword", "xls", "application/vnd.ms-excel", "ppt", "application/vnd.ms-powerpoint",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "zip", "application/zip"};
        for (int i = 0; i < t.length; i += 2) MIME.put(t[i], t[i + 1]);
    }

    /** An error answer: HTTP status plus the backend's error code. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static <T> T need(T value, String what) {
        if (value == null) throw new Fail(404, 115, "Not found: " + what);
        return value;
    }

    static final class User {
        final String name, operator, id = uuid();
        long quota;
        /** Read-only mode: tickets say so and writes are refused. */
        volatile boolean readOnly;
        /** End of the subscription (ms since the epoch), or null while it has none. */
        volatile Long subscriptionEnd;
        final Space me = new Space("me", "/me/files");
        /** The profile's consents, each answered (a new profile has given none). */
        final Map<String, Object> consent = map("prodImpr", false, "tips", false, "offers", false);

        User(String name, String operator, long quota) {
            this.name = name;
            this.operator = operator;
            this.quota = quota;
            me.members.add(this);
        }
    }

    /** A journaling context: the user's own space ("me") or a collaboration ("collab:<id>"). */
    static final class Space {
        final String ctx, root;
        final TreeMap<String, Obj> objs = new TreeMap<>();
        final Map<String, Obj> trash = new HashMap<>();
        final List<Map<String, Object>> journal = new ArrayList<>();
        final Map<String, Long> states = new HashMap<>();
        final List<User> members = new ArrayList<>();
        long nextId = 1;

        Space(String ctx, String root) {
            this.ctx = ctx;
            this.root = root;
        }
    }

    /** A stored object: file, folder, contact, message.text, device, list, collab or collab.participant. */
    static final class Obj {
        String key;
        final String kind;
        final Map<String, Object> f = new LinkedHashMap<>();
        final List<String[]> items = new ArrayList<>();
        byte[] data = new byte[0];
        String sha;
        long version, seq, jid, created = System.currentTimeMillis(), modified = created;
        int w, h;
        boolean shared;

        Obj(String key, String kind) {
            this.key = key;
            this.kind = kind;
        }
    }

    /** A sign-in or FSIO token; an ACL limits a derived token to requests starting with one of its entries. */
    record Tok(User user, long issued, long expires, List<String> acl) {
        Tok(User user, long ttlMs, List<String> acl) {
            this(user, System.currentTimeMillis(), System.currentTimeMillis() + ttlMs, acl);
        }
    }

    private record Upload(String id, String key, long total, String digest, String modified, String created, ByteArrayOutputStream buf) {}

    private record Share(User user, String name, List<String> keys) {}

    final String base;
    final String defaultOperator = "1";
    long defaultQuota = Long.getLong("stub.quota.bytes", 5L << 30);
    long pollMs = Long.getLong("stub.poll.ms", 2000L);
    private long versionSeq = 1000;
    /** List item ids are unique across all lists, as the backend's are (the app looks list items up by that id alone). */
    private long listItemSeq = 1000000000L;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Tok> oneId = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, Space> collabs = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Share> shares = new HashMap<>();
    private final Map<String, byte[]> appFiles = new HashMap<>();

    Store(String base) {
        this.base = base;
        seedAppFiles(defaultOperator);
    }

    // ---- sign-in and tickets ----

    synchronized User user(String name, String operator) {
        return users.computeIfAbsent(name, n -> new User(n, operator == null ? defaultOperator : operator, defaultQuota));
    }

    synchronized String oneIdLogin(User u) {
        String t = "oid-" + uuid();
        oneId.put(t, new Tok(u, ONEID_TTL_MS, null));
        seedAppFiles(u.operator);
        return t;
    }

    synchronized Tok oneIdToken(String token) {
        Tok k = token == null ? null : oneId.get(token);
        return k == null || k.expires() < System.currentTimeMillis() ? null : k;
    }

    synchronized void oneIdLogout(String token) {
        if (token != null) oneId.remove(token);
    }

    private String fsioToken(User u, long ttlSec, List<String> acl) {
        String t = "fs-" + uuid();
        tokens.put(t, new Tok(u, ttlSec * 1000, acl));
        return t;
    }

    synchronized Resp ticket(Req r) {
        String p = r.path();
        if (p.equals("/v2/token/derived") && r.method().equals("POST")) {
            User u = auth(r);
            if (u == null) return err(401, 169, "Authorization information invalid or missing");
            Map<String, Object> b = r.json();
            List<String> acl = new ArrayList<>();
            for (Object a : list(b.get("acl"))) acl.add(String.valueOf(a).replaceAll("\\[(.)\\]", "$1"));
            long ttl = num(b.get("ttl"), 120);
            return json(200, map("token", fsioToken(u, ttl, acl), "ttl", ttl));
        }
        String oid;
        if (p.equals("/v2/token/oauth/bearer")) {
            String a = r.h("authorization");
            oid = a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : null;
        } else if (p.startsWith("/v2/token/psk1/")) {
            oid = str(r.json().get("AuthenticationToken"));
        } else {
            return err(404, 115, "no such token service: " + p);
        }
        Tok k = oneIdToken(oid);
        if (k == null) return json(401, map("code", 104, "message", "OneID token invalid or expired", "detail", "auth_invalid.oneid_token_expired"));
        User u = k.user();
        String dev = r.h("x-device-id");
        if (dev != null && !dev.isEmpty() && !u.me.objs.containsKey("/me/devices/" + dev)) return err(400, 107, "Unknown device id " + dev);
        long ttl = num(r.q().get("ttl"), 3600);
        return json(200, map("ttl", ttl, "token", fsioToken(u, ttl, null), "u_uuid", u.id, "read_only", u.readOnly,
            "download_token", fsioToken(u, ttl, List.of("GET /v2/data/")),
            "restricted_download_token", fsioToken(u, ttl, List.of("GET /v2/data/me/files/"))));
    }

    /** The user of an FSIO token (header, v1 ticket header or "authorization=FsioToken:" parameter); derived tokens only within their ACL. */
    synchronized User auth(Req r) {
        String a = r.h("authorization"), t = null;
        if (a != null && a.startsWith("FsioToken ")) t = a.substring(10).trim();
        else if (r.h("x-application-ticket") != null) t = r.h("x-application-ticket");
        else if (r.q().get("authorization") != null && r.q().get("authorization").startsWith("FsioToken:")) t = r.q().get("authorization").substring(10);
        Tok k = t == null ? null : tokens.get(t);
        if (k == null || k.expires() < System.currentTimeMillis()) return null;
        if (k.acl() != null && k.acl().stream().noneMatch(e -> (r.method() + " " + r.path()).startsWith(e))) return null;
        return k.user();
    }

    // ---- content, data and notification services ----

    synchronized Resp cloud(Req r) throws InterruptedException {
        String p = r.path();
        if (p.startsWith("/v2/data/app:can:")) return appFile(r, p.substring(17));
        if (p.startsWith("/v2/data/share:")) return shareFile(p.substring(15));
        User u = auth(r);
        if (u == null) return err(401, 169, "Authorization information invalid or missing");
        if (p.equals("/v2/notification/notifications")) return json(200, poll(u, r.json()));
        if (u.readOnly && !r.method().equals("GET")) return err(403, 110, "The account is read only");
        if (p.startsWith("/v2/data/")) return data(r, u, p.substring(8));
        if (p.startsWith("/content/1_0_0/me/files/devices")) return json(200, devicesV1(u, r.q()));
        if (p.startsWith("/v2/content/")) return content(r, u, p.substring(11));
        return err(404, 115, "no such resource: " + p);
    }

    private Resp content(Req r, User u, String p) {
        String m = r.method();
        Map<String, Object> b = m.equals("POST") || m.equals("PUT") ? r.json() : map();
        if (p.equals("/me/account")) {
            long[] n = usage(u);
            Map<String, Object> info = map("quota", u.quota, "customer_id", u.id, "license_id", "L-" + u.id.substring(0, 8), "subscription_type", "free", "account_category", "consumer");
            if (u.subscriptionEnd != null) info.put("subscription_end_date", iso(u.subscriptionEnd));
            return json(200, map("usage_excluding_history", map("total", n[0], "trash", n[1], "images", n[2], "videos", n[3], "audio", n[4], "documents", n[5]),
                "subscription_info", info));
        }
        if (p.equals("/journal/me")) return json(200, journal(u.me, r.q()));
        if (p.matches("/[^/]+/journal")) return json(200, journal(need(ctxOrNull(u, p.substring(1, p.length() - 8)), p), r.q()));
        if (p.endsWith("/files") && r.q().containsKey("server_modified_after")) return json(200, search(need(ctxOrNull(u, p.substring(1, p.length() - 6)), p), r.q()));
        if (p.equals("/me/devices")) return m.equals("POST") ? createDevice(u, b, r) : json(200, listDevices(u, r.q()));
        if (p.equals("/me/lists") && m.equals("POST")) return json(200, render(u.me, createList(u, b)));
        if (p.equals("/shares") && m.equals("POST")) return json(200, share(u, b));
        if (p.equals("/collaborations") && m.equals("POST")) return json(200, render(u.me, createCollab(u, b)));
        if (p.equals("/me/contacts") || p.equals("/me/messages")) {
            String kind = p.equals("/me/contacts") ? "contact" : "message.text";
            if (m.equals("POST")) return json(200, render(u.me, record(u, kind, b)));
            if (m.equals("DELETE")) {
                for (Obj o : new ArrayList<>(u.me.objs.subMap(p + "/", p + "0").values()))
                    if (r.q().get("device_id") == null || r.q().get("device_id").equals(str(o.f.get("device_id")))) remove(u.me, o, true);
                return json(200, map());
            }
        }
        Space s = need(spaceOrNull(u, p), p);
        boolean root = p.equals(s.root);
        Obj o = s.objs.get(p);
        if (m.equals("POST") && "create_folder".equals(b.get("operation"))) return json(200, render(s, folder(s, p)));
        if (m.equals("POST") && "copy_files".equals(b.get("operation"))) return json(200, render(s, copy(u, s, p, b)));
        if (m.equals("DELETE") && p.matches("/me/lists/[^/]+/items/[^/]+")) {
            Obj l = find(u, p.substring(0, p.indexOf("/items/")));
            String item = p.substring(p.lastIndexOf('/') + 1);
            String[] hit = l.items.stream().filter(i -> i[0].equals(item)).findFirst().orElseThrow(() -> new Fail(404, 115, "no such list item"));
            l.items.remove(hit);
            changedRelations(u, hit[1]);
            log(s, l, "update", null);
            return json(200, map());
        }
        if (o == null && !root) throw new Fail(404, 115, "Not found: " + p);
        switch (m) {
            case "GET":
                return json(200, get(u, s, p, o, r.q()));
            case "PUT":
                if (o == null || !o.kind.equals("device")) break;
                Object md = b.get("metadata");
                if (md instanceof Map) ((Map<String, Object>) o.f.computeIfAbsent("metadata", k -> map())).putAll((Map<String, Object>) md);
                o.f.put("last_seen", iso(o.modified = now()));
                log(s, o, "update", null);
                return json(200, render(s, o));
            case "POST":
                if (o == null) break;
                if (o.kind.equals("list")) return json(200, addToList(u, o, b));
                if (o.kind.equals("device") && "resynchronize_data".equals(b.get("operation"))) {
                    for (Obj x : new ArrayList<>(s.objs.subMap("/me/files/" + o.f.get("data_folder") + "/", "/me/files/" + o.f.get("data_folder") + "0").values()))
                        if (x.kind.equals("file")) log(s, x, "resync", null);
                    return json(200, map("key", o.key));
                }
                if ("update".equals(b.get("operation"))) return json(200, render(s, update(u, s, o, b)));
                break;
            case "DELETE":
                if (o == null) break;
                remove(s, o, !"False".equalsIgnoreCase(r.q().get("soft_delete")));
                return json(200, map());
            default:
        }
        throw new Fail(400, 100, "Unsupported request: " + m + " " + p + " " + b.get("operation"));
    }

    private Map<String, Object> get(User u, Space s, String key, Obj o, Map<String, String> q) {
        if (o != null && !o.kind.equals("folder")) {
            Map<String, Object> v = render(s, o);
            if (!o.kind.equals("file")) return v;
            if (q.getOrDefault("fields", "").contains("download_url"))
                v.put("download_url", base + "/v2/data" + StubServer.encodePath(o.key) + "?version_id=" + o.version
                    + "&authorization=FsioToken%3A" + fsioToken(u, 3600, List.of("GET /v2/data" + o.key)));
            if (q.getOrDefault("fields", "").contains("items.streams")) streams(u, o, v);
            return map("count", 1, "total", 1, "items", List.of(v));
        }
        Map<String, Object> info = o != null ? render(s, o)
            : map("key", key, "name", name(key), "object_category", "folder", "object_type", "folder", "server_created_date", iso(0), "shared", false);
        List<Object> items = new ArrayList<>();
        int total = 0;
        if (!"True".equalsIgnoreCase(q.get("exclude_contents"))) {
            long off = num(q.get("offset"), 0), lim = num(q.get("limit"), 1000);
            for (Obj c : s.objs.subMap(key + "/", key + "0").values()) {
                if (c.key.indexOf('/', key.length() + 1) >= 0) continue;
                if (total++ >= off && items.size() < lim) items.add(render(s, c));
            }
        }
        return map("folder_info", info, "count", items.size(), "total", total, "items", items);
    }

    /**
     * The progressive stream of an audio or video file: its own bytes from the data service, with a token that reads
     * only that file in the URL. A video stream states its frame size, read from the MP4 track header (tkhd); a video
     * without one has no stream.
     */
    private void streams(User u, Obj o, Map<String, Object> v) {
        String type = (String) o.f.get("object_type");
        if (!type.equals("file.audio") && !type.equals("file.video")) return;
        Map<String, Object> s = map("format", "progressive");
        if (type.equals("file.video")) {
            int at = new String(o.data, StandardCharsets.ISO_8859_1).indexOf("tkhd");
            if (at < 4 || at + 88 > o.data.length) return;
            int frame = o.data[at + 4] == 1 ? at + 92 : at + 80;
            if (frame + 8 > o.data.length) return;
            ByteBuffer b = ByteBuffer.wrap(o.data, frame, 8);
            s.put("width", b.getInt() >>> 16);
            s.put("height", b.getInt() >>> 16);
        }
        s.put("url", base + "/v2/data" + StubServer.encodePath(o.key) + "?version_id=" + o.version
            + "&authorization=FsioToken%3A" + fsioToken(u, 3600, List.of("GET /v2/data" + o.key)));
        v.put("streams", List.of(s));
    }

    // ---- journal and search ----

    private Map<String, Object> journal(Space s, Map<String, String> q) {
        long gt = num(q.get("journal_id_gt"), 0), lt = num(q.get("journal_id_lt"), 0), limit = Math.min(num(q.get("limit"), 200), 1000);
        List<String> types = q.get("types") == null || q.get("types").isEmpty() ? null : Arrays.asList(q.get("types").split(","));
        List<Map<String, Object>> src = s.journal;
        if ("True".equalsIgnoreCase(q.get("initial_sync"))) {
            src = new ArrayList<>();
            List<Obj> live = new ArrayList<>(s.objs.values());
            live.sort(Comparator.comparingLong(o -> o.jid));
            for (Obj o : live) src.add(entry(s, o, o.jid, "create", null));
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> e : src) {
            long id = (Long) e.get("journal_id");
            String type = (String) e.get("type");
            if (id > gt && (lt <= 0 || id < lt) && (types == null || types.stream().anyMatch(t -> type.equals(t) || type.startsWith(t + "."))))
                hits.add(e);
        }
        List<Map<String, Object>> page = hits.subList(0, (int) Math.min(limit, hits.size()));
        return map("total", hits.size(), "journal_max", s.nextId, "count", page.size(), "items", new ArrayList<>(page));
    }

    private Map<String, Object> entry(Space s, Obj o, long id, String op, String oldKey) {
        Map<String, Object> e = map("journal_id", id, "operation", op, "type", o.kind.equals("file") ? o.f.get("object_type") : o.kind, "key", o.key, "source", "server");
        if (oldKey != null) e.put("old_key", oldKey);
        if (o.kind.equals("file")) {
            e.put("version_id", o.version);
            e.put("mime_type", o.f.get("mime_type"));
        }
        if (!op.equals("delete")) e.put("related_" + (o.kind.equals("message.text") ? "message" : o.kind.replace('.', '_')), render(s, o));
        return e;
    }

    /** Journals a change to o; a file gets a new version for every change (content, metadata, star, list relations). */
    private void log(Space s, Obj o, String op, String oldKey) {
        if (o.kind.equals("file") && !op.equals("delete") && !op.equals("resync")) o.version = ++versionSeq;
        long id = s.nextId++;
        if (!op.equals("delete")) o.jid = id;
        s.journal.add(entry(s, o, id, op, oldKey));
        String k = o.kind;
        bump(s, k.equals("device") ? "fsio:device" : k.equals("list") ? "fsio:list" : k.startsWith("collab") ? "fsio:" + k : "fsio:file");
    }

    private void bump(Space s, String type) {
        s.states.merge(type, 1L, Long::sum);
        notifyAll();
    }

    private Map<String, Object> search(Space s, Map<String, String> q) {
        long after = time(q.get("server_modified_after")), off = num(q.get("anchor"), 0), lim = num(q.get("limit"), 100);
        List<Obj> hits = new ArrayList<>();
        for (Obj o : s.objs.values()) if ((o.kind.equals("file") || o.kind.equals("folder")) && o.modified > after) hits.add(o);
        hits.sort(Comparator.comparingLong((Obj o) -> o.modified).reversed());
        List<Object> items = new ArrayList<>();
        for (int i = (int) off; i < hits.size() && items.size() < lim; i++)
            items.add(map("key", hits.get(i).key, "server_modified_date", iso(hits.get(i).modified)));
        boolean last = off + lim >= hits.size();
        return map("count", items.size(), "total", hits.size(), "next_anchor", last ? "" : String.valueOf(off + lim), "last_page", last, "items", items);
    }

    // ---- rendering ----

    private Map<String, Object> render(Space s, Obj o) {
        Map<String, Object> m = new LinkedHashMap<>(o.f);
        m.put("key", o.key);
        m.put("server_created_date", iso(o.created));
        m.put("server_modified_date", iso(o.modified));
        if (o.kind.equals("file")) {
            m.put("size", (long) o.data.length);
            m.put("version_id", o.version);
            m.put("sha256", o.sha);
            List<Object> rel = new ArrayList<>();
            if (s.ctx.equals("me"))
                for (Obj l : s.objs.subMap("/me/lists/", "/me/lists0").values())
                    for (String[] i : l.items)
                        if (i[1].equals(o.key)) rel.add(map("key", l.key, "item_keys", List.of(l.key + "/items/" + i[0]), "ranks", List.of(Long.parseLong(i[2]))));
            if (!rel.isEmpty()) m.put("list_relations", rel);
            if (o.w > 0) {
                m.put("metadata", map("dimension", o.w + "x" + o.h));
                m.put("previews", List.of(map("format", "jpg", "width", 256, "height", 256, "method", "fit"),
                    map("format", "jpg", "width", 1024, "height", 1024, "method", "fit")));
            }
        }
        if (o.kind.equals("file") || o.kind.equals("folder")) m.put("shared", o.shared);
        if (o.kind.equals("device")) {
            String dir = "/me/files/" + o.f.get("data_folder"), id = name(o.key);
            long count = 0, usage = 0, last = 0;
            for (Obj x : s.objs.subMap(dir + "/", dir + "0").values())
                if (x.kind.equals("file")) { count++; usage += x.data.length; last = Math.max(last, x.modified); }
            m.put("files", map("visible_count", count, "usage", usage, "last_sync", last == 0 ? "" : iso(last)));
            m.put("contacts", map("visible_count", s.objs.subMap("/me/contacts/", "/me/contacts0").values().stream().filter(x -> id.equals(x.f.get("device_id"))).count()));
            m.put("messages", map("visible_count", s.objs.subMap("/me/messages/", "/me/messages0").values().stream().filter(x -> id.equals(x.f.get("device_id"))).count()));
        }
        return m;
    }

    /** Bytes stored by a user (own space and the collaborations the user created): live, trash, images, videos, audio, documents. */
    private long[] usage(User u) {
        long[] use = new long[6];
        List<String> cats = List.of("", "", "file.image", "file.video", "file.audio", "file.document");
        List<Space> spaces = new ArrayList<>(List.of(u.me));
        for (Space c : collabs.values()) if (c.members.get(0) == u) spaces.add(c);
        for (Space s : spaces) {
            for (Obj o : s.trash.values()) use[1] += o.data.length;
            for (Obj o : s.objs.values()) {
                int c = cats.indexOf(String.valueOf(o.f.get("object_type")));
                if (c >= 2) use[c] += o.data.length;
                use[0] += o.data.length;
            }
        }
        return use;
    }

    private long used(User u) {
        long[] use = usage(u);
        return use[0] + use[1];
    }

    // ---- files and folders ----

    private Obj folder(Space s, String key) {
        if (key.equals(s.root)) return null;
        if (!key.startsWith(s.root + "/")) throw new Fail(400, 116, "Invalid path " + key);
        Obj o = s.objs.get(key);
        if (o != null) {
            if (o.kind.equals("folder")) return o;
            throw new Fail(409, 111, "Already exists: " + key);
        }
        folder(s, parent(key));
        o = new Obj(key, "folder");
        o.f.putAll(map("name", name(key), "object_category", "folder", "object_type", "folder", "user_metadata", map(), "appearance", "normal"));
        s.trash.remove(key);
        s.objs.put(key, o);
        log(s, o, "create", null);
        return o;
    }

    private Obj putFile(Space s, String key, byte[] data, String clientModified, String clientCreated) {
        if (!key.startsWith(s.root + "/")) throw new Fail(400, 116, "Invalid path " + key);
        Obj o = s.objs.get(key);
        if (o != null && !o.kind.equals("file")) throw new Fail(409, 111, "A folder exists at " + key);
        User owner = s.members.get(0);
        if (used(owner) - (o == null ? 0 : o.data.length) + data.length > owner.quota) throw new Fail(413, 125, "Quota exceeded");
        folder(s, parent(key));
        boolean created = o == null;
        if (created) {
            o = new Obj(key, "file");
            String ext = name(key).contains(".") ? name(key).substring(name(key).lastIndexOf('.') + 1).toLowerCase() : "";
            String mime = MIME.getOrDefault(ext, "application/octet-stream");
            String type = mime.startsWith("image/") ? "file.image" : mime.startsWith("video/") ? "file.video" : mime.startsWith("audio/") ? "file.audio"
                : mime.startsWith("text/") || mime.startsWith("application/pdf") || mime.contains("ms") || mime.contains("officedocument") || mime.contains("rtf")
                ? "file.document" : "file.other";
            o.f.putAll(map("name", name(key), "object_category", "file", "object_type", type, "mime_type", mime, "user_metadata", map(), "appearance", "normal"));
        }
        o.data = data;
        o.sha = sha256(data);
        o.modified = now();
        o.f.put("client_modified_date", clientModified != null ? clientModified : iso(o.modified));
        o.f.put("client_created_date", clientCreated != null ? clientCreated : o.f.getOrDefault("client_created_date", iso(o.modified)));
        o.w = o.h = 0;
        if (((String) o.f.get("mime_type")).startsWith("image/") && data.length < (32 << 20)) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
                if (img != null) { o.w = img.getWidth(); o.h = img.getHeight(); }
            } catch (Exception | Error e) {
                // not a decodable image: no previews
            }
        }
        s.trash.remove(key);
        s.objs.put(key, o);
        log(s, o, created ? "create" : "update", null);
        bump(owner.me, "fsio:account");
        return o;
    }

    private Obj update(User u, Space s, Obj o, Map<String, Object> b) {
        Object um = b.get("user_metadata");
        if (um instanceof String) um = Json.obj((String) um);
        if (um instanceof Map) o.f.put("user_metadata", um);
        if (b.get("appearance") instanceof String) o.f.put("appearance", b.get("appearance"));
        o.modified = now();
        String n = str(b.get("name"));
        if (n == null || n.equals(name(o.key)) || !(o.kind.equals("file") || o.kind.equals("folder"))) {
            if (n != null && o.f.containsKey("name")) o.f.put("name", n);
            log(s, o, "update", null);
            bump(s, "fsio:metadata");
            return o;
        }
        String to = parent(o.key) + "/" + n, from = o.key;
        if (n.contains("/") || s.objs.containsKey(to)) throw new Fail(409, 111, "Already exists: " + to);
        List<Obj> moving = new ArrayList<>(s.objs.subMap(from + "/", from + "0").values());
        moving.add(0, o);
        for (Obj x : moving) {
            String old = x.key;
            s.objs.remove(old);
            x.key = to + old.substring(from.length());
            x.f.put("name", name(x.key));
            s.objs.put(x.key, x);
            for (Obj l : u.me.objs.subMap("/me/lists/", "/me/lists0").values()) for (String[] i : l.items) if (i[1].equals(old)) i[1] = x.key;
            log(s, x, "rename", old);
        }
        return o;
    }

    private Obj copy(User u, Space s, String target, Map<String, Object> b) {
        Obj last = null;
        for (Object k : list(b.get("source_keys"))) {
            String src = String.valueOf(k);
            Obj so = find(u, src);
            if (!so.kind.equals("file")) throw new Fail(400, 100, "Only files can be copied: " + src);
            String dst = target;
            if (s.objs.containsKey(dst) && !"overwrite".equals(b.get("conflict_resolution"))) {
                int dot = dst.lastIndexOf('.') > dst.lastIndexOf('/') ? dst.lastIndexOf('.') : dst.length();
                for (int n = 1; s.objs.containsKey(dst); n++) dst = target.substring(0, dot) + " (" + n + ")" + target.substring(dot);
            }
            last = putFile(s, dst, so.data, str(so.f.get("client_modified_date")), str(so.f.get("client_created_date")));
        }
        if (last == null) throw new Fail(400, 100, "No source_keys");
        return last;
    }

    private void remove(Space s, Obj o, boolean soft) {
        List<Obj> gone = new ArrayList<>(s.objs.subMap(o.key + "/", o.key + "0").values());
        gone.add(o);
        for (Obj x : gone) {
            s.objs.remove(x.key);
            if (soft && (x.kind.equals("file") || x.kind.equals("folder"))) s.trash.put(x.key, x);
            log(s, x, "delete", null);
            if (x.kind.equals("file")) {
                User owner = s.members.get(0);
                for (Obj l : owner.me.objs.subMap("/me/lists/", "/me/lists0").values()) l.items.removeIf(i -> i[1].equals(x.key));
                bump(owner.me, "fsio:account");
            }
            if (x.kind.equals("list")) for (String[] i : x.items) changedRelations(s.members.get(0), i[1]);
            if (x.kind.equals("collab")) collabs.remove(name(x.key));
            if (x.kind.equals("collab.participant")) {
                for (User m : new ArrayList<>(s.members))
                    if (m.id.equals(x.f.get("u_uuid"))) {
                        s.members.remove(m);
                        Obj co = m.me.objs.remove(x.key.substring(0, x.key.indexOf("/participants/")));
                        if (co != null) log(m.me, co, "delete", null);
                    }
                if (s.members.isEmpty()) collabs.remove(s.ctx.substring(7));
            }
        }
    }

    // ---- uploads and downloads ----

    private Resp data(Req r, User u, String p) {
        if (p.startsWith("/upload_partial/")) {
            Upload up = uploads.get(p.substring(16));
            if (up == null) throw new Fail(404, 115, "Unknown upload id");
            return json(200, map("bytes", (long) up.buf().size(), "upload_id", up.id()));
        }
        Space s = need(spaceOrNull(u, p), p);
        if (r.method().equals("PUT")) return upload(r, s, p);
        Obj o = find(u, p);
        if (!o.kind.equals("file")) throw new Fail(400, 100, "Not a file: " + p);
        String v = r.q().get("version_id");
        if (v != null && !v.equals(String.valueOf(o.version))) throw new Fail(404, 115, "No version " + v + " of " + p);
        String pv = r.q().get("preview");
        if (pv == null) return new Resp(200, (String) o.f.get("mime_type"), o.data);
        String[] d = pv.split("[x.]");
        if (o.w == 0 || d.length != 3) throw new Fail(404, 115, "No preview " + pv + " of " + p);
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(o.data));
            double k = Math.min(1.0, Math.min(Double.parseDouble(d[0]) / o.w, Double.parseDouble(d[1]) / o.h));
            BufferedImage out = new BufferedImage(Math.max(1, (int) (o.w * k)), Math.max(1, (int) (o.h * k)), BufferedImage.TYPE_INT_RGB);
            out.createGraphics().drawImage(src, 0, 0, out.getWidth(), out.getHeight(), null);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            String fmt = d[2].equalsIgnoreCase("png") ? "png" : "jpg";
            ImageIO.write(out, fmt, bos);
            return new Resp(200, fmt.equals("png") ? "image/png" : "image/jpeg", bos.toByteArray());
        } catch (Exception | Error e) {
            throw new Fail(404, 115, "Preview failed: " + e);
        }
    }

    private Resp upload(Req r, Space s, String key) {
        String range = r.h("content-range"), digest = r.h("x-digest"), id = r.h("x-upload-id");
        String mod = r.h("x-client-modified-date"), created = r.h("x-client-created-date");
        byte[] b = r.body();
        if (range == null) return json(200, render(s, putFile(s, key, b, mod, created)));
        String[] n = range.replace("bytes", "").trim().split("[-/]");
        long st = Long.parseLong(n[0]), end = Long.parseLong(n[1]), total = Long.parseLong(n[2]);
        if (b.length == 0 && id == null && (st == total || (total == 1 && st == 0))) {
            if (digest == null) return new Resp(204, null, null);
            for (Space x : spaces(s.members.get(0)))
                for (Obj o : x.objs.values())
                    if (o.kind.equals("file") && digest.equalsIgnoreCase(o.sha)) return json(200, render(s, putFile(s, key, o.data, mod, created)));
            return new Resp(204, null, null);
        }
        if (b.length != end - st + 1) throw new Fail(400, 140, "Body of " + b.length + " bytes does not match content-range " + range);
        Upload up;
        if (st == 0) {
            User owner = s.members.get(0);
            Obj old = s.objs.get(key);
            if (used(owner) - (old == null ? 0 : old.data.length) + total > owner.quota) throw new Fail(413, 125, "Quota exceeded");
            up = new Upload(uuid(), key, total, digest, mod, created, new ByteArrayOutputStream());
            uploads.put(up.id(), up);
        } else {
            up = id == null ? null : uploads.get(id);
            if (up == null || !up.key().equals(key)) throw new Fail(404, 115, "Unknown upload id " + id);
            if (up.buf().size() != st) throw new Fail(400, 149, "Expected offset " + up.buf().size() + ", got " + st);
        }
        up.buf().write(b, 0, b.length);
        if (up.buf().size() < up.total()) return new Resp(204, null, null).header("x-upload-id", up.id());
        uploads.remove(up.id());
        byte[] all = up.buf().toByteArray();
        if (up.digest() != null && !up.digest().equalsIgnoreCase(sha256(all))) throw new Fail(400, 140, "Content does not match x-digest");
        return json(200, render(s, putFile(s, key, all, up.modified(), up.created())));
    }

    private Resp appFile(Req r, String p) {
        String[] parts = p.split("/files/", 2);
        byte[] d = parts.length == 2 ? appFiles.get(parts[0] + "/" + parts[1]) : null;
        if (d == null) throw new Fail(404, 115, "No such file");
        String etag = "\"" + sha256(d).substring(0, 16) + "\"";
        // Only an exact single tag matches: a list of tags or "*" still gets 200, where HTTP
        // answers 304.
        if (etag.equals(r.h("if-none-match"))) return new Resp(304, null, null).header("ETag", etag);
        return new Resp(200, "application/json", d).header("ETag", etag);
    }

    synchronized void putAppFile(String operator, String name, String text) {
        appFiles.put(operator + "/" + name, text.getBytes(StandardCharsets.UTF_8));
    }

    private void seedAppFiles(String op) {
        if (appFiles.containsKey(op + "/can_config_1.json")) return;
        putAppFile(op, "client_versions.json", Json.write(List.of(map("client", "Sync Android", "minimum_version", "1.0", "blocked_versions", List.of()))));
        putAppFile(op, "can_config_1.json", Json.write(map("common", map("all_categories", map("features", map(
            "analytics", map("omniture", map("enabled", true, "url", base.substring("http://".length()), "account", "sync-android", "type", "younited-usage-v4", "user_profile_service_url", base + "/ups"),
                "telteno", map("enabled", true, "url", base + "/stats", "type", "younited-usage-v4", "user_profile_service_url", base + "/ups"),
                "datapipeline", map("enabled", true, "url", base + "/telemetry", "type", "younited-usage-v4", "user_profile_service_url", base + "/ups", "batch_size", 1)),
            "in_app_purchase", map("enabled", true)))))));
    }

    private Resp shareFile(String p) {
        String[] parts = p.split("/files/", 2);
        Share sh = shares.get(parts[0]);
        if (sh != null && parts.length == 2)
            for (String k : sh.keys()) {
                Space s = spaceOrNull(sh.user(), k);
                Obj o = s == null ? null : s.objs.get(k);
                if (o != null && o.kind.equals("file") && name(k).equals(parts[1])) return new Resp(200, (String) o.f.get("mime_type"), o.data);
            }
        throw new Fail(404, 115, "No such shared file");
    }

    // ---- devices, lists, records, shares, collaborations ----

    private Resp createDevice(User u, Map<String, Object> b, Req r) {
        String id = str(b.get("id")), name = str(b.get("name"));
        Obj d = id == null ? null : u.me.objs.get("/me/devices/" + id);
        if (d != null && !"True".equalsIgnoreCase(r.h("x-associate-token"))) throw new Fail(409, 111, "Device exists: " + id);
        if (d == null) {
            if (name == null) throw new Fail(400, 100, "name missing");
            for (Obj x : u.me.objs.subMap("/me/devices/", "/me/devices0").values())
                if (name.equals(x.f.get("name"))) throw new Fail(409, 111, "Device name already taken: " + name);
            d = new Obj("/me/devices/" + (id == null ? uuid() : id), "device");
            String df = str(b.get("data_folder"));
            d.f.putAll(map("name", name, "type", b.getOrDefault("type", "physical"), "data_folder", df == null || df.isEmpty() ? "devices/" + name : df, "metadata", map()));
        }
        if (b.get("metadata") instanceof Map) ((Map<String, Object>) d.f.get("metadata")).putAll((Map<String, Object>) b.get("metadata"));
        if (name != null) d.f.put("name", name);
        d.f.put("last_seen", iso(d.modified = now()));
        boolean created = !u.me.objs.containsKey(d.key);
        u.me.objs.put(d.key, d);
        log(u.me, d, created ? "create" : "update", null);
        if ("True".equalsIgnoreCase(r.q().get("create_dir"))) folder(u.me, "/me/files/" + d.f.get("data_folder"));
        return json(200, map("key", d.key, "data_folder", d.f.get("data_folder")));
    }

    private Map<String, Object> listDevices(User u, Map<String, String> q) {
        List<Obj> all = new ArrayList<>(u.me.objs.subMap("/me/devices/", "/me/devices0").values());
        all.sort(Comparator.comparingLong(o -> o.created));
        long off = num(q.get("offset"), 0), lim = num(q.get("limit"), 100);
        List<Object> items = new ArrayList<>();
        for (int i = (int) off; i < all.size() && items.size() < lim; i++) items.add(render(u.me, all.get(i)));
        return map("count", items.size(), "total", all.size(), "items", items);
    }

    private Map<String, Object> devicesV1(User u, Map<String, String> q) {
        List<Object> items = new ArrayList<>();
        List<Obj> all = new ArrayList<>(u.me.objs.subMap("/me/devices/", "/me/devices0").values());
        long off = num(q.get("marker"), 0), lim = num(q.get("limit"), 50);
        for (int i = (int) off; i < all.size() && items.size() < lim; i++) items.add(map("Key", "/me/files/" + all.get(i).f.get("data_folder")));
        return map("Total", all.size(), "Count", items.size(), "Items", items);
    }

    private Obj createList(User u, Map<String, Object> b) {
        Obj l = new Obj("/me/lists/" + uuid(), "list");
        l.f.putAll(map("name", str(b.get("name")), "description", b.getOrDefault("description", ""), "item_types", b.getOrDefault("item_types", List.of("file.any"))));
        u.me.objs.put(l.key, l);
        log(u.me, l, "create", null);
        return l;
    }

    private Map<String, Object> addToList(User u, Obj l, Map<String, Object> b) {
        for (Object k : list(b.get("keys"))) {
            String key = String.valueOf(k);
            if (!find(u, key).kind.equals("file")) throw new Fail(400, 100, "Only files can be listed: " + key);
            l.seq++;
            l.items.add(new String[] {String.valueOf(++listItemSeq), key, String.valueOf(num(b.get("index"), 0) + l.seq)});
            changedRelations(u, key);
        }
        l.modified = now();
        log(u.me, l, "update", null);
        return map("key", l.key, "count", l.items.size());
    }

    private void changedRelations(User u, String fileKey) {
        Space s = spaceOrNull(u, fileKey);
        Obj o = s == null ? null : s.objs.get(fileKey);
        if (o != null) log(s, o, "update", null);
    }

    private Obj record(User u, String kind, Map<String, Object> b) {
        String prefix = kind.equals("contact") ? "/me/contacts/" : "/me/messages/";
        boolean upd = Boolean.TRUE.equals(b.remove("update_if_exists"));
        Obj o = null;
        if (upd)
            for (Obj x : u.me.objs.subMap(prefix, prefix.substring(0, prefix.length() - 1) + "0").values())
                if (String.valueOf(x.f.get("device_id")).equals(String.valueOf(b.get("device_id")))
                    && String.valueOf(x.f.get("external_id")).equals(String.valueOf(b.get("external_id")))) { o = x; break; }
        boolean created = o == null;
        if (created) o = new Obj(prefix + uuid(), kind);
        o.f.clear();
        o.f.putAll(b);
        o.f.putIfAbsent("visibility", "normal");
        o.modified = now();
        u.me.objs.put(o.key, o);
        log(u.me, o, created ? "create" : "update", null);
        return o;
    }

    private Map<String, Object> share(User u, Map<String, Object> b) {
        List<String> keys = new ArrayList<>();
        for (Object k : list(b.get("files"))) {
            String key = String.valueOf(k);
            Space s = spaceOrNull(u, key);
            Obj o = find(u, key);
            o.shared = true;
            log(s, o, "update", null);
            keys.add(key);
        }
        if (keys.isEmpty()) throw new Fail(400, 100, "No files to share");
        String code = uuid();
        shares.put(code, new Share(u, str(b.get("name")), keys));
        return map("key", "/shares/" + code, "name", str(b.get("name")), "files", keys);
    }

    private Obj createCollab(User u, Map<String, Object> b) {
        String id = uuid();
        Space c = new Space("collab:" + id, "/collab:" + id + "/files");
        c.members.add(u);
        collabs.put(id, c);
        Obj o = new Obj("/collaborations/" + id, "collab");
        o.f.putAll(map("name", str(b.get("name")), "description", b.getOrDefault("description", ""), "quota", b.getOrDefault("quota", 0L)));
        u.me.objs.put(o.key, o);
        log(u.me, o, "create", null);
        String fs = "collab:" + id + "/files";
        Obj p = new Obj(o.key + "/participants/" + uuid(), "collab.participant");
        p.f.putAll(map("u_uuid", u.id, "participant_role", "owner", "acl",
            List.of("+GET /v2/data/" + fs, "+PUT /v2/data/" + fs, "+POST /v2/data/" + fs, "+GET /v2/content/" + fs, "+POST /v2/content/" + fs, "+DELETE /v2/content/" + fs)));
        c.objs.put(p.key, p);
        log(c, p, "create", null);
        return o;
    }

    // ---- notifications (long poll) ----

    private Map<String, Object> poll(User u, Map<String, Object> b) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.min(pollMs, num(b.get("keep_alive_threshold"), 600) * 1000);
        while (true) {
            List<Object> out = new ArrayList<>();
            int changes = 0;
            for (Object co : list(b.get("contexts"))) {
                Map<String, Object> c = (Map<String, Object>) co;
                String name = str(c.get("context"));
                Space s = name == null ? null : ctxOrNull(u, name);
                if (s == null) continue;
                Map<String, String> seen = new HashMap<>();
                Set<String> types = new LinkedHashSet<>();
                for (Object t : list(c.get("include_content_types"))) types.add(String.valueOf(t));
                for (Object l : list(c.get("last_seen_notifications"))) {
                    Map<String, Object> e = (Map<String, Object>) l;
                    types.add(str(e.get("content_type")));
                    seen.put(str(e.get("content_type")), str(e.get("state_id")));
                }
                List<Object> notes = new ArrayList<>();
                for (String t : types) {
                    String cur = String.valueOf(s.states.getOrDefault(t, 0L));
                    if (!cur.equals(seen.get(t))) notes.add(map("content_type", t, "state_id", cur));
                }
                changes += notes.size();
                out.add(map("context", name, "notifications", notes));
            }
            long left = end - System.currentTimeMillis();
            if (changes > 0 || left <= 0) return map("contexts", out);
            wait(left);
        }
    }

    // ---- helpers ----

    private Space spaceOrNull(User u, String key) {
        if (key.matches("/collaborations/[^/]+/participants/.*")) return ctxOrNull(u, "collab:" + key.split("/")[2]);
        if (key.startsWith("/me/") || key.startsWith("/collaborations/")) return u.me;
        if (!key.startsWith("/collab:")) return null;
        int slash = key.indexOf('/', 1);
        return ctxOrNull(u, key.substring(1, slash < 0 ? key.length() : slash));
    }

    /** "me", or a collaboration given as collab:<id> (also collab:/collab:<id> or collab:/collaborations/<id>). */
    private Space ctxOrNull(User u, String ctx) {
        if (ctx.equals("me")) return u.me;
        Space c = collabs.get(ctx.replaceFirst("^collab:/?(collab:|collaborations/)?", ""));
        return c != null && c.members.contains(u) ? c : null;
    }

    private List<Space> spaces(User u) {
        List<Space> l = new ArrayList<>(List.of(u.me));
        for (Space c : collabs.values()) if (c.members.contains(u)) l.add(c);
        return l;
    }

    private Obj find(User u, String key) {
        return need(need(spaceOrNull(u, key), key).objs.get(key), key);
    }

    static String parent(String key) {
        return key.substring(0, Math.max(0, key.lastIndexOf('/')));
    }

    static String name(String key) {
        return key.substring(key.lastIndexOf('/') + 1);
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** ISO 8601 or HTTP date; anything else counts as the epoch. */
    private static long time(String t) {
        if (t == null || t.isEmpty()) return 0;
        try {
            return Instant.parse(t).toEpochMilli();
        } catch (Exception e) {
            try {
                return ZonedDateTime.parse(t, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    static String uuid() {
        return UUID.randomUUID().toString();
    }

    static String sha256(byte[] d) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(d)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    static long num(Object o, long def) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? def : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }
}
