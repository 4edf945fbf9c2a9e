// Part of the replacement backend server (see ApiServer): the endpoints of wallet, notes, medical records and private photos.
// Tables: "wallet_flow" (the user's money flows, with the fields of the app's TradingDetail: type 1 reward paid,
// 2 reward received, 3 withdrawal; state 1 done; payWay 1 paid from the balance), "wallet_paypwd" (userid,
// password), "wallet_note" (Note), "wallet_physical" (MedicalRecord; kind 1 medical record, 2 private photo).
// The balance is the server's own bookkeeping: received rewards less rewards paid from it and withdrawals.
// Paying a withdrawal out to WeChat is a billing service, which the server does not have: a withdrawal is
// recorded (and its amount held) with state 0, never paid out.
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.ApiServer.Req;
import com.calrefen.ci101.server.Users.User;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.calrefen.ci101.server.ApiServer.fail;
import static com.calrefen.ci101.server.ApiServer.noLogin;
import static com.calrefen.ci101.server.ApiServer.ok;
import static com.calrefen.ci101.server.TopicApi.now;
import static com.calrefen.ci101.server.MeApi.page;
import static com.calrefen.ci101.server.MeApi.same;

class WalletApi {
    static final BigDecimal MIN_WITHDRAWAL = new BigDecimal("20");

    static void register(ApiServer s) {
        Db db = s.db;
        s.on("ylbUser/myBalance", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            // The app reads this result as JSON text.
            return ok(s.gson.toJson(Db.row("balance", balance(db, me.id).toPlainString(),
                    "ispaypassword", payPassword(db, me.id) == null ? "2" : "1", "iswechat", me.wxId == null ? "2" : "1")));
        });
        s.on("rewardOrder/orderInfo", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String type = r.param("type");
            List<Map<String, Object>> rows = db.where("wallet_flow", f -> same(f.get("userid"), me.id) && (type == null || type.equals(f.get("type"))));
            Collections.reverse(rows);
            return ok(page(r, rows));
        });
        s.on("payPassword/addPassword", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String pwd = r.param("password", "");
            if (!pwd.matches("\\d{6}")) return fail("10001", "请输入6位数字密码");
            if (!s.users.checkCode(me.phone, r.param("smscode", ""), "6")) return fail("10009", "验证码错误");
            db.table("wallet_paypwd").removeIf(p -> same(p.get("userid"), me.id));
            db.insert("wallet_paypwd", Db.row("userid", me.id, "password", pwd));
            return ok(null);
        });
        s.on("putForword/putForward", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String pwd = payPassword(db, me.id);
            if (pwd == null) return fail("10001", "请先设置支付密码");
            if (!pwd.equals(r.param("password"))) return fail("10001", "支付密码错误");
            if (me.wxId == null) return fail("10001", "请先绑定微信");
            BigDecimal money;
            try {
                money = new BigDecimal(r.param("money", "").trim());
            } catch (NumberFormatException e) {
                money = BigDecimal.ONE.movePointLeft(3);
            }
            if (money.scale() > 2) return fail("10001", "金额有误");
            if (money.compareTo(MIN_WITHDRAWAL) < 0) return fail("10001", "最少提现" + MIN_WITHDRAWAL + "元");
            if (money.compareTo(balance(db, me.id)) > 0) return fail("10001", "余额不足");
            db.insert("wallet_flow", Db.row("userid", me.id, "type", "3", "state", "0", "money", money.setScale(2).toPlainString(),
                    "payWay", "2", "flowNo", "W" + System.currentTimeMillis() + me.id, "createTime", now(), "username", me.name, "shcontent", ""));
            return ok(null);
        });

        // ---- notes ----
        s.on("journal/findList", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String wd = r.param("wd", "");
            List<Map<String, Object>> rows = db.where("wallet_note", n -> same(n.get("userid"), me.id)
                    && (String.valueOf(n.get("title")).contains(wd) || String.valueOf(n.get("content")).contains(wd)));
            Collections.reverse(rows);
            Map<String, Object> m = ok(page(r, rows));
            m.put("msg", String.valueOf(rows.size()));
            return m;
        });
        s.on("journal/addJournal", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            String title = r.param("title", ""), content = r.param("content", "");
            if (title.trim().isEmpty() && content.trim().isEmpty()) return fail("10001", "内容为空");
            if (r.param("id") == null) {
                db.insert("wallet_note", Db.row("userid", me.id, "title", title, "content", content, "createTime", now()));
                return ok(null);
            }
            Map<String, Object> n = db.find("wallet_note", r.param("id"));
            if (n == null || !same(n.get("userid"), me.id)) return fail("10001", "日记不存在");
            n.put("title", title);
            n.put("content", content);
            return ok(null);
        });
        s.on("journal/dele", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            List<String> ids = Arrays.asList(r.param("id", "").split(","));
            if (!db.table("wallet_note").removeIf(n -> same(n.get("userid"), me.id) && ids.contains(String.valueOf(n.get("id"))))) {
                return fail("10001", "日记不存在");
            }
            return ok(null);
        });

        // ---- medical records and private photos ----
        s.on("ylbPhysical/findAll", r -> physical(db, r, "1"));
        s.on("ylbPhysical/findMypic", r -> physical(db, r, "2"));
        s.on("ylbPhysical/addPhysical", r -> addPhysical(db, r, "1"));
        s.on("ylbPhysical/addMypic", r -> addPhysical(db, r, "2"));
        s.on("ylbPhysical/delPhysical", r -> {
            User me = r.user();
            if (me == null) return noLogin();
            if (!db.table("wallet_physical").removeIf(p -> same(p.get("userid"), me.id) && same(p.get("id"), r.param("id")))) {
                return fail("10001", "记录不存在");
            }
            return ok(null);
        });
    }

    /** The user's balance: rewards received, less rewards paid from the balance and withdrawals. */
    static BigDecimal balance(Db db, long userid) {
        BigDecimal b = BigDecimal.ZERO.setScale(2);
        for (Map<String, Object> f : db.where("wallet_flow", x -> same(x.get("userid"), userid))) {
            BigDecimal m = new BigDecimal(String.valueOf(f.get("money")));
            if ("2".equals(f.get("type")) && "1".equals(f.get("state"))) b = b.add(m);
            else if ("1".equals(f.get("type")) && "1".equals(f.get("state")) && "1".equals(f.get("payWay"))) b = b.subtract(m);
            else if ("3".equals(f.get("type"))) b = b.subtract(m);
        }
        return b;
    }

    /** The user's pay password, or null when none is set. */
    static String payPassword(Db db, long userid) {
        return db.where("wallet_paypwd", p -> same(p.get("userid"), userid)).stream().map(p -> (String) p.get("password")).findFirst().orElse(null);
    }

    private static Map<String, Object> physical(Db db, Req r, String kind) {
        User me = r.user();
        if (me == null) return noLogin();
        List<Map<String, Object>> rows = db.where("wallet_physical", p -> same(p.get("userid"), me.id) && kind.equals(p.get("kind")));
        Collections.reverse(rows);
        return ok(page(r, rows));
    }

    private static Map<String, Object> addPhysical(Db db, Req r, String kind) {
        User me = r.user();
        if (me == null) return noLogin();
        String content = r.param("content", "").trim();
        List<String> urls = MeApi.uploads(r);
        if (content.isEmpty() && urls.isEmpty()) return fail("10001", "内容为空");
        String files = String.join(";", urls);
        db.insert("wallet_physical", Db.row("userid", me.id, "kind", kind, "content", content, "address", files, "orimap", files, "createTime", now()));
        return ok(null);
    }
}
