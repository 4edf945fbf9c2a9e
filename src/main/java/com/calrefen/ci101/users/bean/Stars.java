/*
 * Serializable multi-type list entry holding either a StarUser or a ListItem, chosen by type,
 * which getItemType returns to the adapter.
 */
package com.calrefen.ci101.users.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrefen.ci101.home.bean.home.ListItem;

import java.io.Serializable;

public class Stars implements Serializable, MultiItemEntity {
    public static final int USER = 1;
    public static final int LISTITEM = 2;
    public StarUser user;//用户
    public ListItem listItem;//分享、活动、广告

    public int type;

    public Stars() {
    }

    /**
     * Both payloads are accepted as given; callers pass null for the one that type does not use.
     */
    public Stars(int type, StarUser user, ListItem listItem) {
        this.type = type;
        this.user = user;
        this.listItem = listItem;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
