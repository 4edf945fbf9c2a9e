package com.calrefen.ci101.home.bean.group;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A group chat message, parsed by Gson from the server or built after sending, and stored per
 * local user (uid) in GROUP_MSG under a random uuid. Item type 3 is one's own message (right
 * layout), 1 someone else's.
 */
public class GroupMsg implements MultiItemEntity {
    public String uuid;
    public long id;             //服务器消息id
    public String itemType;
    public String msgType;
    public long gid;
    public String groupName;
    public String groupHead;
    public String uid;          //所属本地用户
    public String username;
    public String userhead;
    public String isAuthen;
    public String content;
    public String createTime;
    public String senderId;

    public GroupMsg() {
    }

    public GroupMsg(String uuid, long id, String itemType, String msgType, long gid, String groupName,
                    String groupHead, String uid, String username, String userhead, String isAuthen,
                    String content, String createTime, String senderId) {
        this.uuid = uuid;
        this.id = id;
        this.itemType = itemType;
        this.msgType = msgType;
        this.gid = gid;
        this.groupName = groupName;
        this.groupHead = groupHead;
        this.uid = uid;
        this.username = username;
        this.userhead = userhead;
        this.isAuthen = isAuthen;
        this.content = content;
        this.createTime = createTime;
        this.senderId = senderId;
    }

    /**
     * Decided by the sender when both ids are known, else by the stored itemType.
     */
    @Override
    public int getItemType() {
        if (senderId != null && uid != null) {
            return senderId.equals(uid) ? 3 : 1;
        }
        return "3".equals(itemType) ? 3 : 1;
    }

    public long getGid() {
        return gid;
    }

    public String getContent() {
        return content;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUsername() {
        return username;
    }
}
