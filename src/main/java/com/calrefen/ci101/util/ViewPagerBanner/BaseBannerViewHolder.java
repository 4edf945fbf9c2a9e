/*
 * Contract for banner pages: createView builds a page view once, and bind fills it with one item.
 */
package com.calrefen.ci101.util.ViewPagerBanner;

import android.view.View;

public interface BaseBannerViewHolder<T> {
    View createView();

    void bind(int position, T data);
}
