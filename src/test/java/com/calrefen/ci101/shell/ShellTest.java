/*
 * Robolectric tests of the app shell: the splash screen and its ad, the return from the
 * background, session refresh at launch, the main tabs and publish, the start popups, the update
 * check, push handling, the debug server rows and unfinished publish tasks. Every test runs
 * against AppHost's server. setUp signs out, clears the cached ad and marks the app as started
 * normally; tearDown empties the shell tables and the cached ad, so one test's rows never reach
 * another. next pops the activities the app started from Robolectric's queue, and drain empties
 * that queue before the step whose intent a test checks. Tests that swap HttpClientUtils.BASEURL
 * or a static flag put the old value back in a finally block.
 */
package com.calrefen.ci101.shell;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrefen.ci101.FragmentFactory;
import com.calrefen.ci101.MainActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.StartActivity;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.InroadActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.ApiServer;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.upload.data.UploadLocalTask;
import com.calrefen.ci101.upload.view.UpLoadImageActivity;
import com.calrefen.ci101.users.view.SystemMessageActivity;
import com.calrefen.ci101.users.view.UserMessageActivity;
import com.calrefen.ci101.util.ACache;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.OKHttpUpdateHttpService;
import com.calrefen.ci101.util.PushMessageActivity;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.widget.UploadDialog;
import com.umeng.message.PushAgent;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The application under test; it is used as the context and, in inBackground, cast to
     * ContextUtil.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // An empty token means the app starts signed out.
        ContextUtil.setToken("");
        AppStatusManager.getInstance().setAppStatus(1);
        // An empty cached ad means no splash ad yet; the splash tests wait for this value to
        // become non-empty.
        ACache.get(app).put("ad", "");
    }

    @After
    public void tearDown() {
        AppStatusManager.getInstance().setAppStatus(1);
        // These are the tables the tests fill; clearing them keeps one test's splash, popup or
        // release rows out of the next test.
        for (String t : new String[]{"shell_start", "shell_adver", "shell_inway", "shell_release"}) {
            AppHost.server.db.table(t).clear();
        }
        ACache.get(app).put("ad", "");
    }

    private Activity main() {
        return AppHost.open(new Intent(app, MainActivity.class));
    }

    private static Intent next() {
        // Returns null once no started intent is left.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drain() {
        while (next() != null) ;
    }

    /** MainActivity caches the next splash ad; the splash shows it, and a tap opens the ad, then Main. */
    @Test
    public void splashAdIsPrefetchedShownAndOpened() throws Exception {
        // A splash row of type 1 with an image and a link.
        AppHost.server.db.insert("shell_start", Db.row("type", "1", "time", "6",
                "address", AppHost.server.url() + "files/ad.png", "urls", "http://ad.example/spring"));
        main();
        // Main fetches the splash record in the background and caches it under "ad"; the splash
        // only shows what is cached.
        assertTrue(AppHost.until(() -> !ACache.get(app).getAsString("ad").isEmpty(), 30000));
        drain();
        Activity start = AppHost.launch();
        View top = start.findViewById(R.id.top);
        assertEquals(View.VISIBLE, top.getVisibility());
        // Tapping the ad opens the ad web page with the row's link and finishes the splash.
        top.performClick();
        Intent ad = next();
        assertEquals(AdWebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://ad.example/spring", ad.getStringExtra("url"));
        assertTrue(start.isFinishing());
        Activity web = AppHost.open(ad);
        // Closing the ad page goes on to Main.
        web.findViewById(R.id.close).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Branches: the person-card style shows the ad text; skip opens Main; no ad on the server keeps the default. */
    @Test
    public void splashStylesAndSkip() throws Exception {
        main();
        // Waits 1.5 s with no condition; with no splash row on the server, the cached ad stays
        // empty.
        AppHost.until(() -> false, 1500);
        assertEquals("", ACache.get(app).getAsString("ad"));
        // Type 4 is the person-card style; its intro is HTML, and the shown text has the tags
        // stripped.
        AppHost.server.db.insert("shell_start", Db.row("type", "4", "time", "6", "intro", "<b>本周推荐</b>", "intro1", "2",
                "address", AppHost.server.url() + "files/card.png"));
        main();
        assertTrue(AppHost.until(() -> !ACache.get(app).getAsString("ad").isEmpty(), 30000));
        drain();
        Activity start = AppHost.launch();
        assertEquals(View.VISIBLE, start.findViewById(R.id.peo).getVisibility());
        assertEquals("本周推荐", ((TextView) start.findViewById(R.id.content)).getText().toString());
        // Skip goes straight to Main.
        start.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** After more than 10 minutes in the background the splash comes back; a recreated process restarts at the splash. */
    @Test
    public void splashAgainAfterBackgroundAndRestartAfterProcessDeath() throws Exception {
        // setup() creates, starts and resumes Main; idling and draining then discard whatever it
        // launched.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        drain();
        c.pause().stop();
        // After 9 minutes in the background, resuming starts nothing.
        inBackground(9);
        c.restart().start().resume();
        assertNull(next());
        c.pause().stop();
        // After 11 minutes, resuming starts the splash again with type extra 1.
        inBackground(11);
        c.restart().start().resume();
        Intent again = next();
        assertEquals(StartActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("type", 0));

        // Status 0 stands for a process that came up without the start screen; opening an inner
        // screen then restarts at the splash and clears the task.
        AppStatusManager.getInstance().setAppStatus(0);
        // InroadActivity reads a data list extra, and only create is run.
        Robolectric.buildActivity(InroadActivity.class, new Intent(app, InroadActivity.class).putExtra("data", new ArrayList<>())).create();
        Intent restart = next();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The app goes to the background (the system trims its memory) and stays there for some minutes of wall-clock time. */
    private void inBackground(int minutes) throws Exception {
        ((ContextUtil) app).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Moves the recorded time of going to the background earlier by the given minutes; for 11
        // minutes that is 660,000 ms, so resuming sees more than 10 minutes gone. The field is
        // static, hence the null receiver.
        Field left = ContextUtil.class.getDeclaredField("frontToBackTime");
        left.setAccessible(true);
        left.setLong(null, left.getLong(null) - minutes * 60_000L);
    }

    /** Launch refreshes the stored user from the server; a token the server no longer knows is dropped. */
    @Test
    public void sessionRestoredAtLaunch() throws Exception {
        Users.User u = AppHost.signIn("13900000401");
        // Renames the server-side user, so the refresh at launch shows up as the new name in the
        // stored user.
        u.name = "改过的名字";
        main();
        assertTrue(AppHost.until(() -> ContextUtil.getSignedInUser() != null && "改过的名字".equals(ContextUtil.getSignedInUser().name), 30000));
        assertEquals(u.token, ContextUtil.getToken());

        // a launch that cannot reach the server keeps the session
        String own = HttpClientUtils.BASEURL;
        // With the server unreachable, the launch keeps the existing token.
        HttpClientUtils.BASEURL = AppHost.unreachableUrl();
        try {
            main();
            AppHost.quiet();
        } finally {
            // Restores the address even if main() throws, so the later steps and tests use the
            // test server.
            HttpClientUtils.BASEURL = own;
        }
        assertEquals(u.token, ContextUtil.getToken());

        // An unknown token makes the launch drop the session.
        ContextUtil.setToken("no-such-token");
        main();
        // the token is dropped first, then the stored user
        assertTrue(AppHost.until(() -> ContextUtil.getToken().isEmpty() && ContextUtil.getSignedInUser() == null, 30000));
    }

    /** A tab shows its page, Publish opens the choice (or refuses while a publish runs), BACK goes home. */
    @Test
    public void tabsPublishAndBack() throws Exception {
        Activity main = main();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The view with id 3 is the tab button that shows page 3.
        main.findViewById(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.publish).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UploadDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // UploadTask is a static flag marking a running publish; while it is set, Publish shows a
        // notice instead of UploadDialog. It is reset in finally so other tests never see it set.
        ContextUtil.UploadTask = true;
        try {
            main.findViewById(R.id.publish).performClick();
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还要一个未完成的发布任务，请等待完成后再发布"));
        } finally {
            ContextUtil.UploadTask = false;
        }
        drain();
        // BACK on key down sends the app home instead of finishing Main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        // the whole key press leaves Main in the background, not finished
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!main.isFinishing());
    }

    /** Both start popups show; each one's image opens its page and its close closes that popup alone. */
    @Test
    public void mainPopups() throws Exception {
        // One ad popup row and one on-the-way row tied to a newly created user, so Main shows two
        // popups.
        AppHost.server.db.insert("shell_adver", Db.row("address", AppHost.server.url() + "files/pop.png", "url", "http://ad.example/pop"));
        Users.User star = AppHost.server.users.create("13900000601", "123456", "路上的人");
        AppHost.server.db.insert("shell_inway", Db.row("userid", star.id, "recontent", "今天在路上"));
        main();
        assertTrue(AppHost.until(() -> popups().size() == 2, 30000));
        drain();
        // The on-the-way popup's content is a RelativeLayout and the ad popup's is not; that is
        // how the two are told apart.
        View ad = popups().stream().filter(v -> !(v instanceof android.widget.RelativeLayout)).findFirst().get();
        View way = popups().stream().filter(v -> v instanceof android.widget.RelativeLayout).findFirst().get();
        ad.findViewById(R.id.img).performClick();
        Intent page = next();
        assertEquals(AdWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://ad.example/pop", page.getStringExtra("url"));
        ad.findViewById(R.id.close).performClick();
        // Closing the ad popup leaves only the on-the-way popup showing.
        assertEquals(java.util.Collections.singletonList(way), popups());

        // Tapping the on-the-way image opens its list and closes that popup too.
        way.findViewById(R.id.img).performClick();
        Intent list = next();
        assertEquals(InroadActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(popups().isEmpty());
        Activity inroad = AppHost.open(list);
        AppHost.idle();
        assertTrue(AppHost.texts(inroad).contains("路上的人"));
        assertTrue(AppHost.texts(inroad).contains("今天在路上"));
    }

    /** The content views of the popup windows that are showing (the window manager's popup roots). */
    @SuppressWarnings("unchecked")
    private static List<View> popups() {
        List<View> out = new ArrayList<>();
        try {
            // Reads the hidden WindowManagerGlobal's mViews list, which holds every window root;
            // popup roots are those whose class name contains PopupDecorView.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
                // A popup with no close view is skipped; otherwise the close view's parent is
                // taken as the popup's content.
                View close = root.getClass().getName().contains("PopupDecorView") ? root.findViewById(R.id.close) : null;
                if (close != null) out.add((View) close.getParent());
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of returning an empty list.
            throw new AssertionError(e);
        }
        return out;
    }

    /** Five seconds after start the update check offers a newer release, which downloads and opens the installer; none is offered when the app is current. */
    @Test
    public void updateCheck() throws Exception {
        main();
        // The update check runs 5 seconds after start, so 6 seconds of main-looper time passes
        // that delay; the 1.5 s wait that follows lets the answer arrive.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.until(() -> false, 1500);
        // With no release row on the server, no update dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A release of version 2.1.0 whose 2048-byte package is stored on the test server.
        AppHost.server.db.insert("shell_release", Db.row("VersionCode", 7, "VersionName", "2.1.0", "ModifyContent", "修复了已知问题",
                "DownloadUrl", AppHost.server.store(new ApiServer.Upload("app.apk", new byte[2048])), "ApkSize", 2048, "UpdateStatus", 1));
        main();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        ShadowAlertDialog offer = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("发现新版本 2.1.0", offer.getTitle().toString());
        assertEquals("修复了已知问题", offer.getMessage().toString());
        drain();
        // Confirming the offer downloads the package and fires a view intent with the Android
        // package MIME type.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-element array carries the intent out of the lambda, since a lambda cannot assign
        // a local variable.
        assertTrue(AppHost.until(() -> (install[0] = next()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()), 30000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        // a check that cannot reach the server is reported as failed
        String own = HttpClientUtils.BASEURL;
        HttpClientUtils.BASEURL = AppHost.unreachableUrl();
        // The one-element array takes the callback's answer out of the anonymous class.
        String[] answer = new String[1];
        try {
            new OKHttpUpdateHttpService().asyncGet("update", new HashMap<>(), new IUpdateHttpService.Callback() {
                public void onSuccess(String result) { answer[0] = "success"; }
                public void onError(Throwable e) { answer[0] = "error"; }
            });
            assertTrue(AppHost.until(() -> answer[0] != null, 30000));
        } finally {
            HttpClientUtils.BASEURL = own;
        }
        assertEquals("error", answer[0]);
    }

    /** Push messages handed to the handlers the app registered: custom messages and notification taps. */
    @Test
    public void pushMessagesAndNotificationTaps() throws Exception {
        Users.User u = AppHost.signIn("13900000801");
        PushAgent agent = PushAgent.getInstance(app);
        // The handlers the app registered are read from PushAgent's private fields.
        UmengMessageHandler messages = (UmengMessageHandler) field(agent, "messageHandler");
        UmengNotificationClickHandler clicks = (UmengNotificationClickHandler) field(agent, "clickHandler");

        UMessage m = new UMessage();
        // Type 1 carries an inner JSON string that is cached as the ad. Type 2 sets the
        // notification marker to 1. Type 3 replaces the stored user with the given fields.
        m.custom = "{\"type\":\"1\",\"list\":\"{\\\"code\\\":\\\"10000\\\",\\\"type\\\":\\\"5\\\"}\"}";
        messages.dealWithCustomMessage(app, m);
        assertEquals("{\"code\":\"10000\",\"type\":\"5\"}", ACache.get(app).getAsString("ad"));
        m.custom = "{\"type\":\"2\"}";
        messages.dealWithCustomMessage(app, m);
        assertEquals(1, new SharedPreferencesUtil().getNoti());
        m.custom = "{\"type\":\"3\",\"list\":{\"id\":" + u.id + ",\"name\":\"解封了\",\"phone\":\"13900000801\"}}";
        messages.dealWithCustomMessage(app, m);
        assertEquals("解封了", ContextUtil.getSignedInUser().name);

        drain();
        // Notification taps: type 1 opens system messages with stype passed as an int, type 2
        // opens user messages, and type 3 opens the post detail with its id passed as a long.
        clicks.dealWithCustomAction(app, extra("type", "1", "stype", "2"));
        Intent sys = next();
        assertEquals(SystemMessageActivity.class.getName(), sys.getComponent().getClassName());
        assertEquals(2, sys.getIntExtra("type", 0));
        clicks.dealWithCustomAction(app, extra("type", "2"));
        assertEquals(UserMessageActivity.class.getName(), next().getComponent().getClassName());
        clicks.dealWithCustomAction(app, extra("type", "3", "id", "42"));
        Intent detail = next();
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(42L, detail.getLongExtra("id", 0));

        // a vendor channel opens PushMessageActivity with the message body
        Activity vendor = AppHost.open(new Intent(app, PushMessageActivity.class).putExtra("body", "{\"extra\":{\"type\":\"3\",\"id\":\"43\"}}"));
        Intent viaVendor = next();
        assertEquals(43L, viaVendor.getLongExtra("id", 0));
        assertEquals(1, viaVendor.getIntExtra("back", 0));
        assertTrue(vendor.isFinishing());
    }

    private static UMessage extra(String... kv) {
        UMessage m = new UMessage();
        m.extra = new HashMap<>();
        // Takes the arguments as key-value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.extra.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The debug rows of the Me tab, each named, set the server address (restored at once; nothing calls them). */
    @Test
    public void serverSwitchRows() throws Exception {
        // a new process: FragmentFactory keeps one fragment per tab for the life of the process
        Field tabs = FragmentFactory.class.getDeclaredField("map");
        tabs.setAccessible(true);
        ((Map<?, ?>) tabs.get(null)).clear();
        Activity main = main();
        // Waits 1.5 s so Main finishes its start-up requests before the tab is switched.
        AppHost.until(() -> false, 1500);
        main.findViewById(3).performClick();
        // Gives the Me tab 200 ms of looper time to lay out its rows.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String own = HttpClientUtils.BASEURL;
        Map<Integer, String> rows = new HashMap<>();
        rows.put(R.id.net1, "http://192.168.1.109:8080/");
        rows.put(R.id.net2, "http://192.168.1.104:8080/");
        rows.put(R.id.net3, "http://www.server.example/");
        try {
            for (Map.Entry<Integer, String> row : rows.entrySet()) {
                // Each row's first text starts with the server label.
                assertTrue(texts(main.findViewById(row.getKey())).get(0).startsWith("服务器"));
                main.findViewById(row.getKey()).performClick();
                // Reads the address the row set, then restores the old one before asserting, so a
                // failed assertion never leaves the app pointing at another server.
                String set = HttpClientUtils.BASEURL;
                HttpClientUtils.BASEURL = own;
                assertEquals(row.getValue(), set);
                assertEquals(row.getValue(), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            HttpClientUtils.BASEURL = own;
        }
    }

    /** An unfinished publish task is offered again at start; retry reopens the upload screen, clear drops it. */
    @Test
    public void unfinishedPublishTask() throws Exception {
        SharedPreferencesUtil sp = new SharedPreferencesUtil();
        // A saved task with two image paths joined by a semicolon.
        sp.setUpLoadTask(new UploadLocalTask("hello", "28", "0", "1", "/sdcard/a.jpg;/sdcard/b.jpg").toString());
        main();
        drain();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("您有一个未发布成功的任务，是否重新发布？"));
        // Retry reopens the upload screen with the paths split into a list, and the saved task is
        // cleared.
        d.findViewById(R.id.right_button).performClick();
        Intent retry = next();
        assertEquals(UpLoadImageActivity.class.getName(), retry.getComponent().getClassName());
        List<String> paths = retry.getStringArrayListExtra("data");
        assertEquals(2, paths.size());
        assertEquals("/sdcard/b.jpg", paths.get(1));
        assertEquals("", sp.getUpLoadTask());

        sp.setUpLoadTask(new UploadLocalTask("hi", "28", "0", "1", "/sdcard/c.jpg").toString());
        main();
        drain();
        // Clear drops the task without starting any screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        assertNull(next());
        assertEquals("", sp.getUpLoadTask());
        Dialog last = ShadowDialog.getLatestDialog();
        // With no saved task, Main shows no new dialog, so the latest dialog is still the earlier
        // one.
        main();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects the texts depth-first, in child order, including those of nested groups.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
