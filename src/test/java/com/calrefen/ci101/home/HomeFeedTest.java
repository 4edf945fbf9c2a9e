/*
 * Tests the home tab, channel lists and their modules against rows seeded in the in-process
 * server's db. Each test inserts users, posts and module rows through HomeTesting and the Db,
 * opens the main screen or a channel activity, and then waits with HomeTesting.until for the list
 * to fill. The static helpers read results back from the UI: home and tab find a fragment's view,
 * and posts keeps only the post rows of a feed. Routing is checked through the next started
 * Intent's class name and extras. Some tests call logout first so that the feed shows what a
 * signed-out user sees.
 */
package com.calrefen.ci101.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.view.ContentActivity;
import com.calrefen.ci101.home.view.ContentFragment;
import com.calrefen.ci101.home.view.ContentsActivity;
import com.calrefen.ci101.home.view.HomeFragment;
import com.calrefen.ci101.home.view.HomeLabelActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    static Object label(String name) {
        // Returns the id of the first label row with that labelName; get(0) throws when the name
        // is not seeded.
        return AppHost.server.db.where("label", l -> name.equals(l.get("labelName"))).get(0).get("id");
    }

    static View home(FragmentActivity main) {
        // Scans the fragments the activity holds; the home view exists only once the main screen
        // has added HomeFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) return f.getView();
        throw new AssertionError("no home tab");
    }

    static View tab(FragmentActivity a, String labelName) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A ContentFragment is matched by the Label in its "name" argument; the result is null
            // while that tab's fragment has not been created.
            if (f instanceof ContentFragment && ((Label) f.getArguments().getSerializable("name")).labelName.equals(labelName)) return f.getView();
        }
        return null;
    }

    static List<String> feed(FragmentActivity a, String labelName) {
        View v = tab(a, labelName);
        // Returns an empty list instead of failing when the tab or its list is not there yet, so
        // callers can keep polling with until.
        return v == null || HomeTesting.list(v) == null ? new ArrayList<>() : posts(HomeTesting.list(v));
    }

    /** The contents of the post rows of a feed list. */
    static List<String> posts(RecyclerView rv) {
        // Only rows of item type 0 are posts; the other types seen in these tests (1, 4, 5, 7,
        // 100) are modules spliced into the feed, and they are dropped here.
        return HomeTesting.<MutiContentItem>data(rv).stream().filter(m -> m.getItemType() == 0).map(m -> m.listItem.getContent()).collect(Collectors.toList());
    }

    /** The home tab shows the newest posts, 20 a page, and loads the next page at the end of the list. */
    @Test
    public void homeFeedPagesAndLoadsMore() throws Exception {
        HomeTesting.logout();
        Users.User a = HomeTesting.user("13910000001");
        // A private post by another user; the check after the second page requires that it never
        // shows in the home feed.
        HomeTesting.post(HomeTesting.user("13910000011"), label("我拍我乐"), "private post", "isprivacy", "1");
        // 25 posts go in, numbered 0 to 24. With the newest first and 20 to a page, the first page
        // holds 24 down to 5, and scrolling to the end must load 4 down to 0.
        for (int i = 0; i < 25; i++) HomeTesting.post(a, label("我拍我乐"), "home feed " + i);
        FragmentActivity main = HomeTesting.main();
        RecyclerView rv = HomeTesting.list(home(main));
        assertTrue(HomeTesting.until(() -> posts(rv).contains("home feed 24")));
        assertEquals(20, posts(rv).size());
        assertEquals("home feed 24", posts(rv).get(0));
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        assertTrue(HomeTesting.until(() -> posts(rv).contains("home feed 0")));
        assertFalse(posts(rv).contains("private post"));
        // Besides showing the first page, the feed must also store it in ACache under "listItem".
        assertTrue(ACache.get(main).getAsString("listItem").contains("home feed 24"));
    }

    /** The floating advert (type 8) opens the web page and closes; banner cards route by their type. */
    @Test
    public void bannerAndAdvertRouteByType() throws Exception {
        HomeTesting.logout();
        Db db = AppHost.server.db;
        Map<String, Object> p = HomeTesting.post(HomeTesting.user("13910000002"), label("我拍我乐"), "banner post");
        // A place "1", type "1" banner pointing at the post through lifeId; the card loop expects
        // one card to open ContentDetailActivity with that post's id.
        Map<String, Object> b = db.insert("home_banner", Db.row("place", "1", "type", "1", "lifeId", p.get("id"), "name", "", "address", "", "url", ""));
        // A place "2", type "8" row is the floating advert; its address is an image served by the
        // test server, and its url is what the web page must open.
        Map<String, Object> ad = db.insert("home_banner", Db.row("place", "2", "type", "8", "lifeId", 0, "name", "",
                "address", AppHost.server.url() + "files/ad.png", "url", "http://ad.example/home"));
        // The banner rows are deleted in finally, so they leave the server's db even when an
        // assertion fails.
        try {
            FragmentActivity main = HomeTesting.main();
            View f = home(main);
            assertTrue(HomeTesting.until(() -> f.findViewById(R.id.adverView).getVisibility() == View.VISIBLE));
            f.findViewById(R.id.adver).performClick();
            Intent web = HomeTesting.nextIntent(main);
            // The greedy regex strips everything up to the last dot, so a class name such as
            // pkg.web.AdWebViewActivity becomes AdWebViewActivity.
            assertEquals("AdWebViewActivity", web.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals("http://ad.example/home", web.getStringExtra("url"));
            f.findViewById(R.id.adverDel).performClick();
            assertEquals(View.GONE, f.findViewById(R.id.adverView).getVisibility());
            // Waits for more than one card before tapping, so the loop below sees the seeded
            // banner together with at least one other.
            assertTrue(HomeTesting.until(() -> HomeTesting.find(f.findViewById(R.id.banner), CardView.class).size() > 1));
            List<String> opened = new ArrayList<>();
            for (CardView c : HomeTesting.find(f.findViewById(R.id.banner), CardView.class)) {
                c.performClick();
                Intent i = HomeTesting.nextIntent(main);
                opened.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                if (opened.get(opened.size() - 1).equals("ContentDetailActivity")) assertEquals(p.get("id"), i.getLongExtra("id", 0));
            }
            // The list of opened screens is the failure message, so a wrong route shows what each
            // card did open.
            assertTrue(opened.toString(), opened.contains("ContentDetailActivity") && opened.contains("ContentsActivity"));
        } finally {
            db.delete("home_banner", b.get("id"));
            db.delete("home_banner", ad.get("id"));
        }
    }

    /** Fewer than eight cached header tiles still show the home screen. */
    @Test
    public void fewCachedTiles() throws Exception {
        // Five empty Label objects are cached under "homelabel" before the main screen opens; the
        // test requires only that the home view still comes up.
        ArrayList<Label> few = new ArrayList<>();
        for (int i = 0; i < 5; i++) few.add(new Label());
        ACache.get(RuntimeEnvironment.getApplication()).put("homelabel", few);
        assertTrue(home(HomeTesting.main()) != null);
    }

    /** The header tiles open their channel, dating, the shop and my circle; the shortcuts open their screens. */
    @Test
    public void headerTilesAndShortcuts() throws Exception {
        HomeTesting.logout();
        FragmentActivity main = HomeTesting.main();
        View f = home(main);
        // The tiles are tapped only after the home screen has cached its "homelabel" list.
        assertTrue(HomeTesting.until(() -> ACache.get(main).getAsObject("homelabel") != null));
        f.findViewById(R.id.yuelaoyuemei).performClick();
        Intent channel = HomeTesting.nextIntent(main);
        Label l = (Label) channel.getSerializableExtra("data");
        assertEquals(label("阅享时光"), l.id);
        assertEquals("阅享时光", l.labelName);
        // Clicks each shortcut in this order; the expected string lists the screens in the same
        // order, one entry for each id.
        int[] ids = {R.id.laolaixunban, R.id.baiwuyouguan, R.id.wodequanzi, R.id.share, R.id.call, R.id.search, R.id.rank};
        List<String> opened = new ArrayList<>();
        for (int id : ids) {
            f.findViewById(id).performClick();
            opened.add(HomeTesting.next(main));
        }
        assertEquals("[DatingActivity, ShopMainActivity, HomeUserStarsFragment, ShareAppActivity, ContactActivity, SearchActivity, RankFragment]",
                opened.toString());
        // The channel that the tile opened lists that channel's posts only
        Users.User a = HomeTesting.user("13910000003");
        HomeTesting.post(a, label("阅享时光"), "time post");
        HomeTesting.post(a, label("退休达人"), "retire post");
        // The channel Intent was captured before these posts existed; opening it now checks that
        // the channel loads only its own label's posts.
        Activity contents = AppHost.open(channel);
        assertTrue(contents instanceof ContentsActivity);
        RecyclerView rv = HomeTesting.list(contents.getWindow().getDecorView());
        assertTrue(HomeTesting.until(() -> posts(rv).contains("time post")));
        assertFalse(posts(rv).contains("retire post"));
    }

    /** Modules spliced into a channel's first page: an ad opens its page, goods "more" the shop, a hot post its detail, a label that channel. */
    @Test
    public void feedModulesRoute() throws Exception {
        HomeTesting.logout();
        Object health = label("养生心得"), retire = label("退休达人");
        Object hot = HomeTesting.post(HomeTesting.user("13910000004"), health, "health post").get("id");
        HomeTesting.post(HomeTesting.user("13910000004"), retire, "retire channel post");
        Db db = AppHost.server.db;
        // Four module rows for the health channel with ordernum 0, 9, 1 and 2. The assertions
        // below expect types 5, 4 and 7 at the top in ordernum order, and the type 1 row (ordernum
        // 9) as the last row after the posts.
        db.insert("home_adver", Db.row("labelId", health, "type", "5", "ordernum", 0, "adname", "广告",
                "list", singletonList(Db.row("type", "1", "urls", "http://ad.example/health", "advertitle", "养生讲座", "content", ""))));
        db.insert("home_adver", Db.row("labelId", health, "type", "1", "ordernum", 9, "adname", "频道",
                "list", singletonList(Db.row("labelid", retire, "labelname", "退休达人", "pic", "", "recontent", ""))));
        db.insert("home_adver", Db.row("labelId", health, "type", "4", "ordernum", 1, "adname", "好物", "stype", "3",
                "list", singletonList(Db.row("title", "茶杯", "price", "9", "oldPrice", "12", "img", "", "productsid", 1))));
        db.insert("home_adver", Db.row("labelId", health, "type", "7", "ordernum", 2, "adname", "热门", "list", singletonList(Db.row("id", hot,
                "type", "1", "content", "hot", "urls", "", "username", "", "viewnumall", "0", "likenumall", "0", "sharenum", "1", "gznum", "0", "likenum", "0"))));
        Label l = new Label();
        l.id = (Long) health;
        l.labelName = "养生心得";
        Activity contents = AppHost.open(HomeTesting.intent(ContentsActivity.class).putExtra("data", l));
        RecyclerView rv = HomeTesting.list(contents.getWindow().getDecorView());
        assertTrue(HomeTesting.until(() -> posts(rv).contains("health post")));
        List<MutiContentItem> rows = HomeTesting.data(rv);
        assertEquals(5, rows.get(0).getItemType());
        assertEquals(4, rows.get(1).getItemType());
        assertEquals(7, rows.get(2).getItemType());
        assertEquals(1, rows.get(rows.size() - 1).getItemType());
        HomeTesting.tap(rv, 0, 0);
        Intent web = HomeTesting.nextIntent(contents);
        assertEquals("http://ad.example/health", web.getStringExtra("url"));
        // Taps the "more" button of the goods row; the shop Intent must carry the module's stype
        // "3".
        HomeTesting.tap(rv, 1, R.id.more);
        Intent shop = HomeTesting.nextIntent(contents);
        assertEquals("3", shop.getStringExtra("stype"));
        ViewPager hotPages = HomeTesting.find(HomeTesting.at(rv, 2), ViewPager.class).get(0);
        // The hot-post pager fills its pages after layout, so the test waits for a child before
        // tapping the first page.
        assertTrue(HomeTesting.until(() -> hotPages.getChildCount() > 0));
        hotPages.getChildAt(0).performClick();
        assertEquals(hot, HomeTesting.nextIntent(contents).getLongExtra("id", 0));
        View labelRow = HomeTesting.at(rv, rows.size() - 1);
        // The label module lists its labels in an inner RecyclerView, and tapping its first item
        // must open ContentActivity for the retire channel.
        RecyclerView inner = HomeTesting.find(labelRow, RecyclerView.class).get(0);
        HomeTesting.tap(inner, 0, 0);
        Intent channel = HomeTesting.nextIntent(contents);
        assertEquals(ContentActivity.class.getName(), channel.getComponent().getClassName());
        // ContentActivity lists the channel that the label row named
        Activity other = AppHost.open(channel);
        RecyclerView rv2 = HomeTesting.list(other.getWindow().getDecorView());
        assertTrue(HomeTesting.until(() -> posts(rv2).contains("retire channel post")));
        assertFalse(posts(rv2).contains("health post"));
    }

    /** Circle mode: ContentActivity with label -1 lists one author's posts, or my friends' posts when it is me. */
    @Test
    public void userCircleFeeds() throws Exception {
        Users.User a = HomeTesting.user("13910000005"), b = HomeTesting.user("13910000006");
        HomeTesting.post(a, label("我拍我乐"), "circle of a");
        HomeTesting.post(b, label("我拍我乐"), "circle of b");
        HomeTesting.logout();
        Label circle = new Label();
        circle.id = -1;
        // A Label with id -1 plus a userid extra selects circle mode; opened while signed out, it
        // must list only user a's posts.
        Activity other = AppHost.open(HomeTesting.intent(ContentActivity.class).putExtra("data", circle).putExtra("userid", a.id).putExtra("username", a.name));
        RecyclerView rv = HomeTesting.list(other.getWindow().getDecorView());
        assertTrue(HomeTesting.until(() -> posts(rv).contains("circle of a")));
        assertFalse(posts(rv).contains("circle of b"));
        HomeTesting.login(b.phone);
        // b now follows a, so opening circle mode with b's own id must show a's post among the
        // friends' posts.
        AppHost.server.db.insert("me_follow", Db.row("userid", b.id, "followid", a.id));
        Activity mine = AppHost.open(HomeTesting.intent(ContentActivity.class).putExtra("data", circle).putExtra("userid", b.id));
        RecyclerView rv2 = HomeTesting.list(mine.getWindow().getDecorView());
        assertTrue(HomeTesting.until(() -> posts(rv2).contains("circle of a")));
    }

    /** In a people-type channel (type 2) a post's button shows the call-up popup that the server holds. */
    @Test
    public void peopleChannelCallUp() throws Exception {
        HomeTesting.logout();
        // The post goes straight to label id 28, the same id as the people-type channel opened
        // below.
        HomeTesting.post(HomeTesting.user("13910000010"), 28L, "people post", "size", "40,30");
        Label l = new Label();
        l.id = 28;
        l.type = "2";
        l.labelName = "晒图";
        Activity c = AppHost.open(HomeTesting.intent(ContentActivity.class).putExtra("data", l));
        RecyclerView rv = HomeTesting.list(c.getWindow().getDecorView());
        assertTrue(HomeTesting.until(() -> posts(rv).contains("people post")));
        // The row index comes from the posts-only list and is passed to tap as the position of the
        // row holding up_view.
        HomeTesting.tap(rv, posts(rv).indexOf("people post"), R.id.up_view);
        assertTrue(HomeTesting.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's text must equal the content of the first home_callup row held by the server.
        assertEquals(AppHost.server.db.table("home_callup").get(0).get("content"), ((TextView) pop.findViewById(R.id.content)).getText().toString());
    }

    /** Official channels (type 3) list official posts under an accounts row; type 6 tabs: circle, friends and 全民星 feeds. */
    @Test
    public void channelWithImageTabs() throws Exception {
        HomeTesting.logout();
        Users.User off = HomeTesting.user("13910000007"), plain = HomeTesting.user("13910000008");
        off.isAuthen = "1";
        Db db = AppHost.server.db;
        // Registers off as an official account whose gtype is the labelId field of the 媒体 label
        // row, so off's posts belong in that tab.
        db.insert("account_official", Db.row("userid", off.id, "gtype", db.find("label", label("媒体")).get("labelId")));
        HomeTesting.post(off, label("我拍我乐"), "official post");
        HomeTesting.post(plain, label("我拍我乐"), "plain post");
        FragmentActivity offs = (FragmentActivity) AppHost.open(HomeTesting.intent(HomeLabelActivity.class).putExtra("type", "3"));
        assertTrue(HomeTesting.until(() -> feed(offs, "媒体").contains("official post")));
        RecyclerView rv = HomeTesting.list(tab(offs, "媒体"));
        assertFalse(posts(rv).contains("plain post"));
        // The official tab's first row is the accounts module (type 100), ahead of the posts.
        assertEquals(100, HomeTesting.<MutiContentItem>data(rv).get(0).getItemType());
        View offRow = HomeTesting.at(rv, 0);
        // The result of this wait is not asserted; the count check that follows fails if the inner
        // adapter never appears.
        HomeTesting.until(() -> HomeTesting.find(offRow, RecyclerView.class).get(0).getAdapter() != null);
        assertEquals(2, HomeTesting.find(offRow, RecyclerView.class).get(0).getAdapter().getItemCount());
        // type 6: circle posts, friends' posts, gift (全民星) posts
        Users.User me = HomeTesting.login("13910000009");
        db.insert("me_follow", Db.row("userid", me.id, "followid", plain.id));
        HomeTesting.post(off, label("我拍我乐"), "group post", "otype", "2");
        HomeTesting.post(plain, label("我拍我乐"), "friend post");
        // gtype "1" marks this as a gift post, which the type 6 screen must show in its 全民星 tab.
        HomeTesting.post(off, label("我拍我乐"), "star post", "gtype", "1", "giftnum", "0");
        FragmentActivity tabs = (FragmentActivity) AppHost.open(HomeTesting.intent(HomeLabelActivity.class).putExtra("type", "6"));
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // The type 6 screen must build exactly three pages; the loop selects each page so its
        // fragment is created before feed polls it.
        assertTrue(HomeTesting.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        String[][] expect = {{"圈子动态", "group post"}, {"朋友", "friend post"}, {"全民星", "star post"}};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            String[] e = expect[i];
            assertTrue(e[0], HomeTesting.until(() -> feed(tabs, e[0]).contains(e[1])));
        }
        // The friends tab lists only posts by followed users, so off's group post must not appear
        // there.
        assertFalse(feed(tabs, "朋友").contains("group post"));
    }

    /** On the home tab: a gift post's row (gtype set) likes and opens the reward screen from its own buttons. */
    @Test
    public void giftPostRowLikesAndRewards() throws Exception {
        Map<String, Object> p = HomeTesting.post(HomeTesting.user("13910000021"), label("我拍我乐"), "gift row", "gtype", "1", "giftnum", "0");
        HomeTesting.login("13910000022");
        FragmentActivity main = HomeTesting.main();
        RecyclerView rv = HomeTesting.list(home(main));
        assertTrue(HomeTesting.until(() -> posts(rv).contains("gift row")));
        // The adapter position is the header count plus the row's index in the data list, because
        // BaseQuickAdapter keeps header views out of its data.
        int at = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getHeaderLayoutCount()
                + HomeTesting.<MutiContentItem>data(rv).indexOf(HomeTesting.<MutiContentItem>data(rv).stream()
                .filter(m -> m.getItemType() == 0 && "gift row".equals(m.listItem.getContent())).findFirst().get());
        HomeTesting.tap(rv, at, R.id.like_viewFortune);
        // Waits until the server's share row records the like; String.valueOf lets the check pass
        // whether likenum is stored as a number or as text.
        assertTrue(HomeTesting.until(() -> "1".equals(String.valueOf(HomeTesting.row("share", p.get("id")).get("likenum")))));
        HomeTesting.tap(rv, at, R.id.rewardFortune);
        // The row's reward button must open RewardActivity, which HomeTesting.next reports by
        // name.
        assertEquals("RewardActivity", HomeTesting.next(main));
    }
}
