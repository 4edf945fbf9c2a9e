/*
 * Integer codes placed in EventMessage.MessageType so that EventBus subscribers can tell events
 * apart. Each code is begin plus an offset, giving 1001 to 1038 with 1012 left unassigned.
 */
package com.calrefen.ci101.util;

public class EventConstant {
    /**
     * Because begin is not final, none of these codes is a compile-time constant, so they cannot
     * be used as switch case labels and must be compared with if statements.
     */
    private static int begin = 1000;
    public static int SEARCH =begin+1;
    public static int ADDCOMMENTSUCCESS=begin+2;
    public static int LIKE=begin+3;//发表点赞
    public static int STAR=begin+4;//收藏电影
    public static int SHOWLIKE=begin+5;//显示发表点赞
    /**
     * ContextUtil posts this with false whenever the token changes, and with true when a push
     * message restores the user.
     */
    public static int LOGIN=begin+6;
    public static int RANKCHANGED=begin+7;
    /**
     * ContextUtil posts this with true, together with LOGIN false, whenever the token changes.
     */
    public static int USERINFOR=begin+8;
    public static int TVSHOWADDCOMMENTSUCCESS=begin+9;
    public static int CLICKHOME=begin+10;
    public static int NEWUSERMSG=begin+11;
    public static int MSGCHANGE=begin+13;
    public static int NEWGROUPMSG=begin+14;
    public static int SHARESUC=begin+15;
    public static int CLICKSEARCH=begin+16;
    public static int CLICKPULISH=begin+17;
    public static int REWARDSUC=begin+18;
    public static int TAKEMONEYSUC=begin+19;
    public static int NOTECHANGE=begin+20;
    public static int NEWUNREAD=begin+21;
    public static int ADDMEMBERSUC=begin+22;
    public static int DELMEMBERSUC=begin+23;
    public static int DEGROUPSUC=begin+24;
    public static int BACKFRIEND=begin+25;  //需要收到推送转变朋友圈消息
    public static final int REFRESHORDER=begin+26;//重新获得订单
    public static final int PAYSUC=begin+27;
    public static int GOSHOP=begin+28;
    public static int GOSHOPTOP=begin+29;
    public static int GOSHOP1=begin+30;
    public static int GOSHOP1TOP=begin+31;
    public static int CLOSEORDER=begin+32;
    public static final int CLICKTHREE=begin+33;
    public static final int SHOWDIALOG=begin+34;
    public static final int ADDTOPICSUC=begin+35;
    public static final int ADDTOPIC=begin+36;
    public static int GROUPMSGCHANGE=begin+37;
    public static final int TOPICCHANGE=begin+38;

}
