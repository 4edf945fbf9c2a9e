/*
 * Plain user entry with id, name, head image, like state and like count.
 */
package com.calrefen.ci101.users.bean;

import com.calrefen.ci101.util.Tools;

public class StarUser {
    public long id;
    public String userName;
    public String userHead;
    public String islike;
    public String likesnum;
    public String isAuthen;
    public StarUser() {
    }

    public StarUser(String userName, String likesnum, String userHead) {
        this.userName = userName;
        this.userHead = userHead;
        this.likesnum = likesnum;
    }

    /**
     * Decodes the stored name through Tools.unicode2String; reading userName directly bypasses
     * this.
     */
    public String getUserName() {
        return Tools.unicode2String(userName);
    }
}
