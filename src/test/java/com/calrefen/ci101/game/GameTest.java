/*
 * Tests the contest-event flow: browsing events and their entries, and entering with photos or
 * videos. Each test starts the in-process server through AppHost, drives the real activities, and
 * checks the Intents they start rather than opening every next screen. event() reads the first
 * label row of type "7" from the server's db, and the assertions compare that row's id and addr
 * with the extras the app sends. eventPage() opens the event screen directly, so the entry tests
 * skip the events list.
 */
package com.calrefen.ci101.game;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calrefen.ci101.R;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.customView.WebViewActivity;
import com.calrefen.ci101.dating.Ui;
import com.calrefen.ci101.game.view.GameActivity;
import com.calrefen.ci101.game.view.GameListItemActivity;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.upload.view.ChooseTypeActivity;
import com.calrefen.ci101.upload.view.UpLoadImageActivity;
import com.calrefen.ci101.upload.view.VideoEditActivity;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.ContextUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Before
    public void started() throws Exception {
        AppHost.startServer();
        AppStatusManager.getInstance().setAppStatus(1); // the app came up through its start screen
    }

    static Map<String, Object> event() {
        // Reads the db again on each call instead of caching, so every use sees the current row;
        // get(0) throws if no type "7" label is seeded.
        return AppHost.server.db.where("label", m -> "7".equals(m.get("type"))).get(0);
    }

    static Activity eventPage() {
        Map<String, Object> e = event();
        // Builds the Label that GameListItemActivity expects as its "data" extra from the event
        // row's fields, so a test can open the event without tapping through the list.
        Label l = new Label((long) e.get("id"), (String) e.get("labelName"), (String) e.get("info"), "", (String) e.get("addr"), 0, 0, "", "", "7");
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), GameListItemActivity.class).putExtra("data", l));
    }

    /** The events list opens an event: its entries (posts of its label) and its rules page. */
    @Test
    public void browseEventsAndEntries() throws Exception {
        long u = AppHost.server.users.create("13901140001", "1", "参赛者").id;
        long label = (long) event().get("id");
        // Seeds one post tied to the event's label by labelid and labelname, so its content must
        // show up among the event's entries.
        AppHost.server.db.insert("share", Db.row("userid", u, "username", "参赛者", "userhead", "", "content", "夕阳下的西湖",
                "type", "1", "state", "1", "urls", "", "orimap", "", "labelid", label, "labelname", event().get("labelName"),
                "isprivacy", "0", "closecon", "0", "title", "", "likenum", "0", "comnum", "0", "viewnum", "0", "forwnum", "0",
                "giftnum", "0", "remoney", "0", "isgift", "0", "isfans", "0", "islike", "0", "userfans", "0", "otype", "1",
                "createtime", "2024-05-01 09:30:00", "hotsort", "999999"));
        Activity g = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class));
        RecyclerView rv = g.findViewById(R.id.recyclerView);
        assertTrue(AppHost.until(() -> rv.getAdapter().getItemCount() > 0, 30000));
        assertTrue(AppHost.texts(g).contains("夕阳红摄影大赛，晒出你的好照片"));
        List<?> events = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        // The adapter's data holds Label objects; the event is found by id, and its index is used
        // as the position Ui.row scrolls to before the tap.
        Ui.row(rv, events.indexOf(events.stream().filter(l -> ((Label) l).id == label).findFirst().get())).performClick();
        Activity e = AppHost.follow(2000);
        assertTrue(e instanceof GameListItemActivity);
        assertTrue(AppHost.until(() -> AppHost.texts(e).contains("夕阳下的西湖"), 30000));
        assertTrue(AppHost.texts(e).contains("夕阳红摄影赛"));
        e.findViewById(R.id.commit).performClick();
        Intent rules = Shadows.shadowOf(e).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page is the WebViewActivity loaded with the event row's addr value as its url.
        assertEquals(event().get("addr"), rules.getStringExtra("url"));
    }

    /** An entry with photos goes on to the publish flow with the event's label. */
    @Test
    public void enterWithPhotos() throws Exception {
        AppHost.signIn("13901150001");
        Activity e = eventPage();
        // Permissions are granted before tapping add, so choosing photos goes on to the gallery
        // picker that pickPhotos then drives.
        Ui.grantGallery(e);
        e.findViewById(R.id.add).performClick();
        Ui.dialogView().findViewById(R.id.choosePhoto).performClick();
        // Ui.photo writes two 300 x 300 PNGs into the public Pictures folder and returns their
        // names, and pickPhotos ticks exactly those rows in the picker.
        Ui.pickPhotos(e, Ui.photo("entry1.png", 300, 300), Ui.photo("entry2.png", 300, 300));
        Intent up = Shadows.shadowOf(e).getNextStartedActivity();
        assertEquals(UpLoadImageActivity.class.getName(), up.getComponent().getClassName());
        // assertEquals(Object, Object) compares the row's id with the boxed long extra, so this
        // passes only if the db stores the id as a Long.
        assertEquals(event().get("id"), up.getLongExtra("labelid", 0));
        assertEquals(2, ((ArrayList<?>) up.getSerializableExtra("data")).size());
        Activity u = AppHost.open(up);
        ((EditText) u.findViewById(R.id.content)).setText("我的参赛作品：晚霞");
        u.findViewById(R.id.commit).performClick();
        Intent choose = Shadows.shadowOf(u).getNextStartedActivity();
        assertEquals(ChooseTypeActivity.class.getName(), choose.getComponent().getClassName());
        // The label id must survive a second hop, from the upload screen on to ChooseTypeActivity.
        assertEquals(event().get("id"), choose.getLongExtra("labelid", 0));
    }

    /** Branches: a short video goes to the video editor with the label, a long one is first offered a clip; login first. */
    @Test
    public void enterWithVideoAndLogin() throws Exception {
        AppHost.signIn("13901150002");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // The durations are in milliseconds: 20000 is 20 s and 45000 is 45 s, on either side of
        // the 30-second limit that the clip dialog names. The files are created empty, because the
        // shadow retriever answers metadata queries by path.
        for (String[] v : new String[][]{{"short.mp4", "20000"}, {"long.mp4", "45000"}}) {
            File f = new File(dir, v[0]);
            f.createNewFile();
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, v[1]);
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        }
        Activity e = eventPage();
        Ui.grantGallery(e);
        e.findViewById(R.id.add).performClick();
        Ui.dialogView().findViewById(R.id.chooseVideo).performClick();
        Ui.pickPhotos(e, "short.mp4");
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // what starts after the long video is picked.
        Intent edit = Shadows.shadowOf(e).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(event().get("id"), edit.getLongExtra("labelid", 0));

        e.findViewById(R.id.add).performClick();
        Ui.dialogView().findViewById(R.id.chooseVideo).performClick();
        Ui.pickPhotos(e, "long.mp4");
        assertTrue(Ui.dialogSays("你选择的视频大于30秒,需要自动截取前30秒吗?"));
        // Taps the dialog's left button; the next line requires that this starts no activity.
        Ui.dialogView().findViewById(R.id.left_button).performClick();
        assertNull(Shadows.shadowOf(e).getNextStartedActivity());

        ContextUtil.setToken("");
        e.findViewById(R.id.add).performClick();
        Ui.dialogView().findViewById(R.id.choosePhoto).performClick();
        // After the token change, the same add tap and photo choice is expected to start
        // LoginActivity instead of the picker.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }
}
