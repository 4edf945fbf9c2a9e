/*
 * Screen for leaving a comment on a dating entry. It reads the entry id from the launching Intent
 * and shows a running character count while the user types. The commit button is enabled only once
 * the trimmed text has at least five characters. Commit posts the token, entry id and text through
 * DatingRemote.saveComment, and the server's suc flag decides between a success dialog and an
 * error toast.
 */
package com.calrefen.ci101.dating.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.dating.data.DatingRemote;
import com.calrefen.ci101.util.ContextUtil;

import java.util.HashMap;
import java.util.Map;

public class AddMessageActivity extends BaseActivity {
    private TextView commit;
    private EditText content;
    private TextView textHint;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        // If the "id" extra is missing, id stays null and is put into the request params as mId
        // unchanged.
        id = getIntent().getStringExtra("id");
        initView();
        setTitle("给TA留言");
        super.defalut();
    }

    private void initView() {
        commit = (TextView) findViewById(R.id.commit);
        content = (EditText) findViewById(R.id.content);
        textHint = (TextView) findViewById(R.id.textHint);

        //编辑监听
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses the raw text, spaces included. For example, "  abc  " shows
                // 7/800, while updateCommit trims it to 3 and keeps commit disabled.
                textHint.setText(s.length()+"/800");
                //效验输入的内容
                updateCommit();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> params = new HashMap<>();
                params.put("token", ContextUtil.getToken());
                params.put("mId",id);
                params.put("content", content.getText().toString().trim());
                new DatingRemote().saveComment(params, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult result) {
                        // Only result.suc picks the branch, and neither branch shows the server's
                        // own message to the user.
                        if(result.suc){
                            showToastDialog("添加留言成功",true);
                        }else{
                            shortErrMsg("添加失败，请稍后重试");
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * 效验数据的合法性
     */
    private void updateCommit() {
        // Commit keeps its layout state until the first edit. Length is counted after trimming,
        // matching the content that is posted.
        boolean inputValid = content.getText().toString().trim().length() >= 5;
        // For example, "abcd" leaves commit disabled and "abcde" enables it. " abcd " stays
        // disabled, because trimming cuts it to four characters.
        if (inputValid) {
            commit.setEnabled(true);
        } else {
            commit.setEnabled(false);
        }
    }
}
