// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the part shared by refresh headers and footers
// (shown state and colours), driven by SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshComponent {
    int NONE = 0, PULL = 1, RELEASE = 2, WORKING = 3, NO_MORE = 4;

    default void setState(int state) {
    }

    default void setColors(int background, int foreground) {
    }
}
