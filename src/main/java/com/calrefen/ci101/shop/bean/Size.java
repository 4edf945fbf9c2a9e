/*
 * Holds one spec option of a goods item, with its own price, original price, stock and image
 * address.
 */
package com.calrefen.ci101.shop.bean;

public class Size {
    public String spec;
    public double price;
    public int stock;
    public String address;
    public double oriprice;
    public long id;
}
