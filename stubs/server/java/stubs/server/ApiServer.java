// Stand-in for the app's REST server (not the real service). A small working replacement on the
// JDK's com.sun.net.httpserver and Gson: every endpoint tv/vhx/api/ApiService.java calls, answered
// from the in-memory state in Catalog, seeded from data/catalog.json. Sign-in links and TV
// activation codes are confirmed by a person through URLs this server prints.
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.Catalog.*;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final long SIGN_IN_MILLIS = 60 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Catalog cat;
    private final byte[] png, mp4, vtt;
    private final List<String> links = new ArrayList<>();
    private volatile boolean verbose;

    /** Starts the server on 127.0.0.1 at the given port (0: any free port). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.verbose = true;
        System.out.println(server.baseUrl());
        System.out.println("Server stand-in running; sign-in and activation URLs are printed below. Stop it with Ctrl-C.");
        Thread.currentThread().join();
    }

    private ApiServer(int port) throws IOException {
        cat = new Catalog("/stubs/server/catalog.json");
        png = resource("placeholder.png");
        mp4 = resource("sample.mp4");
        vtt = resource("sample.vtt");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080, without a trailing slash. */
    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The confirmation URLs printed so far (sign-in links, then activation URLs as they come), oldest first. */
    public List<String> links() { synchronized (cat) { return new ArrayList<>(links); } }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubs/server/" + name)) {
            if (in == null) throw new FileNotFoundException("/stubs/server/" + name);
            return readAll(in);
        }
    }

    // ------------------------------------------------------------------ request plumbing

    private static final class Call {
        String method, path, rawQuery, body, bearer;
        String[] seg;
        final List<String[]> query = new ArrayList<>();
        Token token;
        Customer me;
        final Map<String, String> headers = new LinkedHashMap<>();

        /** The last value of a key, skipping Retrofit's ":placeholder" values. */
        String q(String key) {
            String v = null;
            for (String[] p : query) if (p[0].equals(key) && !p[1].startsWith(":")) v = p[1];
            return v;
        }

        int qi(String key, int dflt) {
            try { return Integer.parseInt(q(key).trim()); } catch (Exception e) { return dflt; }
        }
    }

    private static final class Res {
        final int status; final String type; final byte[] body;
        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private void handle(HttpExchange ex) {
        try {
            Call c = new Call();
            c.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            // "GET /{path}&page=N" with an href lacking "?" arrives as ".../items&page=1"
            if (query == null && path.contains("&")) { query = path.substring(path.indexOf('&') + 1); path = path.substring(0, path.indexOf('&')); }
            path = dec(path, true);
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            c.path = path;
            c.rawQuery = query;
            c.seg = path.length() <= 1 ? new String[0] : path.substring(1).split("/");
            if (query != null) for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = dec(i < 0 ? pair : pair.substring(0, i), false);
                // email= is sent unencoded, so a '+' in it is a plus, not a space
                c.query.add(new String[]{k, i < 0 ? "" : dec(pair.substring(i + 1), k.equals("email"))});
            }
            c.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) c.bearer = auth.substring(7).trim();
            Res r;
            synchronized (cat) {
                c.token = cat.valid(c.bearer);
                c.me = c.token == null ? null : c.token.customer;
                if (c.me != null) c.headers.put("X-User-Id", String.valueOf(c.me.id));
                r = route(c);
            }
            send(ex, c, r);
            if (verbose) System.out.println(c.method + " " + ex.getRequestURI() + " -> " + r.status);
        } catch (Throwable t) {
            t.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
            ex.close();
        }
    }

    private void send(HttpExchange ex, Call c, Res r) throws IOException {
        Map<String, List<String>> h = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : c.headers.entrySet()) h.put(e.getKey(), Collections.singletonList(e.getValue()));
        if (r.type != null) h.put("Content-Type", Collections.singletonList(r.type));
        // putAll keeps the names as written; put() would send "X-user-id", and the app compares
        // the name "X-User-Id" case-sensitively.
        ex.getResponseHeaders().putAll(h);
        boolean none = r.body == null || r.body.length == 0 || c.method.equals("HEAD") || r.status == 204;
        ex.sendResponseHeaders(r.status, none ? -1 : r.body.length);
        if (!none) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String dec(String s, boolean plusIsPlus) {
        try {
            return URLDecoder.decode(plusIsPlus ? s.replace("+", "%2B") : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Res json(int status, JsonElement e) { return new Res(status, JSON, GSON.toJson(e).getBytes(StandardCharsets.UTF_8)); }
    private static Res empty(int status) { return new Res(status, null, null); }
    private static Res err(int status, String message) { return json(status, o("message", message)); }
    private static Res text(int status, String s) { return new Res(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    /** The request body as an object: JSON, or form fields for hand-made requests. */
    private static JsonObject body(Call c) {
        String b = c.body.trim();
        try {
            if (b.startsWith("{")) return new JsonParser().parse(b).getAsJsonObject();
        } catch (Exception ignored) {
            return new JsonObject();
        }
        JsonObject o = new JsonObject();
        for (String pair : b.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) o.addProperty(dec(pair.substring(0, i), false), dec(pair.substring(i + 1), false));
        }
        return o;
    }

    /** A string at a path of keys, or null. */
    private static String str(JsonObject o, String... keys) {
        JsonElement e = o;
        for (String k : keys) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(k);
        }
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** The number after the last "/kind/" in an href (any host), or the leading number of the value itself; -1 if none. */
    static long id(String v, String kind) {
        if (v == null) return -1;
        int i = kind == null ? -1 : v.lastIndexOf("/" + kind + "/");
        String t = i < 0 ? v.trim() : v.substring(i + kind.length() + 2);
        int j = 0;
        while (j < t.length() && j < 18 && Character.isDigit(t.charAt(j))) j++;
        return j == 0 ? -1 : Long.parseLong(t.substring(0, j));
    }

    /** Product id of a subscription=/product= value (both use the product's number). */
    private static long productId(String v) {
        long i = id(v, "subscriptions");
        return v != null && v.contains("/subscriptions/") ? i : id(v, "products");
    }

    // ------------------------------------------------------------------ routing

    private Res route(Call c) {
        String[] s = c.seg;
        int n = s.length;
        String a = n > 0 ? s[0] : "", m = c.method;
        boolean get = m.equals("GET") || m.equals("HEAD"), post = m.equals("POST");
        switch (a) {   // no token needed
            case "oauth":
                if (n == 2 && s[1].equals("token") && post) return token(c);
                if (n == 2 && s[1].equals("codes") && post) return newCode(c);
                if (n == 3 && s[1].equals("codes") && get) return pollCode(c, s[2]);
                return err(404, "no such endpoint");
            case "login":
                if (n == 1 && post) return login(c);
                if (n == 3 && s[1].equals("status") && post) return signInStatus(c, s[2]);
                return err(404, "no such endpoint");
            case "confirm":
                if (n == 2 && get) return confirm(s[1]);
                break;
            case "activate":
                if (n == 2 && get) return activate(c, s[1]);
                break;
            case "media":
                if (n == 2 && get) return media(s[1]);
                break;
            case "images":
                if (get) return new Res(200, "image/png", png);
                break;
            case "subtitles":
                if (n == 2 && get) return subtitle(s[1]);
                break;
            case "watch":
                if (get) return webPage(s);
                break;
            case "pixel.gif":
                return pixel(c);
            default:
        }
        if (c.token == null) return err(401, c.bearer == null ? "missing access token" : "invalid or expired access token");
        switch (a) {
            case "browse":
                if (n == 1 && get) return browse(c);
                break;
            case "collections":
                if (n == 1 && get) return collections(c);
                if (n >= 2 && get) {
                    Coll co = cat.colls.get(id(s[1], null));
                    if (co == null) return err(404, "no such collection");
                    if (n == 2) return json(200, coll(co, c.me));
                    if (n == 3 && s[2].equals("items")) return collectionItems(c, co);
                    if (n == 3 && s[2].equals("watching")) return listOf(c, "videos", videoList(cat.inProgress(c.me, cat.videosOf(co)), c.me));
                }
                break;
            case "videos":
                if (n == 1 && get) return listOf(c, "videos", videoList(search(cat.videos.values(), videoScope(c), c.q("query")), c.me));
                if (n >= 2 && get) {
                    Video v = cat.videos.get(id(s[1], null));
                    if (v == null) return err(404, "no such video");
                    if (n == 2) return json(200, video(v, c.me));
                    if (n == 3 && s[2].equals("files")) return files(c, v);
                }
                break;
            case "packages":
                if (n == 2 && get) {
                    Pack p = cat.packages.get(id(s[1], null));
                    return p == null ? err(404, "no such package") : listOf(c, "videos", videoList(search(cat.videos.values(), set(p.videos), null), c.me));
                }
                break;
            case "library":
                if (n == 1 && get) return library(c);
                break;
            case "me":
                if (c.me == null) return err(403, "this needs a customer's token");
                if (n == 1 && get) {
                    long p = productId(c.q("product"));
                    if (c.q("product") != null && !cat.access(c.me, p)) return err(403, "no access to this product");
                    JsonObject o = customer(c.me, null);
                    o.addProperty("count", 1);
                    return json(200, o);
                }
                if (n == 2 && s[1].equals("watching") && get)
                    return listOf(c, "items", videoList(cat.inProgress(c.me, productScope(c)), c.me));
                if (n == 2 && s[1].equals("watchlist")) return watchlist(c);
                break;
            case "comments":
                if (n == 1 && get) return comments(c);
                if (n == 2 && get) return thread(c, id(s[1], null));
                if (n == 1 && post) return postComment(c);
                break;
            case "customers":
                if (n == 1 && get) return customersByEmail(c);
                if (n == 1 && post) return createCustomer(c);
                if (n == 2 && s[1].equals("find_by_billing") && post) return findByBilling(c);
                if (n == 2 && get) {
                    Customer cu = cat.customers.get(id(s[1], null));
                    if (cu == null) return empty(404);
                    return empty(cat.access(cu, productId(c.q("subscription"))) ? 200 : 403);
                }
                break;
            case "settings":
                if (n == 1 && m.equals("PUT")) {
                    if (c.me == null) return err(403, "this needs a customer's token");
                    JsonObject b = body(c);
                    if (b.has("name")) c.me.name = str(b, "name") == null ? "" : str(b, "name");
                    if (!blank(str(b, "password"))) c.me.password = str(b, "password");
                    return empty(204);
                }
                break;
            case "devices":
                if (n == 1 && post) return empty(204);
                break;
            default:
        }
        return err(404, "no such endpoint");
    }

    // ------------------------------------------------------------------ sign-in

    private Res token(Call c) {
        JsonObject b = body(c);
        String grant = String.valueOf(str(b, "grant_type")), client = str(b, "client_id");
        switch (grant) {
            case "password": {
                Customer cu = cat.byEmail(str(b, "username"));
                if (cu == null || cu.password == null || !cu.password.equals(str(b, "password")))
                    return err(401, "invalid_grant: wrong email or password");
                return tokenRes(c, cat.mint(cu, client), 200);
            }
            case "client_credentials":
                if (blank(client) || blank(str(b, "client_secret"))) return err(401, "invalid_client");
                return tokenRes(c, cat.mint(null, client), 200);
            case "refresh_token": {
                Token t = cat.refresh(str(b, "refresh_token"));
                return t == null ? err(400, "invalid_grant: unknown refresh token") : tokenRes(c, t, 200);
            }
            default:
                return err(400, "unsupported_grant_type");
        }
    }

    private Res tokenRes(Call c, Token t, int status) {
        if (t.customer != null) c.headers.put("X-User-Id", String.valueOf(t.customer.id));
        return json(status, tokenJson(t));
    }

    private static JsonObject tokenJson(Token t) {
        JsonObject o = o("access_token", t.access, "token_type", "bearer", "scope", "read write",
                "expires_in", (int) Math.max(0, (t.expires - System.currentTimeMillis()) / 1000));
        if (t.refresh != null) o.addProperty("refresh_token", t.refresh);
        return o;
    }

    /** POST /login/: 404 unknown email, 401 (with user) when the account has a password, else a pending email-link sign-in (405). */
    private Res login(Call c) {
        JsonObject b = body(c);
        String email = str(b, "user", "email");
        Customer cu = cat.byEmail(email);
        if (cu == null) return err(404, "no customer with this email");
        if (cu.password != null && !"1".equals(str(b, "forgot_password"))) return json(401, o("user", user(cu)));
        SignIn si = new SignIn();
        si.id = Catalog.random(16);
        si.email = cu.email;
        si.created = System.currentTimeMillis();
        cat.signIns.put(si.id, si);
        announce("Sign-in link for " + cu.email + ": " + base + "/confirm/" + si.id, base + "/confirm/" + si.id);
        return json(405, o("user", user(cu), "status_url", "/login/status/" + si.id));
    }

    /** The app polls this: 202 until the printed link is opened, then the customer's token. */
    private Res signInStatus(Call c, String id) {
        SignIn si = cat.signIns.get(id);
        if (si == null) return err(404, "no such sign-in");
        if (!si.confirmed) {
            if (System.currentTimeMillis() - si.created > SIGN_IN_MILLIS) return err(410, "sign-in link expired");
            return empty(202);
        }
        Customer cu = cat.byEmail(si.email);
        if (cu == null) return err(404, "customer gone");
        if (si.token == null) si.token = cat.mint(cu, str(body(c), "client_id"));
        return tokenRes(c, si.token, 200);
    }

    private Res confirm(String id) {
        SignIn si = cat.signIns.get(id);
        if (si == null) return text(404, "Unknown sign-in link.\n");
        si.confirmed = true;
        return text(200, "Signed in " + si.email + ". The app picks this up at its next status check.\n");
    }

    private Res newCode(Call c) {
        JsonObject b = body(c);
        if (blank(str(b, "client_id"))) return err(400, "client_id required");
        Code k = new Code();
        do k.code = Catalog.random(6).toUpperCase(Locale.ROOT); while (cat.codes.containsKey(k.code));
        k.client = str(b, "client_id");
        cat.codes.put(k.code, k);
        String example = "EMAIL";
        for (Customer cu : cat.customers.values()) if (!cu.products.isEmpty()) { example = cu.email; break; }
        String url = base + "/activate/" + k.code + "?email=" + example;
        announce("TV activation code " + k.code + ": activate it for a customer with " + url, url);
        return json(200, o("code", k.code));
    }

    private Res pollCode(Call c, String code) {
        Code k = cat.codes.get(code.toUpperCase(Locale.ROOT));
        String client = c.q("client_id");
        if (k == null || (client != null && !client.equals(k.client))) return err(404, "no such code");
        if (k.customer == null) return json(200, new JsonObject());
        if (k.token == null) k.token = cat.mint(k.customer, k.client);
        return tokenRes(c, k.token, 200);
    }

    private Res activate(Call c, String code) {
        Code k = cat.codes.get(code.toUpperCase(Locale.ROOT));
        if (k == null) return text(404, "Unknown code " + code + ".\n");
        Customer cu = cat.byEmail(c.q("email"));
        if (cu == null) return text(404, "No customer with email " + c.q("email") + " (add ?email=...).\n");
        if (k.customer != null && k.customer != cu) return text(409, "Code " + k.code + " is already activated for " + k.customer.email + ".\n");
        k.customer = cu;
        return text(200, "Code " + k.code + " activated for " + cu.email + ". The TV picks this up at its next check.\n");
    }

    private void announce(String line, String url) {
        links.add(url);
        System.out.println(line);
    }

    // ------------------------------------------------------------------ customers

    private Res customersByEmail(Call c) {
        if (c.q("product") != null && !cat.products.containsKey(productId(c.q("product")))) return err(404, "no such product");
        Customer cu = cat.byEmail(c.q("email"));
        JsonArray arr = new JsonArray();
        if (cu != null && (c.q("product") == null || cat.access(cu, productId(c.q("product"))))) arr.add(o("id", cu.id, "name", cu.name, "email", cu.email));
        return json(200, o("count", arr.size(), "total", arr.size(), "_embedded", o("customers", arr)));
    }

    /** A free account ("plan":"free") or one paid by a store purchase ("billing"). */
    private Res createCustomer(Call c) {
        JsonObject b = body(c);
        long pid = productId(str(b, "product"));
        String email = str(b, "email");
        if (!cat.products.containsKey(pid)) return err(404, "no such product");
        if (blank(email) || !email.contains("@")) return err(422, "a valid email is required");
        if (cat.byEmail(email) != null) return err(422, "this email already has an account");
        JsonObject bill = b.has("billing") && b.get("billing").isJsonObject() ? b.getAsJsonObject("billing") : null;
        if (bill != null) {
            if (blank(str(bill, "token"))) return err(422, "billing.token is required");
            if (cat.purchase(str(bill, "token")) != null) return err(422, "this purchase is already registered");
        } else if (!"free".equals(str(b, "plan"))) {
            return err(422, "plan \"free\" or billing is required");
        }
        Customer cu = cat.addCustomer(str(b, "name"), email);
        if (bill != null) {
            Purchase p = new Purchase();
            p.token = str(bill, "token");
            p.sku = str(bill, "subscription_id");
            p.packageName = str(bill, "package_name");
            p.product = pid;
            cu.purchases.add(p);
        } else {
            cu.free.add(pid);
        }
        return customerRes(c, cu, 201);
    }

    private Res findByBilling(Call c) {
        JsonObject b = body(c);
        String token = str(b, "billing", "token");
        Purchase p = token == null ? null : cat.purchase(token);
        if (p == null || (str(b, "product") != null && p.product != productId(str(b, "product")))) return err(404, "no customer for this purchase");
        if (!p.active) return err(402, "subscription expired");
        return customerRes(c, cat.ownerOf(p), 200);
    }

    private Res customerRes(Call c, Customer cu, int status) {
        Token t = cat.mint(cu, null);
        c.headers.put("X-User-Id", String.valueOf(cu.id));
        return json(status, customer(cu, t));
    }

    // ------------------------------------------------------------------ catalogue

    private Res browse(Call c) {
        long pid = productId(c.q("product"));
        Product p = cat.products.get(pid);
        if (p == null) return err(404, "no such product");
        List<JsonObject> rows = new ArrayList<>();
        if (c.me != null) {
            String ph = base + "/products/" + pid;
            Set<Long> scope = cat.videosOfProduct(pid);
            int watching = cat.inProgress(c.me, scope).size(), listed = 0;
            for (long v : cat.watchlist(c.me.id)) if (scope.contains(v)) listed++;
            if (watching > 0) rows.add(listRow("Continue Watching", base + "/me/watching?product=" + ph, watching, p));
            if (listed > 0) rows.add(listRow("My List", base + "/me/watchlist?product=" + ph, listed, p));
        }
        for (long r : p.rows) {
            Coll co = cat.colls.get(r);
            if (co != null) rows.add(coll(co, c.me));
        }
        return listOf(c, "collections", rows);
    }

    private Res collections(Call c) {
        String sub = c.q("subscription") != null ? c.q("subscription") : c.q("product");
        Set<Long> scope = sub == null ? cat.colls.keySet() : cat.collsOfProduct(productId(sub));
        String types = c.q("type"), query = c.q("query");
        List<JsonObject> out = new ArrayList<>();
        for (long id : scope) {
            Coll co = cat.colls.get(id);
            boolean typeOk = types == null ? !co.type.equals("season") : Arrays.asList(types.split(",")).contains(co.type);
            if (typeOk && (blank(query) || matches(co.name, query.trim().toLowerCase(Locale.ROOT))))
                out.add(coll(co, c.me));
        }
        return listOf(c, "collections", out);
    }

    private Res collectionItems(Call c, Coll co) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : co.items) {
            if (cat.colls.containsKey(id)) out.add(coll(cat.colls.get(id), c.me));
            else if (cat.videos.containsKey(id)) out.add(video(cat.videos.get(id), c.me));
        }
        return listOf(c, "items", out);
    }

    private Set<Long> videoScope(Call c) {
        if (c.q("package") != null) {
            Pack p = cat.packages.get(id(c.q("package"), "packages"));
            return p == null ? Collections.emptySet() : set(p.videos);
        }
        return productScope(c);
    }

    /** The videos of the product named by subscription= or product=, or null (no limit) when neither is given. */
    private Set<Long> productScope(Call c) {
        String sub = c.q("subscription") != null ? c.q("subscription") : c.q("product");
        return sub == null ? null : cat.videosOfProduct(productId(sub));
    }

    private static boolean matches(String s, String lowerQuery) { return s != null && s.toLowerCase(Locale.ROOT).contains(lowerQuery); }

    /** Videos in scope whose title, or series name, holds the query (any case). */
    private List<Video> search(Collection<Video> all, Set<Long> scope, String query) {
        List<Video> out = new ArrayList<>();
        String q = blank(query) ? null : query.trim().toLowerCase(Locale.ROOT);
        for (Video v : all)
            if ((scope == null || scope.contains(v.id)) && (q == null || matches(v.title, q) || matches(cat.seriesName.get(v.id), q))) out.add(v);
        return out;
    }

    private static Set<Long> set(long[] ids) {
        Set<Long> s = new LinkedHashSet<>();
        for (long id : ids) s.add(id);
        return s;
    }

    /** GET /videos/{id}/files[?format=&quality=]: where each matching file is played from. */
    private Res files(Call c, Video v) {
        if (!cat.canPlay(c.me, v)) return err(403, "a subscription is needed for this video");
        String format = c.q("format"), quality = c.q("quality");
        JsonArray out = new JsonArray();
        if (format == null || format.equals("m3u8"))
            if (quality == null || quality.equals("adaptive")) out.add(source(base + "/media/" + v.id + ".m3u8"));
        if (format == null || format.equals("mp4"))
            for (String q : cat.data.qualities) if (quality == null || quality.equals(q)) out.add(source(base + "/media/" + v.id + "-" + q + ".mp4"));
        if (out.size() == 0) return err(404, "no such file");
        c.headers.put("X-Ads-Enabled", cat.paidFor(c.me, v) ? "0" : "1");
        return json(200, out);
    }

    private static JsonObject source(String url) { return o("_links", o("source", href(url))); }

    private Res library(Call c) {
        if (c.me == null) return err(403, "this needs a customer's token");
        List<JsonObject> out = new ArrayList<>();
        for (Product p : cat.products.values()) if (cat.access(c.me, p.id)) out.add(item(p.id, "products", c.me));
        for (long k : c.me.packages) if (cat.packages.containsKey(k)) out.add(item(k, "packages", c.me));
        return listOf(c, "items", out);
    }

    private Res watchlist(Call c) {
        LinkedHashSet<Long> list = cat.watchlist(c.me.id);
        switch (c.method) {
            case "GET": {
                Set<Long> scope = productScope(c);
                List<Video> vs = new ArrayList<>();
                for (long id : list) if (scope == null || scope.contains(id)) vs.add(0, cat.videos.get(id));
                return listOf(c, "items", videoList(vs, c.me));
            }
            case "PUT": {
                long id = id(str(body(c), "video"), "videos");
                if (!cat.videos.containsKey(id)) return err(404, "no such video");
                list.add(id);
                return empty(204);
            }
            case "DELETE": {
                long id = id(c.q("video"), "videos");
                if (!cat.videos.containsKey(id)) return err(404, "no such video");
                list.remove(id);
                return empty(204);
            }
            default:
                return err(405, "method not allowed");
        }
    }

    /** An analytics pixel; video events with a user and timecode update that customer's play state. */
    private Res pixel(Call c) {
        Customer cu = cat.customers.get(id(c.q("user_id"), null));
        Video v = cat.videos.get(id(c.q("video_id"), null));
        if ("video".equals(c.q("type")) && cu != null && v != null && c.q("timecode") != null) {
            try {
                int t = (int) Math.round(Double.parseDouble(c.q("timecode")));
                cat.setPlayState(cu, v.id, Math.max(0, Math.min(t, v.seconds)), "android");
            } catch (NumberFormatException ignored) { }
        }
        return empty(200);
    }

    // ------------------------------------------------------------------ comments

    private Res comments(Call c) {
        Video v = cat.videos.get(id(c.q("video"), "videos"));
        if (v == null) return err(404, "no such video");
        List<Comment> top = cat.commentsOf(v.id, null);
        Collections.reverse(top);   // newest first
        JsonObject o = o("total", top.size(), "_links", o("self", href(self(c))));
        o.add("_embedded", o("comments", page(c, commentList(top))));
        return json(200, o);
    }

    private Res thread(Call c, long id) {
        Comment parent = cat.comments.get(id);
        if (parent == null) return err(404, "no such comment");
        JsonObject o = comment(parent);
        List<Comment> replies = cat.commentsOf(parent.video, parent.id);
        o.addProperty("total", replies.size());
        o.getAsJsonObject("_embedded").add("comments", page(c, commentList(replies)));
        return json(200, o);
    }

    private Res postComment(Call c) {
        if (c.me == null) return err(403, "this needs a customer's token");
        JsonObject b = body(c);
        Video v = cat.videos.get(id(str(b, "video"), "videos"));
        String content = str(b, "content");
        if (v == null) return err(404, "no such video");
        if (!v.comments) return err(403, "comments are off for this video");
        if (blank(content)) return err(422, "content is required");
        Long parent = null;
        if (str(b, "comment") != null) {
            Comment p = cat.comments.get(id(str(b, "comment"), "comments"));
            if (p == null || p.video != v.id) return err(404, "no such comment on this video");
            parent = p.parent != null ? p.parent : p.id;
        }
        return json(201, comment(cat.addComment(c.me, v.id, parent, content.trim())));
    }

    private List<JsonObject> commentList(List<Comment> cs) {
        List<JsonObject> out = new ArrayList<>();
        for (Comment cm : cs) out.add(comment(cm));
        return out;
    }

    // ------------------------------------------------------------------ plain files and pages

    private Res media(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) return err(404, "no such file");
        String stem = name.substring(0, dot), ext = name.substring(dot + 1);
        int dash = stem.indexOf('-');
        Video v = cat.videos.get(id(dash < 0 ? stem : stem.substring(0, dash), null));
        if (v == null) return err(404, "no such file");
        if (ext.equals("mp4") && dash > 0 && Arrays.asList(cat.data.qualities).contains(stem.substring(dash + 1)))
            return new Res(200, "video/mp4", mp4);
        if (ext.equals("m3u8") && dash < 0 && cat.data.qualities.length > 0) {
            String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:" + v.seconds
                    + "\n#EXTINF:" + v.seconds + ".0,\n" + v.id + "-" + cat.data.qualities[0] + ".mp4\n#EXT-X-ENDLIST\n";
            return new Res(200, "application/x-mpegURL", m3u8.getBytes(StandardCharsets.UTF_8));
        }
        return err(404, "no such file");
    }

    /** /subtitles/{video}-{lang}.vtt or .srt: the sample subtitle, as WebVTT or converted to SubRip. */
    private Res subtitle(String name) {
        int dash = name.indexOf('-'), dot = name.lastIndexOf('.');
        if (dash < 0 || dot < dash) return err(404, "no such subtitle");
        Video v = cat.videos.get(id(name.substring(0, dash), null));
        String lang = name.substring(dash + 1, dot), ext = name.substring(dot + 1);
        if (v == null || !Arrays.asList(v.subs).contains(lang)) return err(404, "no such subtitle");
        if (ext.equals("vtt")) return new Res(200, "text/vtt; charset=utf-8", vtt);
        if (!ext.equals("srt")) return err(404, "no such subtitle");
        StringBuilder srt = new StringBuilder();
        int n = 0;
        for (String block : new String(vtt, StandardCharsets.UTF_8).replace("\r", "").split("\n\n+")) {
            String[] lines = block.split("\n");
            int k = 0;
            while (k < lines.length && !lines[k].contains("-->")) k++;
            if (k == lines.length) continue;
            srt.append(++n).append('\n').append(lines[k].replace('.', ',')).append('\n');
            for (k++; k < lines.length; k++) srt.append(lines[k]).append('\n');
            srt.append('\n');
        }
        return new Res(200, "application/x-subrip; charset=utf-8", srt.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The web pages hrefs point at (video_page, collection_page, home_page, buy_page): a title and no more. */
    private Res webPage(String[] s) {
        long id = s.length == 3 ? id(s[2], null) : -1;
        String kind = s.length == 3 ? s[1] : "", title = s.length == 1 ? cat.data.site.title
                : kind.equals("videos") && cat.videos.containsKey(id) ? cat.videos.get(id).title
                : kind.equals("collections") && cat.colls.containsKey(id) ? cat.colls.get(id).name
                : kind.equals("products") && cat.products.containsKey(id) ? cat.products.get(id).title
                : kind.equals("packages") && cat.packages.containsKey(id) ? cat.packages.get(id).title : null;
        if (title == null) return text(404, "No such page.\n");
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        return new Res(200, "text/html; charset=utf-8", ("<!doctype html><meta charset=utf-8><title>" + t + "</title><h1>" + t
                + "</h1><p>" + cat.data.site.title + " (server stand-in)</p>\n").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ JSON shapes

    private String self(Call c) { return base + c.path + "?" + (c.rawQuery == null ? "" : c.rawQuery); }

    /** One page (page=, per_page=, 50 by default) of a list. */
    private static JsonArray page(Call c, List<JsonObject> all) {
        int per = Math.max(1, c.qi("per_page", 50)), pg = Math.max(1, c.qi("page", 1));
        int from = (int) Math.min(all.size(), (long) (pg - 1) * per), to = Math.min(all.size(), from + per);
        JsonArray arr = new JsonArray();
        for (JsonObject o : all.subList(from, to)) arr.add(o);
        return arr;
    }

    private Res listOf(Call c, String key, List<JsonObject> all) {
        JsonArray arr = page(c, all);
        JsonObject o = o("count", arr.size(), "total", all.size(), "_links", o("self", href(self(c))));
        o.add("_embedded", o(key, arr));
        return json(200, o);
    }

    private List<JsonObject> videoList(List<Video> vs, Customer me) {
        List<JsonObject> out = new ArrayList<>();
        for (Video v : vs) out.add(video(v, me));
        return out;
    }

    private JsonObject video(Video v, Customer me) {
        String h = base + "/videos/" + v.id;
        JsonArray files = new JsonArray();
        files.add(o("quality", "adaptive", "format", "m3u8", "codec", "h264", "method", "streaming", "mime_type", "application/x-mpegURL",
                "size", o("bytes", 0, "formatted", "0 B"), "_links", o("self", href(h + "/files?format=m3u8"))));
        for (String q : cat.data.qualities)
            files.add(o("quality", q, "format", "mp4", "codec", "h264", "method", "progressive", "mime_type", "video/mp4",
                    "size", o("bytes", mp4.length, "formatted", mp4.length + " B"), "_links", o("self", href(h + "/files?format=mp4&quality=" + q))));
        JsonArray subs = new JsonArray();
        for (String lang : v.subs) {
            String label = cat.data.languages.getOrDefault(lang, lang), sh = base + "/subtitles/" + v.id + "-" + lang;
            subs.add(o("label", label, "kind", "captions", "srclang", lang, "language", label,
                    "_links", o("vtt", href(sh + ".vtt"), "srt", href(sh + ".srt"))));
        }
        JsonObject embedded = o("files", files);
        PlayState ps = cat.playState(me, v.id);
        if (ps != null) embedded.add("play_state", o("videoId", v.id, "timecode", ps.timecode, "duration", v.seconds, "platform", ps.platform, "timestamp", ps.at));
        JsonObject o = o("id", v.id, "type", "video", "title", v.title, "name", v.title, "description", v.description,
                "created_at", date(v.date), "updated_at", date(v.date),
                "duration", o("seconds", v.seconds, "formatted", String.format(Locale.ROOT, "%d:%02d", v.seconds / 60, v.seconds % 60)),
                "is_free", v.free, "is_commenting_enabled", v.comments, "is_drm_enabled", false,
                "files_count", files.size(), "subtitles_count", subs.size(), "status", "complete",
                "thumbnail", thumb("videos", v.id), "metadata", o("series_name", cat.seriesName.get(v.id), "playlist_name", null),
                "tracks", o("subtitles", subs),
                "_links", o("self", href(h), "files", href(h + "/files"), "site", href(base + "/sites/" + cat.data.site.id),
                        "video_page", href(base + "/watch/videos/" + v.id)),
                "_embedded", embedded);
        if (cat.episode.containsKey(v.id)) o.addProperty("episode_number", cat.episode.get(v.id));
        return o;
    }

    private JsonObject coll(Coll co, Customer me) {
        String h = base + "/collections/" + co.id;
        Long pid = cat.productOfColl.get(co.id);
        Set<Long> vs = cat.videosOf(co);
        int seasons = 0;
        for (long id : co.items) if (cat.colls.containsKey(id) && "season".equals(cat.colls.get(id).type)) seasons++;
        boolean free = false;
        for (long id : vs) free |= cat.videos.get(id).free;
        Video trailer = co.trailer == null ? null : cat.videos.get(co.trailer);
        return o("id", co.id, "type", co.type, "name", co.name, "slug", co.name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"),
                "description", co.description, "items_count", co.items.length, "seasons_count", seasons, "videos_count", vs.size(),
                "files_count", 0, "has_free_videos", free, "created_at", date(co.date), "updated_at", date(co.date),
                "thumbnail", thumb("collections", co.id), "banner", thumb("banners", co.id),
                "_links", o("self", href(h), "items", href(h + "/items?" + (pid == null ? "" : "product=" + base + "/products/" + pid)),
                        "collection_page", href(base + "/watch/collections/" + co.id)),
                "_embedded", o("trailer", trailer == null ? null : video(trailer, me)));
    }

    /** The continue-watching and watchlist rows of /browse: no id, their list as items href. */
    private JsonObject listRow(String name, String items, int count, Product p) {
        return o("type", "playlist", "name", name, "items_count", count, "videos_count", count, "seasons_count", 0, "files_count", 0,
                "has_free_videos", false, "created_at", date(p.date), "updated_at", date(p.date),
                "_links", o("self", href(items), "items", href(items)));
    }

    /** A library item: a product (purchase_type subscription) or a package. */
    private JsonObject item(long id, String kind, Customer me) {
        boolean product = kind.equals("products");
        String title, description, date;
        int videos, categories = 0;
        if (product) {
            Product p = cat.products.get(id);
            title = p.title; description = p.description; date = p.date; videos = cat.videosOfProduct(id).size();
            for (long c : cat.collsOfProduct(id)) if (cat.colls.get(c).type.equals("category")) categories++;
        } else {
            Pack p = cat.packages.get(id);
            title = p.title; description = p.description; date = p.date; videos = p.videos.length;
        }
        String h = base + "/" + kind + "/" + id;
        Purchase bought = null;
        if (me != null) for (Purchase p : me.purchases) if (product && p.product == id) bought = p;
        return o("id", id, "title", title, "description", description, "purchase_type", product ? "subscription" : "package",
                "sku", bought != null ? bought.sku : kind.substring(0, kind.length() - 1) + "-" + id,
                "videos_count", videos, "categories_count", categories, "is_active", true, "is_preorder", false,
                "purchased_at", date(me != null ? me.date : date), "expires_at", null, "trailer_url", null, "trailer_embed_code", null,
                "thumbnail", thumb(kind, id),
                "_links", o("self", href(h), "site", href(base + "/sites/" + cat.data.site.id),
                        "videos", href(base + "/videos?" + (product ? "product=" : "package=") + h),
                        "home_page", href(base + "/watch"), "buy_page", href(base + "/watch/" + kind + "/" + id),
                        "customers", href(base + "/customers?" + (product ? "product=" : "package=") + h)),
                "_embedded", o("site", o("color", cat.data.site.color)));
    }

    private JsonObject user(Customer cu) { return o("name", cu.name, "email", cu.email, "thumbnail", thumb("customers", cu.id)); }

    private JsonObject customer(Customer cu, Token t) {
        JsonObject o = o("id", cu.id, "name", cu.name, "email", cu.email, "created_at", date(cu.date), "updated_at", date(cu.date),
                "thumbnail", thumb("customers", cu.id));
        if (t != null) o.add("_embedded", o("oauth", tokenJson(t)));
        return o;
    }

    private JsonObject comment(Comment cm) {
        Customer au = cat.customers.get(cm.customer);
        return o("id", cm.id, "video_id", cm.video, "content", cm.content, "comments_count", cat.commentsOf(cm.video, cm.id).size(),
                "created_at", date(cm.date), "updated_at", date(cm.date), "_links", o("self", href(base + "/comments/" + cm.id)),
                "_embedded", o("customer", user(au)));
    }

    private JsonObject thumb(String kind, long id) {
        String p = base + "/images/" + kind + "/" + id + "-";
        return o("small", p + "small.png", "medium", p + "medium.png", "large", p + "large.png", "blurred", p + "blurred.png", "is_default", false);
    }

    private static JsonObject href(String url) { return o("href", url); }

    /** A JSON object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    /** The app's date form, 2016-03-01T09:00:00.000Z, from "2016-03-01", "2016-03-01T20:00:00" or a full value. */
    static String date(String d) {
        if (d == null) return null;
        if (d.length() == 10) return d + "T09:00:00.000Z";
        return d.endsWith("Z") ? d : d + ".000Z";
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
