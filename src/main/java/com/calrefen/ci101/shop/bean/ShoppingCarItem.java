/*
 * Wraps cart data for a sectioned list. Header rows carry the shop fields such as shopsId and
 * shopsName, and body rows wrap a single ShopCarGoods. isSelect and selectNum start at false and
 * zero, for counting selections in the list.
 */
package com.calrefen.ci101.shop.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;
import java.util.List;

public class ShoppingCarItem extends SectionEntity<ShopCarGoods> implements Serializable {

    public boolean isSelect=false;
    public long shopsId;
    public String shopsName;
    public long id;
    public String shopsHead;
    public List<Integer> goods;
    public int selectNum=0;
    public int shopPos;
    public ShoppingCarItem(ShopCarGoods shopCarGoods) {
        super(shopCarGoods);
    }
    /**
     * Header constructor: the string becomes the section title, and no ShopCarGoods is attached.
     */
    public ShoppingCarItem(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
