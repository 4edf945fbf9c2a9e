package com.calrefen.ci101.home.bean.group;

/**
 * Summary row of one group (GROUP_MSG_LIST) for the local user userid: id is the group id, with
 * the latest content and time and the unread count.
 */
public class GroupMsgList {
    public String uuid;
    public long id;
    public String content;
    public String name;
    public String head;
    public String createTime;
    public int unread;
    public long userid;

    public GroupMsgList() {
    }

    public GroupMsgList(String uuid, long id, String content, String name, String head,
                        String createTime, int unread, long userid) {
        this.uuid = uuid;
        this.id = id;
        this.content = content;
        this.name = name;
        this.head = head;
        this.createTime = createTime;
        this.unread = unread;
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public int getUnread() {
        return unread;
    }
}
