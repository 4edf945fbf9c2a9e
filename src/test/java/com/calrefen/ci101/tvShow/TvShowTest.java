/*
 * Robolectric tests of the shows tab of MainActivity and of a show's detail page, reusing the
 * TopicTesting helpers and AppHost's server. show seeds a tvshow row, and the tests expect the
 * server to update the returned map as views, likes and comments change. showsTab opens a fresh
 * MainActivity and returns the tab's recycler. pos finds a seeded show by id, because the list may
 * hold other rows. Tests wait on the map fields and the adapter data, since the requests finish
 * asynchronously.
 */
package com.calrefen.ci101.tvShow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.topic.TopicTesting;
import com.calrefen.ci101.tvShow.view.TvShowDetailActivity;
import com.calrefen.ci101.tvShow.view.TvShowFragment;
import com.calrefen.ci101.util.ContextUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TvShowTest {
    /**
     * Seeds a show as a string-valued row with userid 0 and a fixed author name; views becomes
     * viewnum, and likes and comments start at "0".
     */
    static Map<String, Object> show(String content, int views) throws Exception {
        return AppHost.startServer().db.insert("tvshow", Db.row("content", content, "urls", "http://127.0.0.1:9/show.mp4",
                "coverurl", "", "createtime", "2024-03-01 09:00:00", "viewnum", "" + views, "likenum", "0", "comnum", "0",
                "type", "2", "userid", 0L, "username", "慢视角"));
    }

    /** Tab 2 of a new MainActivity. */
    static RecyclerView showsTab() throws Exception {
        // main clears FragmentFactory's cached tabs, so this MainActivity builds its own
        // fragments.
        FragmentActivity main = TopicTesting.main();
        main.findViewById(1).performClick();
        // 100 ms of frames let the tab's fragment and its view be created before the fragments are
        // searched.
        TopicTesting.frames(100);
        Fragment tab = main.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof TvShowFragment).findFirst().get();
        return tab.getView().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    static List<ListItem> rows(RecyclerView rv) {
        return ((BaseQuickAdapter<ListItem, ?>) rv.getAdapter()).getData();
    }

    static int pos(RecyclerView rv, Object id) {
        List<ListItem> rows = rows(rv);
        // The seeded id is unboxed as long to compare with the item's id. The method returns -1
        // when the show isn't loaded, so the waits test for >= 0.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).id == (long) id) return i;
        return -1;
    }

    /** Tab 2 lists the shows newest first; a like counts; the player opens full screen. */
    @Test
    public void browseAndPlayShows() throws Exception {
        Map<String, Object> older = show("秋天的香山", 20000);
        Map<String, Object> newer = show("早市的烟火气", 3);
        AppHost.signIn("13901120001");
        RecyclerView rv = showsTab();
        // Newest first: the newer show sits above the older one although it has far fewer views.
        assertTrue(TopicTesting.until(() -> pos(rv, newer.get("id")) >= 0 && pos(rv, older.get("id")) > pos(rv, newer.get("id"))));
        int i = pos(rv, newer.get("id"));
        assertEquals("早市的烟火气", TopicTesting.rowText(rv, i, R.id.content));
        // 20000 views are shown as "2.0万".
        assertEquals("2.0万", TopicTesting.rowText(rv, pos(rv, older.get("id")), R.id.viewNum));
        TopicTesting.tapRow(rv, i, R.id.like_view);
        assertTrue(TopicTesting.until(() -> "1".equals(newer.get("likenum"))));
        AppHost.until(() -> "1".equals(rows(rv).get(i).islike), 30000);
        assertEquals("1", TopicTesting.rowText(rv, i, R.id.likeNums));
        // A second tap undoes the like, and the stored count goes back to "0".
        TopicTesting.tapRow(rv, i, R.id.like_view);
        assertTrue(TopicTesting.until(() -> "0".equals(newer.get("likenum"))));

        TopicTesting.tapRow(rv, i, R.id.videoplayer);
        // not on Wi-Fi, the player asks first
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        assertNotNull(player);
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.currentScreen);
        // Releases the player, which the manager otherwise keeps as the current one.
        JZVideoPlayer.releaseAllVideos();
    }

    /** A show's page counts the view, takes a comment (also counted on the list row), a like and its deletion. */
    @Test
    public void openShowCommentLikeShare() throws Exception {
        Map<String, Object> s = show("太极拳晨练", 0);
        // Signed out first, so the first comment attempt must lead to login.
        ContextUtil.setToken("");
        RecyclerView rv = showsTab();
        assertTrue(TopicTesting.until(() -> pos(rv, s.get("id")) >= 0));
        int i = pos(rv, s.get("id"));
        TopicTesting.tapRow(rv, i, 0);
        // The recycler's context is the MainActivity that started the detail.
        Activity d = TopicTesting.next((Activity) rv.getContext());
        assertTrue(d instanceof TvShowDetailActivity);
        // Opening the detail counts one view: 0 becomes "1".
        assertTrue(TopicTesting.until(() -> "1".equals(s.get("viewnum"))));
        assertTrue(TopicTesting.shows(d, "没有评论"));
        d.findViewById(R.id.commentText).performClick();
        assertTrue(TopicTesting.nextName(d).endsWith("LoginActivity"));

        AppHost.signIn("13901130001");
        d.findViewById(R.id.commentText).performClick();
        TopicTesting.send(d, "comment", "动作真标准");
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(d).size() == 1));
        assertEquals("1", s.get("comnum"));
        // This list has no header, so the new comment is at position 0.
        assertEquals("动作真标准", TopicTesting.rowText(d.findViewById(R.id.recyclerView), 0, R.id.content));
        TopicTesting.tapRow(d.findViewById(R.id.recyclerView), 0, R.id.head);
        assertTrue(TopicTesting.nextName(d).endsWith("OthersUserActivity"));
        // The comment count also reaches the tab's row, which is checked after a wait.
        AppHost.until(() -> "1".equals(rows(rv).get(i).comnum), 30000);
        assertEquals("1", rows(rv).get(i).comnum);

        d.findViewById(R.id.like_view).performClick();
        assertTrue(TopicTesting.until(() -> "1".equals(s.get("likenum"))));

        TopicTesting.tapRow(d.findViewById(R.id.recyclerView), 0, R.id.del);
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(d).isEmpty()));
        // Deleting the comment puts comnum back to "0".
        assertEquals("0", s.get("comnum"));

        d.findViewById(R.id.share_view).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
