/*
 * Ranking row for one user, with rank number, counts and flags kept as strings.
 */
package com.calrefen.ci101.home.bean.home;

public class ContentRanks {

    public String rownum;
    public Long userid;
    public String username;
    public String userhead;
    public String isfans;
    public String userfans;
    public String sharenum;
    public String likenum;
    public String isAuthen;


    /**
     * Sets every field except isAuthen, which stays null until assigned directly. userfans sits
     * between isfans and sharenum in the argument list.
     */
    public ContentRanks(String rownum, Long userid, String username, String userhead, String isfans,String userfans,String sharenum, String likenum) {
        this.rownum = rownum;
        this.userid = userid;
        this.username = username;
        this.userhead = userhead;
        this.isfans = isfans;
        this.userfans = userfans;
        this.sharenum = sharenum;
        this.likenum = likenum;
    }

    public ContentRanks(){

    }
}
