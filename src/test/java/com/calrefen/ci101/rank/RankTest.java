/*
 * Robolectric tests of the ranking screens, seeded through TopicTesting with users and posts whose
 * like counts and dates decide the order. The helpers read rank rows straight from the
 * BaseQuickAdapter data and reduce each row to a person's username or a work's content, so
 * assertions compare order by name. The tabs sit in a ViewPager, and the tab helper runs frames
 * before picking the visible RankListFragment. Popup menus are told apart by comparing
 * Robolectric's latest popup window before and after a tap.
 */
package com.calrefen.ci101.rank;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.rank.bean.Rank;
import com.calrefen.ci101.rank.view.RankFragment;
import com.calrefen.ci101.rank.view.RankHistoryActivity;
import com.calrefen.ci101.rank.view.RankListFragment;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.topic.TopicTesting;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
    /** A time of the day that is days from today. */
    static String day(int days) {
        // Shifts today by the given number of days and formats the result with a fixed time of one
        // second past midnight. The digits in the pattern are not pattern letters, so they come
        // out literally: day(0) is today at 00:00:01 and day(-1) is yesterday at the same time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd 00:00:01").format(c.getTime());
    }

    static PopupWindow popup() {
        // Robolectric records the latest popup window the application showed, so this returns
        // whichever popup opened last, even if it has since been dismissed.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static long label(String name) {
        // get(0) throws if no label row has that name, so the name must exist in the server's
        // label table.
        return (Long) AppHost.server.db.where("label", l -> name.equals(l.get("labelName"))).get(0).get("id");
    }

    @SuppressWarnings("unchecked")
    static List<Rank> rows(RecyclerView rv) {
        return ((BaseQuickAdapter<Rank, ?>) rv.getAdapter()).getData();
    }

    static List<String> names(RecyclerView rv) {
        // A row is either a person or a work: rankPeo wins when it is set, otherwise the work's
        // content is used.
        return rows(rv).stream().map(r -> r.rankPeo != null ? r.rankPeo.username : r.rankPro.getContent()).collect(Collectors.toList());
    }

    /** The list of the rank tab at position i ("当前排行", "昨日排行", "本周排行", "本月排行"). */
    static RecyclerView tab(FragmentActivity a, int i) {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(i);
        // Runs frames so the pager settles before the visible fragment is looked up.
        TopicTesting.frames(50);
        List<Fragment> tabs = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RankListFragment)
                .collect(Collectors.toList());
        // Several RankListFragments stay in the manager at once; the one whose user-visible hint
        // is true is the current tab. get() throws if none is visible.
        return tabs.stream().filter(Fragment::getUserVisibleHint).findFirst().get().getView().findViewById(R.id.recyclerView);
    }

    /** Today's and yesterday's leaders, people then works ranked by likes, yesterday's tab, following from the list. */
    @Test
    public void rankings() throws Exception {
        // Today, the top user's work has 990 likes and the second user's two works have 500 and
        // 480. The old user's 970 likes are dated yesterday, so that work belongs only to
        // yesterday's tab.
        Users.User top = TopicTesting.user("13900500001", "点赞王"), second = TopicTesting.user("13900500002", "点赞亚军"), old = TopicTesting.user("13900500003", "昨日之星");
        TopicTesting.post(top, Tools.string2Unicode("冠军作品"), 0, day(0), 990);
        TopicTesting.post(second, Tools.string2Unicode("亚军作品一"), 0, day(0), 500);
        TopicTesting.post(second, Tools.string2Unicode("亚军作品二"), 0, day(0), 480);
        TopicTesting.post(old, Tools.string2Unicode("昨天的作品"), 0, day(-1), 970);
        AppHost.signIn("13900500004");
        FragmentActivity a = (FragmentActivity) TopicTesting.open(RankFragment.class);
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(a, "点赞王") && TopicTesting.shows(a, "昨日之星")));
        // The signed-in viewer has posted nothing, so the header offers to publish.
        assertTrue(TopicTesting.shows(a, "请先发布"));

        RecyclerView today = tab(a, 0);
        assertTrue(TopicTesting.until(() -> names(today).indexOf("点赞王") == 0));
        assertEquals(1, names(today).indexOf("点赞亚军"));
        // Row 1 is the second user, who posted two works today.
        assertEquals("本日发布 2", TopicTesting.rowText(today, 1, R.id.proNum));
        assertEquals("《亚军作品一》", TopicTesting.rowText(today, 1, R.id.pro1));

        // Starring the leader follows them: the leader's fans count becomes "1" and the button
        // switches to the friend label.
        TopicTesting.tapRow(today, 0, R.id.starBtn);
        assertTrue(TopicTesting.until(() -> rows(today).get(0).rankPeo.isfans == 1));
        assertEquals("1", rows(today).get(0).rankPeo.userfans);
        assertEquals("朋友", TopicTesting.rowText(today, 0, R.id.starBtn));

        // Switching to works reloads the list; the wait holds until the first row is a work rather
        // than a leftover person row.
        a.findViewById(R.id.pro).performClick();
        assertTrue(TopicTesting.until(() -> !rows(today).isEmpty() && rows(today).get(0).rankPro != null));
        // Works are ordered by likes: 990, then 500, then 480.
        assertEquals(List.of("冠军作品", "亚军作品一", "亚军作品二"), names(today).subList(0, 3));
        TopicTesting.tapRow(today, 1, 0);
        assertEquals(ContentDetailActivity.class.getName(), TopicTesting.nextName(a));

        RecyclerView yesterday = tab(a, 1);
        assertTrue(TopicTesting.until(() -> names(yesterday).contains("昨天的作品")));
        assertFalse(names(yesterday).contains("冠军作品"));

        // Switches back to people before opening the week tab, so the week list shows usernames.
        a.findViewById(R.id.peo).performClick();
        RecyclerView week = tab(a, 2);
        assertTrue(TopicTesting.until(() -> names(week).contains("点赞王")));
    }

    /** Rules: signed out, the header says so; not ranked yet, it offers to publish. */
    @Test
    public void rankHeader() throws Exception {
        // Clearing the token and the stored user signs the app out.
        ContextUtil.setToken("");
        ContextUtil.setUser("");
        Activity out = TopicTesting.open(RankFragment.class);
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(out, "未登录")));
        AppHost.signIn("13900500005");
        Activity a = TopicTesting.open(RankFragment.class);
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(a, "请先发布")));
        // Tapping the publish prompt opens the dialog with the photo-choice view.
        TopicTesting.text(a.getWindow().getDecorView(), "请先发布").performClick();
        AppHost.idle();
        assertTrue(TopicTesting.find(TopicTesting.dialogView(), android.view.View.class).stream().anyMatch(v -> v.getId() == R.id.choosePhoto));
    }

    /** Menu: the rules page; the menu opens the history; day (yesterday first), a date from the picker, week, month, a channel, works. */
    @Test
    public void history() throws Exception {
        // One post is on a fixed past date and one is from yesterday, both in the same label, so
        // the day, month and label filters can tell them apart.
        Users.User u = TopicTesting.user("13900510001", "三月达人"), v = TopicTesting.user("13900510002", "昨日达人");
        TopicTesting.post(u, Tools.string2Unicode("三月一日的作品"), label("我拍我乐"), "2023-03-01 10:00:00", 40);
        TopicTesting.post(v, Tools.string2Unicode("昨日的风景"), label("我拍我乐"), day(-1), 30);
        AppHost.signIn("13900510003");
        Activity rank = TopicTesting.open(RankFragment.class);
        rank.findViewById(R.id.menu).performClick();
        // The rules entry of the menu opens a web view activity.
        TopicTesting.text(popup().getContentView(), "排行规则").performClick();
        assertTrue(TopicTesting.nextName(rank).endsWith("WebViewActivity"));
        rank.findViewById(R.id.menu).performClick();
        PopupWindow menu = popup();
        TopicTesting.text(menu.getContentView(), "历史排行").performClick();
        Activity h = TopicTesting.next(rank);
        assertTrue(h instanceof RankHistoryActivity);
        RecyclerView rv = h.findViewById(R.id.recyclerView);
        // History opens on yesterday's day ranking, so only yesterday's poster shows at first.
        assertTrue(TopicTesting.until(() -> names(rv).contains("昨日达人")));

        h.findViewById(R.id.rightCal).performClick();
        // Picks 2023-03-01 on the date wheels; the list then holds only that day's poster, and the
        // header shows the date with slashes.
        TopicTesting.wheels(2023, 3, 1);
        assertTrue(TopicTesting.until(() -> names(rv).contains("三月达人") && !names(rv).contains("昨日达人")));
        assertTrue(TopicTesting.shows(h, "2023/03/01"));

        h.findViewById(R.id.month).performClick();
        AppHost.quiet();
        h.findViewById(R.id.rightCal).performClick();
        // In month mode the picker takes only a year and a month.
        TopicTesting.wheels(2023, 3);
        assertTrue(TopicTesting.until(() -> names(rv).contains("三月达人")));

        h.findViewById(R.id.pro).performClick();
        assertTrue(TopicTesting.until(() -> names(rv).contains("三月一日的作品")));
        h.findViewById(R.id.right).performClick();
        // The right button opens the label popup, a different window from the earlier menu, and
        // the test waits for it.
        assertTrue(TopicTesting.until(() -> popup() != menu));
        PopupWindow labels = popup();
        RecyclerView list = labels.getContentView().findViewById(R.id.recyclerView);
        // Waits until the label list has loaded more than one entry before tapping a label.
        assertTrue(TopicTesting.until(() -> list.getAdapter().getItemCount() > 1));
        TopicTesting.text(labels.getContentView(), "我拍我乐").performClick();
        assertTrue(TopicTesting.until(() -> names(rv).contains("三月一日的作品")));
        AppHost.quiet();
        h.findViewById(R.id.right).performClick();
        TopicTesting.text(labels.getContentView(), "耍事推荐").performClick();
        // A label with no posts in that period empties the list.
        assertTrue(TopicTesting.until(() -> names(rv).isEmpty()));

        h.findViewById(R.id.week).performClick();
        // Week mode shows a header containing the ordinal mark of a numbered week.
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(h, "第")));
    }
}
