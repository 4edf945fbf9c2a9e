// Part of the replacement backend server (see ApiServer): the endpoints of dating (marry/), adverts (life/),
// events and the senior-partner contract (ylbUser/...seContract...). Tables: "dating_marry" (rows with the
// fields of dating.bean.Dating; state 1 under review, 2 shown, 3 refused with "reson"), "dating_like",
// "dating_comment"; "advert_life" (fields of advertisement.bean.Advertise, same states), "advert_comment"
// (home.bean.home.Comment), "advert_like" (type 1 report of a post, 2 like of a comment), "advert_banner"
// (AdverBanner); "partner_contract" (partner.Contract; made by the back office: state 4 contract issued,
// 1 under review, 2 accepted, 3 refused). Event and advert categories are rows of the shared "label" table
// (types 7 and 5). The back office's review is not part of the server: tests set "state" as it would.
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.ApiServer.Req;
import com.calrefen.ci101.server.Users.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static com.calrefen.ci101.server.ApiServer.fail;
import static com.calrefen.ci101.server.ApiServer.noLogin;
import static com.calrefen.ci101.server.ApiServer.ok;
import static com.calrefen.ci101.server.TopicApi.now;

class DatingApi {
    private static final String[] MARRY_FIELDS = {"userName", "sex", "age", "height", "conmodel", "place", "placeCode",
            "marryFlag", "childFlag", "work", "money", "education", "carFlag", "houseFlag", "intro", "spAge", "spHeight",
            "spEducation", "spMoney", "spchildFlag", "spIntro"};

    static void register(ApiServer s) {
        Db db = s.db;
        // categories of the advert board (type 5) and the events (type 7): back-office data
        db.insert("label", Db.row("labelName", "招聘求职", "type", "5", "info", "招聘求职", "address", "", "addr", "", "labelId", 0));
        db.insert("label", Db.row("labelName", "房屋租售", "type", "5", "info", "房屋租售", "address", "", "addr", "", "labelId", 0));
        db.insert("label", Db.row("labelName", "夕阳红摄影赛", "type", "7", "info", "夕阳红摄影大赛，晒出你的好照片",
                "address", "", "addr", "http://www.app.example/event/photo.html", "labelId", 0));

        // ---- dating ----
        s.on("marry/findAll", r -> {
            User me = r.user();
            Predicate<Map<String, Object>> p = m -> "2".equals(m.get("state"))
                    && within(m.get("age"), r.param("sage"), r.param("eage"))
                    && within(m.get("height"), r.param("sheight"), r.param("eheight"))
                    && (r.param("sex") == null || r.param("sex").equals(m.get("sex")))
                    && inRegion(String.valueOf(m.get("placeCode")), r.param("addr"), null);
            List<Map<String, Object>> rows = db.where("dating_marry", p);
            rows.sort("2".equals(r.param("type")) ? Comparator.comparing((Map<String, Object> m) -> num(m.get("likenum"))).reversed()
                    : Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                Map<String, Object> m = marry(db, rows.get(i), me);
                m.put("sort", i + 1); // the cursor that the app sends back as "start"
                out.add(m);
            }
            return ok(Db.page(out, r.intParam("start", 0), r.intParam("count", 20)));
        });
        s.on("marry/findByid", r -> {
            Map<String, Object> m = db.find("dating_marry", r.param("id"));
            User me = r.user();
            if (m == null || !"2".equals(m.get("state")) && (me == null || !own(m, "userId", me))) return fail("10001", "内容不存在");
            return ok(marry(db, m, me));
        });
        s.on("marry/savelike", r -> like(db, r, true));
        s.on("marry/cancelLike", r -> like(db, r, false));
        s.on("marry/saveComment", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            if (db.find("dating_marry", r.param("mId")) == null) return fail("10001", "内容不存在");
            String content = r.param("content", "").trim();
            if (content.isEmpty()) return fail("10013", "留言内容为空");
            db.insert("dating_comment", Db.row("mId", num(r.param("mId")), "userid", me.id, "username", me.name,
                    "userhead", me.head, "commentinfo", content, "createtime", now()));
            return ok(null);
        });
        // one profile per user: saving again replaces it and sends it back to review
        s.on("marry/saveMarry", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            for (String f : new String[]{"userName", "sex", "age", "conmodel", "placeCode"}) {
                if (r.param(f, "").trim().isEmpty()) return fail("10013", "缺少" + f);
            }
            if (!r.param("age").matches("\\d{1,3}") || !r.param("height", "0").matches("\\d{1,3}")) return fail("10013", "年龄或身高有误");
            List<ApiServer.Upload> files = uploads(r);
            if (files.isEmpty()) return fail("10013", "请上传照片");
            List<String> urls = new ArrayList<>(), sizes = new ArrayList<>();
            for (ApiServer.Upload u : files) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(u.data));
                if (img == null) return fail("10013", "照片格式有误");
                urls.add(s.store(u));
                sizes.add(img.getWidth() + "," + img.getHeight());
            }
            Map<String, Object> m = db.where("dating_marry", x -> own(x, "userId", me)).stream().findFirst().orElse(null);
            if (m == null) m = db.insert("dating_marry", Db.row("userId", me.id, "likenum", "0", "createTime", now()));
            for (String f : MARRY_FIELDS) m.put(f, r.param(f, ""));
            m.put("address", String.join(";", urls));
            m.put("orimap", String.join(";", urls));
            m.put("size", String.join(";", sizes));
            m.put("state", "1");
            m.put("reson", "");
            return ok(null);
        });
        s.on("marry/deleMarry", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> m = db.find("dating_marry", r.param("id"));
            if (m == null || !own(m, "userId", me)) return fail("10001", "无权删除");
            db.delete("dating_marry", m.get("id"));
            db.table("dating_like").removeIf(x -> same(x.get("mId"), m.get("id")));
            db.table("dating_comment").removeIf(x -> same(x.get("mId"), m.get("id")));
            return ok(null);
        });

        // ---- adverts ----
        s.on("life/lifeLabel", r -> ok(db.where("label", m -> "5".equals(m.get("type")))));
        s.on("life/lifeBanner", r -> ok(db.table("advert_banner")));
        s.on("life/findAll", r -> {
            User me = r.user();
            String wd = r.param("wd", ""), time = r.param("timeType");
            long since = "1".equals(time) ? 7 : "2".equals(time) ? 30 : -1;
            List<Map<String, Object>> rows = db.where("advert_life", m -> "2".equals(m.get("state"))
                    && String.valueOf(m.get("labelId")).equals(r.param("labelid"))
                    && (String.valueOf(m.get("title")).contains(wd) || String.valueOf(m.get("content")).contains(wd))
                    && inRegion(String.valueOf(m.get("areacode")), r.param("areaCode"), r.param("codeType"))
                    && (since < 0 || System.currentTimeMillis() - num(m.get("time")) <= since * 86400000L));
            rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                Map<String, Object> m = life(s, rows.get(i), me);
                m.put("hotsort", String.valueOf(i + 1)); // the cursor that the app sends back as "start"
                out.add(m);
            }
            return ok(Db.page(out, r.intParam("start", 0), r.intParam("count", 20)));
        });
        s.on("life/findByid", r -> {
            Map<String, Object> m = db.find("advert_life", r.param("id"));
            User me = r.user();
            if (m == null || !"2".equals(m.get("state")) && (me == null || !own(m, "userid", me))) return fail("10001", "内容不存在");
            m.put("viewnum", String.valueOf(num(m.get("viewnum")) + 1));
            return ok(life(s, m, me));
        });
        s.on("life/relLife", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String title = r.param("title", "").trim(), content = r.param("content", "").trim();
            Map<String, Object> label = db.find("label", r.param("labelId"));
            if (title.isEmpty() || content.length() < 5) return fail("10013", "标题或内容为空");
            if (label == null || !"5".equals(label.get("type"))) return fail("10013", "分类不存在");
            if (r.param("areacode", "").isEmpty()) return fail("10013", "请选择地址");
            String urls = String.join(";", save(s, r));
            db.insert("advert_life", Db.row("userid", me.id, "title", title, "content", content, "labelId", label.get("id"),
                    "labelname", label.get("labelName"), "areacode", r.param("areacode"), "areaname", r.param("areaname", ""),
                    "caddr", r.param("caddr", ""), "cname", r.param("cname", ""), "cphone", r.param("cphone", ""),
                    "urls", urls, "orimap", urls, "coverurl", "", "type", "1", "state", "1", "reson", "", "closecon", "0",
                    "viewnum", "0", "likenum", "0", "createtime", now(), "time", System.currentTimeMillis()));
            return ok(null);
        });
        s.on("life/findComment", r -> {
            User me = r.user();
            long after = r.intParam("start", 0);
            List<Map<String, Object>> rows = db.where("advert_comment", m -> String.valueOf(m.get("lId")).equals(r.param("lid"))
                    && (after == 0 || num(m.get("id")) < after));
            rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : Db.page(rows, 0, r.intParam("count", 20))) {
                Map<String, Object> c = new LinkedHashMap<>(m);
                User u = s.users.byId(num(m.get("userid")));
                c.put("username", u == null ? "" : u.name);
                c.put("userhead", u == null ? "" : u.head);
                c.put("isAuthen", u == null ? "0" : u.isAuthen);
                c.put("likenum", String.valueOf(count(db, "advert_like", "2", m.get("id"), null)));
                c.put("islike", me != null && count(db, "advert_like", "2", m.get("id"), me) > 0 ? "1" : "0");
                out.add(c);
            }
            return ok(out);
        });
        s.on("life/relComment", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> m = db.find("advert_life", r.param("lId"));
            String text = r.param("commentInfo", "").trim();
            if (m == null) return fail("10001", "内容不存在");
            if ("1".equals(m.get("closecon"))) return fail("10001", "本条内容暂不能评论");
            if (text.isEmpty()) return fail("10001", "评论内容为空");
            db.insert("advert_comment", Db.row("lId", m.get("id"), "userid", me.id, "commentinfo", text,
                    "createtime", now(), "comnum", "0", "hatenum", "0", "ishate", "0"));
            return ok(null);
        });
        s.on("life/addLike", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String type = r.param("type", "1");
            if (db.find("2".equals(type) ? "advert_comment" : "advert_life", r.param("lId")) == null) return fail("10001", "内容不存在");
            if (count(db, "advert_like", type, num(r.param("lId")), me) > 0) return fail("10001", "请勿重复操作");
            db.insert("advert_like", Db.row("type", type, "lId", num(r.param("lId")), "userid", me.id));
            return ok(null);
        });
        s.on("life/cancelLike", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            long id = num(r.param("lId"));
            String type = r.param("type", "1");
            boolean had = db.table("advert_like").removeIf(x -> type.equals(x.get("type")) && same(x.get("lId"), id) && same(x.get("userid"), me.id));
            return had ? ok(null) : fail("10001", "未操作过");
        });
        s.on("life/deleComment", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> c = db.find("advert_comment", r.param("cid"));
            if (c == null || !own(c, "userid", me)) return fail("10001", "无权删除");
            db.delete("advert_comment", c.get("id"));
            db.table("advert_like").removeIf(x -> "2".equals(x.get("type")) && same(x.get("lId"), c.get("id")));
            return ok(null);
        });
        s.on("life/deleLife", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> m = db.find("advert_life", r.param("id"));
            if (m == null || !own(m, "userid", me)) return fail("10001", "无权删除");
            db.delete("advert_life", m.get("id"));
            List<Object> gone = db.where("advert_comment", c -> same(c.get("lId"), m.get("id"))).stream().map(c -> c.get("id")).collect(Collectors.toList());
            db.table("advert_comment").removeIf(c -> gone.contains(c.get("id")));
            db.table("advert_like").removeIf(x -> "1".equals(x.get("type")) ? same(x.get("lId"), m.get("id")) : gone.contains(x.get("lId")));
            return ok(null);
        });

        // ---- senior-partner contract ----
        s.on("ylbUser/FindseContract", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> c = contract(db, me);
            return c == null ? fail("10001", "请先申请") : ok(c);
        });
        s.on("ylbUser/seContractFile", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> c = contract(db, me);
            if (c == null || !"3".equals(c.get("state")) && !"4".equals(c.get("state"))) return fail("10001", "当前不可上传");
            String[] slot = {null, "paddr", "naddr", "caddr", "pcaddr"};
            int type = r.intParam("type", 0);
            List<String> urls = save(s, r);
            if (type < 1 || type > 4 || urls.isEmpty()) return fail("10001", "缺少文件");
            c.put(slot[type], urls.get(0));
            return ok(urls.get(0));
        });
        s.on("ylbUser/seContract", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> c = contract(db, me);
            if (c == null || !"3".equals(c.get("state")) && !"4".equals(c.get("state"))) return fail("10001", "当前不可提交");
            for (String f : new String[]{"paddr", "naddr", "caddr", "pcaddr"}) {
                if (String.valueOf(c.get(f) == null ? "" : c.get(f)).isEmpty()) return fail("10001", "请先上传全部照片");
            }
            c.put("raddr", String.join(";", save(s, r)));
            c.put("state", "1");
            c.put("reson", "");
            return ok(null);
        });
    }

    // Every file of the request (each endpoint here takes a single file part, "file"), in the order sent.
    private static List<ApiServer.Upload> uploads(Req r) {
        List<ApiServer.Upload> all = new ArrayList<>();
        r.files.values().forEach(all::addAll);
        return all;
    }

    private static List<String> save(ApiServer s, Req r) {
        return uploads(r).stream().map(s::store).collect(Collectors.toList());
    }

    private static Map<String, Object> contract(Db db, User me) {
        return db.where("partner_contract", c -> own(c, "userid", me)).stream().findFirst().orElse(null);
    }

    // A copy of a profile with the reader's like flag.
    private static Map<String, Object> marry(Db db, Map<String, Object> m, User me) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        out.put("islike", me != null && !db.where("dating_like", l -> same(l.get("mId"), m.get("id")) && same(l.get("userId"), me.id)).isEmpty() ? "1" : "0");
        return out;
    }

    private static Map<String, Object> like(Db db, Req r, boolean add) {
        User me = r.user();
        if (me == null) return noLogin();
        Map<String, Object> m = db.find("dating_marry", r.param("mId"));
        if (m == null) return fail("10001", "内容不存在");
        List<Map<String, Object>> mine = db.where("dating_like", l -> same(l.get("mId"), m.get("id")) && same(l.get("userId"), me.id));
        if (add == !mine.isEmpty()) return fail("10001", add ? "已喜欢" : "未喜欢");
        if (add) db.insert("dating_like", Db.row("mId", m.get("id"), "userId", me.id));
        else db.table("dating_like").removeAll(mine);
        m.put("likenum", String.valueOf(num(m.get("likenum")) + (add ? 1 : -1)));
        return ok(null);
    }

    // A copy of an advert with its author, report count and the reader's flags.
    static Map<String, Object> life(ApiServer s, Map<String, Object> m, User me) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        User u = s.users.byId(num(m.get("userid")));
        out.put("username", u == null ? "" : u.name);
        out.put("userhead", u == null ? "" : u.head);
        out.put("isAuthen", u == null ? "0" : u.isAuthen);
        out.put("report", String.valueOf(count(s.db, "advert_like", "1", m.get("id"), null)));
        out.put("isreport", me != null && count(s.db, "advert_like", "1", m.get("id"), me) > 0 ? "1" : "0");
        out.put("comnum", String.valueOf(s.db.where("advert_comment", c -> same(c.get("lId"), m.get("id"))).size()));
        return out;
    }

    private static int count(Db db, String table, String type, Object id, User by) {
        return db.where(table, x -> type.equals(x.get("type")) && same(x.get("lId"), id) && (by == null || same(x.get("userid"), by.id))).size();
    }

    private static boolean own(Map<String, Object> m, String field, User u) {
        return same(m.get(field), u.id);
    }

    private static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    // Region codes nest by their digits (province 33xxxx, city 3301xx, district 330106): a code lies in a
    // region when it starts with the region's code less its trailing "00" pairs (or the digits of codeType).
    private static boolean inRegion(String code, String region, String codeType) {
        if (region == null || region.isEmpty()) return true;
        String prefix = region;
        if ("1".equals(codeType) || "2".equals(codeType)) prefix = region.substring(0, Math.min(region.length(), "1".equals(codeType) ? 2 : 4));
        else if (codeType == null) while (prefix.length() > 2 && prefix.endsWith("00")) prefix = prefix.substring(0, prefix.length() - 2);
        return code.startsWith(prefix);
    }

    private static boolean within(Object value, String min, String max) {
        long v = num(value);
        return (min == null || min.isEmpty() || v >= num(min)) && (max == null || max.isEmpty() || v <= num(max));
    }

    private static long num(Object o) {
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
