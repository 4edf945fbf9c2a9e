package com.calrefen.ci101.rank.bean;

/**
 * An author on a ranking, parsed by Gson. Names and work titles arrive unicode-escaped.
 */
public class RankPeo {
    public long userid;
    public String username;
    public String userhead;
    public String sharenum;     //发布数
    public String likenum;      //总赞数
    public String userfans;     //粉丝数(数字串)
    public int isfans;          //0 未关注 1 已关注
    public String isAuthen;
    public String repreOneInfo; //代表作一标题
    public String repreTwoInfo;
    public long repreOneId;
    public long repreTwoId;
    public int rownum;          //名次
}
