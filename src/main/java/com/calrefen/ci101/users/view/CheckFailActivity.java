/*
 * Shows why a submitted dating or advertisement post failed review and lets the user submit it
 * again. onCreate reads the reason and a type code from the launching intent, binds the views,
 * then wires the resubmit button, whose target screen depends on that type.
 */
package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.advertisement.view.AddAdverActivity;
import com.calrefen.ci101.dating.view.AddDatingActivity;

public class CheckFailActivity extends BaseActivity {

    private TextView reson;
    /**
     * Fallback reason for when the intent has no "reson" extra, so a missing extra shows this text
     * rather than "null".
     */
    private String resonStr = "暂无";
    private TextView readd;
    private int type;//2交友,3广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_fail);
        String extraReson = getIntent().getStringExtra("reson");
        if (extraReson != null) {
            resonStr = extraReson;
        }
        type = getIntent().getIntExtra("type", 0);
        // initView must run before initData, because initData uses reson and readd.
        initView();
        initData();
        setTitle("发布结果");
        defalut();
    }

    private void initData() {
        reson.setText("审核失败原因：" + resonStr);
        readd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 opens the dating editor and type 3 the advertisement editor, finishing
                // this screen so Back skips it; any other type, including the default 0, makes the
                // click do nothing.
                if (type == 2) {
                    Intent intent = new Intent(getContext(), AddDatingActivity.class);
                    startActivity(intent);
                    finish();
                } else if (type == 3) {
                    Intent intent = new Intent(getContext(), AddAdverActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void initView() {
        reson = (TextView) findViewById(R.id.reson);
        readd = (TextView) findViewById(R.id.readd);
    }
}
