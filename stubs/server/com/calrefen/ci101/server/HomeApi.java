// Part of the replacement backend server (see ApiServer): the endpoints of the home feed, channels and posts.
// Shared tables: "share" = posts (fields of home.bean.home.ListItem; "hotsort" pages the feeds, the id when
// absent); "comment" = comments (fields of home.bean.home.Comment + contentId and contype: 1 post, 3 image-show
// post, 2 show); "label" = channels (fields of home.bean.home.Label; ylbShare/labelType lists the rows whose
// "labeltype", or "type" when that is absent, is the asked type; the official channels (type 3) are the
// account types of "account_authen", named by their labelId). Also kept here: "share_like" (userid likes sid;
// type 1 post, 7 image-show post, 2 show of "tvshow", 3 and 8 comment), "share_gift" (userid, sid),
// "comment_hate" (userid, cid), "share_report" (userid, shareId, reportType). Follows are MeApi's "me_follow".
// Operator data (the app cannot make it; seeded below, tests may add rows): "home_typesetting" (header tiles,
// fields of Label), "home_banner" (fields of common.cardbanner.ImageData; place "2" = the floating advert),
// "home_adver" (feed modules spliced into a channel's first page: labelId, type, ordernum, adname, stype, list),
// "home_callup" (content, address, title). item() gives a stored post as one user sees it; others may call it.
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.ApiServer.Req;
import com.calrefen.ci101.server.Users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.calrefen.ci101.server.ApiServer.fail;
import static com.calrefen.ci101.server.ApiServer.noLogin;
import static com.calrefen.ci101.server.ApiServer.ok;
import static com.calrefen.ci101.server.MeApi.follows;
import static com.calrefen.ci101.server.TopicApi.add;
import static com.calrefen.ci101.server.TopicApi.num;
import static com.calrefen.ci101.server.TopicApi.str;

class HomeApi {
    static final long IMG_SHOW_LABEL = 28;
    // the follows that ylbUser/addFollow (MeApi) keeps: userid follows followid
    static final String FOLLOWS = "me_follow";

    static void register(ApiServer s) {
        Db db = s.db;
        seed(s);
        // ---- feeds ----
        s.on("newShare/home", r -> {
            User me = r.user();
            String start = r.param("start", "0"), authen = r.param("authenid");
            long label = num(r.param("labelId"));
            // an official channel (authenid = an account type) lists the posts of that type's official accounts
            List<Map<String, Object>> rows = byHot(db.where("share", seen(me).and(m -> authen == null ? label == 0
                    || num(m.get("labelid")) == label : official(s, m, authen))), start, r.intParam("count", 20));
            List<Map<String, Object>> list = items(s, rows, me), adver = new ArrayList<>();
            if (start.equals("0")) {
                for (Map<String, Object> a : db.where("home_adver", a -> num(a.get("labelId")) == label)) {
                    Map<String, Object> v = new LinkedHashMap<>(a);
                    v.put("ordernum", Math.min(num(a.get("ordernum")), list.size() + adver.size()));
                    adver.add(v);
                }
            }
            Map<String, Object> m = ok(list);
            m.put("adver", adver);
            return m;
        });
        s.on("ylbShare/findGroupShare", r -> ok(items(s, byHot(db.where("share", seen(r.user()).and(m -> "2".equals(m.get("otype")))),
                r.param("start", "0"), r.intParam("count", 20)), r.user())));
        s.on("ylbShare/findFriend", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            return ok(items(s, byHot(db.where("share", seen(me).and(m -> follows(s, me.id, num(m.get("userid"))))), "0", 50), me));
        });
        s.on("ylbShare/findStart", r -> ok(items(s, byHot(db.where("share", seen(r.user())
                .and(m -> !str(m.get("gtype")).isEmpty())), "0", 50), r.user())));
        s.on("ylbShare/findByuserShare", r -> ok(items(s, byId(db.where("share", seen(r.user())
                .and(m -> num(m.get("userid")) == num(r.param("userid")))),
                r.param("start", "0"), r.intParam("count", 20)), r.user())));
        // ---- home header, banner, channels ----
        s.on("newShare/typesetting", r -> ok(db.where("home_typesetting", m -> str(m.get("type")).equals(r.param("type", "1")))));
        s.on("newShare/banner", r -> {
            List<Map<String, Object>> banners = db.where("home_banner", m -> !"2".equals(m.get("place")));
            List<Map<String, Object>> advert = db.where("home_banner", m -> "2".equals(m.get("place")));
            Map<String, Object> m = ok(banners);
            m.put("result2", advert.isEmpty() ? null : advert.get(advert.size() - 1));
            m.put("result3", "5000");
            return m;
        });
        s.on("ylbShare/labelType", r -> ok(db.where("label", m -> str(m.containsKey("labeltype") ? m.get("labeltype") : m.get("type"))
                .equals(r.param("type", "")))));
        s.on("ylbUser/callup", r -> db.table("home_callup").isEmpty() ? fail("10002", "暂无内容") : ok(db.table("home_callup").get(0)));
        s.on("ylbUser/followByuserid", r -> stars(s, r));
        // ---- one post ----
        s.on("newShare/findByShareid", r -> {
            Map<String, Object> m = db.find("share", r.param("shareid"));
            return m == null ? fail("10002", "内容已被删除") : ok(item(s, m, r.user()));
        });
        s.on("ylbShare/upviewnum", r -> count(content(db, r.param("type", "1"), r.param("sid")), "viewnum"));
        s.on("ylbShare/upforword", r -> count(db.find("share", r.param("sid")), "forwnum"));
        s.on("oneComment/findAll", r -> {
            User me = r.user();
            long start = num(r.param("start"));
            List<Map<String, Object>> rows = db.where("comment", m -> str(m.get("contentId")).equals(r.param("contentId"))
                    && str(m.get("contype")).equals(r.param("contype", "1")) && (start == 0 || num(m.get("id")) < start));
            rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
            return ok(rows.stream().limit(r.intParam("count", 20)).map(m -> comment(s, m, me)).collect(Collectors.toList()));
        });
        s.on("oneComment/relComment", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String type = r.param("type", "1"), info = r.param("commentInfo", "").trim();
            Map<String, Object> t = content(db, type, r.param("contentId"));
            if (t == null) return fail("10002", "内容已被删除");
            if ("1".equals(t.get("closecon"))) return fail("10001", "本条内容暂不能评论");
            if (info.isEmpty()) return fail("10001", "评论不能为空");
            db.insert("comment", Db.row("contentId", str(t.get("id")), "contype", type, "userid", me.id, "commentinfo", info,
                    "createtime", TopicApi.now(), "comnum", "0", "likenum", "0", "hatenum", "0"));
            add(t, "comnum", 1);
            if (!type.equals("2")) CircleApi.notice(db, me, t, 7, info);
            return ok(null);
        });
        s.on("oneComment/dele", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> c = db.find("comment", r.param("cid"));
            if (c == null || num(c.get("userid")) != me.id) return fail("10001", "只能删除自己的评论");
            db.delete("comment", c.get("id"));
            add(content(db, str(c.get("contype")), c.get("contentId")), "comnum", -1);
            return ok(null);
        });
        // ---- reactions ----
        s.on("shareLikes/addLike", r -> like(s, r, true));
        s.on("shareLikes/cancelLike", r -> like(s, r, false));
        s.on("shareLikes/findLimit", r -> ok(likers(s, r.param("shareId"), 0, r.intParam("count", 7), r.user())));
        s.on("shareLikes/findAll", r -> ok(likers(s, r.param("shareId"), num(r.param("start")), r.intParam("count", 20), r.user())));
        s.on("conmentHate/addhate", r -> mark(s, r, "comment_hate", "comment", "conmentId", "cid", "hatenum", true));
        s.on("conmentHate/cancelHate", r -> mark(s, r, "comment_hate", "comment", "conmentId", "cid", "hatenum", false));
        s.on("ylbShare/gift", r -> mark(s, r, "share_gift", "share", "sId", "sid", "giftnum", true));
        s.on("ylbShare/cancelGift", r -> mark(s, r, "share_gift", "share", "sId", "sid", "giftnum", false));
        s.on("report/addreport", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            if (r.param("reportType", "").isEmpty()) return fail("10001", "请选择举报原因");
            db.insert("share_report", Db.row("userid", me.id, "shareId", r.param("shareId"), "reportType", r.param("reportType")));
            return ok(null);
        });
        s.on("ylbShare/delete", r -> delete(s, r, r.param("id")));
        s.on("ylbShare/showdel", r -> delete(s, r, r.param("sId")));
    }

    // The operator's data: channels, header tiles, a banner and the call-up text.
    private static void seed(ApiServer s) {
        Db db = s.db;
        List<Object> ids = new ArrayList<>();
        for (String name : new String[]{"阅享时光", "我拍我乐", "退休达人", "养生心得", "耍事推荐"}) {
            ids.add(db.insert("label", Db.row("labelName", name, "type", "1", "info", name, "address", "", "addr", "", "labelId", 0)).get("id"));
        }
        db.insert("label", Db.row("id", IMG_SHOW_LABEL, "labelName", "晒图", "type", "2", "info", "晒图", "address", "", "addr", "", "labelId", 0));
        // the ids up to the fixed one stay unused, so that no later row takes it
        while (s.nextId() < IMG_SHOW_LABEL) continue;
        for (Map<String, Object> a : db.table("account_authen")) {
            db.insert("label", Db.row("labelName", a.get("name"), "type", "3", "info", a.get("name"), "address", "", "addr", "", "labelId", a.get("id")));
        }
        String[][] tabs = {{"圈子动态", "8"}, {"朋友", "9"}, {"全民星", "10"}};
        for (String[] t : tabs) db.insert("label", Db.row("labelName", t[0], "type", t[1], "labeltype", "6", "address", "", "labelId", 0));
        String[] tiles = {"我的圈子", "阅享时光", "我拍我乐", "退休达人", "养生心得", "老来寻伴", "耍事推荐", "百物优冠"};
        for (int i = 0; i < tiles.length; i++) {
            Object id = i >= 1 && i <= 4 ? ids.get(i - 1) : i == 6 ? ids.get(4) : 0;
            db.insert("home_typesetting", Db.row("id", id, "labelName", tiles[i], "type", "1", "address", ""));
        }
        db.insert("home_banner", Db.row("place", "1", "type", "2", "lifeId", ids.get(0), "name", "阅享时光", "address", "", "url", ""));
        db.insert("home_callup", Db.row("content", "邀请身边的朋友一起来分享生活", "address", "", "title", "召集令"));
    }

    /** A stored post as the user me (null = nobody signed in) sees it, with every field the app reads. */
    static Map<String, Object> item(ApiServer s, Map<String, Object> row, User me) {
        Db db = s.db;
        Map<String, Object> m = new LinkedHashMap<>(row);
        long uid = num(row.get("userid"));
        User u = s.users.byId(uid);
        if (u != null) {
            m.put("username", u.name);
            m.put("userhead", u.head);
        }
        m.put("isAuthen", authen(u));
        for (String f : new String[]{"likenum", "comnum", "viewnum", "forwnum", "giftnum", "remoney"}) m.put(f, String.valueOf(num(row.get(f))));
        def(m, "type", "1");
        def(m, "otype", "1");
        def(m, "content", "");
        def(m, "urls", "");
        def(m, "orimap", m.get("urls"));
        def(m, "img", m.get("urls"));
        def(m, "size", String.join(";", Collections.nCopies(str(m.get("img")).split(";").length, "1,1")));
        def(m, "hotsort", str(row.get("id")));
        def(m, "closecon", "0");
        def(m, "isprivacy", "0");
        def(m, "createtime", TopicApi.now());
        Map<String, Object> label = db.find("label", row.get("labelid"));
        def(m, "labelname", label == null ? "" : label.get("labelName"));
        m.put("userfans", String.valueOf(fans(db, uid)));
        m.put("isfans", me != null && follows(s, me.id, uid) ? "1" : "0");
        m.put("islike", me != null && liked(db, me.id, "1", row.get("id")) != null ? "1" : "0");
        m.put("isgift", me != null && marked(db, "share_gift", "sid", me.id, row.get("id")) != null ? "1" : "0");
        m.put("listlike", likers(s, str(row.get("id")), 0, 7, me));
        return m;
    }

    static List<Map<String, Object>> items(ApiServer s, List<Map<String, Object>> rows, User me) {
        return rows.stream().map(m -> item(s, m, me)).collect(Collectors.toList());
    }

    // What a user may see in the feeds: every post but the private ones of others.
    private static Predicate<Map<String, Object>> seen(User me) {
        return m -> !"1".equals(m.get("isprivacy")) || me != null && num(m.get("userid")) == me.id;
    }

    private static void def(Map<String, Object> m, String field, Object value) {
        if (str(m.get(field)).isEmpty()) m.put(field, value);
    }

    // Newest first by hotsort; start "0" = the first page, else the rows below that hotsort.
    private static List<Map<String, Object>> byHot(List<Map<String, Object>> rows, String start, int count) {
        rows.sort(Comparator.comparing(HomeApi::hot).reversed());
        return rows.stream().filter(m -> num(start) == 0 || hot(m) < num(start)).limit(count).collect(Collectors.toList());
    }

    private static long hot(Map<String, Object> m) {
        return m.get("hotsort") == null ? num(m.get("id")) : num(m.get("hotsort"));
    }

    private static List<Map<String, Object>> byId(List<Map<String, Object>> rows, String start, int count) {
        rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
        return rows.stream().filter(m -> num(start) == 0 || num(m.get("id")) < num(start)).limit(count).collect(Collectors.toList());
    }

    // Whether the post's author is an official account of this type (account_official.gtype).
    private static boolean official(ApiServer s, Map<String, Object> post, String type) {
        User u = s.users.byId(num(post.get("userid")));
        return u != null && "1".equals(u.isAuthen) && !s.db.where("account_official", o -> num(o.get("userid")) == u.id
                && str(o.get("gtype")).equals(type)).isEmpty();
    }

    // The badge value of the app's rows: "1" official account, "2" ordinary user.
    private static String authen(User u) {
        return u != null && "1".equals(u.isAuthen) ? "1" : "2";
    }

    private static long fans(Db db, long userid) {
        return db.where(FOLLOWS, f -> num(f.get("followid")) == userid).size();
    }

    // The users that "userid" (else the signed-in user) follows, as StarUser rows.
    private static Map<String, Object> stars(ApiServer s, Req r) {
        User me = r.param("userid") == null ? r.user() : s.users.byId(num(r.param("userid")));
        if (me == null) return r.param("userid") == null ? noLogin() : fail("10002", "用户不存在");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : s.db.where(FOLLOWS, f -> num(f.get("userid")) == me.id)) {
            User u = s.users.byId(num(f.get("followid")));
            if (u != null) out.add(Db.row("id", u.id, "userName", u.name, "userHead", u.head, "islike", "1",
                    "likesnum", String.valueOf(fans(s.db, u.id)), "isAuthen", authen(u)));
        }
        return ok(out);
    }

    // What a view or comment of this type is about: a show (2) or a post (1, 3 image-show).
    private static Map<String, Object> content(Db db, String type, Object id) {
        return db.find(type.equals("2") ? "tvshow" : "share", id);
    }

    // What a like of this type is about: a show (2), a comment (3, 8) or a post (1, 7 image-show).
    private static Map<String, Object> target(Db db, String type, Object id) {
        return db.find(type.equals("2") ? "tvshow" : type.equals("3") || type.equals("8") ? "comment" : "share", id);
    }

    // Likes group as post (1, 7), show (2) and comment (3, 8) likes.
    private static String group(String type) {
        return type.equals("7") ? "1" : type.equals("8") ? "3" : type;
    }

    private static Map<String, Object> liked(Db db, long userid, String type, Object sid) {
        return db.table("share_like").stream().filter(l -> num(l.get("userid")) == userid && num(l.get("sid")) == num(sid)
                && group(str(l.get("type"))).equals(group(type))).findFirst().orElse(null);
    }

    private static Map<String, Object> marked(Db db, String table, String key, long userid, Object id) {
        return db.table(table).stream().filter(l -> num(l.get("userid")) == userid && num(l.get(key)) == num(id)).findFirst().orElse(null);
    }

    private static Map<String, Object> count(Map<String, Object> m, String field) {
        if (m == null) return fail("10002", "内容已被删除");
        add(m, field, 1);
        return ok(null);
    }

    private static Map<String, Object> comment(ApiServer s, Map<String, Object> row, User me) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        User u = s.users.byId(num(row.get("userid")));
        m.put("username", u == null ? "" : u.name);
        m.put("userhead", u == null ? "" : u.head);
        m.put("isAuthen", authen(u));
        m.put("islike", me != null && liked(s.db, me.id, "3", row.get("id")) != null ? "1" : "0");
        m.put("ishate", me != null && marked(s.db, "comment_hate", "cid", me.id, row.get("id")) != null ? "1" : "0");
        return m;
    }

    // The users that liked sid, newest first, below the like id "start" (0 = from the newest), as Like rows.
    private static List<Map<String, Object>> likers(ApiServer s, String sid, long start, int count, User me) {
        List<Map<String, Object>> rows = s.db.where("share_like", l -> str(l.get("sid")).equals(sid)
                && (start == 0 || num(l.get("id")) < start));
        rows.sort(Comparator.comparing((Map<String, Object> l) -> num(l.get("id"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : rows.subList(0, Math.min(count, rows.size()))) {
            User u = s.users.byId(num(l.get("userid")));
            if (u == null) continue;
            out.add(Db.row("id", l.get("id"), "userid", u.id, "username", u.name, "userhead", u.head,
                    "isAuthen", authen(u), "islike", me != null && follows(s, me.id, u.id) ? "1" : "0",
                    "likenum", String.valueOf(fans(s.db, u.id))));
        }
        return out;
    }

    private static Map<String, Object> like(ApiServer s, Req r, boolean add) {
        User me = r.user();
        if (me == null) return noLogin();
        String type = r.param("type", "1");
        Map<String, Object> t = target(s.db, type, r.param("sId"));
        if (t == null) return fail("10002", "内容已被删除");
        Map<String, Object> mine = liked(s.db, me.id, type, t.get("id"));
        if (add && mine != null) return fail("10007", "已经点过赞了");
        if (!add && mine == null) return fail("10001", "还没有点赞");
        if (add) s.db.insert("share_like", Db.row("userid", me.id, "sid", t.get("id"), "type", type));
        else s.db.delete("share_like", mine.get("id"));
        if (add && group(type).equals("1")) CircleApi.notice(s.db, me, t, 1, "");
        add(t, "likenum", add ? 1 : -1);
        return ok(null);
    }

    // A one-per-user mark (a gift on a post, a dislike of a comment) and its counter.
    private static Map<String, Object> mark(ApiServer s, Req r, String table, String of, String param, String key, String counter, boolean add) {
        User me = r.user();
        if (me == null) return noLogin();
        Map<String, Object> t = s.db.find(of, r.param(param));
        if (t == null) return fail("10002", "内容已被删除");
        Map<String, Object> mine = marked(s.db, table, key, me.id, t.get("id"));
        if (add == (mine != null)) return fail("10007", add ? "已经操作过了" : "还没有操作");
        if (add) s.db.insert(table, Db.row("userid", me.id, key, t.get("id")));
        else s.db.delete(table, mine.get("id"));
        add(t, counter, add ? 1 : -1);
        return ok(null);
    }

    private static Map<String, Object> delete(ApiServer s, Req r, String id) {
        User me = r.user();
        if (me == null) return noLogin();
        Map<String, Object> m = s.db.find("share", id);
        if (m == null) return fail("10002", "内容已被删除");
        if (num(m.get("userid")) != me.id) return fail("10001", "只能删除自己的内容");
        s.db.delete("share", id);
        s.db.table("comment").removeIf(c -> str(c.get("contentId")).equals(id) && !"2".equals(c.get("contype")));
        s.db.table("share_like").removeIf(l -> str(l.get("sid")).equals(id));
        return ok(null);
    }
}
