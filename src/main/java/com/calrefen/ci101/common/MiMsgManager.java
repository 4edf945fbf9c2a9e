/*
 * Keeps one process-wide Xiaomi MIMC session for the signed-in app user and links it to local
 * storage and EventBus. login() creates the MIMCUser for the current account, attaches the token
 * fetcher and the message, status, call and group handlers, then connects. The send and group
 * methods reuse that user, and sendMsg and addGroup log in first when there is none. Incoming
 * packets are parsed from JSON into MyMessage or CircleMessage and saved through MessageLocal or
 * CircleMsgLocal. Server acknowledgements and send timeouts update the saved message's status
 * before an EventBus event tells the UI.
 */
package com.calrefen.ci101.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jiguang.imui.commons.models.IMessage;

import com.google.gson.Gson;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.home.bean.home.CircleMessage;
import com.calrefen.ci101.home.data.CircleMsgLocal;
import com.calrefen.ci101.users.bean.MyMessage;
import com.calrefen.ci101.users.data.MessageLocal;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.HttpClientUtils;
import com.xiaomi.mimc.MIMCGroupMessage;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCOnlineStatusListener;
import com.xiaomi.mimc.MIMCRtsCallHandler;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCTokenFetcher;
import com.xiaomi.mimc.MIMCUnlimitedGroupHandler;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;
import com.xiaomi.mimc.data.LaunchedResponse;
import com.xiaomi.mimc.data.RtsChannelType;
import com.xiaomi.mimc.data.RtsDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MiMsgManager {

    /**
     * Eagerly built singleton; all state below, including the current user and the account id it
     * was made for, is shared by every caller of getInstance().
     */
    private static final MiMsgManager instance = new MiMsgManager();
    private long appId = 0L;// 在开发者站点上申请的应用 ID
    private String appKey = "YOUR_APP_KEY"; // 在开发者站点上申请的应用对应的 Key
    private String appSecret = "YOUR_APP_SECRET"; // 在开发者站点上申请的应用对应的 Secret
    /**
     * Base address for the token endpoint; a JVM system property with this key overrides the
     * built-in default.
     */
    private String domain = System.getProperty("ci101.baseurl", "https://mimc.chat.xiaomi.net/");
    /**
     * Account id that mUser was created for; 0 means no session, and login() compares it with the
     * signed-in user to decide whether to reuse or replace mUser.
     */
    private long id = 0;
    private MIMCUser mUser;
    /**
     * Retry counts, keyed by packet id, for server acks whose message is not yet stored locally;
     * see serverAck.
     */
    private static HashMap<String, Integer> MsgMap = new HashMap<>();
    private String regionKey = "REGION_CN_AND";
    private OnMessageListener onMessageListener;

    public static MiMsgManager getInstance() {
        return instance;
    }

    private MiMsgManager() {
    }

    /**
     * Joins an unlimited group, logging in first if there is no session; if login still yields no
     * user the call does nothing. The join result arrives later in
     * UnlimitedGroupHandler.handleJoinUnlimitedGroup as an ADDTOPICSUC event.
     */
    public void addGroup(long groupId, long promoterId) {
        if (mUser == null) {
            login();
        }
        if (mUser != null)
            mUser.joinUnlimitedGroup(groupId, promoterId);
    }

    /**
     * Token source the SDK calls when it needs credentials: it posts the app credentials, the
     * current account id and the region as JSON to the token endpoint and hands back the server's
     * raw JSON reply.
     */
    class TokenFetcher implements MIMCTokenFetcher {
        @Override
        public String fetchToken() {
            String url = domain + "api/account/token";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "{" +
                    "\"appId\":" + appId + "," +
                    "\"appKey\":\"" + appKey + "\"," +
                    "\"appSecret\":" + "\"" + appSecret + "\"," +
                    "\"appAccount\":" + "\"" + id + "\"," +
                    "\"regionKey\":" + "\"" + regionKey + "\"" +
                    "}");

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).post(body).build();
            Call call = client.newCall(request);
            JSONObject json = null;
            try {
                // execute() is synchronous, so this blocks the calling thread until the server
                // replies.
                Response rsp = call.execute();
                json = new JSONObject(rsp.body().string());
                // Any reply whose code field is not 200 yields null, which the SDK receives as no
                // token.
                if (json.getInt("code") != 200) {
                    return null;
                }
            } catch (Exception e) {
            }
            // json stays null when the request fails or the body is not JSON, and null is returned
            // then; otherwise the full reply text is returned.
            return json != null ? json.toString() : null;
        }
    }

    /**
     * Latest connection status reported by the SDK, written by OnlineStatusListener; null until
     * the first status change.
     */
    public MIMCConstant.OnlineStatus mStatus;

    class OnlineStatusListener implements MIMCOnlineStatusListener {
        @Override
        public void statusChange(MIMCConstant.OnlineStatus status, String type, String reason, String desc) {
            mStatus = status;
            Log.e("msg", status + ":" + desc);
        }
    }

    /**
     * Declines every incoming real-time call with the reason "timeout"; the remaining callbacks
     * only log or do nothing.
     */
    class RTSHandler implements MIMCRtsCallHandler {

        @Override
        public LaunchedResponse onLaunched(String s, String s1, long l, byte[] bytes) {
            String intent = new String(bytes);
            return new LaunchedResponse(false,/* 接受或拒绝*/"timeout");
        }

        @Override
        public void onClosed(long callId, String reason) {
            Log.i("", "会话关闭 callId:" + callId + " errMsg:" + reason);
        }

        @Override
        public void onAnswered(long callId, boolean accepted, String reason) {
        }

        @Override
        public void onData(long callId, String fromAccount, String resource, byte[] data, RtsDataType dataType, RtsChannelType channelType) {
        }

        @Override
        public void onSendDataSuccess(long callId, int count, Object ctx) {
        }

        @Override
        public void onSendDataFailure(long callId, int count, Object ctx) {
        }
    }

    /**
     * Only join results are acted on: code 0 posts ADDTOPICSUC with true and any other code posts
     * it with false, passing the caller's context through. Quit, dismiss and create results are
     * ignored.
     */
    class UnlimitedGroupHandler implements MIMCUnlimitedGroupHandler {

        @Override
        public void handleJoinUnlimitedGroup(long topicId, int code, String errMsg, Object ctx) {
            if (code == 0)
                EventBus.getDefault().post(new EventMessage(EventConstant.ADDTOPICSUC, true, ctx));
            else
                EventBus.getDefault().post(new EventMessage(EventConstant.ADDTOPICSUC, false, ctx));
        }

        @Override
        public void handleQuitUnlimitedGroup(long l, int i, String s, Object o) {

        }

        @Override
        public void handleDismissUnlimitedGroup(long l) {

        }

        @Override
        public void handleDismissUnlimitedGroup(long l, int i, String s, Object o) {

        }

        @Override
        public void handleCreateUnlimitedGroup(long l, String s, int i, String s1, Object o) {

        }
    }

    class MessageHandler implements MIMCMessageHandler {
        @Override
        public void handleMessage(List<MIMCMessage> packets) {
            Gson gson = new Gson();
            // Non-voice messages are collected here and saved in one batch after the loop; voice
            // messages are saved one by one once their audio download finishes.
            List<MyMessage> msgs = new ArrayList<>();
//收到消息
            for (int i = 0; i < packets.size(); i++) {
                MIMCMessage msg = packets.get(i);
                MyMessage myMessage;
                try {
                    // The payload is JSON for a MyMessage; routing fields come from the packet
                    // rather than the payload, and a payload that fails to parse is skipped by the
                    // catch below.
                    myMessage = gson.fromJson(new String(msg.getPayload()), MyMessage.class);
                    myMessage.setFromAccount(msg.getFromAccount());
                    myMessage.setToAccount(msg.getToAccount());
                    myMessage.setTimestamp(msg.getTimestamp());
                    myMessage.setSequence(msg.getSequence());
                    myMessage.setPacketId(msg.getPacketId());
                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                    // Stored types are shifted up by one from the payload value, so the voice
                    // check compares the shifted value with RECEIVE_VOICE's ordinal; a payload
                    // type one below that ordinal is treated as an incoming voice message.
                    myMessage.setType(myMessage.getType() + 1);
                    if (myMessage.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
                        // The remote audio is downloaded to the voice folder. On success the
                        // message points at the local file, on failure it is marked
                        // RECEIVE_FAILED, and either way it is saved alone from the callback, so
                        // it may be stored after the batch below.
                        HttpClientUtils.getInstance().downloadFile2(myMessage.getMediaFilePath(), ContextUtil.getVoicePath(), new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult object) {
                                if (object.suc) {
                                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                    myMessage.setMediaFilePath(String.valueOf(object.result));
                                } else {
                                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                }
                                MessageLocal messageLocal = new MessageLocal();
                                messageLocal.updateUserMessage(myMessage, true);
                                return false;
                            }
                        });
                    } else {
                        msgs.add(myMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs even when every packet was voice or failed to parse, in which case the list is
            // empty.
            MessageLocal messageLocal = new MessageLocal();
            messageLocal.updateUserMessage(msgs, true);
        }

        /**
         * Same flow as handleMessage, but for group packets stored as CircleMessage, with the
         * topic id in place of a recipient.
         */
        @Override
        public void handleGroupMessage(List<MIMCGroupMessage> packets) {
            Gson gson = new Gson();
            List<CircleMessage> msgs = new ArrayList<>();
//收到消息
            for (int i = 0; i < packets.size(); i++) {
                MIMCGroupMessage msg = packets.get(i);
                CircleMessage myMessage;
                try {
                    myMessage = gson.fromJson(new String(msg.getPayload()), CircleMessage.class);
                    myMessage.setFromAccount(msg.getFromAccount());
                    myMessage.setTopicId(msg.getTopicId());
                    myMessage.setTimestamp(msg.getTimestamp());
                    myMessage.setSequence(msg.getSequence());
                    myMessage.setPacketId(msg.getPacketId());
                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                    myMessage.setType(myMessage.getType() + 1);
                    if (myMessage.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
                        HttpClientUtils.getInstance().downloadFile2(myMessage.getMediaFilePath(), ContextUtil.getVoicePath(), new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult object) {
                                if (object.suc) {
                                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                    // Keeps the remote audio path in oriFilePath before the local
                                    // path replaces it; private messages do not keep it.
                                    myMessage.setOriFilePath(myMessage.getMediaFilePath());
                                    myMessage.setMediaFilePath(String.valueOf(object.result));
                                } else {
                                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                }
                                CircleMsgLocal messageLocal = new CircleMsgLocal();
                                messageLocal.updateUserMessage(myMessage, true);
                                return false;
                            }
                        });
                    } else {
                        msgs.add(myMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CircleMsgLocal messageLocal = new CircleMsgLocal();
            messageLocal.updateUserMessage(msgs, true);
        }

        /**
         * Same handling as handleGroupMessage, applied to unlimited-group packets.
         */
        @Override
        public void handleUnlimitedGroupMessage(List<MIMCGroupMessage> packets) {
            Gson gson = new Gson();
            List<CircleMessage> msgs = new ArrayList<>();
//收到消息
            for (int i = 0; i < packets.size(); i++) {
                MIMCGroupMessage msg = packets.get(i);
                CircleMessage myMessage;
                try {
                    myMessage = gson.fromJson(new String(msg.getPayload()), CircleMessage.class);
                    myMessage.setFromAccount(msg.getFromAccount());
                    myMessage.setTopicId(msg.getTopicId());
                    myMessage.setTimestamp(msg.getTimestamp());
                    myMessage.setSequence(msg.getSequence());
                    myMessage.setPacketId(msg.getPacketId());
                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                    myMessage.setType(myMessage.getType() + 1);
                    if (myMessage.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
                        HttpClientUtils.getInstance().downloadFile2(myMessage.getMediaFilePath(), ContextUtil.getVoicePath(), new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult object) {
                                if (object.suc) {
                                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                    myMessage.setOriFilePath(myMessage.getMediaFilePath());
                                    myMessage.setMediaFilePath(String.valueOf(object.result));
                                } else {
                                    myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                }
                                CircleMsgLocal messageLocal = new CircleMsgLocal();
                                messageLocal.updateUserMessage(myMessage, true);
                                return false;
                            }
                        });
                    } else {
                        msgs.add(myMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CircleMsgLocal messageLocal = new CircleMsgLocal();
            messageLocal.updateUserMessage(msgs, true);
        }

        /**
         * Delegates to serverAck, which also retries when the acked packet is not stored yet.
         */
        @Override
        public void handleServerAck(MIMCServerAck serverAck) {
            serverAck(serverAck);
        }

        /**
         * A private message that the server never acknowledged is marked SEND_FAILED, and the UI
         * is notified with MSGCHANGE; packets not found locally are ignored.
         */
        @Override
        public void handleSendMessageTimeout(MIMCMessage message) {
            MessageLocal messageLocal = new MessageLocal();
            MyMessage myMessage = messageLocal.getMessage(message.getPacketId());
            if (myMessage != null) {
                myMessage.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                myMessage.setTimestamp(message.getTimestamp());
                myMessage.setSequence(message.getSequence());
                messageLocal.updateMessage(myMessage);
                EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE, true, myMessage));
            }
        }

        /**
         * Timeouts for regular group messages are not handled.
         */
        @Override
        public void handleSendGroupMessageTimeout(MIMCGroupMessage message) {
        }

        /**
         * Same as handleSendMessageTimeout for unlimited-group messages, using the circle store
         * and GROUPMSGCHANGE.
         */
        @Override
        public void handleSendUnlimitedGroupMessageTimeout(MIMCGroupMessage message) {
            CircleMsgLocal messageLocal = new CircleMsgLocal();
            CircleMessage myMessage = messageLocal.getMessage(message.getPacketId());
            if (myMessage != null) {
                myMessage.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                myMessage.setTimestamp(message.getTimestamp());
                myMessage.setSequence(message.getSequence());
                messageLocal.updateMessage(myMessage);
                EventBus.getDefault().post(new EventMessage(EventConstant.GROUPMSGCHANGE, true, myMessage));
            }
        }
    }

    public void setOnMessageListener(OnMessageListener onMessageListener) {
        this.onMessageListener = onMessageListener;
    }

    public interface OnMessageListener {
        public void onHandleServerAck(MIMCServerAck serverAck);

        public void onHandleSendMessageTimeout(MIMCMessage message);

        public void onHandleSendGroupMessageTimeout(MIMCGroupMessage message);
    }

    //初始化sdk
    public MIMCUser login() {
        // Returns null when nobody is signed in or the account id is 0. For the same account as
        // the current session it returns the existing user without reconnecting.
        UserBaseMsg userBaseMsg = ContextUtil.getSignedInUser();
        if (userBaseMsg == null || userBaseMsg.id == 0)
            return null;
        if (id == userBaseMsg.id)
            return getUser();
        // A different account replaces the session: the old user is logged out and destroyed, and
        // id is reset, so a failure below leaves no session recorded.
        if (getUser() != null) {
            getUser().logout();
            getUser().destroy();
            mUser = null;
            id = 0;
        }
        // The SDK is given this cache directory for its per-user data, so without it no user is
        // created.
        if (ContextUtil.getCachePath() == null) {
            return null;
        }
        mUser = MIMCUser.newInstance(appId, userBaseMsg.id + "", ContextUtil.getCachePath());
        if (mUser == null) return null;

        // Handlers are registered before mUser.login() below, so token fetching and incoming
        // packets are handled from the first connection.
        mUser.registerTokenFetcher(new TokenFetcher());
        mUser.registerMessageHandler(new MessageHandler());
        mUser.registerOnlineStatusListener(new OnlineStatusListener());
        mUser.registerRtsCallHandler(new RTSHandler());
        mUser.registerUnlimitedGroupHandler(new UnlimitedGroupHandler());
        // id is set only once a user exists, so a failed creation makes the next login() try
        // again.
        this.id = userBaseMsg.id;
        //每次初始化直接登录
        mUser.login();
        return mUser;
    }

    public MIMCUser getUser() {
        return mUser;
    }

    //单聊发送消息
    public String sendMsg(String account, byte[] packet) {
        // Logs in lazily. It returns null if no session can be made; otherwise it returns the
        // SDK's packet id, which serverAck and the timeout handler later use to find the stored
        // message.
        if (mUser == null) {
            login();
            if (mUser == null) {
                return null;
            }
        }
        return mUser.sendMessage(account, packet);
    }

    //群发消息
    public String sendGroupMsg(long topicId, byte[] packet) {
        // Unlike sendMsg, this does not log in first, so a session must already exist.
        return mUser.sendUnlimitedGroupMessage(topicId, packet);
    }

    public String sendGMsg(long topicId, byte[] packet) {
        // Sends to a regular group rather than an unlimited one; it also needs an existing
        // session.
        return mUser.sendGroupMessage(topicId, packet);
    }

    //退群
    public void outGroup(long groupId, Object context) {
        // Needs an existing session; the quit result goes to handleQuitUnlimitedGroup, which
        // ignores it.
        mUser.quitUnlimitedGroup(groupId, context);
    }

    //服务器回调
    private void serverAck(MIMCServerAck serverAck) {
        // Looks the acked packet up first among private messages, then among circle messages. A
        // hit is marked SEND_SUCCEED with the server's timestamp and sequence, saved and
        // announced.
        MessageLocal messageLocal = new MessageLocal();
        MyMessage myMessage = messageLocal.getMessage(serverAck.getPacketId());
        if (myMessage != null) {
            myMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
            myMessage.setTimestamp(serverAck.getTimestamp());
            myMessage.setSequence(serverAck.getSequence());
            messageLocal.updateMessage(myMessage);
            EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE, true, myMessage));
        } else {
            CircleMsgLocal circleMsgLocal = new CircleMsgLocal();
            CircleMessage circleMessage = circleMsgLocal.getMessage(serverAck.getPacketId());
            if (circleMessage != null) {
                circleMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                circleMessage.setTimestamp(serverAck.getTimestamp());
                circleMessage.setSequence(serverAck.getSequence());
                circleMsgLocal.updateMessage(circleMessage);
                EventBus.getDefault().post(new EventMessage(EventConstant.GROUPMSGCHANGE, true, circleMessage));
            } else {
                // A miss is retried every 2 seconds. Trace: the first miss has no count and
                // schedules a retry; the retries store 1, 2, 3 and 4 before calling again, and the
                // miss seen with count 4 exceeds 3, so the entry is dropped and retrying stops,
                // giving four retries over about 8 seconds.
                if (MsgMap.get(serverAck.getPacketId()) != null && MsgMap.get(serverAck.getPacketId()) > 3) {
                    MsgMap.remove(serverAck.getPacketId());
                } else {
                    // The Handler binds to the main thread's Looper, so serverAck may be called
                    // from any thread, and the retry runs on the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Counts this retry before re-running serverAck, so the limit check
                            // above sees it.
                            if (MsgMap.containsKey(serverAck.getPacketId())) {
                                int temp = MsgMap.get(serverAck.getPacketId());
                                MsgMap.put(serverAck.getPacketId(), temp + 1);
                            } else {
                                MsgMap.put(serverAck.getPacketId(), 1);
                            }
                            serverAck(serverAck);
                        }
                    };
                    handler.postDelayed(runnable, 2 * 1000);
                }
            }
        }
    }
}
