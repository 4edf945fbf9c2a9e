/*
 * Serializable record of one user's like, with counts and flags as strings; getUserName returns
 * the name after Tools.unicode2String conversion.
 */
package com.calrefen.ci101.home.bean.home;

import com.calrefen.ci101.util.Tools;

import java.io.Serializable;

public class Like implements Serializable {

    public long id;
    public long userid;
    public String username;
    public String userhead;
    public String isAuthen;
    public String islike;
    public String likenum;


    public String getUserName(){

        return Tools.unicode2String(username);
    }

}
