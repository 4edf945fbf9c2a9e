/*
 * Covers registration and password reset under Robolectric against AppHost's server. The tests
 * cover plain sign-up, its refusals, official-account sign-up with an avatar picked from the
 * gallery, forgot-password and its refusals. Each test starts logged out, drives screens through
 * AccountTesting's helpers, and then checks both ContextUtil's session and the server's user
 * records and tables. Intent-queue draining and guaranteed-wrong SMS codes let each refusal be
 * checked on its own.
 */
package com.calrefen.ci101.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.StartActivity;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.account.view.ModifyPasswordActivity;
import com.calrefen.ci101.account.view.OfficialSigninActivity;
import com.calrefen.ci101.account.view.RegisterActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.widget.LoadingDialog;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.calrefen.ci101.account.AccountTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Before
    public void setUp() throws Exception {
        loggedOut();
    }

    /** Register from the login screen with an SMS code; the new account is logged in and both screens close. */
    @Test
    public void register() throws Exception {
        Activity login = open(LoginActivity.class);
        // The register screen is reached from the login screen, so the test can check below that
        // both screens close.
        login.findViewById(R.id.register).performClick();
        Activity r = AppHost.open(nextOf(RegisterActivity.class));
        type(r, R.id.phone, "13700001501");
        r.findViewById(R.id.sendIdentifyingCode).performClick();
        type(r, R.id.identifyingCode, sms("13700001501", "1"));
        type(r, R.id.password, "abc123");
        type(r, R.id.name, "新用户");
        type(r, R.id.InvitationCode, "INV9");
        r.findViewById(R.id.register).performClick();
        toast("注册成功");
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(r).getResultCode());
        // A successful registration also finishes the login screen that opened it.
        assertTrue(login.isFinishing());
        assertEquals("新用户", ContextUtil.getSignedInUser().name);
        assertEquals(AppHost.server.users.byPhone("13700001501").token, ContextUtil.getToken());
    }

    /** Rules: password length, missing fields, a long name, a wrong code, a number already registered. */
    @Test
    public void registerRefusals() throws Exception {
        AppHost.server.users.create("13700001502", "secret1", "老用户");
        Activity r = open(RegisterActivity.class);
        // "12345" is five characters, one under the six-character minimum; "abc123" on the next
        // attempt passes the length check.
        type(r, R.id.password, "12345");
        r.findViewById(R.id.register).performClick();
        toast("密码长度6-20位");
        type(r, R.id.password, "abc123");
        r.findViewById(R.id.register).performClick();
        toast("请先完善信息");
        // This name is eight characters and disables the button; the seven-character name after it
        // enables the button again.
        type(r, R.id.name, "一二三四五六七八");
        assertFalse(r.findViewById(R.id.register).isEnabled());
        type(r, R.id.name, "七个字的名字呀");
        assertTrue(r.findViewById(R.id.register).isEnabled());
        type(r, R.id.phone, "13700001503");
        r.findViewById(R.id.sendIdentifyingCode).performClick();
        String code = sms("13700001503", "1");
        type(r, R.id.identifyingCode, "000000".equals(code) ? "111111" : "000000");
        r.findViewById(R.id.register).performClick();
        toast("验证码错误");
        // A wrong code leaves no account on the server for the new number.
        assertEquals(null, AppHost.server.users.byPhone("13700001503"));

        type(r, R.id.phone, "13700001502");
        // Re-enabled by hand so the second send is clicked whatever state the first send left the
        // button in.
        r.findViewById(R.id.sendIdentifyingCode).setEnabled(true);
        r.findViewById(R.id.sendIdentifyingCode).performClick();
        // Drained so the later nextOf only sees the screen started by this dialog's button.
        drain();
        clickText(dialog("该手机号已经注册,是否忘记密码?"), "修改密码");
        assertEquals(1, nextOf(ModifyPasswordActivity.class).getIntExtra("type", 0));
    }

    /** An official account: types from the server, an avatar from the gallery, multipart sign-up, then logged in. */
    @Test
    public void officialRegister() throws Exception {
        // Storage and camera permissions are granted up front, and an image file is put in the
        // public pictures folder so the gallery picker has an item to show.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pics, "logo1601.jpg"))) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        Activity o = open(OfficialSigninActivity.class);
        // Waits for the loading dialog to clear, meaning the account types have been fetched,
        // before typing.
        assertTrue(AppHost.until(() -> LoadingDialog.loadingDialog == null, 30000));
        type(o, R.id.phone, "13700001601");
        o.findViewById(R.id.sendIdentifyingCode).performClick();
        type(o, R.id.identifyingCode, sms("13700001601", "1"));
        type(o, R.id.password, "offic1al");
        type(o, R.id.name, "城市日报");
        type(o, R.id.des, "本市新闻");
        o.findViewById(R.id.register).performClick();
        toast("请先选择头像");

        // Drained so nextOf finds the picker opened by the avatar click and not an older intent.
        drain();
        o.findViewById(R.id.headView).performClick();
        Intent pick = nextOf(BGAPhotoPickerActivity.class);
        Activity picker = AppHost.open(pick);
        ListView list = findList(picker.getWindow().getDecorView());
        // Selects the first item in the picker's list, which is the file written above.
        list.performItemClick(null, 0, 0);
        clickTextIn(picker, "确定(1)");
        // The picker's result is fed back to the sign-up screen for the pick intent, as if the
        // picker had returned to it.
        Shadows.shadowOf(o).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        o.findViewById(R.id.register).performClick();
        toast("请先选择注册类型");

        o.findViewById(R.id.chooseType).performClick();
        clickText(dialog("企业"), "企业");
        assertEquals("企业", ((TextView) o.findViewById(R.id.type)).getText().toString());
        o.findViewById(R.id.register).performClick();
        toast("登录成功");
        assertTrue(o.isFinishing());
        assertTrue(ContextUtil.getSignedInUser().authen());
        Users.User u = AppHost.server.users.byPhone("13700001601");
        assertEquals("本市新闻", u.authenInfo);
        assertTrue(u.head.startsWith(AppHost.server.url() + "files/"));
        // The chosen type is stored as its id in string form, so the test looks up the id of that
        // type's row and compares String.valueOf of it.
        Object typeId = AppHost.server.db.where("account_authen", t -> "企业".equals(t.get("name"))).get(0).get("id");
        Map<String, Object> official = AppHost.server.db.where("account_official", t -> t.get("userid").equals(u.id)).get(0);
        assertEquals(String.valueOf(typeId), official.get("gtype"));
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Only touchable views are searched, and the first exact text match is clicked; no match fails
     * the test.
     */
    private static void clickTextIn(Activity a, String text) {
        for (android.view.View v : a.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Forgot password from the login screen: SMS code, new password, re-login through the start screen. */
    @Test
    public void resetPassword() throws Exception {
        AppHost.server.users.create("13600001801", "oldpass1", "忘了");
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.forgetPassword).performClick();
        Activity m = AppHost.open(nextOf(ModifyPasswordActivity.class));
        type(m, R.id.phone, "13600001801");
        m.findViewById(R.id.sendIdentifyingCode).performClick();
        // This flow gives a toast when the code is sent, unlike the sign-up screens.
        toast("验证码已发送");
        type(m, R.id.identifyingCode, sms("13600001801", "3"));
        type(m, R.id.password, "newpass1");
        type(m, R.id.confirmPassword, "newpass1");
        m.findViewById(R.id.confirm).performClick();
        clickText(dialog("修改密码成功"), "重新登录");
        // Clicking the button on the success dialog starts StartActivity, and that is all the test
        // checks before logging in again.
        nextOf(StartActivity.class);

        Activity again = open(LoginActivity.class);
        type(again, R.id.name, "13600001801");
        type(again, R.id.password, "newpass1");
        again.findViewById(R.id.login).performClick();
        assertTrue(AppHost.until(again::isFinishing, 30000));
        assertEquals("忘了", ContextUtil.getSignedInUser().name);
    }

    /** Rules: unregistered number (offers to register), different passwords, wrong code, banned account, official type. */
    @Test
    public void resetPasswordRefusals() throws Exception {
        Users.User u = AppHost.server.users.create("13600001802", "oldpass1", "规则");
        // Here type is the int 2, and the code purpose read below is "8" instead of the "3" seen
        // in resetPassword, which has no type extra.
        Activity m = open(ModifyPasswordActivity.class, "type", 2);
        type(m, R.id.phone, "13600001899");
        m.findViewById(R.id.sendIdentifyingCode).performClick();
        drain();
        // The dialog's right button goes on to registration for the unregistered number.
        dialog("该手机号码未注册,去注册?").findViewById(R.id.right_button).performClick();
        nextOf(RegisterActivity.class);

        type(m, R.id.phone, "13600001802");
        m.findViewById(R.id.sendIdentifyingCode).setEnabled(true);
        m.findViewById(R.id.sendIdentifyingCode).performClick();
        String code = sms("13600001802", "8");
        type(m, R.id.password, "newpass1");
        // The code is correct here, so the toast can only come from the mismatched passwords.
        type(m, R.id.confirmPassword, "newpass2");
        type(m, R.id.identifyingCode, code);
        m.findViewById(R.id.confirm).performClick();
        toast("两次输入密码不同");
        type(m, R.id.confirmPassword, "newpass1");
        // With the passwords now matching, only the code is wrong.
        type(m, R.id.identifyingCode, "000000".equals(code) ? "111111" : "000000");
        m.findViewById(R.id.confirm).performClick();
        toast("验证码错误");

        // After the ban, the next send gets the server's ban dialog and never reaches code entry.
        AppHost.server.users.ban(u, true);
        m.findViewById(R.id.sendIdentifyingCode).setEnabled(true);
        m.findViewById(R.id.sendIdentifyingCode).performClick();
        dialog("该账号已被封禁");
    }
}
