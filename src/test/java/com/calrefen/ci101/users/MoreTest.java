/*
 * Robolectric tests for the remaining pages of the user area: the invite page, the contact
 * entries, feedback and settings. Each test signs in through the Ui helpers and seeds server
 * tables when a page needs data. It then opens the activity and checks the rendered texts, the
 * activity started next and the rows the server stored.
 */
package com.calrefen.ci101.users;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.customView.WebViewActivity;
import com.calrefen.ci101.home.view.ContactActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.users.view.FeedbackActivity;
import com.calrefen.ci101.users.view.SettingsActivity;
import com.calrefen.ci101.users.view.ShareAppActivity;
import com.calrefen.ci101.util.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import static com.calrefen.ci101.users.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /** My invite code and its QR code, and how many signed up with it; signed out, the page offers login. */
    @Test
    public void shareAppWithInviteCode() throws Exception {
        signIn("13900009801", "邀请人");
        Activity a = open(ShareAppActivity.class);
        waitText(a, "您的专属邀请码：");
        // The invite code is read back from the label by stripping its fixed prefix, then used to
        // register a new account.
        String code = text(a, R.id.code).replace("您的专属邀请码：", "");
        assertEquals("当前已邀请人数：0", text(a, R.id.num));
        assertNotNull(((ImageView) a.findViewById(R.id.downloadImg)).getDrawable());
        // An SMS code of type "1" is requested first. The server keeps it under the key
        // phone/type, and sign sends it along with the invite code.
        call("ylbUser/addsms", "phone", "13900009802", "type", "1");
        call("ylbUser/sign", "phone", "13900009802", "pword", "123456", "name", "新朋友", "inviCode", code,
                "smscode", AppHost.server.users.smsCodes.get("13900009802/1"));
        // A fresh page is opened because the first one loaded its count before the sign-up.
        Activity again = open(ShareAppActivity.class);
        waitText(again, "当前已邀请人数：1");
        // With an empty token the page shows the no-code message, and tapping the count opens
        // LoginActivity.
        ContextUtil.setToken("");
        Activity out = open(ShareAppActivity.class);
        waitText(out, "您当前未登录暂无邀请码");
        out.findViewById(R.id.num).performClick();
        assertEquals(LoginActivity.class.getName(), started());
    }

    /** The company entries open as in-app web pages; a partner's issued contract adds its entry first. */
    @Test
    public void contactUs() throws Exception {
        Users.User me = signIn("13900009901", "联系人");
        AppHost.server.db.insert("me_contact", Db.row("companyName", "客服中心", "url", "http://www.app.example/service.html"));
        AppHost.server.db.insert("me_contact", Db.row("companyName", "合作加盟", "url", "http://www.app.example/join.html"));
        // A partner contract in state "4" for this user adds a contract entry at row 0, ahead of
        // the two seeded entries. Those keep their insert order, so row 2 is the second one.
        AppHost.server.db.insert("partner_contract", Db.row("userid", me.id, "state", "4"));
        Activity a = open(ContactActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor("three entries", () -> count(rv) == 3);
        assertEquals("填写高级合伙人合同", text(row(rv, 0), R.id.name));
        row(rv, 2).performClick();
        // The entry opens WebViewActivity, titled with the company name and loading the entry's
        // URL.
        Activity web = next();
        assertTrue(web instanceof WebViewActivity);
        assertEquals("合作加盟", text(web, R.id.actionbar_title));
        assertEquals("http://www.app.example/join.html", Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());
        a.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started());
    }

    /** Feedback with a screenshot is sent and kept; the hotline text is shown; a dropped session fails it. */
    @Test
    public void sendFeedback() throws Exception {
        Users.User me = signIn("13900010001", "反馈人");
        AppHost.server.db.insert("me_hotline", Db.row("text", "客服热线 400-000-0000"));
        Activity a = open(FeedbackActivity.class);
        waitText(a, "客服热线 400-000-0000");
        EditText content = a.findViewById(R.id.content);
        // A three-character text leaves commit disabled; the longer text set below enables it.
        content.setText("字太小");
        assertFalse(a.findViewById(R.id.commit).isEnabled());
        content.setText("希望字体再大一些");
        ((EditText) a.findViewById(R.id.contact)).setText("13900010001");
        // One gallery image is made first. Tapping the first cell of the photo grid then opens the
        // picker, where that image is chosen.
        gallery("shot", 1);
        row(a.findViewById(R.id.snpl_moment_add_photos), 0).performClick();
        pick(a, "shot");
        a.findViewById(R.id.commit).performClick();
        waitToast("反馈成功");
        assertTrue(a.isFinishing());
        List<Map<String, Object>> kept = rows("me_feedback", me);
        assertEquals("希望字体再大一些", kept.get(0).get("content"));
        assertEquals("13900010001", kept.get(0).get("infoContact"));
        // files holds one path per attached image, joined by semicolons; there is one here.
        assertEquals(1, String.valueOf(kept.get(0).get("files")).split(";").length);
        // A token the server does not know makes the submit fail: the toast reports failure, the
        // page stays open and the loading dialog is cleared.
        ContextUtil.setToken("dropped-session");
        Activity b = open(FeedbackActivity.class);
        ((EditText) b.findViewById(R.id.content)).setText("再提一个建议");
        b.findViewById(R.id.commit).performClick();
        waitToast("反馈失败");
        assertFalse(b.isFinishing());
        assertNull(com.calrefen.ci101.widget.LoadingDialog.loadingDialog);
    }

    /** Settings show the app's version and the image cache, which is cleared on confirming. */
    @Test
    public void clearCacheAndVersion() throws Exception {
        signIn("13900010101", "设置人");
        Activity a = open(SettingsActivity.class);
        assertEquals("1.0", text(a, R.id.version));
        a.findViewById(R.id.clearDiskCache).performClick();
        // Confirming with the right dialog button clears the cache, and the size label then reads
        // 0.0M.
        clickDialog(RIGHT);
        waitFor("cleared", () -> "0.0M".equals(text(a, R.id.diskCache)));
    }
}
