/*
 * Hosts one ContentFragment for the Label passed in the intent, using that label's name as the
 * screen title.
 */
package com.calrefen.ci101.home.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.Label;

public class ContentsActivity extends BaseActivity {
    private FrameLayout content;
    private int type;
    private Label label;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        // Falls back to 1 when the caller sends no type.
        type = getIntent().getIntExtra("type",1);
        // The "data" extra must hold a Label, because its name is read on the next line.
        label = (Label)getIntent().getSerializableExtra("data");
        setTitle(label.getLabelName());
        initView();
        // 添加Fragment调用
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The trailing 2 is passed to newInstance unchanged alongside the type and label.
            transaction.add(R.id.content,ContentFragment.newInstance(type,label,2));
            transaction.commit();
        }
        super.defalut();
    }



    private void initView() {
        content = (FrameLayout) findViewById(R.id.content);
    }
}
