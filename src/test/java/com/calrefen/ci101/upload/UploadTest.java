/*
 * Robolectric tests that drive the publish flow end to end against the test server started in
 * setUp: tapping Publish on the main screen, picking gallery photos or a video, writing text in
 * the upload screen and choosing a channel. Each test then checks the stored share row, the toasts
 * and the pending-upload state. The video helper writes a placeholder file and registers its
 * duration and frames with the shadow retriever. publishButton and choose perform the taps, and
 * post reads back the row the server stored. setUp clears both the saved upload task and the
 * ContextUtil.UploadTask flag before every test, because the flows read and write them.
 */
package com.calrefen.ci101.upload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.view.ContentsActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.topic.TopicTesting;
import com.calrefen.ci101.upload.bean.TypeItem;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.upload.view.CameraActivity;
import com.calrefen.ci101.upload.view.ChooseTypeActivity;
import com.calrefen.ci101.upload.view.ChooseVideoActivity;
import com.calrefen.ci101.upload.view.EditVideoActivity;
import com.calrefen.ci101.upload.view.UpLoadImageActivity;
import com.calrefen.ci101.upload.view.UpLoadVideoActivity;
import com.calrefen.ci101.upload.view.VideoEditActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * With no saved task and the flag false, publishing goes ahead without the unfinished-task
     * dialog; publishRules provokes that dialog by setting the flag itself.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        TopicTesting.grant();
        new SharedPreferencesUtil().setUpLoadTask("");
        ContextUtil.UploadTask = false;
    }

    /** A video file in the public Movies folder, with the length and frame that the device's decoder reports. */
    static String video(String name, long ms) throws Exception {
        // The shadow retriever keys its metadata and frames by this exact path string, which is
        // also the value the method returns.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 2048 zero bytes give the file a nonzero length but no decodable movie, so clipping
            // it in clipEditAndCamera fails.
            out.write(new byte[2048]);
        }
        // The duration is stored as a decimal string of milliseconds: 12000 becomes "12000", which
        // the editor shows as 00:12.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        // The same 64x36 bitmap is registered at times -1, 0 and 1, so a frame request at any of
        // those three times finds it.
        for (long t = -1; t <= 1; t++) ShadowMediaMetadataRetriever.addFrame(f.getPath(), t, frame);
        return f.getPath();
    }

    /** Taps the Publish button of a new MainActivity and a row of the upload dialog. */
    static Activity publishButton(int row) throws Exception {
        Activity main = TopicTesting.main();
        main.findViewById(R.id.publish).performClick();
        TopicTesting.dialogView().findViewById(row).performClick();
        return main;
    }

    /** In ChooseTypeActivity: picks the channel named name and publishes. */
    static void choose(Activity c, String name) throws Exception {
        // Rows load asynchronously, so the helper waits until the list is non-empty before reading
        // it.
        assertTrue(TopicTesting.until(() -> !TopicTesting.rows(c).isEmpty()));
        List<TypeItem> labels = TopicTesting.rows(c);
        int i = 0;
        while (!labels.get(i).label.labelName.equals(name)) i++;
        // Tapping the text view inside row i selects that channel, and the publish click that
        // follows sends the post.
        TopicTesting.tapRow(c.findViewById(R.id.recyclerView), i, R.id.text);
        c.findViewById(R.id.publish).performClick();
    }

    static Map<String, Object> post(Users.User u, String text) {
        // Content is compared in the form Tools.string2Unicode produces, since that is the form
        // the share rows hold. The first matching row of this user is returned, or null when none
        // matches.
        List<Map<String, Object>> rows = AppHost.server.db.where("share", m -> m.get("userid").equals(u.id)
                && Tools.string2Unicode(text).equals(m.get("content")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Two gallery photos, a text, a channel: the post is uploaded and shows in the channel. */
    @Test
    public void publishImagePost() throws Exception {
        // Both photos must be in the gallery before the picker opens, because pick selects them by
        // file name.
        TopicTesting.photo("park1.png");
        TopicTesting.photo("park2.png");
        Users.User me = AppHost.signIn("13900440001");
        Activity main = publishButton(R.id.choosePhoto);
        TopicTesting.pick(main, "park1.png", "park2.png");
        Activity up = TopicTesting.next(main);
        assertTrue(up instanceof UpLoadImageActivity);
        // With photos chosen but no text, commit is disabled; it turns enabled once content is
        // entered.
        assertFalse(up.findViewById(R.id.commit).isEnabled());
        TopicTesting.edit(up, R.id.content, "今天去公园散步了");
        assertTrue(up.findViewById(R.id.commit).isEnabled());
        up.findViewById(R.id.commit).performClick();
        Activity choose = TopicTesting.next(up);
        assertTrue(choose instanceof ChooseTypeActivity);
        choose(choose, "养生心得");
        // Both screens finish only after the upload completes, so this waits up to 30000 ms for
        // both of them to close.
        assertTrue(AppHost.until(() -> choose.isFinishing() && up.isFinishing(), 30000));
        assertEquals("发布成功", TopicTesting.toast());
        Map<String, Object> p = post(me, "今天去公园散步了");
        // Type "1" marks an image post. urls holds one address per photo, joined by semicolons,
        // two here.
        assertEquals("1", p.get("type"));
        assertEquals(2, p.get("urls").toString().split(";").length);
        // A successful publish clears the saved task and resets the flag.
        assertEquals("", new SharedPreferencesUtil().getUpLoadTask());
        assertFalse(ContextUtil.UploadTask);

        Label label = new Label();
        // The channel page is built from the label id the server assigned to the post, so the feed
        // queries the channel the post went to.
        label.id = (long) p.get("labelid");
        label.labelName = "养生心得";
        Activity feed = AppHost.open(TopicTesting.intent(ContentsActivity.class).putExtra("data", label));
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(feed, "今天去公园散步了")));
    }

    /** Rules: 5+ characters and a photo; a channel; one upload at a time; a banned word is refused and the
     * post kept for the review; signed out, Publish asks to log in. */
    @Test
    public void publishRules() throws Exception {
        String photo = TopicTesting.photo("rule1.png");
        Users.User me = AppHost.signIn("13900440002");
        Activity up = AppHost.open(TopicTesting.intent(UpLoadImageActivity.class).putExtra("data", new ArrayList<>(Arrays.asList(photo))));
        // Four characters keep commit disabled and five enable it, the lower bound of the text
        // rule.
        TopicTesting.edit(up, R.id.content, "四个字啊");
        assertFalse(up.findViewById(R.id.commit).isEnabled());
        TopicTesting.edit(up, R.id.content, "五个字了吧");
        assertTrue(up.findViewById(R.id.commit).isEnabled());
        RecyclerView grid = up.findViewById(R.id.snpl_moment_add_photos);
        // Lets the photo grid lay out its cells before a view holder is looked up at position 0.
        TopicTesting.frames(50);
        ((ViewGroup) grid.findViewHolderForAdapterPosition(0).itemView).getChildAt(2).performClick();
        assertFalse(up.findViewById(R.id.commit).isEnabled());

        String text = "一起来赌博吧";
        // ChooseTypeActivity is opened directly with the extras the upload screen passes: the text
        // already encoded, type "1" and the photo list.
        Activity c = AppHost.open(TopicTesting.intent(ChooseTypeActivity.class).putExtra("content", Tools.string2Unicode(text))
                .putExtra("type", "1").putExtra("data", new ArrayList<>(Arrays.asList(photo))));
        assertTrue(TopicTesting.until(() -> !TopicTesting.rows(c).isEmpty()));
        // Publishing before a channel is selected only shows a toast.
        c.findViewById(R.id.publish).performClick();
        assertEquals("请选择频道", TopicTesting.toast());
        // With the flag set, choosing a channel and publishing shows the unfinished-task dialog
        // instead of uploading.
        ContextUtil.UploadTask = true;
        choose(c, "退休达人");
        assertTrue(TopicTesting.dialogShows("未完成的发布任务"));
        ContextUtil.UploadTask = false;
        // The channel is still selected from the previous choose call, so this click alone
        // publishes.
        c.findViewById(R.id.publish).performClick();
        assertTrue(AppHost.until(() -> TopicTesting.dialogShows("发布失败,含有敏感词：赌博"), 30000));
        // The server refuses the banned word, so no share row exists. The saved task still lists
        // the photo, and the flag is reset.
        assertTrue(post(me, text) == null);
        assertTrue(new SharedPreferencesUtil().getUpLoadTask().contains(photo));
        assertFalse(ContextUtil.UploadTask);

        // An empty token counts as signed out, so Publish leads to the login screen instead of the
        // picker.
        ContextUtil.setToken("");
        assertTrue(TopicTesting.nextName(publishButton(R.id.choosePhoto)).endsWith("LoginActivity"));
    }

    /** A 12 s video from the gallery, its cover frame, a text, a channel: the video post is uploaded. */
    @Test
    public void publishVideoPost() throws Exception {
        // 12000 ms yields the label 00:12, both in the editor and in the videolenth field of the
        // stored post.
        String path = video("walk.mp4", 12000);
        Users.User me = AppHost.signIn("13900460001");
        Activity main = publishButton(R.id.chooseVideo);
        TopicTesting.pick(main, "walk.mp4");
        Activity edit = TopicTesting.next(main);
        assertTrue(edit instanceof VideoEditActivity);
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(edit, "00:12")));
        edit.findViewById(R.id.next).performClick();
        Activity up = TopicTesting.next(edit);
        assertTrue(up instanceof UpLoadVideoActivity);
        // The editor hands the upload screen a Video whose path is the picked file and whose cover
        // is a frame written to disk, so the cover file's length must exceed zero.
        Video v = (Video) up.getIntent().getSerializableExtra("data");
        assertEquals(path, v.path);
        assertTrue(new File(v.fileCover).length() > 0);
        TopicTesting.edit(up, R.id.content, "清晨的河边散步");
        up.findViewById(R.id.commit).performClick();
        Activity choose = TopicTesting.next(up);
        choose(choose, "我拍我乐");
        assertTrue(AppHost.until(() -> choose.isFinishing() && up.isFinishing(), 30000));
        Map<String, Object> p = post(me, "清晨的河边散步");
        // Type "2" marks a video post. The cover is uploaded to the test server, so its URL starts
        // with the server address, and urls holds only the video.
        assertEquals("2", p.get("type"));
        assertEquals("00:12", p.get("videolenth"));
        assertTrue(p.get("coverurl").toString().startsWith(AppHost.server.url()));
        assertEquals(1, p.get("urls").toString().split(";").length);
    }

    /** Branches: a video over 30 s is clipped (this file holds no movie, so the clip fails); the editor on a file
     * without video; the local video grid; a recorded clip goes through EditVideoActivity; the camera stand-in
     * records nothing. */
    @Test
    public void clipEditAndCamera() throws Exception {
        // 45000 ms exceeds the 30 s limit, so picking this file asks for confirmation to clip it.
        video("long.mp4", 45000);
        AppHost.signIn("13900460002");
        Activity main = publishButton(R.id.chooseVideo);
        TopicTesting.pick(main, "long.mp4");
        TopicTesting.text(TopicTesting.dialogView(), "确定").performClick();
        assertTrue(AppHost.until(() -> "截取失败".equals(TopicTesting.toast()), 30000));
        // A failed clip starts no further activity.
        assertNull(Shadows.shadowOf(main).peekNextStartedActivity());
        // A Video of 30000 ms, within the limit, goes straight into the editor, which shows the
        // cover-failure toast and finishes itself.
        Video v = new Video();
        v.path = ContextUtil.getVideoPath() + "/long.mp4";
        v.duration = 30000;
        Activity clipped = AppHost.open(TopicTesting.intent(VideoEditActivity.class).putExtra("data", v));
        assertTrue(TopicTesting.until(clipped::isFinishing));
        assertEquals("创建封面失败", TopicTesting.toast());

        // the local video grid (no caller in the app) reads the device's media store
        String listed = video("listed.mp4", 9000);
        // The cursor serves one row in the column order set here: path, duration, display name,
        // width and height.
        RoboCursor videos = new RoboCursor();
        videos.setColumnNames(Arrays.asList(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT));
        videos.setResults(new Object[][]{{listed, 9000L, "listed.mp4", 640, 360}});
        // The provider registered under the "media" authority returns this cursor for any query,
        // whatever the URI, projection or selection.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return videos; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Activity grid = TopicTesting.open(ChooseVideoActivity.class);
        assertTrue(TopicTesting.until(() -> TopicTesting.rows(grid).size() == 1));
        TopicTesting.tapRow(grid.findViewById(R.id.recyclerView), 0, 0);
        // The tapped row passes its path on in the Video extra of the next activity.
        assertEquals(listed, ((Video) TopicTesting.next(grid).getIntent().getSerializableExtra("data")).path);

        String path = video("recorded.mp4", 8000);
        String cover = TopicTesting.photo("recorded.png");
        // EditVideoActivity takes the file and its cover as string extras. It shows 00:08 from the
        // 8000 ms registered for the file and passes the cover path through unchanged as
        // fileCover.
        Activity e = AppHost.open(TopicTesting.intent(EditVideoActivity.class).putExtra("url", path).putExtra("cover", cover));
        assertTrue(TopicTesting.shows(e, "00:08"));
        e.findViewById(R.id.next).performClick();
        Activity up = TopicTesting.next(e);
        assertEquals(cover, ((Video) up.getIntent().getSerializableExtra("data")).fileCover);

        // a device with a back camera, whose recorder writes no file here
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as facing back, and a 480P camcorder profile is added for the
        // same id, so CameraActivity finds a back camera and a profile for it.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
        Activity cam = TopicTesting.open(CameraActivity.class);
        // The first tap switches the record button to its stop label. The second stops at once;
        // since no file was written, the activity shows the too-short-or-failed toast and stays
        // open.
        cam.findViewById(R.id.record).performClick();
        assertTrue(TopicTesting.shows(cam, "停止"));
        cam.findViewById(R.id.record).performClick();
        assertEquals("录制时间太短或录制失败", TopicTesting.toast());
        assertFalse(cam.isFinishing());
    }
}
