package com.calrefen.ci101.users;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.ci101.FragmentFactory;
import com.calrefen.ci101.MainActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.ContextUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shared steps of the users-area tests: accounts and posts on the server, waiting, rows and dialogs. */
class Ui {
    static final long WAIT = 30000;
    static final int RIGHT = R.id.right_button;

    static Activity open(Class<?> c) {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** An ordinary account (isAuthen 2) of this phone and name on the server. */
    static Users.User user(String phone, String name) throws Exception {
        AppHost.startServer();
        Users.User u = AppHost.server.users.byPhone(phone);
        if (u == null) {
            u = AppHost.server.users.create(phone, "123456", name);
            u.isAuthen = "2";
        }
        return u;
    }

    /** Opens the main screen as a new start of the app does (its tab fragments are made anew). */
    static Activity main() throws Exception {
        Field cache = FragmentFactory.class.getDeclaredField("map");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return open(MainActivity.class);
    }

    /** Signs in as a fresh session of this account (the app's cached user of an earlier test dropped). */
    static Users.User signIn(String phone, String name) throws Exception {
        user(phone, name);
        ContextUtil.setToken("");
        return AppHost.signIn(phone);
    }

    /** A post of the shared "share" table with the fields of the app's ListItem. */
    static Map<String, Object> post(Users.User author, String content, long labelId, String labelName) {
        return AppHost.server.db.insert("share", Db.row("userid", author.id, "content", content, "type", "1",
                "urls", "", "orimap", "", "likenum", "2", "comnum", "0", "viewnum", "5", "forwnum", "0", "giftnum", "0",
                "islike", "0", "isgift", "0", "remoney", "0", "labelid", labelId, "labelname", labelName, "otype", "1",
                "createtime", "2024-05-0" + (1 + AppHost.server.db.table("share").size() % 9) + " 10:00:00"));
    }

    /** Calls an endpoint of the server as another device would, returning the reply's JSON. */
    static String call(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        URLConnection c = new URL(AppHost.server.url() + "ylb/fstore/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner sc = new Scanner(c.getInputStream(), "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }

    static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        assertTrue("waiting for " + what + " (last toast: " + toast() + ")", AppHost.until(cond, WAIT));
    }

    static boolean shows(Activity a, String text) {
        for (String t : AppHost.texts(a)) if (t.contains(text)) return true;
        return false;
    }

    static void waitText(Activity a, String text) throws InterruptedException {
        waitFor(text + " in " + AppHost.texts(a), () -> shows(a, text));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) throws InterruptedException {
        AppHost.until(() -> text.equals(toast()), WAIT);
        assertEquals(text, toast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row view of a RecyclerView's adapter position (headers counted), once it is laid out. */
    static View row(RecyclerView rv, int position) throws InterruptedException {
        waitFor("row " + position, () -> at(rv, position) != null);
        return at(rv, position);
    }

    /** The row view of an adapter position after a layout pass, or null. */
    static View at(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        return vh == null ? null : vh.itemView;
    }

    /** Lets 2 s pass (the app ignores a tap within 2 s of the last one, by the wall clock). */
    static void later() throws InterruptedException {
        Thread.sleep(2050);
    }

    /** Taps a row the way a finger does (for lists that read taps through a touch listener). */
    static void tap(RecyclerView rv, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Clicks the first visible view under root that shows exactly this text. */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void clickInDialog(String text) {
        assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        AppHost.idle();
    }

    /** Clicks the view "id" of the dialog shown last. */
    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.idle();
    }

    /** The activity that the app started last, opened (null when none). */
    static Activity next() {
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : AppHost.open(i);
    }

    static Intent nextIntent() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The class of the activity that the app started last. */
    static String started() {
        return nextIntent().getComponent().getClassName();
    }

    /** The server's rows of a table whose "userid" is this user's. */
    static List<Map<String, Object>> rows(String table, Users.User u) {
        return AppHost.server.db.where(table, r -> String.valueOf(u.id).equals(String.valueOf(r.get("userid"))));
    }

    /** Puts n pictures named prefix0.jpg... in the device's gallery (the public Pictures folder). */
    static void gallery(String prefix, int n) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            try (FileOutputStream os = new FileOutputStream(new File(dir, prefix + i + ".jpg"))) {
                os.write(("picture " + prefix + i).getBytes("UTF-8"));
            }
        }
    }

    /** In the gallery picker that "caller" started, ticks the pictures named prefix* and hands the choice back. */
    static void pick(Activity caller, String prefix) {
        Intent req = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity picker = AppHost.open(req);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (new File((String) list.getAdapter().getItem(i)).getName().startsWith(prefix)) list.performItemClick(null, i, i);
        }
        root.getChildAt(1).performClick();
        Shadows.shadowOf(caller).receiveResult(req, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        AppHost.idle();
    }
}
