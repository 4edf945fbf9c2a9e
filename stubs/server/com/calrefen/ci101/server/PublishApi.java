// Part of the replacement backend server (see ApiServer): publishing posts (newShare/relShare with the files,
// newShare/relShareShow), the channels a post can go to (ylbShare/findrele2), search and hot words, and the
// rankings. A post is a row of the shared "share" table with the fields of home.bean.home.ListItem (content
// Unicode-escaped as the app sends it; urls/orimap ";"-separated). Hot words: "search_hot" (fields of
// search.bean.Hot). Rankings are counted from the posts of a period: works by likes, people by the likes of
// their posts.
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.ApiServer.Req;
import com.calrefen.ci101.server.Users.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.calrefen.ci101.server.ApiServer.fail;
import static com.calrefen.ci101.server.ApiServer.noLogin;
import static com.calrefen.ci101.server.ApiServer.ok;
import static com.calrefen.ci101.server.TopicApi.num;
import static com.calrefen.ci101.server.TopicApi.str;

class PublishApi {
    // words the server refuses in a post (answer 10013 with the word)
    private static final String[] BANNED = {"赌博", "毒品", "诈骗"};

    static void register(ApiServer s) {
        Db db = s.db;
        // the channels a user can post to (HomeApi seeds them)
        s.on("ylbShare/findrele2", r -> ok(db.where("label", l -> "1".equals(l.get("type")))));
        s.on("newShare/relShare", r -> publish(s, r, num(r.param("labelid"))));
        s.on("newShare/relShareShow", r -> publish(s, r, HomeApi.IMG_SHOW_LABEL));

        // ---- search ----
        s.on("ylbUser/findByName", r -> {
            User me = r.user();
            String name = r.param("name", "").trim();
            if (name.isEmpty()) return fail("10001", "请输入搜索内容");
            hot(db, name);
            List<Map<String, Object>> out = new ArrayList<>();
            for (User u : s.users.all) {
                if (!text(u.name).contains(name)) continue;
                out.add(Db.row("id", u.id, "name", u.name, "head", u.head, "isAuthen", "1".equals(u.isAuthen) ? "1" : "2",
                        "likenum", String.valueOf(fans(db, u.id)), "islike", me != null && MeApi.follows(s, me.id, u.id) ? "1" : "0"));
            }
            return ok(out);
        });
        s.on("ylbShare/findAll2", r -> {
            String wd = r.param("wd", "").trim();
            if (wd.isEmpty()) return fail("10001", "请输入搜索内容");
            long start = num(r.param("start"));
            if (start == 0) hot(db, wd);
            List<Map<String, Object>> rows = db.where("share", m -> !"1".equals(m.get("isprivacy"))
                    && (start == 0 || num(m.get("id")) < start) && text(m.get("content")).contains(wd));
            rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
            return ok(rows.stream().limit(r.intParam("count", 20)).map(m -> HomeApi.item(s, m, r.user())).collect(Collectors.toList()));
        });
        s.on("ylbShare/hotSearch", r -> {
            List<Map<String, Object>> rows = new ArrayList<>(db.table("search_hot"));
            rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("clicknum"))).reversed());
            return ok(Db.page(rows, 0, 10));
        });

        // ---- rankings ----
        s.on("ylbShare/rankingPeo", r -> ok(people(s, r, current(r.intParam("type", 1)))));
        s.on("ylbShare/rankingOpus", r -> ok(works(s, r, current(r.intParam("type", 1)))));
        s.on("ylbShare/rankingHPeo", r -> ok(people(s, r, history(r.param("timeType", "1"), r.param("bTime", "")))));
        s.on("ylbShare/rankingHOpus", r -> ok(works(s, r, history(r.param("timeType", "1"), r.param("bTime", "")))));
        s.on("ylbShare/tRanking", r -> {
            User me = r.user();
            List<Map<String, Object>> today = people(s, r, current(1)), yesterday = people(s, r, day(-1));
            Map<String, Object> mine = Db.row("rownum", me == null ? "-1" : "0");
            for (Map<String, Object> p : today) if (me != null && num(p.get("userid")) == me.id) mine = Db.row("rownum", str(p.get("rownum")), "userid", me.id);
            List<Map<String, Object>> out = new ArrayList<>();
            out.add(mine);
            out.add(today.isEmpty() ? Db.row("rownum", "0") : top(today.get(0)));
            out.add(yesterday.isEmpty() ? Db.row("rownum", "0") : top(yesterday.get(0)));
            return ok(out);
        });
    }

    private static Map<String, Object> publish(ApiServer s, Req r, long labelId) {
        User me = r.user();
        if (me == null) return noLogin();
        String content = r.param("content", ""), plain = text(content).trim();
        if (plain.isEmpty()) return fail("10001", "内容不能为空");
        for (String w : BANNED) if (plain.contains(w)) return fail("10013", "含有敏感词：" + w);
        Map<String, Object> label = s.db.find("label", labelId);
        if (label == null) return fail("10001", "请选择频道");
        List<String> files = r.saveFiles("file");
        if (files.isEmpty()) return fail("10001", "请选择图片或视频");
        boolean video = "2".equals(r.param("type"));
        List<String> cover = r.saveFiles("cover");
        Map<String, Object> row = s.db.insert("share", Db.row("userid", me.id, "username", me.name, "userhead", me.head,
                "userfans", String.valueOf(fans(s.db, me.id)), "isfans", "0", "islike", "0",
                "content", content, "type", video ? "2" : "1", "state", "1", "urls", String.join(";", files),
                "orimap", String.join(";", files), "coverurl", cover.isEmpty() ? "" : cover.get(0),
                "videolenth", r.param("videolenth", ""), "labelid", labelId, "labelname", label.get("labelName"),
                "isprivacy", r.param("isprivacy", "0"), "closecon", "0", "title", "", "likenum", "0", "comnum", "0",
                "viewnum", "0", "forwnum", "0", "giftnum", "0", "remoney", "0", "isgift", "0", "otype", "1",
                "createtime", TopicApi.now()));
        row.put("hotsort", String.valueOf(row.get("id")));
        return ok(null);
    }

    private static void hot(Db db, String word) {
        List<Map<String, Object>> h = db.where("search_hot", m -> word.equals(m.get("content")));
        if (h.isEmpty()) db.insert("search_hot", Db.row("content", word, "clicknum", "1"));
        else TopicApi.add(h.get(0), "clicknum", 1);
    }

    // ---- rankings: a period is [from, to) as "yyyy-MM-dd HH:mm:ss" strings ----
    private static String[] current(int type) {
        Calendar c = Calendar.getInstance();
        if (type == 2) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            if (c.after(Calendar.getInstance())) c.add(Calendar.DATE, -7);
            return span(c, Calendar.DATE, 7);
        }
        if (type == 3) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            return span(c, Calendar.MONTH, 1);
        }
        return span(c, Calendar.DATE, 1);
    }

    private static String[] day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return span(c, Calendar.DATE, 1);
    }

    // timeType 1: the day bTime (yyyy-MM-dd); 2: the Monday-Sunday week holding bTime; 3: the month bTime (yyyy-MM)
    private static String[] history(String timeType, String bTime) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(timeType.equals("3") ? "yyyy-MM" : "yyyy-MM-dd").parse(bTime));
        } catch (ParseException e) {
            return new String[]{"", ""};
        }
        if (timeType.equals("2")) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            return span(c, Calendar.DATE, 7);
        }
        return timeType.equals("3") ? span(c, Calendar.MONTH, 1) : span(c, Calendar.DATE, 1);
    }

    private static String[] span(Calendar c, int field, int amount) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String from = f.format(c.getTime());
        c.add(field, amount);
        return new String[]{from, f.format(c.getTime())};
    }

    // The public posts of the period, in the channel "labelid" when one is given.
    private static List<Map<String, Object>> posts(Db db, Req r, String[] period) {
        String label = r.param("labelid", "0");
        Predicate<Map<String, Object>> p = m -> !"1".equals(m.get("isprivacy")) && str(m.get("createtime")).compareTo(period[0]) >= 0
                && str(m.get("createtime")).compareTo(period[1]) < 0 && (num(label) <= 0 || num(label) == num(m.get("labelid")));
        return db.where("share", p);
    }

    private static List<Map<String, Object>> works(ApiServer s, Req r, String[] period) {
        List<Map<String, Object>> rows = posts(s.db, r, period);
        rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("likenum"))).thenComparing(m -> num(m.get("viewnum")))
                .thenComparing(m -> num(m.get("id"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Db.page(rows, 0, 50)) {
            Map<String, Object> v = HomeApi.item(s, m, r.user());
            v.put("rownum", out.size() + 1);
            out.add(v);
        }
        return out;
    }

    private static List<Map<String, Object>> people(ApiServer s, Req r, String[] period) {
        User me = r.user();
        Map<Long, List<Map<String, Object>>> byUser = posts(s.db, r, period).stream()
                .collect(Collectors.groupingBy(m -> num(m.get("userid")), LinkedHashMap::new, Collectors.toList()));
        List<Map<String, Object>> out = new ArrayList<>();
        byUser.forEach((id, list) -> {
            list.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("likenum"))).reversed());
            User u = s.users.byId(id);
            Map<String, Object> p = Db.row("userid", id, "username", u == null ? list.get(0).get("username") : u.name,
                    "userhead", u == null ? list.get(0).get("userhead") : u.head, "isAuthen", u != null && "1".equals(u.isAuthen) ? "1" : "2",
                    "sharenum", String.valueOf(list.size()), "likenum", String.valueOf(list.stream().mapToLong(m -> num(m.get("likenum"))).sum()),
                    "userfans", String.valueOf(fans(s.db, id)), "isfans", me != null && MeApi.follows(s, me.id, id) ? 1 : 0,
                    "repreOneInfo", list.get(0).get("content"), "repreOneId", list.get(0).get("id"),
                    "repreTwoInfo", list.size() > 1 ? list.get(1).get("content") : "", "repreTwoId", list.size() > 1 ? list.get(1).get("id") : 0);
            out.add(p);
        });
        out.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("likenum"))).thenComparing(m -> num(m.get("sharenum"))).reversed());
        for (int i = 0; i < out.size(); i++) out.get(i).put("rownum", i + 1);
        return Db.page(out, 0, 50);
    }

    private static Map<String, Object> top(Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>(p);
        m.put("rownum", str(p.get("rownum")));
        m.put("isfans", str(p.get("isfans")));
        return m;
    }

    // ---- follows: MeApi's "me_follow" (userid follows followid) ----
    static long fans(Db db, long userid) {
        return db.where("me_follow", f -> num(f.get("followid")) == userid).size();
    }

    /** The plain text of a Unicode-escaped value (as the app sends names and contents). */
    static String text(Object v) {
        String s = str(v);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u' && s.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }
}
