/*
 * Serializable comment row for a multi-type list. The type field is returned as the view type, and
 * getUsername converts the stored name with Tools.unicode2String.
 */
package com.calrefen.ci101.home.bean.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrefen.ci101.util.Tools;

import java.io.Serializable;

public class Comment implements Serializable,MultiItemEntity {

    public long id;
    public String username;
    public String userhead;
    public String isAuthen;
    public String commentinfo;
    public String createtime;
    public String comnum;
    public String likenum;
    public String hatenum;
    public String islike;
    public String ishate;
    public long userid;
    /**
     * Starts at 0, so a comment uses view type 0 until type is assigned.
     */
    public int type = 0;

    public String getUsername() {
        return Tools.unicode2String(username);
    }

    @Override
    public int getItemType() {
        return type;
    }
}
