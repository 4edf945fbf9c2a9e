/*
 * Robolectric tests of private chat and of the notification screens, driving real activities
 * against the local server and chat relay behind AppHost. A test plays both ends of a conversation
 * by switching the signed-in account with as(...) and then reading that account's local store
 * through MessageLocal. The static helpers open a chat the way a profile does, type and send, and
 * hand a sent packet to the receiver and back. The notification test seeds the database directly,
 * then checks the badge, the counters in SharedPreferencesUtil and the two tabs of the system
 * message screen.
 */
package com.calrefen.ci101.circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrefen.ci101.MainActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.common.MiMsgManager;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.customView.ChatView;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.MyMessage;
import com.calrefen.ci101.users.bean.SystemMessage;
import com.calrefen.ci101.users.data.MessageLocal;
import com.calrefen.ci101.users.view.SystemMessageActivity;
import com.calrefen.ci101.users.view.SystemMessageFragment;
import com.calrefen.ci101.users.view.SystemMsgDetailActivity;
import com.calrefen.ci101.users.view.UserMessageActivity;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.xiaomi.mimc.common.MIMCConstant;

import cn.jiguang.imui.chatinput.photo.SelectPhotoView;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.calrefen.ci101.circle.CircleTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MessageTest {
    /**
     * Runs the shared CircleTesting setup before every test; close pairs it with cleanup
     * afterwards.
     */
    @Before
    public void server() throws Exception {
        setUp();
    }

    @After
    public void close() {
        cleanup();
    }

    /** The chat screen with a user, opened as a profile's "message" button opens it. */
    static Activity chatWith(Users.User u) {
        // Both id and toid carry the other user's id, and tname and thead give the chat its title
        // and avatar; conversationList checks that tapping a conversation row passes the same
        // "data" extra with toid set to the sender.
        MessageList m = new MessageList();
        m.id = m.toid = u.id;
        m.tname = u.name;
        m.thead = u.head;
        return open(UserMessageDetailActivity.class, "data", m);
    }

    static MsgListAdapter<MyMessage> messages(Activity a) {
        // Unchecked cast of the ChatView's list adapter; the tests read index 0 as the message
        // just sent or received.
        return (MsgListAdapter<MyMessage>) ((ChatView) a.findViewById(R.id.chat_view)).getMessageListView().getAdapter();
    }

    static void type(Activity a, String text) {
        ChatView chat = a.findViewById(R.id.chat_view);
        chat.getChatInputView().getInputView().setText(text);
        // Buttons inside ChatView are found by tag ("send" here, "gallery" in the picture test),
        // so text must be set on the input before the click.
        chat.findViewWithTag("send").performClick();
    }

    /**
     * The relay hands a packet just sent to the receiver's other device (whose app stores it for the receiver's
     * account), then acknowledges it to the sender.
     */
    static void deliver(Users.User to, Users.User from, String packetId) throws Exception {
        // Switches to the receiver's account and steps until its store holds the packet; the
        // packet must already have been sent from the sender's account.
        as(to.phone, to.name);
        assertTrue(step(() -> new MessageLocal().getMessage(packetId) != null));
        // Back on the sender, idling lets the relay's acknowledgement arrive, which turns the
        // stored status to SEND_SUCCEED.
        as(from.phone, from.name);
        AppHost.idle();
    }

    /** Sends a text from the chat screen with a user; returns its packet id. */
    static String say(Users.User to, String text) {
        Activity a = chatWith(to);
        type(a, text);
        // A text gets its packet id when it is sent, so it can be read at once; the picture test
        // has to wait for one because the upload comes first.
        return messages(a).getMessageList().get(0).getPacketId();
    }

    /** A text sent from the chat screen is acknowledged, stored on both sides and reaches the other device. */
    @Test
    public void chatPrivately() throws Exception {
        // The friend is registered and put on the other device before the sender logs into chat,
        // so the friend can receive while the sender holds the session.
        Users.User friend = as("13700000301", "阿花");
        otherDevice();
        Users.User me = as("13700000302", "阿明");
        chatLogin();
        Activity a = chatWith(friend);
        assertTrue(shows(a.getWindow().getDecorView(), "阿花"));
        type(a, "你好");
        MyMessage sent = messages(a).getMessageList().get(0);
        assertEquals("你好", sent.getText());
        // Right after sending, the message is only SEND_GOING; it becomes SEND_SUCCEED after the
        // acknowledgement that is processed further down.
        assertEquals(IMessage.MessageStatus.SEND_GOING, sent.getMessageStatus());

        as(friend.phone, friend.name);
        assertTrue(step(() -> new MessageLocal().getMessage(sent.getPacketId()) != null));
        MyMessage got = new MessageLocal().getMessage(sent.getPacketId());
        assertEquals("你好", got.getText());
        // Message types are stored as the IMessage.MessageType ordinal, so the receiver's copy
        // compares against RECEIVE_TEXT.ordinal().
        assertEquals(IMessage.MessageType.RECEIVE_TEXT.ordinal(), got.getType());
        // The receiver's conversation is keyed by the sender's id, takes the sender's name and
        // counts this one text as unread.
        MessageList conversation = new MessageLocal().getMessageLists().get(0);
        assertEquals(me.id, conversation.id);
        assertEquals("阿明", conversation.tname);
        assertEquals(1, conversation.unread);

        as(me.phone, me.name);
        // Idling after switching back lets the acknowledgement update both the store and the open
        // chat's list.
        AppHost.idle();
        assertEquals(IMessage.MessageStatus.SEND_SUCCEED, new MessageLocal().getMessage(sent.getPacketId()).getMessageStatus());
        assertEquals(IMessage.MessageStatus.SEND_SUCCEED, messages(a).getMessageList().get(0).getMessageStatus());
        // The conversation row shows the last text as its content.
        assertEquals("你好", new MessageLocal().getMessageLists().get(0).content);
    }

    /** A picture from the gallery panel is uploaded first; the other side receives its server address. */
    @Test
    public void chatSendsPicture() throws Exception {
        Users.User friend = as("13700000303", "小红");
        otherDevice();
        Users.User me = as("13700000304", "小明");
        chatLogin();
        // Puts the named picture where the gallery panel finds it; the storage permissions below
        // let the panel list it.
        photo("chat-pic.png");
        Activity a = chatWith(friend);
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatView chat = a.findViewById(R.id.chat_view);
        chat.findViewWithTag("gallery").performClick();
        SelectPhotoView gallery = chat.getChatInputView().getSelectPhotoView();
        // Selects only the gallery item whose path ends with the seeded file name, so other
        // pictures on the device are ignored.
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            if (gallery.getAdapter().getItem(i).toString().endsWith("chat-pic.png")) gallery.performItemClick(null, i, i);
        }
        chat.findViewWithTag("send").performClick();
        MyMessage sent = messages(a).getMessageList().get(0);
        assertEquals(IMessage.MessageType.SEND_IMAGE.ordinal(), sent.getType());
        // The packet id is set only after the upload finishes, hence the stepping wait.
        assertTrue(step(() -> sent.getPacketId() != null));
        deliver(friend, me, sent.getPacketId());
        assertEquals(IMessage.MessageStatus.SEND_SUCCEED, new MessageLocal().getMessage(sent.getPacketId()).getMessageStatus());
        as(friend.phone, friend.name);
        MyMessage got = new MessageLocal().getMessage(sent.getPacketId());
        assertEquals(IMessage.MessageType.RECEIVE_IMAGE.ordinal(), got.getType());
        // The receiver gets the uploaded copy's address under the server's files/ path, not the
        // sender's local path.
        assertTrue(got.getMediaFilePath().startsWith(AppHost.server.url() + "files/"));
    }

    /** A first text arriving in an open chat with no earlier messages shows there. */
    @Test
    public void firstTextIntoEmptyChat() throws Exception {
        Users.User friend = as("13700000317", "小林");
        otherDevice();
        Users.User me = as("13700000318", "小杨");
        chatLogin();
        // The friend opens the chat with me before any message exists, so the list in b starts
        // empty.
        as(friend.phone, friend.name);
        Activity b = chatWith(me);
        as(me.phone, me.name);
        // say opens a second chat screen from my account; the assertion below reads the friend's
        // screen b.
        deliver(friend, me, say(friend, "第一句"));
        assertEquals("第一句", messages(b).getMessageList().get(0).getText());
    }

    /** Sent while the chat service is offline, a text is marked failed (the relay's send timeout). */
    @Test
    public void chatOffline() throws Exception {
        Users.User friend = as("13700000311", "阿强");
        as("13700000312", "阿伟");
        // Logging the chat user out after chatLogin leaves the service offline while the account
        // stays signed in.
        chatLogin().getUser().logout();
        Activity a = chatWith(friend);
        type(a, "收到吗");
        // Idling lets the relay's send timeout pass, after which both the stored copy and the
        // on-screen copy are SEND_FAILED.
        AppHost.idle();
        MyMessage sent = messages(a).getMessageList().get(0);
        assertEquals(IMessage.MessageStatus.SEND_FAILED, new MessageLocal().getMessage(sent.getPacketId()).getMessageStatus());
        assertEquals(IMessage.MessageStatus.SEND_FAILED, messages(a).getMessageList().get(0).getMessageStatus());
    }

    /** A text to someone whose chat is offline is kept by the service and reaches them when they log in. */
    @Test
    public void chatToOffline() throws Exception {
        Users.User friend = as("13700000313", "阿芳");
        as("13700000314", "阿军");
        chatLogin();
        // The friend has not joined the other device yet, so the text waits on the service.
        String id = say(friend, "明天见");
        AppHost.idle();
        as(friend.phone, friend.name);
        // Only now does the friend come online; stepping until the packet is stored shows the kept
        // text being delivered.
        otherDevice();
        assertTrue(step(() -> new MessageLocal().getMessage(id) != null));
        assertEquals("明天见", new MessageLocal().getMessage(id).getText());
    }

    /** After a restart: with a stored session, the Me tab's refresh logs the chat in, so a text is delivered. */
    @Test
    public void chatAfterRestart() throws Exception {
        Users.User friend = as("13700000315", "老周");
        otherDevice();
        Users.User me = as("13700000316", "老吴");
        MiMsgManager chat = MiMsgManager.getInstance();
        // Destroys any existing chat user and clears mStatus to stand for a fresh process that
        // only has a stored session.
        if (chat.getUser() != null) chat.getUser().destroy();
        chat.mStatus = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = main();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        // Index 3 is the Me tab; its refresh logs the chat in, and the test waits for ONLINE
        // before sending.
        assertTrue(until(() -> chat.mStatus == MIMCConstant.OnlineStatus.ONLINE));
        String id = say(friend, "到家了");
        deliver(friend, me, id);
        assertEquals(IMessage.MessageStatus.SEND_SUCCEED, new MessageLocal().getMessage(id).getMessageStatus());
    }

    /** Without a signed-in account the chat screen asks to sign in and closes. */
    @Test
    public void chatNeedsLogin() throws Exception {
        Users.User u = as("13700000305", "某人");
        // An empty token stands for no signed-in account; the chat screen then finishes and starts
        // LoginActivity.
        ContextUtil.setToken("");
        Activity a = chatWith(u);
        assertTrue(a.isFinishing());
        started(LoginActivity.class);
    }

    /** Each chat shows with its unread count; opening one clears it; delete removes one, "delete all" the rest. */
    @Test
    public void conversationList() throws Exception {
        // Each of the two senders logs into chat under its own account and delivers one text to
        // me, so my list ends up with two conversations of one unread each.
        Users.User me = as("13700000306", "收信人");
        otherDevice();
        Users.User p1 = as("13700000307", "张三");
        chatLogin();
        deliver(me, p1, say(me, "在吗"));
        Users.User p2 = as("13700000308", "李四");
        chatLogin();
        deliver(me, p2, say(me, "吃了吗"));

        as(me.phone, me.name);
        Activity a = open(UserMessageActivity.class);
        List<MessageList> rows = CircleTesting.<MessageList>data(a);
        List<String> names = rows.stream().map(r -> r.tname).collect(Collectors.toList());
        // The row order is not asserted, so the rows are located by name with indexOf.
        assertEquals(2, names.size());
        assertTrue(names.contains("李四") && names.contains("张三"));
        int at = names.indexOf("张三");
        assertEquals("1", ((android.widget.TextView) row(list(a), at).findViewById(R.id.unread)).getText().toString());
        assertEquals(2, new MessageLocal().getUnread());

        tap(list(a), at);
        Intent chat = started(UserMessageDetailActivity.class);
        assertEquals(p1.id, ((MessageList) chat.getSerializableExtra("data")).toid);
        // Opening a conversation clears only its own unread, so the total drops from 2 to 1.
        assertEquals(1, new MessageLocal().getUnread());
        Activity detail = open(chat);
        assertEquals("在吗", messages(detail).getMessageList().get(0).getText());

        List<MessageList> now = CircleTesting.<MessageList>data(a);
        // Deletes the 李四 row at whichever position it sits, leaving only 张三.
        row(list(a), now.get(0).tname.equals("李四") ? 0 : 1).findViewById(R.id.delete).performClick();
        assertTrue(until(() -> CircleTesting.<MessageList>data(a).size() == 1));
        assertEquals("张三", new MessageLocal().getMessageLists().get(0).tname);
        // "Delete all" is reached through the one remaining row's button and empties both the
        // screen and the store.
        row(list(a), 0).findViewById(R.id.deleteAll).performClick();
        assertTrue(until(() -> CircleTesting.<MessageList>data(a).isEmpty()));
        assertTrue(new MessageLocal().getMessageLists().isEmpty());
    }

    /**
     * Finds the tab fragment whose "param1" argument equals type (2 is the interaction tab, 1 the
     * notices tab in these tests) and fails the test if there is none.
     */
    static SystemMessageFragment tab(Activity a, int type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof SystemMessageFragment && f.getArguments().getInt("param1") == type) return (SystemMessageFragment) f;
        }
        throw new AssertionError("no tab " + type);
    }

    static List<SystemMessage> rows(SystemMessageFragment f) {
        // Unchecked cast of the tab's list adapter to read its data.
        return ((BaseQuickAdapter<SystemMessage, ?>) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    /**
     * Another user's like and comment on my post and unread notices light the badge on the main screen;
     * the interaction tab lists likes, comments and rewards and filters them; the notice tab lists notices, which
     * open in full; viewing them clears the counters and the badge.
     */
    @Test
    public void notifications() throws Exception {
        Users.User me = as("13700000310", "作者");
        // The post is inserted straight into the share table as mine; the returned row map is
        // later read for likenum and comnum, which the test expects the server to update.
        Map<String, Object> mine = db().insert("share", Db.row("userid", me.id, "content", "我的帖子", "type", "1",
                "urls", AppHost.server.url() + "files/p.png", "labelid", 0L, "createtime", "2024-05-03 09:00:00"));
        as("13700000309", "点赞人");
        Activity post = open(ContentDetailActivity.class, "id", (Long) mine.get("id"), "dataType", ContentDetailActivity.IDTYPE);
        RecyclerView bar = post.findViewById(R.id.recyclerView);
        // Waits for more than two items because the like button sits in row 2 of the detail list.
        assertTrue(until(() -> bar.getAdapter() != null && bar.getAdapter().getItemCount() > 2));
        row(bar, 2).findViewById(R.id.like_view).performClick();
        assertTrue(until(() -> "1".equals(mine.get("likenum"))));
        post.findViewById(R.id.commentText).performClick();
        // Idling lets the "comment" dialog fragment show before its views are looked up.
        AppHost.idle();
        View box = ((android.app.DialogFragment) post.getFragmentManager().findFragmentByTag("comment")).getDialog().getWindow().getDecorView();
        ((android.widget.EditText) box.findViewById(R.id.content)).setText("写得真好");
        box.findViewById(R.id.send).performClick();
        assertTrue(until(() -> "1".equals(mine.get("comnum"))));
        as(me.phone, me.name);
        // The notice text holds an HTML link; the detail check below expects it shown as plain
        // text "今晚维护".
        db().insert("sysnotice", Db.row("title", "系统维护通知", "info", "今晚<a href=\"http://example.org/n\">维护</a>",
                "address", "", "createTime", "2024-05-03 10:00:00"));

        Activity main = open(MainActivity.class);
        View badge = main.findViewById(R.id.unread);
        assertTrue(until(() -> badge.getVisibility() == View.VISIBLE));
        SharedPreferencesUtil sp = new SharedPreferencesUtil();
        assertEquals(1, sp.getLike());
        assertEquals(1, sp.getComment());
        // Only at least one notice is required, since other notices may already be unread.
        assertTrue(sp.getNoti() >= 1);

        Activity a = open(SystemMessageActivity.class, "type", 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.unreadPoint).getVisibility());
        SystemMessageFragment users = tab(a, 2);
        // The like and the comment make two rows, with the comment first, carrying its text in
        // toInfo.
        assertTrue(until(() -> rows(users).size() == 2));
        assertEquals("写得真好", rows(users).get(0).user.toInfo);
        assertTrue(shows(users.getView(), "点赞人"));
        // The tag "2" filter keeps only type 7 rows (the comment) and clears the comment counter.
        users.getView().findViewWithTag("2").performClick();
        assertTrue(until(() -> rows(users).size() == 1 && rows(users).get(0).user.type == 7));
        assertEquals(0, sp.getComment());
        // The tag "1" filter keeps only type 1 rows (the like).
        users.getView().findViewWithTag("1").performClick();
        assertTrue(until(() -> rows(users).size() == 1 && rows(users).get(0).user.type == 1));
        row(users.getView().findViewById(R.id.recyclerView), 1).findViewById(R.id.contentImg).performClick();
        Intent started = started(ContentDetailActivity.class);
        // Tapping the post image opens the post's detail with the seeded post id.
        assertEquals((long) (Long) mine.get("id"), started.getLongExtra("id", 0));

        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        SystemMessageFragment notices = tab(a, 1);
        assertTrue(until(() -> rows(notices).size() == 1));
        assertEquals("系统维护通知", rows(notices).get(0).system.title);
        // Showing the notices tab clears the notice counter.
        assertEquals(0, sp.getNoti());
        row(notices.getView().findViewById(R.id.recyclerView), 0).performClick();
        // Opens whatever activity the row tap started.
        Activity detail = open(next());
        assertTrue(shows(detail.getWindow().getDecorView(), "系统维护通知"));
        assertTrue(shows(detail.getWindow().getDecorView(), "今晚维护"));
        // With every counter at zero the main screen's badge hides.
        assertEquals(0, sp.getTolNum());
        assertTrue(until(() -> badge.getVisibility() == View.GONE));
    }
}
