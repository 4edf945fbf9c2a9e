// Part of the replacement backend server (see ApiServer): the endpoints of topics (ylbTopic/), rewards
// (rewardOrder/) and shows (slowVisual/). Tables: "topic" (fields of home.bean.home.ListItem), "topic_comment"
// (home.bean.home.Comment + relaid), "topic_reply" (SecondComment + oneId), "topic_like" (userid, sid, type 1
// topic, 2 comment, 3 reply); "tvshow" (the shows, fields of ListItem; made by the back office, so tests put
// them there); "reward_order" (orderNo/flowNo, userid payer, touserid, username and shcontent of the post,
// shareid, money, payWay 1 balance 2 WeChat, state 0 unpaid 1 paid, createTime); a paid reward adds the payer's
// and the author's rows of "wallet_flow" (see WalletApi: the balance and the pay password are kept there).
// WeChat Pay is a billing service with no stand-in here that pays: a WeChat order stays unpaid.
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.ApiServer.Req;
import com.calrefen.ci101.server.Users.User;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.calrefen.ci101.server.ApiServer.fail;
import static com.calrefen.ci101.server.ApiServer.noLogin;
import static com.calrefen.ci101.server.ApiServer.ok;

class TopicApi {
    static void register(ApiServer s) {
        Db db = s.db;
        // ---- topics ----
        s.on("ylbTopic/findAll", r -> {
            User me = r.user();
            List<Map<String, Object>> rows = new ArrayList<>(db.table("topic"));
            rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("viewnum"))).reversed()
                    .thenComparing(m -> -num(m.get("id"))));
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                Map<String, Object> m = topic(s, rows.get(i), me);
                m.put("rownum", i + 1); // the cursor that the app sends back as "start"
                out.add(m);
            }
            return ok(Db.page(out, r.intParam("start", 0), r.intParam("count", 20)));
        });
        s.on("ylbTopic/findByid", r -> {
            Map<String, Object> m = db.find("topic", r.param("id"));
            return m == null ? fail("10002", "内容不存在") : ok(topic(s, m, r.user()));
        });
        s.on("ylbTopic/upviewnum", r -> {
            Map<String, Object> m = db.find("topic", r.param("id"));
            if (m != null) add(m, "viewnum", 1);
            return ok(null);
        });
        s.on("ylbTopic/relTopic", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String title = r.param("title", "").trim(), content = r.param("content", "").trim();
            if (title.isEmpty() || content.isEmpty()) return fail("10001", "标题和内容不能为空");
            String urls = String.join(";", r.saveFiles("file"));
            db.insert("topic", Db.row("userid", me.id, "username", me.name, "userhead", me.head,
                    "title", title, "content", content, "type", "1", "urls", urls, "orimap", urls, "createtime", now(),
                    "viewnum", "0", "likenum", "0", "comnum", "0", "forwnum", "0", "closecon", "0"));
            return ok(null);
        });
        s.on("ylbTopic/findOneComment", r -> {
            User me = r.user();
            long start = num(r.param("start"));
            List<Map<String, Object>> rows = db.where("topic_comment", m -> String.valueOf(m.get("relaid")).equals(r.param("relaid"))
                    && (start == 0 || num(m.get("id")) < start));
            rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
            List<Map<String, Object>> out = rows.stream().limit(r.intParam("count", 20))
                    .map(m -> liked(db, author(s, m, "userid", "username", "userhead"), me, "2")).collect(Collectors.toList());
            return ok(out);
        });
        s.on("ylbTopic/relComment", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> t = db.find("topic", r.param("contentId"));
            if (t == null) return fail("10002", "内容不存在");
            if ("1".equals(t.get("closecon"))) return fail("10001", "本条内容暂不能评论");
            String info = r.param("commentInfo", "").trim();
            if (info.isEmpty()) return fail("10001", "评论内容为空");
            db.insert("topic_comment", Db.row("relaid", t.get("id"), "userid", me.id, "username", me.name, "userhead", me.head,
                    "commentinfo", info, "createtime", now(), "comnum", "0", "likenum", "0",
                    "hatenum", "0", "ishate", "0"));
            add(t, "comnum", 1);
            CircleApi.notice(db, me, t, 11, info);
            return ok(null);
        });
        s.on("ylbTopic/findTwoComment", r -> {
            User me = r.user();
            long start = num(r.param("start"));
            List<Map<String, Object>> rows = db.where("topic_reply", m -> String.valueOf(m.get("oneId")).equals(r.param("oneId"))
                    && num(m.get("id")) > start);
            List<Map<String, Object>> out = rows.stream().limit(r.intParam("count", 20))
                    .map(m -> liked(db, author(s, m, "createid", "createname", "createhead"), me, "3")).collect(Collectors.toList());
            return ok(out);
        });
        s.on("ylbTopic/relTwoComment", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> c = db.find("topic_comment", r.param("oneId"));
            if (c == null) return fail("10002", "评论不存在");
            String info = r.param("commentInfo", "").trim();
            if (info.isEmpty()) return fail("10001", "评论内容为空");
            // a reply to the comment itself (empty targetId) or to one of its repliers ("回复@name")
            User target = r.param("targetId", "").isEmpty() ? null : s.users.byId(num(r.param("targetId")));
            db.insert("topic_reply", Db.row("oneId", c.get("id"), "createid", me.id, "createname", me.name, "createhead", me.head,
                    "content", info, "createtime", now(), "likenum", "0",
                    "topictype", target == null ? "1" : "2", "targetid", target == null ? "" : String.valueOf(target.id),
                    "targetname", target == null ? "" : target.name));
            add(c, "comnum", 1);
            return ok(null);
        });
        s.on("ylbTopic/addLike", r -> like(db, r, true));
        s.on("ylbTopic/cancelLike", r -> like(db, r, false));
        s.on("ylbTopic/dele", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String type = r.param("type", "1"), table = type.equals("1") ? "topic" : type.equals("2") ? "topic_comment" : "topic_reply";
            Map<String, Object> m = db.find(table, r.param("cid"));
            if (m == null) return fail("10002", "内容不存在");
            if (num(m.get(type.equals("3") ? "createid" : "userid")) != me.id) return fail("10001", "只能删除自己的内容");
            db.delete(table, m.get("id"));
            if (type.equals("2")) add(db.find("topic", m.get("relaid")), "comnum", -1);
            if (type.equals("3")) add(db.find("topic_comment", m.get("oneId")), "comnum", -1);
            return ok(null);
        });

        // ---- shows ----
        s.on("slowVisual/findAll", r -> {
            User me = r.user();
            long start = num(r.param("start"));
            String wd = r.param("wd", "");
            List<Map<String, Object>> rows = db.where("tvshow", m -> (start == 0 || num(m.get("id")) < start)
                    && PublishApi.text(m.get("content")).contains(wd));
            rows.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("id"))).reversed());
            return ok(rows.stream().limit(r.intParam("count", 20)).map(m -> {
                Map<String, Object> v = new LinkedHashMap<>(m);
                v.put("islike", me != null && !db.where("share_like", l -> num(l.get("userid")) == me.id
                        && "2".equals(l.get("type")) && num(l.get("sid")) == num(m.get("id"))).isEmpty() ? "1" : "0");
                return v;
            }).collect(Collectors.toList()));
        });

        // ---- rewards ----
        s.on("rewardOrder/countByShareId", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            List<Map<String, Object>> paid = paid(db, r.param("shareId"));
            d.put("count", String.valueOf(paid.size()));
            d.put("rank", String.valueOf(rankOf(db, r.param("shareId"))));
            d.put("userlist", Db.page(rewarders(s, paid), 0, 5));
            return ok(d);
        });
        s.on("rewardOrder/reward", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> share = db.find("share", r.param("shareId"));
            if (share == null) return fail("10002", "内容不存在");
            if (num(share.get("userid")) == me.id) return fail("10001", "不能打赏自己");
            BigDecimal money = money(r.param("money"));
            if (money == null || money.signum() <= 0) return fail("10001", "金额错误");
            String payWay = r.param("type", "1"), orderNo = "R" + System.currentTimeMillis() + s.nextId();
            User author = s.users.byId(num(share.get("userid")));
            db.insert("reward_order", Db.row("orderNo", orderNo, "flowNo", orderNo, "userid", me.id, "touserid", share.get("userid"),
                    "username", author == null ? share.get("username") : author.name, "shcontent", PublishApi.text(share.get("content")), "shareid", share.get("id"),
                    "money", money.toPlainString(), "payWay", payWay, "state", "0", "createTime", now()));
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("orderNo", orderNo);
            if (payWay.equals("2")) {
                // WeChat's unified order is an outside billing service: the order is handed on as it is
                res.put("appid", "");
                res.put("partnerid", "");
                res.put("prepayid", orderNo);
                res.put("noncestr", "");
                res.put("timestamp", System.currentTimeMillis() / 1000);
                res.put("sign", "");
            }
            return ok(res);
        });
        s.on("rewardOrder/localPay", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> o = order(db, r.param("orderNo"));
            if (o == null || num(o.get("userid")) != me.id || !"0".equals(o.get("state"))) return fail("10001", "订单不存在");
            String pwd = WalletApi.payPassword(db, me.id);
            if (pwd == null || !pwd.equals(r.param("password"))) return fail("10014", "密码错误");
            BigDecimal money = new BigDecimal(str(o.get("money")));
            if (WalletApi.balance(db, me.id).compareTo(money) < 0) return fail("10016", "余额不足");
            o.put("state", "1");
            // the wallet's flows: paid from the balance by the payer, received by the author
            db.insert("wallet_flow", Db.row("userid", me.id, "type", "1", "state", "1", "money", money.toPlainString(), "payWay", "1",
                    "flowNo", o.get("orderNo"), "createTime", now(), "username", o.get("username"), "shcontent", o.get("shcontent"),
                    "shareid", o.get("shareid")));
            db.insert("wallet_flow", Db.row("userid", o.get("touserid"), "type", "2", "state", "1", "money", money.toPlainString(),
                    "payWay", "1", "flowNo", o.get("orderNo"), "createTime", now(), "username", me.name, "shcontent", o.get("shcontent"),
                    "shareid", o.get("shareid")));
            Map<String, Object> share = db.find("share", o.get("shareid"));
            BigDecimal before = share == null ? null : money(str(share.get("remoney")));
            if (share != null) share.put("remoney", (before == null ? money : before.add(money)).toPlainString());
            if (share != null) CircleApi.notice(db, me, share, 10, money.toPlainString());
            return ok(null);
        });
        s.on("rewardOrder/isState", r -> {
            Map<String, Object> o = order(db, r.param("orderNo"));
            return o != null && "1".equals(o.get("state")) ? ok(null) : fail("10001", "未支付");
        });
        s.on("rewardOrder/findByShareId", r -> {
            List<Map<String, Object>> list = rewarders(s, paid(db, r.param("shareId")));
            return list.isEmpty() ? fail("10002", "没有记录") : ok(Db.page(list, r.intParam("start", 0), r.intParam("count", 20)));
        });
        s.on("rewardOrder/rank", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> e : ranking(db, "1".equals(r.param("type")) ? 7 : 0)) {
                Map<String, Object> share = db.find("share", e.get("shareid"));
                if (share == null) continue;
                User u = s.users.byId(num(share.get("userid")));
                String cover = "2".equals(share.get("type")) ? str(share.get("coverurl")) : str(share.get("urls")).split(";")[0];
                list.add(Db.row("id", share.get("id"), "userid", share.get("userid"), "rownum", list.size() + 1, "type", share.get("type"),
                        "content", PublishApi.text(share.get("content")), "address", cover, "money", e.get("money"),
                        "username", u == null ? share.get("username") : u.name, "userhead", u == null ? share.get("userhead") : u.head));
            }
            return list.isEmpty() ? fail("10002", "没有记录") : ok(Db.page(list, r.intParam("start", 0), r.intParam("count", 20)));
        });
    }

    private static Map<String, Object> topic(ApiServer s, Map<String, Object> t, User me) {
        Map<String, Object> m = liked(s.db, author(s, t, "userid", "username", "userhead"), me, "1");
        m.put("isfans", me != null && MeApi.follows(s, me.id, num(t.get("userid"))) ? "1" : "0");
        m.put("userfans", String.valueOf(PublishApi.fans(s.db, num(t.get("userid")))));
        return m;
    }

    // A copy of the row with its writer's current name and avatar; isAuthen "1" official, "2" ordinary.
    private static Map<String, Object> author(ApiServer s, Map<String, Object> row, String id, String name, String head) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        User u = s.users.byId(num(row.get(id)));
        if (u != null) {
            m.put(name, u.name);
            m.put(head, u.head);
        }
        m.put("isAuthen", u != null && "1".equals(u.isAuthen) ? "1" : "2");
        return m;
    }

    // Sets "islike" (and a numeric likenum) for what the user liked in the topic_like table.
    private static Map<String, Object> liked(Db db, Map<String, Object> m, User me, String type) {
        m.put("islike", me != null && !likes(db, me.id, type, m.get("id")).isEmpty() ? "1" : "0");
        return m;
    }

    private static List<Map<String, Object>> likes(Db db, long userid, String type, Object sid) {
        return db.where("topic_like", l -> num(l.get("userid")) == userid && type.equals(l.get("type")) && num(l.get("sid")) == num(sid));
    }

    private static Map<String, Object> like(Db db, Req r, boolean add) {
        User me = r.user();
        if (me == null) return noLogin();
        String type = r.param("type", "1");
        Map<String, Object> m = db.find(type.equals("1") ? "topic" : type.equals("2") ? "topic_comment" : "topic_reply", r.param("sId"));
        if (m == null) return fail("10002", "内容不存在");
        List<Map<String, Object>> mine = likes(db, me.id, type, m.get("id"));
        if (add == !mine.isEmpty()) return fail("10007", add ? "已经点过赞了" : "还没有点赞");
        if (add) db.insert("topic_like", Db.row("userid", me.id, "sid", m.get("id"), "type", type));
        else db.delete("topic_like", mine.get(0).get("id"));
        if (add && type.equals("1")) CircleApi.notice(db, me, m, 4, "");
        add(m, "likenum", add ? 1 : -1);
        return ok(null);
    }

    private static Map<String, Object> order(Db db, String orderNo) {
        return db.table("reward_order").stream().filter(o -> String.valueOf(o.get("orderNo")).equals(orderNo)).findFirst().orElse(null);
    }

    // Paid orders of a post, newest first.
    private static List<Map<String, Object>> paid(Db db, String shareId) {
        List<Map<String, Object>> rows = db.where("reward_order", o -> "1".equals(o.get("state"))
                && String.valueOf(o.get("shareid")).equals(shareId));
        rows.sort(Comparator.comparing((Map<String, Object> o) -> num(o.get("id"))).reversed());
        return rows;
    }

    // One row per rewarder of the given orders: total money, biggest first.
    private static List<Map<String, Object>> rewarders(ApiServer s, List<Map<String, Object>> orders) {
        Map<Long, BigDecimal> sum = new LinkedHashMap<>();
        for (Map<String, Object> o : orders) sum.merge(num(o.get("userid")), new BigDecimal(str(o.get("money"))), BigDecimal::add);
        List<Map<String, Object>> out = new ArrayList<>();
        sum.entrySet().stream().sorted(Map.Entry.<Long, BigDecimal>comparingByValue().reversed()).forEach(e -> {
            User u = s.users.byId(e.getKey());
            out.add(Db.row("userid", e.getKey(), "username", u == null ? "" : u.name, "userhead", u == null ? "" : u.head,
                    "money", e.getValue().toPlainString(), "rownum", out.size() + 1));
        });
        return out;
    }

    // Posts by money received in paid rewards (within the last "days" days when days > 0), most first.
    private static List<Map<String, Object>> ranking(Db db, int days) {
        String since = days > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L)) : "";
        Map<String, BigDecimal> sum = new LinkedHashMap<>();
        for (Map<String, Object> o : db.where("reward_order", o -> "1".equals(o.get("state")) && str(o.get("createTime")).compareTo(since) >= 0)) {
            sum.merge(str(o.get("shareid")), new BigDecimal(str(o.get("money"))), BigDecimal::add);
        }
        return sum.entrySet().stream().sorted(Map.Entry.<String, BigDecimal>comparingByValue().reversed())
                .map(e -> Db.row("shareid", e.getKey(), "money", e.getValue().toPlainString())).collect(Collectors.toList());
    }

    // The post's place on this week's reward ranking, 0 when not on it.
    private static int rankOf(Db db, String shareId) {
        List<Map<String, Object>> r = ranking(db, 7);
        for (int i = 0; i < r.size(); i++) if (r.get(i).get("shareid").equals(shareId)) return i + 1;
        return 0;
    }

    private static BigDecimal money(String v) {
        try {
            return new BigDecimal(v.trim()).setScale(2, BigDecimal.ROUND_DOWN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void add(Map<String, Object> m, String field, int delta) {
        if (m != null) m.put(field, String.valueOf(Math.max(0, num(m.get(field)) + delta)));
    }

    static long num(Object v) {
        try {
            return v == null ? 0 : (long) Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
