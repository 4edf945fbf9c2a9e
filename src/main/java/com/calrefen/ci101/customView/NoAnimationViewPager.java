/*
 * ViewPager whose one-argument setCurrentItem calls the two-argument form with smooth scrolling
 * off, so those calls switch pages instantly; the two-argument form is unchanged.
 */
package com.calrefen.ci101.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose setCurrentItem(int) jumps without the smooth-scroll animation.
 */
public class NoAnimationViewPager extends ViewPager {

    public NoAnimationViewPager(Context context) {
        super(context);
    }

    public NoAnimationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
