/*
 * Robolectric tests of ordering: buying now, creating an order with its address and server checks,
 * the order list by status, the order page with cancel, receipt, delete and tracking, and the
 * WeChat pay callback. Orders are seeded through order(u, goods, size, quantity, status). They are
 * then checked both on screen and in the maps the server keeps, whose ordersFlag moves as the
 * actions run. tab switches the pager to a status and finds the list of the matching
 * OrderFragment, and confirmDialog waits for a dialog message and presses its right button.
 */
package com.calrefen.ci101.shop;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.shop.bean.Addr;
import com.calrefen.ci101.shop.bean.ShopCarGoods;
import com.calrefen.ci101.shop.bean.ShoppingCarItem;
import com.calrefen.ci101.shop.user.AddAddressActivity;
import com.calrefen.ci101.shop.user.OrderFragment;
import com.calrefen.ci101.shop.user.UserOrderActivity;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import static com.calrefen.ci101.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {
    /** The list of the order tab that shows this status (0 all, 4 unpaid, 2 to receive, 3 to review, 7 after-sale). */
    static RecyclerView tab(Activity a, int flag) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The page index is the flag's position in 0, 4, 2, 3, 7, so flag 4 selects page 1 and
        // flag 2 selects page 2; a flag not in that list gives -1.
        pager.setCurrentItem(java.util.Arrays.asList(0, 4, 2, 3, 7).indexOf(flag));
        AppHost.idle();
        // More than one page's fragment may be attached, so the one whose param1 argument equals
        // the flag is chosen.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && f.getArguments().getInt("param1") == flag) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no tab " + flag);
    }

    static void confirmDialog(String message) throws Exception {
        // Waits for the dialog to show the message before confirming it with its right button.
        await(message, () -> dialogSays(message));
        click(inDialog(R.id.right_button));
    }

    /** Buying now places an unpaid order; WeChat Pay's stand-in takes no payment, so it stays unpaid. */
    @Test
    public void placeOrderAndPayStaysUnpaid() throws Exception {
        Users.User u = AppHost.signIn("13600000020");
        // The user gets an address flagged true, which the order page then shows without the user
        // picking one.
        address(u, "张三", true);
        Map<String, Object> fish = stock(goods("深海鱼油软胶囊"), "100粒");
        // The stock of the 100粒 size before buying; buying two must lower it by 2 once the order
        // is placed, paid or not.
        int stock = (int) fish.get("stock");
        Activity d = open(GoodsDetailActivity.class, "id", (long) goods("深海鱼油软胶囊").get("id"));
        await("goods", () -> shows(d, "深海鱼油软胶囊"));
        next();
        click(d.findViewById(R.id.buy));
        await("size dialog", () -> dialogSays("立即购买"));
        // One add makes the quantity 2, and buy in the dialog then starts the order page.
        click(inDialog(R.id.add));
        click(inDialog(R.id.buy));
        Activity a = AppHost.open(next());
        assertTrue(a instanceof CreateOrderActivity);
        await("address", () -> shows(a, "张三") && shows(a, "浙江省杭州市西湖区文三路张三"));
        // Two at 99.0 each show as ￥198.0 on one goods line.
        assertTrue(shows(a, "X2") && shows(a, "￥198.0") && shows(a, "共1件商品"));
        ((EditText) a.findViewById(R.id.remark)).setText("请尽快发货");
        click(a.findViewById(R.id.buy));
        await("pay dialog", () -> dialogSays("198.00"));
        multiClick(inDialog(R.id.pay));
        // The payment does not go through, so the order stays at status 4, unpaid, while its
        // remark and total are still saved.
        await("unpaid", () -> dialogSays("支付失败"));
        Map<String, Object> o = rows("shop_order", u).get(0);
        assertEquals(4, o.get("ordersFlag"));
        assertEquals("请尽快发货", o.get("userBzsm"));
        assertEquals(198.0, o.get("toprice"));
        assertEquals(stock - 2, fish.get("stock"));

        // a turn of the screen while the size dialog shows builds it again without the dialog (its data went with the first)
        click(d.findViewById(R.id.buy));
        // Waits until the fragment tagged addshopcar exists, so the recreate below has a dialog to
        // drop.
        await("size dialog again", () -> d.getFragmentManager().findFragmentByTag("addshopcar") != null);
        assertNull(AppHost.recreate(d).getFragmentManager().findFragmentByTag("addshopcar"));
    }

    /**
     * Builds the one-item list that CreateOrderActivity takes under data for a direct purchase,
     * with the ids and the unit price taken from the server's maps.
     */
    private static ArrayList<ShoppingCarItem> buyNow(String goods, String spec, int num) throws Exception {
        Map<String, Object> g = goods(goods), s = stock(g, spec);
        ShopCarGoods bean = new ShopCarGoods();
        bean.goodsId = (long) g.get("id");
        bean.stockId = (long) s.get("id");
        bean.goodsName = goods;
        bean.spec = spec;
        bean.price = (double) s.get("price");
        bean.goodsNum = num;
        ArrayList<ShoppingCarItem> list = new ArrayList<>();
        list.add(new ShoppingCarItem(bean));
        return list;
    }

    /** An order needs an address (added from the order screen); the server refuses goods off sale or short of stock. */
    @Test
    public void orderNeedsAddressAndAvailableGoods() throws Exception {
        Users.User u = AppHost.signIn("13600000021");
        Activity a = open(CreateOrderActivity.class, "type", CreateOrderActivity.DIRECTBUY, "data", buyNow("木质积木", "100块", 1));
        // A user without an address sees the empty view in its place.
        await("no address", () -> a.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        click(a.findViewById(R.id.buy));
        assertTrue(dialogSays("请选择收货地址"));
        dialog().dismiss();
        next();
        // The empty view starts AddAddressActivity; the test creates the address on the server
        // itself and feeds it back as that page's result.
        click(a.findViewById(R.id.emptyView));
        Intent add = next();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        Addr addr = new Addr();
        addr.id = Long.parseLong(address(u, "李四", false));
        addr.consignee = "李四";
        addr.seleaddName = "浙江省杭州市西湖区";
        addr.address = "文三路李四";
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("data", addr));
        assertTrue(shows(a, "李四"));

        Map<String, Object> blocks = goods("木质积木");
        // Takes the blocks off sale in the server's map, and finally puts them back even if the
        // wait fails, because other tests buy the blocks too.
        blocks.put("onSale", false);
        try {
            click(a.findViewById(R.id.buy));
            await("off sale", () -> dialogSays("购买失败,你选择的商品不存在或已下架"));
        } finally {
            blocks.put("onSale", true);
        }
        // Asking for 1000 of the size goes beyond its stock; neither attempt leaves an order row.
        Activity b = open(CreateOrderActivity.class, "type", CreateOrderActivity.DIRECTBUY, "data", buyNow("木质积木", "100块", 1000));
        // The same address result is fed to the second page, so its buy reaches the stock check
        // instead of the address prompt.
        shadowOf(b).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("data", addr));
        click(b.findViewById(R.id.buy));
        await("no stock", () -> dialogSays("购买失败,你选择的商品库存不足或规格不存在"));
        assertTrue(rows("shop_order", u).isEmpty());
    }

    /** My orders by status, and one order's details. */
    @Test
    public void myOrdersByStatusAndDetail() throws Exception {
        Users.User u = AppHost.signIn("13600000022");
        // One order each in status 4 unpaid, 2 to receive and 3 to review, so every tab checked
        // below has exactly one order of its own.
        Map<String, Object> unpaid = order(u, "无糖燕麦片", "1kg", 1, 4);
        order(u, "木质积木", "100块", 1, 2);
        order(u, "卡通文具套装", "标准装", 3, 3);
        Activity a = open(UserOrderActivity.class);
        RecyclerView all = tab(a, 0);
        await("orders", () -> texts(all).containsAll(java.util.Arrays.asList("等待买家付款", "待收货", "待评价")));
        // The third order's three sets show as 共3件商品 together with its shop name.
        assertTrue(texts(all).contains("共3件商品") && texts(all).contains("卡通文具套装") && texts(all).contains("童趣小铺"));
        RecyclerView toPay = tab(a, 4);
        await("unpaid tab", () -> texts(toPay).contains("无糖燕麦片"));
        // The unpaid tab leaves out orders of every other status.
        assertTrue(!texts(toPay).contains("木质积木") && !texts(toPay).contains("卡通文具套装"));
        RecyclerView toReceive = tab(a, 2);
        await("to receive tab", () -> texts(toReceive).contains("木质积木"));
        assertTrue(!texts(toReceive).contains("无糖燕麦片"));

        next();
        click(row(toPay, 0));
        Intent i = next();
        assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
        Activity d = AppHost.open(i);
        // The order page shows the order number from the server map and the consignee line with
        // the user's phone.
        assertTrue(shows(d, "当前状态：待付款") && shows(d, "" + unpaid.get("orderNum")) && shows(d, "收货人" + u.phone));
        assertTrue(shows(d, "取消订单") && shows(d, "付款") && shows(d, "没有备注"));
        // a turn of the screen while the pay dialog shows builds it again without the dialog
        click(d.findViewById(R.id.rebuy));
        await("pay dialog", () -> d.getFragmentManager().findFragmentByTag("shoppay") != null);
        assertNull(AppHost.recreate(d).getFragmentManager().findFragmentByTag("shoppay"));
    }

    /** Paying again stays unpaid; cancel, confirm receipt and delete change the server's orders. */
    @Test
    public void payAgainCancelConfirmDelete() throws Exception {
        Users.User u = AppHost.signIn("13600000023");
        Map<String, Object> unpaid = order(u, "无糖燕麦片", "1kg", 2, 4);
        Map<String, Object> shipped = order(u, "木质积木", "100块", 1, 2);
        Map<String, Object> oats = stock(goods("无糖燕麦片"), "1kg");
        // The stock before cancelling is kept, so the test can check that cancelling returns the 2
        // bags.
        int stock = (int) oats.get("stock");
        Activity a = open(UserOrderActivity.class);
        RecyclerView list = tab(a, 0);
        await("orders", () -> texts(list).contains("等待买家付款") && texts(list).contains("待收货"));
        // rows: 0 shipped, 1 unpaid (newest first)
        click(row(list, 1).findViewById(R.id.rebuy));
        await("pay dialog", () -> dialogSays("确认支付"));
        multiClick(inDialog(R.id.pay));
        // The loading dialog's static field is cleared once the pay request is answered, and the
        // order must still be at 4.
        await("pay answered", () -> LoadingDialog.loadingDialog == null);
        assertEquals(4, unpaid.get("ordersFlag"));

        click(row(list, 1).findViewById(R.id.cancel));
        confirmDialog("取消订单后不可恢复,确定取消订单？");
        await("cancelled", () -> texts(list).contains("已取消"));
        // Cancelling moves 4 to 5 and puts the 2 bags back into stock.
        assertEquals(5, unpaid.get("ordersFlag"));
        assertEquals(stock + 2, oats.get("stock"));

        // Confirming receipt of the shipped row moves it from 2 to 3, to review.
        click(row(list, 0).findViewById(R.id.confirm));
        confirmDialog("是否确认收货？");
        await("received", () -> texts(list).contains("待评价"));
        assertEquals(3, shipped.get("ordersFlag"));
        assertEquals("收货成功", ShadowToast.getTextOfLatestToast());

        // Deleting the cancelled order in row 1 leaves one order row on the server.
        click(row(list, 1).findViewById(R.id.delOreder));
        confirmDialog("删除订单后将无法恢复,确定删除订单？");
        await("deleted", () -> !texts(list).contains("已取消"));
        assertEquals(1, rows("shop_order", u).size());
    }

    /** On the order page, only a shipped order can be received and a paid one cannot be cancelled. */
    @Test
    public void orderDetailActionsFollowServerState() throws Exception {
        Users.User u = AppHost.signIn("13600000024");
        // Status 1 is paid but not yet shipped, so the server refuses a confirmed receipt.
        Map<String, Object> paid = order(u, "无糖燕麦片", "1kg", 1, 1);
        Activity a = open(OrderDetailActivity.class, "data", bean(paid));
        assertTrue(shows(a, "当前状态：等待卖家发货中"));
        click(a.findViewById(R.id.confirm));
        confirmDialog("是否确认收货？");
        await("refused", () -> dialogSays("确认收货失败"));
        dialog().dismiss();

        Map<String, Object> o = order(u, "无糖燕麦片", "1kg", 1, 4);
        Activity b = open(OrderDetailActivity.class, "data", bean(o));
        // The page was opened while the order was unpaid, so its state is stale when cancel is
        // pressed; the server refuses, and the page reloads to show that the order is waiting for
        // shipping.
        o.put("ordersFlag", 1); // the payment arrived meanwhile
        click(b.findViewById(R.id.cancel));
        confirmDialog("取消订单后不可恢复,确定取消订单？");
        await("paid", () -> dialogSays("订单已支付，不能取消"));
        dialog().dismiss();
        await("reloaded", () -> shows(b, "当前状态：等待卖家发货中"));

        Map<String, Object> o2 = order(u, "无糖燕麦片", "1kg", 1, 4);
        Activity c = open(OrderDetailActivity.class, "data", bean(o2));
        click(c.findViewById(R.id.cancel));
        confirmDialog("取消订单后不可恢复,确定取消订单？");
        await("cancelled", () -> dialogSays("取消成功"));
        // A successful cancel sets 5, which the delete that follows needs.
        assertEquals(5, o2.get("ordersFlag"));
        dialog().dismiss();
        click(c.findViewById(R.id.delOreder));
        confirmDialog("删除订单后将无法恢复,确定删除订单？");
        await("deleted", () -> dialogSays("删除成功"));
        AppHost.quiet();
        // the deleted order's page does not load it again (screens of earlier tests may)
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && ((ContextWrapper) d.getContext()).getBaseContext() == c && texts(d.getWindow().getDecorView()).contains("获取订单失败")));
    }

    /** A shipped order's tracking steps, newest first; none before shipping. */
    @Test
    public void trackDelivery() throws Exception {
        Users.User u = AppHost.signIn("13600000025");
        Map<String, Object> o = order(u, "木质积木", "100块", 1, 2);
        // The carrier's name and number go onto the server map, which the tracking page shows.
        o.put("logisticsName", "顺丰速运");
        o.put("logisticsNumber", "SF1001");
        // the carrier's tracking steps
        db().insert("shop_express", com.calrefen.ci101.server.Db.row("orderId", o.get("id"), "AcceptStation", "已揽收", "AcceptTime", "2024-05-01 10:00:00"));
        // This later step is inserted second, and the assertion below needs it listed first.
        db().insert("shop_express", com.calrefen.ci101.server.Db.row("orderId", o.get("id"), "AcceptStation", "到达杭州转运中心", "AcceptTime", "2024-05-02 08:00:00"));
        Activity d = open(OrderDetailActivity.class, "data", bean(o));
        next();
        click(d.findViewById(R.id.location));
        Activity a = AppHost.open(next());
        assertTrue(a instanceof ExpressActivity);
        RecyclerView steps = a.findViewById(R.id.recyclerView);
        await("steps", () -> texts(steps).contains("已揽收"));
        assertEquals("到达杭州转运中心", texts(steps).get(0));
        assertTrue(shows(a, "物流方式: 顺丰速运") && shows(a, "物流单号: SF1001"));

        // A shipped order with no express rows shows the empty message.
        Activity none = open(ExpressActivity.class, "data", bean(order(u, "木质积木", "100块", 1, 2)));
        await("no steps", () -> shows(none, "没有物流信息"));
        Activity paid = open(OrderDetailActivity.class, "data", bean(order(u, "木质积木", "100块", 1, 1)));
        next();
        // For a paid order that has not shipped, location only shows a dialog and starts nothing.
        click(paid.findViewById(R.id.location));
        assertTrue(dialogSays("你的商品还未发货，暂无物流信息"));
        assertNull(next());
    }

    /**
     * WeChat's pay callback: a cancelled payment ends on a message and opens nothing; a paid answer (made by
     * this test alone, as WeChat would send it) opens PaySucActivity, whose button shows the order.
     */
    @Test
    public void wechatPayCallback() throws Exception {
        Users.User u = AppHost.signIn("13600000029");
        Map<String, Object> o = order(u, "无糖燕麦片", "1kg", 1, 4);
        // Set as statics before the activity is created, since its intent carries no extras.
        WXPayEntryActivity.PAYTYPE = 0;
        WXPayEntryActivity.ORDERID = String.valueOf(o.get("id"));
        WXPayEntryActivity w = (WXPayEntryActivity) open(WXPayEntryActivity.class);
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // onResp is called directly with a response built here.
        w.onResp(cancelled);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // A cancelled payment starts no page.
        assertNull(next());
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // ERR_OK is answered by starting PaySucActivity.
        w.onResp(paid);
        Intent suc = next();
        assertEquals(PaySucActivity.class.getName(), suc.getComponent().getClassName());
        Activity s = AppHost.open(suc);
        click(s.findViewById(R.id.checkOrder));
        await("order detail", () -> {
            // peekNextStartedActivity leaves the intent in place, so the wait can check again
            // until the click's start appears.
            Intent d = org.robolectric.Shadows.shadowOf(s).peekNextStartedActivity();
            return d != null && d.getComponent().getClassName().equals(OrderDetailActivity.class.getName());
        });
    }
}
