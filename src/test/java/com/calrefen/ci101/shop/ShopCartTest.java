/*
 * Robolectric tests of the shopping cart: adding a size from the goods page, the login and stock
 * checks, changing and selecting rows in the cart, checkout and deletion. Tests sign in a user and
 * fill the cart either through the size dialog or by posting straight to the server. They then
 * compare the screens with the user's shop_cart rows, which are read through rows(). detail opens
 * a goods page and waits for it, choose works the size dialog, fill seeds three goods from two
 * shops, and num reads one cart row's quantity.
 */
package com.calrefen.ci101.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.shop.bean.ShoppingCarItem;
import com.calrefen.ci101.shop.user.ShoppingCarActivity;
import com.calrefen.ci101.util.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calrefen.ci101.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {
    /**
     * Waits until the goods name shows, so callers can click the page's buttons at once.
     */
    private static Activity detail(String goods) throws Exception {
        Activity a = open(GoodsDetailActivity.class, "id", (long) goods(goods).get("id"));
        await("goods", () -> shows(a, goods));
        return a;
    }

    /** Picks a size and quantity in the size dialog and confirms. */
    private static String choose(int size, int adds) {
        // size is the child index among the dialog's size labels, so 0 picks the first size.
        ViewGroup sizes = (ViewGroup) inDialog(R.id.lable);
        click(sizes.getChildAt(size));
        // Each add raises the quantity by one from its start of 1, within the dialog's limit; in
        // cartNeedsLoginAndStock nine adds still read 5.
        for (int i = 0; i < adds; i++) click(inDialog(R.id.add));
        // The quantity is read before the confirming click, so the caller gets the number that was
        // sent.
        String num = ((TextView) inDialog(R.id.num)).getText().toString();
        click(inDialog(R.id.buy));
        return num;
    }

    /** A chosen size and quantity go into the user's cart on the server. */
    @Test
    public void addGoodsToCart() throws Exception {
        // Each test signs in its own phone number, so its cart rows do not mix with those of other
        // tests.
        Users.User u = AppHost.signIn("13600000010");
        Activity a = detail("深海鱼油软胶囊");
        click(a.findViewById(R.id.addShopCar));
        await("size dialog", () -> dialogSays("200粒"));
        // Second size and one add: the cart row must hold 2 and the stock id of 200粒, so index 1
        // is that size and the count started at 1.
        choose(1, 1);
        await("added", () -> dialogSays("商品已加入购物车"));
        List<Map<String, Object>> cart = rows("shop_cart", u);
        assertEquals(1, cart.size());
        assertEquals(2, cart.get(0).get("goodsNum"));
        assertEquals(stock(goods("深海鱼油软胶囊"), "200粒").get("id"), cart.get(0).get("stockId"));
    }

    /** The cart needs a login; the server refuses more than the stock of a size. */
    @Test
    public void cartNeedsLoginAndStock() throws Exception {
        AppHost.startServer();
        ContextUtil.setToken("");
        Activity a = detail("加绒保暖外套");
        click(a.findViewById(R.id.addShopCar));
        // With no token, the cart button shows the login toast and starts the login page instead
        // of the size dialog.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(next().getComponent().getClassName().endsWith("LoginActivity"));

        Users.User u = AppHost.signIn("13600000011");
        click(a.findViewById(R.id.addShopCar));
        await("size dialog", () -> dialogSays("XL"));
        // Nine adds on the first size stop at 5, and those 5 go into the cart.
        assertEquals("5", choose(0, 9));
        await("added", () -> dialogSays("商品已加入购物车"));
        click(a.findViewById(R.id.addShopCar));
        await("size dialog", () -> dialogSays("XL"));
        // Asks for one more of the size that is already in the cart at 5; the server refuses it
        // and the row keeps 5.
        choose(0, 0);
        await("refused", () -> dialogSays("购买失败,你选择的商品库存不足或规格不存在"));
        assertEquals(5, rows("shop_cart", u).get(0).get("goodsNum"));
    }

    private static void fill(Users.User u) throws Exception {
        // Fish oil 100粒 x1 and oat flakes 1kg x2 come from one shop, and the wooden blocks 100块 x1
        // come from another.
        for (String[] g : new String[][]{{"深海鱼油软胶囊", "100粒", "1"}, {"无糖燕麦片", "1kg", "2"}, {"木质积木", "100块", "1"}}) {
            Map<String, Object> goods = goods(g[0]);
            post("shoppingCart/saveCart", "token", u.token, "gid", "" + goods.get("id"), "stockId", "" + stock(goods, g[1]).get("id"), "num", g[2]);
        }
    }

    private static String num(RecyclerView list, int row) {
        // Row positions count the shop header rows as well as the goods rows.
        return ((TextView) row(list, row).findViewById(R.id.num)).getText().toString();
    }

    /** The cart by shop: change a quantity, select a shop's goods, check out, delete. */
    @Test
    public void manageCartAndCheckOut() throws Exception {
        Users.User u = AppHost.signIn("13600000012");
        fill(u);
        Activity a = open(ShoppingCarActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits for both a goods row and a shop header, because each shop is a row of its own
        // above its goods.
        await("cart", () -> shows(a, "木质积木") && shows(a, "乐龄优选"));
        // rows: 0 童趣小铺, 1 木质积木, 2 乐龄优选, 3 无糖燕麦片, 4 深海鱼油软胶囊 (newest first)
        assertTrue(shows(a, "童趣小铺"));
        // Row 3 is the oat flakes, which were posted with quantity 2.
        assertEquals("2", num(list, 3));
        // Each step waits for the shown quantity, first from 2 to 3 and then back to 2.
        click(row(list, 3).findViewById(R.id.add));
        await("more", () -> "3".equals(num(list, 3)));
        click(row(list, 3).findViewById(R.id.subtract));
        await("less", () -> "2".equals(num(list, 3)));
        // The 乐龄优选 header icon selects all of that shop's goods: 2 × 39.9 for the oats plus 99.0
        // for one fish oil gives ￥178.8.
        click(row(list, 2).findViewById(R.id.headIcon));
        // The total is looked up inside buy's parent bar, so the bar's own price view is the one
        // read.
        View bar = (View) a.findViewById(R.id.buy).getParent();
        assertEquals("￥178.8", ((TextView) bar.findViewById(R.id.price)).getText().toString());
        next();
        click(a.findViewById(R.id.buy));
        Intent i = next();
        assertEquals(CreateOrderActivity.class.getName(), i.getComponent().getClassName());
        // Checkout from the cart uses SHOPBUY and carries the selected items as an ArrayList of
        // ShoppingCarItem under data.
        assertEquals(CreateOrderActivity.SHOPBUY, i.getIntExtra("type", 0));
        List<String> names = new ArrayList<>();
        for (ShoppingCarItem item : (ArrayList<ShoppingCarItem>) i.getSerializableExtra("data")) names.add(item.t.goodsName + "x" + item.t.goodsNum);
        // Only the two selected goods go to the order; the blocks from the other shop stay out.
        assertTrue(names.contains("无糖燕麦片x2") && names.contains("深海鱼油软胶囊x1") && names.size() == 2);

        // Selects the blocks in row 1; the dialog must count one goods to delete.
        click(row(list, 1).findViewById(R.id.icon));
        click(a.findViewById(R.id.allDel));
        assertTrue(dialogSays("确定从购物车删除选择的1件商品吗？"));
        click(inDialog(R.id.right_button));
        // After confirming, the blocks are gone while the oat flakes stay, and the server keeps 2
        // of its 3 rows.
        await("deleted", () -> !shows(a, "木质积木") && shows(a, "无糖燕麦片"));
        assertEquals(2, rows("shop_cart", u).size());
    }

    /** One order holds one shop's goods; a quantity the server refuses stays as it was. */
    @Test
    public void cartRulesOneShopAndStock() throws Exception {
        Users.User u = AppHost.signIn("13600000013");
        fill(u);
        Activity a = open(ShoppingCarActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        await("cart", () -> shows(a, "木质积木"));
        // Selects goods of two shops at once: the blocks in row 1 and, on the next line, the fish
        // oil in row 4.
        click(row(list, 1).findViewById(R.id.icon));
        click(row(list, 4).findViewById(R.id.icon));
        next();
        click(a.findViewById(R.id.buy));
        assertTrue(dialogSays("你选择了不同店铺的商品，请将不同店铺的商品分开下单结账！"));
        // Only the refusal dialog appears, so no page starts and next() returns null.
        assertEquals(null, next());
        dialog().dismiss();

        // someone bought the rest of the oat flakes since the cart was shown
        Map<String, Object> oats = stock(goods("无糖燕麦片"), "1kg");
        // Keeps the old stock for finally; with stock set to 2, a third bag on top of the 2 in the
        // cart is too many.
        int left = (int) oats.get("stock");
        oats.put("stock", 2);
        try {
            click(row(list, 3).findViewById(R.id.add));
            await("refused", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
            // After the refusal the row still reads 2.
            assertEquals("2", num(list, 3));
        } finally {
            // Restored even when an assertion above fails, so later tests see the stock as it was
            // before.
            oats.put("stock", left);
        }
    }
}
