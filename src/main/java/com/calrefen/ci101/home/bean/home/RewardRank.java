/*
 * Reward ranking row for a multi-type list. itemType, normally WEEK (1) or ALL (2), is returned as
 * the view type and defaults to 0 if never set.
 */
package com.calrefen.ci101.home.bean.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RewardRank implements MultiItemEntity {

    public static final int WEEK = 1;
    public static final int ALL = 2;

    public int itemType;
    public long id;
    public long userid;
    public int rownum;
    public String type;
    public String content;
    public String address;
    public String money;
    public String username;
    public String userhead;


    @Override
    public int getItemType() {
        return itemType;
    }
}
