// Part of the replacement backend server (see ApiServer): circles (the group of a label), user groups and
// their server-stored chat, the circle chat history and chat media (group/), the notifications (ylbSysmsg/)
// and the account-token service that the chat relay's login asks (api/account/token). Tables: "group"
// (circles carry their labelId, user groups 0), "group_member" (gid, userid), "group_msg", "group_cursor"
// (the last group message each user has fetched), "circle_banner", "sysmsg" (interactions: toId and the fields
// of SystemMessageUser; notice() adds them), "sysnotice" (system notices) and "sysnotice_read". The circle chat
// history is what the chat relay keeps of each topic (MIMCUser.topicMessages).
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.Users.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mimc.MIMCGroupMessage;
import com.xiaomi.mimc.MIMCUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.calrefen.ci101.server.ApiServer.fail;
import static com.calrefen.ci101.server.ApiServer.noLogin;
import static com.calrefen.ci101.server.ApiServer.ok;
import static com.calrefen.ci101.server.TopicApi.now;
import static com.calrefen.ci101.server.Db.row;

class CircleApi {
    static final int MAX_OWN = 3;

    static void register(ApiServer s) {
        Db db = s.db;
        s.on("group/labelGroup", r -> {
            Map<String, Object> g = first(db.where("group", x -> r.param("labelId", "").equals(str(x.get("labelId")))));
            if (g == null) return fail("10002", "没有该圈子");
            User me = r.user(), owner = s.users.byId(num(g.get("userid")));
            return ok(row("id", g.get("id"), "topicId", g.get("topicId"), "grouphead", g.get("groupHead"),
                    "isjoin", me != null && member(db, g, me.id) ? "1" : "0", "userid", g.get("userid"),
                    "username", owner == null ? "" : owner.name, "userhead", owner == null ? "" : owner.head,
                    "msgnum", "" + db.where("share", x -> str(x.get("labelid")).equals(str(g.get("labelId")))).size(),
                    "usernum", "" + members(db, g).size(), "listuser", memberViews(s, g),
                    "listbanner", db.where("circle_banner", x -> same(x.get("gid"), g.get("id")))));
        });
        s.on("group/joinGroup", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> g = db.find("group", r.param("gid"));
            if (g == null) return fail("10023", "该圈子已解散");
            if (member(db, g, me.id)) return ok(null);
            if (full(db, g, 1)) return fail("10022", "该圈子人数已满");
            db.insert("group_member", row("gid", g.get("id"), "userid", me.id));
            return ok(null);
        });
        s.on("group/outBygid", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> g = db.find("group", r.param("gid"));
            if (g == null) return fail("10023", "该圈子已解散");
            if (same(g.get("userid"), me.id)) return fail("10001", "圈主不能退出圈子");
            return leave(db, g, me.id) ? ok(null) : fail("10024", "你没有在该圈子");
        });
        // The circle's chat as the relay keeps it, the newest "count" before "sequence": each packet's payload (the
        // app's CircleMessage) with the packet's fields, as sent (SEND_SUCCEED).
        s.on("group/mimcInfo", r -> {
            long before = Long.parseLong(r.param("sequence", "0"));
            List<JsonObject> rows = new ArrayList<>();
            for (MIMCGroupMessage p : MIMCUser.topicMessages(Long.parseLong(r.param("topicId", "0")))) {
                if (before != 0 && p.getSequence() >= before) continue;
                JsonObject m = new JsonParser().parse(new String(p.getPayload())).getAsJsonObject();
                m.addProperty("packetId", p.getPacketId());
                m.addProperty("sequence", p.getSequence());
                m.addProperty("fromAccount", p.getFromAccount());
                m.addProperty("topicId", p.getTopicId());
                m.addProperty("timestamp", p.getTimestamp());
                m.addProperty("mMsgStatus", 2);
                rows.add(m);
            }
            return ok(rows.subList(Math.max(0, rows.size() - r.intParam("count", 20)), rows.size()));
        });
        // Chat media: the URLs of the stored files joined by ";" (a picture: its small and its full copy).
        s.on("group/upload1", r -> {
            List<String> urls = r.saveFiles("file");
            if (urls.isEmpty()) return fail("10001", "没有文件");
            if (urls.size() == 1 && "0".equals(r.param("type"))) urls.add(urls.get(0));
            return ok(String.join(";", urls));
        });

        s.on("group/MyGroup", r -> {
            User me = r.user();
            return me == null ? noLogin() : ok(infos(db, owned(db, me), me));
        });
        s.on("group/creGroup", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String name = r.param("name", "").trim();
            if (name.isEmpty()) return fail("10001", "圈子名称为空");
            if (owned(db, me).size() >= MAX_OWN) return fail("10025", "最多创建" + MAX_OWN + "个圈子");
            List<String> head = r.saveFiles("headfile");
            if (head.isEmpty()) return fail("10001", "没有圈子头像");
            Map<String, Object> g = db.insert("group", row("groupName", name, "groupHead", head.get(0), "userid", me.id,
                    "labelId", 0L, "topicId", s.nextId(), "maxnum", "500", "createTime", now()));
            db.insert("group_member", row("gid", g.get("id"), "userid", me.id));
            addUsers(s, g, r.param("userids", ""));
            return ok(info(db, g, me));
        });
        s.on("group/searGroup", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String name = r.param("name", "");
            return ok(infos(db, db.where("group", g -> isGroup(g) && !member(db, g, me.id)
                    && str(g.get("groupName")).contains(name)), me));
        });
        // The groups that another user made.
        s.on("group/findByuserGroup", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            return ok(infos(db, db.where("group", g -> isGroup(g) && same(g.get("userid"), r.param("userid"))), me));
        });
        s.on("group/MyAllGroup", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String name = r.param("name", "");
            return ok(infos(db, db.where("group", g -> isGroup(g) && member(db, g, me.id)
                    && str(g.get("groupName")).contains(name)), me));
        });
        // The messages of my groups that I have not fetched yet.
        s.on("group/findBytoken", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> cursor = cursor(db, "group_cursor", me);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : newGroupMsgs(db, me, num(cursor.get("lastId")))) {
                Map<String, Object> g = db.find("group", m.get("gid"));
                User u = s.users.byId(num(m.get("senderId")));
                out.add(row("id", m.get("id"), "itemType", same(m.get("senderId"), me.id) ? "3" : "1", "msgType", m.get("msgType"),
                        "gid", m.get("gid"), "groupName", g.get("groupName"), "groupHead", g.get("groupHead"),
                        "username", u == null ? "" : u.name, "userhead", u == null ? "" : u.head,
                        "isAuthen", u == null ? "0" : u.isAuthen, "content", m.get("content"),
                        "createTime", m.get("createTime"), "senderId", str(m.get("senderId"))));
                cursor.put("lastId", m.get("id"));
            }
            return ok(out);
        });
        s.on("group/addcontent", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> g = db.find("group", r.param("gid"));
            if (g == null) return fail("10023", "该圈子已解散");
            if (!member(db, g, me.id)) return fail("10024", "你没有在该圈子");
            String content = r.param("content", "").trim();
            if (content.isEmpty()) return fail("10001", "内容为空");
            Map<String, Object> m = db.insert("group_msg", row("gid", g.get("id"), "senderId", me.id, "content", content,
                    "msgType", "1", "createTime", now()));
            return ok(row("id", "" + m.get("id")));
        });
        s.on("group/UserBygid", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> g = db.find("group", r.param("gid"));
            if (g == null) return fail("10023", "该圈子已解散");
            if (!member(db, g, me.id)) return fail("10024", "你没有在该圈子");
            return ok(memberViews(s, g));
        });
        s.on("group/dele", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> g = db.find("group", r.param("gid"));
            if (g == null) return fail("10023", "该圈子已解散");
            long uid = Long.parseLong(r.param("userid", "0"));
            if (!same(g.get("userid"), me.id) || uid == me.id) return fail("10001", "只有圈主能删除成员");
            return leave(db, g, uid) ? ok(null) : fail("10024", "该用户没有在该圈子");
        });
        s.on("group/dissGroup", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> g = db.find("group", r.param("gid"));
            if (g == null) return fail("10023", "该圈子已解散");
            if (!same(g.get("userid"), me.id)) return fail("10001", "只有圈主能解散圈子");
            db.delete("group", g.get("id"));
            db.table("group_member").removeIf(x -> same(x.get("gid"), g.get("id")));
            db.table("group_msg").removeIf(x -> same(x.get("gid"), g.get("id")));
            return ok(null);
        });
        // My friends (the users I follow) who are not in the group, by name, paged after the last user id.
        s.on("group/searUser", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            Map<String, Object> g = db.find("group", r.param("gid"));
            if (g == null) return fail("10023", "该圈子已解散");
            long after = Long.parseLong(r.param("start", "0"));
            String name = r.param("name", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (User u : s.users.all) {
                if (u.id > after && MeApi.follows(s, me.id, u.id) && !member(db, g, u.id) && PublishApi.text(u.name).contains(name)) {
                    out.add(row("id", u.id, "userName", u.name, "userHead", u.head, "isAuthen", u.isAuthen, "likesnum", u.likenum));
                }
            }
            return ok(Db.page(out, 0, r.intParam("count", 20)));
        });
        // The app sends no token here.
        s.on("group/addUser", r -> {
            Map<String, Object> g = db.find("group", r.param("gid"));
            if (g == null) return fail("10023", "该圈子已解散");
            String ids = r.param("userids", "");
            if (full(db, g, ids.split(",").length)) return fail("10022", "该圈子人数已满");
            addUsers(s, g, ids);
            return ok(null);
        });

        // Notifications: interactions of type 1 likes (SystemMessageUser types 1-5), 2 comments, 3 rewards.
        s.on("ylbSysmsg/findBytoken", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            int type = r.intParam("type", 0);
            long before = Long.parseLong(r.param("start", "0"));
            List<Map<String, Object>> rows = db.where("sysmsg", x -> same(x.get("toId"), me.id)
                    && (type == 0 || category(x) == type) && (before == 0 || num(x.get("id")) < before));
            rows.sort(Comparator.comparingLong((Map<String, Object> x) -> num(x.get("id"))).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : Db.page(rows, 0, 20)) {
                User from = s.users.byId(num(x.get("fromId")));
                Map<String, Object> v = row("fromName", from == null ? "" : from.name, "fromHead", from == null ? "" : from.head,
                        "isAuthen", from == null ? "0" : from.isAuthen);
                v.putAll(x);
                out.add(v);
                x.put("isRead", "1");
            }
            return ok(out);
        });
        s.on("ylbSysmsg/SystemNotification", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            List<Map<String, Object>> rows = new ArrayList<>(db.table("sysnotice"));
            rows.sort(Comparator.comparingLong((Map<String, Object> x) -> num(x.get("id"))).reversed());
            int start = r.intParam("start", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : Db.page(rows, start, r.intParam("count", 20))) {
                Map<String, Object> v = row("rownum", start + out.size() + 1, "isRead", "1");
                v.putAll(x);
                out.add(v);
            }
            if (!rows.isEmpty()) cursor(db, "sysnotice_read", me).put("lastId", rows.get(0).get("id"));
            return ok(out);
        });
        // Unread counts: 1 likes, 2 comments, 3 rewards, 4 system notices, 5 group messages.
        s.on("ylbSysmsg/findtoken", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            List<Map<String, Object>> out = new ArrayList<>();
            for (int t = 1; t <= 3; t++) {
                int type = t;
                out.add(row("type", t, "nread", db.where("sysmsg", x -> same(x.get("toId"), me.id)
                        && category(x) == type && !"1".equals(x.get("isRead"))).size()));
            }
            long seen = num(cursor(db, "sysnotice_read", me).get("lastId"));
            out.add(row("type", 4, "nread", db.where("sysnotice", x -> num(x.get("id")) > seen).size()));
            long fetched = num(cursor(db, "group_cursor", me).get("lastId"));
            out.add(row("type", 5, "nread", newGroupMsgs(db, me, fetched).stream()
                    .filter(m -> !same(m.get("senderId"), me.id)).count()));
            return ok(out);
        });

        // The chat relay's token service: a token for the app account (a user id) of the JSON body.
        s.on("/api/account/token", r -> {
            JsonObject body = new JsonParser().parse(r.params.keySet().stream().findFirst().orElse("{}")).getAsJsonObject();
            String account = body.has("appAccount") ? body.get("appAccount").getAsString() : "";
            User u = account.matches("\\d+") ? s.users.byId(Long.parseLong(account)) : null;
            Map<String, Object> m = row("code", u == null ? 404 : 200, "message", u == null ? "no such account" : "success");
            if (u != null) m.put("data", row("appId", body.has("appId") ? body.get("appId").getAsLong() : 0, "appAccount", account,
                    "token", java.util.UUID.randomUUID().toString()));
            return m;
        });
    }

    static boolean isGroup(Map<String, Object> g) {
        return num(g.get("labelId")) == 0;
    }

    static List<Map<String, Object>> members(Db db, Map<String, Object> g) {
        return db.where("group_member", x -> same(x.get("gid"), g.get("id")));
    }

    static boolean member(Db db, Map<String, Object> g, long uid) {
        return members(db, g).stream().anyMatch(x -> same(x.get("userid"), uid));
    }

    static boolean leave(Db db, Map<String, Object> g, long uid) {
        return db.table("group_member").removeIf(x -> same(x.get("gid"), g.get("id")) && same(x.get("userid"), uid));
    }

    static boolean full(Db db, Map<String, Object> g, int adding) {
        return num(g.get("maxnum")) > 0 && members(db, g).size() + adding > num(g.get("maxnum"));
    }

    static void addUsers(ApiServer s, Map<String, Object> g, String ids) {
        for (String id : ids.split(",")) {
            if (id.trim().matches("\\d+") && s.users.byId(Long.parseLong(id.trim())) != null && !member(s.db, g, Long.parseLong(id.trim()))) {
                s.db.insert("group_member", row("gid", g.get("id"), "userid", Long.parseLong(id.trim())));
            }
        }
    }

    static List<Map<String, Object>> owned(Db db, User me) {
        return db.where("group", g -> isGroup(g) && same(g.get("userid"), me.id));
    }

    // The owner first, then the others as they joined.
    static List<Map<String, Object>> memberViews(ApiServer s, Map<String, Object> g) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : members(s.db, g)) {
            User u = s.users.byId(num(m.get("userid")));
            if (u == null) continue;
            boolean own = same(g.get("userid"), u.id);
            out.add(own ? 0 : out.size(), row("id", m.get("id"), "userid", u.id, "username", u.name, "userhead", u.head,
                    "isAuthen", u.isAuthen, "isOwn", own ? "1" : "2"));
        }
        return out;
    }

    static Map<String, Object> info(Db db, Map<String, Object> g, User me) {
        return row("id", g.get("id"), "groupName", g.get("groupName"), "groupHead", g.get("groupHead"),
                "isjoin", member(db, g, me.id) ? "1" : "0", "isOwn", same(g.get("userid"), me.id) ? "1" : "0",
                "countnum", "" + members(db, g).size(), "maxnum", g.get("maxnum"), "topicId", g.get("topicId"));
    }

    static List<Map<String, Object>> infos(Db db, List<Map<String, Object>> groups, User me) {
        return groups.stream().map(g -> info(db, g, me)).collect(Collectors.toList());
    }

    static List<Map<String, Object>> newGroupMsgs(Db db, User me, long after) {
        return db.where("group_msg", m -> num(m.get("id")) > after && db.find("group", m.get("gid")) != null
                && member(db, db.find("group", m.get("gid")), me.id));
    }

    // The user's row of a per-user cursor table (made on first use).
    static Map<String, Object> cursor(Db db, String table, User me) {
        Map<String, Object> c = first(db.where(table, x -> same(x.get("userid"), me.id)));
        return c != null ? c : db.insert(table, row("userid", me.id, "lastId", 0L));
    }

    // The notification of an interaction with a post or topic (type: SystemMessageUser's, see category()) for its
    // owner, unless the owner made it; infoPic is the picture that the row shows (a video's cover), toInfo its text.
    static void notice(Db db, User from, Map<String, Object> content, int type, String toInfo) {
        if (same(content.get("userid"), from.id)) return;
        db.insert("sysmsg", row("toId", num(content.get("userid")), "fromId", from.id, "type", type, "infoId", num(content.get("id")),
                "infoPic", str("2".equals(str(content.get("type"))) ? content.get("coverurl") : content.get("urls")),
                "toInfo", PublishApi.text(toInfo), "createTime", now(), "isRead", "0"));
    }

    static int category(Map<String, Object> x) {
        int t = (int) num(x.get("type"));
        return t >= 1 && t <= 5 ? 1 : t == 6 || t == 7 || t == 11 || t == 12 ? 2 : t == 10 ? 3 : 0;
    }

    static Map<String, Object> first(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    static String str(Object o) {
        return o == null ? "" : o instanceof Number ? "" + ((Number) o).longValue() : o.toString();
    }

    static long num(Object o) {
        String v = str(o);
        return v.matches("-?\\d+") ? Long.parseLong(v) : 0;
    }

    static boolean same(Object a, Object b) {
        return str(a).equals(str(b));
    }
}
