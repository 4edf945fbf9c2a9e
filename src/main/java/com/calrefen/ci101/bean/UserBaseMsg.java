/*
 * Serializable user profile with most values kept as strings. getName passes the stored name
 * through Tools.unicode2String, and authen is true only when isAuthen is exactly "1", so null or
 * any other value means not verified.
 */
package com.calrefen.ci101.bean;

import com.calrefen.ci101.util.Tools;

import java.io.Serializable;

public class UserBaseMsg implements Serializable {
    public String authenInfo;
    public String birth;
    public String gznum;
    public String head;
    public String headorimap;
    public long id;
    public String isAuthen;
    public String islike;
    public String labelsort;
    public String likenum;
    public String likenumall;
    public String name;// UNICODE
    public String phone;
    public String sex;
    public String sharenum;
    public String state;
    public String token;
    public String viewnumall;

    public String getName() {
        return Tools.unicode2String(name);
    }

    public boolean authen() {
        return "1".equals(isAuthen);
    }
}
