/*
 * Drives the advert board, post detail, posting form and review-failure screens under Robolectric,
 * against the server that AppHost starts before each test. Each test signs in a user and writes
 * advert rows straight into the server's db with advert(). It then opens a screen through an
 * Intent and polls with AppHost.until, because lists and details arrive asynchronously. Assertions
 * cover both widget text and the rows the screens leave in the db. The static helpers page(),
 * titles() and adapter() reach into ViewPager fragments and RecyclerView adapters so the tests can
 * read what is bound.
 */
package com.calrefen.ci101.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.advertisement.bean.Advertise;
import com.calrefen.ci101.advertisement.view.AddAdverActivity;
import com.calrefen.ci101.advertisement.view.AdvertisDetailActivity;
import com.calrefen.ci101.advertisement.view.AdvertiseFragment;
import com.calrefen.ci101.advertisement.view.AdvertismentActivity;
import com.calrefen.ci101.dating.Ui;
import com.calrefen.ci101.dating.view.AddDatingActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.users.view.CheckFailActivity;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.ContextUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    /**
     * Every test starts from a freshly started server and the app status already set, before any
     * activity is opened.
     */
    @Before
    public void started() throws Exception {
        AppHost.startServer();
        AppStatusManager.getInstance().setAppStatus(1); // the app came up through its start screen
    }

    /**
     * Returns the id of the first label row whose labelName matches. get(0) throws if no label has
     * that name, so tests may only pass names that exist in the label table.
     */
    static long label(String name) {
        return (long) AppHost.server.db.where("label", m -> name.equals(m.get("labelName"))).get(0).get("id");
    }

    /**
     * Inserts an advert_life row owned by userId and returns the row. Later tests put into the
     * returned map and the screens see the change, so they treat it as the stored row. The fixed
     * company address, contact and phone are what viewCommentLikeReport later reads on the detail
     * screen. time lies daysAgo days before now: for 20 days that is 20 * 86400000L =
     * 1,728,000,000 ms back. The long literal keeps the product from overflowing int. createtime
     * is the same for every row, so the board's age filter can only be telling rows apart by time.
     */
    static Map<String, Object> advert(long userId, String label, String title, String areacode, int daysAgo, String state) {
        return AppHost.server.db.insert("advert_life", Db.row("userid", userId, "title", title, "content", title + "，欢迎来电咨询",
                "labelId", label(label), "labelname", label, "areacode", areacode, "areaname", "", "caddr", "文三路1号", "cname", "王经理",
                "cphone", "0571-88886666", "urls", "", "orimap", "", "type", "1", "state", state, "reson", "", "closecon", "0",
                "viewnum", "0", "likenum", "0", "createtime", "2024-05-01 09:30:00", "time", System.currentTimeMillis() - daysAgo * 86400000L));
    }

    static Activity open(Intent i) {
        return AppHost.open(i);
    }

    /**
     * Built on the application context, so tests can open any screen without an existing activity.
     */
    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /**
     * The cast to T is unchecked, so a wrong element type only fails when an element is read. Root
     * may be an activity's decor view or a fragment page, as long as it holds a view with id
     * recyclerView.
     */
    @SuppressWarnings("unchecked")
    static <T> BaseQuickAdapter<T, ?> adapter(View root) {
        return (BaseQuickAdapter<T, ?>) ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter();
    }

    /**
     * Keeps adapter order, so indexOf on the result is also the row's position in the
     * RecyclerView.
     */
    static List<String> titles(View page) {
        return AdvertTest.<Advertise>adapter(page).getData().stream().map(a -> a.title).collect(Collectors.toList());
    }

    /**
     * Ui.frames(50) first lets the ViewPager create its fragments. The method then picks the
     * AdvertiseFragment whose "pos" argument is i. It returns null until that fragment exists,
     * which is why callers test for null inside until.
     */
    static View page(Activity a, int i) {
        Ui.frames(50);
        for (Fragment f : ((AppCompatActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof AdvertiseFragment && f.getArguments().getInt("pos") == i) return f.getView();
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The board's tabs are the advert categories; each lists its approved posts, by keyword, region and age. */
    @Test
    public void browseByCategory() throws Exception {
        AppHost.signIn("13900720001");
        long other = AppHost.server.users.create("13900720002", "1", "x").id;
        // The first five rows set up every filter check. Two are recent recruiting posts in
        // different area codes, and one is 20 days old. One has state "1" and must stay off the
        // list, and one is in the other category, so it must not appear on tab 0.
        advert(other, "招聘求职", "招聘保洁阿姨", "330106", 1, "2");
        advert(other, "招聘求职", "招聘门卫大爷", "110105", 2, "2");
        advert(other, "招聘求职", "招聘老年合唱团指挥", "330102", 20, "2");
        advert(other, "招聘求职", "招聘审核中的岗位", "330106", 1, "1");
        advert(other, "房屋租售", "西湖边两室出租", "330106", 1, "2");
        Activity a = open(intent(AdvertismentActivity.class));
        // The wait covers both the fragment's creation and its network load. Only state "2" rows
        // of the tab's category are expected afterwards.
        assertTrue(AppHost.until(() -> page(a, 0) != null && titles(page(a, 0)).contains("招聘保洁阿姨"), 30000));
        View p0 = page(a, 0);
        assertTrue(titles(p0).containsAll(java.util.Arrays.asList("招聘门卫大爷", "招聘老年合唱团指挥")));
        assertFalse(titles(p0).contains("招聘审核中的岗位") || titles(p0).contains("西湖边两室出租"));
        // The category names appear as tab titles on the activity.
        assertTrue(AppHost.texts(a).containsAll(java.util.Arrays.asList("招聘求职", "房屋租售")));

        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Tab 1 loads its own category only, so the recruiting post must be absent there.
        assertTrue(AppHost.until(() -> page(a, 1) != null && titles(page(a, 1)).contains("西湖边两室出租"), 30000));
        assertFalse(titles(page(a, 1)).contains("招聘保洁阿姨"));
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(0, false);

        EditText search = p0.findViewById(R.id.search);
        search.setText("大爷");
        // The keyword is applied on the IME search action, not on each text change. Only the title
        // containing 大爷 survives.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.until(() -> titles(p0).equals(java.util.Collections.singletonList("招聘门卫大爷")), 30000));
        // The keyword is cleared before the place is picked, so the next result is filtered by
        // area alone. Area codes 330106 and 330102 stay and 110105 goes, while the 20-day post is
        // still listed.
        search.setText("");
        p0.findViewById(R.id.pos).performClick();
        Ui.pick(3, 1); // 浙江省 / 杭州市
        assertTrue(AppHost.until(() -> titles(p0).contains("招聘保洁阿姨") && !titles(p0).contains("招聘门卫大爷"), 30000));
        assertTrue(titles(p0).contains("招聘老年合唱团指挥"));
        assertEquals("杭州市", text(p0, R.id.loc));
        // The age choices come in a popup window. Picking 一周内 drops the 20-day-old post and keeps
        // the 1-day-old one.
        p0.findViewById(R.id.time).performClick();
        View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Ui.text(pop, "一周内").performClick();
        assertTrue(AppHost.until(() -> !titles(p0).contains("招聘老年合唱团指挥"), 30000));
        assertTrue(titles(p0).contains("招聘保洁阿姨"));
    }

    /** A post opens from the board; comment, like the comment, report the post, delete the comment. */
    @Test
    public void viewCommentLikeReport() throws Exception {
        long me = AppHost.signIn("13900730001").id;
        long other = AppHost.server.users.create("13900730002", "1", "发布人").id;
        Map<String, Object> post = advert(other, "房屋租售", "城东一室户出售", "330102", 0, "2");
        Activity a = open(intent(AdvertismentActivity.class));
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        assertTrue(AppHost.until(() -> page(a, 1) != null && titles(page(a, 1)).contains("城东一室户出售"), 30000));
        RecyclerView rv = page(a, 1).findViewById(R.id.recyclerView);
        // The row is found by its title's position rather than a fixed index, since row order
        // comes from the loaded list.
        Ui.row(rv, titles(page(a, 1)).indexOf("城东一室户出售")).performClick();
        // follow picks up the activity that the row click started.
        Activity d = AppHost.follow(2000);
        assertTrue(d instanceof AdvertisDetailActivity);
        // The poster's name comes from the user created above, and the company lines come from the
        // fixed values in advert(). The report count starts at zero.
        assertTrue(AppHost.texts(d).containsAll(java.util.Arrays.asList("城东一室户出售", "发布人", "公司地址：文三路1号",
                "公司联系人：王经理", "公司联系电话：0571-88886666", "不良举报(0)")));

        d.findViewById(R.id.commentText).performClick();
        // The comment box is a dialog, and it only exists after the main looper runs.
        AppHost.idle();
        View dialog = Ui.dialogView();
        ((EditText) dialog.findViewById(R.id.content)).setText("请问还在售吗");
        dialog.findViewById(R.id.send).performClick();
        // The comment list sits on the detail's own decor view. One entry means the sent comment
        // came back from the server.
        assertTrue(AppHost.until(() -> AdvertTest.adapter(d.getWindow().getDecorView()).getData().size() == 1, 30000));
        // the sent comment reloads the post, whose reply loads the comments once more: let that land before the like
        AppHost.quiet();
        RecyclerView list = d.findViewById(R.id.recyclerView);
        // The adapter holds one comment, yet it is read from row 1, so row 0 of this list is not a
        // data row.
        View row = Ui.row(list, 1);
        assertEquals("请问还在售吗", text(row, R.id.content));
        // The delete control is visible because the signed-in user wrote this comment.
        assertEquals(View.VISIBLE, row.findViewById(R.id.del).getVisibility());
        row.findViewById(R.id.likeView).performClick();
        // The row is fetched again inside the wait, since the list rebinds its rows after the like
        // reply.
        assertTrue(AppHost.until(() -> "1".equals(text(Ui.row(list, 1), R.id.likeNums)), 30000));
        // A like on a comment is stored in advert_like with type "2" and the liker's userid.
        assertEquals(1, AppHost.server.db.where("advert_like", l -> "2".equals(l.get("type")) && l.get("userid").equals(me)).size());

        // The report control toggles. The first tap raises the count to 1 and the second tap
        // brings it back to 0.
        d.findViewById(R.id.reportView).performClick();
        assertTrue(AppHost.until(() -> AppHost.texts(d).contains("不良举报(1)"), 30000));
        d.findViewById(R.id.reportView).performClick();
        assertTrue(AppHost.until(() -> AppHost.texts(d).contains("不良举报(0)"), 30000));

        Ui.row(list, 1).findViewById(R.id.del).performClick();
        assertTrue(AppHost.until(() -> AdvertTest.adapter(d.getWindow().getDecorView()).getData().isEmpty(), 30000));
        // Deleting from the screen removes the row on the server too, not just from the adapter.
        assertTrue(AppHost.server.db.where("advert_comment", c -> c.get("lId").equals(post.get("id"))).isEmpty());
    }

    /** My own post (opened by id) offers delete in place of report; a closed post takes no comments. */
    @Test
    public void deleteOwnPostAndClosedComments() throws Exception {
        long me = AppHost.signIn("13900730003").id;
        // The post is still in review (state "1"), yet it opens by id for its owner.
        Map<String, Object> mine = advert(me, "招聘求职", "我的招聘帖", "110101", 0, "1");
        Activity d = open(intent(AdvertisDetailActivity.class).putExtra("type", AdvertisDetailActivity.IDTYPE).putExtra("id", (long) mine.get("id")));
        assertTrue(AppHost.until(() -> AppHost.texts(d).contains("我的招聘帖"), 30000));
        // The comment bar is hidden on the owner's own post.
        assertEquals(View.INVISIBLE, d.getWindow().getDecorView().findViewById(R.id.comment).getVisibility());
        // For the owner this control deletes the post. Confirming with right_button finishes the
        // screen and shows the 删除成功 toast.
        d.findViewById(R.id.buttomReport).performClick();
        Ui.dialogView().findViewById(R.id.right_button).performClick();
        assertTrue(AppHost.until(d::isFinishing, 30000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.server.db.find("advert_life", mine.get("id")));

        Map<String, Object> closed = advert(AppHost.server.users.create("13900730004", "1", "y").id, "招聘求职", "不开放评论的帖", "110101", 0, "2");
        // closecon is changed on the stored row after insert, so the detail loads the post as
        // closed to comments.
        closed.put("closecon", "1");
        Activity c = open(intent(AdvertisDetailActivity.class).putExtra("type", AdvertisDetailActivity.IDTYPE).putExtra("id", (long) closed.get("id")));
        assertTrue(AppHost.until(() -> AppHost.texts(c).contains("不开放评论的帖"), 30000));
        c.findViewById(R.id.commentText).performClick();
        assertTrue(Ui.dialogSays("本条内容暂不能评论！"));
    }

    /** From 我的发布: my advert opens with its row's data, and the top 删除 deletes it (not reports it). */
    @Test
    public void deleteOwnPostFromMyPosts() throws Exception {
        long me = AppHost.signIn("13900730005").id;
        Map<String, Object> mine = advert(me, "招聘求职", "我发的招聘", "110101", 0, "2");
        Activity list = open(intent(com.calrefen.ci101.users.view.MyShareActivity.class));
        // item3 switches 我的发布 to the advert list, which holds the one post inserted above.
        list.findViewById(R.id.item3).performClick();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertTrue(AppHost.until(() -> adapter(list.getWindow().getDecorView()).getData().size() == 1, 30000));
        Ui.row(rv, 0).performClick();
        // The started intent is taken rather than followed, so its "data" extra can be checked
        // before the detail opens. The Advertise it carries has isreport "0".
        Intent i = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("0", ((Advertise) i.getSerializableExtra("data")).isreport);
        Activity d = open(i);
        TextView top = d.getWindow().getDecorView().findViewById(R.id.report);
        assertEquals("删除", top.getText().toString());
        top.performClick();
        Ui.dialogView().findViewById(R.id.right_button).performClick();
        assertTrue(AppHost.until(d::isFinishing, 30000));
        assertNull(AppHost.server.db.find("advert_life", mine.get("id")));
        // Deleting the post also leaves no like rows pointing at it.
        assertTrue(AppHost.server.db.where("advert_like", l -> l.get("lId").equals(mine.get("id"))).isEmpty());
    }

    /**
     * Fills the four text fields with values that pass the form's text checks, then picks the
     * place. Category and photos are left to the caller, which lets advertFormChecks reach the
     * category check.
     */
    static void fillAdvert(Activity f) throws Exception {
        ((EditText) f.findViewById(R.id.title)).setText("诚聘社区活动志愿者");
        ((EditText) f.findViewById(R.id.content)).setText("每周三下午，地点社区活动中心");
        ((EditText) f.findViewById(R.id.companyPeo)).setText("陈主任");
        ((EditText) f.findViewById(R.id.companyPhone)).setText("13700001111");
        f.findViewById(R.id.rechoose).performClick();
        Ui.pick(2, 0); // 浙江省 / 杭州市
        // The place line joins province and city with no separator.
        assertEquals("浙江省杭州市", text(f.getWindow().getDecorView(), R.id.los));
    }

    /** The board's add button opens the form; with a category, place and a photo the post goes to review. */
    @Test
    public void publishAdvert() throws Exception {
        long me = AppHost.signIn("13900740001").id;
        Activity a = open(intent(AdvertismentActivity.class));
        a.findViewById(R.id.add).performClick();
        Activity f = AppHost.follow(2000);
        assertTrue(f instanceof AddAdverActivity);
        FlexboxLayout chips = f.findViewById(R.id.flexbox);
        // The category chips load from the server, so the wait lasts until at least two have been
        // added.
        assertTrue(AppHost.until(() -> chips.getChildCount() >= 2, 30000));
        fillAdvert(f);
        Ui.text(chips, "招聘求职").performClick();
        Ui.addPhotos(f, f.findViewById(R.id.snpl_moment_add_photos), Ui.photo("ad74.png", 400, 300));
        f.findViewById(R.id.add).performClick();
        assertTrue(AppHost.until(() -> Ui.dialogSays("上传成功"), 30000));
        Map<String, Object> m = AppHost.server.db.where("advert_life", x -> x.get("userid").equals(me)).get(0);
        // The picked city is stored as area code 330100 with name 杭州市. The state is "1", which the
        // test's own description calls going to review.
        assertEquals("诚聘社区活动志愿者|每周三下午，地点社区活动中心|招聘求职|330100|杭州市|陈主任|13700001111|1", String.join("|",
                (String) m.get("title"), (String) m.get("content"), (String) m.get("labelname"), (String) m.get("areacode"),
                (String) m.get("areaname"), (String) m.get("cname"), (String) m.get("cphone"), (String) m.get("state")));
        // The photo was uploaded first, and the stored urls point into the server's files path.
        assertTrue(((String) m.get("urls")).startsWith(AppHost.server.url() + "files/"));
        // The form reports RESULT_OK to its caller once the upload succeeds.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(f).getResultCode());
    }

    /** Rules: the form asks for title, content, place and category in turn; posting needs a session. */
    @Test
    public void advertFormChecks() throws Exception {
        // Each press of add names only the first missing field, in the order title, content,
        // place, category.
        AppHost.signIn("13900740002");
        Activity f = open(intent(AddAdverActivity.class));
        FlexboxLayout chips = f.findViewById(R.id.flexbox);
        assertTrue(AppHost.until(() -> chips.getChildCount() >= 2, 30000));
        f.findViewById(R.id.add).performClick();
        assertEquals("请先输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.title)).setText("标题");
        ((EditText) f.findViewById(R.id.content)).setText("太短");
        f.findViewById(R.id.add).performClick();
        // A two-character content like 太短 is refused, while the six-character one set next passes.
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.content)).setText("内容足够长了");
        f.findViewById(R.id.add).performClick();
        assertEquals("请先定位或选择地址", ShadowToast.getTextOfLatestToast());
        fillAdvert(f);
        f.findViewById(R.id.add).performClick();
        assertEquals("请先选择分类", ShadowToast.getTextOfLatestToast());
        // With an empty token the next press goes to LoginActivity instead of posting.
        ContextUtil.setToken("");
        f.findViewById(R.id.add).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(f).getNextStartedActivity().getComponent().getClassName());
    }

    /** A refused post shows the review's reason; resubmitting opens the matching form, which replaces it. */
    @Test
    public void failedReviewAndResubmit() throws Exception {
        long me = AppHost.signIn("13900750001").id;
        // Type 3 with a reason shows the reason, and the resubmit button opens AddAdverActivity.
        // The screen finishes itself.
        Activity c = open(intent(CheckFailActivity.class).putExtra("reson", "联系方式不实").putExtra("type", 3));
        assertEquals("审核失败原因：联系方式不实", text(c.getWindow().getDecorView(), R.id.reson));
        c.findViewById(R.id.readd).performClick();
        assertEquals(AddAdverActivity.class.getName(), Shadows.shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());

        // A dating profile in state "3" for this user plays the refused entry, with its reason set
        // on the stored row.
        Map<String, Object> refused = com.calrefen.ci101.dating.DatingTest.profile(me, "被拒的资料", "女", 60, 155, "310101", 0, "3");
        refused.put("reson", "照片不清晰");
        // Type 2 leads the resubmit button to AddDatingActivity instead.
        Activity c2 = open(intent(CheckFailActivity.class).putExtra("reson", (String) refused.get("reson")).putExtra("type", 2));
        assertEquals("审核失败原因：照片不清晰", text(c2.getWindow().getDecorView(), R.id.reson));
        c2.findViewById(R.id.readd).performClick();
        Activity f = AppHost.follow(2000);
        assertTrue(f instanceof AddDatingActivity);
        com.calrefen.ci101.dating.DatingTest.fill(f);
        Ui.addPhotos(f, com.calrefen.ci101.dating.DatingTest.form(f).snplMomentAddPhotos, Ui.photo("re75.png", 200, 200));
        f.findViewById(R.id.add).performClick();
        assertTrue(AppHost.until(f::isFinishing, 30000));
        // The form replaced the refused row in place. State is back to "1", userName is now the
        // value filled in, and the reason is cleared. The count check below shows no second
        // dating_marry row was added.
        assertEquals("1|张阿姨|", refused.get("state") + "|" + refused.get("userName") + "|" + refused.get("reson"));
        assertEquals(1, AppHost.server.db.where("dating_marry", m -> m.get("userId").equals(me)).size());

        // Earlier started intents are cleared, so the null check on c3 sees only what c3 itself
        // started.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity c3 = open(intent(CheckFailActivity.class));
        // With no extras the reason reads 暂无, and the resubmit button starts nothing.
        assertEquals("审核失败原因：暂无", text(c3.getWindow().getDecorView(), R.id.reson));
        c3.findViewById(R.id.readd).performClick();
        assertNull(Shadows.shadowOf(c3).getNextStartedActivity());
    }

    /** An advert carries no like or follow flag that the server does not keep (it answered a fixed "0"). */
    @Test
    public void noFixedFlags() throws Exception {
        AppHost.signIn("13900720003");
        advert(AppHost.server.users.create("13900720004", "1", "z").id, "招聘求职", "招聘厨师", "330106", 0, "2");
        Activity a = open(intent(AdvertismentActivity.class));
        assertTrue(AppHost.until(() -> page(a, 0) != null && titles(page(a, 0)).contains("招聘厨师"), 30000));
        Advertise ad = AdvertTest.<Advertise>adapter(page(a, 0)).getData().get(titles(page(a, 0)).indexOf("招聘厨师"));
        // Neither flag is filled from the list reply, so both stay null.
        assertNull(ad.islike);
        assertNull(ad.isfans);
    }
}
