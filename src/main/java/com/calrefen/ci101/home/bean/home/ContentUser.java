/*
 * User card record; getUsername converts the stored name with Tools.unicode2String.
 */
package com.calrefen.ci101.home.bean.home;

import com.calrefen.ci101.util.Tools;

public class ContentUser {

    public long userid;
    public String userhead;
    public String username;
    public String islike;
    public String recontent;
    public String isAuthen;

    public String getUsername() {
        return Tools.unicode2String(username);
    }

    public ContentUser(){

    }

    /**
     * The boxed Long userid is unboxed into a primitive field, so passing null throws
     * NullPointerException; isAuthen is left null.
     */
    public ContentUser(Long userid, String username,String userhead,String recontent,String islike) {

        this.userid = userid;
        this.username = username;
        this.userhead = userhead;
        this.recontent = recontent;
        this.islike = islike;
    }
}
