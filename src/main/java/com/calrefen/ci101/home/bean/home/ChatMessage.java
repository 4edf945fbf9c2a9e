/*
 * Implements the message-list IMessage interface with fixed empty answers. Every object-returning
 * getter returns null, getType and getDuration return 0, and no state is kept. Any instance
 * therefore has no id, sender, text, media, extras, time string or status, and callers must handle
 * null from each of these.
 */
package com.calrefen.ci101.home.bean.home;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import java.util.HashMap;

public   class ChatMessage   implements IMessage {

    @Override
    public String getMsgId() {
        return null;
    }

    @Override
    public IUser getFromUser() {
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public String getProgress() {
        return null;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }

    @Override
    public String getTimeString() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public MessageStatus getMessageStatus() {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getMediaFilePath() {
        return null;
    }
}
