/*
 * Holds one goods card for the shop home list; ShopAdapter reads its image address, name, price
 * and rate.
 */
package com.calrefen.ci101.shop.bean;

public class MainGoods {
    public long id;
    public double price;
    public String gName;
    public String farete;
    public String type;
    public String url;
    public String address;
    public int sort;
    public long goodsId;
}
