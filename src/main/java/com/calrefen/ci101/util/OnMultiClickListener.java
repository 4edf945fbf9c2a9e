/*
 * Runs onMutiClick only when at least 2000 ms have passed since the last accepted click.
 */
package com.calrefen.ci101.util;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {
    /**
     * Static, so one timestamp is shared by every instance on every view.
     */
    private static long lastcliktime = 0;
    private static final int mincliktime = 2000;

    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        if (current - lastcliktime >= mincliktime) {
            lastcliktime = current;
            // 进行点击事件后的逻辑操作
            onMutiClick(v);
        }
    }

    public abstract void onMutiClick(View v);
}
