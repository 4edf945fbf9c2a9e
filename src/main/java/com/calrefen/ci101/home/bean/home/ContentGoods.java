/*
 * Product card record with title, price, old price, image and product id. The no-argument
 * constructor leaves the strings null and productsid 0.
 */
package com.calrefen.ci101.home.bean.home;

public class ContentGoods {

    public String title;
    public String price;
    public String oldPrice;
    public String img;
    public long productsid;

    public ContentGoods(){

    }

    public ContentGoods(String title, String price, String oldPrice, String img, long productsid) {
        this.title = title;
        this.price = price;
        this.oldPrice = oldPrice;
        this.img = img;
        this.productsid = productsid;
    }
}
