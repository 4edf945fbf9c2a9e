/*
 * Group user record whose getUserName returns the stored name after Tools.unicode2String
 * conversion; the other fields are read directly.
 */
package com.calrefen.ci101.home.bean.group;

import com.calrefen.ci101.util.Tools;

public class GroupUser {

    public long id;
    public String userName;
    public String userHead;
    public String isAuthen;
    public String likesnum;

    public String getUserName() {
        return Tools.unicode2String(userName);
    }
}
