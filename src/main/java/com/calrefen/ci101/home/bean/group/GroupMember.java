/*
 * Group member row for a multi-type list adapter, where the isOwn string decides the view type.
 */
package com.calrefen.ci101.home.bean.group;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class GroupMember implements MultiItemEntity, Serializable {

    public long id;
    public long userid;
    public String username;
    public String userhead;
    public String isAuthen;

    public String isOwn;


    @Override
    public int getItemType() {

        // A null or empty isOwn maps to type 2. Otherwise the string is parsed, so "1" gives 1 and
        // a non-numeric value throws NumberFormatException.
        if(TextUtils.isEmpty(isOwn)){

            return 2;
        }
        return  Integer.parseInt(isOwn);
    }
}
