package com.calrefen.ci101.circle;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.ci101.common.MiMsgManager;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.xiaomi.mimc.common.MIMCConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;

/** What the circle, group and message tests share: accounts, seeded circles, chat logins and screen helpers. */
class CircleTesting {
    static Db db() throws Exception {
        return AppHost.startServer().db;
    }

    /** Signs in as the account of this phone (made with this name when missing). */
    static Users.User as(String phone, String name) throws Exception {
        AppHost.startServer();
        Users.User u = AppHost.server.users.byPhone(phone);
        if (u == null) AppHost.server.users.create(phone, "123456", name).isAuthen = "2";
        return AppHost.signIn(phone);
    }

    /** A label's circle owned by owner (circles come from the operators: test data). */
    static Label circle(Users.User owner, String name, int max) throws Exception {
        Label l = new Label();
        l.id = AppHost.server.nextId();
        l.labelName = name;
        Map<String, Object> g = db().insert("group", Db.row("labelId", l.id, "groupName", name, "groupHead", "", "userid", owner.id,
                "topicId", AppHost.server.nextId(), "maxnum", "" + max));
        db().insert("group_member", Db.row("gid", g.get("id"), "userid", owner.id));
        return l;
    }

    static Map<String, Object> group(Object labelOrName) throws Exception {
        return db().where("group", g -> labelOrName instanceof Label ? g.get("labelId").equals(((Label) labelOrName).id)
                : labelOrName.equals(g.get("groupName"))).get(0);
    }

    static boolean member(Map<String, Object> g, Users.User u) throws Exception {
        return !db().where("group_member", m -> m.get("gid").equals(g.get("id")) && m.get("userid").equals(u.id)).isEmpty();
    }

    /** The signed-in account's chat login, as MainActivity starts it after sign-in; waits until online. */
    static MiMsgManager chatLogin() throws Exception {
        return online(MiMsgManager.getInstance());
    }

    /** The chat client of a second device (its own MiMsgManager) for the signed-in account. */
    static MiMsgManager otherDevice() throws Exception {
        Constructor<MiMsgManager> c = MiMsgManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        MiMsgManager m = c.newInstance();
        DEVICES.add(m);
        return online(m);
    }

    private static MiMsgManager online(MiMsgManager m) throws Exception {
        m.mStatus = null;
        m.login();
        assertTrue("chat login", AppHost.until(() -> m.mStatus == MIMCConstant.OnlineStatus.ONLINE, 30000));
        return m;
    }

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
    private static final List<MiMsgManager> DEVICES = new ArrayList<>();

    static Activity open(Class<?> c, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k + 1 < extras.length; k += 2) {
            Object v = extras[k + 1];
            if (v instanceof Long) i.putExtra((String) extras[k], (long) (Long) v);
            else if (v instanceof Integer) i.putExtra((String) extras[k], (int) (Integer) v);
            else if (v instanceof String) i.putExtra((String) extras[k], (String) v);
            else i.putExtra((String) extras[k], (Serializable) v);
        }
        return open(i);
    }

    /** As AppHost.open, keeping the activity so that cleanup() can destroy it (its event subscriptions end). */
    @SuppressWarnings("unchecked")
    static Activity open(Intent i) {
        try {
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
            OPENED.add(ctl);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = task.baseActivity = ctl.get().getComponentName();
            Shadows.shadowOf((ActivityManager) ctl.get().getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
            AppHost.idle();
            return ctl.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the main screen as a new start of the app does (FragmentFactory keeps the tabs of the last one). */
    static Activity main() throws Exception {
        java.lang.reflect.Field tabs = com.calrefen.ci101.FragmentFactory.class.getDeclaredField("map");
        tabs.setAccessible(true);
        ((Map<?, ?>) tabs.get(null)).clear();
        return open(com.calrefen.ci101.MainActivity.class);
    }

    /** Ends what a test left running: its screens and the chat clients of other devices. */
    static void cleanup() {
        for (int k = OPENED.size() - 1; k >= 0; k--) {
            try {
                OPENED.get(k).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        OPENED.clear();
        for (MiMsgManager m : DEVICES) if (m.getUser() != null) m.getUser().destroy();
        DEVICES.clear();
        AppHost.idle();
    }

    static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity the app started last, which must be of class c. */
    static Intent started(Class<?> c) {
        Intent i = next();
        org.junit.Assert.assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    static boolean until(java.util.function.BooleanSupplier c) throws InterruptedException {
        return AppHost.until(c, 30000);
    }

    /** Runs the main looper's due tasks one at a time until cond holds, so that what follows it is still queued. */
    static boolean step(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            if (Shadows.shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return true;
    }

    /** The state of a running app: its start screen has been through (screens are opened directly). */
    static void setUp() throws Exception {
        AppHost.startServer();
        com.calrefen.ci101.util.AppStatusManager.getInstance().setAppStatus(1);
    }

    /** Runs the main looper's clock forward (delayed posts), then what is due. */
    static void frames(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        return AppHost.find(root, type);
    }

    static TextView text(View root, String text) {
        for (TextView v : find(root, TextView.class)) if (v.getText().toString().equals(text)) return v;
        return null;
    }

    static boolean shows(View root, String part) {
        for (TextView v : find(root, TextView.class)) {
            if (v.isShown() && v.getText().toString().contains(part)) return true;
        }
        return false;
    }

    /** Clicks the button of the latest dialog that reads label. */
    static void dialog(String label) {
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        AppHost.idle();
    }

    /** Writes a PNG into the public Pictures folder, the gallery that the photo picker lists. */
    static String photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /** Grants the gallery permissions; then the picker the activity starts on click ticks the named photo. */
    static void pickPhoto(Activity a, View opener, String name) {
        Shadows.shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        opener.performClick();
        ShadowActivity sa = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity.class,
                started.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (new File((String) list.getAdapter().getItem(i)).getName().equals(name)) list.performItemClick(null, i, i);
        }
        for (android.widget.Button b : find(picker.getWindow().getDecorView(), android.widget.Button.class)) {
            if (b.getClass() == android.widget.Button.class) b.performClick();
        }
        sa.receiveResult(started.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        AppHost.idle();
    }

    /** A user group made as group/creGroup makes it, with these members besides the owner. */
    static Map<String, Object> newGroup(Users.User owner, String name, int max, Users.User... others) throws Exception {
        Map<String, Object> g = db().insert("group", Db.row("groupName", name, "groupHead", "", "userid", owner.id, "labelId", 0L,
                "topicId", AppHost.server.nextId(), "maxnum", "" + max, "createTime", "2024-05-01 10:00:00"));
        db().insert("group_member", Db.row("gid", g.get("id"), "userid", owner.id));
        for (Users.User u : others) db().insert("group_member", Db.row("gid", g.get("id"), "userid", u.id));
        return g;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(com.calrefen.ci101.R.id.recyclerView);
    }

    /** The rows of a screen's list. */
    @SuppressWarnings("unchecked")
    static <T> List<T> data(Activity a) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<T, ?>) list(a).getAdapter()).getData();
    }

    /** The row views of a list, after a layout pass. */
    static View row(RecyclerView rv, int position) {
        frames(50);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) throw new AssertionError("no row " + position);
        return h.itemView;
    }

    /** A finger tap on a list row (lists whose rows react to touch, not to clicks). */
    static void tap(RecyclerView rv, int position) {
        View v = row(rv, position);
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** Types a search word into a search box and presses the keyboard's search key. */
    static void search(android.widget.EditText box, String word) {
        box.setText(word);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }
}
