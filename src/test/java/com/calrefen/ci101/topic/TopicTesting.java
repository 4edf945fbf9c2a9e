package com.calrefen.ci101.topic;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrefen.ci101.FragmentFactory;
import com.calrefen.ci101.MainActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Screen helpers of the topic, reward, show, publish, search and rank tests. */
public class TopicTesting {
    public static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    public static Activity open(Class<?> c) {
        return AppHost.open(intent(c));
    }

    public static boolean until(BooleanSupplier cond) throws InterruptedException {
        return AppHost.until(cond, 30000);
    }

    public static void frames(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static <V extends View> List<V> find(View root, Class<V> type) {
        return AppHost.find(root, type);
    }

    public static TextView text(View root, String text) {
        return AppHost.text(root, text);
    }

    public static boolean shows(Activity a, String text) {
        frames(50);
        return AppHost.texts(a).stream().anyMatch(t -> t.contains(text));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    public static <E> List<E> rows(Activity a) {
        return ((BaseQuickAdapter<E, ?>) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    /** The view id (0: the row) in the row of adapter position pos, scrolled to and laid out. */
    public static View row(RecyclerView rv, int pos, int id) {
        rv.scrollToPosition(pos);
        frames(50);
        View v = rv.findViewHolderForAdapterPosition(pos).itemView;
        return id == 0 ? v : v.findViewById(id);
    }

    public static void tapRow(RecyclerView rv, int pos, int id) {
        row(rv, pos, id).performClick();
        AppHost.idle();
    }

    public static String rowText(RecyclerView rv, int pos, int id) {
        return ((TextView) row(rv, pos, id)).getText().toString();
    }

    public static void edit(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the "+" cell of a nine-photo grid and picks the named photos in the gallery picker. */
    public static void addPhotos(Activity a, String... names) {
        RecyclerView grid = a.findViewById(R.id.snpl_moment_add_photos);
        frames(50);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        pick(a, names);
    }

    /** Types into the comment dialog shown under tag and sends. */
    public static void send(Activity a, String tag, String text) {
        AppHost.idle();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        View root = f.getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.content)).setText(text);
        root.findViewById(R.id.send).performClick();
    }

    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Turns the wheels of the latest picker dialog to the given values, as scrolling does, and confirms. */
    public static void wheels(int... values) throws Exception {
        List<NumberPicker> wheels = find(dialogView(), NumberPicker.class);
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        for (int i = 0; i < values.length; i++) set.invoke(wheels.get(i), values[i], true);
        text(dialogView(), "确定").performClick();
    }

    public static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null
                && find(dialogView(), TextView.class).stream().anyMatch(v -> v.getText().toString().contains(text));
    }

    /** Opens the activity that a started next (null if none), with a copy of its extras as a device hands them. */
    public static Activity next(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        if (i == null) return null;
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return AppHost.open(copy);
    }

    public static String nextName(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Opens MainActivity as a new process would (FragmentFactory keeps the tabs of the last MainActivity). */
    public static FragmentActivity main() throws Exception {
        Field f = FragmentFactory.class.getDeclaredField("map");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        return (FragmentActivity) AppHost.open(intent(MainActivity.class));
    }

    public static Users.User user(String phone, String name) throws Exception {
        AppHost.startServer();
        Users.User u = AppHost.server.users.byPhone(phone);
        return u != null ? u : AppHost.server.users.create(phone, "123456", name);
    }

    /** A post of the shared "share" table (HomeApi.item gives the other fields). */
    public static Map<String, Object> post(Users.User u, String content, long labelId, String time, int likes) throws Exception {
        return AppHost.startServer().db.insert("share", Db.row("userid", u.id, "username", u.name, "content", content, "type", "1",
                "labelid", labelId, "likenum", "" + likes, "createtime", time));
    }

    /** Writes a PNG into the public Pictures folder, the gallery that the photo picker lists. */
    public static String photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    public static void grant() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the gallery picker that a started for a result, ticks the named files, confirms, hands the result back. */
    public static void pick(Activity a, String... names) {
        ShadowActivity sa = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        sa.getNextStartedActivity(); // the same start, as the plain list holds it
        Activity picker = AppHost.open(started.intent);
        ListView list = find(picker.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (Arrays.asList(names).contains(new File(String.valueOf(item)).getName())) list.performItemClick(null, i, i);
        }
        List<Button> buttons = find(picker.getWindow().getDecorView(), Button.class);
        buttons.get(buttons.size() - 1).performClick(); // the confirm button, below the list
        ShadowActivity sp = Shadows.shadowOf(picker);
        sa.receiveResult(started.intent, sp.getResultCode(), sp.getResultIntent());
        AppHost.idle();
    }
}
