// Part of the replacement backend server (see ApiServer): the endpoints of the app shell: splash ad, popups, inroad list, update check (ylbUser/start2, adver, ylbShare/inway, newShare/appUpdate).
package com.calrefen.ci101.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calrefen.ci101.server.ApiServer.ok;
import static com.calrefen.ci101.server.ApiServer.reply;

// Tables (the operator's data; the app cannot make them, so they start empty):
// "shell_start" = splash ads (type = ad style, time = seconds, and the fields of ContentAds); the newest is served.
// "shell_adver" = main-screen popup ads (address = image, url = link); the newest is served.
// "shell_inway" = inroad recommendations (userid, recontent).
// "shell_release" = app releases (the fields of the app's CustomUpdate; UpdateStatus 1 optional, 2 forced).
class ShellApi {
    static void register(ApiServer s) {
        s.on("ylbUser/start2", r -> {
            Map<String, Object> ad = last(s.db.table("shell_start"));
            if (ad == null) return reply("10002", "暂无广告", null);
            String type = String.valueOf(ad.getOrDefault("type", "1"));
            List<Object> one = new ArrayList<>();
            one.add(ad);
            Map<String, Object> m = ok("4".equals(type) ? one : ad);
            m.put("type", type);
            m.put("time", ad.get("time"));
            return m;
        });
        s.on("ylbUser/adver", r -> {
            Map<String, Object> ad = last(s.db.table("shell_adver"));
            return ad == null ? reply("10002", "暂无广告", null) : ok(ad);
        });
        s.on("ylbShare/inway", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : s.db.table("shell_inway")) {
                Users.User u = s.users.byId(Long.parseLong(String.valueOf(row.get("userid"))));
                if (u == null || s.users.isBanned(u)) continue;
                list.add(Db.row("userid", u.id, "username", u.name, "userhead", u.head, "isAuthen", u.isAuthen,
                        "islike", u.islike, "likenum", u.likenum, "recontent", row.get("recontent")));
            }
            if (list.isEmpty()) return reply("10002", "暂无推荐", null);
            Map<String, Object> m = ok(list);
            m.put("result2", list.get(0).get("userhead"));
            return m;
        });
        // The reply is the app's CustomUpdate itself (XUpdate's parser reads it), not a JsonResult.
        s.on("newShare/appUpdate", r -> {
            int installed = r.intParam("versionCode", 0);
            Map<String, Object> latest = null;
            for (Map<String, Object> rel : s.db.table("shell_release")) {
                if (latest == null || version(rel) > version(latest)) latest = rel;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Code", 0);
            m.put("Msg", "");
            if (latest == null || version(latest) <= installed) {
                m.put("UpdateStatus", 0);
                return m;
            }
            m.putAll(latest);
            m.putIfAbsent("UpdateStatus", 1);
            return m;
        });
    }

    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private static int version(Map<String, Object> release) {
        return Integer.parseInt(String.valueOf(release.get("VersionCode")));
    }
}
