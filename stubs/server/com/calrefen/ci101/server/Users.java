// Part of the replacement backend server (see ApiServer): the accounts, their tokens, the SMS codes that
// the server "sends" (the SMS gateway is an outside service: each code is kept and printed) and the
// WeChat/QQ bindings.
package com.calrefen.ci101.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Users {
    /** An account, with the fields of the app's UserBaseMsg (name Unicode-escaped as the app sends it). */
    public static class User {
        public long id;
        public String name, phone, head = "", headorimap = "", sex = "", birth = "", token;
        public String state = "0", isAuthen = "2", authenInfo = "", labelsort = "";
        public String gznum = "0", likenum = "0", likenumall = "0", sharenum = "0", viewnumall = "0", islike = "0";
        transient String pword, inviCode, wxId, qqId;
        transient boolean banned;
        transient String type = "1";
    }

    private final ApiServer server;
    public final List<User> all = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** The last code sent for each "phone/type"; tests read it from here. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    Users(ApiServer server) {
        this.server = server;
    }

    public User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public User byPhone(String phone) {
        for (User u : all) if (u.phone != null && u.phone.equals(phone)) return u;
        return null;
    }

    public User byId(long id) {
        for (User u : all) if (u.id == id) return u;
        return null;
    }

    public User create(String phone, String pword, String name) {
        User u = new User();
        u.id = server.nextId();
        u.phone = phone;
        u.pword = pword;
        u.name = name;
        all.add(u);
        return u;
    }

    /** A new token for the user; earlier tokens stay valid. */
    public String login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return u.token;
    }

    public void ban(User u, boolean banned) {
        u.banned = banned;
        u.state = banned ? "1" : "0";
    }

    public boolean isBanned(User u) {
        return u.banned;
    }

    /** "Sends" an SMS code: keeps it and prints it on the console. */
    public String sendCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + type, code);
        System.out.println("[sms] " + phone + " type " + type + ": " + code);
        return code;
    }

    /** Whether code is the last one sent to the phone (for any of the given types); a used code is spent. */
    public boolean checkCode(String phone, String code, String... types) {
        for (String t : types) {
            String sent = smsCodes.get(phone + "/" + t);
            if (sent != null && sent.equals(code)) {
                smsCodes.remove(phone + "/" + t);
                return true;
            }
        }
        return false;
    }
}
