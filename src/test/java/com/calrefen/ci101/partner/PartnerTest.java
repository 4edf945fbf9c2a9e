/*
 * Robolectric tests of the partner application screens, run against the in-process server that
 * AppHost starts before each test. A contract row is written straight into the server's database,
 * the way the back office would issue it. The tests treat the returned map as the live row: they
 * read the state and address fields the screens write back, and they change the state between
 * openings of the result screen. Each test signs in its own phone number, so one test's contracts
 * never match another test's user.
 */
package com.calrefen.ci101.partner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calrefen.ci101.R;
import com.calrefen.ci101.dating.Ui;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.util.AppStatusManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest {
    @Before
    public void started() throws Exception {
        // The server must be up before any screen opens, because every screen here loads its data
        // from it.
        AppHost.startServer();
        AppStatusManager.getInstance().setAppStatus(1); // the app came up through its start screen
    }

    /** The contract that the back office issues to an applicant (the app cannot make it). */
    static Map<String, Object> contract(long userId, String state) {
        // Every image address points under the test server's files path, so the screens can load
        // the images from that same server.
        String files = AppHost.server.url() + "files/";
        // The four photo address fields start empty, and the state is the caller's code. The tests
        // use "4" for issued, "1" for under review, "2" for accepted and "3" for refused, as the
        // result-screen test shows.
        return AppHost.server.db.insert("partner_contract", Db.row("userid", userId, "name", "赵建国", "phone", "13911160000",
                "idnum", "330106195501011234", "addr", "杭州市西湖区文三路1号", "agentArea", "杭州市西湖区", "state", state, "reson", "",
                "address", files + "contract.png", "fl1", files + "sample1.png", "fl2", files + "sample2.png",
                "caddr", "", "pcaddr", "", "paddr", "", "naddr", "", "raddr", ""));
    }

    /**
     * Opens the activity through AppHost with a plain explicit intent that carries no extras.
     */
    static Activity open(Class<?> c) {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The four photos upload one by one; with the agreement ticked the application goes to review. */
    @Test
    public void applyWithContractAndIdPhotos() throws Exception {
        // The signed-in user's id ties the contract row to this user.
        long me = AppHost.signIn("13901160001").id;
        Map<String, Object> c = contract(me, "4");
        Activity a = open(UploadContractActivity.class);
        Ui.grantGallery(a);
        View add = a.findViewById(R.id.add);
        // Each pair holds the view that is tapped to pick a photo and the mark that becomes
        // visible once that photo's upload finishes.
        int[][] slots = {{R.id.cardfrontView, R.id.cardfrontSuc}, {R.id.cardbackgroundView, R.id.cardbackgroundSuc},
                {R.id.contractImgView, R.id.contractImgSuc}, {R.id.contractPeoImgView, R.id.contractPeoSuc}};
        // The slots are filled in order, and the test waits for each upload before tapping the
        // next slot.
        for (int i = 0; i < slots.length; i++) {
            a.findViewById(slots[i][0]).performClick();
            Ui.pickPhotos(a, Ui.photo("slot" + i + ".png", 320, 200));
            View suc = a.findViewById(slots[i][1]);
            assertTrue(AppHost.until(() -> suc.getVisibility() == View.VISIBLE, 30000));
        }
        // Builds a string with one "x" for each of the four photo fields still empty in the row.
        // The empty result means all four now hold an address; if only naddr were empty, the
        // string would be "x" and the test would fail.
        assertEquals("", "" + (c.get("paddr").equals("") ? "x" : "") + (c.get("naddr").equals("") ? "x" : "")
                + (c.get("caddr").equals("") ? "x" : "") + (c.get("pcaddr").equals("") ? "x" : ""));
        // Submit stays disabled until the agreement box is ticked.
        assertFalse(add.isEnabled());
        a.findViewById(R.id.chooseok).performClick();
        assertTrue(add.isEnabled());
        // An extra photo goes into the picker grid; its uploaded address ends up in raddr, which
        // is checked after submit.
        Ui.addPhotos(a, a.findViewById(R.id.snpl_moment_add_photos), Ui.photo("extra.png", 200, 200));
        add.performClick();
        assertTrue(AppHost.until(a::isFinishing, 30000));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Submitting moves the contract from issued ("4") to under review ("1").
        assertEquals("1", c.get("state"));
        assertTrue(((String) c.get("raddr")).startsWith(AppHost.server.url() + "files/"));
    }

    /** Rules: without an issued contract the screen says to apply first; a refused one comes back prefilled. */
    @Test
    public void reapplyAfterRefusal() throws Exception {
        long me = AppHost.signIn("13901160002").id;
        Activity none = open(UploadContractActivity.class);
        // With no contract row for this user, the screen shows the apply-first toast and keeps
        // submit disabled.
        assertTrue(AppHost.until(() -> "请先申请".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertFalse(none.findViewById(R.id.add).isEnabled());

        Map<String, Object> c = contract(me, "3");
        String url = AppHost.server.url() + "files/old.png";
        // A refused contract whose four photos are already stored, so the screen can prefill them
        // and submit needs no new uploads.
        for (String f : new String[]{"paddr", "naddr", "caddr", "pcaddr"}) c.put(f, url);
        c.put("reson", "合同未签字");
        Activity a = open(UploadContractActivity.class);
        // Waits 300 ms with no condition, only to let the screen load the prefilled contract.
        AppHost.until(() -> false, 300);
        a.findViewById(R.id.chooseok).performClick();
        assertTrue(a.findViewById(R.id.add).isEnabled());
        a.findViewById(R.id.add).performClick();
        assertTrue(AppHost.until(a::isFinishing, 30000));
        assertEquals("1", c.get("state"));
        // Resubmitting also clears the refusal reason.
        assertEquals("", c.get("reson"));
    }

    /** The result screen follows the application's state: under review, accepted, refused (re-apply), none. */
    @Test
    public void applicationResult() throws Exception {
        long me = AppHost.signIn("13901170001").id;
        // With no contract, the result screen reports a failed query and closes.
        Activity none = open(StateActivity.class);
        assertTrue(AppHost.until(none::isFinishing, 30000));
        assertEquals("查询失败", ShadowToast.getTextOfLatestToast());

        Map<String, Object> c = contract(me, "4");
        // Issued but not yet filled in ("4"): the screen closes with a toast asking to fill in the
        // contract first.
        Activity issued = open(StateActivity.class);
        assertTrue(AppHost.until(issued::isFinishing, 30000));
        assertEquals("请先填写合同", ShadowToast.getTextOfLatestToast());

        c.put("state", "1");
        Activity review = open(StateActivity.class);
        assertTrue(AppHost.until(() -> AppHost.texts(review).contains("您的申请正在审核..."), 30000));
        assertTrue(AppHost.texts(review).containsAll(java.util.Arrays.asList("合伙人姓名：赵建国", "身份证号：330106195501011234",
                "联系电话：13911160000", "申请代理地区：杭州市西湖区")));
        // While under review, the result screen must not show a bare name row or a company-address
        // row.
        assertFalse(AppHost.texts(review).contains("姓名") || AppHost.texts(review).contains("公司地址"));

        c.put("state", "2");
        Activity ok = open(StateActivity.class);
        assertTrue(AppHost.until(() -> AppHost.texts(ok).contains("恭喜您成为高级合伙人"), 30000));
        // Once accepted, the re-apply button is hidden.
        assertEquals(View.GONE, ok.findViewById(R.id.add).getVisibility());

        c.put("state", "3");
        c.put("reson", "身份证照片模糊");
        Activity refused = open(StateActivity.class);
        assertTrue(AppHost.until(() -> AppHost.texts(refused).contains("很遗憾您的申请未通过"), 30000));
        assertTrue(AppHost.texts(refused).contains("申请失败原因：身份证照片模糊"));
        // When refused, re-apply opens the upload screen and finishes the result screen.
        refused.findViewById(R.id.add).performClick();
        assertEquals(UploadContractActivity.class.getName(), Shadows.shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertTrue(refused.isFinishing());
    }
}
