// Stand-in for the IMUI chat UI library (not served by any registry): the message model the list shows.
package cn.jiguang.imui.commons.models;

import java.util.HashMap;

public interface IMessage {
    String getMsgId();

    IUser getFromUser();

    String getTimeString();

    int getType();

    MessageStatus getMessageStatus();

    String getText();

    String getMediaFilePath();

    long getDuration();

    String getProgress();

    HashMap<String, String> getExtras();

    // Ordinals are stored and exchanged with other clients (RECEIVE_X = SEND_X + 1): keep the order.
    enum MessageType {
        EVENT, SEND_TEXT, RECEIVE_TEXT, SEND_IMAGE, RECEIVE_IMAGE, SEND_VOICE, RECEIVE_VOICE, SEND_VIDEO, RECEIVE_VIDEO,
        SEND_LOCATION, RECEIVE_LOCATION, SEND_FILE, RECEIVE_FILE, SEND_CUSTOM, RECEIVE_CUSTOM
    }

    // Ordinals are stored in the database: keep the order.
    enum MessageStatus {
        CREATED, SEND_GOING, SEND_SUCCEED, SEND_FAILED, SEND_DRAFT, RECEIVE_GOING, RECEIVE_SUCCEED, RECEIVE_FAILED
    }
}
