/*
 * Serializable holder for an order placed with one shop. It holds the shop's contact fields, the
 * total, payment, logistics and delivery data, and its goods lines in list. ordersFlag is an int
 * status code, and every time field stays a string as received.
 */
package com.calrefen.ci101.shop.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
    public long id;
    public long shopsId;
    public String shopsName;
    public String shopsAddr;
    public String shopsQq;
    public String shopsPhone;
    public String createTime;
    public double toprice;
    public String orderNum;
    public String gNum;
    public String removeReason;
    public String logisticsName;
    public String logisticsNumber;
    public String logisticsType;
    public String payway;
    public int ordersFlag;
    public ArrayList<OrderGoods> list;
    public String payTime;
    public String userBzsm;
    public String shippingName;
    public String shippingPhone;
    public String address;
    public String confirmTime;
    public String deliveryTime;
}
