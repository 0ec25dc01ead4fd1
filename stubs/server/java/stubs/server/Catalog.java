// Stand-in for the app's REST server (not the real service): the sample catalog read from
// data/catalog.json and the state the stand-in keeps in memory (customers, tokens, sign-ins,
// activation codes, comments, play states, watchlists).
package stubs.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;

final class Catalog {
    static final class Site { long id; String title, color; }
    static final class Product { long id; String title, description, date; long[] rows = {}; }
    static final class Pack { long id; String title, description, date; long[] videos = {}; }
    static final class Coll { long id; String type, name, description, date; long[] items = {}; Long trailer; }
    static final class Video { long id; String title, description, date; int seconds; boolean free, comments; String[] subs = {}; }
    static final class Purchase { String token, sku, packageName; long product; boolean active = true; }
    static final class Customer {
        long id; String name, email, password, date;
        List<Long> products = new ArrayList<>(), free = new ArrayList<>(), packages = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
    }
    static final class Comment { long id, video, customer; Long parent; String content, date; }
    static final class PlayState { long customer, video; int timecode; long at; String platform = "web"; }
    static final class Mark { long customer, video; }
    static final class Token { String access, refresh, client; Customer customer; long expires; }
    static final class SignIn { String id, email; long created; boolean confirmed; Token token; }
    static final class Code { String code, client; Customer customer; Token token; }

    /** The shape of data/catalog.json. */
    static final class Data {
        Site site; String[] qualities = {}; Map<String, String> languages = new HashMap<>();
        List<Product> products = new ArrayList<>(); List<Pack> packages = new ArrayList<>();
        List<Coll> collections = new ArrayList<>(); List<Video> videos = new ArrayList<>();
        List<Customer> customers = new ArrayList<>(); List<Comment> comments = new ArrayList<>();
        List<PlayState> playStates = new ArrayList<>(); List<Mark> watchlist = new ArrayList<>();
    }

    static final int TOKEN_SECONDS = 7200;
    private static final SecureRandom RANDOM = new SecureRandom();

    final Data data;
    final Map<Long, Product> products = new LinkedHashMap<>();
    final Map<Long, Pack> packages = new LinkedHashMap<>();
    final Map<Long, Coll> colls = new LinkedHashMap<>();
    final Map<Long, Video> videos = new LinkedHashMap<>();
    final Map<Long, Customer> customers = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    /** customer id -> video id -> state */
    final Map<Long, Map<Long, PlayState>> playStates = new HashMap<>();
    /** customer id -> video ids, oldest addition first */
    final Map<Long, LinkedHashSet<Long>> watchlists = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<String, SignIn> signIns = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    /** derived from the catalog: series name and episode number of each season's videos, owning product of collections */
    final Map<Long, String> seriesName = new HashMap<>();
    final Map<Long, Integer> episode = new HashMap<>();
    final Map<Long, Long> productOfColl = new HashMap<>();

    Catalog(String resource) {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        for (Product p : data.products) products.put(p.id, p);
        for (Pack p : data.packages) packages.put(p.id, p);
        for (Coll c : data.collections) colls.put(c.id, c);
        for (Video v : data.videos) videos.put(v.id, v);
        for (Customer c : data.customers) customers.put(c.id, c);
        for (Comment c : data.comments) comments.put(c.id, c);
        for (PlayState s : data.playStates) playStates.computeIfAbsent(s.customer, k -> new HashMap<>()).put(s.video, s);
        for (Mark m : data.watchlist) watchlist(m.customer).add(m.video);
        for (Coll c : data.collections) {
            if (!"series".equals(c.type)) continue;
            for (long s : c.items) {
                Coll season = colls.get(s);
                if (season == null) continue;
                int n = 0;
                for (long v : season.items) if (videos.containsKey(v)) { seriesName.put(v, c.name); episode.put(v, ++n); }
            }
        }
        for (Product p : data.products) {
            Set<Long> cs = new LinkedHashSet<>();
            reach(p.rows, cs, new LinkedHashSet<>());
            for (long c : cs) productOfColl.putIfAbsent(c, p.id);
        }
    }

    // ---- catalog lookups

    /** Adds the collections and videos reachable from ids (collection ids and video ids share one number space). */
    void reach(long[] ids, Set<Long> cs, Set<Long> vs) {
        for (long id : ids) {
            Coll c = colls.get(id);
            if (c != null) { if (cs.add(id)) reach(c.items, cs, vs); }
            else if (videos.containsKey(id)) vs.add(id);
        }
    }

    Set<Long> videosOf(Coll c) { Set<Long> vs = new LinkedHashSet<>(); reach(c.items, new HashSet<>(), vs); return vs; }

    Set<Long> videosOfProduct(long productId) {
        Set<Long> vs = new LinkedHashSet<>();
        Product p = products.get(productId);
        if (p != null) reach(p.rows, new HashSet<>(), vs);
        return vs;
    }

    Set<Long> collsOfProduct(long productId) {
        Set<Long> cs = new LinkedHashSet<>();
        Product p = products.get(productId);
        if (p != null) reach(p.rows, cs, new HashSet<>());
        return cs;
    }

    // ---- customers and access

    Customer byEmail(String email) {
        if (email == null) return null;
        for (Customer c : customers.values()) if (c.email.equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    Purchase purchase(String billingToken) {
        for (Customer c : customers.values()) for (Purchase p : c.purchases) if (p.token.equals(billingToken)) return p;
        return null;
    }

    Customer ownerOf(Purchase purchase) {
        for (Customer c : customers.values()) if (c.purchases.contains(purchase)) return c;
        return null;
    }

    /** Paid access: a subscription on the customer record or an active store purchase. */
    boolean paid(Customer c, long productId) {
        if (c == null) return false;
        if (c.products.contains(productId)) return true;
        for (Purchase p : c.purchases) if (p.active && p.product == productId) return true;
        return false;
    }

    boolean access(Customer c, long productId) { return c != null && (paid(c, productId) || c.free.contains(productId)); }

    /** Free videos play for anyone; others need access to a product or a package holding them. */
    boolean canPlay(Customer c, Video v) { return v.free || entitled(c, v, false); }

    /** Bought, not free-plan, access to the video (no ads then). */
    boolean paidFor(Customer c, Video v) { return entitled(c, v, true); }

    private boolean entitled(Customer c, Video v, boolean paidOnly) {
        if (c == null) return false;
        for (Product p : products.values())
            if ((paidOnly ? paid(c, p.id) : access(c, p.id)) && videosOfProduct(p.id).contains(v.id)) return true;
        for (long k : c.packages) { Pack p = packages.get(k); if (p != null && contains(p.videos, v.id)) return true; }
        return false;
    }

    Customer addCustomer(String name, String email) {
        Customer c = new Customer();
        c.id = customers.isEmpty() ? 1 : Collections.max(customers.keySet()) + 1;
        c.name = name == null ? "" : name;
        c.email = email.trim();
        c.date = ApiServer.now();
        customers.put(c.id, c);
        return c;
    }

    // ---- tokens

    Token mint(Customer c, String client) {
        Token t = new Token();
        t.access = (c == null ? "p-" : "u-") + random(20);
        t.customer = c;
        t.client = client;
        t.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        if (c != null) { t.refresh = "r-" + random(20); refreshTokens.put(t.refresh, t); }
        tokens.put(t.access, t);
        return t;
    }

    /** A new access token for the customer of a refresh token; the refresh token stays the same. */
    Token refresh(String refresh) {
        Token old = refreshTokens.get(refresh);
        if (old == null) return null;
        Token t = mint(old.customer, old.client);
        refreshTokens.remove(t.refresh);
        t.refresh = refresh;
        refreshTokens.put(refresh, t);
        return t;
    }

    Token valid(String access) {
        Token t = access == null ? null : tokens.get(access);
        if (t != null && t.expires < System.currentTimeMillis()) { tokens.remove(access); return null; }
        return t;
    }

    // ---- per-customer lists

    LinkedHashSet<Long> watchlist(long customer) { return watchlists.computeIfAbsent(customer, k -> new LinkedHashSet<>()); }

    PlayState playState(Customer c, long video) {
        Map<Long, PlayState> m = c == null ? null : playStates.get(c.id);
        return m == null ? null : m.get(video);
    }

    void setPlayState(Customer c, long video, int timecode, String platform) {
        PlayState s = new PlayState();
        s.customer = c.id; s.video = video; s.timecode = timecode; s.platform = platform;
        s.at = System.currentTimeMillis() / 1000;
        playStates.computeIfAbsent(c.id, k -> new HashMap<>()).put(video, s);
    }

    /** Videos the customer started and did not finish, most recently watched first. */
    List<Video> inProgress(Customer c, Set<Long> scope) {
        List<PlayState> states = new ArrayList<>();
        Map<Long, PlayState> m = c == null ? null : playStates.get(c.id);
        if (m != null) for (PlayState s : m.values()) {
            Video v = videos.get(s.video);
            if (v != null && s.timecode > 0 && s.timecode < v.seconds && (scope == null || scope.contains(v.id))) states.add(s);
        }
        states.sort((a, b) -> Long.compare(b.at, a.at));
        List<Video> out = new ArrayList<>();
        for (PlayState s : states) out.add(videos.get(s.video));
        return out;
    }

    // ---- comments

    List<Comment> commentsOf(long video, Long parent) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments.values()) if (c.video == video && Objects.equals(c.parent, parent)) out.add(c);
        return out;
    }

    Comment addComment(Customer author, long video, Long parent, String content) {
        Comment c = new Comment();
        c.id = comments.isEmpty() ? 1 : Collections.max(comments.keySet()) + 1;
        c.video = video; c.parent = parent; c.customer = author.id; c.content = content; c.date = ApiServer.now();
        comments.put(c.id, c);
        return c;
    }

    // ---- helpers

    static boolean contains(long[] a, long x) { for (long y : a) if (y == x) return true; return false; }

    static String random(int n) {
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }
}
