package com.calrefen.ci101.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.users.view.SettingsActivity;
import com.calrefen.ci101.util.ContextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.calrefen.ci101.account.AccountTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        loggedOut();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows ignore a tap within two seconds of the last one. */
    private static void tap(Activity a, int id) throws InterruptedException {
        Thread.sleep(2100);
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Settings shows the bindings; WeChat/QQ binding goes as far as their stand-ins; a bound WeChat is unbound. */
    @Test
    public void bindAndUnbind() throws Exception {
        AppHost.signIn("13500001901");
        Activity s = open(SettingsActivity.class);
        assertTrue(AppHost.until(() -> "立即绑定".equals(text(s, R.id.wexinStatus)), 30000));
        assertEquals("立即绑定", text(s, R.id.qqStatus));
        tap(s, R.id.wexinStatus);
        toast("未安装微信");
        tap(s, R.id.qqStatus);
        toast("登录失败");

        // WeChat answers the bind request (sent from Settings) with a code: it is bound to the signed-in account
        LoginTest.wechatAnswers("wx-code-1901");
        assertTrue(AppHost.until(() -> ContextUtil.getSignedInUser() != null && "13500001901".equals(ContextUtil.getSignedInUser().phone) && AppHost.server.users.byPhone("13500001901").token.equals(ContextUtil.getToken()), 30000));
        Activity s2 = open(SettingsActivity.class);
        assertTrue(AppHost.until(() -> "已绑定,点击取消".equals(text(s2, R.id.wexinStatus)), 30000));
        tap(s2, R.id.wexinStatus);
        dialog("解绑后你将不能使用微信登录,确定解绑微信吗?").findViewById(R.id.right_button).performClick();
        toast("解绑成功");
        assertEquals("立即绑定", text(s2, R.id.wexinStatus));
        Activity s3 = open(SettingsActivity.class);
        assertTrue(AppHost.until(() -> "立即绑定".equals(text(s3, R.id.wexinStatus)), 30000));
    }

    /** Log out from Settings; Settings without a session closes at once. */
    @Test
    public void logout() throws Exception {
        AppHost.signIn("13500002001");
        Activity s = open(SettingsActivity.class);
        s.findViewById(R.id.loginout).performClick();
        clickText(dialog("确认退出"), "确认退出");
        assertTrue(s.isFinishing());
        assertEquals("", ContextUtil.getToken());
        assertNull(ContextUtil.getSignedInUser());
        assertTrue(open(SettingsActivity.class).isFinishing());
    }
}
