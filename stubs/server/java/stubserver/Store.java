/*
 * Part of the stand-in for the app's servers: the catalogue read from stubs/server/data and all
 * state kept in memory (users, codes, comments, follows, likes, articles, orders, uploads).
 */
package stubserver;

import java.io.File;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {
    static class Chapter {
        int cid;
        String title;
        int price;
    }

    static class Comic {
        int mid, finish, day, popular, readMode;
        int[] votes = new int[5];   // votes per score, 1 to 5
        String name, author, intro, lastUpTime;
        List<Integer> cates = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<Chapter> chapters = new ArrayList<>();

        Chapter chapter(int cid) {
            for (Chapter c : chapters) {
                if (c.cid == cid) {
                    return c;
                }
            }
            return null;
        }

        Chapter last() {
            return chapters.get(chapters.size() - 1);
        }

        /** The mean vote on the clients' scale of 0 to 100 (20 a star). */
        int rate() {
            int sum = 0, count = 0;
            for (int i = 0; i < votes.length; i++) {
                sum += (i + 1) * votes[i];
                count += votes[i];
            }
            return count == 0 ? 0 : Math.round(sum * 20f / count);
        }
    }

    static class User {
        int uid, gender, mask, balance;
        long vipEnd, repliesSeen;
        String account, pass, name, phone = "", email = "", intro = "", area = "", birthday = "", head = "", banner = "", actor = "";
        String key, token;
        boolean activated = true, cancelled;
        Set<Integer> following = new LinkedHashSet<>();
        Set<Integer> favorites = new LinkedHashSet<>();
        Set<String> bought = new LinkedHashSet<>();
        Set<Integer> missionsCounted = new LinkedHashSet<>(), missionsDone = new LinkedHashSet<>();
        List<String> pushTokens = new ArrayList<>();
    }

    static class Comment {
        int disid, mid, parent, rdisid, ruid, uid;
        String text;
        long time;
        Set<Integer> likes = new LinkedHashSet<>();
        List<Integer> pics = new ArrayList<>();
    }

    static class Article {
        int id, uid, hits, original;
        String title, content, source = "", sourceUrl = "";
        long time;
        List<String> tags = new ArrayList<>();
        List<Integer> mids = new ArrayList<>();
        Set<Integer> likes = new LinkedHashSet<>();
    }

    static class Order {
        int id, uid, goodsid, number, price, total, state; // state 0 unpaid, 1 paid, 2 cancelled
        String extra = "", act = "", title = "";
        long time;
        List<Integer> seats = new ArrayList<>();
        JSONObject form = new JSONObject(); // the order form as sent (consignee, telephone, address)
    }

    final File dir;
    final JSONObject site;
    final Map<Integer, Comic> comics = new TreeMap<>();
    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Comment> comments = new TreeMap<>();
    final Map<Integer, Article> articles = new TreeMap<>();
    final Map<Integer, Order> orders = new TreeMap<>();
    final List<JSONObject> contributions = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();          // phone -> last SMS code
    final Map<String, Integer> activations = new HashMap<>();   // activation key -> uid
    final Map<Integer, byte[]> uploads = new HashMap<>();
    final Map<String, Integer> searches = new LinkedHashMap<>();
    final Map<Integer, Integer> takenSeats = new HashMap<>();   // seat id -> order id
    final Map<Integer, List<String>> giftCodes = new HashMap<>();
    final Map<String, String> giftGiven = new HashMap<>();      // giftid,uid -> code
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<Integer, List<JSONObject>> tickets = new HashMap<>();  // uid -> monthly tickets
    final List<JSONObject> coupons = new ArrayList<>();                // each with its owner's uid and kind (manga, goods)
    final List<String> crashes = new ArrayList<>();
    int stats, nextUid = 20001, nextDisid = 100, nextArticle = 100, nextOrder = 5001, nextUpload = 1, nextTicket = 1;
    final SecureRandom random = new SecureRandom();

    Store(File dir) {
        this.dir = dir;
        site = Js.read(new File(dir, "site.json"));
        JSONArray list = Js.readArray(new File(dir, "comics.json"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = Js.at(list, i);
            Comic c = new Comic();
            c.mid = j.optInt("mid");
            c.name = j.optString("name");
            c.author = j.optString("author");
            c.intro = j.optString("intro");
            c.finish = j.optInt("finish");
            c.day = j.optInt("day");
            c.popular = j.optInt("popular");
            c.readMode = j.optInt("readmode");
            c.lastUpTime = j.optString("lastuptime");
            for (int v : ints(j.optJSONArray("cates"))) {
                c.cates.add(v);
            }
            c.tags.addAll(strings(j.optJSONArray("tags")));
            for (int v : ints(j.optJSONArray("ratings"))) {
                c.votes[v - 1]++;
            }
            JSONArray chs = j.optJSONArray("chapters");
            for (int k = 0; k < chs.length(); k++) {
                Chapter ch = new Chapter();
                ch.cid = Js.at(chs, k).optInt("cid");
                ch.title = Js.at(chs, k).optString("title");
                ch.price = Js.at(chs, k).optInt("price");
                c.chapters.add(ch);
            }
            comics.put(c.mid, c);
        }
        JSONObject people = Js.read(new File(dir, "people.json"));
        JSONArray us = people.optJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject j = Js.at(us, i);
            User u = new User();
            u.uid = j.optInt("uid");
            u.account = j.optString("account");
            u.pass = salted(u.account, j.optString("password"));
            u.name = j.optString("name");
            u.gender = j.optInt("gender");
            u.phone = j.optString("phone");
            u.email = j.optString("email");
            u.intro = j.optString("intro");
            u.area = j.optString("area");
            u.birthday = j.optString("birthday");
            u.key = newKey();
            for (int v : ints(j.optJSONArray("favorites"))) {
                u.favorites.add(v);
            }
            for (int v : ints(j.optJSONArray("following"))) {
                u.following.add(v);
            }
            users.put(u.uid, u);
        }
        JSONArray cs = people.optJSONArray("comments");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject j = Js.at(cs, i);
            Comment c = new Comment();
            c.disid = j.optInt("disid");
            c.mid = j.optInt("mid");
            c.parent = j.optInt("parent");
            c.rdisid = j.optInt("r_disid");
            c.uid = j.optInt("uid");
            c.ruid = c.rdisid > 0 ? comments.get(c.rdisid).uid : 0;
            c.text = j.optString("text");
            c.time = Js.parseTime(j.optString("time"));
            for (int v : ints(j.optJSONArray("likes"))) {
                c.likes.add(v);
            }
            comments.put(c.disid, c);
        }
        JSONArray as = people.optJSONArray("articles");
        for (int i = 0; i < as.length(); i++) {
            JSONObject j = Js.at(as, i);
            Article a = new Article();
            a.id = j.optInt("id");
            a.uid = j.optInt("uid");
            a.title = j.optString("title");
            a.content = j.optString("content");
            a.hits = j.optInt("hits");
            a.time = Js.parseTime(j.optString("time"));
            a.tags.addAll(strings(j.optJSONArray("tags")));
            for (int v : ints(j.optJSONArray("mids"))) {
                a.mids.add(v);
            }
            for (int v : ints(j.optJSONArray("likes"))) {
                a.likes.add(v);
            }
            articles.put(a.id, a);
        }
        JSONArray cb = people.optJSONArray("contributions");
        for (int i = 0; i < cb.length(); i++) {
            contributions.add(Js.at(cb, i));
        }
        JSONArray cp = people.optJSONArray("coupons");
        for (int i = 0; i < cp.length(); i++) {
            coupons.add(Js.put(Js.at(cp, i), "cid", i + 1));
        }
        JSONArray ts = people.optJSONArray("tickets");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject t = Js.at(ts, i);
            Comic c = comics.get(t.optInt("mid"));
            ticketsOf(users.get(t.optInt("uid"))).add(Js.o("tid", nextTicket++, "start", t.optString("start"), "end", t.optString("end"),
                    "usedate", t.optString("usedate"), "mid", t.optInt("mid"), "name", c == null ? "月票" : c.name));
        }
        JSONArray gifts = site.optJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            giftCodes.put(Js.at(gifts, i).optInt("giftid"), new ArrayList<>(strings(Js.at(gifts, i).optJSONArray("codes"))));
        }
    }

    static List<Integer> ints(JSONArray a) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optInt(i));
        }
        return l;
    }

    static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optString(i));
        }
        return l;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password form the client sends: md5(md5(password) + account in lower case). */
    static String salted(String account, String password) {
        return md5(md5(password) + account.trim().toLowerCase());
    }

    String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    List<JSONObject> ticketsOf(User u) {
        return tickets.computeIfAbsent(u.uid, k -> new ArrayList<>());
    }

    // ---- look-ups

    User byKey(JSONObject q) {
        String key = q.optString("userkey");
        for (User u : users.values()) {
            if (!u.cancelled && key.length() > 0 && key.equals(u.key)) {
                return u;
            }
        }
        return null;
    }

    User byAccount(String account) {
        String a = account.trim().toLowerCase();
        for (User u : users.values()) {
            if (!u.cancelled && (a.equals(u.account.toLowerCase()) || a.equals(u.phone) || a.equalsIgnoreCase(u.email))) {
                return u;
            }
        }
        return null;
    }

    User byToken(String token) {
        for (User u : users.values()) {
            if (!u.cancelled && token.length() > 0 && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    boolean owns(User u, int mid, int cid) {
        Chapter ch = comics.containsKey(mid) ? comics.get(mid).chapter(cid) : null;
        return ch != null && (ch.price == 0 || (u != null && u.bought.contains(mid + "," + cid)));
    }

    List<Integer> paidChapters(User u, int mid) {
        List<Integer> l = new ArrayList<>();
        Comic c = comics.get(mid);
        for (Chapter ch : c.chapters) {
            if (ch.price > 0 && u != null && u.bought.contains(mid + "," + ch.cid)) {
                l.add(ch.cid);
            }
        }
        return l;
    }

    JSONObject findIn(String list, String key, int id) {
        JSONArray a = site.optJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (Js.at(a, i).optInt(key) == id) {
                return Js.at(a, i);
            }
        }
        return null;
    }

    // ---- JSON shapes shared by several functions

    JSONObject comicJson(Comic c) {
        Chapter last = c.last();
        return Js.o("mid", c.mid, "mgid", c.mid, "name", c.name, "author", c.author, "intro", c.intro, "brief", c.intro,
                "logo", StubServer.IMG + "/logo/" + c.mid + "/32m.jpg", "logodir", StubServer.IMG + "/logo/" + c.mid,
                "rate", c.rate(), "finish", c.finish, "type", 0, "status", 0, "popular", c.popular,
                "lastup", last.title, "lastupcid", last.cid, "lastchap", last.cid, "lastuptime", c.lastUpTime,
                "lastuptimeex", c.lastUpTime, "upno", c.chapters.size(), "readmode2", 0, "readmode3", c.readMode,
                "tag", c.tags, "tags", c.tags);
    }

    JSONObject userJson(User u, User viewer) {
        int followers = 0;
        for (User o : users.values()) {
            if (!o.cancelled && o.following.contains(u.uid)) {
                followers++;
            }
        }
        int comments = 0, arts = 0, contribs = 0;
        for (Comment c : this.comments.values()) {
            comments += c.uid == u.uid ? 1 : 0;
        }
        for (Article a : articles.values()) {
            arts += a.uid == u.uid ? 1 : 0;
        }
        for (JSONObject c : contributions) {
            contribs += c.optInt("uid") == u.uid ? 1 : 0;
        }
        String head = u.head.isEmpty() ? StubServer.IMG + "/img/app.jpg" : u.head;
        return Js.o("userid", u.uid, "uid", u.uid, "name", u.name, "head", head, "avatar", head, "gender", u.gender,
                "area", u.area, "birthday", u.birthday, "intro", u.intro, "mask", u.mask, "banner", u.banner,
                "favorcount", u.favorites.size(), "favorites", u.favorites.size(), "following", u.following.size(),
                "followers", followers, "comments", comments, "articles", arts, "contributes", contribs,
                "followed", viewer != null && viewer.following.contains(u.uid) ? 1 : 0, "v", "",
                "vip", Js.o("status", vipStatus(u), "actor", u.actor), "vip_status", vipStatus(u), "actor", u.actor,
                "is_cancel_account", u.cancelled ? 1 : 0);
    }

    int vipStatus(User u) {
        return u.vipEnd > System.currentTimeMillis() ? 1 : 0;
    }

    JSONObject commentJson(Comment c) {
        User u = users.get(c.uid);
        int replies = 0;
        for (Comment o : comments.values()) {
            replies += o.parent == c.disid ? 1 : 0;
        }
        List<JSONObject> thumbs = new ArrayList<>();
        for (int pid : c.pics) {
            thumbs.add(Js.o("url", StubServer.IMG + "/upload/" + pid + ".jpg", "webp", 0));
        }
        Comic m = comics.get(c.mid);
        return Js.o("disid", c.disid, "parent", c.parent, "r_disid", c.rdisid, "r_userid", c.ruid, "userid", c.uid,
                "mid", c.mid, "mname", m == null ? "" : m.name, "name", u.name,
                "head", u.head.isEmpty() ? StubServer.IMG + "/img/app.jpg" : u.head, "gender", u.gender, "text", c.text,
                "t", Js.time(c.time), "timeintext", Js.ago(c.time), "rc", replies, "lc", c.likes.size(), "unlc", 0,
                "ver", 2, "v", "", "vip_status", vipStatus(u), "actor", u.actor, "thumbnails", thumbs, "unread", 0, "top", 0);
    }

    JSONObject articleJson(Article a, User viewer) {
        User u = users.get(a.uid);
        int comments = 0;
        for (Comment c : this.comments.values()) {
            comments += c.mid == a.id + 6000000 ? 1 : 0;
        }
        List<String> thumbs = new ArrayList<>();
        for (int mid : a.mids) {
            thumbs.add(StubServer.IMG + "/logo/" + mid + "/32m.jpg");
        }
        String summary = a.content.length() > 40 ? a.content.substring(0, 40) : a.content;
        return Js.o("id", a.id, "title", a.title, "summary", summary, "time", Js.time(a.time), "time_text", Js.ago(a.time),
                "likes", a.likes.size(), "comments", comments, "hits_text", String.valueOf(a.hits), "thumbnails", thumbs,
                "liked", viewer != null && a.likes.contains(viewer.uid) ? 1 : 0, "tags", a.tags,
                "userinfo", Js.put(userJson(u, viewer), "followed", viewer != null && viewer.following.contains(u.uid) ? 1 : 0));
    }

    // ---- orders

    Order newOrder(User u, int goodsid, int number, int price, int total, String extra) {
        Order o = new Order();
        o.id = nextOrder++;
        o.uid = u.uid;
        o.goodsid = goodsid;
        o.number = number;
        o.price = price;
        o.total = total;
        o.extra = extra;
        o.time = System.currentTimeMillis();
        orders.put(o.id, o);
        return o;
    }

    /** Delivers a paid order: chapters unlock, VIP days start, coins arrive, tickets are issued. */
    void pay(Order o) {
        if (o == null || o.state != 0) {
            return;
        }
        o.state = 1;
        User u = users.get(o.uid);
        if (o.goodsid == 30) {
            JSONArray items = new JSONArray();
            try {
                items = new JSONArray(o.extra);
            } catch (Exception e) {
            }
            for (int i = 0; i < items.length(); i++) {
                u.bought.add(Js.at(items, i).optInt("mid") + "," + Js.at(items, i).optInt("cid"));
            }
        } else if (findIn("vip_plans", "id", o.goodsid) != null) {
            long base = Math.max(System.currentTimeMillis(), u.vipEnd);
            u.vipEnd = base + findIn("vip_plans", "id", o.goodsid).optInt("days") * 86400000L;
        } else if (o.act.equals("RECHARGE")) {
            String[] args = o.extra.split(",");
            JSONObject option = findIn("recharge", "id", Integer.parseInt(args[0].trim()));
            u.balance += option != null ? option.optInt("value") : Integer.parseInt(args[args.length - 1].trim());
        } else if (o.act.equals("ORDER")) {
            String[] args = o.extra.split(",");
            pay(orders.get(Integer.parseInt(args[args.length - 1].trim())));
        }
        StubServer.log("order " + o.id + " paid");
    }
}
