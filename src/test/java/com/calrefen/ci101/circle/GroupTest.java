/*
 * Robolectric tests of the group screens: creating, searching and joining, the conversation list,
 * group chat, member management, quitting, and the local group store opened from several threads
 * at once. Each test signs accounts in with as, seeds server rows directly through newGroup and
 * db, opens screens, polls with until for the asynchronous loads, then checks toasts, adapter
 * data, started intents and database rows. Because as switches the signed-in account, the last as
 * before a screen is opened decides whose view the screen shows. The server and app status are set
 * before each test, and opened activities and extra chat clients are torn down after each one.
 */
package com.calrefen.ci101.circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.ci101.MainActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.group.GroupInfor;
import com.calrefen.ci101.home.bean.group.GroupMember;
import com.calrefen.ci101.home.bean.group.GroupMsg;
import com.calrefen.ci101.home.bean.group.GroupMsgList;
import com.calrefen.ci101.home.bean.group.GroupUser;
import com.calrefen.ci101.home.data.GroupLocal;
import com.calrefen.ci101.home.view.group.AddGroupMemberActivity;
import com.calrefen.ci101.home.view.group.CreateGroupActivity;
import com.calrefen.ci101.home.view.group.GroupActivity;
import com.calrefen.ci101.home.view.group.GroupMemberActivity;
import com.calrefen.ci101.home.view.group.GroupMsgActivity;
import com.calrefen.ci101.home.view.group.MyGroupActivity;
import com.calrefen.ci101.home.view.group.OtherUserGroupActivity;
import com.calrefen.ci101.home.view.group.SearchGroupActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import static com.calrefen.ci101.circle.CircleTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class GroupTest {
    /**
     * Runs before every test, so the server that as, newGroup and db rely on is up before any of
     * them is called.
     */
    @Before
    public void server() throws Exception {
        setUp();
    }

    /**
     * JUnit runs this even when a test fails, so screens left open by one test cannot keep event
     * subscriptions alive into the next.
     */
    @After
    public void close() {
        cleanup();
    }

    /** Create a group with a name and a picture; "all my groups" then lists it as mine. */
    @Test
    public void createGroup() throws Exception {
        Users.User me = as("13700000201", "钓鱼佬");
        // The photo must already be in the Pictures folder when the picker opens, because the
        // picker lists that folder and pickPhoto picks by file name.
        photo("group-head.png");
        Activity a = open(CreateGroupActivity.class);
        TextView hint = a.findViewById(R.id.myGroupHint);
        // This test expects the hint to report 0 groups created and 3 left for a new account;
        // createGroupRules checks the other end, where three own groups leave none.
        assertTrue(until(() -> hint.getText().toString().contains("已创建0个圈子,还能创建3个圈子")));
        ((EditText) a.findViewById(R.id.name)).setText("钓友会");
        // Clicking headView starts the picker for a result; pickPhoto runs that picker, ticks the
        // file and hands its result back to this activity.
        pickPhoto(a, a.findViewById(R.id.headView), "group-head.png");
        a.findViewById(R.id.upload).performClick();
        // until polls for up to 30 seconds, and the screen finishing is the sign that the create
        // request has come back.
        assertTrue(until(a::isFinishing));
        assertEquals("创建成功", toast());
        Map<String, Object> g = group("钓友会");
        assertEquals(me.id, g.get("userid"));
        // The picture is uploaded to the server, so the stored head is a URL under the server's
        // files path rather than the local file path.
        assertTrue(g.get("groupHead").toString().startsWith(AppHost.server.url() + "files/"));
        assertTrue(member(g, me));
        Intent next = started(MyGroupActivity.class);
        Activity mine = open(next);
        assertTrue(until(() -> data(mine).size() == 1));
        assertEquals("钓友会", ((GroupInfor) data(mine).get(0)).groupName);
        // row forces a layout pass before looking up the view holder; the owner badge shows
        // because the signed-in account made this group.
        assertEquals(View.VISIBLE, row(list(mine), 0).findViewById(R.id.isOwn).getVisibility());
    }

    /** Creating needs a name and a picture; with three own groups the form is gone; an own group opens its chat. */
    @Test
    public void createGroupRules() throws Exception {
        Users.User me = as("13700000202", "群主");
        Activity a = open(CreateGroupActivity.class);
        TextView hint = a.findViewById(R.id.myGroupHint);
        assertTrue(until(() -> hint.getText().toString().contains("已创建0个")));
        ((EditText) a.findViewById(R.id.name)).setText("只有名字");
        a.findViewById(R.id.upload).performClick();
        assertEquals("请先完善信息", toast());
        assertTrue(db().where("group", g -> "只有名字".equals(g.get("groupName"))).isEmpty());

        // newGroup writes the rows directly, skipping the screen; three own groups reach the limit
        // the hint reports.
        Map<String, Object> first = newGroup(me, "一群", 500);
        newGroup(me, "二群", 500);
        newGroup(me, "三群", 500);
        Activity b = open(CreateGroupActivity.class);
        TextView hint2 = b.findViewById(R.id.myGroupHint);
        assertTrue(until(() -> hint2.getText().toString().contains("已创建3个圈子,还能创建0个圈子")));
        assertEquals(View.GONE, b.findViewById(R.id.createView).getVisibility());
        ((LinearLayout) b.findViewById(R.id.myGroup)).getChildAt(0).performClick();
        Intent chat = started(GroupActivity.class);
        // getLongExtra defaults to 0, so a missing gid fails here; the comparison is between boxed
        // Longs, so the stored id must be a Long.
        assertEquals(first.get("id"), chat.getLongExtra("gid", 0));
        assertEquals("一群", chat.getStringExtra("name"));
    }

    /** Find another user's group by name and join it. */
    @Test
    public void findAndJoin() throws Exception {
        Users.User owner = as("13700000203", "老张");
        newGroup(owner, "太极晨练", 500);
        newGroup(owner, "书法班", 500);
        // Signing in as a second account means the search runs for someone who is in neither
        // group.
        Users.User me = as("13700000204", "小李");
        Activity a = open(SearchGroupActivity.class);
        // Before any search the screen already lists joinable groups, so the test waits for one of
        // them first.
        assertTrue(until(() -> names(data(a)).contains("太极晨练")));
        search(a.findViewById(R.id.name), "书法");
        assertTrue(until(() -> names(data(a)).equals(java.util.Collections.singletonList("书法班"))));
        row(list(a), 0).findViewById(R.id.starBtn).performClick();
        assertTrue(until(() -> "添加成功".equals(toast())));
        // A joined group drops out of the results at once, with no new search.
        assertTrue(data(a).isEmpty());
        assertTrue(member(group("书法班"), me));
    }

    /** (Another user's groups, a screen without caller): the groups that user made; joining one opens its chat. */
    @Test
    public void otherUsersGroups() throws Exception {
        Users.User owner = as("13700000219", "老陈");
        Map<String, Object> g = newGroup(owner, "茶友会", 500);
        Users.User me = as("13700000220", "茶客");
        // Extras go in as typed pairs; the owner's id is a Long, so open puts it as a long extra.
        Activity a = open(OtherUserGroupActivity.class, "userid", owner.id, "username", "老陈", "head", "");
        assertTrue(until(() -> names(data(a)).equals(java.util.Collections.singletonList("茶友会"))));
        row(list(a), 0).performClick();
        // Clicking a row asks for confirmation first; the join only happens after the dialog's
        // confirm button is pressed.
        dialog("确定");
        assertTrue(until(a::isFinishing));
        assertTrue(member(g, me));
        Intent chat = started(GroupActivity.class);
        assertEquals(g.get("id"), chat.getLongExtra("gid", 0));
    }

    /** Joining a full group is refused and the group stays in the results. */
    @Test
    public void joinFullGroup() throws Exception {
        // With a maximum of 1, the owner alone already fills the group.
        newGroup(as("13700000205", "老王"), "满员小组", 1);
        Users.User me = as("13700000206", "迟到者");
        Activity a = open(SearchGroupActivity.class);
        search(a.findViewById(R.id.name), "满员小组");
        assertTrue(until(() -> data(a).size() == 1));
        row(list(a), 0).findViewById(R.id.starBtn).performClick();
        assertTrue(until(() -> "该圈子人数已满".equals(toast())));
        // A refused join leaves the result list as it was.
        assertEquals(1, data(a).size());
        assertFalse(member(group("满员小组"), me));
    }

    /**
     * A member's new group messages are counted at start (the group counter), fetched into the local
     * conversation list with their unread count; "all my groups" lists and filters the groups.
     */
    @Test
    public void groupConversations() throws Exception {
        Users.User owner = as("13700000207", "团长");
        Users.User me = as("13700000208", "跑友");
        Map<String, Object> g = newGroup(owner, "晨跑团", 500, me);
        newGroup(owner, "夜跑团", 500, me);
        // Only the first group gets a message, so exactly one conversation should appear and the
        // second group stays out of the list.
        db().insert("group_msg", Db.row("gid", g.get("id"), "senderId", owner.id, "content", "明早六点", "msgType", "1",
                "createTime", "2024-05-02 20:00:00"));
        // Starting the main screen counts new group messages into the stored group counter; the
        // wait reads that counter, not the UI.
        open(MainActivity.class);
        assertTrue(until(() -> new SharedPreferencesUtil().getGroup() == 1));
        Activity a = open(GroupMsgActivity.class);
        assertTrue(until(() -> data(a).size() == 1));
        GroupMsgList c = (GroupMsgList) data(a).get(0);
        assertEquals("晨跑团", c.name);
        assertEquals("明早六点", c.content);
        assertEquals(1, c.unread);
        assertEquals("1", ((TextView) row(list(a), 0).findViewById(R.id.unread)).getText().toString());
        // Opening the conversation list resets the counter to zero after the messages have been
        // fetched.
        assertEquals(0, new SharedPreferencesUtil().getGroup());

        // These rows react to touch events, so tap sends a down and an up rather than calling
        // performClick.
        tap(list(a), 0);
        Intent chat = started(GroupActivity.class);
        assertEquals(g.get("id"), chat.getLongExtra("gid", 0));
        a.findViewById(R.id.all).performClick();
        // The all-groups button starts a screen through an intent; open(next()) builds the
        // activity that was requested.
        Activity all = open(next());
        assertTrue(until(() -> data(all).size() == 2));
        search(all.findViewById(R.id.name), "夜");
        assertTrue(until(() -> names(data(all)).equals(java.util.Collections.singletonList("夜跑团"))));
    }

    /** A text sent in a group is stored by the server and shows for another member who opens the group. */
    @Test
    public void groupChat() throws Exception {
        Users.User owner = as("13700000209", "班长");
        Users.User me = as("13700000210", "同学");
        Map<String, Object> g = newGroup(owner, "读书会", 500, me);
        // The session is switched back to the owner, because the previous as call signed the
        // member in.
        as("13700000209", "班长");
        Activity a = open(GroupActivity.class, "gid", g.get("id"), "name", "读书会", "head", "");
        // The header shows the member count against the maximum, here the owner plus one member of
        // 500.
        assertTrue(until(() -> shows(a.getWindow().getDecorView(), "圈子成员 (2/500)")));
        ((EditText) a.findViewById(R.id.commentText)).setText("本周读红楼梦");
        a.findViewById(R.id.sendMeassge).performClick();
        assertTrue(until(() -> contents(data(a)).contains("本周读红楼梦")));
        // Exactly one row proves the message was stored by the server and not only added to the
        // local list.
        assertEquals(1, db().where("group_msg", m -> m.get("gid").equals(g.get("id"))).size());

        as("13700000210", "同学");
        Activity b = open(GroupActivity.class, "gid", g.get("id"), "name", "读书会", "head", "");
        assertTrue(until(() -> contents(data(b)).contains("本周读红楼梦")));
        // The first row is the owner's message seen by the member, with the sender's name and item
        // type 1 as this test expects.
        GroupMsg got = (GroupMsg) data(b).get(0);
        assertEquals("班长", got.getUsername());
        assertEquals(1, got.getItemType());
    }

    /** Group chat rules: blank text is not sent; a dissolved group, or one I am not in, closes the chat. */
    @Test
    public void groupChatRules() throws Exception {
        Users.User owner = as("13700000211", "组长");
        Map<String, Object> g = newGroup(owner, "空话组", 500);
        Activity a = open(GroupActivity.class, "gid", g.get("id"), "name", "空话组", "head", "");
        assertTrue(until(() -> shows(a.getWindow().getDecorView(), "圈子成员 (1/500)")));
        ((EditText) a.findViewById(R.id.commentText)).setText("   ");
        a.findViewById(R.id.sendMeassge).performClick();
        // Runs 200 ms of delayed posts before checking, so a send that was scheduled would already
        // have reached the server.
        frames(200);
        assertTrue(db().where("group_msg", m -> m.get("gid").equals(g.get("id"))).isEmpty());

        Map<String, Object> gone = newGroup(owner, "已散组", 500);
        // Deleting the group row directly stands for a group dissolved while the chat was not
        // open.
        db().delete("group", gone.get("id"));
        Activity b = open(GroupActivity.class, "gid", gone.get("id"), "name", "已散组", "head", "");
        assertTrue(until(b::isFinishing));
        assertEquals("该圈子已解散", toast());

        // A new account that never joined is signed in, so opening the chat must close it again.
        as("13700000212", "局外人");
        Activity c = open(GroupActivity.class, "gid", g.get("id"), "name", "空话组", "head", "");
        assertTrue(until(c::isFinishing));
        assertEquals("你没有在该圈子", toast());
    }

    /** The owner invites a friend, removes a member, then dissolves the group. */
    @Test
    public void manageMembers() throws Exception {
        Users.User friend = as("13700000213", "老友");
        Users.User member = as("13700000214", "团员");
        Users.User stranger = as("13700000215", "路人");
        // The owner is signed in last, so the member screen opened below is the owner's view with
        // the dissolve label.
        Users.User owner = as("13700000216", "团主");
        // The add screen lists followed accounts; the owner follows both friend and member, but
        // member is already in the group, so only friend should be offered.
        db().insert("me_follow", Db.row("userid", owner.id, "followid", friend.id));
        db().insert("me_follow", Db.row("userid", owner.id, "followid", member.id));
        Map<String, Object> g = newGroup(owner, "合唱团", 500, member);
        Activity m = open(GroupMemberActivity.class, "gid", g.get("id"));
        assertTrue(until(() -> data(m).size() == 2));
        assertEquals("解散该圈子", ((TextView) m.findViewById(R.id.breakupHint)).getText().toString());

        m.findViewById(R.id.add).performClick();
        Activity add = open(next());
        assertTrue(until(() -> data(add).size() == 1));
        assertEquals("老友", ((GroupUser) data(add).get(0)).userName);
        row(list(add), 0).findViewById(R.id.starBtn).performClick();
        assertTrue(until(() -> "添加成功".equals(toast())));
        assertTrue(member(g, friend));
        // The member screen that was already open refreshes after the add, without being reopened.
        assertTrue(until(() -> data(m).size() == 3));

        // The delete button switches the list into delete mode, where clicking a row removes that
        // member.
        m.findViewById(R.id.del).performClick();
        // The row position is looked up by userid, because the order of the members is not
        // assumed.
        int at = ((List<GroupMember>) (List<?>) data(m)).stream().map(x -> x.userid).collect(Collectors.toList()).indexOf(member.id);
        row(list(m), at).performClick();
        assertTrue(until(() -> "删除成功".equals(toast())));
        assertFalse(member(g, member));
        // The stranger never joined; this checks that the delete did not touch anyone else's
        // membership.
        assertFalse(member(g, stranger));

        Activity again = open(GroupMemberActivity.class, "gid", g.get("id"));
        assertTrue(until(() -> data(again).size() == 2));
        again.findViewById(R.id.breakup).performClick();
        // right_button is the confirm button of the dialog that breakup opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertTrue(until(again::isFinishing));
        assertEquals("解散成功", toast());
        assertNull(db().find("group", g.get("id")));
    }

    /** A member sees "quit" instead of "dissolve" and no delete; quitting leaves the group. */
    @Test
    public void quitGroup() throws Exception {
        Users.User owner = as("13700000217", "社长");
        Users.User me = as("13700000218", "社员");
        Map<String, Object> g = newGroup(owner, "摄影社", 500, me);
        // before the members have loaded (here the server cannot be reached) the button does nothing
        String own = HttpClientUtils.BASEURL;
        // Requests from this screen go to an address with nothing listening, so the member load
        // fails and the screen stays in its unloaded state.
        HttpClientUtils.BASEURL = AppHost.unreachableUrl();
        try {
            open(GroupMemberActivity.class, "gid", g.get("id")).findViewById(R.id.breakup).performClick();
        } finally {
            // Restored in finally, so later requests in this test and in the following tests reach
            // the server even if open throws.
            HttpClientUtils.BASEURL = own;
        }
        // No dialog means the button did nothing while the members had not loaded.
        assertNull(ShadowDialog.getLatestDialog());
        Activity m = open(GroupMemberActivity.class, "gid", g.get("id"));
        assertTrue(until(() -> data(m).size() == 2));
        assertEquals("退出该圈子", ((TextView) m.findViewById(R.id.breakupHint)).getText().toString());
        // A plain member gets no delete button, since only the owner may remove members.
        assertEquals(View.GONE, m.findViewById(R.id.del).getVisibility());
        m.findViewById(R.id.breakup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertTrue(until(m::isFinishing));
        assertEquals("退出成功", toast());
        assertFalse(member(g, me));
    }

    /**
     * 圈子消息 opens its new store on its io thread (the fetched messages) and its main thread (the list) at once;
     * each first open of a new store must succeed ("table already exists" crashed the screen). Four threads open it
     * here, so that the opens overlap often.
     */
    @Test
    public void groupStoreOpenedByThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (int i = 0; i < 100; i++) {
            // Deleting the database file before each round makes every round a first open of a new
            // store.
            RuntimeEnvironment.getApplication().deleteDatabase("group");
            // The barrier releases all four constructors together, so the opens overlap instead of
            // running one after another.
            CyclicBarrier start = new CyclicBarrier(4);
            List<Future<GroupLocal>> opens = new ArrayList<>();
            for (int t = 0; t < 4; t++) opens.add(pool.submit(() -> {
                start.await();
                return new GroupLocal();
            }));
            // get rethrows any exception from a constructor wrapped in an ExecutionException,
            // which fails the test.
            for (Future<GroupLocal> f : opens) f.get();
        }
        pool.shutdown();
    }

    /**
     * Each row is cast to GroupInfor, so a list holding rows of another type throws
     * ClassCastException instead of returning names.
     */
    static List<String> names(List<Object> groups) {
        return groups.stream().map(x -> ((GroupInfor) x).groupName).collect(Collectors.toList());
    }

    /**
     * Each row is cast to GroupMsg; the order of the returned contents follows the adapter's
     * order.
     */
    static List<String> contents(List<Object> msgs) {
        return msgs.stream().map(x -> ((GroupMsg) x).getContent()).collect(Collectors.toList());
    }
}
