/*
 * Serializable conversation summary: the other party's id, name, head image and verified flag,
 * plus the latest content, time and unread flag, with getters and setters for each field.
 */
package com.calrefen.ci101.users.bean;

import java.io.Serializable;

public class MessageList implements Serializable {
    /**
     * A fixed serialization UID stops Java from deriving one from the class shape, so adding a
     * field does not alone break reading older serialized instances.
     */
    public static final long serialVersionUID = 1L;
    public long id;         //ID
    public String content;  //消息体
    public long toid;       //对方id
    public String tname;    //对方名字
    public String thead;//对方头像
    public String isAuthen;//v标识
    public String createtime;//创建时间
    /**
     * The flag is an int instead of a boolean, so any value other than the two documented ones
     * passes through unchecked.
     */
    public int unread;//是否有新的显示为0否1是
    public long userid;//我的id这里可以不用

    /**
     * isAuthen comes last in the parameter list though it is declared before createtime, so
     * arguments must follow this order, not the field order.
     */
    public MessageList(long id, String content, long toid, String tname, String thead, String createtime, int unread, long userid, String isAuthen) {
        this.id = id;
        this.content = content;
        this.toid = toid;
        this.tname = tname;
        this.thead = thead;
        this.createtime = createtime;
        this.unread = unread;
        this.userid = userid;
        this.isAuthen = isAuthen;
    }

    public MessageList() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getToid() {
        return toid;
    }

    public void setToid(long toid) {
        this.toid = toid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getThead() {
        return thead;
    }

    public void setThead(String thead) {
        this.thead = thead;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getIsAuthen() {
        return isAuthen;
    }

    public void setIsAuthen(String isAuthen) {
        this.isAuthen = isAuthen;
    }
}
