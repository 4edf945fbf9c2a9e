/*
 * Robolectric tests for the diary screens. NoteActivity lists the signed-in user's notes with a
 * count and a search box. EditNoteActivity creates a note or, when opened from a list row, shows
 * it read-only until its edit button switches it to editing. Each test checks the toast, the
 * list's count text and the wallet_note rows the server holds for the user.
 */
package com.calrefen.ci101.users;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.users.view.note.EditNoteActivity;
import com.calrefen.ci101.users.view.note.NoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.calrefen.ci101.users.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /** A new note is written from the diary list, then opened, edited and saved. */
    @Test
    public void writeAndEditNote() throws Exception {
        Users.User me = signIn("13900010701", "日记甲");
        Activity list = open(NoteActivity.class);
        waitText(list, "没有日记");
        list.findViewById(R.id.add).performClick();
        Activity edit = next();
        assertTrue(edit instanceof EditNoteActivity);
        ((EditText) edit.findViewById(R.id.title)).setText("公园散步");
        ((EditText) edit.findViewById(R.id.content)).setText("今天走了五千步");
        // In the new-note screen the edit button saves, followed by a success toast and the screen
        // finishing.
        edit.findViewById(R.id.edit).performClick();
        waitToast("添加成功");
        assertTrue(edit.isFinishing());
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The list reloads on its own after the editor closes and shows the new count.
        waitText(list, "共1篇日记");
        tap(rv, row(rv, 0));
        Activity view = next();
        EditText content = view.findViewById(R.id.content);
        assertEquals("今天走了五千步", content.getText().toString());
        // Opened from a row, the content is disabled. The first tap of edit enables it and
        // relabels the button; the second tap saves and restores the label.
        assertFalse(content.isEnabled());
        view.findViewById(R.id.edit).performClick();
        assertEquals("完成", text(view, R.id.edit));
        content.setText("今天走了八千步");
        view.findViewById(R.id.edit).performClick();
        waitToast("修改成功");
        assertEquals("编辑", text(view, R.id.edit));
        assertEquals("今天走了八千步", rows("wallet_note", me).get(0).get("content"));
        // Saving an opened note updates its row instead of adding one, so the count stays 1.
        assertEquals(1, rows("wallet_note", me).size());
    }

    /** Rule: an empty note is refused by the server. */
    @Test
    public void emptyNoteIsRefused() throws Exception {
        Users.User me = signIn("13900010702", "日记乙");
        Activity edit = open(EditNoteActivity.class);
        // Saving with both title and content empty is refused by the server, and nothing is
        // stored.
        edit.findViewById(R.id.edit).performClick();
        waitToast("添加失败");
        assertTrue(rows("wallet_note", me).isEmpty());
    }

    /** The diary list, its search, deleting one note and deleting a chosen batch. */
    @Test
    public void searchAndDeleteNotes() throws Exception {
        Users.User me = signIn("13900010601", "日记丙");
        // All three notes share one creation time, and the third has an empty title.
        for (String[] n : new String[][]{{"买菜", "青菜两斤"}, {"体检", "下周三空腹"}, {"", "给孙子打电话"}}) {
            AppHost.server.db.insert("wallet_note", Db.row("userid", me.id, "title", n[0], "content", n[1], "createTime", "2024-05-01 08:00:00"));
        }
        Activity list = open(NoteActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitText(list, "共3篇日记");
        // Row 0 is the note with the empty title, and its title view shows its content.
        assertEquals("给孙子打电话", text(row(rv, 0), R.id.title));
        EditText search = list.findViewById(R.id.search);
        search.setText("空腹");
        // The search runs on the IME search action, not on each change of the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitText(list, "共1篇日记");
        assertEquals("体检", text(row(rv, 0), R.id.title));
        // Deleting from a row asks for no confirmation here.
        row(rv, 0).findViewById(R.id.del).performClick();
        waitToast("删除成功");
        assertEquals(2, rows("wallet_note", me).size());
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitText(list, "共2篇日记");
        // edit enters selection mode. chooseAll marks every row, and the del button beside it
        // deletes them all, leaving the empty-list text.
        list.findViewById(R.id.edit).performClick();
        android.view.View chooseAll = list.findViewById(R.id.chooseAll);
        chooseAll.performClick();
        ((android.view.View) chooseAll.getParent()).findViewById(R.id.del).performClick();
        waitText(list, "没有日记");
        assertTrue(rows("wallet_note", me).isEmpty());
    }
}
