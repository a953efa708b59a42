/*
 * Part of the stand-in for the app's servers: the catalogue functions (home feeds, categories,
 * rankings, tags, search, comic detail, start-up config, ads with no fill), computed from the data.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.Chapter;
import stubserver.Store.Comic;
import stubserver.Store.User;

class Catalog {
    static Store s() {
        return StubServer.store;
    }

    static JSONObject call(String f, JSONObject q, Map<String, String> form) {
        Store s = s();
        switch (f) {
            case "func_notify":
                // start-up config from the ad host: no splash ad is booked
                return Js.o("ret", 0, "msg", "", "source", -1, "is_ad", 0);
            case "func_getads":
                return Js.o("ret", 0, "msg", "", "interval", 1, "start", 1, "data", new JSONArray());
            case "get_recom": {
                Set<Integer> seen = new LinkedHashSet<>(Store.ints(q.optJSONArray("mids")));
                List<Object> mids = new ArrayList<>();
                for (Comic c : ranked("popular")) {
                    if (!seen.contains(c.mid)) {
                        mids.add(Js.a(List.of(c.mid, c.popular)));
                    }
                }
                return Js.o("ret", 0, "msg", "", "mids", mids);
            }
            case "func_recomhome_v3":
            case "func_recomhome_v4":
                return feed(q);
            case "func_recomhome3": {
                JSONObject topic = s.findIn("topics", "pid", q.optInt("pid"));
                if (topic == null) {
                    return Js.err(1, "专题不存在");
                }
                List<Object> items = new ArrayList<>();
                for (int mid : Store.ints(topic.optJSONArray("mids"))) {
                    Comic c = s.comics.get(mid);
                    items.add(Js.o("itemid", mid, "itemtype", 1, "ctrltype", 1, "ctrlparam", String.valueOf(mid), "title", c.name,
                            "text", c.intro, "logourl", cover(c), "width", 120, "height", 160));
                }
                List<Object> page = Js.page(items, q, 50);
                JSONObject head = Js.o("itemid", 0, "itemtype", 0, "ctrltype", 0, "ctrlparam", "", "title", topic.optString("name"),
                        "text", "", "logourl", StubServer.IMG + "/img/banner.jpg", "width", 360, "height", 150);
                return Js.o("ret", 0, "panelname", topic.optString("name"), "head", Js.a(List.of(head)), "items", page,
                        "hasnext", Js.hasNext(items, q, 50));
            }
            case "func_recomhome_calendar": {
                List<Object> items = new ArrayList<>();
                for (Comic c : s.comics.values()) {
                    items.add(Js.o("day", c.day, "mid", c.mid, "title", c.name, "pic", cover(c), "genre", String.join(" ", c.tags),
                            "summary", c.intro, "lastup", c.last().title, "subtitle", c.author, "pic_width", 120, "pic_height", 160));
                }
                return Js.o("ret", 0, "msg", "", "items", items);
            }
            case "func_user_recom": {
                Comic c = s.comics.get(q.optInt("id"));
                if (c == null) {
                    return Js.err(1, "没有预览");
                }
                Chapter first = c.chapters.get(0);
                List<String> pics = new ArrayList<>();
                for (int i = 1; i <= Files2.PAGES; i++) {
                    pics.add(Files2.pageUrl(c.mid, first.cid, i));
                }
                return Js.o("ret", 0, "msg", "", "id", c.mid, "mid", c.mid, "cid", first.cid, "mangainfo", s.comicJson(c),
                        "title", c.name, "subtitle", first.title, "pics", pics, "preview", pics.get(0));
            }
            case "func_get_categories_v2": {
                List<Object> functions = new ArrayList<>();
                functions.add(Js.o("logo", StubServer.IMG + "/img/app.jpg", "title", "排行榜", "title_color", "#cc3333",
                        "ctrl_type", 2, "ctrl_param", "2,popular,排行榜"));
                functions.add(Js.o("logo", StubServer.IMG + "/img/app.jpg", "title", "已完结", "title_color", "#336699",
                        "ctrl_type", 2, "ctrl_param", "4,,已完结"));
                List<Object> mains = new ArrayList<>();
                JSONArray cates = s.site.optJSONArray("categories");
                for (int i = 0; i < cates.length(); i++) {
                    JSONObject cat = Js.at(cates, i);
                    mains.add(Js.o("title", cat.optString("name"), "ctrl_type", 2,
                            "ctrl_param", "1," + cat.optInt("id") + "," + cat.optString("name") + ",1"));
                }
                List<Object> tags = new ArrayList<>();
                for (String tag : allTags()) {
                    tags.add(Js.o("title", tag, "ctrl_type", 2, "ctrl_param", "3," + tag + "," + tag));
                }
                return Js.o("ret", 0, "msg", "", "functions", functions, "main_categories", mains, "items", tags);
            }
            case "func_getcategory": {
                List<Object> tiles = groups();
                if (Store.ints(q.optJSONArray("support")).contains(108)) {
                    // the monthly-ticket ranking and article centre tiles, for clients that show them
                    tiles.add(Js.o("gid", 108, "func", 108, "param", "", "gname", "月票榜", "logo", StubServer.IMG + "/img/app.jpg",
                            "logo2", StubServer.IMG + "/img/app.jpg", "supportsort", 0, "bg", 0));
                    tiles.add(Js.o("gid", 109, "func", 109, "param", "", "gname", "文章", "logo", StubServer.IMG + "/img/app.jpg",
                            "logo2", StubServer.IMG + "/img/app.jpg", "supportsort", 0, "bg", 0));
                }
                return Js.o("ret", 0, "msg", "", "groups", Js.a(List.of(Js.o("type", 2, "items", tiles))));
            }
            case "func_getmangagroups": {
                List<Object> header = new ArrayList<>();
                header.add(Js.o("gid", 100, "func", 2, "gname", "人气榜", "param", "popular", "logo", StubServer.IMG + "/img/app.jpg", "supportsort", 0));
                header.add(Js.o("gid", 101, "func", 2, "gname", "评分榜", "param", "rate", "logo", StubServer.IMG + "/img/app.jpg", "supportsort", 0));
                return Js.o("ret", 0, "msg", "", "groups", groups(), "headergroups", header);
            }
            case "func_getgroupitems":
                return list(group(q.optInt("fn"), q.optString("fp"), q.optInt("sort")), q, 36);
            case "func_hd_top":
                return list(ranked("popular"), q, 36);
            case "func_hd_recom": {
                List<Object> banners = new ArrayList<>();
                List<Object> mangas = new ArrayList<>();
                for (Comic c : ranked("popular")) {
                    banners.add(Js.o("ctrltype", 1, "ctrlparam", String.valueOf(c.mid), "pic", StubServer.IMG + "/img/banner.jpg",
                            "width", 360, "height", 150));
                    mangas.add(s.comicJson(c));
                }
                List<Object> news = new ArrayList<>();
                for (Comic c : ranked("new")) {
                    news.add(s.comicJson(c));
                }
                return Js.o("ret", 0, "msg", "", "banners", banners, "groups", Js.a(List.of(
                        Js.o("groupname", "人气推荐", "expand", Js.o("text", "更多", "ctrltype", 2, "ctrlparam", "2,popular,人气推荐"), "mangas", mangas),
                        Js.o("groupname", "最近更新", "expand", Js.o("text", "更多", "ctrltype", 2, "ctrlparam", "2,new,最近更新"), "mangas", news))));
            }
            case "func_manga_tag": {
                if (q.optString("act").equals("add")) {
                    User u = s.byKey(q);
                    Comic c = s.comics.get(q.optInt("mid"));
                    if (u == null) {
                        return Js.err(201, "请先登录");
                    }
                    if (c == null) {
                        return Js.err(1, "漫画不存在");
                    }
                    List<String> tags = new ArrayList<>();
                    try {
                        tags = Store.strings(new JSONArray(q.optString("tags")));
                    } catch (Exception e) {
                    }
                    for (String t : tags) {
                        if (!t.trim().isEmpty() && !c.tags.contains(t.trim())) {
                            c.tags.add(t.trim());
                        }
                    }
                    return Js.ok();
                }
                return list(group(3, q.optString("tag"), 0), q, 36);
            }
            case "func_search": {
                String text = q.optString("text").trim().toLowerCase();
                if (!text.isEmpty()) {
                    s.searches.merge(q.optString("text").trim(), 1, Integer::sum);
                }
                List<Comic> found = new ArrayList<>();
                for (Comic c : s.comics.values()) {
                    boolean hit = text.isEmpty() || c.name.toLowerCase().contains(text) || c.author.toLowerCase().contains(text)
                            || c.tags.contains(q.optString("text").trim());
                    if (hit && (q.optInt("cate") == 0 || c.cates.contains(q.optInt("cate")))) {
                        found.add(c);
                    }
                }
                if (found.isEmpty() && q.optInt("recom") == 1) {
                    return Js.put(list(ranked("popular"), q, 36), "recom", 1);
                }
                return Js.put(list(found, q, 36), "recom", 0);
            }
            case "func_searchtips": {
                String key = q.optString("key").trim().toLowerCase();
                List<Object> items = new ArrayList<>();
                for (Comic c : s.comics.values()) {
                    if (!key.isEmpty() && (c.name.toLowerCase().contains(key) || c.author.toLowerCase().contains(key))) {
                        items.add(Js.a(List.of(c.name, c.author)));
                    }
                }
                return Js.o("ret", 0, "tag", q.optString("key"), "items", items, "hasnext", 0);
            }
            case "func_search_hot_keyword": {
                List<String> words = new ArrayList<>(s.searches.keySet());
                words.sort(Comparator.comparing(w -> -s.searches.get(w)));
                for (Comic c : ranked("popular")) {
                    if (!words.contains(c.name)) {
                        words.add(c.name);
                    }
                }
                return Js.o("ret", 0, "msg", "", "items", words.subList(0, Math.min(10, words.size())), "tags", allTags());
            }
            case "func_getdetail":
                return detail(q);
            case "func_getdetail_outside": {
                JSONObject os = s.findIn("outside", "osmid", q.optInt("osmid"));
                if (os == null) {
                    return Js.err(1, "漫画不存在");
                }
                JSONArray chs = os.optJSONArray("chapters");
                List<Object> chapinfo = new ArrayList<>();
                for (int i = 0; i < chs.length(); i++) {
                    JSONObject ch = Js.at(chs, i);
                    chapinfo.add(Js.o("oscid", ch.optInt("oscid"), "ctype", 0, "cname", ch.optString("cname"),
                            "curl", "http://standby.comicsite.example/read/" + os.optInt("osmid") + "/" + ch.optInt("oscid") + ".html"));
                }
                JSONObject last = Js.at(chs, chs.length() - 1);
                return Js.o("ret", 0, "baseinfo", Js.o("name", os.optString("name"), "author", os.optString("author"),
                        "siteinfo", os.optString("site"), "lastup", last.optString("cname"), "lastupcid", last.optInt("oscid"),
                        "intro", os.optString("intro"), "logo", StubServer.IMG + "/logo/" + os.optInt("pages_of") + "/32m.jpg",
                        "lastuptime", "", "lastuptimeex", "", "tip", "内容来自" + os.optString("site")), "chapinfo", chapinfo);
            }
            case "func_getsimpleinfo": {
                List<Object> items = new ArrayList<>();
                for (int mid : Store.ints(q.optJSONArray("ids"))) {
                    Comic c = s.comics.get(mid);
                    if (c != null) {
                        items.add(Js.put(s.comicJson(c), "cid", c.last().cid));
                    } else {
                        items.add(Js.o("mid", mid, "invalid", 1));
                    }
                }
                return Js.o("ret", 0, "items", items);
            }
            case "func_contributioninfo": {
                Comic c = s.comics.get(q.optInt("mid"));
                if (c == null) {
                    return Js.err(1, "漫画不存在");
                }
                List<Object> items = new ArrayList<>();
                for (JSONObject cb : s.contributions) {
                    if (cb.optInt("mid") == c.mid) {
                        User u = s.users.get(cb.optInt("uid"));
                        Chapter ch = c.chapter(cb.optInt("cid"));
                        items.add(Js.o("cid", String.valueOf(cb.optInt("cid")), "cname", ch == null ? "" : ch.title,
                                "userid", u.uid, "username", u.name, "v", "", "head", s.userJson(u, null).optString("head"),
                                "gender", String.valueOf(u.gender), "pubtime", cb.optString("time"), "text", cb.optString("text")));
                    }
                }
                return Js.o("ret", 0, "msg", "", "copyrighttext", "版权所有", "copyrightinfo", c.author,
                        "contributiontext", "贡献者", "contributioninfo", items.size() + " 位读者参与了本作的制作", "items", items);
            }
            case "func_mangarate": {
                Comic c = s.comics.get(q.optInt("mid"));
                if (c != null && q.optString("handle").equals("query")) {
                    // the votes per score, 1 to 5
                    return Js.o("ret", 0, "msg", "", "rates", Js.a(java.util.Arrays.stream(c.votes).boxed().toList()));
                }
                int oldRate = q.optInt("oldrate"), newRate = q.optInt("newrate");
                if (c == null || newRate < 1 || newRate > 5) {
                    return Js.err(1, "评分无效");
                }
                if (oldRate >= 1 && oldRate <= 5 && c.votes[oldRate - 1] > 0) {
                    c.votes[oldRate - 1]--;
                }
                c.votes[newRate - 1]++;
                return Js.o("ret", 0, "msg", "", "rate", c.rate());
            }
            case "func_recom3": {
                Comic self = s.comics.get(q.optInt("mid"));
                List<Object> mangas = new ArrayList<>();
                for (Comic c : ranked("popular")) {
                    if (self != null && c.mid != self.mid && !java.util.Collections.disjoint(c.cates, self.cates)) {
                        mangas.add(s.comicJson(c));
                    }
                }
                return Js.o("ret", 0, "mangas", mangas);
            }
            case "func_pay_recommend": {
                Comic self = s.comics.get(q.optInt("mid"));
                for (Comic c : ranked("popular")) {
                    if (self != null && c.mid != self.mid && c.chapters.stream().allMatch(ch -> ch.price == 0)) {
                        return Js.o("ret", 0, "msg", "", "title", "免费好看的《" + c.name + "》", "description", c.intro,
                                "major_button", Js.o("text", "去看看", "ctrl_type", 1, "ctrl_param", String.valueOf(c.mid)));
                    }
                }
                return Js.err(1, "暂无推荐");
            }
            case "func_count": {
                Comic c = s.comics.get(q.optInt("mid"));
                if (c == null) {
                    return Js.err(1, "漫画不存在");
                }
                c.popular++;
                return Js.ok();
            }
            case "func_getdownurl3": {
                Comic c = s.comics.get(q.optInt("mid"));
                if (c == null || c.chapter(q.optInt("cid")) == null) {
                    return Js.err(1, "章节不存在");
                }
                String url = "http://down" + (c.mid % 10) + ".comics-host.example:8000/pics/" + c.mid + "/" + q.optInt("cid") + "/";
                return Js.o("ret", 0, "down", Js.a(List.of(Js.o("urltype", 1, "handle", 0, "url", url, "fcrc", 0, "fsize", 0))));
            }
            case "func_notify2":
                return notify(q);
            default:
                return null;
        }
    }

    static String cover(Comic c) {
        return StubServer.IMG + "/logo/" + c.mid + "/32m.jpg";
    }

    static List<String> allTags() {
        Set<String> tags = new LinkedHashSet<>();
        for (Comic c : s().comics.values()) {
            tags.addAll(c.tags);
        }
        return new ArrayList<>(tags);
    }

    static List<Comic> ranked(String how) {
        List<Comic> l = new ArrayList<>(s().comics.values());
        if (how.equals("rate")) {
            l.sort(Comparator.comparing(c -> -c.rate()));
        } else if (how.equals("new")) {
            l.sort(Comparator.comparing((Comic c) -> c.lastUpTime).reversed());
        } else {
            l.sort(Comparator.comparing(c -> -c.popular));
        }
        return l;
    }

    /** A tile's list: fn 1 category id, 2 ranking (popular/rate/new), 3 tag, 4 finished, 5 topic, 108 monthly tickets. */
    static List<Comic> group(int fn, String fp, int sort) {
        List<Comic> l = new ArrayList<>();
        for (Comic c : ranked(sort == 1 ? "new" : sort == 2 ? "rate" : fn == 2 ? fp : "popular")) {
            if (fn == 2 || (fn == 1 && c.cates.contains(Files2.parse(fp))) || (fn == 3 && c.tags.contains(fp))
                    || (fn == 4 && c.finish == 1)) {
                l.add(c);
            }
        }
        if (fn == 108) {
            // monthly-ticket ranking: most tickets first, the popular order among equals
            l.addAll(ranked("popular"));
            l.sort(Comparator.comparing((Comic c) -> -s().tickets.values().stream().flatMap(List::stream)
                    .filter(t -> t.optInt("mid") == c.mid).count()));
        }
        if (fn == 5) {
            JSONObject topic = s().findIn("topics", "pid", Files2.parse(fp));
            for (int mid : topic == null ? new ArrayList<Integer>() : Store.ints(topic.optJSONArray("mids"))) {
                l.add(s().comics.get(mid));
            }
        }
        return l;
    }

    static List<Object> groups() {
        List<Object> l = new ArrayList<>();
        JSONArray cates = s().site.optJSONArray("categories");
        for (int i = 0; i < cates.length(); i++) {
            JSONObject cat = Js.at(cates, i);
            l.add(Js.o("gid", cat.optInt("id"), "func", 1, "param", String.valueOf(cat.optInt("id")), "gname", cat.optString("name"),
                    "logo", StubServer.IMG + "/img/app.jpg", "logo2", StubServer.IMG + "/img/app.jpg", "supportsort", 1, "bg", 0));
        }
        return l;
    }

    static JSONObject list(List<Comic> all, JSONObject q, int def) {
        List<Object> items = new ArrayList<>();
        for (Comic c : Js.page(all, q, def)) {
            items.add(s().comicJson(c));
        }
        int sort = q.optInt("sort");
        List<Object> sorts = new ArrayList<>(), sortv = new ArrayList<>();
        String[] names = {"人气", "更新", "评分"};
        for (int i = 0; i < names.length; i++) {
            sorts.add(Js.o("id", i, "name", names[i]));
            sortv.add(Js.o("val", i, "name", names[i], "sel", i == sort ? 1 : 0));
        }
        return Js.o("ret", 0, "msg", "", "items", items, "hasnext", Js.hasNext(all, q, def), "sorts", sorts, "sort", sortv,
                "selsort", sort, "remsort", 0, "remembersort", 0);
    }

    static JSONObject card(Comic c, int type) {
        return Js.o("id", c.mid, "type", type, "title", c.name, "subtitle", c.author, "summary", c.intro, "ctrltype", 1,
                "ctrlparam", String.valueOf(c.mid), "pic_url", cover(c), "pic_width", 120, "pic_height", 160, "mid", c.mid, "tags", c.tags);
    }

    static JSONObject entry(String title, int ctrltype, String ctrlparam) {
        return Js.o("id", ctrltype, "type", 1, "title", title, "ctrltype", ctrltype, "ctrlparam", ctrlparam, "pic_url", StubServer.IMG + "/img/app.jpg");
    }

    /**
     * The home feed: a banner gallery; the ways into the game centre, the shop, VIP tasks and a game gift; a
     * topic whose comics open their previews; the comic show; a popular grid, the latest updates and the finished ones.
     */
    static JSONObject feed(JSONObject q) {
        int page = Math.max(1, q.optInt("page", 1));
        List<Object> items = new ArrayList<>();
        JSONArray mids = q.optJSONArray("mids");
        if (q.has("sid")) {
            List<Comic> l = q.optInt("sid") == 3 ? ranked("new") : ranked("popular");
            for (Comic c : page == 1 ? l : new ArrayList<Comic>()) {
                items.add(card(c, 1));
            }
            return Js.o("ret", 0, "msg", "", "hasnext", 0, "id", q.optInt("sid"), "type", 3, "title", "", "items", items);
        }
        if (mids != null) {
            for (int mid : Store.ints(mids)) {
                Comic c = s().comics.get(mid);
                if (c != null) {
                    items.add(Js.o("id", 1000 + mid, "type", 5, "title", c.name, "items", Js.a(List.of(card(c, 1)))));
                }
            }
        } else if (page == 1) {
            List<Object> banner = new ArrayList<>(), popular = new ArrayList<>(), news = new ArrayList<>(), done = new ArrayList<>();
            for (Comic c : ranked("popular")) {
                JSONObject b = card(c, 1);
                Js.put(b, "pic_url", StubServer.IMG + "/img/banner.jpg");
                banner.add(b);
                popular.add(card(c, 1));
                done.add(card(c, 1));
            }
            for (Comic c : ranked("new")) {
                news.add(card(c, 1));
            }
            items.add(Js.o("id", 1, "type", 1, "title", "", "items", banner));
            JSONObject topic = s().findIn("topics", "pid", 1);
            List<Object> previews = new ArrayList<>();
            for (int mid : Store.ints(topic.optJSONArray("mids"))) {
                previews.add(Js.put(card(s().comics.get(mid), 1), "ctrltype", 27));
            }
            JSONObject show = s().findIn("goods", "goodsid", 401);
            items.add(Js.o("id", 5, "type", 2, "title", "", "items", Js.a(List.of(entry("游戏中心", 15, ""), entry("商城", 14, ""),
                    entry("VIP任务", 19, "801"), entry("游戏礼包", 6, "601,701")))));
            items.add(Js.o("id", 6, "type", 3, "title", topic.optString("name"), "expand", Js.o("text", "更多", "ctrltype", 10,
                    "ctrlparam", String.valueOf(topic.optInt("pid"))), "items", previews));
            items.add(Js.o("id", 7, "type", 3, "title", "漫展", "items", Js.a(List.of(Js.o("id", 401, "type", 1, "title", show.optString("name"),
                    "ctrltype", 5, "ctrlparam", show.optInt("goodsid") + "," + show.optInt("clsid"), "pic_url", StubServer.IMG + "/img/goods.jpg")))));
            items.add(Js.o("id", 2, "type", 3, "title", "人气推荐", "expand", Js.o("text", "更多", "ctrltype", 2, "ctrlparam", "2,popular,人气推荐"), "items", popular));
            items.add(Js.o("id", 3, "type", 4, "title", "最近更新", "expand", Js.o("text", "更多", "ctrltype", 2, "ctrlparam", "2,new,最近更新"), "items", news));
            items.add(Js.o("id", 4, "type", 2, "title", "大家都在看", "items", done));
        }
        return Js.o("ret", 0, "msg", "", "section", Js.o("hasnext", 0, "batch_num", q.optInt("batch_num") + 1, "items", items));
    }

    static JSONObject detail(JSONObject q) {
        Store s = s();
        Comic c = s.comics.get(q.optInt("mid"));
        if (c == null) {
            return Js.err(1, "漫画不存在");
        }
        User u = s.byKey(q);
        JSONObject r = s.comicJson(c);
        List<Object> links = new ArrayList<>();
        int idx = 1;
        for (Chapter ch : c.chapters) {
            // the chapter's size in KB: its page images
            long bytes = 0;
            for (int i = 1; i <= Files2.PAGES; i++) {
                bytes += new java.io.File(s.dir, "img/" + c.mid + "/" + ch.cid + "/" + i + ".jpg").length();
            }
            // newest chapter first: the client starts reading from the end of the list
            links.add(0, Js.o("cid", ch.cid, "idx", idx++, "type", 0, "title", ch.title, "size", (bytes + 1023) / 1024, "ressupport", 1, "unlockable", 0,
                    "price", ch.price, "original_price", ch.price, "reduced_price", ch.price, "original_reduced_price", ch.price));
        }
        List<Object> recom = new ArrayList<>();
        for (Comic o : ranked("popular")) {
            if (o.mid != c.mid) {
                recom.add(s.comicJson(o));
            }
        }
        boolean paid = c.chapters.stream().anyMatch(ch -> ch.price > 0);
        Js.put(r, "ret", 0);
        Js.put(r, "msg", "");
        Js.put(r, "links", links);
        Js.put(r, "tags", Js.o("items", c.tags, "available", allTags()));
        Js.put(r, "recom_mangas", recom);
        Js.put(r, "paid_chapters", s.paidChapters(u, c.mid));
        Js.put(r, "balance", u == null ? 0 : u.balance);
        Js.put(r, "vip_status", u == null ? -1 : s.vipStatus(u));
        Js.put(r, "populars", String.valueOf(c.popular));
        Js.put(r, "ticket_number", String.valueOf(s.tickets.values().stream().flatMap(List::stream).filter(t -> t.optInt("mid") == c.mid).count()));
        Js.put(r, "payment_type", paid ? 1 : 0);
        Js.put(r, "commentclosed", 0);
        Js.put(r, "shareurl", StubServer.WEB + "/manga/" + c.mid);
        Js.put(r, "detail_shareurl", StubServer.WEB + "/manga/" + c.mid);
        return r;
    }

    static JSONObject notify(JSONObject q) {
        Store s = s();
        User u = s.byKey(q);
        int replies = 0, subReplies = 0, followers = 0;
        long replyTime = 0, subReplyTime = 0;
        if (u != null) {
            for (Store.Comment c : s.comments.values()) {
                if (c.ruid == u.uid && c.uid != u.uid && c.time > u.repliesSeen) {
                    // an answer to a reply of mine inside a thread is a sub-reply; one to my comment itself a reply
                    if (c.rdisid > 0 && c.rdisid != c.parent) {
                        subReplies++;
                        subReplyTime = Math.max(subReplyTime, c.time / 1000);
                    } else {
                        replies++;
                        replyTime = Math.max(replyTime, c.time / 1000);
                    }
                }
            }
            for (User o : s.users.values()) {
                followers += !o.cancelled && o.following.contains(u.uid) ? 1 : 0;
            }
        }
        return Js.o("ret", 0, "replyunread", replies, "replylasttime", replyTime, "subreplyunread", subReplies,
                "subreplylasttime", subReplyTime, "interval", 30, "retip", 3,
                "art_follow_unread", 0, "art_post_locked", 0, "message", Js.o("follower", Js.o("count", followers)),
                "gametab1", 1, "wake_up_app_show_ad", 0);
    }
}
