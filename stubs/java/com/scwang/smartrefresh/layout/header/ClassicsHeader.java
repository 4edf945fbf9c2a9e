// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the default refresh header (spinner and text).
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsHeader extends ClassicsView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        super(context, new String[]{"下拉可以刷新", "下拉可以刷新", "释放立即刷新", "正在刷新...", ""});
    }
}
