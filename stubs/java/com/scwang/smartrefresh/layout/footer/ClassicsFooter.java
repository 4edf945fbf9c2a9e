// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the default load-more footer (spinner and text).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsFooter extends ClassicsView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context, new String[]{"上拉加载更多", "上拉加载更多", "释放立即加载", "正在加载...", "没有更多数据了"});
    }

    // size in dp of the spinner
    public ClassicsFooter setDrawableSize(float size) {
        mProgress.getLayoutParams().width = dp(size);
        mProgress.getLayoutParams().height = dp(size);
        mProgress.requestLayout();
        return this;
    }
}
