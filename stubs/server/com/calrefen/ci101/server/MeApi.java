// Part of the replacement backend server (see ApiServer): the endpoints of the Me tab and profiles: profile
// edits, other users' and official accounts' pages, follows and fans, my posts, invite code, contact, feedback.
// Tables: "me_follow" (userid follows followid), "me_review" (official accounts' profile edits awaiting the
// back office's review), "me_feedback"; the operator's data, which the app cannot make (tests seed them):
// "me_adver" (the Me tab's ad: the fields of ContentAds; the newest is served), "me_contact" (companyName, url),
// "me_hotline" (text). Posts are read from the shared "share" and "topic" tables, dating profiles and adverts
// from "dating_marry" and "advert_life", official account types from "account_authen"/"account_official".
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.ApiServer.Req;
import com.calrefen.ci101.server.Users.User;
import com.google.gson.reflect.TypeToken;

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
import static com.calrefen.ci101.server.TopicApi.now;
import static com.calrefen.ci101.server.ApiServer.reply;

class MeApi {
    static void register(ApiServer s) {
        Db db = s.db;
        s.on("ylbUser/userAdver", r -> {
            List<Map<String, Object>> ads = db.table("me_adver");
            return ads.isEmpty() ? reply("10002", "暂无广告", null) : ok(ads.get(ads.size() - 1));
        });
        s.on("ylbUser/updata", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String name = r.param("name", "").trim();
            if (name.isEmpty() || name.length() > 7) return fail("10001", "昵称为空或过长");
            List<String> head = uploads(r);
            if ("1".equals(me.isAuthen)) {
                // An official account's name, intro and head change only when the back office accepts them.
                db.table("me_review").removeIf(x -> same(x.get("userid"), me.id));
                db.insert("me_review", Db.row("userid", me.id, "name", name, "authenInfo", r.param("authenInfo", ""),
                        "head", head.isEmpty() ? "" : head.get(0), "createtime", now()));
                me.state = "1";
                return ok(null);
            }
            me.name = name;
            me.sex = r.param("sex", "");
            me.birth = r.param("birth", "");
            if (!head.isEmpty()) me.head = me.headorimap = head.get(0);
            return ok(null);
        });
        s.on("ylbUser/findByUserId", r -> {
            User u = s.users.byId(num(r.param("userId")));
            if (u == null || s.users.isBanned(u)) return fail("10001", "用户不存在");
            return ok(profile(s, u, r.user()));
        });
        s.on("newShare/findByuserId", r -> {
            long uid = num(r.param("userid"));
            String label = r.param("labelId", "0");
            return ok(page(r, newest(s, x -> same(x.get("userid"), uid) && ("0".equals(label) || same(x.get("labelid"), label)), r.user())));
        });
        s.on("ylbShare/findAuthen3", r -> {
            long uid = num(r.param("userid"));
            Map<String, Map<String, Object>> tabs = new LinkedHashMap<>();
            for (Map<String, Object> p : db.where("share", x -> same(x.get("userid"), uid))) {
                Map<String, Object> l = db.find("label", p.get("labelid"));
                Object name = l != null ? l.get("labelName") : p.get("labelname");
                if (name != null && !"".equals(name)) tabs.putIfAbsent(String.valueOf(p.get("labelid")), Db.row("id", num(p.get("labelid")), "labelName", name));
            }
            return ok(new ArrayList<>(tabs.values()));
        });
        s.on("ylbUser/authenType1", r -> {
            String type = r.param("authenId");
            if (type == null) {
                List<Map<String, Object>> groups = new ArrayList<>();
                for (Map<String, Object> t : db.table("account_authen")) {
                    groups.add(Db.row("id", t.get("id"), "name", t.get("name"), "list", officials(s, t.get("id"), 9, 0)));
                }
                return ok(groups);
            }
            // A channel label of the app names its type of official accounts in its "labelId".
            Map<String, Object> label = db.find("label", type);
            Object t = "0".equals(type) ? null : label != null && db.find("account_authen", type) == null ? label.get("labelId") : type;
            List<Map<String, Object>> list = officials(s, t, r.intParam("count", 20), num(r.param("start")));
            return ok("0".equals(type) ? list : Db.row("list", list));
        });
        s.on("newShare/findBytokenShare", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            List<Long> follows = following(db, me.id);
            return ok(page(r, newest(s, x -> follows.contains(num(x.get("userid"))), me)));
        });
        s.on("ylbUser/userFollow", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            return ok(page(r, starUsers(s, following(db, me.id), me)));
        });
        s.on("ylbUser/followHByuserid", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            return ok(starUsers(s, following(db, me.id), me));
        });
        s.on("ylbUser/userFans", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            List<Long> fans = db.where("me_follow", f -> same(f.get("followid"), me.id)).stream()
                    .map(f -> num(f.get("userid"))).collect(Collectors.toList());
            Collections.reverse(fans);
            return ok(page(r, starUsers(s, fans, me)));
        });
        s.on("ylbUser/addFollow", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            User u = s.users.byId(num(r.param("userId")));
            if (u == null || u == me) return fail("10001", "不能关注该用户");
            if (follows(s, me.id, u.id)) return fail("10001", "已经是朋友");
            db.insert("me_follow", Db.row("userid", me.id, "followid", u.id, "createtime", now()));
            counts(s, me);
            counts(s, u);
            return ok(null);
        });
        s.on("ylbUser/cancelFollow", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            long id = num(r.param("userId"));
            if (!db.table("me_follow").removeIf(f -> same(f.get("userid"), me.id) && same(f.get("followid"), id))) {
                return fail("10001", "还不是朋友");
            }
            counts(s, me);
            if (s.users.byId(id) != null) counts(s, s.users.byId(id));
            return ok(null);
        });
        s.on("newShare/findBytoken", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            List<Map<String, Object>> rows;
            String type = r.param("type", "1");
            if (type.equals("2")) {
                rows = db.where("dating_marry", m -> same(m.get("userId"), me.id)).stream().map(m -> {
                    Map<String, Object> out = new LinkedHashMap<>(m);
                    out.put("islike", db.where("dating_like", l -> same(l.get("mId"), m.get("id")) && same(l.get("userId"), me.id)).isEmpty() ? "0" : "1");
                    return out;
                }).collect(Collectors.toList());
            } else if (type.equals("3")) {
                rows = db.where("advert_life", m -> same(m.get("userid"), me.id)).stream().map(m -> DatingApi.life(s, m, me))
                        .collect(Collectors.toList());
            } else {
                rows = type.equals("4") ? db.where("topic", x -> same(x.get("userid"), me.id)).stream().map(x -> topic(x, me)).collect(Collectors.toList())
                        : HomeApi.items(s, db.where("share", x -> same(x.get("userid"), me.id)), me);
            }
            String key = type.equals("2") ? "createTime" : "createtime";
            rows.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get(key))).thenComparing(m -> num(m.get("id"))));
            if (!"ASC".equals(r.param("ordermode"))) Collections.reverse(rows);
            return ok(page(r, rows));
        });
        s.on("ylbUser/myinviCode", r -> {
            User me = r.user();
            if (me == null) return ok(Db.row("count", "", "minviCode", ""));
            String code = inviteCode(me);
            long n = s.users.all.stream().filter(u -> code.equalsIgnoreCase(u.inviCode)).count();
            return ok(Db.row("count", String.valueOf(n), "minviCode", code));
        });
        s.on("ylbUser/contact", r -> {
            Map<String, Object> m = ok(db.table("me_contact"));
            User me = r.user();
            // A contract that the back office issued (state 4) can be filled in; a sent one can be looked at.
            Map<String, Object> c = me == null ? null : db.where("partner_contract", x -> same(x.get("userid"), me.id)).stream().findFirst().orElse(null);
            if (c != null) m.put("type", "4".equals(c.get("state")) ? "1" : "2");
            return m;
        });
        s.on("ylbUser/UserFeedback", r -> {
            List<Map<String, Object>> t = db.table("me_hotline");
            return t.isEmpty() ? reply("10002", "暂无", null) : ok(t.get(t.size() - 1).get("text"));
        });
        s.on("ylbUser/addFeedback", r -> {
            User me = r.user();
            if (me == null && !r.param("token", "").isEmpty()) return noLogin();
            String content = r.param("content", "").trim();
            if (content.length() < 5) return fail("10001", "反馈内容太短");
            db.insert("me_feedback", Db.row("userid", me == null ? 0 : me.id, "content", content,
                    "infoContact", r.param("infoContact", ""), "files", String.join(";", uploads(r)), "createtime", now()));
            return ok(null);
        });
    }

    /** Whether user "from" follows user "to". */
    static boolean follows(ApiServer s, long from, long to) {
        return !s.db.where("me_follow", f -> same(f.get("userid"), from) && same(f.get("followid"), to)).isEmpty();
    }

    /** Brings a user's follow, fan, post, view and like counts up to date (from the tables). */
    static void counts(ApiServer s, User u) {
        u.gznum = String.valueOf(following(s.db, u.id).size());
        u.likenum = String.valueOf(s.db.where("me_follow", f -> same(f.get("followid"), u.id)).size());
        List<Map<String, Object>> posts = s.db.where("share", x -> same(x.get("userid"), u.id));
        u.sharenum = String.valueOf(posts.size());
        u.viewnumall = String.valueOf(posts.stream().mapToLong(p -> num(p.get("viewnum"))).sum());
        u.likenumall = String.valueOf(posts.stream().mapToLong(p -> num(p.get("likenum"))).sum());
    }

    /** A user's own invite code, the one that others give when they sign up. */
    static String inviteCode(User u) {
        return String.format("Y%05d", u.id);
    }

    // A profile as another user sees it: no token or phone, islike = whether the viewer follows it.
    private static Map<String, Object> profile(ApiServer s, User u, User viewer) {
        counts(s, u);
        Map<String, Object> m = s.gson.fromJson(s.gson.toJson(u), new TypeToken<LinkedHashMap<String, Object>>() {
        }.getType());
        m.put("id", u.id);
        m.remove("token");
        m.remove("phone");
        m.put("islike", viewer != null && follows(s, viewer.id, u.id) ? "1" : "0");
        m.put("isAuthen", authen(u));
        return m;
    }

    // The app's badge value: "1" official account, "2" ordinary user.
    static String authen(User u) {
        return "1".equals(u.isAuthen) ? "1" : "2";
    }

    private static List<Long> following(Db db, long id) {
        List<Long> ids = db.where("me_follow", f -> same(f.get("userid"), id)).stream()
                .map(f -> num(f.get("followid"))).collect(Collectors.toList());
        Collections.reverse(ids);
        return ids;
    }

    // Rows of the app's StarUser for these users, in this order.
    private static List<Map<String, Object>> starUsers(ApiServer s, List<Long> ids, User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (long id : ids) {
            User u = s.users.byId(id);
            if (u == null) continue;
            counts(s, u);
            out.add(Db.row("id", u.id, "userName", u.name, "userHead", u.head, "isAuthen", authen(u),
                    "likesnum", u.likenum, "islike", follows(s, me.id, u.id) ? "1" : "0"));
        }
        return out;
    }

    // Official accounts (of one type, or all), as the app's ContentTopOff, after the one with id "after".
    private static List<Map<String, Object>> officials(ApiServer s, Object type, int count, long after) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (User u : s.users.all) {
            if (!"1".equals(u.isAuthen) || s.users.isBanned(u)) continue;
            if (type != null && s.db.where("account_official", o -> same(o.get("userid"), u.id) && same(o.get("gtype"), type)).isEmpty()) continue;
            all.add(Db.row("id", u.id, "userName", u.name, "userHead", u.head, "headorimap", u.headorimap));
        }
        return after(all, String.valueOf(after), count);
    }

    // The posts (of "share") that the viewer may see, newest first, as HomeApi shows them.
    private static List<Map<String, Object>> newest(ApiServer s, Predicate<Map<String, Object>> p, User viewer) {
        List<Map<String, Object>> rows = s.db.where("share", p.and(x -> !"1".equals(x.get("isprivacy")) || viewer != null && same(x.get("userid"), viewer.id)));
        Collections.reverse(rows);
        return HomeApi.items(s, rows, viewer);
    }

    // My topics (of "topic"), with my name and head.
    private static Map<String, Object> topic(Map<String, Object> row, User me) {
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.put("username", me.name);
        out.put("userhead", me.head);
        for (String f : new String[]{"viewnum", "likenum", "comnum"}) out.put(f, String.valueOf(num(row.get(f))));
        out.putIfAbsent("urls", "");
        return out;
    }

    // Stores every file of a request (each of these requests sends its files under one part name) and returns their URLs.
    static List<String> uploads(Req r) {
        List<String> urls = new ArrayList<>();
        for (String part : r.files.keySet()) urls.addAll(r.saveFiles(part));
        return urls;
    }

    // One page of the app's cursor paging: up to "count" rows after the one whose id is "start" ("0": the first).
    static List<Map<String, Object>> page(Req r, List<Map<String, Object>> rows) {
        return after(rows, r.param("start", "0"), r.intParam("count", 20));
    }

    private static List<Map<String, Object>> after(List<Map<String, Object>> rows, String start, int count) {
        int from = "0".equals(start) ? 0 : rows.size();
        for (int i = 0; i < rows.size() && from == rows.size(); i++) if (same(rows.get(i).get("id"), start)) from = i + 1;
        return Db.page(rows, from, count);
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static long num(Object o) {
        try {
            return (long) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
