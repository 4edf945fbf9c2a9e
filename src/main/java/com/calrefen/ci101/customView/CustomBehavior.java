/*
 * Adjusts AppBarLayout dragging under a CoordinatorLayout by putting its own OverScroller into a
 * private field of a superclass two levels up, so that it can stop a running fling when a nested
 * scroll begins. The swap happens only in the attribute-taking constructor, the one used when the
 * behavior is declared in XML.
 */
package com.calrefen.ci101.customView;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * 用于更改顶部横幅AppbarLayout的滑动行为。
 * <p>
 * 用自己创建的OverScroller替换掉父类内部的OverScroller，
 * 以便在嵌套预滑动时终止正在进行的惯性滑动。
 */

public class CustomBehavior extends AppBarLayout.Behavior {
    private OverScroller mScroller;

    /**
     * Leaves mScroller null, so onNestedPreScroll never aborts a fling for an instance built this
     * way.
     */
    public CustomBehavior() {
        super();
    }

    public CustomBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getParentScroller(context);
    }

    private void getParentScroller(Context context) {
        if (mScroller != null) {
            return;
        }
        mScroller = new OverScroller(context);
        try {
            //获取到了这次要更换的mScroller的具体位置
            Field field = this.getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, mScroller);                                       //替换掉AppbarBehavior的mScroller
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // computeScrollOffset is true while an animation is still running; stopping it first keeps
        // the fling from fighting the scroll the parent is about to apply.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            mScroller.abortAnimation();
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        ev.getActionMasked();

        return super.onTouchEvent(parent, child, ev);
    }

}
