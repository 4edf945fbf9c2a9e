/*
 * Robolectric tests check the wallet screens against the in-process server: the balance, the
 * transaction list and its filter tabs, setting a pay password with an SMS code, and withdrawals
 * to WeChat. Each test signs in a fresh account, then seeds "wallet_flow" and "wallet_paypwd" rows
 * straight into the server's database. The flow helper builds the money rows the screens read. The
 * test calls later() before each tap on a withdrawal button, because the app ignores a tap that
 * comes within 2 s of the previous one.
 */
package com.calrefen.ci101.users;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calrefen.ci101.R;
import com.calrefen.ci101.account.view.SetPayPasswordActivity;
import com.calrefen.ci101.common.LinkedHashMapActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.users.view.TakeMoneyActivity;
import com.calrefen.ci101.users.view.TradingDetailActivity;
import com.calrefen.ci101.users.view.UserWalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.calrefen.ci101.users.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    // A money flow as the reward area records it (type 1 paid, 2 received, 3 withdrawal).
    private static void flow(Users.User u, String type, String money, String payWay) {
        // flowNo is "F" plus type plus money, e.g. type "2" and "50.00" give "F250.00", so it is
        // unique only per type and amount; the day of createTime is the type digit.
        AppHost.server.db.insert("wallet_flow", Db.row("userid", u.id, "type", type, "state", "1", "money", money,
                "payWay", payWay, "flowNo", "F" + type + money, "createTime", "2024-05-0" + type + " 09:00:00",
                "username", "u" + u.id, "shcontent", "晨练照片"));
    }

    /** The wallet shows the balance that the server keeps: rewards received less those paid from it. */
    @Test
    public void walletShowsBalance() throws Exception {
        Users.User me = signIn("13900005501", "钱包甲");
        flow(me, "2", "50.00", "2");
        flow(me, "1", "5.50", "1");
        flow(me, "1", "8.00", "2");
        Activity a = open(UserWalletActivity.class);
        // 44.50 is 50.00 less the 5.50 paid with payWay "1"; the 8.00 paid with payWay "2" leaves
        // the balance unchanged.
        waitText(a, "￥ 44.50");
        a.findViewById(R.id.tradingDetail).performClick();
        assertEquals(TradingDetailActivity.class.getName(), started());
    }

    /** Transactions newest first, the filter tabs, and one transaction's details. */
    @Test
    public void transactionsFilterAndDetails() throws Exception {
        Users.User me = signIn("13900005601", "钱包乙");
        flow(me, "2", "12.00", "2");
        flow(me, "1", "3.00", "1");
        Activity a = open(TradingDetailActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor("two rows", () -> count(rv) == 2);
        // Row 0 is the 3.00 payment, shown with a minus sign under the title for rewards paid.
        assertEquals("发奖金", text(row(rv, 0), R.id.title));
        assertEquals("-3.00", text(row(rv, 0), R.id.money));
        // The received tab reloads the list, so the test waits until only the 12.00 receipt
        // remains, shown with a plus sign.
        a.findViewById(R.id.bereward).performClick();
        waitFor("received only", () -> count(rv) == 1 && "+12.00".equals(text(at(rv, 0), R.id.money)));
        row(rv, 0).performClick();
        Activity d = next();
        assertTrue(d instanceof LinkedHashMapActivity);
        RecyclerView lines = d.findViewById(R.id.recyclerView);
        assertEquals("收入：", text(row(lines, 1), R.id.title));
        assertEquals("12.00元", text(row(lines, 1), R.id.content));
        assertEquals("收款成功", text(row(lines, 2), R.id.content));
        // The withdrawal tab is empty because no type "3" flow was seeded, so the screen shows its
        // empty-list text.
        a.findViewById(R.id.enchashment).performClick();
        waitText(a, "没有交易记录");
    }

    private static void fill(Activity a, String code, String pwd, String confirm) {
        ((EditText) a.findViewById(R.id.identifyingCode)).setText(code);
        ((EditText) a.findViewById(R.id.password)).setText(pwd);
        ((EditText) a.findViewById(R.id.confirmPassword)).setText(confirm);
        // After the tap, idle runs the work the tap posted so that any local-check toast is
        // already shown.
        a.findViewById(R.id.confirm).performClick();
        AppHost.idle();
    }

    /** From the wallet, a pay password is set with the SMS code sent to the user's phone; the screen's checks. */
    @Test
    public void setPayPassword() throws Exception {
        Users.User me = signIn("13900005701", "钱包丙");
        Activity w = open(UserWalletActivity.class);
        waitText(w, "￥ 0.00");
        w.findViewById(R.id.setpayword).performClick();
        Activity a = next();
        assertTrue(a instanceof SetPayPasswordActivity);
        assertEquals(me.phone, text(a, R.id.phone));
        // An empty code is refused by the screen itself, which is why the toast is read without
        // waiting.
        fill(a, "", "123456", "123456");
        assertEquals("请完善信息", toast());
        a.findViewById(R.id.sendIdentifyingCode).performClick();
        // The server keeps sent codes under the phone plus "/6"; the test reads the real code from
        // there.
        waitFor("sms", () -> AppHost.server.users.smsCodes.containsKey(me.phone + "/6"));
        String code = AppHost.server.users.smsCodes.get(me.phone + "/6");
        fill(a, code, "12345", "12345");
        assertEquals("请输入6位支付密码", toast());
        fill(a, code, "123456", "654321");
        assertEquals("两次输入密码不同", toast());
        // A code sure to differ from the real one: "000000" unless that is the code, then
        // "111111"; the server rejects it, so the test waits for the toast.
        fill(a, code.equals("000000") ? "111111" : "000000", "123456", "123456");
        waitToast("验证码错误");
        fill(a, code, "123456", "123456");
        waitToast("设置成功");
        assertTrue(a.isFinishing());
        // The server stored the password exactly as typed.
        assertEquals("123456", rows("wallet_paypwd", me).get(0).get("password"));
    }

    private static void payWith(Activity a, String password) throws InterruptedException {
        // Waits past the app's 2 s tap guard, because payWith can follow an earlier tap within
        // that time.
        later();
        a.findViewById(R.id.takeM).performClick();
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("PayPasswordDialog");
        assertNotNull(dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.password)).setText(password);
        AppHost.idle();
    }

    /** A withdrawal to the bound WeChat, checked against the balance and the pay password, is recorded. */
    @Test
    public void withdrawToWechat() throws Exception {
        Users.User me = signIn("13900005801", "钱包丁");
        // Binds a WeChat code to this phone through the server, as another device would.
        call("ylbUser/wx", "code", "wx-5801", "phone", me.phone);
        flow(me, "2", "100.00", "2");
        AppHost.server.db.insert("wallet_paypwd", Db.row("userid", me.id, "password", "246810"));
        Activity w = open(UserWalletActivity.class);
        waitText(w, "￥ 100.00");
        later();
        w.findViewById(R.id.takeMoney).performClick();
        Activity a = next();
        assertTrue(a instanceof TakeMoneyActivity);
        waitText(a, "可提现余额￥ 100.00");
        EditText money = a.findViewById(R.id.money);
        View take = a.findViewById(R.id.takeM);
        money.setText("10");
        assertFalse(take.isEnabled());
        // 120 is over the 100.00 balance.
        money.setText("120");
        assertFalse(take.isEnabled());
        money.setText("20.25");
        money.append("5"); // a third decimal is taken back
        assertEquals("20.25", money.getText().toString());
        money.setText("30");
        assertTrue(take.isEnabled());
        // The amount received is 30 less 0.30, i.e. 29.70.
        assertEquals("到账金额：29.70", text(a, R.id.realMoney));
        payWith(a, "111111");
        waitToast("支付密码错误");
        payWith(a, "246810");
        // The balance refreshes to 100.00 − 30 = 70.00.
        waitText(a, "可提现余额￥ 70.00");
        // Row 1 is the withdrawal after the seeded receipt: type "3", the amount with two
        // decimals, and state "0", unlike the seeded state "1".
        Map<String, Object> out = rows("wallet_flow", me).get(1);
        assertEquals("3", out.get("type"));
        assertEquals("30.00", out.get("money"));
        assertEquals("0", out.get("state"));

        // a turn of the screen while the password dialog shows builds it again without the dialog
        payWith(a, "");
        assertNull(AppHost.recreate(a).getFragmentManager().findFragmentByTag("PayPasswordDialog"));
    }

    /** Rules: no pay password leads to setting one; an unbound WeChat stops the withdrawal. */
    @Test
    public void withdrawNeedsPasswordAndWechat() throws Exception {
        Users.User me = signIn("13900005802", "钱包戊");
        flow(me, "2", "60.00", "2");
        Activity w = open(UserWalletActivity.class);
        waitText(w, "￥ 60.00");
        later();
        w.findViewById(R.id.takeMoney).performClick();
        AppHost.idle();
        // With no pay password a dialog shows; its right button leads to the screen for setting
        // one.
        clickDialog(RIGHT);
        assertEquals(SetPayPasswordActivity.class.getName(), started());
        AppHost.server.db.insert("wallet_paypwd", Db.row("userid", me.id, "password", "135790"));
        // The pay password now exists but no WeChat is bound, so opening the withdrawal screen
        // directly must stop with a toast and a dialog.
        Activity a = AppHost.open(new Intent(w, TakeMoneyActivity.class));
        waitToast("请先绑定微信");
        assertTrue(String.valueOf(AppHost.texts(a)), ShadowDialog.getLatestDialog().isShowing());
        // The server refuses the withdrawal with the same message, so the rule holds without the
        // screen as well.
        assertTrue(call("putForword/putForward", "token", me.token, "money", "30", "type", "2", "password", "135790").contains("请先绑定微信"));
    }
}
