/*
 * One reward entry with user id, name, head, money as a string, and row number.
 */
package com.calrefen.ci101.home.bean.home;

public class RewardRecord {

    public long userid;
    public String username;
    public String userhead;
    public String money;
    public int rownum;
}
