/*
 * Public-field holder for one banner entry, linked to goods through goodsId.
 */
package com.calrefen.ci101.shop.bean;

public class Banner {
    public long id;
    public String type;
    public String url;
    public String address;
    public String intro;
    public long goodsId;
}
