/*
 * Serializable record holding a user's id, name, head image, like count and content text;
 * getUsername returns an empty string when username is empty and otherwise passes it through
 * Tools.unicode2String.
 */
package com.calrefen.ci101.bean;

import android.text.TextUtils;

import com.calrefen.ci101.util.Tools;

import java.io.Serializable;

public class Inroad implements Serializable{
    public String isAuthen;
    public String islike;
    public String likenum;
    public String recontent;
    public String userhead;
    public long userid;
    public String username;

    public String getUsername() {
        if(TextUtils.isEmpty(username))return "";
        return Tools.unicode2String(username);
    }
}
