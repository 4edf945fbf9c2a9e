/*
 * A ViewPager inside this FrameLayout shows image cards, and a page transformer shrinks the cards
 * that are away from the centre. start() installs an adapter that repeats the list LOOP times and
 * jumps to the middle of that range, so the user can swipe both ways. Auto-play runs on a
 * main-looper Handler. schedule() re-arms it only while play is on, start() has run, there are at
 * least two items and the view is attached. Touch, attach and detach events call schedule() or
 * cancel the pending step.
 */
package com.calrefen.ci101.common.cardbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrefen.ci101.common.cardbanner.imageloader.CardImageLoader;
import com.calrefen.ci101.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Card-style carousel: the current card is centred with its neighbours peeking at the sides and
 * scaled down. Loops endlessly and can auto-play; touching pauses auto-play.
 */
public class CardBanner extends FrameLayout {
    // Pages per item in the looping adapter.
    private static final int LOOP = 1000;
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageData> datas = new ArrayList<>();
    private CardImageLoader cardImageLoader;
    private OnItemClickListener onItemClickListener;
    private boolean play;
    private boolean started;
    private int delayTime = 3000;
    /**
     * Each step moves one page with animation and re-arms itself through schedule, so steps
     * continue until one of the conditions there fails.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            schedule();
        }
    };

    public CardBanner(Context context) {
        this(context, null);
    }

    public CardBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        viewPager = new ViewPager(context);
        viewPager.setClipChildren(false);
        // Two pages are kept on each side, so the peeking neighbours are already built.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(Tools.dip2px(context, 8));
        viewPager.setPageTransformer(false, (page, position) -> {
            // The scale goes from 1.0 for the centred page down to 0.9 at one page away or more;
            // position 0.5 gives 0.95.
            float scale = 0.9f + 0.1f * (1 - Math.min(1f, Math.abs(position)));
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 30 dp side margins make room for the neighbours, which can draw outside the pager
        // because clipping is off both here and in the pager.
        params.leftMargin = params.rightMargin = Tools.dip2px(context, 30);
        addView(viewPager, params);
    }

    public CardBanner setDatas(List<ImageData> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        return this;
    }

    public CardBanner setCardImageLoader(CardImageLoader cardImageLoader) {
        this.cardImageLoader = cardImageLoader;
        return this;
    }

    public CardBanner setPlay(boolean play) {
        this.play = play;
        return this;
    }

    // Auto-play interval in ms; applies from the next step.
    public CardBanner setDelayTime(int delayTime) {
        // A zero or negative interval falls back to 3000 ms. Once started, the pending step is
        // cancelled and posted again with the new delay.
        this.delayTime = delayTime > 0 ? delayTime : 3000;
        if (started) {
            schedule();
        }
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // (Re)builds the pages from the current list, starting on its first item.
    public CardBanner start() {
        started = true;
        viewPager.setAdapter(new CardAdapter());
        if (datas.size() > 1) {
            // The pager starts mid-range at a multiple of the list size, so the first item shows;
            // 4 items give 4000 pages and a start at 2000, which is index 0.
            viewPager.setCurrentItem(datas.size() * (LOOP / 2), false);
        }
        schedule();
        return this;
    }

    private void schedule() {
        // Removing first keeps at most one step pending, however often this method is called.
        handler.removeCallbacks(autoPlay);
        if (play && started && datas.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(autoPlay, delayTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger down cancels the pending step, and lifting or cancelling re-arms it with a full
        // interval.
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(autoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels the step so nothing is posted for a view that is gone; reattaching
        // re-arms it.
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    public interface OnItemClickListener {
        void onItem(int position);
    }

    private class CardAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A single item, or none, is not repeated, so it cannot be swiped.
            return datas.size() > 1 ? datas.size() * LOOP : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The repeated page is mapped back to the list, so the click listener gets the item's
            // real index.
            final int index = position % datas.size();
            CardView card = new CardView(container.getContext());
            card.setRadius(Tools.dip2px(container.getContext(), 8));
            card.setCardElevation(Tools.dip2px(container.getContext(), 3));
            card.setUseCompatPadding(true);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (cardImageLoader != null) {
                cardImageLoader.load(container.getContext(), imageView, datas.get(index).address);
            }
            card.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItem(index);
                }
            });
            container.addView(card);
            return card;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
