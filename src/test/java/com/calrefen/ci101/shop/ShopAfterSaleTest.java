/*
 * Walks the after-sale paths of an order under Robolectric: reviewing received goods, asking for a
 * refund, and sending goods back once the seller agrees. Orders are made through the test server
 * by Shop.order, and their ordersFlag is set directly in the server's map, so each test starts
 * from the order state it needs. The same map is read again afterwards to see how the server moved
 * the flag. Each test signs in with its own phone number, follows screens through next() after
 * draining it, and checks toasts as well as the shop_comment and shop_refund rows.
 */
package com.calrefen.ci101.shop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.shop.bean.Order;
import com.calrefen.ci101.shop.user.UserOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.calrefen.ci101.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopAfterSaleTest {
    /**
     * Opens the order list on the tab at index 3, waits for the order marked 待评价 and follows its
     * comment button; the started intent must target the review screen and carry the same order.
     */
    private static Activity commentScreen(Map<String, Object> o) throws Exception {
        Activity list = open(UserOrderActivity.class);
        RecyclerView toReview = ShopOrderTest.tab(list, 3);
        await("order to review", () -> texts(toReview).contains("待评价"));
        next();
        click(row(toReview, 0).findViewById(R.id.comment));
        Intent i = next();
        assertEquals(GoodsCommentActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(o.get("id"), ((Order) i.getSerializableExtra("data")).id);
        return AppHost.open(i);
    }

    /** Review the goods of a received order with a text, a rating and a photo from the gallery. */
    @Test
    public void reviewGoodsWithPhoto() throws Exception {
        Users.User u = AppHost.signIn("13600000040");
        // Flag 3 is what puts the order on the tab that commentScreen waits on.
        Map<String, Object> o = order(u, "无糖燕麦片", "1kg", 1, 3);
        Activity a = commentScreen(o);
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        ((EditText) row(rows, 0).findViewById(R.id.content)).setText("有点太甜了");
        click(row(rows, 0).findViewById(R.id.dislike));

        // A 16 by 16 JPEG is written to the public pictures folder for the gallery picker to list,
        // and storage and camera permissions are granted before the add-photo cell is tapped.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "oats.jpg"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RecyclerView photos = row(rows, 0).findViewById(R.id.snpl_moment_add_photos);
        click(row(photos, 0));
        Intent pick = next();
        Activity picker = AppHost.open(pick);
        // The picker's layout is read by position: its first child is the photo list and its
        // second the button that confirms, so item 0 is selected and then confirmed.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        click(root.getChildAt(1));
        ShadowActivity p = shadowOf(picker);
        // The picker's result is handed to the review screen by hand, as with any result in these
        // tests.
        shadowOf(a).receiveResult(pick, p.getResultCode(), p.getResultIntent());

        click(a.findViewById(R.id.commit));
        await("posted", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AddCommentSucActivity.class.getName(), next().getComponent().getClassName());
        // Posting moves the order from flag 3 to 6; the dislike tap is stored as isGood "2", the
        // photo as a path under /files/, and the text also lands on the goods as cominfo.
        assertEquals(6, o.get("ordersFlag"));
        Map<String, Object> g = goods("无糖燕麦片");
        List<Map<String, Object>> c = db().where("shop_comment", x -> x.get("userid").equals(u.id));
        assertEquals("有点太甜了", c.get(0).get("info"));
        assertEquals("2", c.get(0).get("isGood"));
        assertEquals("1kg", c.get(0).get("spec"));
        assertTrue(((String) c.get(0).get("address")).contains("/files/"));
        assertEquals("有点太甜了", g.get("cominfo"));

        // the goods chooser (no caller in the app) hands one order line on; a second review is refused
        Activity choose = open(ChooseGoodsCommentActivity.class, "data", bean(o));
        click(row(choose.findViewById(R.id.recyclerView), 0));
        Intent i = next();
        assertEquals("无糖燕麦片", ((com.calrefen.ci101.shop.bean.OrderGoods) i.getSerializableExtra("good")).gName);
        Activity again = AppHost.open(i);
        // The order was reviewed already, so posting again from the chosen line fails with the
        // retry toast.
        click(again.findViewById(R.id.commit));
        await("refused", () -> "评价失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Choose the goods to refund, give a reason, and the order waits for the seller. */
    @Test
    public void requestRefund() throws Exception {
        Users.User u = AppHost.signIn("13600000041");
        // Two of the 100块 size at flag 2; the ￥118 asserted below is the total for both.
        Map<String, Object> o = order(u, "木质积木", "100块", 2, 2);
        Activity list = open(UserOrderActivity.class);
        RecyclerView all = ShopOrderTest.tab(list, 0);
        await("order", () -> texts(all).contains("待收货"));
        next();
        click(row(all, 0).findViewById(R.id.refund));
        Intent i = next();
        assertEquals(RefundChooseGoodsActivity.class.getName(), i.getComponent().getClassName());
        Activity choose = AppHost.open(i);
        // Drained so that assertNull below proves a commit with nothing chosen starts no screen.
        next();
        click(choose.findViewById(R.id.commit));
        assertNull(next());
        click(row(choose.findViewById(R.id.recyclerView), 0));
        click(choose.findViewById(R.id.commit));
        Intent r = next();
        // choose carries the index of the tapped row, "0" for the first goods line.
        assertEquals("0", r.getStringExtra("choose"));
        Activity refund = AppHost.open(r);
        assertTrue(shows(refund, "木质积木") && shows(refund, "￥118"));
        click(refund.findViewById(R.id.commit));
        assertEquals("请填写退款原因", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.reason)).setText("不想要了");
        click(refund.findViewById(R.id.commit));
        await("asked", refund::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // The refund screen's result is passed back with no data, and receiving it makes the
        // chooser finish itself.
        shadowOf(choose).receiveResult(r, shadowOf(refund).getResultCode(), null);
        assertTrue(choose.isFinishing());
        // The request moves the order to flag 7 and stores the reason and money; the order list
        // row then reads 退款申请中.
        assertEquals(7, o.get("ordersFlag"));
        Map<String, Object> f = db().where("shop_refund", x -> x.get("orderId").equals(o.get("id"))).get(0);
        assertEquals("不想要了", f.get("reson"));
        assertEquals(118.0, f.get("money"));
        await("after-sale row", () -> texts(all).contains("退款申请中"));

        // Reopening the form with the same intent asks again for the same order; the server
        // refuses and the form stays open.
        Activity twice = AppHost.open(r);
        ((EditText) twice.findViewById(R.id.reason)).setText("再退一次");
        click(twice.findViewById(R.id.commit));
        await("refused", () -> "申请失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());
    }

    /** Follow the refund; after the seller agrees, enter the return shipment. */
    @Test
    public void followRefundAndSendGoodsBack() throws Exception {
        Users.User u = AppHost.signIn("13600000042");
        Map<String, Object> o = order(u, "卡通文具套装", "标准装", 1, 1);
        Map<String, Object> g = goods("卡通文具套装");
        // The refund is asked for straight through the server with one line naming the goods, its
        // stock and a count of 1, so the test starts at the request without the choosing screens.
        post("shoppingOrder/refund", "token", u.token, "orderid", "" + o.get("id"), "reson", "发错颜色", "money", "25.00",
                "list", "[{\"gid\":\"" + g.get("id") + "\",\"stockid\":\"" + stock(g, "标准装").get("id") + "\",\"num\":\"1\"}]");
        Activity page = open(OrderDetailActivity.class, "data", bean(o));
        assertTrue(shows(page, "当前状态：退款申请中"));
        ViewGroup buttons = page.findViewById(R.id.btnView);
        next();
        // While the refund waits for the seller, the last button in the order's button row opens
        // the refund detail.
        click(buttons.getChildAt(buttons.getChildCount() - 1));
        Activity detail = AppHost.open(next());
        await("refund", () -> shows(detail, "当前状态：退款申请中"));
        // The money sent as 25.00 is shown as ￥25.0.
        assertTrue(shows(detail, "发错颜色") && shows(detail, "￥25.0"));

        // Entering a return shipment before the seller has agreed is refused by the server.
        Activity early = open(AddExpressActivity.class, "orderid", (long) o.get("id"));
        ((EditText) early.findViewById(R.id.company)).setText("中通快递");
        ((EditText) early.findViewById(R.id.number)).setText("ZT2002");
        click(early.findViewById(R.id.commit));
        await("refused", () -> "提交失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        o.put("ordersFlag", 11); // the seller agreed
        Activity order = open(OrderDetailActivity.class, "data", bean(o));
        assertTrue(shows(order, "当前状态：卖家已同意退款"));
        buttons = order.findViewById(R.id.btnView);
        next();
        // With flag 11 the same last button now opens the return-shipment form.
        click(buttons.getChildAt(buttons.getChildCount() - 1));
        Intent i = next();
        assertEquals(AddExpressActivity.class.getName(), i.getComponent().getClassName());
        Activity express = AppHost.open(i);
        click(express.findViewById(R.id.commit));
        assertEquals("请填写快递公司和快递单号", ShadowToast.getTextOfLatestToast());
        ((EditText) express.findViewById(R.id.company)).setText("中通快递");
        ((EditText) express.findViewById(R.id.number)).setText("ZT2002");
        click(express.findViewById(R.id.commit));
        await("sent back", express::isFinishing);
        // The shipment moves the order to flag 8 and stores the tracking number on the refund row;
        // the refund detail then reads 退款中.
        assertEquals(8, o.get("ordersFlag"));
        assertEquals("ZT2002", db().where("shop_refund", x -> x.get("orderId").equals(o.get("id"))).get(0).get("expressNo"));
        Activity after = open(RefundDetailActivity.class, "data", bean(o));
        await("refunding", () -> shows(after, "当前状态：退款中"));

        // A fresh order with no refund row: the refund detail toasts a failure and closes itself.
        Activity none = open(RefundDetailActivity.class, "data", bean(order(u, "卡通文具套装", "标准装", 1, 2)));
        await("no refund", none::isFinishing);
        assertEquals("获取退款信息失败", ShadowToast.getTextOfLatestToast());
    }
}
