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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {
    Db db;

    @Before
    public void setUp() throws Exception {
        db = AppHost.startServer().db;
    }

    Map<String, Object> topic(Users.User u, String title, int views) {
        return db.insert("topic", Db.row("userid", u.id, "title", title, "content", title + "的内容", "type", "1",
                "createtime", "2024-03-01 10:00:00", "viewnum", "" + views, "likenum", "0", "comnum", "0"));
    }

    Activity openTopic(String title) throws Exception {
        Activity list = T.open(TopicActivity.class);
        assertTrue(T.until(() -> T.rows(list).stream().anyMatch(i -> title.equals(((ListItem) i).title))));
        List<ListItem> rows = T.rows(list);
        int pos = 0;
        while (!title.equals(rows.get(pos).title)) pos++;
        T.tapRow(list.findViewById(R.id.recyclerView), pos, 0);
        return T.next(list);
    }

    /** A new topic is published from the list's "add" and shows in the list, hottest first. */
    @Test
    public void publishTopicThenList() throws Exception {
        Users.User me = AppHost.signIn("13900400001");
        topic(T.user("13900400002", "热门作者"), "很热的话题", 1000);
        Activity list = T.open(TopicActivity.class);
        list.findViewById(R.id.add).performClick();
        Activity add = T.next(list);
        assertTrue(add instanceof AddTopicActivity);
        T.edit(add, R.id.title, "膝盖疼怎么办");
        T.edit(add, R.id.content, "爬楼梯时膝盖疼");
        T.photo("knee.png");
        T.grant();
        T.addPhotos(add, "knee.png");
        add.findViewById(R.id.commit).performClick();
        assertTrue(T.until(add::isFinishing));
        assertEquals("发布成功", T.toast());
        Activity again = T.open(TopicActivity.class);
        assertTrue(T.until(() -> T.shows(again, "膝盖疼怎么办")));
        List<ListItem> rows = T.rows(again);
        assertEquals("很热的话题", rows.get(0).title);
        ListItem mine = rows.stream().filter(i -> i.title.equals("膝盖疼怎么办")).findFirst().get();
        assertEquals(me.id, mine.userid);
        assertNull(mine.labelname); // the app sends no label
        assertTrue(mine.urls.startsWith(AppHost.server.url()));
        assertTrue(T.shows(again, "@" + me.name));
    }

    /** AddTopicActivity: title and text are required; the server refuses a signed-out user. */
    @Test
    public void addTopicRules() throws Exception {
        AppHost.signIn("13900400003");
        Activity add = T.open(AddTopicActivity.class);
        int before = db.table("topic").size();
        T.edit(add, R.id.title, "只有标题");
        add.findViewById(R.id.commit).performClick();
        assertEquals("请填写标题和内容", T.toast());
        T.edit(add, R.id.content, "内容");
        ContextUtil.setToken("");
        add.findViewById(R.id.commit).performClick();
        assertTrue(T.until(() -> "发布失败,请稍后重试".equals(T.toast())));
        assertEquals(before, db.table("topic").size());
    }

    /** Open a topic from the list, like it, comment, like and delete the own comment, report. */
    @Test
    public void readTopicAndTakePart() throws Exception {
        Map<String, Object> t = topic(T.user("13900400004", "话题作者"), "降血压的方法", 5);
        AppHost.signIn("13900400005");
        Activity d = openTopic("降血压的方法");
        assertTrue(d instanceof TopicDetailActivity);
        assertTrue(T.until(() -> "6".equals(t.get("viewnum"))));
        assertTrue(T.shows(d, "降血压的方法的内容"));
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        TextView likes = (TextView) rv.getRootView().findViewById(R.id.likeNums);
        rv.getRootView().findViewById(R.id.like_view).performClick();
        assertTrue(T.until(() -> "1".equals(t.get("likenum"))));
        AppHost.until(() -> "1".equals(likes.getText().toString()), 30000);
        assertEquals("1", likes.getText().toString());

        d.findViewById(R.id.commentText).performClick();
        T.send(d, "comment", "多运动少吃盐");
        assertTrue(T.until(() -> T.rows(d).size() == 1));
        assertEquals("1", t.get("comnum"));
        assertEquals("评论成功", T.toast());
        assertTrue(T.shows(d, "多运动少吃盐"));
        T.tapRow(rv, 1, R.id.likeView);
        Comment c = (Comment) T.rows(d).get(0);
        assertTrue(T.until(() -> "1".equals(c.islike)));
        assertEquals("1", db.where("topic_comment", m -> m.get("relaid").equals(t.get("id"))).get(0).get("likenum"));
        T.tapRow(rv, 1, R.id.del);
        assertTrue(T.until(() -> T.rows(d).isEmpty()));
        assertTrue(db.where("topic_comment", m -> m.get("relaid").equals(t.get("id"))).isEmpty());
        rv.getRootView().findViewById(R.id.share_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        d.findViewById(R.id.reportView).performClick();
        assertEquals(ReportActivity.class.getName(), T.nextName(d));
        rv.getRootView().findViewById(R.id.sendMeassge).performClick();
        assertEquals(UserMessageDetailActivity.class.getName(), T.nextName(d));
    }

    /** The author deletes the own topic; opened by id (feeds, messages); signed out, commenting asks to log in. */
    @Test
    public void deleteOwnTopicAndRules() throws Exception {
        Users.User me = AppHost.signIn("13900400006");
        Map<String, Object> t = topic(me, "我的话题", 0);
        Map<String, Object> other = topic(T.user("13900400007", "别人"), "别人的话题", 0);
        Activity d = openTopic("我的话题");
        assertTrue(T.until(() -> T.shows(d, "删除")));
        T.text(d.getWindow().getDecorView(), "删除").performClick();
        T.text(T.dialogView(), "确定").performClick();
        assertTrue(T.until(d::isFinishing));
        assertNull(db.find("topic", t.get("id")));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(d).getResultCode());

        // by id, as the feeds and messages open it: a deleted topic cannot be loaded
        AppHost.open(T.intent(TopicDetailActivity.class).putExtra("id", (long) t.get("id"))
                .putExtra("dataType", TopicDetailActivity.IDTYPE));
        assertTrue(T.until(() -> "刷新失败,请重试".equals(T.toast())));
        ContextUtil.setToken("");
        Activity d2 = AppHost.open(T.intent(TopicDetailActivity.class).putExtra("id", (long) other.get("id"))
                .putExtra("dataType", TopicDetailActivity.IDTYPE));
        assertTrue(T.until(() -> T.shows(d2, "别人的话题的内容")));
        d2.findViewById(R.id.commentText).performClick();
        assertTrue(T.nextName(d2).endsWith("LoginActivity"));
    }

    /** Replies inside a comment thread, to the comment and to a replier; the own reply can be deleted. */
    @Test
    public void replyInThread() throws Exception {
        Users.User author = T.user("13900400008", "楼主");
        Map<String, Object> t = topic(author, "睡眠不好", 0);
        db.insert("topic_comment", Db.row("relaid", t.get("id"), "userid", author.id, "commentinfo", "晚上睡不着",
                "createtime", "2024-03-01 11:00:00", "comnum", "0", "likenum", "0"));
        Users.User me = AppHost.signIn("13900400009");
        Activity d = openTopic("睡眠不好");
        assertTrue(T.until(() -> T.rows(d).size() == 1));
        T.tapRow(d.findViewById(R.id.recyclerView), 1, R.id.comment);
        Activity s = T.next(d);
        assertTrue(s instanceof SecondCommentActivity);
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        s.findViewById(R.id.commentText).performClick();
        T.send(s, "comment", "试试泡脚");
        assertTrue(T.until(() -> T.rows(s).size() == 1));
        assertEquals("1", T.rowText(rv, 0, R.id.commentNum));
        T.tapRow(rv, 1, R.id.comment);
        T.send(s, "comment", "谢谢");
        assertTrue(T.until(() -> T.rows(s).size() == 2));
        SecondComment second = (SecondComment) T.rows(s).get(1);
        assertEquals("2", second.topictype);
        assertEquals(me.name, second.getTargetname());
        assertTrue(T.rowText(rv, 2, R.id.content).startsWith("回复@" + me.name));
        T.tapRow(rv, 2, R.id.del);
        assertTrue(T.until(() -> T.rows(s).size() == 1));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(s).getResultCode());
    }

    /** A post as a feed hands it to RewardActivity ("data"). */
    static Activity rewardScreen(Map<String, Object> post) {
        ListItem item = AppHost.server.gson.fromJson(AppHost.server.gson.toJson(post), ListItem.class);
        return AppHost.open(T.intent(RewardActivity.class).putExtra("data", item));
    }

    static void wallet(Users.User u, String balance, String password) {
        Db db = AppHost.server.db;
        db.insert("wallet_flow", Db.row("userid", u.id, "type", "2", "state", "1", "money", balance, "payWay", "1",
                "flowNo", "seed" + u.id, "createTime", "2024-01-01 00:00:00", "username", "", "shcontent", ""));
        db.insert("wallet_paypwd", Db.row("userid", u.id, "password", password));
    }

    /** Picks an amount, a row of the pay dialog and pays (the app's buttons take one tap per 2 s, as a user
     * waits); then types the pay password when one is given. */
    static void pay(Activity a, String tag, int row, String password) throws InterruptedException {
        Thread.sleep(2100);
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
        AppHost.idle();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("paydialog");
        View root = d.getDialog().getWindow().getDecorView();
        root.findViewById(row).performClick();
        root.findViewById(R.id.pay).performClick();
        if (password == null) return;
        assertTrue(T.until(() -> a.getFragmentManager().findFragmentByTag("paypassword") != null));
        DialogFragment pwd = (DialogFragment) a.getFragmentManager().findFragmentByTag("paypassword");
        ((EditText) pwd.getDialog().findViewById(R.id.password)).setText(password);
    }

    /** Reward an author from the balance with the pay password; then the records and the ranking. */
    @Test
    public void rewardFromBalanceThenRecordsAndRank() throws Exception {
        Users.User author = T.user("13900520001", "摄影师");
        Map<String, Object> p = T.post(author, Tools.string2Unicode("夕阳下的湖面"), 0, "2024-03-01 10:00:00", 0);
        Users.User me = AppHost.signIn("13900520002");
        wallet(me, "30.00", "123456");
        Activity a = rewardScreen(p);
        assertTrue(T.until(() -> T.shows(a, "共收到0次奖金")));
        pay(a, "5", R.id.aliPay, "123456");
        assertTrue(T.until(() -> T.shows(a, "共收到1次奖金")));
        assertEquals("支付成功", T.toast());
        assertEquals("1", AppHost.server.db.where("reward_order", o -> o.get("shareid").equals(p.get("id"))).get(0).get("state"));

        a.findViewById(R.id.morePeo).performClick();
        Activity records = T.next(a);
        assertTrue(records instanceof RewardRecordActivity);
        assertTrue(T.until(() -> T.rows(records).size() == 1));
        RewardRecord r = (RewardRecord) T.rows(records).get(0);
        assertEquals(me.id, r.userid);
        assertEquals("5.00", r.money);
        assertTrue(T.shows(records, "本周收到奖金排名：1"));
        T.tapRow(records.findViewById(R.id.recyclerView), 0, R.id.head);
        assertEquals(OthersUserActivity.class.getName(), T.nextName(records));

        records.findViewById(R.id.moreRank).performClick();
        Activity rank = T.next(records);
        assertTrue(rank instanceof RewardRankActivity);
        ViewPager pager = rank.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(T.until(() -> T.shows(rank, "夕阳下的湖面")));
        T.tapRow(rank.findViewById(R.id.recyclerView), 0, 0);
        assertEquals(ContentDetailActivity.class.getName(), T.nextName(rank));
        T.tapRow(rank.findViewById(R.id.recyclerView), 0, R.id.reward);
        assertEquals(RewardActivity.class.getName(), T.nextName(rank));
    }

    /** Rules: own post, wrong pay password, too small a balance, and WeChat pay, which stays unpaid. */
    @Test
    public void rewardRules() throws Exception {
        Users.User me = AppHost.signIn("13900520003");
        Activity own = rewardScreen(T.post(me, "我自己的作品", 0, "2024-03-01 10:00:00", 0));
        own.getWindow().getDecorView().findViewWithTag("1").performClick();
        assertEquals("不能打赏自己", T.toast());

        Map<String, Object> p = T.post(T.user("13900520004", "画家"), "山水画", 0, "2024-03-01 10:00:00", 0);
        wallet(me, "3.00", "654321");
        Activity a = rewardScreen(p);
        pay(a, "1", R.id.aliPay, "111111");
        assertTrue(T.until(() -> "密码错误".equals(T.toast())));
        pay(a, "5", R.id.aliPay, "654321");
        assertTrue(T.until(() -> "支付失败".equals(T.toast())));

        // WeChat: the order is made, WeChat cannot take it (no WeChat here), back on the screen the order is unpaid
        ShadowToast.reset();
        pay(a, "10", R.id.weiPay, null);
        assertTrue(T.until(() -> AppHost.server.db.where("reward_order", o -> "2".equals(o.get("payWay"))
                && o.get("shareid").equals(p.get("id"))).size() == 1));
        AppHost.until(() -> a.getFragmentManager().findFragmentByTag("paydialog") == null, 30000);
        assertNull(a.getFragmentManager().findFragmentByTag("paydialog"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertTrue(T.until(() -> "支付失败".equals(T.toast())));
        assertTrue(AppHost.server.db.where("reward_order", o -> "1".equals(o.get("state")) && o.get("shareid").equals(p.get("id"))).isEmpty());
        assertTrue(T.shows(a, "共收到0次奖金"));
    }
}
