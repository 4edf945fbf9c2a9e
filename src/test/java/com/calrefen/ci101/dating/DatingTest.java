/*
 * Robolectric tests of the dating profile feature against the local server from AppHost: the list
 * with its ordering, sex, age and region filters and likes, the detail with flowers and messages,
 * the publish form and deleting one's own profile. Tests seed dating_marry rows through profile,
 * open screens with explicit intents, read the list through its adapter by user name and check
 * results both on screen and in the server database. Waits use AppHost.until with long limits
 * because loads happen off the main thread.
 */
package com.calrefen.ci101.dating;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.databinding.ActivityAddDatingBinding;
import com.calrefen.ci101.dating.bean.Dating;
import com.calrefen.ci101.dating.view.AddDatingActivity;
import com.calrefen.ci101.dating.view.AddMessageActivity;
import com.calrefen.ci101.dating.view.DatingActivity;
import com.calrefen.ci101.dating.view.DatingDetailActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.ContextUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatingTest {
    /**
     * Before every test the server is started and the app is marked as having come up normally.
     */
    @Before
    public void started() throws Exception {
        AppHost.startServer();
        AppStatusManager.getInstance().setAppStatus(1); // the app came up through its start screen
    }

    public static Map<String, Object> profile(long userId, String name, String sex, int age, int height, String placeCode, int likes, String state) {
        // Numeric fields are stored as strings, and conmodel is built from the age (age 62 gives
        // "138000062"). In these tests state "2" is an approved profile and "1" one awaiting
        // review. The returned map holds the generated "id", which later steps pass on or look up
        // again.
        return AppHost.server.db.insert("dating_marry", Db.row("userId", userId, "userName", name, "sex", sex, "age", "" + age,
                "height", "" + height, "place", "某地", "placeCode", placeCode, "conmodel", "1380000" + age, "intro", "爱好散步",
                "spIntro", "身体健康", "likenum", "" + likes, "state", state, "reson", "", "address", "", "orimap", "",
                "size", "600,800", "createTime", "2024-01-01 10:00:00", "marryFlag", "离异", "work", "退休", "education", "高中"));
    }

    static Activity open(Class<?> c) {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    @SuppressWarnings("unchecked")
    static BaseQuickAdapter<Dating, ?> adapter(Activity a) {
        return (BaseQuickAdapter<Dating, ?>) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
    }

    static List<String> names(Activity a) {
        return adapter(a).getData().stream().map(d -> d.userName).collect(Collectors.toList());
    }

    static View row(Activity a, String name) {
        // Rows are found by the name's index in the adapter data, so the name must be on screen.
        return Ui.row(a.findViewById(R.id.recyclerView), names(a).indexOf(name));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Approved profiles only, newest or most liked first, narrowed by sex and age and by region; a like counts. */
    @Test
    public void browseWithFiltersAndLike() throws Exception {
        AppHost.signIn("13900680001");
        // A second account owns every seeded profile, so none of them belong to the signed-in
        // user.
        long other = AppHost.server.users.create("13900680002", "1", "x").id;
        Map<String, Object> hz = profile(other, "杭州阿姨", "女", 62, 160, "330100", 3, "2");
        profile(other, "北京大爷", "男", 66, 172, "110100", 5, "2");
        profile(other, "深圳阿姨", "女", 70, 158, "440300", 1, "2");
        // A profile in review with the most likes, used to prove that only approved profiles are
        // listed.
        profile(other, "待审阿姨", "女", 63, 160, "330100", 9, "1");
        Activity a = open(DatingActivity.class);
        assertTrue(AppHost.until(() -> names(a).contains("杭州阿姨"), 30000));
        assertFalse(names(a).contains("待审阿姨"));
        List<String> seeded = java.util.Arrays.asList("杭州阿姨", "北京大爷", "深圳阿姨");
        // Keeps only the seeded names, so any other rows cannot change the checked order.
        List<String> mine = names(a).stream().filter(seeded::contains).collect(Collectors.toList());
        // All three share one createTime, and the newest-first order expected here is the reverse
        // of insertion.
        assertEquals("[深圳阿姨, 北京大爷, 杭州阿姨]", mine.toString());
        assertEquals("最新时间", text(a, R.id.timeText));
        assertEquals("区域", text(a, R.id.locText));
        a.findViewById(R.id.timeView).performClick();
        // Most liked first: likes 5, 3 and 1 give 北京大爷, then 杭州阿姨, then 深圳阿姨.
        assertTrue(AppHost.until(() -> names(a).indexOf("北京大爷") < names(a).indexOf("杭州阿姨")
                && names(a).indexOf("杭州阿姨") < names(a).indexOf("深圳阿姨"), 30000));
        assertEquals("最高人气", text(a, R.id.timeText));

        a.findViewById(R.id.conView).performClick();
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = pop.getContentView();
        // Women aged 60 to 68 keep 杭州阿姨 (62) and drop 深圳阿姨 (70) and the man 北京大爷.
        panel.findViewById(R.id.woman).performClick();
        ((EditText) panel.findViewById(R.id.miniAge)).setText("60");
        ((EditText) panel.findViewById(R.id.maxAge)).setText("68");
        panel.findViewById(R.id.confirm).performClick();
        assertTrue(AppHost.until(() -> !names(a).contains("深圳阿姨"), 30000));
        assertTrue(names(a).contains("杭州阿姨"));
        assertFalse(names(a).contains("北京大爷"));

        a.findViewById(R.id.conView).performClick();
        // Reset clears the sex and age filter, bringing the dropped profiles back.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reset).performClick();
        assertTrue(AppHost.until(() -> names(a).contains("北京大爷") && names(a).contains("深圳阿姨"), 30000));
        // Loads the region data that the location picker needs before it is opened.
        Ui.regionDb();
        a.findViewById(R.id.locView).performClick();
        assertTrue(AppHost.until(Ui::pickerShown, 30000));
        Ui.pick(3, 1); // 浙江省 / 杭州市
        assertTrue(AppHost.until(() -> names(a).contains("杭州阿姨") && !names(a).contains("北京大爷"), 30000));
        assertEquals("杭州市", text(a, R.id.locText));

        TextView num = row(a, "杭州阿姨").findViewById(R.id.num);
        assertEquals("3", num.getText().toString());
        // The first tap adds a like on the server (3 to 4) and on the row; the tap below removes
        // it again (back to 3).
        num.performClick();
        assertTrue(AppHost.until(() -> "4".equals(hz.get("likenum")), 30000));
        assertTrue(AppHost.until(() -> "4".equals(((TextView) row(a, "杭州阿姨").findViewById(R.id.num)).getText().toString()), 30000));
        row(a, "杭州阿姨").findViewById(R.id.num).performClick();
        assertTrue(AppHost.until(() -> "3".equals(hz.get("likenum")), 30000));
    }

    /** A profile opens from the list through its data binding; like, flower, and a message. */
    @Test
    public void viewProfileLikeAndMessage() throws Exception {
        AppHost.signIn("13900690001");
        long other = AppHost.server.users.create("13900690002", "1", "x").id;
        Map<String, Object> p = profile(other, "西湖阿姨", "女", 61, 162, "330106", 2, "2");
        Activity list = open(DatingActivity.class);
        assertTrue(AppHost.until(() -> names(list).contains("西湖阿姨"), 30000));
        row(list, "西湖阿姨").performClick();
        // Follows the activity the row click started.
        Activity d = AppHost.follow(2000);
        assertTrue(d instanceof DatingDetailActivity);
        assertEquals("西湖阿姨", text(d, R.id.userName));
        assertTrue(AppHost.texts(d).containsAll(java.util.Arrays.asList("61", "162", "离异", "爱好散步", "身体健康")));
        assertEquals("2", text(d, R.id.num));
        // A flower counts as a like, 2 becomes 3 on screen and in the row; a second flower is
        // refused with a toast.
        d.findViewById(R.id.flower).performClick();
        assertTrue(AppHost.until(() -> "3".equals(text(d, R.id.num)), 30000));
        assertEquals("3", p.get("likenum"));
        d.findViewById(R.id.flower).performClick();
        assertEquals("已送花", ShadowToast.getTextOfLatestToast());
        // back in the list, the row takes the like that the detail returns
        Shadows.shadowOf(list).receiveResult(Shadows.shadowOf(list).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(d).getResultCode(), Shadows.shadowOf(d).getResultIntent());
        Ui.frames(50);
        assertEquals("3", ((TextView) row(list, "西湖阿姨").findViewById(R.id.num)).getText().toString());

        d.findViewById(R.id.message).performClick();
        Activity m = AppHost.follow(2000);
        assertTrue(m instanceof AddMessageActivity);
        type(m, R.id.content, "你好");
        // A two-character message keeps commit disabled; the longer one enables it.
        assertFalse(m.findViewById(R.id.commit).isEnabled());
        type(m, R.id.content, "你好，想和您交个朋友");
        m.findViewById(R.id.commit).performClick();
        assertTrue(AppHost.until(() -> Ui.dialogSays("添加留言成功"), 30000));
        // Exactly one comment row is stored for this profile with the submitted text.
        assertEquals(1, AppHost.server.db.where("dating_comment", c -> c.get("mId").equals(p.get("id"))
                && "你好，想和您交个朋友".equals(c.get("commentinfo"))).size());
    }

    /** The add button opens the form; a filled form with a photo goes to review on the server. */
    @Test
    public void publishProfile() throws Exception {
        long me = AppHost.signIn("13900700001").id;
        Activity list = open(DatingActivity.class);
        list.findViewById(R.id.add).performClick();
        Activity f = AppHost.follow(2000);
        assertTrue(f instanceof AddDatingActivity);
        fill(f);
        // One 300 by 200 photo is added; the form must hold it before submitting.
        Ui.addPhotos(f, form(f).snplMomentAddPhotos, Ui.photo("me70.png", 300, 200));
        assertEquals(1, form(f).snplMomentAddPhotos.getData().size());
        f.findViewById(R.id.add).performClick();
        assertTrue(AppHost.until(f::isFinishing, 30000));
        assertEquals("提交成功,请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(f).getResultCode());
        // Submitting stores one profile for me with state "1" (awaiting review) and fields taken
        // from the form and the picker.
        List<Map<String, Object>> rows = AppHost.server.db.where("dating_marry", r -> r.get("userId").equals(me));
        assertEquals(1, rows.size());
        Map<String, Object> r = rows.get(0);
        assertEquals("1", r.get("state"));
        assertEquals("张阿姨|女|63|158|13812345678|浙江省杭州市|330100|丧偶|爱旅游", String.join("|", (String) r.get("userName"),
                (String) r.get("sex"), (String) r.get("age"), (String) r.get("height"), (String) r.get("conmodel"),
                (String) r.get("place"), (String) r.get("placeCode"), (String) r.get("marryFlag"), (String) r.get("intro")));
        // The photo's width and height are stored as "300,200".
        assertEquals("300,200", r.get("size"));
        assertTrue(((String) r.get("address")).startsWith(AppHost.server.url() + "files/"));
    }

    public static ActivityAddDatingBinding form(Activity f) {
        // The form's binding is read from the tag of the first child of the activity's content
        // view.
        return (ActivityAddDatingBinding) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0).getTag();
    }

    /**
     * Fills every required field except the photo: name, 女 via nv, age, height, phone, intro,
     * marital status and the place from the picker.
     */
    public static void fill(Activity f) throws Exception {
        ActivityAddDatingBinding b = form(f);
        b.userName.setText("张阿姨");
        b.nv.performClick();
        b.age.setText("63");
        b.height.setText("158");
        b.phone.setText("13812345678");
        b.intro.setText("爱旅游");
        b.MarStatus3.performClick();
        Ui.regionDb();
        b.place.performClick();
        assertTrue(AppHost.until(Ui::pickerShown, 30000));
        Ui.pick(2, 0); // 浙江省 / 杭州市
        assertEquals("浙江省杭州市", b.place.getText().toString());
    }

    /** Rules: the form names what is missing; liking and adding need a session. */
    @Test
    public void formChecksAndLogin() throws Exception {
        AppHost.signIn("13900700002");
        Activity f = open(AddDatingActivity.class);
        // The empty form reports the name first, then the sex once a name is given, then the
        // missing photo once everything else is filled.
        f.findViewById(R.id.add).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        form(f).userName.setText("李大爷");
        f.findViewById(R.id.add).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        fill(f);
        f.findViewById(R.id.add).performClick();
        assertEquals("请至少上传一张照片", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        // An empty token signs the user out; the list still loads, but liking and adding both
        // start LoginActivity.
        ContextUtil.setToken("");
        long other = AppHost.server.users.create("13900700003", "1", "x").id;
        profile(other, "游客看的阿姨", "女", 64, 160, "310100", 0, "2");
        Activity list = open(DatingActivity.class);
        assertTrue(AppHost.until(() -> names(list).contains("游客看的阿姨"), 30000));
        // Without a session the profile comes back not liked ("0").
        assertEquals("0", adapter(list).getData().get(names(list).indexOf("游客看的阿姨")).islike);
        row(list, "游客看的阿姨").findViewById(R.id.num).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.add).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** My own profile (opened by id) offers delete instead of the action bar; deleting removes it. */
    @Test
    public void deleteOwnProfile() throws Exception {
        long me = AppHost.signIn("13900710001").id;
        Map<String, Object> mine = profile(me, "我的资料", "男", 68, 170, "110100", 0, "2");
        // An id with type 1 opens the detail in own-profile mode, which shows delete and hides the
        // bottom action bar.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DatingDetailActivity.class).putExtra("id", (long) mine.get("id")).putExtra("type", 1);
        Activity d = AppHost.open(i);
        assertTrue(AppHost.until(() -> "我的资料".equals(text(d, R.id.userName)), 30000));
        assertEquals(View.VISIBLE, d.findViewById(R.id.del).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.bottom).getVisibility());
        d.findViewById(R.id.del).performClick();
        // The right button of the confirmation dialog confirms the delete.
        Ui.dialogView().findViewById(R.id.right_button).performClick();
        assertTrue(AppHost.until(d::isFinishing, 30000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.server.db.find("dating_marry", mine.get("id")));

        // a profile gone meanwhile: the detail cannot load it, nor delete it twice
        Activity gone = AppHost.open(i);
        assertTrue(AppHost.until(gone::isFinishing, 30000));
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
        Map<String, Object> again = profile(me, "又一份资料", "男", 68, 170, "110100", 0, "2");
        Activity d2 = AppHost.open(new Intent(i).putExtra("id", (long) again.get("id")));
        assertTrue(AppHost.until(() -> "又一份资料".equals(text(d2, R.id.userName)), 30000));
        // Deleting the row on the server after the detail has loaded makes the delete request
        // fail; the detail then stays open.
        AppHost.server.db.delete("dating_marry", again.get("id"));
        d2.findViewById(R.id.del).performClick();
        Ui.dialogView().findViewById(R.id.right_button).performClick();
        assertTrue(AppHost.until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertFalse(d2.isFinishing());
    }
}
