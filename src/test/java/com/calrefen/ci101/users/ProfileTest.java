/*
 * Robolectric tests for profile pages: the Me tab of the main screen, the profile editor, another
 * user's page, official-account pages and the grid of official accounts. Tests seed users,
 * follows, posts and ad or label rows on the test server, sign in as the viewer, open the page and
 * wait for its async loads. The page helper opens any activity with a userid extra, and official
 * turns a user into an official account. Assertions read both the views and the server's user
 * objects, whose fields the app's calls update.
 */
package com.calrefen.ci101.users;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.users.view.UserInforActivity;
import com.calrefen.ci101.users.view.official.InforActivity;
import com.calrefen.ci101.users.view.official.MoreOfficialActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calrefen.ci101.users.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The user id travels as a string extra. An unknown id makes the page show an error and
     * finish, as otherUsersPage checks.
     */
    private static Activity page(Class<?> c, String userid) {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), c).putExtra("userid", userid));
    }

    /**
     * Returns the server's login token for that user, used to make calls on that user's behalf.
     */
    private static String token(Users.User u) {
        return AppHost.server.users.login(u);
    }

    // An official account of the first official type, as signing up as one makes it.
    private static Users.User official(String phone, String name) throws Exception {
        // Marks the user as authenticated, with an intro made of the name plus a fixed suffix. It
        // links the user in account_official to the first row of account_authen, which therefore
        // needs at least one row.
        Users.User o = user(phone, name);
        o.isAuthen = "1";
        o.authenInfo = name + "的简介";
        Object type = AppHost.server.db.table("account_authen").get(0).get("id");
        AppHost.server.db.insert("account_official", Db.row("userid", o.id, "gtype", type));
        return o;
    }

    /** The Me tab shows the signed-in user's name, friend and fan counts and the ad; the head opens the editor. */
    @Test
    public void meTabSummary() throws Exception {
        Users.User fan = user("13900009002", "粉丝乙");
        Users.User star = user("13900009003", "明星丙");
        Users.User me = user("13900009001", "张阿姨");
        call("ylbUser/addFollow", "token", token(fan), "userId", "" + me.id);
        call("ylbUser/addFollow", "token", token(me), "userId", "" + star.id);
        // An ad of type "1", with an image on the test server, fills the banner.
        AppHost.server.db.insert("me_adver", Db.row("type", "1", "address", AppHost.server.url() + "files/ad.png", "advertitle", "秋季体检"));
        signIn(me.phone, me.name);
        Activity main = main();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        AppHost.idle();
        View tab = main.findViewById(R.id.logined);
        waitFor("my name", () -> "张阿姨".equals(text(main, R.id.name)) && tab.isShown());
        assertEquals("1", text(main, R.id.starNum));
        assertEquals("1", text(main, R.id.fansNum));
        waitFor("the ad", () -> main.findViewById(R.id.bannerView).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.head).performClick();
        assertEquals(UserInforActivity.class.getName(), started());
        main.findViewById(R.id.fansView).performClick();
        assertEquals("com.calrefen.ci101.users.view.FansActivity", started());
    }

    /** The editor saves a new nickname, gender and head picture; the checks on the name. */
    @Test
    public void editProfile() throws Exception {
        Users.User me = signIn("13900009101", "李大爷");
        Activity a = open(UserInforActivity.class);
        EditText name = a.findViewById(R.id.name);
        assertEquals("李大爷", name.getText().toString());
        name.setText("");
        // An empty nickname is refused with a toast.
        a.findViewById(R.id.save).performClick();
        assertEquals("昵称不能为空", toast());
        name.setText("老李");
        a.findViewById(R.id.genderView).performClick();
        // The gender is picked from a dialog by its label.
        clickInDialog("女");
        assertEquals("女", text(a, R.id.gender));
        gallery("head", 1);
        a.findViewById(R.id.head).performClick();
        pick(a, "head");
        a.findViewById(R.id.save).performClick();
        waitToast("保存成功");
        assertTrue(a.isFinishing());
        // The save updates the server's user object and the signed-in user kept by ContextUtil.
        // The head picture is uploaded under the server's files path.
        assertEquals("老李", me.name);
        assertEquals("女", me.sex);
        assertTrue(me.head.startsWith(AppHost.server.url() + "files/"));
        assertEquals("老李", ContextUtil.getSignedInUser().getName());
    }

    /** For an official account: name and intro go to review; the intro may not be empty. */
    @Test
    public void officialProfileGoesToReview() throws Exception {
        Users.User o = official("13900009102", "健康中心");
        signIn(o.phone, o.name);
        Activity a = open(UserInforActivity.class);
        // For an official account the gender row is hidden and the intro field shows authenInfo.
        assertFalse(a.findViewById(R.id.genderView).isShown());
        EditText des = a.findViewById(R.id.des);
        assertEquals("健康中心的简介", des.getText().toString());
        des.setText("");
        a.findViewById(R.id.save).performClick();
        assertEquals("简介不能为空", toast());
        des.setText("社区健康讲座");
        ((EditText) a.findViewById(R.id.name)).setText("健康驿站");
        // Saving an official profile asks for confirmation. Afterwards the new name is held in
        // me_review while the user's name stays unchanged, and state becomes "1".
        a.findViewById(R.id.save).performClick();
        clickDialog(RIGHT);
        waitToast("保存成功");
        assertEquals("健康中心", o.name);
        assertEquals("1", o.state);
        assertEquals("健康驿站", AppHost.server.db.where("me_review", r -> ("" + o.id).equals("" + r.get("userid"))).get(0).get("name"));
    }

    /** Another user's page shows the profile and posts, follows and unfollows, and opens a picture full screen. */
    @Test
    public void otherUsersPage() throws Exception {
        Users.User other = user("13900009202", "王叔叔");
        String f = AppHost.server.url() + "files/";
        java.util.Map<String, Object> p = post(other, "清晨的湖边", 0, "");
        // The first post gets three picture URLs, so it is the post that shows a picture strip.
        p.put("urls", f + "1.jpg;" + f + "2.jpg;" + f + "3.jpg");
        p.put("orimap", p.get("urls"));
        post(other, "太极拳练习", 0, "");
        Users.User me = signIn("13900009201", "我");
        Activity a = page(OthersUserActivity.class, "" + other.id);
        waitFor("profile", () -> "王叔叔".equals(text(a, R.id.name)));
        assertEquals("2", text(a, R.id.sharenum));
        assertEquals("10", text(a, R.id.viewnumall));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor("two posts", () -> count(rv) == 2);
        // Posts are listed newest first: the second post is row 0 and the one with pictures is row
        // 1.
        assertEquals("太极拳练习", text(row(rv, 0), R.id.content));
        TextView star = a.findViewById(R.id.buttom).findViewById(R.id.star);
        assertEquals("+朋友", star.getText().toString());
        star.performClick();
        waitFor("friend", () -> "朋友".equals(star.getText().toString()));
        // Following raises the page's fan count and my gznum to 1; unfollowing then returns the
        // other user's likenum to 0.
        assertEquals("1", text(a, R.id.fansNum));
        assertEquals("1", me.gznum);
        star.performClick();
        waitFor("no friend", () -> "+朋友".equals(star.getText().toString()));
        assertEquals("0", other.likenum);
        ((android.view.ViewGroup) row(rv, 1).findViewById(R.id.flexbox)).getChildAt(1).performClick();
        Activity photos = next();
        assertTrue(photos instanceof PhotoViewActivity);
        assertEquals("2/3", text(photos, R.id.hint));
        // An id with no user shows the error toast and finishes the page.
        Activity gone = page(OthersUserActivity.class, "999999");
        waitToast("获取用户信息失败");
        assertTrue(gone.isFinishing());
    }

    /** An official account's page: category tabs of its posts, counts, intro page; its own page offers editing. */
    @Test
    public void officialPage() throws Exception {
        Users.User o = official("13900009302", "养生堂");
        // One post is filed under a new label; the other gets label 0 with no name.
        Object label = AppHost.server.db.insert("label", Db.row("labelName", "养生心得", "type", "1")).get("id");
        post(o, "冬季进补", (Long) label, "养生心得");
        post(o, "社区义诊", 0, "");
        signIn("13900009301", "读者");
        Activity a = page(OfficialInforActivity.class, "" + o.id);
        waitFor("profile", () -> "名称: 养生堂".equals(text(a, R.id.name)));
        assertEquals("2", text(a, R.id.sendNum));
        assertTrue(shows(a, "养生心得"));
        // Only the labelled post gets a tab, though sendNum counts both posts.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount()); // no untitled tab
        a.findViewById(R.id.des).performClick();
        Activity intro = next();
        assertTrue(intro instanceof InforActivity);
        assertTrue(shows(intro, "养生堂的简介"));
        // Signing in as the account itself shows the self block, whose update button opens the
        // profile editor.
        signIn(o.phone, o.name);
        Activity own = page(OfficialInforActivity.class, "" + o.id);
        waitFor("own page", () -> own.findViewById(R.id.self).getVisibility() == View.VISIBLE);
        own.findViewById(R.id.update).performClick();
        assertEquals(UserInforActivity.class.getName(), started());
    }

    /** All official accounts in a grid; one opens its page. */
    @Test
    public void moreOfficialAccounts() throws Exception {
        official("13900009401", "老年大学");
        Users.User o2 = official("13900009402", "社区医院");
        signIn("13900009403", "游客");
        Activity a = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MoreOfficialActivity.class).putExtra("name", "官方号"));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitText(a, "社区医院");
        assertTrue(shows(a, "老年大学"));
        // Rows are scanned by name, so the test does not depend on the grid's order. The matching
        // row opens OfficialInforActivity with that account's id.
        for (int i = 0; i < count(rv); i++) {
            if ("社区医院".equals(text(row(rv, i), R.id.name))) row(rv, i).performClick();
        }
        Intent i = nextIntent();
        assertEquals(OfficialInforActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("" + o2.id, i.getStringExtra("userid"));
    }

    /** Signed out: the tab offers login, and its entries open the login screen. */
    @Test
    public void meTabSignedOut() throws Exception {
        AppHost.startServer();
        ContextUtil.setToken("");
        Activity main = main();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        AppHost.idle();
        // Signed out, the Me tab shows the nologin view, and an entry such as reward starts
        // LoginActivity.
        assertTrue(main.findViewById(R.id.nologin).isShown());
        main.findViewById(R.id.reward).performClick();
        assertEquals(LoginActivity.class.getName(), started());
    }
}
