/*
 * Group topic chat message that the message-list library can render through IMessage. Values come
 * in through the long constructor or the setters and are read back through getters. Sender data is
 * held as three strings, rebuilt into a DefaultUser on each getFromUser call and copied back from
 * any IUser by setUserInfo. Status is kept as an int ordinal and converted to and from the
 * library's MessageStatus enum, and equality rests only on id.
 */
package com.calrefen.ci101.home.bean.home;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import com.calrefen.ci101.home.data.DefaultUser;
import com.calrefen.ci101.users.bean.MyMessage;

import java.util.HashMap;

public class CircleMessage implements IMessage {

    /**
     * Boxed so that null can mean no id; equals treats a null id as unequal to every other
     * message.
     */
    private Long id;

    /**
     * 包ID
     */
    private String packetId;

    /**
     * 序列号
     */
    private long sequence;

    /**
     * 发送用户
     */
    private String fromAccount;

    /**
     * 群ID
     */
    private long topicId;

    /**
     * 发送来源类型
     */
    private String fromResource;

    /**
     * 发送时间
     */
    private long timestamp;

    /**
     * 发送内容
     */
    private String text;

    /**
     * 时间
     */
    private String timeString;

    /**
     * 类型
     */
    private int type;

    /**
     * 消息状态
     */
    private int mMsgStatus;

    /**
     * 媒体文件路径
     */
    private String mediaFilePath;

    /**
     * 原始文件路径
     */
    private String oriFilePath;

    /**
     * 媒体播放时长
     */
    private long duration;


    private String topicName;
    private String topicHead;

    private String progress;

    /**
     * Sender id, name and avatar path are kept as strings; getFromUser and setUserInfo move them
     * to and from an IUser.
     */
    private String userid;
    private String username;
    private String userhead;
    public long belongid;
    public String isAuthen;

    /**
     * 组id
     */
    private long gid;

    /**
     * Only text and type are set here, so id and the sender fields are null until set. The status
     * int is 0, which maps to the enum's first constant.
     */
    public CircleMessage(String text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * Argument order matters because neighbours share types. For example, topicId and gid are both
     * long, and text and timeString are both String, so swapping them still compiles.
     */
    public CircleMessage(Long id, String packetId, long sequence, String fromAccount, long topicId,
                         long gid, String fromResource, long timestamp, String text, String timeString,
                         int type, int mMsgStatus, String mediaFilePath, String oriFilePath, long duration,
                         String topicName, String topicHead, String progress, String userid, String username, String userhead,
                         long belongid,String isAuthen) {
        this.id = id;
        this.packetId = packetId;
        this.sequence = sequence;
        this.fromAccount = fromAccount;
        this.topicId = topicId;
        this.gid = gid;
        this.fromResource = fromResource;
        this.timestamp = timestamp;
        this.text = text;
        this.timeString = timeString;
        this.type = type;
        this.mMsgStatus = mMsgStatus;
        this.mediaFilePath = mediaFilePath;
        this.oriFilePath = oriFilePath;
        this.duration = duration;
        this.topicName = topicName;
        this.topicHead = topicHead;
        this.progress = progress;
        this.userid = userid;
        this.username = username;
        this.userhead = userhead;
        this.belongid = belongid;
        this.isAuthen = isAuthen;
    }

    public CircleMessage() {
    }

    @Override
    public String getMsgId() {
        return packetId;
    }

    @Override
    public IUser getFromUser() {
        // Each call builds a new DefaultUser from the three sender strings, so changes to the
        // returned object never reach this message. Use setUserInfo or the setters instead.
        return new DefaultUser(userid, username, userhead);
    }


    /**
     * Copies id, avatar path and display name from the given user; a null info throws
     * NullPointerException.
     */
    public void setUserInfo(IUser info) {

        this.userid = info.getId();
        this.userhead = info.getAvatarFilePath();
        this.username = info.getDisplayName();

    }


    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    @Override
    public String getProgress() {
        return progress;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    @Override
    public String getTimeString() {
        return timeString;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Stores the ordinal, so the saved int depends on the declaration order of MessageStatus; a
     * null status throws NullPointerException.
     */
    public void setMessageStatus(MessageStatus status) {
        this.mMsgStatus = status.ordinal();
    }

    @Override
    public MessageStatus getMessageStatus() {

        // Linear search for the constant whose ordinal equals the stored int; a stored 0 returns
        // the first constant.
        for (MessageStatus status : MessageStatus.values()) {
            if (status.ordinal() == mMsgStatus) {
                return status;
            }
        }
        // Any int outside the enum's range, such as -1, is reported as SEND_FAILED.
        return MessageStatus.SEND_FAILED;


    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }


    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getMMsgStatus() {
        return mMsgStatus;
    }

    /**
     * Accepts any int without checking; getMessageStatus later maps out-of-range values to
     * SEND_FAILED.
     */
    public void setMMsgStatus(int mMsgStatus) {
        this.mMsgStatus = mMsgStatus;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserhead() {
        return userhead;
    }

    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }


    public long getBelongid() {
        return belongid;
    }

    public void setBelongid(long belongid) {
        this.belongid = belongid;
    }

    public String getIsAuthen() {
        return isAuthen;
    }

    public void setIsAuthen(String isAuthen) {
        this.isAuthen = isAuthen;
    }

    /**
     * Only id is compared, not packetId or text. Two messages with null ids are unequal unless
     * they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof CircleMessage)) return false;

        CircleMessage message = (CircleMessage) o;
        return getId() != null && getId().equals(message.getId());
    }

    /**
     * Primitive overload: setId(5L) picks this one and boxes the value, while setId(null) can only
     * resolve to the Long version below.
     */
    public void setId(long id) {
        this.id = id;
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getOriFilePath() {
        return oriFilePath;
    }

    public void setOriFilePath(String oriFilePath) {
        this.oriFilePath = oriFilePath;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getFromResource() {
        return fromResource;
    }

    public void setFromResource(String fromResource) {
        this.fromResource = fromResource;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicHead() {
        return topicHead;
    }

    public void setTopicHead(String topicHead) {
        this.topicHead = topicHead;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }
}
