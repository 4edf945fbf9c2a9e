/*
 * Shows a text screen: it inflates its layout, binds the content view and runs the inherited
 * defalut() setup. It then fills the text and the title from the intent's "content" and "name"
 * extras.
 */
package com.calrefen.ci101.users.view.official;

import android.os.Bundle;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;

public class InforActivity extends BaseActivity {
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infor);
        initView();
        defalut();
        content.setText(getIntent().getStringExtra("content"));
        setTitle(getIntent().getStringExtra("name"));
    }

    private void initView() {
        content = findViewById(R.id.content);
    }

}
