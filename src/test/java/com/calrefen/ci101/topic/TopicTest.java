/*
 * Robolectric tests that drive the topic and reward screens against the in-process server from
 * AppHost. They seed its Db tables directly, then check both the widgets and the rows the server
 * wrote. Each test signs a user in, opens a screen, clicks views and polls with
 * TopicTesting.until, because the requests finish asynchronously and a single read right after a
 * click could miss the result. topic and openTopic seed a topic and walk from the list to its
 * detail page. rewardScreen, wallet and pay prepare a post, a balance with a pay password, and the
 * steps through the pay dialogs.
 */
package com.calrefen.ci101.topic;

import android.app.Activity;
import android.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.RewardRecord;
import com.calrefen.ci101.home.bean.home.SecondComment;
import com.calrefen.ci101.home.view.AddTopicActivity;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.home.view.ReportActivity;
import com.calrefen.ci101.home.view.RewardActivity;
import com.calrefen.ci101.home.view.RewardRankActivity;
import com.calrefen.ci101.home.view.RewardRecordActivity;
import com.calrefen.ci101.home.view.SecondCommentActivity;
import com.calrefen.ci101.home.view.TopicActivity;
import com.calrefen.ci101.home.view.TopicDetailActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {
    /**
     * The server's table store, assigned in setUp; seeding goes through it and assertions read
     * back the rows the app caused.
     */
    Db db;

    @Before
    public void setUp() throws Exception {
        db = AppHost.startServer().db;
    }

    /**
     * Inserts a topic owned by u whose content is the title plus a fixed suffix, which tests look
     * for on the detail page. views seeds viewnum as a string, and likes and comments start at
     * "0". The returned map is polled later, since the tests expect the server to update it in
     * place, e.g. viewnum 5 becoming "6" after one open.
     */
    Map<String, Object> topic(Users.User u, String title, int views) {
        return db.insert("topic", Db.row("userid", u.id, "title", title, "content", title + "的内容", "type", "1",
                "createtime", "2024-03-01 10:00:00", "viewnum", "" + views, "likenum", "0", "comnum", "0"));
    }

    /**
     * Waits until the list has loaded a row with this title, finds its adapter position by a
     * linear scan and taps the whole row (id 0). The scan needs no bound because the wait has
     * already proved the title is present. next then opens the started detail from a parcelled
     * copy of the intent.
     */
    Activity openTopic(String title) throws Exception {
        Activity list = TopicTesting.open(TopicActivity.class);
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(list).stream().anyMatch(i -> title.equals(((ListItem) i).title))));
        List<ListItem> rows = TopicTesting.rows(list);
        int pos = 0;
        while (!title.equals(rows.get(pos).title)) pos++;
        TopicTesting.tapRow(list.findViewById(R.id.recyclerView), pos, 0);
        return TopicTesting.next(list);
    }

    /** A new topic is published from the list's "add" and shows in the list, hottest first. */
    @Test
    public void publishTopicThenList() throws Exception {
        Users.User me = AppHost.signIn("13900400001");
        // Seeded with 1000 views so it stays above the new topic, which has none; the check of row
        // 0 below relies on that order.
        topic(TopicTesting.user("13900400002", "热门作者"), "很热的话题", 1000);
        Activity list = TopicTesting.open(TopicActivity.class);
        list.findViewById(R.id.add).performClick();
        Activity add = TopicTesting.next(list);
        assertTrue(add instanceof AddTopicActivity);
        TopicTesting.edit(add, R.id.title, "膝盖疼怎么办");
        TopicTesting.edit(add, R.id.content, "爬楼梯时膝盖疼");
        // photo writes a PNG into the public Pictures folder, and grant gives the storage and
        // camera permissions before addPhotos opens the picker and ticks that file.
        TopicTesting.photo("knee.png");
        TopicTesting.grant();
        TopicTesting.addPhotos(add, "knee.png");
        add.findViewById(R.id.commit).performClick();
        // Publishing goes through the server; the add screen finishes only after that succeeded,
        // so the toast is read after this wait.
        assertTrue(TopicTesting.until(add::isFinishing));
        assertEquals("发布成功", TopicTesting.toast());
        // A new list instance loads from the server again instead of showing the first list's
        // data.
        Activity again = TopicTesting.open(TopicActivity.class);
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(again, "膝盖疼怎么办")));
        List<ListItem> rows = TopicTesting.rows(again);
        assertEquals("很热的话题", rows.get(0).title);
        ListItem mine = rows.stream().filter(i -> i.title.equals("膝盖疼怎么办")).findFirst().get();
        assertEquals(me.id, mine.userid);
        assertNull(mine.labelname); // the app sends no label
        // The photo was uploaded, so its stored url points at the test server.
        assertTrue(mine.urls.startsWith(AppHost.server.url()));
        assertTrue(TopicTesting.shows(again, "@" + me.name));
    }

    /** AddTopicActivity: title and text are required; the server refuses a signed-out user. */
    @Test
    public void addTopicRules() throws Exception {
        AppHost.signIn("13900400003");
        Activity add = TopicTesting.open(AddTopicActivity.class);
        // The count taken before both attempts; equality at the end proves neither attempt stored
        // a topic.
        int before = db.table("topic").size();
        TopicTesting.edit(add, R.id.title, "只有标题");
        // Only the title is filled, so the check happens locally and the toast can be read at once
        // without waiting.
        add.findViewById(R.id.commit).performClick();
        assertEquals("请填写标题和内容", TopicTesting.toast());
        TopicTesting.edit(add, R.id.content, "内容");
        // An empty token makes the request anonymous; the server refuses it and the failure toast
        // arrives asynchronously, hence the wait.
        ContextUtil.setToken("");
        add.findViewById(R.id.commit).performClick();
        assertTrue(TopicTesting.until(() -> "发布失败,请稍后重试".equals(TopicTesting.toast())));
        assertEquals(before, db.table("topic").size());
    }

    /** Open a topic from the list, like it, comment, like and delete the own comment, report. */
    @Test
    public void readTopicAndTakePart() throws Exception {
        Map<String, Object> t = topic(TopicTesting.user("13900400004", "话题作者"), "降血压的方法", 5);
        AppHost.signIn("13900400005");
        Activity d = openTopic("降血压的方法");
        assertTrue(d instanceof TopicDetailActivity);
        // Opening the detail counts one view: the seeded 5 becomes "6".
        assertTrue(TopicTesting.until(() -> "6".equals(t.get("viewnum"))));
        assertTrue(TopicTesting.shows(d, "降血压的方法的内容"));
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        // The like count and the like, share and message views are looked up from the window root,
        // not from inside the recycler's rows.
        TextView likes = (TextView) rv.getRootView().findViewById(R.id.likeNums);
        rv.getRootView().findViewById(R.id.like_view).performClick();
        assertTrue(TopicTesting.until(() -> "1".equals(t.get("likenum"))));
        // The server count changes before the label does, so this waits for the label; its result
        // is ignored and the assert after it reports a timeout readably.
        AppHost.until(() -> "1".equals(likes.getText().toString()), 30000);
        assertEquals("1", likes.getText().toString());

        d.findViewById(R.id.commentText).performClick();
        TopicTesting.send(d, "comment", "多运动少吃盐");
        // The adapter holds one comment at data index 0, but the taps below use adapter position
        // 1, as a header row comes first in this list.
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(d).size() == 1));
        assertEquals("1", t.get("comnum"));
        assertEquals("评论成功", TopicTesting.toast());
        assertTrue(TopicTesting.shows(d, "多运动少吃盐"));
        TopicTesting.tapRow(rv, 1, R.id.likeView);
        Comment c = (Comment) TopicTesting.rows(d).get(0);
        assertTrue(TopicTesting.until(() -> "1".equals(c.islike)));
        // The like reaches the stored comment too: its likenum becomes "1".
        assertEquals("1", db.where("topic_comment", m -> m.get("relaid").equals(t.get("id"))).get(0).get("likenum"));
        TopicTesting.tapRow(rv, 1, R.id.del);
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(d).isEmpty()));
        // Deleting removes the stored comment, not just the list row.
        assertTrue(db.where("topic_comment", m -> m.get("relaid").equals(t.get("id"))).isEmpty());
        rv.getRootView().findViewById(R.id.share_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        d.findViewById(R.id.reportView).performClick();
        // nextName only reads the started intent's class; the report screen is never opened.
        assertEquals(ReportActivity.class.getName(), TopicTesting.nextName(d));
        rv.getRootView().findViewById(R.id.sendMeassge).performClick();
        assertEquals(UserMessageDetailActivity.class.getName(), TopicTesting.nextName(d));
    }

    /** The author deletes the own topic; opened by id (feeds, messages); signed out, commenting asks to log in. */
    @Test
    public void deleteOwnTopicAndRules() throws Exception {
        Users.User me = AppHost.signIn("13900400006");
        Map<String, Object> t = topic(me, "我的话题", 0);
        // A second topic by another user, kept for the signed-out check at the end.
        Map<String, Object> other = topic(TopicTesting.user("13900400007", "别人"), "别人的话题", 0);
        Activity d = openTopic("我的话题");
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(d, "删除")));
        TopicTesting.text(d.getWindow().getDecorView(), "删除").performClick();
        // Confirms in the latest dialog; the delete request runs only after this.
        TopicTesting.text(TopicTesting.dialogView(), "确定").performClick();
        assertTrue(TopicTesting.until(d::isFinishing));
        assertNull(db.find("topic", t.get("id")));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(d).getResultCode());

        // by id, as the feeds and messages open it: a deleted topic cannot be loaded
        AppHost.open(TopicTesting.intent(TopicDetailActivity.class).putExtra("id", (long) t.get("id"))
                .putExtra("dataType", TopicDetailActivity.IDTYPE));
        // Loading the deleted topic by id fails with the refresh-failure toast.
        assertTrue(TopicTesting.until(() -> "刷新失败,请重试".equals(TopicTesting.toast())));
        // From here the user is signed out: a topic still loads by id, but tapping the comment
        // field starts the login screen.
        ContextUtil.setToken("");
        Activity d2 = AppHost.open(TopicTesting.intent(TopicDetailActivity.class).putExtra("id", (long) other.get("id"))
                .putExtra("dataType", TopicDetailActivity.IDTYPE));
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(d2, "别人的话题的内容")));
        d2.findViewById(R.id.commentText).performClick();
        assertTrue(TopicTesting.nextName(d2).endsWith("LoginActivity"));
    }

    /** Replies inside a comment thread, to the comment and to a replier; the own reply can be deleted. */
    @Test
    public void replyInThread() throws Exception {
        Users.User author = TopicTesting.user("13900400008", "楼主");
        Map<String, Object> t = topic(author, "睡眠不好", 0);
        // A first-level comment by the topic author, tied to the topic through relaid.
        db.insert("topic_comment", Db.row("relaid", t.get("id"), "userid", author.id, "commentinfo", "晚上睡不着",
                "createtime", "2024-03-01 11:00:00", "comnum", "0", "likenum", "0"));
        Users.User me = AppHost.signIn("13900400009");
        Activity d = openTopic("睡眠不好");
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(d).size() == 1));
        // Adapter position 1 is the seeded comment, below the header; its comment icon opens the
        // thread.
        TopicTesting.tapRow(d.findViewById(R.id.recyclerView), 1, R.id.comment);
        Activity s = TopicTesting.next(d);
        assertTrue(s instanceof SecondCommentActivity);
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        s.findViewById(R.id.commentText).performClick();
        TopicTesting.send(s, "comment", "试试泡脚");
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(s).size() == 1));
        // Thread position 0 is the parent comment, whose reply count is now "1".
        assertEquals("1", TopicTesting.rowText(rv, 0, R.id.commentNum));
        // Tapping comment on the first reply makes the next send a reply to that replier, not to
        // the parent comment.
        TopicTesting.tapRow(rv, 1, R.id.comment);
        TopicTesting.send(s, "comment", "谢谢");
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(s).size() == 2));
        SecondComment second = (SecondComment) TopicTesting.rows(s).get(1);
        // The second reply has topictype "2" and targets the replier, here the signed-in user, so
        // its text starts with 回复@ and that name.
        assertEquals("2", second.topictype);
        assertEquals(me.name, second.getTargetname());
        assertTrue(TopicTesting.rowText(rv, 2, R.id.content).startsWith("回复@" + me.name));
        TopicTesting.tapRow(rv, 2, R.id.del);
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(s).size() == 1));
        // After a reply is deleted, the thread sets RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(s).getResultCode());
    }

    /** A post as a feed hands it to RewardActivity ("data"). */
    static Activity rewardScreen(Map<String, Object> post) {
        // A JSON round trip through the server's Gson turns the seeded map into a ListItem with
        // the same field names, which RewardActivity reads from the "data" extra.
        ListItem item = AppHost.server.gson.fromJson(AppHost.server.gson.toJson(post), ListItem.class);
        return AppHost.open(TopicTesting.intent(RewardActivity.class).putExtra("data", item));
    }

    /**
     * Seeds a top-up flow of type "2" and state "1" whose money is the balance, plus a pay
     * password row; flowNo includes the user id so that each user gets a different flowNo.
     */
    static void wallet(Users.User u, String balance, String password) {
        Db db = AppHost.server.db;
        db.insert("wallet_flow", Db.row("userid", u.id, "type", "2", "state", "1", "money", balance, "payWay", "1",
                "flowNo", "seed" + u.id, "createTime", "2024-01-01 00:00:00", "username", "", "shcontent", ""));
        db.insert("wallet_paypwd", Db.row("userid", u.id, "password", password));
    }

    /** Picks an amount, a row of the pay dialog and pays (the app's buttons take one tap per 2 s, as a user
     * waits); then types the pay password when one is given. */
    static void pay(Activity a, String tag, int row, String password) throws InterruptedException {
        // Waits out the app's one-tap-per-2-s window so that pay calls made back to back still
        // register.
        Thread.sleep(2100);
        // Amount buttons are found by a tag equal to the amount.
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
        AppHost.idle();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("paydialog");
        View root = d.getDialog().getWindow().getDecorView();
        root.findViewById(row).performClick();
        root.findViewById(R.id.pay).performClick();
        // With a null password the method stops after the pay tap, as the WeChat case needs no
        // password.
        if (password == null) return;
        // Only the password text is set and nothing is tapped; the callers then wait for the
        // payment's toast.
        assertTrue(TopicTesting.until(() -> a.getFragmentManager().findFragmentByTag("paypassword") != null));
        DialogFragment pwd = (DialogFragment) a.getFragmentManager().findFragmentByTag("paypassword");
        ((EditText) pwd.getDialog().findViewById(R.id.password)).setText(password);
    }

    /** Reward an author from the balance with the pay password; then the records and the ranking. */
    @Test
    public void rewardFromBalanceThenRecordsAndRank() throws Exception {
        Users.User author = TopicTesting.user("13900520001", "摄影师");
        // The content is stored in Tools.string2Unicode form, while the rank screen is expected to
        // show the plain text.
        Map<String, Object> p = TopicTesting.post(author, Tools.string2Unicode("夕阳下的湖面"), 0, "2024-03-01 10:00:00", 0);
        Users.User me = AppHost.signIn("13900520002");
        // A balance of 30.00 covers the reward of 5.
        wallet(me, "30.00", "123456");
        Activity a = rewardScreen(p);
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(a, "共收到0次奖金")));
        // Pays 5 with the right password; the count goes from 0 to 1 and the order's state becomes
        // "1".
        pay(a, "5", R.id.aliPay, "123456");
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(a, "共收到1次奖金")));
        assertEquals("支付成功", TopicTesting.toast());
        assertEquals("1", AppHost.server.db.where("reward_order", o -> o.get("shareid").equals(p.get("id"))).get(0).get("state"));

        a.findViewById(R.id.morePeo).performClick();
        Activity records = TopicTesting.next(a);
        assertTrue(records instanceof RewardRecordActivity);
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(records).size() == 1));
        RewardRecord r = (RewardRecord) TopicTesting.rows(records).get(0);
        assertEquals(me.id, r.userid);
        // The amount comes back with two decimals: 5 shows as "5.00".
        assertEquals("5.00", r.money);
        assertTrue(TopicTesting.shows(records, "本周收到奖金排名：1"));
        // The records list has no header, so position 0 is the first record.
        TopicTesting.tapRow(records.findViewById(R.id.recyclerView), 0, R.id.head);
        assertEquals(OthersUserActivity.class.getName(), TopicTesting.nextName(records));

        records.findViewById(R.id.moreRank).performClick();
        Activity rank = TopicTesting.next(records);
        assertTrue(rank instanceof RewardRankActivity);
        ViewPager pager = rank.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(rank, "夕阳下的湖面")));
        // On the rank page, a tap on the row opens the content detail and the reward button opens
        // RewardActivity.
        TopicTesting.tapRow(rank.findViewById(R.id.recyclerView), 0, 0);
        assertEquals(ContentDetailActivity.class.getName(), TopicTesting.nextName(rank));
        TopicTesting.tapRow(rank.findViewById(R.id.recyclerView), 0, R.id.reward);
        assertEquals(RewardActivity.class.getName(), TopicTesting.nextName(rank));
    }

    /** Rules: own post, wrong pay password, too small a balance, and WeChat pay, which stays unpaid. */
    @Test
    public void rewardRules() throws Exception {
        Users.User me = AppHost.signIn("13900520003");
        // Rewarding one's own post is refused at the first tap, before any pay dialog opens, so no
        // sleep or wait is needed.
        Activity own = rewardScreen(TopicTesting.post(me, "我自己的作品", 0, "2024-03-01 10:00:00", 0));
        own.getWindow().getDecorView().findViewWithTag("1").performClick();
        assertEquals("不能打赏自己", TopicTesting.toast());

        Map<String, Object> p = TopicTesting.post(TopicTesting.user("13900520004", "画家"), "山水画", 0, "2024-03-01 10:00:00", 0);
        // With 3.00 in the balance, 1 with a wrong password gives the password error, and 5 with
        // the right password exceeds the balance and fails.
        wallet(me, "3.00", "654321");
        Activity a = rewardScreen(p);
        pay(a, "1", R.id.aliPay, "111111");
        assertTrue(TopicTesting.until(() -> "密码错误".equals(TopicTesting.toast())));
        pay(a, "5", R.id.aliPay, "654321");
        assertTrue(TopicTesting.until(() -> "支付失败".equals(TopicTesting.toast())));

        // WeChat: the order is made, WeChat cannot take it (no WeChat here), back on the screen the order is unpaid
        ShadowToast.reset();
        // Toasts were just reset, so the failure awaited below can only come from this WeChat
        // attempt. The order is still written with payWay "2".
        pay(a, "10", R.id.weiPay, null);
        assertTrue(TopicTesting.until(() -> AppHost.server.db.where("reward_order", o -> "2".equals(o.get("payWay"))
                && o.get("shareid").equals(p.get("id"))).size() == 1));
        // The pay dialog closes by itself once the order has been handed on.
        AppHost.until(() -> a.getFragmentManager().findFragmentByTag("paydialog") == null, 30000);
        assertNull(a.getFragmentManager().findFragmentByTag("paydialog"));
        // A pause and a resume stand for coming back from WeChat; the screen then reports failure,
        // no order reaches state "1" and the count stays 0.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertTrue(TopicTesting.until(() -> "支付失败".equals(TopicTesting.toast())));
        assertTrue(AppHost.server.db.where("reward_order", o -> "1".equals(o.get("state")) && o.get("shareid").equals(p.get("id"))).isEmpty());
        assertTrue(TopicTesting.shows(a, "共收到0次奖金"));

        // a turn of the screen while the pay dialog shows builds it again without the dialog
        Thread.sleep(2100);
        // Reopens the pay dialog, then recreate builds the screen again; the new instance has no
        // paydialog fragment.
        a.getWindow().getDecorView().findViewWithTag("1").performClick();
        AppHost.idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag("paydialog"));
        assertNull(AppHost.recreate(a).getFragmentManager().findFragmentByTag("paydialog"));
    }
}
