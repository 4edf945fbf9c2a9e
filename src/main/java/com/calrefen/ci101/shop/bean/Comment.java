/*
 * Public-field holder for one goods comment. imgs starts as an empty list with room for three, so
 * it is not null unless it is overwritten.
 */
package com.calrefen.ci101.shop.bean;

import java.util.ArrayList;

public class Comment {
    public long id;
    public String orimap;
    public String userhead;
    public String username;
    public String address;
    public long userid;
    public String createTime;
    public String info;
    public String spec;
    public String isGood;
    public ArrayList<String> imgs = new ArrayList<>(3);
}
