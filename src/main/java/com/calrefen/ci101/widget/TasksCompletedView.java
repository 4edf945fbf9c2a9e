/*
 * Draws a faint grey full circle with an accent-coloured arc over it, starting at the top and
 * sweeping clockwise in proportion to the progress. Both sit in the largest centred square, and
 * the number is drawn in the middle. setProgress clamps the value and requests a redraw, and
 * onDraw only reads it.
 */
package com.calrefen.ci101.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calrefen.ci101.util.Tools;

/**
 * Circular progress ring with the percentage in the middle.
 */
public class TasksCompletedView extends View {
    /**
     * The same accent colour is used for the progress arc and the percentage text.
     */
    private static final int ACCENT = Color.parseColor("#ff3f00");
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int strokeWidth = Tools.dip2px(5);
    private int progress;

    public TasksCompletedView(Context context) {
        this(context, null);
    }

    public TasksCompletedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TasksCompletedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(strokeWidth);
        ring.setStrokeCap(Paint.Cap.ROUND);
        text.setColor(ACCENT);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(Tools.sp2px(16));
    }

    // Percentage 0..100.
    public void setProgress(int progress) {
        // Values outside 0..100 are clamped: 150 gives 100 and -5 gives 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float half = strokeWidth / 2f;
        // The oval is inset by half the stroke so the stroke stays inside the view: a 200x100 view
        // with a 10 px stroke gives an oval from (55,5) to (145,95).
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        ring.setColor(Color.argb(60, 128, 128, 128));
        canvas.drawArc(oval, 0, 360, false, ring);
        ring.setColor(ACCENT);
        // A start angle of -90 is twelve o'clock, and the arc sweeps clockwise; progress 25 sweeps
        // 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ring);
        // Shifts the baseline by half of descent plus ascent so the text is vertically centred on
        // the view's middle.
        float y = getHeight() / 2f - (text.descent() + text.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, y, text);
    }
}
