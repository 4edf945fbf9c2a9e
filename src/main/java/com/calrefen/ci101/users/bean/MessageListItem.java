/*
 * Plain data holder with a nullable Long id, two account ids, a content string and a creation time
 * kept as text, exposed through matching getters and setters and an all-fields constructor.
 */
package com.calrefen.ci101.users.bean;

/**
 * A stored chat-list item (table MESSAGE_LIST_ITEM) of the conversation with fromid, owned by
 * userid.
 */
public class MessageListItem {
    /**
     * A boxed Long, so an item can carry a null id before it has been given one.
     */
    private Long id;
    private long fromid;
    private long userid;
    private String content;
    /**
     * Stored as a string, unparsed; its format is whatever the caller sets.
     */
    private String createtime;

    public MessageListItem(Long id, long fromid, long userid, String content, String createtime) {
        this.id = id;
        this.fromid = fromid;
        this.userid = userid;
        this.content = content;
        this.createtime = createtime;
    }

    public MessageListItem() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFromid() {
        return fromid;
    }

    public void setFromid(long fromid) {
        this.fromid = fromid;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
