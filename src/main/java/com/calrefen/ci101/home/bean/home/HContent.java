/*
 * Content item record whose counts and flags are strings; only username and content have
 * converting getters.
 */
package com.calrefen.ci101.home.bean.home;

import android.text.TextUtils;

import com.calrefen.ci101.util.Tools;

public class HContent {

    public String authenInfo;
    public String gznum;
    public String urls;
    public String isAuthen;
    public long id;
    public String viewnumall;
    public String islike;
    public long userid;
    public String content;
    public String username;
    public String type;
    public String likenumall;
    public String headorimap;
    public String likenum;
    public String sharenum;
    public String labelsort;
    public String videolenth;
    public String userhead;


    /**
     * A null or empty name returns "" without calling the converter. getContent below has no such
     * check and passes content to Tools.unicode2String as it is.
     */
    public String getUsername() {
        if(TextUtils.isEmpty(username)){
            return "";
        }else {
            return Tools.unicode2String(username);
        }
    }

    public String getContent() {
        return Tools.unicode2String(content);
    }
}
