/*
 * Contract for page indicators: attach to a container, then follow the selected page.
 */
package com.calrefen.ci101.util.ViewPagerBanner;

import android.view.ViewGroup;

/**
 * 指示器统一接口
 */

public interface PagerIndicator {
    void attachView(ViewGroup view);
    void setCurrentItem(int position);
}
