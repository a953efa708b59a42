/*
 * Part of the stand-in for the app's servers: accounts (log-in, SMS codes, registration, phone and
 * password changes, profiles, follows, favourites), comments, the inbox, articles, feedback, the
 * help list and push registration, all kept in memory. Stands in for the SMS and mail gateways:
 * each code or activation link it sends is printed to stdout.
 */
package stubserver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.Article;
import stubserver.Store.Comic;
import stubserver.Store.Comment;
import stubserver.Store.User;

class Accounts {
    static Store s() {
        return StubServer.store;
    }

    static JSONObject call(String f, JSONObject q, Map<String, String> form) throws Exception {
        Store s = s();
        User me = s.byKey(q);
        switch (f) {
            case "func_getvcode": {
                // type 7: a code to the signed-in user's own phone (account deletion)
                String phone = q.optInt("type") == 7 && me != null ? me.phone : q.optString("phone_num").trim();
                if (!phone.matches("1\\d{10}")) {
                    return Js.err(116, "手机号格式不正确");
                }
                String code = String.format("%04d", s.random.nextInt(10000));
                s.codes.put(phone, code);
                StubServer.log("SMS to " + phone + ": verification code " + code + " (type " + q.optInt("type") + ")");
                return Js.ok();
            }
            case "func_bukauserlogin": {
                User u = s.byAccount(q.optString("username"));
                if (u == null) {
                    return Js.err(105, "账号不存在");
                }
                if (!u.activated) {
                    return Js.err(109, "邮箱尚未激活");
                }
                if (!u.pass.equals(q.optString("password"))) {
                    return Js.err(120, "账号或密码错误");
                }
                return login(u);
            }
            case "func_messagelogin": {
                String phone = q.optString("phone_num").trim();
                if (!checkCode(phone, q.optString("vcode"))) {
                    return Js.err(16, "验证码错误");
                }
                User u = s.byAccount(phone);
                if (u == null) {
                    u = newUser(phone, "");
                    u.phone = phone;
                }
                return login(u);
            }
            case "func_userregister": {
                String name = q.optString("username").trim().toLowerCase();
                boolean email = q.optInt("type") == 1;
                if (name.isEmpty() || q.optString("password").isEmpty()) {
                    return Js.err(116, "账号或密码为空");
                }
                if (email ? !name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !name.matches("1\\d{10}")) {
                    return Js.err(116, "账号格式不正确");
                }
                User had = s.byAccount(name);
                if (had != null && email && name.equalsIgnoreCase(had.email) && had.pass.equals(q.optString("password"))) {
                    // the same e-mail registration sent again after the activation screen
                    return had.activated ? login(had) : Js.o("ret", 109, "msg", "邮箱尚未激活，请先打开激活邮件中的链接", "userid", had.uid, "username", name);
                }
                if (had != null) {
                    return Js.err(119, "账号已存在");
                }
                if (!email && !checkCode(name, q.optString("vcode"))) {
                    return Js.err(16, "验证码错误");
                }
                User u = newUser(name, q.optString("password"));
                if (email) {
                    u.email = name;
                    u.activated = false;
                    sendActivation(u);
                    return Js.o("ret", 109, "msg", "激活邮件已发送到 " + name, "userid", u.uid, "username", name);
                }
                u.phone = name;
                return login(u);
            }
            case "func_getactivateurl": {
                User u = s.byAccount(q.optString("email"));
                if (u == null || u.activated) {
                    return Js.err(u == null ? 105 : 1, u == null ? "账号不存在" : "邮箱已激活");
                }
                sendActivation(u);
                return Js.o("ret", 0, "msg", "激活邮件已发送到 " + u.email);
            }
            case "func_userlogin2": {
                User u = q.optInt("plt") == 1 ? s.byToken(q.optString("token")) : null;
                if (u == null) {
                    return Js.err(q.optInt("plt") == 1 ? 105 : 1, q.optInt("plt") == 1 ? "登录已失效，请重新登录" : "不支持的登录方式");
                }
                JSONObject info = s.userJson(u, u);
                Js.put(info, "userkey", u.key);
                Js.put(info, "newuser", 0);
                Js.put(info, "mob_phone", mask(u.phone));
                return Js.o("ret", 0, "msg", "", "userinfo", info);
            }
            case "func_bindphone": {
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                String phone = q.optString("phone_num").trim();
                if (!checkCode(phone, q.optString("vcode"))) {
                    return Js.err(16, "验证码错误");
                }
                User other = s.byAccount(phone);
                if (other != null && other != me) {
                    return Js.err(119, "手机号已被绑定");
                }
                me.phone = phone;
                return Js.o("ret", 0, "msg", "", "phone_mask", mask(phone));
            }
            case "func_getuserphone":
                // the whole number: the client sends the old phone's verification code to it
                return me == null ? Js.err(201, "请先登录") : Js.o("ret", 0, "msg", "", "phone", me.phone);
            case "func_changebindphone": {
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                boolean byPassword = q.optInt("type") == 1;
                if (byPassword ? !me.pass.equals(q.optString("password")) : !checkCode(me.phone, q.optString("vcode"), q.optInt("step") == 1)) {
                    return Js.err(byPassword ? 16 : 119, byPassword ? "原密码错误" : "验证码错误");
                }
                if (q.optInt("step") != 2) {
                    return Js.ok();
                }
                String phone = q.optString("phone_number").trim();
                User other = s.byAccount(phone);
                if (other != null && other != me) {
                    return Js.err(120, "手机号已存在");
                }
                if (!checkCode(phone, q.optString("new_vcode"))) {
                    return Js.err(119, "验证码错误");
                }
                if (me.account.equals(me.phone) && q.optString("phone_password").length() > 0) {
                    me.account = phone;
                    me.pass = q.optString("phone_password");
                }
                me.phone = phone;
                return Js.ok();
            }
            case "func_usersetpassword": {
                User u = s.byAccount(q.optString("openid"));
                if (u == null && form.containsKey("myuid")) {
                    u = s.users.get(Files2.parse(form.get("myuid")));
                }
                if (u == null || u.cancelled) {
                    return Js.err(105, "账号不存在");
                }
                if (!u.pass.equals(q.optString("opw"))) {
                    return Js.err(120, "原密码错误");
                }
                u.pass = q.optString("npw");
                return Js.ok();
            }
            case "func_cancel_account": {
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                if (!me.phone.isEmpty() && !checkCode(me.phone, q.optString("vcode"))) {
                    return Js.err(16, "验证码错误");
                }
                me.cancelled = true;
                StubServer.log("account " + me.uid + " cancelled");
                return Js.ok();
            }
            case "func_usersetinfo": {
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                if (q.has("name")) {
                    String name = q.optString("name").trim();
                    for (User o : s.users.values()) {
                        if (o != me && o.name.equals(name)) {
                            return Js.err(119, "昵称已被使用");
                        }
                    }
                    if (name.isEmpty()) {
                        return Js.err(116, "昵称不能为空");
                    }
                    me.name = name;
                }
                me.intro = q.optString("intro", me.intro);
                me.area = q.optString("area", q.optString("from", me.area));
                me.birthday = q.optString("birthday", me.birthday);
                me.gender = q.optInt("gender", me.gender);
                me.mask = q.optInt("mask", me.mask);
                return Js.ok();
            }
            case "func_usersetvipinfo":
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                if (s.vipStatus(me) != 1) {
                    return Js.err(1, "开通会员后才能设置头衔");
                }
                me.actor = q.optString("actor");
                return Js.ok();
            case "func_usergetinfo": {
                User u = s.users.get(q.optInt("userid"));
                if (u == null || u.cancelled) {
                    return Js.err(105, "用户不存在");
                }
                return Js.o("ret", 0, "msg", "", "info", s.userJson(u, me), "topic_image_num", 3, "reply_image_num", 3);
            }
            case "func_usergetinfo_ex": {
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                JSONObject info = s.userJson(me, me);
                Js.put(info, "balance", me.balance);
                Js.put(info, "mob_phone", mask(me.phone));
                return Js.o("ret", 0, "msg", "", "info", info, "topic_image_num", 3, "reply_image_num", 3);
            }
            case "func_user_followers":
            case "func_user_following": {
                User u = s.users.get(q.optInt("uid"));
                if (u == null) {
                    return Js.err(105, "用户不存在");
                }
                List<User> l = new ArrayList<>();
                for (User o : s.users.values()) {
                    boolean in = f.equals("func_user_following") ? u.following.contains(o.uid) : o.following.contains(u.uid);
                    if (in && !o.cancelled) {
                        l.add(o);
                    }
                }
                List<Object> items = new ArrayList<>();
                for (User o : Js.page(l, q, 20)) {
                    items.add(s.userJson(o, me));
                }
                return Js.o("ret", 0, "hasnext", Js.hasNext(l, q, 20), "items", items);
            }
            case "func_follow_user": {
                User u = s.users.get(q.optInt("uid"));
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                if (u == null || u == me) {
                    return Js.err(1, "不能关注该用户");
                }
                // act 1 follows, 0 unfollows (the client sends 0 when the user is already followed)
                if (q.optInt("act") == 1) {
                    me.following.add(u.uid);
                } else {
                    me.following.remove(u.uid);
                }
                return Js.ok();
            }
            case "func_user_articles": {
                List<Article> l = new ArrayList<>();
                for (Article a : s.articles.values()) {
                    if (a.uid == q.optInt("uid")) {
                        l.add(a);
                    }
                }
                return articles(l, q, me);
            }
            case "func_user_contributes": {
                List<Comic> l = new ArrayList<>();
                for (JSONObject cb : s.contributions) {
                    Comic c = s.comics.get(cb.optInt("mid"));
                    if (cb.optInt("uid") == q.optInt("uid") && !l.contains(c)) {
                        l.add(c);
                    }
                }
                return Catalog.list(l, q, 20);
            }
            case "func_userfavorlistr": {
                User u = s.users.get(q.optInt("uid"));
                List<Comic> l = new ArrayList<>();
                for (int mid : u == null ? new ArrayList<Integer>() : new ArrayList<>(u.favorites)) {
                    l.add(s.comics.get(mid));
                }
                return Catalog.list(l, q, 36);
            }
            case "func_userfavorlist2": {
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                JSONArray edits = q.optJSONArray("editlist");
                for (int i = 0; edits != null && i < edits.length(); i++) {
                    JSONObject e = Js.at(edits, i);
                    int mid = e.optInt("mid");
                    if (e.optInt("del") == 1 || e.optString("act").startsWith("del") || e.optInt("op") == 2) {
                        me.favorites.remove(mid);
                    } else if (s.comics.containsKey(mid)) {
                        me.favorites.add(mid);
                    }
                }
                List<Object> items = new ArrayList<>();
                for (int mid : me.favorites) {
                    items.add(Js.o("userid", me.uid, "mid", mid, "cid", 0, "pic", 0, "pname", "", "opertime", ""));
                }
                return Js.o("ret", 0, "msg", "", "canbedelete", 1, "items", q.optInt("showlist") == 1 ? items : new ArrayList<>());
            }
            case "func_userdiscussm":
                return discuss(q, me);
            case "func_discuss": {
                int uid = q.optInt("uid");
                boolean toMe = q.optString("handle").equals("getreplyme");
                List<Comment> l = new ArrayList<>();
                for (Comment c : s.comments.values()) {
                    if (toMe ? c.ruid == uid && c.uid != uid : c.uid == uid && c.parent > 0) {
                        l.add(c);
                    }
                }
                l.sort(Comparator.comparing((Comment c) -> -c.time));
                if (toMe && s.users.containsKey(uid)) {
                    s.users.get(uid).repliesSeen = System.currentTimeMillis();
                }
                List<Object> items = new ArrayList<>();
                for (Comment c : Js.page(l, q, 36)) {
                    JSONObject o = s.commentJson(c);
                    Comic m = s.comics.get(c.mid);
                    Js.put(o, "title", m != null ? m.name : "");
                    Comment to = s.comments.get(c.rdisid > 0 ? c.rdisid : c.parent);
                    if (to != null) {
                        Js.put(o, toMe ? "topic" : "reply", s.commentJson(to));
                    }
                    items.add(o);
                }
                return Js.o("ret", 0, "hasnext", Js.hasNext(l, q, 36), "items", items);
            }
            case "func_discuss_likes": {
                Comment c = s.comments.get(q.optInt("disid"));
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                if (c == null) {
                    return Js.err(1, "评论不存在");
                }
                c.likes.add(me.uid);
                return Js.o("ret", 0, "msg", "", "lc", c.likes.size());
            }
            case "func_usertipoff":
                StubServer.log("report: type " + q.optInt("type") + " parent " + q.optInt("parent") + " cid " + q.optInt("cid"));
                return Js.ok();
            case "func_article_list": {
                List<Article> l = new ArrayList<>(s.articles.values());
                int type = q.optInt("type");
                if (type == 0) {
                    l.sort(Comparator.comparing((Article a) -> -a.likes.size()).thenComparing(a -> -a.time));
                } else {
                    l.sort(Comparator.comparing((Article a) -> -a.time));
                }
                if (type == 2) {
                    l.removeIf(a -> me == null || !me.following.contains(a.uid));
                }
                if (q.has("id")) {
                    int at = -1;
                    for (int i = 0; i < l.size(); i++) {
                        at = l.get(i).id == q.optInt("id") ? i : at;
                    }
                    l = l.subList(at + 1, l.size());
                }
                return articles(l, q, me);
            }
            case "func_article_tag_items": {
                List<Article> l = new ArrayList<>();
                for (Article a : s.articles.values()) {
                    if (a.tags.contains(q.optString("tag"))) {
                        l.add(a);
                    }
                }
                l.sort(Comparator.comparing((Article a) -> -a.time));
                return articles(l, q, me);
            }
            case "func_article_detail": {
                Article a = s.articles.get(q.optInt("id"));
                if (a == null) {
                    return Js.err(1, "文章不存在");
                }
                a.hits++;
                JSONObject r = s.articleJson(a, me);
                List<Object> mangas = new ArrayList<>();
                for (int mid : a.mids) {
                    mangas.add(s.comicJson(s.comics.get(mid)));
                }
                Js.put(r, "ret", 0);
                Js.put(r, "msg", "");
                Js.put(r, "url", StubServer.WEB + "/article/" + a.id + ".html");
                Js.put(r, "share", StubServer.WEB + "/article/" + a.id + ".html");
                Js.put(r, "report_url", "");
                Js.put(r, "mangas", mangas);
                return r;
            }
            case "func_article_likes": {
                Article a = s.articles.get(q.optInt("id"));
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                if (a == null) {
                    return Js.err(1, "文章不存在");
                }
                if (q.optInt("act") == 1) {
                    a.likes.add(me.uid);
                } else {
                    a.likes.remove(me.uid);
                }
                return Js.o("ret", 0, "msg", "", "likes", a.likes.size());
            }
            case "func_article_classlist": {
                JSONArray cls = s.site.optJSONArray("article_classes");
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < cls.length(); i++) {
                    items.add(Js.o("clsid", Js.at(cls, i).optInt("clsid"), "name", Js.at(cls, i).optString("name")));
                }
                return Js.o("ret", 0, "items", items);
            }
            case "func_article_analyze": {
                String text = q.optString("title") + " " + q.optString("content");
                List<String> found = new ArrayList<>();
                List<String> available = Catalog.allTags();
                for (String t : available) {
                    if (text.contains(t)) {
                        found.add(t);
                    }
                }
                List<Object> mangas = new ArrayList<>();
                for (Comic c : s.comics.values()) {
                    if (text.contains(c.name)) {
                        mangas.add(s.comicJson(c));
                    }
                }
                return Js.o("ret", 0, "tags", Js.o("items", found, "available", available), "mangas", mangas);
            }
            case "func_article_publish": {
                if (me == null) {
                    return Js.err(201, "请先登录");
                }
                if (q.optString("title").trim().isEmpty() || q.optString("content").trim().isEmpty()) {
                    return Js.err(3, "标题和内容不能为空");
                }
                Article a = new Article();
                a.id = s.nextArticle++;
                a.uid = me.uid;
                a.title = q.optString("title").trim();
                a.content = q.optString("content");
                a.time = System.currentTimeMillis();
                a.original = q.optInt("original");
                a.source = q.optString("source");
                a.sourceUrl = q.optString("source_url");
                a.tags.addAll(Store.strings(q.isNull("tags") ? null : new JSONArray(q.optString("tags"))));
                for (int mid : Store.ints(q.isNull("mids") ? null : new JSONArray(q.optString("mids")))) {
                    if (s.comics.containsKey(mid)) {
                        a.mids.add(mid);
                    }
                }
                s.articles.put(a.id, a);
                StubServer.log("article " + a.id + " published: mids=" + a.mids);
                return Js.o("ret", 0, "msg", "", "id", a.id);
            }
            case "func_article_publish_preview":
                return Js.o("ret", 0, "content", URLEncoder.encode(Files2.articlePage(q.optString("title"), q.optString("content")), "UTF-8"));
            case "func_article_delete": {
                Article a = s.articles.get(q.optInt("id"));
                if (me == null || a == null || a.uid != me.uid) {
                    return Js.err(me == null ? 201 : 1, me == null ? "请先登录" : "无权删除");
                }
                s.articles.remove(a.id);
                return Js.ok();
            }
            case "func_user_feedback": {
                String device = q.optString("deviceid");
                if (!q.optString("msg").trim().isEmpty()) {
                    s.feedback.add(Js.o("id", s.feedback.size() + 1, "device", device, "msg", q.optString("msg"), "msg_type", 0,
                            "feedback_type", q.optInt("type"), "time", Js.time(System.currentTimeMillis())));
                    StubServer.log("feedback from " + device + ": " + q.optString("msg"));
                }
                List<Object> sessions = new ArrayList<>();
                for (JSONObject fb : s.feedback) {
                    if (fb.optString("device").equals(device)) {
                        sessions.add(fb);
                    }
                }
                return Js.o("ret", 0, "msg", "", "sessions", sessions);
            }
            case "func_common_problem":
                return Js.put(help(s.site.optJSONObject("help")), "ret", 0);
            case "func_push_token":
                if (s.users.containsKey(q.optInt("userid")) && !q.optString("token").isEmpty()) {
                    s.users.get(q.optInt("userid")).pushTokens.add(q.optInt("plt") + ":" + q.optString("token"));
                }
                return Js.ok();
            case "func_web_oauth": {
                if (me == null || me.uid != q.optInt("userid")) {
                    return Js.err(201, "请先登录");
                }
                Map<String, String> params = StubServer.parseForm(q.optString("query"));
                String back = params.getOrDefault("redirect_uri", params.getOrDefault("redirect_url", params.getOrDefault("url", "")));
                if (back.isEmpty()) {
                    return Js.err(1, "缺少回调地址");
                }
                String code = s.newKey();
                return Js.o("ret", 0, "msg", "", "redirect_url", back + (back.contains("?") ? "&" : "?") + "code=" + code + "&uid=" + me.uid);
            }
            default:
                return null;
        }
    }

    static boolean checkCode(String phone, String code) {
        return checkCode(phone, code, false);
    }

    /** A code is good for one check (or kept for the next step when asked). */
    static boolean checkCode(String phone, String code, boolean keep) {
        String want = s().codes.get(phone.trim());
        boolean ok = want != null && want.equals(code.trim());
        if (ok && !keep) {
            s().codes.remove(phone.trim());
        }
        return ok;
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    static User newUser(String account, String pass) {
        Store s = s();
        User u = new User();
        u.uid = s.nextUid++;
        u.account = account;
        u.pass = pass;
        u.name = "用户" + u.uid;
        u.key = s.newKey();
        s.users.put(u.uid, u);
        StubServer.log("new user " + u.uid + " " + account);
        return u;
    }

    static JSONObject login(User u) {
        u.token = s().newKey();
        u.key = s().newKey();
        return Js.o("ret", 0, "msg", "", "userid", u.uid, "uid", u.uid, "username", u.account, "name", u.name, "token", u.token);
    }

    static void sendActivation(User u) {
        String key = s().newKey();
        s().activations.put(key, u.uid);
        StubServer.log("mail to " + u.email + ": activation link " + StubServer.WEB + "/activate?key=" + key);
    }

    /** A help entry: a list of entries (type 2), or a page of its own under /help (type 1). */
    static JSONObject help(JSONObject entry) {
        JSONArray items = entry.optJSONArray("items");
        List<Object> children = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            children.add(help(Js.at(items, i)));
        }
        return Js.o("title", entry.optString("title"), "type", items == null ? 1 : 2,
                "url", items == null ? StubServer.WEB + "/help/" + entry.optString("page") : "", "items", children);
    }

    static JSONObject articles(List<Article> l, JSONObject q, User me) {
        List<Object> items = new ArrayList<>();
        for (Article a : Js.page(l, q, 20)) {
            items.add(s().articleJson(a, me));
        }
        return Js.o("ret", 0, "msg", "", "hasnext", Js.hasNext(l, q, 20), "items", items);
    }

    static JSONObject discuss(JSONObject q, User me) throws Exception {
        Store s = s();
        String handle = q.optString("handle");
        if (handle.equals("record")) {
            if (me == null) {
                return Js.err(201, "请先登录");
            }
            if (q.optString("text").trim().isEmpty()) {
                return Js.err(3, "评论内容不能为空");
            }
            Comment parent = s.comments.get(q.optInt("parent"));
            if (q.optInt("mid") <= 0 && parent == null) {
                return Js.err(1, "评论对象不存在");
            }
            Comment c = new Comment();
            c.disid = s.nextDisid++;
            c.uid = me.uid;
            c.parent = parent == null ? 0 : parent.disid;
            c.mid = parent == null ? q.optInt("mid") : parent.mid;
            c.rdisid = q.optInt("r_disid");
            c.ruid = c.rdisid > 0 ? q.optInt("r_userid") : parent == null ? 0 : parent.uid;
            c.text = q.optString("text").trim();
            c.time = System.currentTimeMillis();
            JSONArray images = q.has("images") ? new JSONArray(q.optString("images")) : null;
            for (int i = 0; images != null && i < images.length(); i++) {
                c.pics.add(Js.at(images, i).optInt("pid"));
            }
            s.comments.put(c.disid, c);
            return Js.o("ret", 0, "msg", "", "disid", c.disid);
        }
        if (handle.equals("delete")) {
            Comment c = s.comments.get(q.has("disid") ? q.optInt("disid") : q.optInt("cid"));
            if (me == null || c == null || c.uid != me.uid) {
                return Js.err(me == null ? 201 : 1, me == null ? "请先登录" : "无权删除");
            }
            s.comments.values().removeIf(o -> o == c || o.parent == c.disid);
            return Js.ok();
        }
        List<Comment> l = new ArrayList<>();
        for (Comment c : s.comments.values()) {
            boolean in;
            if (q.has("disid")) {
                in = c.disid == q.optInt("disid");
            } else if (q.has("parent")) {
                in = c.parent == q.optInt("parent");
            } else if (q.has("uid")) {
                in = q.optInt("reply") == 1 ? c.ruid == q.optInt("uid") && c.uid != q.optInt("uid") : c.uid == q.optInt("uid");
            } else {
                in = c.mid == q.optInt("mid") && c.parent == 0;
            }
            if (in) {
                l.add(c);
            }
        }
        boolean newestFirst = q.has("parent") ? q.optInt("reverse") == 1 : true;
        l.sort(Comparator.comparing((Comment c) -> newestFirst ? -c.time : c.time));
        if (q.has("parent") && s.comments.containsKey(q.optInt("parent"))) {
            // a thread: its topic comment first, then the replies
            l.add(0, s.comments.get(q.optInt("parent")));
        }
        List<Object> ctt = new ArrayList<>(), hot = new ArrayList<>(), quoted = new ArrayList<>();
        for (Comment c : Js.page(l, q, 50)) {
            ctt.add(s.commentJson(c));
            // a user's replies list also carries the comments those replies answer, under the
            // reply's thread
            Comment to = s.comments.get(c.rdisid > 0 ? c.rdisid : c.parent);
            if (q.optInt("reply") == 1 && to != null) {
                quoted.add(Js.put(s.commentJson(to), "parent", c.parent));
            }
        }
        if (q.has("mid") && q.optInt("start") == 0) {
            for (Comment c : l) {
                if (c.likes.size() >= 2) {
                    hot.add(s.commentJson(c));
                }
            }
        }
        return Js.o("ret", 0, "msg", "", "postrestrict", 1, "locked", 0, "allowimage", 1, "ctt", ctt,
                "hot_topics", Js.o("items", hot, "more", 0), "discuss", quoted, "hasnext", Js.hasNext(l, q, 50));
    }
}
