/*
 * Robolectric tests for the social screens of the user area: the circle page with its friend strip
 * and its post and friend tabs, the fans list, and the list of one's own posts, topics, adverts
 * and dating profile. Each test seeds users and rows through the static Ui helpers and the test
 * server's database, then opens the screen and waits for the lists that load asynchronously. It
 * taps through them and checks both the UI and the server tables; follows reads the me_follow
 * table directly.
 */
package com.calrefen.ci101.users;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.view.HomeUserStarsFragment;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.users.view.CheckFailActivity;
import com.calrefen.ci101.users.view.FansActivity;
import com.calrefen.ci101.users.view.MyShareActivity;
import com.calrefen.ci101.util.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.calrefen.ci101.users.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Ids are compared as strings on both sides, so they match whether the user object and the row
     * hold them as numbers or as strings.
     */
    private static boolean follows(Users.User a, Users.User b) {
        return !AppHost.server.db.where("me_follow", f -> ("" + a.id).equals("" + f.get("userid")) && ("" + b.id).equals("" + f.get("followid"))).isEmpty();
    }

    // The list of the "我的圈子" page's tab fragment of this type (2 friends' posts, 1 friends).
    private static RecyclerView tab(Activity a, int type) {
        // Fragments with no arguments are skipped. If no fragment carries the wanted param1, the
        // lookup fails with an AssertionError naming the type.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("param1") == type) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no tab " + type);
    }

    /** "my circle" shows my friends in the strip, their posts, and the friends list, where one is removed. */
    @Test
    public void myCircle() throws Exception {
        Users.User friend = user("13900009502", "赵大姐");
        Users.User stranger = user("13900009503", "路人");
        // Both users post, but only the friend is followed below, so the stranger's post must stay
        // out of the posts tab.
        post(friend, "广场舞比赛", 0, "");
        post(stranger, "别人的帖子", 0, "");
        Users.User me = signIn("13900009501", "我");
        call("ylbUser/addFollow", "token", me.token, "userId", "" + friend.id);
        Activity a = open(HomeUserStarsFragment.class);
        assertFalse(a.findViewById(R.id.nodata).isShown());
        RecyclerView strip = a.findViewById(R.id.recyclerView);
        // With one friend followed, the strip counts two entries. The tabs are found by their
        // param1 type: 2 for posts and 1 for friends.
        waitFor("strip", () -> count(strip) == 2);
        RecyclerView posts = tab(a, 2);
        waitFor("friend's post", () -> count(posts) == 1);
        assertEquals("广场舞比赛", text(row(posts, 0), R.id.content));
        RecyclerView friends = tab(a, 1);
        waitFor("friends", () -> count(friends) == 1);
        View r = row(friends, 0);
        assertEquals("赵大姐", text(r, R.id.name));
        // Tapping the friend row opens the other user's page, with the friend's id passed as a
        // string extra.
        r.performClick();
        Intent page = nextIntent();
        assertEquals(OthersUserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("" + friend.id, page.getStringExtra("userid"));
        // The star button on the friend row unfollows; the wait polls the server table, not the
        // UI.
        r.findViewById(R.id.starBtn).performClick();
        waitFor("removed", () -> !follows(me, friend));
        // Passes on an empty list or on a single row whose view type is not 0, so a placeholder
        // row shown for an empty list also counts.
        waitFor("list empty", () -> count(friends) <= 1 && (count(friends) == 0 || friends.getAdapter().getItemViewType(0) != 0));
    }

    /** Signed out: the page asks to log in. */
    @Test
    public void myCircleSignedOut() throws Exception {
        // No signIn runs here, so the server is started directly and the token cleared; the
        // visible nodata view then marks the signed-out state.
        AppHost.startServer();
        ContextUtil.setToken("");
        Activity a = open(HomeUserStarsFragment.class);
        assertTrue(a.findViewById(R.id.nodata).isShown());
    }

    /** My fans, following one back and undoing it. */
    @Test
    public void fansFollowBack() throws Exception {
        Users.User fan = user("13900009602", "孙阿姨");
        Users.User me = signIn("13900009601", "我");
        // The follow is made with the fan's own server token, which makes the fan a follower of
        // me.
        call("ylbUser/addFollow", "token", AppHost.server.users.login(fan), "userId", "" + me.id);
        Activity a = open(FansActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits for one row of view type 0, the kind a real fan row has, not just any row.
        waitFor("a fan", () -> count(rv) == 1 && rv.getAdapter().getItemViewType(0) == 0);
        View r = row(rv, 0);
        assertEquals("孙阿姨", text(r, R.id.name));
        assertEquals("+朋友", text(r, R.id.starBtn));
        r.findViewById(R.id.starBtn).performClick();
        // Following back flips the button label and the fan count, and me_follow then holds the
        // reverse link.
        waitFor("friend", () -> "朋友".equals(text(at(rv, 0), R.id.starBtn)));
        assertEquals("粉丝 1", text(at(rv, 0), R.id.star));
        assertTrue(follows(me, fan));
        // A second tap undoes the follow back.
        at(rv, 0).findViewById(R.id.starBtn).performClick();
        waitFor("not friend", () -> "+朋友".equals(text(at(rv, 0), R.id.starBtn)));
        assertFalse(follows(me, fan));
        // Following oneself is refused, and the response contains the code 10001.
        assertTrue(call("ylbUser/addFollow", "token", me.token, "userId", "" + me.id).contains("10001"));
    }

    /** My posts newest or oldest first, one deleted; my topics; a refused advert's reason; my dating profile deleted. */
    @Test
    public void myPosts() throws Exception {
        Users.User me = signIn("13900009701", "我");
        // The second post is given the later creation time, so the default order puts it at row 0
        // and timeOrder brings the first post there.
        Map<String, Object> first = post(me, "第一次发帖", 0, "");
        first.put("createtime", "2024-01-01 08:00:00");
        post(me, "第二次发帖", 0, "").put("createtime", "2024-03-01 08:00:00");
        // The dating profile (state "2") and the advert (state "3" with a reson) are seeded for
        // the later tabs.
        AppHost.server.db.insert("dating_marry", Db.row("userId", me.id, "userName", "我", "age", "66", "place", "杭州",
                "marryFlag", "丧偶", "likenum", "0", "state", "2", "createTime", "2024-02-01 08:00:00"));
        Map<String, Object> advert = AppHost.server.db.insert("advert_life", Db.row("userid", me.id, "title", "出租一楼", "content", "近公园", "state", "3",
                "reson", "缺少联系方式", "labelname", "房屋租售", "urls", "", "orimap", "", "createtime", "2024-02-02 08:00:00"));
        Activity a = open(MyShareActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor("two posts", () -> count(rv) == 2);
        assertEquals("第二次发帖", text(row(rv, 0), R.id.content));
        assertEquals("删除", text(row(rv, 0), R.id.sendMeassge));
        a.findViewById(R.id.timeOrder).performClick();
        waitFor("oldest first", () -> "第一次发帖".equals(text(at(rv, 0), R.id.content)));
        // The delete button on the oldest post asks for confirmation. The right dialog button
        // confirms, and the share row disappears.
        row(rv, 0).findViewById(R.id.sendMeassge).performClick();
        clickDialog(RIGHT);
        waitToast("删除成功");
        assertTrue(AppHost.server.db.find("share", first.get("id")) == null);
        AppHost.server.db.insert("topic", Db.row("userid", me.id, "title", "晚年如何交友", "content", "说说你的办法", "viewnum", "3", "createtime", "2024-02-03 08:00:00"));
        // item4 lists topics, item3 adverts and item2 the dating profile; each click reloads the
        // same RecyclerView.
        a.findViewById(R.id.item4).performClick();
        waitFor("my topic", () -> count(rv) == 1 && shows(a, "晚年如何交友"));
        a.findViewById(R.id.item3).performClick();
        waitFor("advert", () -> count(rv) == 1 && shows(a, "当前信息审核失败"));
        // The detail button of a refused advert opens CheckFailActivity, passing the reason as the
        // reson extra.
        row(rv, 0).findViewById(R.id.detail).performClick();
        Intent fail = nextIntent();
        assertEquals(CheckFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals("缺少联系方式", fail.getStringExtra("reson"));
        advert.put("state", "1"); // sent for review again: the reloaded row reads as under review
        a.findViewById(R.id.item3).performClick();
        waitFor("under review", () -> count(rv) == 1 && shows(a, "审核中") && !shows(a, "当前信息审核失败"));
        a.findViewById(R.id.item2).performClick();
        // The profile line is built from marryFlag, age and place.
        waitFor("dating profile", () -> count(rv) == 1 && shows(a, "丧偶,今年66岁,现居杭州"));
        row(rv, 0).findViewById(R.id.del).performClick();
        clickDialog(RIGHT);
        waitToast("删除成功");
        // This table names the owner column userId, and the comparison again goes through strings.
        assertTrue(AppHost.server.db.table("dating_marry").stream().noneMatch(m -> ("" + me.id).equals("" + m.get("userId"))));
    }
}
