/*
 * A RelativeLayout whose first child is a ViewPager filling it. setData copies the items and
 * installs a new adapter, which asks the holder for a view for each page it builds. The page
 * listener passes each selected position to the current indicator, and each page's clicks pass its
 * position to the click listener. The indicator adds its own views to this layout, next to the
 * pager.
 */
package com.calrefen.ci101.util.ViewPagerBanner;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of holder-built pages with an optional indicator overlay (the indicator adds its
 * views to this RelativeLayout) and a page click listener.
 */
public class BannerView extends RelativeLayout {
    private final ViewPager viewPager;
    /**
     * A copy, so later changes to the caller's list do not change the page count.
     */
    private final List<Object> data = new ArrayList<>();
    private BaseBannerViewHolder<Object> holder;
    private PagerIndicator indicator;
    private OnPageClickListener onPageClickListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added once. It reads the indicator field on each change, so an indicator set later is
        // used.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentItem(position);
                }
            }
        });
    }

    public static int dpToPx(int dp) {
        // Uses system metrics: 8dp at density 3 gives 24px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    // Each page is holder.createView() bound at once, because holders keep only the last view built.
    @SuppressWarnings("unchecked")
    public <T> void setData(List<T> list, BaseBannerViewHolder<T> holder) {
        this.data.clear();
        if (list != null) {
            this.data.addAll(list);
        }
        this.holder = (BaseBannerViewHolder<Object>) holder;
        // A new adapter makes the pager drop old pages and build new ones from the new data.
        viewPager.setAdapter(new BannerAdapter());
    }

    // Replaces any earlier indicator (views are recycled by lists) and shows the current page.
    public void setIndicator(PagerIndicator indicator) {
        // Walks backwards so removals do not shift the children not yet checked. Only the pager is
        // kept.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != viewPager) {
                removeViewAt(i);
            }
        }
        this.indicator = indicator;
        indicator.attachView(this);
        indicator.setCurrentItem(viewPager.getCurrentItem());
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // No pages until a holder is set, even when data exists.
            return holder == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's own view is the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = holder.createView();
            holder.bind(position, data.get(position));
            view.setOnClickListener(v -> {
                if (onPageClickListener != null) {
                    // Reports the position captured when the page was built, which matches the
                    // data because each setData installs a fresh adapter.
                    onPageClickListener.onPageClick(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
