// Stand-in for Xiaomi MIMC (not served by any registry): a group or unlimited-group packet.
package com.xiaomi.mimc;

/**
 * Holds a group packet's id, sequence, send time, sender, topic id and payload, set once by this
 * package's relay.
 */
public class MIMCGroupMessage {
    private final String packetId;
    private final long sequence;
    private final long timestamp;
    private final String fromAccount;
    private final long topicId;
    private final byte[] payload;

    MIMCGroupMessage(String packetId, long sequence, long timestamp, String fromAccount, long topicId, byte[] payload) {
        this.packetId = packetId;
        this.sequence = sequence;
        this.timestamp = timestamp;
        this.fromAccount = fromAccount;
        this.topicId = topicId;
        this.payload = payload;
    }

    public String getPacketId() {
        return packetId;
    }

    public long getSequence() {
        return sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public long getTopicId() {
        return topicId;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "MIMCGroupMessage{packetId=" + packetId + ", sequence=" + sequence + ", from=" + fromAccount + ", topicId=" + topicId + "}";
    }
}
