/*
 * Serializable record for one content list entry, carrying author, counts, media and flags, mostly
 * as strings, plus the list of likes. Only username and content have getters and setters that
 * involve conversion; every other field is read and written directly.
 */
package com.calrefen.ci101.home.bean.home;

import android.text.TextUtils;

import com.calrefen.ci101.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class ListItem implements Serializable {

    public String isAuthen;
    public long id;
    public String closecon;
    public String labelname;
    public long userid;
    public String isprivacy;
    public String username;
    public String userfans;
    public String createtime;
    public String isfans;
    public String islike;
    public String content;
    public String type;
    public String gtype;
    public String state;
    public String orimap;
    public String title;
    public String likenum;
    public String comnum;
    public String viewnum;
    public String forwnum;
    public String giftnum;
    public String urls;
    public String userhead;
    public String img;
    public String coverurl;
    public String videolenth;
    public long labelid;
    public String remoney;
    public String hotsort;
    public String isgift;   //  礼物是否已经领取
    public String otype;
    public String size;
    public String isgroup;

    /**
     * No constructor fills this list, so it stays null until assigned from outside.
     */
    public ArrayList<Like> listlike;
    public int rownum;

    public ListItem(){

    }

    /**
     * Sets nineteen fields; the rest, including img, title, labelid, rownum and listlike, keep
     * their defaults of null or 0. Adjacent arguments share types, such as id and userid, so the
     * call must match this order exactly.
     */
    public ListItem( long id, long userid, String username, String userfans, String createtime,
                    String isfans, String islike, String content,
                    String type, String likenum, String comnum,
                    String viewnum, String urls, String userhead,
                    String coverurl, String videolenth, String closecon,
                    String labelname,String isprivacy) {
        this.id = id;
        this.userid = userid;
        this.username = username;
        this.userfans = userfans;
        this.createtime = createtime;
        this.isfans = isfans;
        this.islike = islike;
        this.content = content;
        this.type = type;
        this.likenum = likenum;
        this.comnum = comnum;
        this.viewnum = viewnum;
        this.urls = urls;
        this.userhead = userhead;
        this.coverurl = coverurl;
        this.videolenth = videolenth;
        this.closecon = closecon;
        this.labelname = labelname;
        this.isprivacy = isprivacy;
    }

    /**
     * A null or empty name gives "" rather than reaching the converter. Any other stored value is
     * passed through Tools.unicode2String on every call.
     */
    public String getUsername() {
        if(TextUtils.isEmpty(username)){
            return "";
        }else {
            return Tools.unicode2String(username);
        }
    }

    /**
     * Stores the raw string; conversion happens only when read, so getUsername returns the
     * converted form of what is set here.
     */
    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * Unlike getUsername, there is no empty check, so a null content goes straight to
     * Tools.unicode2String.
     */
    public String getContent() {
        return Tools.unicode2String(content);
    }

    public void setContent(String content) {
        this.content = content;
    }
}
