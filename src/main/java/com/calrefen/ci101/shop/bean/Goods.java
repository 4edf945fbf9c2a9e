/*
 * Serializable holder for a goods detail: product fields, the selling shop's contact fields and a
 * single preview comment in the com-prefixed fields. Counts such as commentnum and salenum, and
 * the rate farete, are kept as strings rather than numbers.
 */
package com.calrefen.ci101.shop.bean;

import java.io.Serializable;

public class Goods implements Serializable{
    public long id;
    public String gName;
    public String address;
    public double price;
    public double oriprice;
    public String comaddress;
    public String comuserhead;
    public String farete;
    public long shopsid;
    public String shopshead;
    public String shopsname;
    public String shopsphone;
    public String shopsqq;
    public String spec;
    public String commentnum;
    public String comusername;
    public String salenum;
    public String cominfo;
    public long comuserid;
    public String gInfo;
    public String ispraise;
}
