package com.calrefen.ci101.users.bean;

/**
 * money, type and payWay are Strings and need parsing before arithmetic or numeric comparison.
 */
public class TradingDetail {
    public String flowNo;     //支付宝的订单号
    public String username;     //参见用户表字段
    public String state;        //Success成功
    public String createTime;   //流水创建时间
    public String money;
    public String type;         //=1微信 2支付宝
    public String payWay;       //=Buy购买Charge充值
    public String shcontent;    //参见用户表字段
    public long id;             //参见用户表字段
    public long userid;         //参见用户表字段
    public long shareid;        //参见用户表字段
}
