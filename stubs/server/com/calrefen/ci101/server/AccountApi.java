// Part of the replacement backend server (see ApiServer): the account endpoints under ylbUser/.
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.Users.User;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calrefen.ci101.server.ApiServer.fail;
import static com.calrefen.ci101.server.ApiServer.ok;

// Tables: "account_authen" = official account types (id, name; seeded: the app cannot make them),
// "account_official" = the type (gtype) each official account registered with.
class AccountApi {
    static void register(ApiServer s) {
        Users users = s.users;
        for (String name : new String[]{"媒体", "企业", "政府机构", "其他组织"}) s.db.insert("account_authen", Db.row("name", name));
        s.on("ylbShare/Authen", r -> ok(s.db.table("account_authen")));
        s.on("ylbUser/addsms", r -> {
            String phone = r.param("phone", ""), type = r.param("type", "1");
            User u = users.byPhone(phone);
            if (phone.isEmpty()) return fail("10001", "手机号为空");
            if (u != null && users.isBanned(u) && !type.equals("1")) return fail("10029", "该账号已被封禁");
            if (type.equals("1") && u != null) return fail("10004", "该手机号已注册");
            if ((type.equals("2") || type.equals("3") || type.equals("8")) && u == null) return fail("10010", "该手机号未注册");
            if (type.equals("5") && u != null && u.wxId != null) return fail("10012", "该手机号已绑定微信");
            if (type.equals("4") && u != null && u.qqId != null) return fail("10012", "该手机号已绑定QQ");
            users.sendCode(phone, type);
            return ok(null);
        });
        s.on("ylbUser/sign", r -> {
            String phone = r.param("phone", "");
            if (users.byPhone(phone) != null) return fail("10004", "该手机号已注册");
            if (!users.checkCode(phone, r.param("smscode", ""), "1")) return fail("10009", "验证码错误");
            User u = users.create(phone, r.param("pword", ""), r.param("name", phone));
            u.inviCode = r.param("inviCode");
            if ("2".equals(r.param("type"))) {
                u.type = "2";
                u.isAuthen = "1";
                u.authenInfo = r.param("authenInfo", "");
                s.db.insert("account_official", Db.row("userid", u.id, "gtype", r.param("gtype", "")));
                List<String> head = r.saveFiles("headfile");
                // the only file of this form, whatever part name ApiServer's multipart parser gave it
                if (head.isEmpty()) r.files.values().forEach(l -> l.forEach(f -> head.add(s.store(f))));
                if (!head.isEmpty()) u.head = u.headorimap = head.get(0);
            }
            return token(users, u);
        });
        s.on("ylbUser/login", r -> {
            User u = users.byPhone(r.param("phone", ""));
            if (u == null || !u.pword.equals(r.param("pword"))) return fail("10001", "账号或密码错误");
            return token(users, u);
        });
        s.on("ylbUser/loginBysms", r -> {
            String phone = r.param("phone", "");
            User u = users.byPhone(phone);
            if (u == null) return fail("10010", "该手机号未注册");
            if (!users.checkCode(phone, r.param("smscode", ""), "2")) return fail("10009", "验证码错误");
            return token(users, u);
        });
        s.on("ylbUser/getuserbytoken", r -> {
            User u = r.user();
            if (u == null) return ApiServer.noLogin();
            if (users.isBanned(u)) return fail("10029", "该账号已被封禁");
            MeApi.counts(s, u);
            return ok(u);
        });
        s.on("ylbUser/upPassword", r -> {
            String phone = r.param("phone", "");
            User u = users.byPhone(phone);
            if (u == null) return fail("10021", "该手机号未注册");
            if (!users.checkCode(phone, r.param("code", ""), "3", "8")) return fail("10009", "验证码错误");
            u.pword = r.param("password", "");
            return ok(null);
        });
        // WeChat sign-in is an outside service: the code that WeChat hands the app stands for the WeChat account.
        // With "phone" (the signed-in user's, from Settings) an unbound WeChat/QQ account is bound to that user.
        s.on("ylbUser/wx", r -> social(users, r, r.param("code", ""), true));
        s.on("ylbUser/qq", r -> social(users, r, r.param("openId", ""), false));
        s.on("ylbUser/wxBinding", r -> bind(users, r, "5", r.param("code", ""), true));
        s.on("ylbUser/qqBinding", r -> bind(users, r, "4", r.param("openId", ""), false));
        s.on("ylbUser/isbin", r -> {
            User u = r.user();
            if (u == null) return ApiServer.noLogin();
            Map<String, String> m = new LinkedHashMap<>();
            m.put("iswx", u.wxId != null ? "1" : "0");
            m.put("isqq", u.qqId != null ? "1" : "0");
            return ok(m);
        });
        s.on("ylbUser/unbundling", r -> {
            User u = r.user();
            if (u == null) return ApiServer.noLogin();
            if ("1".equals(r.param("type"))) u.wxId = null;
            else u.qqId = null;
            return ok(null);
        });
    }

    private static Map<String, Object> token(Users users, User u) {
        if (users.isBanned(u)) return fail("10029", "该账号已被封禁");
        Map<String, Object> m = ok(null);
        m.put("token", users.login(u));
        return m;
    }

    private static Map<String, Object> social(Users users, ApiServer.Req r, String id, boolean wx) {
        if (id.isEmpty()) return fail("10001", "缺少账号");
        User bound = users.all.stream().filter(u -> id.equals(wx ? u.wxId : u.qqId)).findFirst().orElse(null);
        User me = r.param("phone") == null ? null : users.byPhone(r.param("phone"));
        if (me == null) return bound == null ? fail("10011", "请绑定手机号") : token(users, bound);
        if (bound != null && bound != me || bound == null && (wx ? me.wxId : me.qqId) != null) {
            return fail("10012", wx ? "该微信已绑定其他账号" : "该QQ已绑定其他账号");
        }
        if (wx) me.wxId = id;
        else me.qqId = id;
        return token(users, me);
    }

    private static Map<String, Object> bind(Users users, ApiServer.Req r, String type, String id, boolean wx) {
        String phone = r.param("phone", "");
        if (id.isEmpty()) return fail("10001", "缺少账号");
        if (!users.checkCode(phone, r.param("smscode", ""), type)) return fail("10009", "验证码错误");
        User u = users.byPhone(phone);
        if (u == null) {
            u = users.create(phone, "", r.param("name", phone));
            u.head = u.headorimap = r.param("head", "");
            u.inviCode = r.param("inviCode");
        }
        if (wx) u.wxId = id;
        else u.qqId = id;
        return token(users, u);
    }
}
