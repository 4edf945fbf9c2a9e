/*
 * Exercises the circle page, its chat tab and the 圈子乐 channel under Robolectric. It uses
 * CircleTesting's static helpers to create circles, switch the signed-in account with as(), sign
 * in to the chat service and poll with until or step. Assertions cover visible texts, started
 * intents, toasts and group_member rows on the server. Chat tests also read stored CircleMessage
 * rows through CircleMsgLocal, switching account before reading, because each account's stored
 * copy is checked under that account. The private helpers at the end find the chat fragment, the
 * adapter texts and post contents.
 */
package com.calrefen.ci101.circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrefen.ci101.R;
import com.calrefen.ci101.common.MiMsgManager;
import com.calrefen.ci101.customView.ChatView;
import com.calrefen.ci101.home.bean.home.CircleMessage;
import com.calrefen.ci101.home.data.CircleMsgLocal;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.view.CircleListItemActivity;
import com.calrefen.ci101.home.view.CircleMessageFragment;
import com.calrefen.ci101.home.view.ContentsActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.view.CircleActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.imui.chatinput.photo.SelectPhotoView;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.calrefen.ci101.circle.CircleTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class CircleTest {
    @Before
    public void server() throws Exception {
        setUp();
    }

    /** A visitor opens a label's circle and sees its owner, counts and members; a member head opens the profile. */
    @After
    public void close() {
        // Runs after every test. chatInCircle also calls it mid-test before signing in as another
        // account.
        cleanup();
    }

    @Test
    public void openCircle() throws Exception {
        Users.User owner = as("13700000101", "圈主甲");
        Label l = circle(owner, "钓鱼", 500);
        // An empty token opens the page as a visitor, so the add button later leads to login
        // instead of joining.
        ContextUtil.setToken("");
        Activity a = open(CircleActivity.class, "data", l);
        View root = a.getWindow().getDecorView();
        // One member means only the owner, who also fills the 圈主 line.
        assertTrue(until(() -> shows(root, "1名圈友")));
        assertTrue(shows(root, "@圈主：圈主甲"));
        assertTrue(shows(root, "圈子·钓鱼"));
        assertEquals("加入圈子", ((android.widget.TextView) a.findViewById(R.id.add)).getText().toString());
        FlexboxLayout heads = a.findViewById(R.id.flexbox);
        // The first head is the owner, and the profile intent carries the user id as a string
        // extra.
        heads.getChildAt(0).performClick();
        Intent profile = started(OthersUserActivity.class);
        assertEquals("" + owner.id, profile.getStringExtra("userid"));
        a.findViewById(R.id.add).performClick();
        started(LoginActivity.class);
    }

    /** A label without a circle: the screen offers retry or close. */
    @Test
    public void circleMissing() throws Exception {
        as("13700000102", "访客");
        Label l = new Label();
        // A fresh id that no circle row uses makes the circle lookup fail.
        l.id = AppHost.server.nextId();
        l.labelName = "无圈";
        Activity a = open(CircleActivity.class, "data", l);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "获取圈子信息失败")));
        // Choosing 关闭 in the failure dialog finishes the screen instead of retrying.
        dialog("关闭");
        assertTrue(a.isFinishing());
    }

    /** Join a circle (chat topic, then the server), then leave it. */
    @Test
    public void joinAndLeave() throws Exception {
        Label l = circle(as("13700000103", "圈主乙"), "广场舞", 500);
        Users.User me = as("13700000104", "舞友");
        // The chat sign-in is needed because joining first adds the user to the chat topic and
        // only then to the server.
        chatLogin();
        Activity a = open(CircleActivity.class, "data", l);
        View root = a.getWindow().getDecorView();
        assertTrue(until(() -> shows(root, "1名圈友")));
        a.findViewById(R.id.add).performClick();
        assertTrue(until(() -> shows(root, "2名圈友")));
        assertEquals("已加入", ((android.widget.TextView) a.findViewById(R.id.add)).getText().toString());
        assertEquals("加入成功", toast());
        // The member row on the server confirms the join went past the chat side.
        assertTrue(member(group(l), me));

        // Tapping the button while joined asks for confirmation; 退出 removes the membership and
        // drops the count back to 1.
        a.findViewById(R.id.add).performClick();
        dialog("退出");
        assertTrue(until(() -> shows(root, "1名圈友")));
        assertEquals("加入圈子", ((android.widget.TextView) a.findViewById(R.id.add)).getText().toString());
        assertFalse(member(group(l), me));
    }

    /** Joining fails when the circle is full (server) or the chat service is offline (no server join then). */
    @Test
    public void joinRefused() throws Exception {
        // With 1 instead of 500 as the third argument, the owner alone fills the circle, and the
        // server refuses the join.
        Label full = circle(as("13700000105", "圈主丙"), "满员", 1);
        Users.User me = as("13700000106", "来晚了");
        chatLogin();
        Activity a = open(CircleActivity.class, "data", full);
        View root = a.getWindow().getDecorView();
        assertTrue(until(() -> shows(root, "1名圈友")));
        a.findViewById(R.id.add).performClick();
        assertTrue(until(() -> "该圈子人数已满".equals(toast())));
        assertTrue(until(() -> shows(root, "加入圈子")));
        assertFalse(member(group(full), me));

        Label open = circle(AppHost.server.users.byPhone("13700000105"), "断网", 500);
        // With the chat user logged out, the join fails on the chat side. No group_member row is
        // written, as the check below shows.
        MiMsgManager.getInstance().getUser().logout();
        Activity b = open(CircleActivity.class, "data", open);
        assertTrue(until(() -> shows(b.getWindow().getDecorView(), "1名圈友")));
        b.findViewById(R.id.add).performClick();
        assertTrue(until(() -> "加入失败".equals(toast())));
        assertFalse(member(group(open), me));
    }

    /**
     * What a member sent in the chat tab shows as history to one who joins later; a text sent in the chat tab is
     * acknowledged and reaches a member's other device.
     */
    @Test
    public void chatInCircle() throws Exception {
        Users.User owner = as("13700000107", "圈主丁");
        Label l = circle(owner, "象棋", 500);
        // The circle's chat topic id, used later to join the other device to the same topic.
        long topic = (Long) group(l).get("topicId");
        chatLogin();
        Activity o = open(CircleActivity.class, "data", l);
        assertTrue(until(() -> shows(o.getWindow().getDecorView(), "1名圈友")));
        chatOf(o).getChatInputView().getInputView().setText("欢迎新朋友");
        chatOf(o).findViewWithTag("send").performClick();
        AppHost.idle();
        // The owner's message is sent and settled before switching account, so it counts as
        // history for later members.
        cleanup();
        Users.User other = as("13700000108", "棋友");
        db().insert("group_member", Db.row("gid", group(l).get("id"), "userid", other.id));
        // The second member is added straight into the db and joined to the topic on another
        // device, so the relay has a receiver.
        otherDevice().addGroup(topic, l.id);
        AppHost.idle();

        Users.User me = as("13700000109", "新棋友");
        chatLogin();
        Activity a = open(CircleActivity.class, "data", l);
        assertTrue(until(() -> shows(a.getWindow().getDecorView(), "2名圈友")));
        a.findViewById(R.id.add).performClick();
        assertTrue(until(() -> shows(a.getWindow().getDecorView(), "3名圈友")));
        ChatView chat = chatOf(a);
        MsgListAdapter<CircleMessage> list = (MsgListAdapter<CircleMessage>) chat.getMessageListView().getAdapter();
        assertTrue(until(() -> texts(list).contains("欢迎新朋友")));

        chat.getChatInputView().getInputView().setText("将军");
        chat.findViewWithTag("send").performClick();
        // New messages go in at index 0, and a sent text stays SEND_GOING until the relay
        // acknowledges it.
        CircleMessage sent = list.getMessageList().get(0);
        assertEquals("将军", sent.getText());
        assertEquals(IMessage.MessageStatus.SEND_GOING, sent.getMessageStatus());
        // the relay hands the packet to the other device first (its app stores it for its own account) ...
        as("13700000108", "棋友");
        assertTrue(step(() -> new CircleMsgLocal().getMessage(sent.getPacketId()) != null));
        CircleMessage got = new CircleMsgLocal().getMessage(sent.getPacketId());
        assertEquals("将军", got.getText());
        assertEquals("" + me.id, got.getFromAccount());
        assertEquals(IMessage.MessageType.RECEIVE_TEXT.ordinal(), got.getType());
        // ... then acknowledges the send to this one
        as("13700000109", "新棋友");
        AppHost.idle();
        assertEquals(IMessage.MessageStatus.SEND_SUCCEED, new CircleMsgLocal().getMessage(sent.getPacketId()).getMessageStatus());

        // a picture whose upload failed (the server could not be reached) is uploaded when tapped again,
        // so the other device gets its server address
        photo("circle-pic.png");
        // Gallery access needs both storage permissions granted before the picker lists files.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String own = HttpClientUtils.BASEURL;
        // BASEURL points at an unreachable address only while the picture is sent. The finally
        // block restores it, so the retry and later tests reach the real server.
        HttpClientUtils.BASEURL = AppHost.unreachableUrl();
        CircleMessage pic;
        try {
            chat.findViewWithTag("gallery").performClick();
            SelectPhotoView gallery = chat.getChatInputView().getSelectPhotoView();
            // Selects the gallery entry whose path ends with the file written by photo().
            for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
                if (gallery.getAdapter().getItem(i).toString().endsWith("circle-pic.png")) gallery.performItemClick(null, i, i);
            }
            chat.findViewWithTag("send").performClick();
            pic = list.getMessageList().get(0);
            assertTrue(until(() -> pic.getMessageStatus() == IMessage.MessageStatus.SEND_FAILED));
        } finally {
            HttpClientUtils.BASEURL = own;
        }
        // The "!" marker on the failed row resends. The packet id is only set once the upload and
        // send go through.
        text(row(chat.getMessageListView(), 0), "!").performClick();
        assertTrue(step(() -> pic.getPacketId() != null));
        as("13700000108", "棋友");
        assertTrue(step(() -> new CircleMsgLocal().getMessage(pic.getPacketId()) != null));
        // The receiving copy carries the server's files address, not a local path.
        assertTrue(new CircleMsgLocal().getMessage(pic.getPacketId()).getMediaFilePath().startsWith(AppHost.server.url() + "files/"));
    }

    /** Scrolling up in a circle's chat loads the twenty messages just before the oldest shown, oldest first. */
    @Test
    public void earlierChatPage() throws Exception {
        as("13700000330", "老李");
        List<CircleMessage> stored = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            CircleMessage m = new CircleMessage("第" + i + "条", IMessage.MessageType.RECEIVE_TEXT.ordinal());
            m.setTopicId(777);
            // Each message gets topic 777 and its own packet id before storing.
            m.setPacketId("earlier-" + i);
            stored.add(m);
        }
        new CircleMsgLocal().updateUserMessage(stored, false);
        // After storing, stored.get(20) holds 第21条 with its stored id. The page is the twenty
        // messages before it, from 第1条 to 第20条, oldest first.
        List<CircleMessage> page = new CircleMsgLocal().getCircleMessage(777, stored.get(20).getId());
        assertEquals(20, page.size());
        assertEquals("第1条", page.get(0).getText());
        assertEquals("第20条", page.get(19).getText());
    }

    /** Chat rules: a visitor sees the join overlay, which asks to sign in. */
    @Test
    public void chatNeedsJoin() throws Exception {
        Label l = circle(as("13700000110", "圈主戊"), "太极", 500);
        ContextUtil.setToken("");
        Activity a = open(CircleActivity.class, "data", l);
        assertTrue(until(() -> shows(a.getWindow().getDecorView(), "1名圈友")));
        // For a visitor the chat tab shows the nojoin overlay, and its join button leads to login.
        View overlay = chatFragment(a).getView().findViewById(R.id.nojoin);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        chatFragment(a).getView().findViewById(R.id.join).performClick();
        started(LoginActivity.class);
    }

    /**
     * The "圈子乐" channel lists the posts of circles; a post's circle button opens its circle;
     * "more" lists the circle-type labels, which open their feeds.
     */
    @Test
    public void circleChannel() throws Exception {
        Users.User owner = as("13700000111", "圈主己");
        Label l = circle(owner, "书画", 500);
        // A second label named 书画雅集, expected later in the more panel's list.
        db().insert("label", Db.row("labelName", "书画雅集", "type", "8", "info", "", "address", "", "addr", "", "labelId", 0));
        // The share row's labelid ties the post to the circle made above, which is what the post's
        // circle button opens.
        db().insert("share", Db.row("userid", owner.id, "content", "周末书画交流", "labelid", l.id, "labelname", "书画", "otype", "2",
                "type", "1", "state", "1", "createtime", "2024-05-01 10:00:00"));
        Activity a = open(CircleListItemActivity.class);
        // The channel's feed is the first RecyclerView found under the content view.
        RecyclerView feed = find(a.findViewById(R.id.content), RecyclerView.class).get(0);
        BaseQuickAdapter<MutiContentItem, ?> items = (BaseQuickAdapter<MutiContentItem, ?>) feed.getAdapter();
        assertTrue(until(() -> posts(items).contains("周末书画交流")));
        // Adapter positions include header rows while posts() covers data only, so the header
        // count is added to reach the row.
        View post = row(feed, items.getHeaderLayoutCount() + posts(items).indexOf("周末书画交流"));
        assertTrue(shows(post, "圈子·书画"));
        post.findViewById(R.id.circle).performClick();
        Intent circle = started(CircleActivity.class);
        assertEquals(l.id, ((Label) circle.getSerializableExtra("data")).id);
        Activity c = open(circle);
        assertTrue(until(() -> shows(c.getWindow().getDecorView(), "@圈主：圈主己")));

        a.findViewById(R.id.more).performClick();
        // The labels for the more panel load after the tap, so the wait lasts until 书画雅集 is among
        // them.
        assertTrue(until(() -> text(a.findViewById(R.id.flexbox), "书画雅集") != null));
        text(a.findViewById(R.id.flexbox), "书画雅集").performClick();
        Intent feedOfLabel = started(ContentsActivity.class);
        assertEquals("书画雅集", ((Label) feedOfLabel.getSerializableExtra("data")).labelName);
    }

    /**
     * Items with no listItem give an empty string, which keeps indexes aligned with the adapter's
     * data.
     */
    static List<String> posts(BaseQuickAdapter<MutiContentItem, ?> items) {
        List<String> out = new ArrayList<>();
        for (MutiContentItem m : items.getData()) out.add(m.listItem == null ? "" : m.listItem.content);
        return out;
    }

    /**
     * Fails the test with an AssertionError when no CircleMessageFragment has been added.
     */
    static CircleMessageFragment chatFragment(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleMessageFragment) return (CircleMessageFragment) f;
        }
        throw new AssertionError("no chat tab");
    }

    static ChatView chatOf(Activity a) {
        return chatFragment(a).getView().findViewById(R.id.chat_view);
    }

    /**
     * Keeps the adapter's order, newest first.
     */
    static List<String> texts(MsgListAdapter<CircleMessage> list) {
        List<String> out = new ArrayList<>();
        for (CircleMessage m : list.getMessageList()) out.add(m.getText());
        return out;
    }
}
