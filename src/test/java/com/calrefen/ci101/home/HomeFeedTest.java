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
        return AppHost.server.db.where("label", l -> name.equals(l.get("labelName"))).get(0).get("id");
    }

    static View home(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) return f.getView();
        throw new AssertionError("no home tab");
    }

    static View tab(FragmentActivity a, String labelName) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContentFragment && ((Label) f.getArguments().getSerializable("name")).labelName.equals(labelName)) return f.getView();
        }
        return null;
    }

    static List<String> feed(FragmentActivity a, String labelName) {
        View v = tab(a, labelName);
        return v == null || H.list(v) == null ? new ArrayList<>() : posts(H.list(v));
    }

    /** The contents of the post rows of a feed list. */
    static List<String> posts(RecyclerView rv) {
        return H.<MutiContentItem>data(rv).stream().filter(m -> m.getItemType() == 0).map(m -> m.listItem.getContent()).collect(Collectors.toList());
    }

    /** The home tab shows the newest posts, 20 a page, and loads the next page at the end of the list. */
    @Test
    public void homeFeedPagesAndLoadsMore() throws Exception {
        H.logout();
        Users.User a = H.user("13910000001");
        H.post(H.user("13910000011"), label("我拍我乐"), "private post", "isprivacy", "1");
        for (int i = 0; i < 25; i++) H.post(a, label("我拍我乐"), "home feed " + i);
        FragmentActivity main = H.main();
        RecyclerView rv = H.list(home(main));
        assertTrue(H.until(() -> posts(rv).contains("home feed 24")));
        assertEquals(20, posts(rv).size());
        assertEquals("home feed 24", posts(rv).get(0));
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        assertTrue(H.until(() -> posts(rv).contains("home feed 0")));
        assertFalse(posts(rv).contains("private post"));
        assertTrue(ACache.get(main).getAsString("listItem").contains("home feed 24"));
    }

    /** The floating advert (type 8) opens the web page and closes; banner cards route by their type. */
    @Test
    public void bannerAndAdvertRouteByType() throws Exception {
        H.logout();
        Db db = AppHost.server.db;
        Map<String, Object> p = H.post(H.user("13910000002"), label("我拍我乐"), "banner post");
        Map<String, Object> b = db.insert("home_banner", Db.row("place", "1", "type", "1", "lifeId", p.get("id"), "name", "", "address", "", "url", ""));
        Map<String, Object> ad = db.insert("home_banner", Db.row("place", "2", "type", "8", "lifeId", 0, "name", "",
                "address", AppHost.server.url() + "files/ad.png", "url", "http://ad.example/home"));
        try {
            FragmentActivity main = H.main();
            View f = home(main);
            assertTrue(H.until(() -> f.findViewById(R.id.adverView).getVisibility() == View.VISIBLE));
            f.findViewById(R.id.adver).performClick();
            Intent web = H.nextIntent(main);
            assertEquals("AdWebViewActivity", web.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals("http://ad.example/home", web.getStringExtra("url"));
            f.findViewById(R.id.adverDel).performClick();
            assertEquals(View.GONE, f.findViewById(R.id.adverView).getVisibility());
            assertTrue(H.until(() -> H.find(f.findViewById(R.id.banner), CardView.class).size() > 1));
            List<String> opened = new ArrayList<>();
            for (CardView c : H.find(f.findViewById(R.id.banner), CardView.class)) {
                c.performClick();
                Intent i = H.nextIntent(main);
                opened.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                if (opened.get(opened.size() - 1).equals("ContentDetailActivity")) assertEquals(p.get("id"), i.getLongExtra("id", 0));
            }
            assertTrue(opened.toString(), opened.contains("ContentDetailActivity") && opened.contains("ContentsActivity"));
        } finally {
            db.delete("home_banner", b.get("id"));
            db.delete("home_banner", ad.get("id"));
        }
    }

    /** Fewer than eight cached header tiles still show the home screen. */
    @Test
    public void fewCachedTiles() throws Exception {
        ArrayList<Label> few = new ArrayList<>();
        for (int i = 0; i < 5; i++) few.add(new Label());
        ACache.get(RuntimeEnvironment.getApplication()).put("homelabel", few);
        assertTrue(home(H.main()) != null);
    }

    /** The header tiles open their channel, dating, the shop and my circle; the shortcuts open their screens. */
    @Test
    public void headerTilesAndShortcuts() throws Exception {
        H.logout();
        FragmentActivity main = H.main();
        View f = home(main);
        assertTrue(H.until(() -> ACache.get(main).getAsObject("homelabel") != null));
        f.findViewById(R.id.yuelaoyuemei).performClick();
        Intent channel = H.nextIntent(main);
        Label l = (Label) channel.getSerializableExtra("data");
        assertEquals(label("阅享时光"), l.id);
        assertEquals("阅享时光", l.labelName);
        int[] ids = {R.id.laolaixunban, R.id.baiwuyouguan, R.id.wodequanzi, R.id.share, R.id.call, R.id.search, R.id.rank};
        List<String> opened = new ArrayList<>();
        for (int id : ids) {
            f.findViewById(id).performClick();
            opened.add(H.next(main));
        }
        assertEquals("[DatingActivity, ShopMainActivity, HomeUserStarsFragment, ShareAppActivity, ContactActivity, SearchActivity, RankFragment]",
                opened.toString());
        // The channel that the tile opened lists that channel's posts only
        Users.User a = H.user("13910000003");
        H.post(a, label("阅享时光"), "time post");
        H.post(a, label("退休达人"), "retire post");
        Activity contents = AppHost.open(channel);
        assertTrue(contents instanceof ContentsActivity);
        RecyclerView rv = H.list(contents.getWindow().getDecorView());
        assertTrue(H.until(() -> posts(rv).contains("time post")));
        assertFalse(posts(rv).contains("retire post"));
    }

    /** Modules spliced into a channel's first page: an ad opens its page, goods "more" the shop, a hot post its detail, a label that channel. */
    @Test
    public void feedModulesRoute() throws Exception {
        H.logout();
        Object health = label("养生心得"), retire = label("退休达人");
        Object hot = H.post(H.user("13910000004"), health, "health post").get("id");
        H.post(H.user("13910000004"), retire, "retire channel post");
        Db db = AppHost.server.db;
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
        Activity contents = AppHost.open(H.intent(ContentsActivity.class).putExtra("data", l));
        RecyclerView rv = H.list(contents.getWindow().getDecorView());
        assertTrue(H.until(() -> posts(rv).contains("health post")));
        List<MutiContentItem> rows = H.data(rv);
        assertEquals(5, rows.get(0).getItemType());
        assertEquals(4, rows.get(1).getItemType());
        assertEquals(7, rows.get(2).getItemType());
        assertEquals(1, rows.get(rows.size() - 1).getItemType());
        H.tap(rv, 0, 0);
        Intent web = H.nextIntent(contents);
        assertEquals("http://ad.example/health", web.getStringExtra("url"));
        H.tap(rv, 1, R.id.more);
        Intent shop = H.nextIntent(contents);
        assertEquals("3", shop.getStringExtra("stype"));
        ViewPager hotPages = H.find(H.at(rv, 2), ViewPager.class).get(0);
        assertTrue(H.until(() -> hotPages.getChildCount() > 0));
        hotPages.getChildAt(0).performClick();
        assertEquals(hot, H.nextIntent(contents).getLongExtra("id", 0));
        View labelRow = H.at(rv, rows.size() - 1);
        RecyclerView inner = H.find(labelRow, RecyclerView.class).get(0);
        H.tap(inner, 0, 0);
        Intent channel = H.nextIntent(contents);
        assertEquals(ContentActivity.class.getName(), channel.getComponent().getClassName());
        // ContentActivity lists the channel that the label row named
        Activity other = AppHost.open(channel);
        RecyclerView rv2 = H.list(other.getWindow().getDecorView());
        assertTrue(H.until(() -> posts(rv2).contains("retire channel post")));
        assertFalse(posts(rv2).contains("health post"));
    }

    /** Circle mode: ContentActivity with label -1 lists one author's posts, or my friends' posts when it is me. */
    @Test
    public void userCircleFeeds() throws Exception {
        Users.User a = H.user("13910000005"), b = H.user("13910000006");
        H.post(a, label("我拍我乐"), "circle of a");
        H.post(b, label("我拍我乐"), "circle of b");
        H.logout();
        Label circle = new Label();
        circle.id = -1;
        Activity other = AppHost.open(H.intent(ContentActivity.class).putExtra("data", circle).putExtra("userid", a.id).putExtra("username", a.name));
        RecyclerView rv = H.list(other.getWindow().getDecorView());
        assertTrue(H.until(() -> posts(rv).contains("circle of a")));
        assertFalse(posts(rv).contains("circle of b"));
        H.login(b.phone);
        AppHost.server.db.insert("me_follow", Db.row("userid", b.id, "followid", a.id));
        Activity mine = AppHost.open(H.intent(ContentActivity.class).putExtra("data", circle).putExtra("userid", b.id));
        RecyclerView rv2 = H.list(mine.getWindow().getDecorView());
        assertTrue(H.until(() -> posts(rv2).contains("circle of a")));
    }

    /** In a people-type channel (type 2) a post's button shows the call-up popup that the server holds. */
    @Test
    public void peopleChannelCallUp() throws Exception {
        H.logout();
        H.post(H.user("13910000010"), 28L, "people post", "size", "40,30");
        Label l = new Label();
        l.id = 28;
        l.type = "2";
        l.labelName = "晒图";
        Activity c = AppHost.open(H.intent(ContentActivity.class).putExtra("data", l));
        RecyclerView rv = H.list(c.getWindow().getDecorView());
        assertTrue(H.until(() -> posts(rv).contains("people post")));
        H.tap(rv, posts(rv).indexOf("people post"), R.id.up_view);
        assertTrue(H.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(AppHost.server.db.table("home_callup").get(0).get("content"), ((TextView) pop.findViewById(R.id.content)).getText().toString());
    }

    /** Official channels (type 3) list official posts under an accounts row; type 6 tabs: circle, friends and 全民星 feeds. */
    @Test
    public void channelWithImageTabs() throws Exception {
        H.logout();
        Users.User off = H.user("13910000007"), plain = H.user("13910000008");
        off.isAuthen = "1";
        Db db = AppHost.server.db;
        db.insert("account_official", Db.row("userid", off.id, "gtype", db.find("label", label("媒体")).get("labelId")));
        H.post(off, label("我拍我乐"), "official post");
        H.post(plain, label("我拍我乐"), "plain post");
        FragmentActivity offs = (FragmentActivity) AppHost.open(H.intent(HomeLabelActivity.class).putExtra("type", "3"));
        assertTrue(H.until(() -> feed(offs, "媒体").contains("official post")));
        RecyclerView rv = H.list(tab(offs, "媒体"));
        assertFalse(posts(rv).contains("plain post"));
        assertEquals(100, H.<MutiContentItem>data(rv).get(0).getItemType());
        View offRow = H.at(rv, 0);
        H.until(() -> H.find(offRow, RecyclerView.class).get(0).getAdapter() != null);
        assertEquals(2, H.find(offRow, RecyclerView.class).get(0).getAdapter().getItemCount());
        // type 6: circle posts, friends' posts, gift (全民星) posts
        Users.User me = H.login("13910000009");
        db.insert("me_follow", Db.row("userid", me.id, "followid", plain.id));
        H.post(off, label("我拍我乐"), "group post", "otype", "2");
        H.post(plain, label("我拍我乐"), "friend post");
        H.post(off, label("我拍我乐"), "star post", "gtype", "1", "giftnum", "0");
        FragmentActivity tabs = (FragmentActivity) AppHost.open(H.intent(HomeLabelActivity.class).putExtra("type", "6"));
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        assertTrue(H.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        String[][] expect = {{"圈子动态", "group post"}, {"朋友", "friend post"}, {"全民星", "star post"}};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            String[] e = expect[i];
            assertTrue(e[0], H.until(() -> feed(tabs, e[0]).contains(e[1])));
        }
        assertFalse(feed(tabs, "朋友").contains("group post"));
    }

    /** On the home tab: a gift post's row (gtype set) likes and opens the reward screen from its own buttons. */
    @Test
    public void giftPostRowLikesAndRewards() throws Exception {
        Map<String, Object> p = H.post(H.user("13910000021"), label("我拍我乐"), "gift row", "gtype", "1", "giftnum", "0");
        H.login("13910000022");
        FragmentActivity main = H.main();
        RecyclerView rv = H.list(home(main));
        assertTrue(H.until(() -> posts(rv).contains("gift row")));
        int at = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getHeaderLayoutCount()
                + H.<MutiContentItem>data(rv).indexOf(H.<MutiContentItem>data(rv).stream()
                .filter(m -> m.getItemType() == 0 && "gift row".equals(m.listItem.getContent())).findFirst().get());
        H.tap(rv, at, R.id.like_viewFortune);
        assertTrue(H.until(() -> "1".equals(String.valueOf(H.row("share", p.get("id")).get("likenum")))));
        H.tap(rv, at, R.id.rewardFortune);
        assertEquals("RewardActivity", H.next(main));
    }
}
