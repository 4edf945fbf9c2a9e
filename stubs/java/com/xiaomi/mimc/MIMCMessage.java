// Stand-in for Xiaomi MIMC (not served by any registry): a single-chat packet.
package com.xiaomi.mimc;

/**
 * Holds a single-chat packet's id, sequence, send time, sender, recipient and payload, fixed when
 * this package's relay builds it.
 */
public class MIMCMessage {
    private final String packetId;
    private final long sequence;
    private final long timestamp;
    private final String fromAccount;
    private final String toAccount;
    private final byte[] payload;

    MIMCMessage(String packetId, long sequence, long timestamp, String fromAccount, String toAccount, byte[] payload) {
        this.packetId = packetId;
        this.sequence = sequence;
        this.timestamp = timestamp;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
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

    public String getToAccount() {
        return toAccount;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "MIMCMessage{packetId=" + packetId + ", sequence=" + sequence + ", from=" + fromAccount + ", to=" + toAccount + "}";
    }
}
