/*
 * Unread message count for one message type, as filled from a server reply.
 */
package com.calrefen.ci101.bean;

public class UnreadMessage {

    public int type;
    public int nread;//nread 未读消息数量
}
