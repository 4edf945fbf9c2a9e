package com.calrefen.ci101.home;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.ContextUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Data and screen helpers of the home tests. */
class HomeTesting {
    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** Runs the main looper for ms of its clock (layout passes, short delayed posts). */
    static void frames(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean until(java.util.function.BooleanSupplier cond) throws InterruptedException {
        return AppHost.until(() -> {
            frames(20);
            return cond.getAsBoolean();
        }, 30000);
    }

    /** Opens MainActivity with new tab fragments (FragmentFactory keeps the ones of the last MainActivity). */
    static android.support.v4.app.FragmentActivity main() throws Exception {
        java.lang.reflect.Field f = com.calrefen.ci101.FragmentFactory.class.getDeclaredField("map");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        return (android.support.v4.app.FragmentActivity) AppHost.open(intent(com.calrefen.ci101.MainActivity.class));
    }

    static Users.User user(String phone) throws Exception {
        AppHost.startServer();
        Users.User u = AppHost.server.users.byPhone(phone);
        return u != null ? u : AppHost.server.users.create(phone, "123456", "u" + phone.substring(7));
    }

    /** Signs in as this phone's user (after signing out whoever the app holds). */
    static Users.User login(String phone) throws Exception {
        user(phone);
        ContextUtil.setToken("");
        return AppHost.signIn(phone);
    }

    static void logout() throws Exception {
        AppHost.startServer();
        ContextUtil.setToken("");
    }

    /** A post of the shared "share" table with the fields that a test gives (an image post by default). */
    static Map<String, Object> post(Users.User u, Object labelId, String content, Object... more) {
        Map<String, Object> m = AppHost.server.db.insert("share", Db.row("userid", u.id, "content", content, "type", "1",
                "urls", AppHost.server.url() + "files/p.png", "labelid", labelId, "createtime", "2024-05-01 10:00:00"));
        m.putAll(Db.row(more));
        return m;
    }

    static Map<String, Object> row(String table, Object id) {
        return AppHost.server.db.find(table, id);
    }

    static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> data(RecyclerView rv) {
        return ((BaseQuickAdapter<E, ?>) rv.getAdapter()).getData();
    }

    /** The laid-out view of adapter position pos. */
    static View at(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        frames(50);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        if (h == null) throw new AssertionError("row " + pos + " not laid out");
        return h.itemView;
    }

    /** Taps view id (0 = the row itself) in the row of adapter position pos. */
    static void tap(RecyclerView rv, int pos, int id) {
        View row = at(rv, pos);
        (id == 0 ? row : row.findViewById(id)).performClick();
        AppHost.idle();
    }

    /** The class name of the activity that a started last, or null. */
    static String next(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static Intent nextIntent(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    static <V extends View> List<V> find(View root, Class<V> type) {
        return AppHost.find(root, type);
    }

    /** Types into the open comment dialog (tag "comment") and sends. */
    static void send(Activity a, String text) {
        AppHost.idle();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("comment");
        View root = f.getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.content)).setText(text);
        root.findViewById(R.id.send).performClick();
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The message of the dialog shown last ("" when none). */
    static String dialogText() {
        if (ShadowDialog.getLatestDialog() == null) return "";
        android.widget.TextView m = dialog().findViewById(R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    static boolean follows(Users.User from, Users.User to) {
        return !AppHost.server.db.where("me_follow", f -> f.get("userid").equals(from.id) && f.get("followid").equals(to.id)).isEmpty();
    }

    static boolean shows(Activity a, String text) {
        return AppHost.texts(a).stream().anyMatch(t -> t.contains(text));
    }
}
