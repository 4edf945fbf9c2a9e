/*
 * Carries one chat message for the IMUI list through the IMessage getters; the same fields also
 * serve as stored columns and serialized content. getMsgId returns packetId, and getFromUser
 * builds a DefaultUser from the flat userid, username and userhead fields, which setUserInfo fills
 * from any IUser. The status is held as an int so it can be stored and serialized.
 * setMessageStatus and getMessageStatus convert that int to and from the MessageStatus enum.
 */
package com.calrefen.ci101.users.bean;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import com.calrefen.ci101.home.data.DefaultUser;

import java.util.HashMap;

/**
 * One private-chat message: the IMUI model, the MY_MESSAGE row and (as Gson JSON) the MIMC
 * payload. fromAccount is the peer's account and keys the conversation; mMsgStatus holds a
 * MessageStatus ordinal.
 */
public class MyMessage implements IMessage {

    // Local row id only: transient keeps it out of the payload, so the receiver inserts a new row.
    private transient Long id;
    /**
     * Also serves as the IMUI message id through getMsgId.
     */
    private String packetId;
    private long sequence;
    private String fromAccount;
    private String toAccount;
    private long timestamp;
    private String text;
    private String timeString;
    private int type;
    /**
     * Holds a MessageStatus ordinal, so reordering that enum's constants would change the meaning
     * of values already stored or sent.
     */
    private int mMsgStatus;
    private String mediaFilePath;
    private String oriFilePath;
    private long duration;
    private String progress;
    private String userid;
    private String username;
    private String userhead;
    public long belongid;   //所属的本地用户
    public String isAuthen;

    /**
     * Short form for a new message: only text and type are set, and every other field keeps its
     * default, null or 0.
     */
    public MyMessage(String text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * Sets every field in declaration order, id included.
     */
    public MyMessage(Long id, String packetId, long sequence, String fromAccount, String toAccount,
                     long timestamp, String text, String timeString, int type, int mMsgStatus,
                     String mediaFilePath, String oriFilePath, long duration, String progress,
                     String userid, String username, String userhead, long belongid, String isAuthen) {
        this.id = id;
        this.packetId = packetId;
        this.sequence = sequence;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.timestamp = timestamp;
        this.text = text;
        this.timeString = timeString;
        this.type = type;
        this.mMsgStatus = mMsgStatus;
        this.mediaFilePath = mediaFilePath;
        this.oriFilePath = oriFilePath;
        this.duration = duration;
        this.progress = progress;
        this.userid = userid;
        this.username = username;
        this.userhead = userhead;
        this.belongid = belongid;
        this.isAuthen = isAuthen;
    }

    public MyMessage() {
    }

    @Override
    public String getMsgId() {
        return packetId;
    }

    @Override
    public IUser getFromUser() {
        // A new DefaultUser is built on each call from the three flat fields, so later changes to
        // them show up in later calls.
        return new DefaultUser(userid, username, userhead);
    }

    /**
     * Copies id, avatar path and display name; the IUser object itself is not kept.
     */
    public void setUserInfo(IUser info) {
        this.userid = info.getId();
        this.userhead = info.getAvatarFilePath();
        this.username = info.getDisplayName();
    }

    @Override
    public HashMap<String, String> getExtras() {
        // No extras are provided; callers get null, not an empty map.
        return null;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    @Override
    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMessageStatus(MessageStatus status) {
        // The enum is stored by position, so the third constant is stored as 2.
        this.mMsgStatus = status.ordinal();
    }

    @Override
    public MessageStatus getMessageStatus() {
        // Linear search over the enum. A fresh message with the default 0 reports the first
        // constant, and an out-of-range value such as -1 falls back to SEND_FAILED.
        for (MessageStatus status : MessageStatus.values()) {
            if (status.ordinal() == mMsgStatus) {
                return status;
            }
        }
        return MessageStatus.SEND_FAILED;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getToAccount() {
        return toAccount;
    }

    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Raw int accessors that skip the enum conversion; any value set here is read back through
     * getMessageStatus with the same fallback.
     */
    public int getMMsgStatus() {
        return mMsgStatus;
    }

    public void setMMsgStatus(int mMsgStatus) {
        this.mMsgStatus = mMsgStatus;
    }

    public String getOriFilePath() {
        return oriFilePath;
    }

    public void setOriFilePath(String oriFilePath) {
        this.oriFilePath = oriFilePath;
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
}
