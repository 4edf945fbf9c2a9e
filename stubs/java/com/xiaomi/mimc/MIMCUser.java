// Stand-in for Xiaomi MIMC (not served by any registry): an in-process message relay. Users online in this
// process (login with a token from the app's MIMCTokenFetcher) exchange single-chat and group packets; every
// callback runs on the main thread. As the chat service does, it keeps a single-chat packet for an account that
// is offline until that account logs in, and keeps each topic's packets (topicMessages: the history that the
// app's server reads). Real-time calls are not placed: the RTS handler is only kept.
package com.xiaomi.mimc;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mimc.common.MIMCConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MIMCUser {
    private static final int ERR_OFFLINE = 1;
    private static final int ERR_NOT_MEMBER = 2;
    // The relay: every user of this process that is online.
    private static final List<MIMCUser> ONLINE = new CopyOnWriteArrayList<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    // Single-chat packets for accounts that were offline, by account; each topic's packets, by topic id.
    private static final Map<String, List<MIMCMessage>> KEPT = new ConcurrentHashMap<>();
    private static final Map<Long, List<MIMCGroupMessage>> TOPICS = new ConcurrentHashMap<>();

    private final String appAccount;
    private final Set<Long> topics = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private volatile MIMCTokenFetcher tokenFetcher;
    private volatile MIMCMessageHandler messageHandler;
    private volatile MIMCOnlineStatusListener statusListener;
    private volatile MIMCRtsCallHandler rtsCallHandler;
    private volatile MIMCUnlimitedGroupHandler groupHandler;
    private volatile String token;
    private volatile boolean destroyed;
    // Raised by logout, so that a token fetched for an earlier login is not used.
    private volatile int session;

    private MIMCUser(String appAccount) {
        this.appAccount = appAccount;
    }

    // Null when the account is empty or the cache directory cannot be made.
    public static MIMCUser newInstance(long appId, String appAccount, String cachePath) {
        if (appAccount == null || appAccount.isEmpty() || cachePath == null) return null;
        File dir = new File(cachePath);
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        return new MIMCUser(appAccount);
    }

    public void registerTokenFetcher(MIMCTokenFetcher fetcher) {
        tokenFetcher = fetcher;
    }

    public void registerMessageHandler(MIMCMessageHandler handler) {
        messageHandler = handler;
    }

    public void registerOnlineStatusListener(MIMCOnlineStatusListener listener) {
        statusListener = listener;
    }

    public void registerRtsCallHandler(MIMCRtsCallHandler handler) {
        rtsCallHandler = handler;
    }

    public void registerUnlimitedGroupHandler(MIMCUnlimitedGroupHandler handler) {
        groupHandler = handler;
    }

    // Fetches the token off the main thread (the fetcher may block on the network); online only with a token.
    public void login() {
        final MIMCTokenFetcher fetcher = tokenFetcher;
        if (destroyed || token != null) return;
        if (fetcher == null) {
            status(MIMCConstant.OnlineStatus.OFFLINE, "login", "no token fetcher", "no token fetcher registered");
            return;
        }
        final int attempt = session;
        new Thread(() -> {
            String t;
            try {
                t = fetcher.fetchToken();
            } catch (RuntimeException e) {
                t = null;
            }
            final String fetched = t;
            main(() -> {
                if (destroyed || attempt != session) return;
                if (fetched == null || fetched.isEmpty()) {
                    status(MIMCConstant.OnlineStatus.OFFLINE, "login", "token", "no token");
                } else if (token == null) {
                    token = fetched;
                    ONLINE.add(this);
                    status(MIMCConstant.OnlineStatus.ONLINE, "login", null, "online");
                    List<MIMCMessage> kept = KEPT.remove(appAccount);
                    MIMCMessageHandler h = messageHandler;
                    if (kept != null && h != null) main(() -> h.handleMessage(kept));
                }
            });
        }, "mimc-login-" + appAccount).start();
    }

    public void logout() {
        session++;
        topics.clear();
        if (token == null) return;
        token = null;
        ONLINE.remove(this);
        status(MIMCConstant.OnlineStatus.OFFLINE, "logout", null, "logged out");
    }

    public void destroy() {
        logout();
        destroyed = true;
        tokenFetcher = null;
        messageHandler = null;
        statusListener = null;
        rtsCallHandler = null;
        groupHandler = null;
    }

    // Each send returns the packet id; the sender gets handleServerAck with it, or the matching timeout
    // callback when it is not online. A packet for an account with no user online waits for its login.
    public String sendMessage(String toAccount, byte[] payload) {
        if (toAccount == null || payload == null) return null;
        final MIMCMessage msg = new MIMCMessage(newPacketId(), SEQUENCE.incrementAndGet(), System.currentTimeMillis(),
                appAccount, toAccount, payload);
        if (token == null) {
            main(() -> { MIMCMessageHandler h = messageHandler; if (h != null) h.handleSendMessageTimeout(msg); });
            return msg.getPacketId();
        }
        boolean delivered = false;
        for (MIMCUser u : ONLINE) {
            if (u != this && toAccount.equals(u.appAccount)) {
                delivered = true;
                main(() -> { MIMCMessageHandler h = u.messageHandler; if (h != null) h.handleMessage(Collections.singletonList(msg)); });
            }
        }
        if (!delivered) KEPT.computeIfAbsent(toAccount, k -> new CopyOnWriteArrayList<>()).add(msg);
        ack(msg.getPacketId(), msg.getSequence(), msg.getTimestamp());
        return msg.getPacketId();
    }

    public String sendGroupMessage(long topicId, byte[] payload) {
        return sendToTopic(topicId, payload, false);
    }

    public String sendUnlimitedGroupMessage(long topicId, byte[] payload) {
        return sendToTopic(topicId, payload, true);
    }

    public void joinUnlimitedGroup(long topicId, Object context) {
        boolean online = token != null;
        if (online) topics.add(topicId);
        main(() -> {
            MIMCUnlimitedGroupHandler h = groupHandler;
            if (h != null) h.handleJoinUnlimitedGroup(topicId, online ? 0 : ERR_OFFLINE, online ? "" : "offline", context);
        });
    }

    public void quitUnlimitedGroup(long topicId, Object context) {
        int code = token == null ? ERR_OFFLINE : topics.remove(topicId) ? 0 : ERR_NOT_MEMBER;
        main(() -> {
            MIMCUnlimitedGroupHandler h = groupHandler;
            if (h != null) h.handleQuitUnlimitedGroup(topicId, code, code == 0 ? "" : code == ERR_OFFLINE ? "offline" : "not a member", context);
        });
    }

    // The packets sent into a topic, oldest first, as the service keeps them.
    public static List<MIMCGroupMessage> topicMessages(long topicId) {
        return new ArrayList<>(TOPICS.getOrDefault(topicId, Collections.emptyList()));
    }

    // Keeps the packet in the topic's history and delivers it to the other online users that joined the topic.
    private String sendToTopic(long topicId, byte[] payload, boolean unlimited) {
        if (payload == null) return null;
        final MIMCGroupMessage msg = new MIMCGroupMessage(newPacketId(), SEQUENCE.incrementAndGet(), System.currentTimeMillis(),
                appAccount, topicId, payload);
        if (token == null) {
            main(() -> {
                MIMCMessageHandler h = messageHandler;
                if (h == null) return;
                if (unlimited) h.handleSendUnlimitedGroupMessageTimeout(msg);
                else h.handleSendGroupMessageTimeout(msg);
            });
            return msg.getPacketId();
        }
        TOPICS.computeIfAbsent(topicId, k -> new CopyOnWriteArrayList<>()).add(msg);
        List<MIMCGroupMessage> packets = Collections.singletonList(msg);
        for (MIMCUser u : ONLINE) {
            if (u != this && u.topics.contains(topicId)) {
                main(() -> {
                    MIMCMessageHandler h = u.messageHandler;
                    if (h == null) return;
                    if (unlimited) h.handleUnlimitedGroupMessage(packets);
                    else h.handleGroupMessage(packets);
                });
            }
        }
        ack(msg.getPacketId(), msg.getSequence(), msg.getTimestamp());
        return msg.getPacketId();
    }

    private void ack(String packetId, long sequence, long timestamp) {
        MIMCServerAck serverAck = new MIMCServerAck(packetId, sequence, timestamp, "");
        MIMCMessageHandler h = messageHandler;
        if (h != null) main(() -> h.handleServerAck(serverAck));
    }

    private void status(MIMCConstant.OnlineStatus status, String type, String reason, String desc) {
        MIMCOnlineStatusListener l = statusListener;
        if (l != null) main(() -> l.statusChange(status, type, reason, desc));
    }

    private static String newPacketId() {
        return UUID.randomUUID().toString();
    }

    // Callbacks run after the caller's current task, so a packet id is stored before its ack arrives.
    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
