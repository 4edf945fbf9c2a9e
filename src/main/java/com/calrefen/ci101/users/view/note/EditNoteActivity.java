/*
 * Lets the user create a new note or view and then edit an existing one, and sends either change
 * to the server through NoteRemote.addNote. onCreate reads the "type" extra before setData,
 * because setData uses it to pick the mode: 0 starts with empty editable fields, and 1 fills the
 * fields from the serialized "data" Note and locks them. The edit button's click handler either
 * unlocks the fields or calls addNote. On success addNote posts an EventBus message so that a
 * subscribed list screen can reload.
 */
package com.calrefen.ci101.users.view.note;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.users.bean.Note;
import com.calrefen.ci101.users.data.NoteRemote;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditNoteActivity extends BaseActivity {
    private TextView edit;
    private EditText title,content;
    /**
     * 0 means a new note and 1 means an existing note passed in the intent; the button handler,
     * the request fields and the result messages all branch on this value.
     */
    private int type = 0;
    private Note note;
    /**
     * Only used when type is 1: false while the fields are read-only, true once the first tap has
     * unlocked them for editing.
     */
    private boolean editStatus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        setStatus();
        initView();
        type = getIntent().getIntExtra("type",0);
        setData();
        defalut();
    }
    private void setData(){
        // Existing-note mode shows the stored values but disables both fields, so a first tap of
        // the button is needed before anything can be typed.
        if(type==1){
            edit.setText("编辑");
            note = (Note) getIntent().getSerializableExtra("data");
            title.setText(note.title);
            content.setText(note.content);
            title.setEnabled(false);
            content.setEnabled(false);

        }
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==1){
                    // A second tap, made while unlocked, copies the edited text back into the same
                    // Note object and saves it; the first tap only unlocks the fields.
                    if(editStatus){
                        note.content = content.getText().toString();
                        note.title =title.getText().toString();
                        addNote();
                    }else{
                        editStatus = true;
                        content.setEnabled(true);
                        title.setEnabled(true);
                        edit.setText("完成");
                    }
                }else{
                    // In new-note mode each tap builds a fresh Note, so a failed add can be
                    // retried without old values carrying over.
                    note = new Note();
                    note.content = content.getText().toString();
                    note.title =title.getText().toString();
                    addNote();
                }
            }
        });
    }

    /**
     * Creates and updates go through the same remote call; the server can tell them apart only by
     * whether an "id" field is present, and that field is added only when type is 1.
     */
    private void addNote() {
        Map<String, String> map = new HashMap<>();
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("title", note.title);
        map.put("content", note.content);
        if(type==1){
            map.put("id", note.id+"");
        }

        new NoteRemote().addNote(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    // The list screen registers for EventMessage and reloads on any of them, so
                    // this post is what refreshes the list after a save.
                    EventBus.getDefault().post(new EventMessage(EventConstant.NOTECHANGE,true));
                    if(type==0){
                        shortMsg("添加成功");
                        hintKeyBoard();
                        finish();
                    }else{
                        shortMsg("修改成功");
                        edit.setText("编辑");
                        title.setEnabled(false);
                        content.setEnabled(false);
                        editStatus = false;
                    }

                } else {
                    if(type==0){
                        shortMsg("添加失败");
                    }else{
                        shortMsg("修改失败");
                    }

                }
                return false;
            }
        });
    }
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive()&&getCurrentFocus()!=null){
            if (getCurrentFocus().getWindowToken()!=null) {
                //拿到view的token 不为空
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
            }
        }
    }
    private void initView(){
        edit = findViewById(R.id.edit);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
    }
}
