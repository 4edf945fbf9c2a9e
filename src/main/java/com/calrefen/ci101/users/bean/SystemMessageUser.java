/*
 * Plain user-originated message: sender details, content, linked item and read state.
 */
package com.calrefen.ci101.users.bean;

public class SystemMessageUser {
    public long fromId;
    public String fromName;
    public String infoContent;
    public String isAuthen;
    public String fromHead;
    public int type;
    public String createTime;
    public String isRead;
    public long infoId;
    public String infoPic;
    public String nread;
    public String yread;
    public String toInfo;
    public long id;
}
