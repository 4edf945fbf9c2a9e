/*
 * Robolectric tests drive the medical-record and private-photo screens against the in-process
 * server that AppHost runs, checking both the screens and the server's "wallet_physical" rows.
 * Each test signs in a fresh session, seeds rows straight into the server's database where needed,
 * and opens the screens through AppHost. The upload helper is shared by both upload flows: enter
 * text, pick two gallery pictures, submit, then wait for the success toast. Kind "1" rows are the
 * medical records and kind "2" rows the private photos, which is why the photo list must leave the
 * seeded kind "1" row out.
 */
package com.calrefen.ci101.users;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.users.view.MedicalRecordActivity;
import com.calrefen.ci101.users.view.MedicalRecordDetailActivity;
import com.calrefen.ci101.users.view.UpLoadMedicalRecordActivity;
import com.calrefen.ci101.users.view.photo.AddPhotoActivity;
import com.calrefen.ci101.users.view.photo.MyPhotoActivity;
import com.calrefen.ci101.users.view.photo.PhotoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.calrefen.ci101.users.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Gives the current user's rows of one kind, read back from the server's table; the list is
     * empty when nothing was stored, so a later get(0) fails at once with an index error.
     */
    private static List<Map<String, Object>> stored(Users.User u, String kind) {
        return rows("wallet_physical", u).stream().filter(p -> kind.equals(p.get("kind"))).collect(Collectors.toList());
    }

    // Fills the upload screen: text, then pictures through the gallery picker, then submit.
    private static void upload(Activity up, String text, String pictures) throws Exception {
        View commit = up.findViewById(R.id.commit);
        EditText content = up.findViewById(R.id.content);
        // This short text alone must leave submit disabled; only the longer text given by the
        // caller enables it.
        content.setText("血压");
        assertFalse(commit.isEnabled());
        content.setText(text);
        assertTrue(commit.isEnabled());
        // Writes prefix0.jpg and prefix1.jpg, each holding the text "picture " plus its name,
        // which uploadMedicalRecord reads back from the server.
        gallery(pictures, 2);
        RecyclerView photos = up.findViewById(R.id.snpl_moment_add_photos);
        // Position 0 of the photo grid is the add tile; clicking it starts the picker that pick
        // then answers.
        row(photos, 0).performClick();
        pick(up, pictures);
        // Three items means the two picked photos plus the add tile.
        waitFor("two photos", () -> count(photos) == 3);
        commit.performClick();
        waitToast("添加成功");
        assertTrue(up.isFinishing());
    }

    /** A medical record with two photos is uploaded from the records screen's header. */
    @Test
    public void uploadMedicalRecord() throws Exception {
        Users.User me = signIn("13900010901", "档案甲");
        Activity list = open(MedicalRecordActivity.class);
        // The upload entry in the header is hidden until the screen has loaded, so tapping it
        // earlier would do nothing.
        waitFor("upload entry", () -> list.findViewById(R.id.upload).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.upload).performClick();
        Activity up = next();
        assertTrue(up instanceof UpLoadMedicalRecordActivity);
        upload(up, "五月体检：血压正常", "exam");
        Map<String, Object> rec = stored(me, "1").get(0);
        assertEquals("五月体检：血压正常", rec.get("content"));
        // The address field holds the photo URLs joined by ';', so two pictures give two parts.
        String[] urls = String.valueOf(rec.get("address")).split(";");
        assertEquals(2, urls.length);
        // Fetching the first URL returns the uploaded bytes; gallery wrote "picture exam0" into
        // that file, so this prefix shows the content itself reached the server.
        try (java.util.Scanner sc = new java.util.Scanner(new java.net.URL(urls[0]).openStream(), "UTF-8")) {
            assertTrue(sc.nextLine().startsWith("picture exam"));
        }
    }

    /** The records list, one record's photos, and deleting it from there. */
    @Test
    public void viewAndDeleteMedicalRecord() throws Exception {
        Users.User me = signIn("13900010801", "档案乙");
        String u = AppHost.server.url() + "files/";
        AppHost.server.db.insert("wallet_physical", Db.row("userid", me.id, "kind", "1", "content", "血糖偏高", "address",
                u + "a.jpg;" + u + "b.jpg", "orimap", u + "a.jpg;" + u + "b.jpg", "createTime", "2024-05-03 09:30:00"));
        Activity list = open(MedicalRecordActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Two items are the header plus the one seeded record, so the record sits at adapter
        // position 1.
        waitFor("a record", () -> count(rv) == 2);
        View item = row(rv, 1);
        assertEquals("血糖偏高", text(item, R.id.content));
        assertEquals("5月3日", text(item, R.id.time));
        // The second picture is tapped, so the detail opens on it and shows "2/2".
        item.findViewById(R.id.two_image2).performClick();
        Intent open = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        Activity detail = AppHost.open(open);
        assertTrue(detail instanceof MedicalRecordDetailActivity);
        assertEquals("2/2", text(detail, R.id.hint));
        detail.findViewById(R.id.del).performClick();
        waitToast("删除成功");
        assertTrue(stored(me, "1").isEmpty());
        // Robolectric does not deliver results by itself; handing the detail's result back lets
        // the list reload, leaving only the header (count 1).
        Shadows.shadowOf(list).receiveResult(open, Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
        waitFor("empty list", () -> count(rv) == 1);
    }

    /** Private photos are added, listed apart from medical records, viewed and deleted. */
    @Test
    public void privatePhotos() throws Exception {
        Users.User me = signIn("13900011001", "私照甲");
        // A medical record with empty addresses belongs to the same user, so the photo list must
        // skip it and show only its header.
        AppHost.server.db.insert("wallet_physical", Db.row("userid", me.id, "kind", "1", "content", "别的档案", "address", "",
                "orimap", "", "createTime", "2024-05-01 09:30:00"));
        Activity list = open(MyPhotoActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor("empty list", () -> count(rv) == 1 && list.findViewById(R.id.upload).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.upload).performClick();
        Activity add = next();
        assertTrue(add instanceof AddPhotoActivity);
        upload(add, "老伴的生日照片", "birthday");
        assertEquals(1, stored(me, "2").size());
        // A new photo screen is opened so it loads the record just added.
        Activity again = open(MyPhotoActivity.class);
        RecyclerView rv2 = again.findViewById(R.id.recyclerView);
        waitFor("one photo record", () -> count(rv2) == 2);
        View item = row(rv2, 1);
        assertEquals("老伴的生日照片", text(item, R.id.content));
        // Tapping the first picture opens the detail on it, hence "1/2".
        item.findViewById(R.id.two_image1).performClick();
        Intent open = Shadows.shadowOf(again).getNextStartedActivityForResult().intent;
        Activity detail = AppHost.open(open);
        assertTrue(detail instanceof PhotoDetailActivity);
        assertEquals("1/2", text(detail, R.id.hint));
        detail.findViewById(R.id.del).performClick();
        waitToast("删除成功");
        assertTrue(stored(me, "2").isEmpty());
        // Deleting the photo record must leave the seeded medical record untouched.
        assertEquals(1, stored(me, "1").size());
    }
}
