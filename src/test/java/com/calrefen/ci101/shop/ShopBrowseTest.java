/*
 * Robolectric tests of browsing the shop: the home page with its two shop types, a category page,
 * one shop's goods list with its sort buttons, and a goods page with its reviews. Each test opens
 * an activity through the statically imported Shop helpers and waits with await until the expected
 * text shows. It then clicks views and reads the intents that next() returns to check where each
 * click leads. Goods are looked up by name through goods(), whose map supplies the ids that are
 * compared against intent extras.
 */
package com.calrefen.ci101.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.shop.bean.Goods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.calrefen.ci101.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
    /**
     * JUnit runs this before each test method, so startServer is called once per test and ahead of
     * any open or sign-in in it.
     */
    @Before
    public void server() throws Exception {
        AppHost.startServer();
    }

    /** The shop home shows the banner, the recommended labels and goods of each shop type. */
    @Test
    public void shopHomeShowsLabelsAndGoodsOfBothTypes() throws Exception {
        // Opens the home page on shop type 1; the click on the right view later switches it to
        // type 2, which the label intent's stype extra then confirms.
        Activity a = open(ShopMainActivity.class, "stype", "1");
        // Both a goods name and a label text must show before the assertions below run.
        await("goods", () -> shows(a, "无糖燕麦片") && shows(a, "保健养生 >"));
        assertTrue(shows(a, "更多分类 >"));
        assertTrue(shows(a, "好评率100%"));
        // The wait below needs the children's goods present and the oat flakes gone, so a list
        // that only appended the new type's goods would not pass.
        click(a.findViewById(R.id.right));
        await("children's goods", () -> shows(a, "木质积木") && !shows(a, "无糖燕麦片"));
        assertTrue(shows(a, "益智玩具 >"));
        ViewGroup labels = a.findViewById(R.id.lable);
        // Drops what next() returns now, so the next() after the click reads the intent that the
        // first label starts.
        next();
        click(labels.getChildAt(0));
        Intent i = next();
        assertEquals(ShopLabelActivity.class.getName(), i.getComponent().getClassName());
        // The first label must carry the sortId of the blocks' goods map, and the type of the page
        // now shown, 2.
        assertEquals(goods("木质积木").get("sortId"), i.getLongExtra("id", 0));
        assertEquals("2", i.getStringExtra("stype"));
        // The last label opens the label page with id -1 instead of a category id.
        click(labels.getChildAt(labels.getChildCount() - 1));
        assertEquals(-1L, next().getLongExtra("id", 0));
        // Only a positive goods id is checked here, not which goods the first row holds.
        click(row(a.findViewById(R.id.recyclerView), 0));
        i = next();
        assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getLongExtra("id", 0) > 0);
    }

    /** Orders, cart and addresses ask for a login first. */
    @Test
    public void shopShortcutsNeedLogin() throws Exception {
        // An empty token counts as logged out, so each shortcut below leaves the login toast as
        // the latest one instead of opening its page.
        com.calrefen.ci101.util.ContextUtil.setToken("");
        Activity a = open(ShopMainActivity.class);
        for (int id : new int[]{R.id.myOrder, R.id.shopCar, R.id.address}) {
            next();
            click(a.findViewById(id));
            assertEquals("请先登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        // Search opens without a login and passes type 2.
        click(a.findViewById(R.id.search));
        Intent search = next();
        assertEquals(com.calrefen.ci101.search.view.SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("type", 0));
        // After signing in, the same cart shortcut opens the cart page, which shows that the toast
        // came only from the missing login.
        AppHost.signIn("13600000001");
        click(a.findViewById(R.id.shopCar));
        assertEquals(com.calrefen.ci101.shop.user.ShoppingCarActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A category page lists every label of the shop type and the goods of the chosen one. */
    @Test
    public void categoryShowsGoodsOfChosenLabel() throws Exception {
        // Opens the label page on the category of the oat flakes, in shop type 1.
        Activity a = open(ShopLabelActivity.class, "id", (long) goods("无糖燕麦片").get("sortId"), "stype", "1");
        await("goods", () -> shows(a, "无糖燕麦片"));
        // The label column holds the labels of type 1, while the goods list holds only the chosen
        // label's goods: the fish oil of another label and the blocks of type 2 are absent.
        assertTrue(shows(a, "保健养生") && shows(a, "中老年服饰"));
        assertTrue(!shows(a, "深海鱼油软胶囊") && !shows(a, "木质积木"));
        // The first label row is a different label from the one opened, as the wait below needs
        // the fish oil to appear and the oat flakes to leave.
        click(row(a.findViewById(R.id.labelRecyclerView), 0));
        await("other label", () -> shows(a, "深海鱼油软胶囊") && !shows(a, "无糖燕麦片"));
        click(row(a.findViewById(R.id.recyclerView), 0));
        // The first goods row of the new label opens the fish oil's detail page, matched by goods
        // id.
        assertEquals(goods("深海鱼油软胶囊").get("id"), next().getLongExtra("id", 0));
    }

    /** One shop's goods, sorted by sales, then by price down and up. */
    @Test
    public void shopGoodsSortBySalesAndPrice() throws Exception {
        Map<String, Object> g = goods("无糖燕麦片");
        // The shop is found through the shopsid of the oat flakes, so the list holds that shop's
        // three goods in sales order.
        Activity a = open(ShopActivity.class, "id", (long) g.get("shopsid"), "name", "乐龄优选");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        await("goods", () -> shows(a, "无糖燕麦片"));
        assertEquals(names(list), java.util.Arrays.asList("无糖燕麦片", "深海鱼油软胶囊", "加绒保暖外套"));
        // The first price click sorts from high to low, so the coat comes first and the oat flakes
        // last.
        click(a.findViewById(R.id.price));
        await("by price", () -> names(list).get(0).equals("加绒保暖外套"));
        assertEquals(names(list), java.util.Arrays.asList("加绒保暖外套", "深海鱼油软胶囊", "无糖燕麦片"));
        // A second click on the same button turns the order to low to high, which puts the oat
        // flakes at 39.9 first.
        click(a.findViewById(R.id.price));
        await("by price up", () -> names(list).get(0).equals("无糖燕麦片"));
        assertTrue(shows(a, "39.9"));
    }

    /**
     * Reads the names from the adapter's data rather than from the row views, so rows that are not
     * laid out still count and the order is the data's order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData()) {
            out.add(((com.calrefen.ci101.shop.bean.MainGoods) o).gName);
        }
        return out;
    }

    /** Goods details with the seller's contact and the latest review; all reviews on their own page. */
    @Test
    public void goodsDetailShowsSellerAndReviews() throws Exception {
        Users.User u = AppHost.signIn("13600000002");
        // Creates one set in status 3, to review, so that the review posted below has an order to
        // belong to.
        Map<String, Object> o = order(u, "卡通文具套装", "标准装", 1, 3);
        Map<String, Object> g = goods("卡通文具套装");
        // Writes the review through the server endpoint rather than through the screens, giving
        // the order id, the goods id and the stock id of the 标准装 size.
        post("goodsComment/saveComment", "token", u.token, "orderid", "" + o.get("id"), "list",
                "[{\"gid\":\"" + g.get("id") + "\",\"stockid\":\"" + stock(g, "标准装").get("id") + "\",\"info\":\"颜色很正\",\"isGood\":\"1\",\"file\":\"\",\"name\":\"\"}]");
        Activity a = open(GoodsDetailActivity.class, "id", (long) g.get("id"));
        await("goods", () -> shows(a, "卡通文具套装"));
        assertTrue(shows(a, "￥25.0") && shows(a, "童趣小铺") && shows(a, "颜色很正"));
        click(a.findViewById(R.id.contact));
        // The contact button opens a dialog with the seller's phone and QQ, and the dialog is
        // dismissed before the next click.
        assertTrue(dialogSays("商家电话:0571-8800202     商家QQ:80020202"));
        dialog().dismiss();
        click(a.findViewById(R.id.commentView));
        Intent i = next();
        assertEquals(AllCommentActivity.class.getName(), i.getComponent().getClassName());
        // The all-reviews page is opened from the started intent itself; the goods travel in it as
        // a Serializable Goods under data.
        Activity all = AppHost.open(i);
        await("reviews", () -> shows(all, "颜色很正"));
        // Each review shows the size it was bought in and the reviewer's name.
        assertTrue(shows(all, "类型：标准装") && shows(all, u.name));
        assertEquals("卡通文具套装", ((Goods) i.getSerializableExtra("data")).gName);
    }
}
