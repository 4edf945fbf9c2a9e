/*
 * Serializable data holder for a posted advertisement, with nearly every value kept as a string.
 * Its two getters pass username and content through Tools.unicode2String before returning them.
 */
package com.calrefen.ci101.advertisement.bean;

import android.text.TextUtils;

import com.calrefen.ci101.util.Tools;

import java.io.Serializable;

public class Advertise implements Serializable {
    public long id;
    public long userid;
    public String userhead;
    public String createtime;
    public String islike;
    public String cname;
    public String type;
    public String urls;
    public String coverurl;
    public String content;
    public String state;
    public String cphone;
    public String username;
    public String isAuthen;
    public String caddr;
    public String viewnum;
    public String likenum;
    public String comnum;
    public String orimap;
    public String videolenth;
    public String hotsort;
    public String report;
    public String isreport;
    public String reson;
    public String labelname;
    public String title;
    public String isfans;
    public String closecon;


    public String getUsername() {
        // Returns an empty string for a null or empty username instead of passing it to the
        // converter.
        if (TextUtils.isEmpty(username))return "";
        return Tools.unicode2String(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }
    public String getContent() {
        // Unlike getUsername, this passes content to the converter with no empty check.
        return Tools.unicode2String(content);
    }

}
