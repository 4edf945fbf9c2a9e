/*
 * Wraps one search hit of any kind so a single multi-item list can hold users, list items, shows
 * and goods. Each constructor stores one payload, copies its id and records the item type that
 * getItemType reports.
 */
package com.calrefen.ci101.search.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.shop.bean.MainGoods;
import com.calrefen.ci101.tvShow.bean.Show;

public class Search implements MultiItemEntity {
    /**
     * The four values getItemType can return; MultiItemEntity consumers pick a row layout by this
     * value, and nothing checks that it matches the stored payload.
     */
    public static final int USER = 0;//用户
    public static final int TVSHOW = 1;//节目单
    public static final int MAIN = 2;//主题
    public static final int GOODS = 3;//商品
    public ListItem main;
    public Show show;
    public SearchUser user;
    public MainGoods goods;
    public long id;
    private int itemType;


    public Search(MainGoods goods, int itemType) {
        this.id = goods.id;
        this.goods = goods;
        this.itemType = itemType;
    }

    public Search(Show show, int itemType) {
        this.id = show.id;
        this.show = show;
        this.itemType = itemType;
    }

    /**
     * Sets only the item type, so id stays 0 and every payload field stays null.
     */
    public Search(int tvshow) {
        this.itemType = tvshow;
    }

    /**
     * Unlike the goods and show constructors, this one and the next take the type first and the
     * payload second.
     */
    public Search(int user, SearchUser searchUser) {
        this.id = searchUser.id;
        this.itemType = user;
        this.user = searchUser;
    }

    public Search(int user, ListItem itemModel) {
        this.id = itemModel.id;
        this.itemType = user;
        this.main = itemModel;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
