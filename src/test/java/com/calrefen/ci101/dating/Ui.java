package com.calrefen.ci101.dating;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.util.Constant;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Screen helpers shared by the dating, advert, event and partner tests. */
public class Ui {
    /** Runs the main looper for ms of its clock (layout passes, delayed posts), then what is due. */
    public static void frames(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Constant.addr_db_path is fixed when the class first loads, in the first test's app; a later test's app
     * (another data folder) gets the region database where the app has copied it on a device by then.
     */
    public static void regionDb() throws Exception {
        File now = RuntimeEnvironment.getApplication().getDatabasePath("addr");
        if (!now.getPath().equals(Constant.addr_db_path) && !now.exists()) {
            now.getParentFile().mkdirs();
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("addr")) {
                Files.copy(in, now.toPath());
            }
        }
    }

    /** The row at an adapter position, scrolled into view as the user would. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        frames(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static <T extends View> List<T> find(View root, Class<T> type) {
        return AppHost.find(root, type);
    }

    /** The first TextView (or button) under root whose text is text. */
    public static TextView text(View root, String text) {
        return AppHost.text(root, text);
    }

    /** Whether the latest dialog shows the text. */
    public static boolean dialogSays(String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), TextView.class).stream().anyMatch(t -> t.getText().toString().equals(text));
    }

    /** Whether a picker (a dialog of wheels) is up. */
    public static boolean pickerShown() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !find(d.getWindow().getDecorView(), NumberPicker.class).isEmpty();
    }

    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Turns the wheels of the latest picker dialog to the given rows, as scrolling does, and confirms. */
    public static void pick(int... rows) throws Exception {
        View root = dialogView();
        List<NumberPicker> wheels = find(root, NumberPicker.class);
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        for (int i = 0; i < rows.length; i++) set.invoke(wheels.get(i), rows[i], true);
        text(root, "确定").performClick();
    }

    /** Writes a w x h PNG into the public Pictures folder, the gallery that the photo picker lists; returns its name. */
    public static String photo(String name, int w, int h) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
        return name;
    }

    /** Opens the gallery picker that the activity started, ticks the named files, confirms, hands the result back. */
    public static void pickPhotos(Activity a, String... names) {
        ShadowActivity sa = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Arrays.asList(names).contains(new File(String.valueOf(list.getAdapter().getItem(i))).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        for (TextView b : find(picker.getWindow().getDecorView(), TextView.class)) if (b.getText().toString().startsWith("确定")) b.performClick();
        ShadowActivity sp = Shadows.shadowOf(picker);
        Shadows.shadowOf(a.getApplication()).clearNextStartedActivities(); // the picker's start has been followed
        sa.receiveResult(started.intent, sp.getResultCode(), sp.getResultIntent());
        AppHost.idle();
    }

    public static void grantGallery(Activity a) {
        Shadows.shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Grants the gallery permissions, taps the "+" cell of a nine-photo grid and picks the named photos. */
    public static void addPhotos(Activity a, BGASortableNinePhotoLayout grid, String... names) {
        grantGallery(a);
        frames(50);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        pickPhotos(a, names);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
