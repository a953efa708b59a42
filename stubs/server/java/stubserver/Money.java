/*
 * Part of the stand-in for the app's servers: wallet, paid chapters, orders, VIP, VIP tasks, coupons,
 * monthly tickets, the shop and seats, the game centre and gift codes, and the network test.
 * Billing stays in force: a new balance is 0, orders stay unpaid, balance payment fails while short,
 * outside payments (phone bill, H5) never complete by themselves, redeem codes are never valid, and
 * only a test's own call (StubServer.markPaid) marks an order paid.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.Chapter;
import stubserver.Store.Comic;
import stubserver.Store.Order;
import stubserver.Store.User;

class Money {
    static final int CHAPTERS = 30;
    /** The VIP product: its order names the plan in extra's "id". */
    static final int VIP = 297;

    static Store s() {
        return StubServer.store;
    }

    static JSONObject call(String f, JSONObject q, Map<String, String> form) throws Exception {
        Store s = s();
        User me = s.byKey(q);
        switch (f) {
            case "func_getpaychapters":
            case "func_getpaymangainfo": {
                Comic c = s.comics.get(q.optInt("mid"));
                if (c == null) {
                    return Js.err(1, "漫画不存在");
                }
                List<Object> chapters = new ArrayList<>();
                int all = 0;
                for (Chapter ch : c.chapters) {
                    if (ch.price > 0) {
                        // price in fen, reduced_price in the coins' thousandths (1 fen = 10)
                        chapters.add(Js.o("cid", ch.cid, "price", ch.price, "original_price", ch.price, "reduced_price", ch.price * 10,
                                "original_reduced_price", ch.price * 10));
                        all += s.owns(me, c.mid, ch.cid) ? 0 : ch.price;
                    }
                }
                return Js.o("ret", 0, "msg", "", "userid", me == null ? 0 : me.uid, "mid", c.mid, "balance", me == null ? 0 : me.balance,
                        "vip_status", me == null ? -1 : s.vipStatus(me), "vip_discount", 1.0, "super_manga", 0, "paychapters", chapters,
                        "paid_chapters", s.paidChapters(me, c.mid), "coupons", new JSONArray(), "support_all_buy", 1, "all_discount", 1.0,
                        "vip_tips2", 0, "all_price", all,
                        // no rewarded-video or free-coupon unlock is offered
                        "show_ad_info", Js.o("support_show_ad_unlock", 0, "chapter_support", 0, "show_ad_skipable", 0, "show_ad_max", 0,
                                "show_ad_unlock_interval", 0, "show_ad_unlock_count", 0));
            }
            case "func_unlockables":
                // no title is offered for waiting-day unlocks
                return Js.o("ret", 1, "msg", "本作品不支持等待解锁", "days_remaining", -1, "last_chap", 0);
            case "func_make_free_read_coupon":
                return Js.err(1, "活动已结束");
            case "func_recharge_types": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                List<Object> types = rechargeTypes();
                String[] custom = q.optString("custom").split(",");
                if (custom.length == 2) {
                    types.add(0, Js.o("id", 0, "value", Files2.parse(custom[1]), "price", Files2.parse(custom[0]), "name", "补足差额",
                            "message", "", "price_text", String.format("%.2f元", Files2.parse(custom[0]) / 100f)));
                }
                return Js.o("ret", 0, "msg", "", "balance", me.balance, "types", types, "payway_config", payways(me, 0, false));
            }
            case "func_recharge_types2": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                JSONObject group = Js.o("name", "充值", "way_group", 0, "tips", "1元 = 1币", "types", rechargeTypes(),
                        "payway_config", payways(me, 0, false));
                return Js.o("ret", 0, "msg", "", "data", Js.o("balance", me.balance, "selected_group", 0, "group", Js.a(List.of(group))));
            }
            case "func_user_wallet": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                return Js.o("ret", 0, "msg", "", "monthly_ticket", tickets(me, false).size(), "balance", me.balance,
                        "manga_coupon", coupons(me, "manga", Js.o()).size(), "ticket_coupon", coupons(me, "goods", Js.o()).size(), "url", "");
            }
            case "func_redeem":
                // the stand-in holds no redeem keys
                return Js.err(1, "兑换码无效");
            case "func_shop_placeorder":
                return placeOrder(q, me);
            case "func_bkpay": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                if (q.has("cardno")) {
                    // the stand-in knows no valid card, whatever it pays for (a recharge places no order)
                    return Js.err(228, "卡密错误");
                }
                Order o = resolve(q.optString("payid"), me);
                if (o == null || o.state != 0) {
                    return Js.err(1, "订单不存在或已处理");
                }
                if (me.balance < o.total) {
                    return Js.err(403, "余额不足");
                }
                me.balance -= o.total;
                s.pay(o);
                return Js.ok();
            }
            case "func_shop_cancelorder": {
                Order o = s.orders.get(q.optInt("orderid"));
                if (me == null || o == null || o.uid != me.uid || o.state != 0) {
                    return Js.err(1, "订单无法取消");
                }
                o.state = 2;
                s.takenSeats.values().removeIf(id -> id == o.id);
                return Js.ok();
            }
            case "func_mmh5_pay_order":
            case "func_phone_charge_order": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                Order o = s.newOrder(me, 0, 1, Files2.parse(q.optString("sum")), Files2.parse(q.optString("sum")), q.optString("args"));
                o.act = q.optString("act");
                o.title = q.optString("body");
                if (f.equals("func_phone_charge_order")) {
                    String code = String.format("%06d", s.random.nextInt(1000000));
                    s.codes.put("pay" + o.id, code);
                    StubServer.log("SMS to " + q.optString("phonenumber") + ": payment code " + code + " for order " + o.id);
                    return Js.o("ret", 0, "msg", "", "payid", String.valueOf(o.id));
                }
                return Js.o("ret", 0, "msg", "", "payid", String.valueOf(o.id), "info", Js.o("order_url", StubServer.WEB + "/pay/" + o.id + ".html"));
            }
            case "func_phone_charge_confirm": {
                Order o = resolve(q.optString("payid"), me);
                if (o == null || !Accounts.checkCode("pay" + o.id, q.optString("verifycode"), true)) {
                    return Js.err(16, "验证码错误");
                }
                // the carrier's confirmation never arrives by itself: the payment stays unpaid
                return Js.o("ret", 0, "msg", "已提交，等待运营商确认");
            }
            case "func_pay_recharge_result": {
                Order o = resolve(q.optString("payid"), me);
                return o != null && o.state == 1 ? Js.ok() : Js.err(1, "支付未完成");
            }
            case "func_get_vip_plans2": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                JSONArray plans = s.site.optJSONArray("vip_plans");
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject p = Js.at(plans, i);
                    String price = String.format("%.2f元", p.optInt("price") / 100f);
                    items.add(Js.o("id", p.optInt("id"), "value", p.optInt("days"), "price", p.optInt("price"), "original_price", p.optInt("price"),
                            "message", p.optInt("days") + "天", "way_group", 1, "name", p.optString("name"), "price_text", price,
                            "original_price_text", price));
                }
                return Js.o("ret", 0, "msg", "", "balance", me.balance, "items", items,
                        "vip", Js.o("start", "", "end", s.vipStatus(me) == 1 ? Js.time(me.vipEnd) : "", "status", s.vipStatus(me)),
                        "url", "", "agreement_url", StubServer.WEB + "/vip_agreement.html", "selected_group", 1);
            }
            case "func_get_missions": {
                JSONArray ms = s.site.optJSONArray("missions");
                List<Object> items = new ArrayList<>();
                int done = 0;
                for (int i = 0; i < ms.length(); i++) {
                    JSONObject m = Js.at(ms, i);
                    JSONObject app = s.findIn("apps", "appid", m.optInt("appid"));
                    boolean completed = me != null && me.missionsDone.contains(m.optInt("id"));
                    done += completed ? 1 : 0;
                    items.add(Js.o("id", m.optInt("id"), "completed", completed ? 1 : 0, "playtime", m.optInt("playtime"),
                            "gift", m.optJSONObject("gift"), "app", appJson(app)));
                }
                return Js.o("ret", 0, "msg", "", "banner", StubServer.IMG + "/img/banner.jpg", "completed_num", "已完成 " + done + " 个任务",
                        "items", items);
            }
            case "func_mission_count":
                if (me == null || s.findIn("missions", "id", q.optInt("itemid")) == null) {
                    return Js.err(1, "任务不存在");
                }
                me.missionsCounted.add(q.optInt("itemid"));
                return Js.ok();
            case "func_mission_complete": {
                JSONObject m = s.findIn("missions", "id", q.optInt("itemid"));
                if (me == null || m == null) {
                    return Js.err(1, "任务不存在");
                }
                if (!me.missionsCounted.contains(m.optInt("id"))) {
                    return Js.err(1, "请先下载并试玩应用");
                }
                // the claim carries the app's signature (its native signer's digest)
                if (!q.optString("s").matches("[0-9a-f]{32}")) {
                    return Js.err(1, "签名错误");
                }
                if (!me.missionsDone.add(m.optInt("id"))) {
                    return Js.err(1, "任务已完成");
                }
                JSONObject gift = m.optJSONObject("gift");
                me.vipEnd = Math.max(System.currentTimeMillis(), me.vipEnd) + gift.optInt("vip") * 86400000L;
                for (int i = 0; i < gift.optInt("m_ticket"); i++) {
                    s.ticketsOf(me).add(Js.o("tid", s.nextTicket++, "start", Js.time(System.currentTimeMillis()),
                            "end", Js.time(System.currentTimeMillis() + 30 * 86400000L), "usedate", "", "mid", 0, "name", "月票"));
                }
                return Js.ok();
            }
            case "func_appstat":
                StubServer.log("app " + q.optInt("appid") + " event " + q.optString("act"));
                return Js.ok();
            case "func_get_goods_coupons":
            case "func_get_manga_coupons":
                return me == null ? Js.err(204, "请先登录")
                        : Js.o("ret", 0, "msg", "", "items", coupons(me, f.equals("func_get_manga_coupons") ? "manga" : "goods", q));
            case "func_get_monthly_tickets": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                return Js.o("ret", 0, "msg", "", "items", tickets(me, q.optInt("type") == 1));
            }
            case "func_monthly_ticket": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                List<JSONObject> free = tickets(me, false);
                if (q.optInt("act") == 0) {
                    List<Object> tids = new ArrayList<>();
                    for (JSONObject t : free) {
                        tids.add(t.optInt("tid"));
                    }
                    return Js.o("ret", 0, "msg", "", "vip_status", s.vipStatus(me), "tids", tids);
                }
                Comic c = s.comics.get(q.optInt("mid"));
                List<Integer> want = Store.ints(new JSONArray(q.optString("tids", "[]")));
                if (c == null || want.isEmpty()) {
                    return Js.err(1, "没有可用的月票");
                }
                for (int tid : want) {
                    if (free.stream().noneMatch(t -> t.optInt("tid") == tid)) {
                        return Js.err(1, "月票不可用");
                    }
                }
                for (JSONObject t : free) {
                    if (want.contains(t.optInt("tid"))) {
                        Js.put(t, "mid", c.mid);
                        Js.put(t, "name", c.name);
                        Js.put(t, "usedate", Js.time(System.currentTimeMillis()));
                    }
                }
                c.popular += 10 * want.size();
                return Js.ok();
            }
            case "func_getgoodslist": {
                List<JSONObject> l = new ArrayList<>();
                JSONArray goods = s.site.optJSONArray("goods");
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject g = Js.at(goods, i);
                    if (q.optInt("clsid") == 0 || g.optInt("clsid") == q.optInt("clsid")) {
                        l.add(Js.o("clsid", g.optInt("clsid"), "goodsid", g.optInt("goodsid"), "goodsstatus", stock(g) > 0 ? 1 : 0,
                                "name", g.optString("name"), "logo", StubServer.IMG + "/img/goods.jpg", "text", String.format("¥%.2f", g.optInt("price") / 100.0),
                                "cover", StubServer.IMG + "/img/goods.jpg"));
                    }
                }
                return Js.o("ret", 0, "hasnext", Js.hasNext(l, q, 20), "last", 0, "items", Js.page(l, q, 20));
            }
            case "func_getgoodsdetail": {
                JSONObject g = s.findIn("goods", "goodsid", q.optInt("goodsid"));
                if (g == null) {
                    return Js.err(1, "商品不存在");
                }
                JSONObject info = Js.o("id", g.optInt("goodsid"), "clsid", g.optInt("clsid"), "goodsid", g.optInt("goodsid"),
                        "status", stock(g) > 0 ? 0 : 1, "name", g.optString("name"), "logo", StubServer.IMG + "/img/goods.jpg",
                        "starttime", g.optString("starttime"), "price", g.optInt("price"), "extratype", g.optInt("placeid") > 0 ? 6 : 0);
                JSONObject show = Js.o("id", g.optInt("goodsid"), "name", g.optString("name"), "logo", StubServer.IMG + "/img/goods.jpg",
                        "pic", StubServer.IMG + "/img/banner.jpg", "address", g.optString("address"), "subway", g.optString("subway"),
                        "busroutes", g.optString("busroutes"), "starttime", g.optString("starttime"), "endtime", g.optString("endtime"),
                        "mid", g.optInt("mid"), "commentclosed", 0, "commenttips", "", "intro", g.optString("intro"), "qq_group", "",
                        "goodsid", g.optInt("goodsid"));
                JSONObject detail = Js.o("intro", g.optString("intro"), "contact_info", "", "extrainfo_title", "规格", "dis_mid", g.optInt("mid"),
                        "extrainfo", Js.a(styles(g)), "pics", Js.a(List.of(StubServer.IMG + "/img/goods.jpg")));
                return Js.o("ret", 0, "msg", "", "goodsinfo", info, "exhibitioninfo", show, "detail", detail);
            }
            case "func_getpaygoodsinfo": {
                JSONObject g = s.findIn("goods", "goodsid", q.optInt("goodsid"));
                if (me == null || g == null) {
                    return Js.err(me == null ? 204 : 1, me == null ? "请先登录" : "商品不存在");
                }
                // one goods coupon for every order form: 25% off (type 1: value × price is paid)
                JSONObject coupon = Js.o("cid", 901, "name", "七五折券", "type", 1, "value", 0.75);
                return Js.o("ret", 0, "msg", "", "coupons", Js.a(List.of(coupon)), "extrainfo", Js.a(styles(g)));
            }
            case "func_getplacedetail": {
                JSONObject g = s.findIn("goods", "goodsid", q.optInt("goodsid"));
                JSONObject place = g == null ? null : s.findIn("places", "placeid", g.optInt("placeid"));
                if (place == null) {
                    return Js.err(1, "场馆不存在");
                }
                List<Object> areas = new ArrayList<>();
                JSONArray as = place.optJSONArray("areas");
                for (int i = 0; i < as.length(); i++) {
                    areas.add(Js.o("id", Js.at(as, i).optInt("id"), "name", Js.at(as, i).optString("name"), "price", Js.at(as, i).optInt("price")));
                }
                return Js.o("ret", 0, "msg", "", "placeid", place.optInt("placeid"), "name", place.optString("name"),
                        "pic", StubServer.IMG + "/img/banner.jpg", "width", place.optInt("width"), "height", place.optInt("height"), "areas", areas);
            }
            case "func_getplacearea": {
                JSONObject area = area(q.optInt("areaid"));
                if (area == null) {
                    return Js.err(1, "区域不存在");
                }
                List<Object> seats = new ArrayList<>();
                for (int r = 0; r < area.optInt("rows"); r++) {
                    for (int c = 0; c < area.optInt("cols"); c++) {
                        int id = area.optInt("id") * 100 + r * area.optInt("cols") + c;
                        // 1-based: y the row, x the seat in it
                        seats.add(Js.o("id", id, "name", (r + 1) + "排" + (c + 1) + "座", "price", area.optInt("price"), "x", c + 1, "y", r + 1,
                                "row", String.valueOf(r + 1), "col", String.valueOf(c + 1), "status", s.takenSeats.containsKey(id) ? 2 : 0));
                    }
                }
                // the client takes "x" for the number of rows and "y" for the seats in a row
                return Js.o("ret", 0, "msg", "", "areaid", area.optInt("id"), "name", area.optString("name"), "x", area.optInt("rows"),
                        "y", area.optInt("cols"), "max_num", 4, "seats", seats);
            }
            case "func_getuserorder": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                List<JSONObject> l = new ArrayList<>();
                for (Order o : s.orders.values()) {
                    // a cancelled order leaves the list (the client has no label for it)
                    if (o.uid == me.uid && o.goodsid != 0 && o.state != 2) {
                        l.add(0, orderJson(o));
                    }
                }
                return Js.o("ret", 0, "msg", "", "hasnext", Js.hasNext(l, q, 20), "orders", Js.page(l, q, 20));
            }
            case "func_getuserticket": {
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                List<Object> tickets = new ArrayList<>();
                for (Order o : s.orders.values()) {
                    JSONObject g = s.findIn("goods", "goodsid", o.goodsid);
                    if (o.uid == me.uid && o.state == 1 && g != null && g.optInt("clsid") == 2) {
                        for (int i = 0; i < o.number; i++) {
                            tickets.add(Js.o("exhibitionid", g.optInt("goodsid"), "name", g.optString("name"), "logo", StubServer.IMG + "/img/goods.jpg",
                                    "starttime", g.optString("starttime"), "endtime", g.optString("endtime"), "address", g.optString("address"),
                                    "subway", g.optString("subway"), "busroutes", g.optString("busroutes"), "pic", StubServer.IMG + "/img/banner.jpg",
                                    "mid", g.optInt("mid"), "ticketid", o.id * 10 + i, "ticketcode", Store.md5(o.id + "," + i).substring(0, 12).toUpperCase(),
                                    "userid", me.uid, "orderid", o.id, "dealtime", Js.time(o.time), "usedtime", "", "paystatus", 1,
                                    "ticketstatus", 0, "ticketstarttime", g.optString("starttime")));
                        }
                    }
                }
                return Js.o("ret", 0, "msg", "", "tickets", tickets);
            }
            case "func_getgamecenter": {
                List<Object> banner = new ArrayList<>(), hot = new ArrayList<>(), rank = new ArrayList<>();
                JSONArray apps = s.site.optJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject a = Js.at(apps, i);
                    JSONObject item = Js.o("itemid", a.optInt("appid"), "itemtype", 4, "ctrltype", 4, "ctrlparam", String.valueOf(a.optInt("appid")),
                            "title", a.optString("name"), "text", a.optString("summary"), "logourl", StubServer.IMG + "/img/app.jpg");
                    if (i == 0) {
                        banner.add(Js.put(new JSONObject(item.toString()), "logourl", StubServer.IMG + "/img/banner.jpg"));
                    }
                    hot.add(item);
                    rank.add(appJson(a));
                }
                return Js.o("ret", 0, "last", 0, "banner", banner,
                        "hot", Js.o("title", "热门游戏", "expand", Js.o("text", "更多", "ctrltype", 2, "ctrlparam", "103,,热门游戏"), "items", hot),
                        "rank", Js.o("title", "排行榜", "items", rank));
            }
            case "func_getappinfo": {
                JSONObject a = s.findIn("apps", "appid", q.optInt("appid"));
                if (a == null) {
                    return Js.err(1, "应用不存在");
                }
                JSONObject info = appJson(a);
                Js.put(info, "title", a.optString("name"));
                Js.put(info, "message", a.optString("summary"));
                Js.put(info, "intro", a.optString("summary"));
                Js.put(info, "dev", "示例工作室");
                Js.put(info, "vername", a.optString("vername"));
                Js.put(info, "vercode", a.optInt("vercode"));
                Js.put(info, "commentclosed", 0);
                Js.put(info, "pics", Js.a(List.of(Js.o("thumb", StubServer.IMG + "/img/app.jpg", "pic", StubServer.IMG + "/img/banner.jpg"))));
                return Js.o("ret", 0, "info", info);
            }
            case "func_getappitems":
            case "func_getrecomapps":
            case "func_hotgames": {
                List<Object> items = new ArrayList<>();
                JSONArray apps = s.site.optJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    if (!f.equals("func_getappitems") || Js.at(apps, i).optInt("clsid") == q.optInt("clsid")) {
                        items.add(appJson(Js.at(apps, i)));
                    }
                }
                return Js.o("ret", 0, "title", f.equals("func_hotgames") ? "热门游戏" : "推荐应用", "items", items);
            }
            case "func_getgiftinfo": {
                JSONObject g = s.findIn("gifts", "giftid", q.optInt("giftid"));
                if (g == null) {
                    return Js.err(1, "礼包不存在");
                }
                JSONObject app = s.findIn("apps", "appid", g.optInt("appid"));
                return Js.o("ret", 0, "msg", "", "giftinfo", Js.o("id", g.optInt("giftid"), "num", s.giftCodes.get(g.optInt("giftid")).size(),
                        "title", g.optString("title"), "info", g.optString("info"), "starttime", g.optString("starttime"),
                        "endtime", g.optString("endtime"), "status", 1, "appid", app.optInt("appid"), "appname", app.optString("name"),
                        "bootparam", app.optString("package"), "servertime", Js.time(System.currentTimeMillis())));
            }
            case "func_getgift": {
                JSONObject g = s.findIn("gifts", "giftid", q.optInt("giftid"));
                if (me == null) {
                    return Js.err(204, "请先登录");
                }
                if (g == null || Js.parseTime(g.optString("endtime")) < System.currentTimeMillis()) {
                    return Js.err(1, "礼包不存在或已过期");
                }
                String key = g.optInt("giftid") + "," + me.uid;
                if (!s.giftGiven.containsKey(key)) {
                    List<String> codes = s.giftCodes.get(g.optInt("giftid"));
                    if (codes.isEmpty()) {
                        return Js.err(1, "礼包已领完");
                    }
                    s.giftGiven.put(key, codes.remove(0));
                }
                return Js.o("ret", 0, "msg", "", "giftid", g.optInt("giftid"), "giftcode", s.giftGiven.get(key), "userid", me.uid);
            }
            case "func_cs_test": {
                Comic c = s.comics.values().iterator().next();
                return Js.o("ret", 0, "test_index_mid", c.mid, "test_index_cid", c.chapters.get(0).cid,
                        "test_img", Files2.pageUrl(c.mid, c.chapters.get(0).cid, 1));
            }
            default:
                return null;
        }
    }

    static List<Object> rechargeTypes() {
        JSONArray r = s().site.optJSONArray("recharge");
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < r.length(); i++) {
            JSONObject o = Js.at(r, i);
            l.add(Js.o("id", o.optInt("id"), "value", o.optInt("value"), "price", o.optInt("price"), "original_price", o.optInt("price"),
                    "message", "", "name", o.optString("name"), "price_text", String.format("%.2f元", o.optInt("price") / 100f)));
        }
        return l;
    }

    /** The pay ways offered for an order; the balance way shows the balance against the price (in coins). */
    static JSONObject payways(User u, int total, boolean balance) {
        JSONArray ways = s().site.optJSONArray("payways");
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < ways.length(); i++) {
            JSONObject w = Js.at(ways, i);
            if (w.optInt("plt") != 0 || balance) {
                l.add(Js.o("plt", w.optInt("plt"), "name", w.optString("name"), "summary", "", "balance", u.balance, "reduced_price", total));
            }
        }
        return Js.o("display", 1, "ways", l);
    }

    static JSONObject placeOrder(JSONObject q, User me) throws Exception {
        Store s = s();
        if (me == null) {
            return Js.err(204, "请先登录");
        }
        int goodsid = q.optInt("goodsid");
        if (goodsid == VIP) {
            goodsid = new JSONObject(q.optString("extra")).optInt("id");
        }
        int number = Math.max(1, q.optInt("number", 1));
        int total;
        String extra = q.optString("extra");
        List<Integer> seats = new ArrayList<>();
        JSONObject plan = s.findIn("vip_plans", "id", goodsid);
        JSONObject goods = s.findIn("goods", "goodsid", goodsid);
        if (goodsid == CHAPTERS) {
            JSONArray items = new JSONArray(extra.isEmpty() ? "[]" : extra);
            total = 0;
            for (int i = 0; i < items.length(); i++) {
                Comic c = s.comics.get(Js.at(items, i).optInt("mid"));
                Chapter ch = c == null ? null : c.chapter(Js.at(items, i).optInt("cid"));
                if (ch == null || ch.price == 0) {
                    return Js.err(1, "章节无需购买");
                }
                if (s.owns(me, c.mid, ch.cid)) {
                    return Js.err(1, "章节已购买");
                }
                total += ch.price * 10;
            }
            if (items.length() == 0) {
                return Js.err(1, "没有要购买的章节");
            }
        } else if (plan != null) {
            total = plan.optInt("price") * 10;
        } else if (goods != null) {
            if (stock(goods) < number) {
                return Js.err(204, "库存不足");
            }
            total = goods.optInt("price") * 10 * number;
            for (JSONObject st : styles(goods)) {
                total = String.valueOf(st.optInt("id")).equals(extra) ? st.optInt("price") * 10 * number : total;
            }
            // a seat order's extra is the room JSON; a plain ticket order's is the style id
            if (goods.optInt("placeid") > 0 && extra.startsWith("{")) {
                JSONObject room = new JSONObject(extra);
                JSONObject area = area(room.optInt("areaid"));
                for (int id : Store.ints(room.optJSONArray("seatids"))) {
                    if (area == null || id / 100 != area.optInt("id") || s.takenSeats.containsKey(id)) {
                        return Js.err(203, "座位已被选");
                    }
                    seats.add(id);
                }
                number = Math.max(1, seats.size());
                total = area.optInt("price") * 10 * number;
            }
        } else {
            return Js.err(1, "商品不存在");
        }
        if (goods != null && q.optInt("couponid") == 901) {
            // the order form's coupon (func_getpaygoodsinfo): 25% off
            total = (int) Math.ceil(total * 0.75);
        }
        Order o = s.newOrder(me, goodsid, number, total / number, total, extra);
        o.act = "ORDER";
        o.form = q;
        o.seats = seats;
        for (int id : seats) {
            s.takenSeats.put(id, o.id);
        }
        StubServer.log("order " + o.id + " placed: goods " + goodsid + ", " + total + " coins, unpaid");
        return Js.o("ret", 0, "msg", "", "orderid", o.id, "timeout", 900, "payway_config", payways(me, total, true));
    }

    /** The order a pay id names: an order id, or "goods,order"; else the user's latest unpaid order. */
    static Order resolve(String payid, User me) {
        Store s = s();
        String[] parts = payid.split(",");
        int id = Files2.parse(parts[parts.length - 1]);
        Order o = s.orders.get(id);
        if (o != null) {
            return me == null || o.uid == me.uid ? o : null;
        }
        Order last = null;
        for (Order x : s.orders.values()) {
            if (me != null && x.uid == me.uid && x.state == 0 && x.goodsid != 0) {
                last = x;
            }
        }
        return last;
    }

    static int stock(JSONObject g) {
        int sold = 0;
        for (Order o : s().orders.values()) {
            sold += o.goodsid == g.optInt("goodsid") && o.state != 2 ? o.number : 0;
        }
        return g.optInt("stock") - sold;
    }

    static JSONObject area(int id) {
        JSONArray places = s().site.optJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONArray as = Js.at(places, i).optJSONArray("areas");
            for (int k = 0; k < as.length(); k++) {
                if (Js.at(as, k).optInt("id") == id) {
                    return Js.at(as, k);
                }
            }
        }
        return null;
    }

    static JSONObject goodsItem(JSONObject g) {
        return Js.o("id", g.optInt("goodsid"), "name", g.optString("name"), "price", g.optInt("price"), "sold_out", stock(g) > 0 ? 0 : 1,
                "status", g.optInt("presale"), "maximum", Math.max(0, Math.min(4, stock(g))));
    }

    /** The goods' styles: the goods itself, then those site.json lists under "styles" (id, name, price, maximum). */
    static List<JSONObject> styles(JSONObject g) {
        List<JSONObject> l = new ArrayList<>(List.of(goodsItem(g)));
        JSONArray more = g.optJSONArray("styles");
        for (int i = 0; more != null && i < more.length(); i++) {
            JSONObject st = Js.at(more, i);
            l.add(Js.o("id", st.optInt("id"), "name", st.optString("name"), "price", st.optInt("price"), "sold_out", stock(g) > 0 ? 0 : 1,
                    "status", g.optInt("presale"), "maximum", Math.max(0, Math.min(st.optInt("maximum"), stock(g)))));
        }
        return l;
    }

    static JSONObject appJson(JSONObject a) {
        return Js.o("appid", a.optInt("appid"), "name", a.optString("name"), "logo", StubServer.IMG + "/img/app.jpg",
                "downurl", "http://apps.comicsite.example:8000/apk/" + a.optInt("appid") + ".apk", "bootparam", a.optString("package"),
                "size", a.optInt("size") / 1024, "summary", a.optString("summary"), "text", a.optString("summary"), "crc", 0);
    }

    static JSONObject orderJson(Order o) throws Exception {
        Store s = s();
        String name = o.goodsid == CHAPTERS ? "章节购买" : s.findIn("vip_plans", "id", o.goodsid) != null
                ? s.findIn("vip_plans", "id", o.goodsid).optString("name") : s.findIn("goods", "goodsid", o.goodsid).optString("name");
        JSONObject goods = s.findIn("goods", "goodsid", o.goodsid);
        // the class a row opens by: 3 the comic of the chapters (extraparam its id), 2 a show, 4 goods; a VIP plan (1) opens nothing
        int cls = o.goodsid == CHAPTERS ? 3 : goods == null ? 1 : goods.optInt("clsid");
        String extra = cls == 3 ? String.valueOf(Js.at(new JSONArray(o.extra), 0).optInt("mid")) : o.extra;
        return Js.o("id", o.id, "goodsid", o.goodsid, "goodsclsid", cls, "goodsname", name,
                "logo", StubServer.IMG + "/img/goods.jpg", "extraparam", extra, "title", name,
                "totalprice_text", String.format("%.2f元", o.total / 1000f), "totalnum", o.number, "totalprice", o.total,
                "time", Js.time(o.time), "state", o.state, "consignee", o.form.optString("consignee"), "address", o.form.optString("address"),
                "telephone", o.form.optString("telephone"), "remarks", o.form.optString("remarks"));
    }

    /** The user's coupons of a kind (manga, goods): unused ones, or used and expired ones (type 1), for the comic or class asked. */
    static List<JSONObject> coupons(User u, String kind, JSONObject q) {
        String key = kind.equals("manga") ? "mid" : "clsid";
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : s().coupons) {
            if (c.optInt("uid") == u.uid && c.optString("kind").equals(kind) && (c.optInt("status") == 0) == (q.optInt("type") == 0)
                    && (c.optInt(key) == 0 || q.optInt(key) == 0 || c.optInt(key) == q.optInt(key))) {
                l.add(c);
            }
        }
        return l;
    }

    /** The user's monthly tickets: unused ones, or used ones when asked. */
    static List<JSONObject> tickets(User u, boolean used) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : s().ticketsOf(u)) {
            if (t.optString("usedate").isEmpty() != used) {
                l.add(t);
            }
        }
        return l;
    }
}
