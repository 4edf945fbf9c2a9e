// Stand-in for SmartRefreshLayout 1.x (not served by any registry): a row with a spinner and a state text, the base
// of ClassicsHeader and ClassicsFooter.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshComponent;

/**
 * Shows the subclass's text for each state and the spinner only while WORKING; unlike
 * SmartRefreshLayout's classic views, no pull arrow is drawn.
 */
public abstract class ClassicsView extends LinearLayout implements RefreshComponent {
    protected final ProgressBar mProgress;
    protected final TextView mText;
    private final String[] mStateTexts;

    protected ClassicsView(Context context, String[] stateTexts) {
        super(context);
        mStateTexts = stateTexts;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = dp(20);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        addView(mProgress, new LayoutParams(size, size));
        mText = new TextView(context);
        mText.setPadding(dp(10), 0, 0, 0);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(NONE);
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setState(int state) {
        mText.setText(mStateTexts[state]);
        mProgress.setVisibility(state == WORKING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setColors(int background, int foreground) {
        setBackgroundColor(background);
        mText.setTextColor(foreground);
    }
}
