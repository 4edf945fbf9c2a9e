/*
 * Holds one refund request for an order: reason, refund contact and address, refusal reason,
 * return express data, amount and the goods lines involved. Unlike Order and OrderGoods, it does
 * not implement Serializable.
 */
package com.calrefen.ci101.shop.bean;

import java.util.List;

public class RefundDetail {
    public long id;
    public long orderId;
    public String refundNo;

    public String reson;

    public String refundUser;

    public String refundPhone;
    public String refundAddress;
    public String refuseReson;
    public String expressNo;
    public double money;
    public String info;
    public String expressCompany;

    public String expressAddress;
    public String createTime;

    public int ordersFlag;
    public String address;

    public List<OrderGoods> list;
}
