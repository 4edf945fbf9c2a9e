/*
 * Covers the login paths under Robolectric against AppHost's server: password login, its refusals,
 * WeChat and QQ sign-in with phone binding, SMS-code login and the phone login screen. Each test
 * starts logged out. It creates users on the server, drives screens through AccountTesting's
 * helpers, and checks ContextUtil's stored token and user against the server's records. SMS codes
 * are read back from the server by phone and purpose.
 */
package com.calrefen.ci101.account;

import android.app.Activity;
import android.content.Intent;

import com.calrefen.ci101.R;
import com.calrefen.ci101.account.bean.QQLoginMsg;
import com.calrefen.ci101.account.view.BindingPhoneActivity;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.account.view.MessageLoginActivity;
import com.calrefen.ci101.account.view.ModifyPasswordActivity;
import com.calrefen.ci101.account.view.PhoneLoginActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static com.calrefen.ci101.account.AccountTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        // Every test starts with an empty token, so a success shows up as a token change.
        loggedOut();
    }

    /** Phone + password logs in, stores the session and closes the login screen. */
    @Test
    public void passwordLogin() throws Exception {
        Users.User u = AppHost.server.users.create("13900001101", "secret1", "小明");
        Activity login = open(LoginActivity.class);
        type(login, R.id.name, "13900001101");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        // Login is asynchronous, so the test waits for the screen to finish before reading the
        // stored session.
        assertTrue(AppHost.until(login::isFinishing, 30000));
        assertEquals(u.token, ContextUtil.getToken());
        assertEquals("小明", ContextUtil.getSignedInUser().name);
    }

    /** Refusals: empty fields, a wrong password, a banned account (the server's message in a dialog). */
    @Test
    public void passwordLoginRefusals() throws Exception {
        Users.User u = AppHost.server.users.create("13900001102", "secret1", "被封的");
        Activity login = open(LoginActivity.class);
        // The first click is made with both fields empty, before the wrong password, so each
        // refusal gets its own toast.
        login.findViewById(R.id.login).performClick();
        toast("帐号或密码不能为空");
        type(login, R.id.name, "13900001102");
        type(login, R.id.password, "wrong-1");
        login.findViewById(R.id.login).performClick();
        toast("登录失败");
        // The user is banned only after the failed attempt, so the correct password is now refused
        // by the server's dialog instead of a toast.
        AppHost.server.users.ban(u, true);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        dialog("该账号已被封禁");
        // The token is still the "" set by loggedOut, so no session was stored.
        assertEquals("", ContextUtil.getToken());
        assertTrue(!login.isFinishing());
    }

    /** WeChat's code for a new account asks for a phone; binding it logs in, and the next WeChat sign-in logs straight in. */
    @Test
    public void wechatLoginWithPhoneBinding() throws Exception {
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.weixinLogin).performClick();
        toast("未安装微信");

        // Clears the queue so nextOf picks up only the binding screen started from the WeChat
        // answer.
        drain();
        wechatAnswers("wx-code-1201");
        Intent bind = nextOf(BindingPhoneActivity.class);
        // The WeChat path opens the binding screen with type 1, while the QQ test below opens it
        // with type 2.
        assertEquals(1, bind.getIntExtra("type", 0));
        Activity b = AppHost.open(bind);
        type(b, R.id.phone, "13900001201");
        b.findViewById(R.id.sendIdentifyingCode).performClick();
        type(b, R.id.identifyingCode, sms("13900001201", "5"));
        b.findViewById(R.id.confirm).performClick();
        toast("绑定成功");
        assertTrue(b.isFinishing());
        assertEquals("13900001201", ContextUtil.getSignedInUser().phone);

        // Logging out and answering with the same code again checks that the now-bound account
        // signs in without the binding screen.
        ContextUtil.setToken("");
        wechatAnswers("wx-code-1201");
        // The stored user and the token are checked against the same server record that the
        // binding created.
        assertTrue(AppHost.until(() -> ContextUtil.getSignedInUser() != null && "13900001201".equals(ContextUtil.getSignedInUser().phone), 30000));
        assertEquals(AppHost.server.users.byPhone("13900001201").token, ContextUtil.getToken());
    }

    /** WeChat hands its sign-in answer to WXEntryActivity (its stand-in never starts it, so the test does). */
    static void wechatAnswers(String code) {
        WXEntryActivity wx = (WXEntryActivity) open(WXEntryActivity.class);
        // Builds a successful auth response carrying the given code and passes it straight to
        // onResp, as if WeChat had returned it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.state = "ci101_wx_login";
        resp.code = code;
        wx.onResp(resp);
    }

    /** QQ sign-in ends at the QQ stand-in; the phone binding screen it would open binds a QQ account. */
    @Test
    public void qqLoginAndPhoneBinding() throws Exception {
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.qqLogin).performClick();
        // Clicking the QQ button only gets as far as this toast, so the test opens the binding
        // screen itself with a built QQLoginMsg.
        toast("登录失败");

        QQLoginMsg qq = new QQLoginMsg();
        qq.openid = "qq-openid-1301";
        qq.nickname = "QQ昵称";
        qq.figureurl = "http://qq.example/head.png";
        // The int 2 goes in as the "type" extra and the QQLoginMsg under "qq", through open's
        // extra handling.
        Activity b = open(BindingPhoneActivity.class, "type", 2, "qq", qq);
        b.findViewById(R.id.confirm).performClick();
        // Confirming before the phone and code are filled in gives the incomplete-information
        // toast.
        toast("请完善信息");
        type(b, R.id.phone, "13900001301");
        b.findViewById(R.id.sendIdentifyingCode).performClick();
        String code = sms("13900001301", "4");
        // Picks a code that can't equal the real one: "111111" if the server sent "000000",
        // otherwise "000000".
        type(b, R.id.identifyingCode, "000000".equals(code) ? "111111" : "000000");
        b.findViewById(R.id.confirm).performClick();
        toast("绑定失败");
        type(b, R.id.identifyingCode, code);
        b.findViewById(R.id.confirm).performClick();
        toast("绑定成功");
        assertEquals("QQ昵称", ContextUtil.getSignedInUser().name);
        // The avatar URL from the QQ message must end up on the server's user record for that
        // phone.
        assertEquals("http://qq.example/head.png", AppHost.server.users.byPhone("13900001301").head);

        // a second QQ account cannot take a number that already has one
        qq.openid = "qq-openid-1302";
        // The same message object is reused with a new openid, so only the QQ account differs from
        // the one already bound to 13900001301.
        Activity again = open(BindingPhoneActivity.class, "type", 2, "qq", qq);
        type(again, R.id.phone, "13900001301");
        again.findViewById(R.id.sendIdentifyingCode).performClick();
        clickText(dialog("该号码已绑定QQ,去登录?"), "去登录");
        assertTrue(again.isFinishing());
    }

    /** SMS-code login; its refusals (unregistered number, wrong code, empty fields). */
    @Test
    public void smsCodeLogin() throws Exception {
        AppHost.server.users.create("13800001701", "secret1", "短信");
        Activity m = open(MessageLoginActivity.class);
        m.findViewById(R.id.login).performClick();
        toast("请完善信息");
        // 13800001799 was never created on the server, so sending a code to it fails.
        type(m, R.id.name, "13800001799");
        m.findViewById(R.id.sendIdentifyingCode).performClick();
        toast("验证码发送失败");
        type(m, R.id.name, "13800001701");
        m.findViewById(R.id.sendIdentifyingCode).performClick();
        String code = sms("13800001701", "2");
        // Same guaranteed-wrong code trick as in the QQ test.
        type(m, R.id.identifyingCode, "000000".equals(code) ? "111111" : "000000");
        m.findViewById(R.id.login).performClick();
        toast("登录失败请重试");
        type(m, R.id.identifyingCode, code);
        m.findViewById(R.id.login).performClick();
        toast("登录成功");
        ShadowActivity sm = Shadows.shadowOf(m);
        assertEquals(Activity.RESULT_OK, sm.getResultCode());
        // The screen returns RESULT_OK with a boolean "data" extra set to true.
        assertTrue(sm.getResultIntent().getBooleanExtra("data", false));
        assertEquals("13800001701", ContextUtil.getSignedInUser().phone);
    }

    /** The phone/e-mail password screen logs in; its forgot-password link passes its type on. */
    @Test
    public void phoneLoginScreen() throws Exception {
        AppHost.server.users.create("13800001702", "secret1", "手机");
        // The type extra goes in as the String "1", yet the forgot-password intent is read with
        // getIntExtra and must give the int 1.
        Activity p = open(PhoneLoginActivity.class, "type", "1");
        p.findViewById(R.id.forgetPassword).performClick();
        assertEquals(1, nextOf(ModifyPasswordActivity.class).getIntExtra("type", 0));
        type(p, R.id.name, "13800001702");
        type(p, R.id.password, "secret1");
        p.findViewById(R.id.login).performClick();
        toast("登录成功");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(p).getResultCode());
        assertEquals("13800001702", ContextUtil.getSignedInUser().phone);
    }
}
