/*
 * Exercises the image-show channel end to end: posts are seeded straight into the test server's
 * "share" table, screens are opened through AppHost, and assertions read both the views and the
 * server rows. show seeds posts under label 28, the same id grid uses to pick the tab's
 * ContentFragment out of MainActivity. fromGrid builds a fresh MainActivity, taps the post's cell
 * and returns the started intent, which the detail tests then open themselves. Server replies are
 * asynchronous, so counts are read through HomeTesting.until, which advances the main looper 20 ms
 * between polls.
 */
package com.calrefen.ci101.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.view.AddImgShowActivity;
import com.calrefen.ci101.home.view.ContentFragment;
import com.calrefen.ci101.home.view.ImgShowDetailActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImgShowTest {
    static Map<String, Object> show(Users.User u, String content) {
        // Label 28 puts the post in the tab that grid finds; the extra fields are passed as
        // HomeTesting.post's trailing key/value pairs.
        return HomeTesting.post(u, 28L, content, "size", "40,30", "likenum", "0", "comnum", "0");
    }

    /** The rows of the image-show tab (tab 3) of MainActivity, after selecting it. */
    static RecyclerView grid(FragmentActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Fragments are matched by the Label stored under "name" rather than by tab order, because
        // several ContentFragments are attached. The fragment's view must already exist, since
        // HomeTesting.list calls findViewById on it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContentFragment && ((Label) f.getArguments().getSerializable("name")).id == 28) return HomeTesting.list(f.getView());
        }
        // Reached when no attached fragment carries label 28, for instance if the pager has not
        // yet created that tab.
        throw new AssertionError("no image-show tab");
    }

    /** The intent with which a tap on the post's grid cell opens it. */
    static Intent fromGrid(Object id) throws Exception {
        // HomeTesting.main clears the fragment cache, so this grid is rebuilt and loads the post's
        // current state from the server.
        FragmentActivity main = HomeTesting.main();
        RecyclerView rv = grid(main);
        assertTrue(HomeTesting.until(() -> HomeTesting.<MutiContentItem>data(rv).stream().anyMatch(m -> id.equals(m.listItem.id))));
        // The ids are in adapter order, so indexOf gives the position that tap expects; the until
        // above ensures the id is present rather than -1.
        List<Long> ids = HomeTesting.<MutiContentItem>data(rv).stream().map(m -> m.listItem.id).collect(Collectors.toList());
        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) continue;
        HomeTesting.tap(rv, ids.indexOf(id), 0);
        // The cell starts the detail screen for a result; if the tap started nothing, the returned
        // entry is null and this line throws.
        return Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
    }

    static List<String> contents(RecyclerView rv) {
        // Keeps adapter order, so an index into this list is the grid position of that post.
        return HomeTesting.<MutiContentItem>data(rv).stream().map(m -> m.listItem.getContent()).collect(Collectors.toList());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Tab 3 shows image-show posts in a grid; a like from the grid is sent as type 7; a tap opens the post. */
    @Test
    public void imageShowGrid() throws Exception {
        Users.User a = HomeTesting.user("13930000001");
        Map<String, Object> p = show(a, "my garden");
        // A post under another label; the test uses it to show that the grid filters by label 28.
        HomeTesting.post(a, HomeFeedTest.label("我拍我乐"), "not a show");
        Users.User b = HomeTesting.login("13930000002");
        RecyclerView rv = grid(HomeTesting.main());
        assertTrue(HomeTesting.until(() -> contents(rv).contains("my garden")));
        assertFalse(contents(rv).contains("not a show"));
        int pos = contents(rv).indexOf("my garden");
        HomeTesting.tap(rv, pos, R.id.like_view);
        // The like is sent to the server asynchronously, so the test waits for the stored count
        // before checking the share_like row.
        assertTrue(HomeTesting.until(() -> "1".equals(HomeTesting.row("share", p.get("id")).get("likenum"))));
        assertEquals(1, AppHost.server.db.where("share_like", l -> l.get("userid").equals(b.id) && "7".equals(l.get("type"))).size());
        // The cell is fetched again on each poll because rebinding can replace its view.
        assertTrue(HomeTesting.until(() -> "1".equals(((TextView) HomeTesting.at(rv, pos).findViewById(R.id.likeNums)).getText().toString())));
        Intent open = fromGrid(p.get("id"));
        assertEquals(ImgShowDetailActivity.class.getName(), open.getComponent().getClassName());
        // The grid is rebuilt by fromGrid, so islike "1" comes from the server's record of b's
        // like.
        assertEquals("1", ((ListItem) open.getSerializableExtra("data")).islike);
    }

    /** An image-show post: like (type 7), comment (contype 3) and like a comment (type 8), follow; the owner deletes it. */
    @Test
    public void openImageShowAndInteract() throws Exception {
        Users.User a = HomeTesting.user("13930000003");
        Map<String, Object> p = show(a, "sunset");
        Users.User b = HomeTesting.login("13930000004");
        Intent open = fromGrid(p.get("id"));
        ListItem item = (ListItem) open.getSerializableExtra("data");
        Activity d = AppHost.open(open);
        // Opening the screen alone raises the server's view count from 0 to 1.
        assertTrue(HomeTesting.until(() -> "1".equals(HomeTesting.row("share", p.get("id")).get("viewnum"))));
        d.findViewById(R.id.like_view).performClick();
        assertTrue(HomeTesting.until(() -> "1".equals(text(d, R.id.likeNums))));
        assertEquals("7", AppHost.server.db.where("share_like", l -> l.get("userid").equals(b.id)).get(0).get("type"));
        d.findViewById(R.id.commentText).performClick();
        HomeTesting.send(d, "lovely");
        RecyclerView rv = HomeTesting.list(d.getWindow().getDecorView());
        assertTrue(HomeTesting.until(() -> HomeTesting.<Comment>data(rv).size() == 1));
        Comment c = HomeTesting.<Comment>data(rv).get(0);
        // Comment text is stored encoded, and Tools.unicode2String gives back the typed text.
        assertEquals("lovely", Tools.unicode2String(c.commentinfo));
        // Comments on an image-show post get contype "3"; PostTest seeds its comments with "1".
        assertEquals("3", AppHost.server.db.find("comment", c.id).get("contype"));
        assertEquals("1", text(d, R.id.commentNums));
        // Data index 0 is passed straight as the adapter position, so no header row precedes the
        // comments on this screen.
        HomeTesting.tap(rv, 0, R.id.likeView);
        assertTrue(HomeTesting.until(() -> "1".equals(AppHost.server.db.find("comment", c.id).get("likenum"))));
        d.findViewById(R.id.star).performClick();
        assertTrue(HomeTesting.until(() -> "朋友".equals(text(d, R.id.star))));
        assertTrue(HomeTesting.follows(b, a));
        // the owner's message button deletes the post
        HomeTesting.login(a.phone);
        // The ListItem taken from the intent is reused with the owner's id, which is what makes
        // the screen show the delete label.
        item.userid = a.id;
        Activity own = AppHost.open(HomeTesting.intent(ImgShowDetailActivity.class).putExtra("data", item));
        assertEquals("删除", text(own, R.id.sendMeassge));
        own.findViewById(R.id.sendMeassge).performClick();
        // Here the delete runs with no confirmation step, and the screen finishes once the server
        // has answered.
        assertTrue(HomeTesting.until(own::isFinishing));
        assertNull(HomeTesting.row("share", p.get("id")));
        // a post without pictures still has its buttons
        item.orimap = "";
        Activity bare = AppHost.open(HomeTesting.intent(ImgShowDetailActivity.class).putExtra("data", item));
        bare.findViewById(R.id.back).performClick();
        assertTrue(bare.isFinishing());
    }

    /** "add" opens the new image-show screen; it needs a photo and text, then publishes to the image-show channel. */
    @Test
    public void publishImageShow() throws Exception {
        Users.User a = HomeTesting.user("13930000005");
        ListItem item = new ListItem();
        // The post is only needed for its id. The other fields are filled by hand because the
        // screen reads them from the extra, not from the server.
        item.id = (Long) show(a, "any show").get("id");
        item.userid = a.id;
        item.islike = item.isfans = "0";
        item.orimap = item.content = "x";
        HomeTesting.logout();
        Activity d = AppHost.open(HomeTesting.intent(ImgShowDetailActivity.class).putExtra("data", item));
        d.findViewById(R.id.add).performClick();
        // Signed out, "add" starts the login screen instead of the publish screen.
        assertEquals("LoginActivity", HomeTesting.next(d));
        Users.User b = HomeTesting.login("13930000006");
        d.findViewById(R.id.add).performClick();
        Activity add = AppHost.open(HomeTesting.nextIntent(d));
        assertTrue(add instanceof AddImgShowActivity);
        add.findViewById(R.id.commit).performClick();
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        // A 40x30 PNG written to the public Pictures folder gives the photo picker an image to
        // list.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "show1.png"));
        // The permissions are granted before the add-photo cell is tapped, so the tap starts the
        // picker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowActivity sa = Shadows.shadowOf(add);
        while (sa.getNextStartedActivityForResult() != null) continue;
        // Position 0 of the photo grid is the add cell.
        HomeTesting.tap(add.findViewById(R.id.snpl_moment_add_photos), 0, 0);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        Activity picker = AppHost.open(started.intent);
        ListView list = HomeTesting.find(picker.getWindow().getDecorView(), ListView.class).get(0);
        list.performItemClick(null, 0, 0);
        List<Button> buttons = HomeTesting.find(picker.getWindow().getDecorView(), Button.class);
        // The picker's last button is the one that returns the selection.
        buttons.get(buttons.size() - 1).performClick();
        // The picker's result is fed back to the publish screen by hand, just as the system would
        // deliver onActivityResult.
        sa.receiveResult(started.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        AppHost.idle();
        add.findViewById(R.id.commit).performClick();
        // With a photo but no text, publishing fails with a toast and nothing is stored.
        assertTrue(HomeTesting.until(() -> "发布失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) add.findViewById(R.id.content)).setText("new flowers");
        add.findViewById(R.id.commit).performClick();
        assertTrue(HomeTesting.until(add::isFinishing));
        List<Map<String, Object>> mine = AppHost.server.db.where("share", m -> m.get("userid").equals(b.id));
        assertEquals(1, mine.size());
        // The new post is filed under label 28, the image-show channel, and its urls name the
        // picked file.
        assertEquals(28L, mine.get(0).get("labelid"));
        assertTrue(String.valueOf(mine.get(0).get("urls")).contains("show1.png"));
    }
}
