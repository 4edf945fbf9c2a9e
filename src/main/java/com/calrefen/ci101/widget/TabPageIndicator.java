/*
 * Builds one tab view per adapter page inside a horizontal LinearLayout hosted by this scroll
 * view. A listener on the ViewPager keeps the selected index and the live scroll position in
 * fields. onDraw uses those fields to paint the underline and an indicator bar that slides between
 * tabs. setViewPager must be called first, because notifyDataSetChanged reads the pager and
 * setIndicatorMode rebuilds only once a pager is set. Subclasses can wrap each title view through
 * createTab.
 */
package com.calrefen.ci101.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable tab strip bound to a ViewPager: one tab per page named from tabItemList, an underline
 * along the bottom and an indicator bar under the current tab that follows the page scroll.
 * Tapping a tab selects its page; the pager's events are forwarded to setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView {
    public enum IndicatorMode {
        // Tabs share the strip width equally, no scrolling.
        MODE_WEIGHT_NOEXPAND_SAME,
        // Tabs all as wide as the widest, stretched to fill the strip when they are few.
        MODE_NOWEIGHT_EXPAND_SAME
    }

    /**
     * Read only while tabs are rebuilt, so it must be set before setViewPager or setIndicatorMode
     * for its names to show; an entry at index i names page i.
     */
    public List<Label> tabItemList;
    /**
     * Child i of this container is the tab for page i; onMeasure, onDraw and scrollToChild all
     * rely on that order.
     */
    protected final LinearLayout tabsContainer;
    /**
     * Title views in page order, kept apart from the container's children because createTab may
     * wrap them; updateTextColors walks this list.
     */
    private final List<TextView> tabTexts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private IndicatorMode mode = IndicatorMode.MODE_NOWEIGHT_EXPAND_SAME;
    /**
     * currentPosition and positionOffset mirror the pager's latest scroll position for the
     * indicator bar; selected is the settled page that gets the selected text colour.
     */
    private int currentPosition;
    private float positionOffset;
    private int selected;
    /**
     * With a height of 0 the underline draws nothing until setUnderlineHeight is called.
     */
    private int underlineHeight = 0;
    private int underlineColor = Color.TRANSPARENT;
    private int indicatorHeight = Tools.dip2px(2);
    private int indicatorColor = Color.RED;
    private int textColor = Color.GRAY;
    private int textColorSelected = Color.BLACK;
    private int textSize = Tools.sp2px(14);

    public TabPageIndicator(Context context) {
        super(context);
        // Fill-viewport lets the container stretch to this view's width when the tabs are
        // narrower. Without setWillNotDraw(false) this ViewGroup would skip onDraw, and no bars
        // would appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Storing position and offset, then invalidating, makes the bar follow the finger
                // during a swipe before the delegate hears of it.
                currentPosition = position;
                positionOffset = offset;
                invalidate();
                if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Only the text colours change on selection; the bar position comes from
                // onPageScrolled.
                selected = position;
                updateTextColors();
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds all tabs from scratch each call. A null adapter gives a count of 0, leaving no
     * tabs, and onDraw then draws nothing.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabTexts.clear();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Takes the title from tabItemList when it has an entry for this index, otherwise from
            // the adapter; a null title becomes an empty string.
            Label label = tabItemList != null && i < tabItemList.size() ? tabItemList.get(i) : null;
            CharSequence title = label != null ? label.labelName : adapter.getPageTitle(i);
            TextView text = new TextView(getContext());
            text.setText(title == null ? "" : title);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            tabTexts.add(text);
            View tab = createTab(label, text);
            final int position = i;
            // Each lambda captures its own position. The tap moves the pager, whose onPageSelected
            // then recolours the tabs.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tab.setPadding(Tools.dip2px(12), 0, Tools.dip2px(12), 0);
            // Weight mode gives each tab width 0 with weight 1, splitting the strip equally; the
            // other mode wraps content and onMeasure later equalises the widths.
            tabsContainer.addView(tab, mode == IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Syncs the bar and the selected colour with the pager's current page, so they are right
        // before any scroll event arrives.
        currentPosition = selected = pager.getCurrentItem();
        updateTextColors();
        requestLayout();
    }

    // The view for one tab; text is its already filled title.
    protected View createTab(Label label, TextView text) {
        // The base tab is the title view itself; ImgTabPageIndicator overrides this to add an
        // image.
        return text;
    }

    /**
     * Applies the text size as well as the colour, which is why setTextSize reuses this method.
     */
    private void updateTextColors() {
        for (int i = 0; i < tabTexts.size(); i++) {
            TextView text = tabTexts.get(i);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setTextColor(i == selected ? textColorSelected : textColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives this view its measured width, which the equal-width calculation
        // below needs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = tabsContainer.getChildCount();
        // Only the expand mode is equalised here; weight mode already gets equal widths from
        // layout weights, and an empty strip would divide by zero.
        if (mode != IndicatorMode.MODE_NOWEIGHT_EXPAND_SAME || count == 0) {
            return;
        }
        int widest = 0;
        for (int i = 0; i < count; i++) {
            View tab = tabsContainer.getChildAt(i);
            // Measuring with UNSPECIFIED gives each tab its natural width, independent of any
            // width written into its layout params on an earlier pass.
            tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            widest = Math.max(widest, tab.getMeasuredWidth());
        }
        // With 300 px of content width and 4 tabs, a widest tab of 60 gives 75 each, filling the
        // strip; a widest of 100 gives 100 each, so the 400 px total scrolls.
        int width = Math.max(widest, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / count);
        for (int i = 0; i < count; i++) {
            tabsContainer.getChildAt(i).getLayoutParams().width = width;
        }
        // Measures again so the container lays out with the widths just written.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        // Both bars are drawn along this view's bottom edge, and the underline spans the
        // container's full width so it scrolls with the tabs.
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        // Clamping keeps the index valid if the stored position is beyond the current tab count,
        // for example after a rebuild with fewer pages.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // The bar interpolates toward the next tab: current tab at 0..100, next at 100..180 and
        // offset 0.5 give left 50 and right 140.
        if (positionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    // Scrolls so that the tab at position (plus offset px) is centred where possible.
    public void scrollToChild(int position, int offset) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // With tab left 400, tab width 100 and view width 300, the target scroll is 400 - 100 =
        // 300, which puts the tab at 100..200 on screen.
        smoothScrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
    }

    /**
     * The listener receives every pager event only after this strip has updated its own state.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    /**
     * Layout params depend on the mode, so a full rebuild is needed; without a pager only the
     * field changes, and setViewPager applies it later.
     */
    public void setIndicatorMode(IndicatorMode mode) {
        this.mode = mode;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    /**
     * Colour changes reach only tabs that already exist and are reapplied on every rebuild.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTextColors();
    }

    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
        updateTextColors();
    }

    // Size in px.
    public void setTextSize(int textSize) {
        // A new text size changes the tabs' natural widths, so layout must rerun for the expand
        // mode to recompute the equal width.
        this.textSize = textSize;
        updateTextColors();
        requestLayout();
    }
}
