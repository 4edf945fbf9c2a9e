/*
 * Shows a fixed confirmation layout titled for a successful comment; its only button finishes the
 * activity, and it reads no extras and sends no request.
 */
package com.calrefen.ci101.shop;

import android.os.Bundle;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;

/**
 * Confirmation shown after GoodsCommentActivity posted an order's comments.
 */
public class AddCommentSucActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment_suc);
        findViewById(R.id.commit).setOnClickListener(v -> finish());
        setTitle("评论成功");
        super.defalut();
    }
}
