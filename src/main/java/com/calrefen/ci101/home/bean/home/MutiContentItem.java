/*
 * One entry in a mixed feed, where type holds one of the constants below and getItemType returns
 * it as the adapter's view type. Payloads sit in separate fields such as listItem, label, goods,
 * contents and datings. Each constructor fills at most two of them and leaves the rest null until
 * they are assigned.
 */
package com.calrefen.ci101.home.bean.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrefen.ci101.shop.bean.Banner;

import java.util.List;

public class MutiContentItem implements MultiItemEntity {

    /**
     * Codes 0 to 14 run consecutively while TOPOFF stands apart at 100. Each must stay distinct
     * because getItemType hands it to the adapter as the view type.
     */
    public static final int LISTITEM = 0;
    public static final int LABEL = 1;
    public static final int USER = 2;
    public static final int RANK = 3;
    public static final int GOODS = 4;
    public static final int AD = 5;
    public static final int HISRANK = 6;
    public static final int CONTENT = 7;
    public static final int TOPRANK = 8;
    public static final int TOPFRIEND = 9;
    public static final int TOPSTARTUSER = 10;
    public static final int SMALLCONTENT = 11;
    public static final int TOPIC = 12;
    public static final int BANNER = 13;
    public static final int DATING = 14;

    public static final int TOPOFF= 100;


    public int type;

    public ListItem listItem;

    public List<Banner> banners;

    public List<ContentLabel> label;

    public List<ContentUser> users;

    public List<ContentGoods> goods;

    public List<ContentRanks> ranks;

    public ContentAds ads;

    public List<HContent> contents;

    public List<ListItem> smallcontents;

    public List<ContentDating> datings;


    public String adname;
    public String stype;


    public MutiContentItem(int type,ListItem listItem) {
        this.type = type;
        this.listItem = listItem;
    }

    /**
     * Fills both labels and goods for one entry; all other payloads stay null.
     */
    public MutiContentItem(int type,List<ContentLabel> label,List<ContentGoods> goods){

        this.type = type;
        this.label = label;
        this.goods = goods;
    }

    /**
     * Sets only the type; payload fields are assigned afterwards.
     */
    public MutiContentItem(int type) {
        this.type = type;
    }





    @Override
    public int getItemType() {
        return type;
    }


}
