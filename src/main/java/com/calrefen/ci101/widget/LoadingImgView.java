/*
 * Draws the normal image first. Then, only while the stored fraction is strictly between 0 and 1,
 * it draws a translucent black band over the top part still to go and a centred whole-number
 * percentage. setPer clamps the value and requests a redraw, and onDraw only reads it.
 */
package com.calrefen.ci101.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrefen.ci101.util.Tools;

/**
 * ImageView that shows upload progress: while 0 < per < 1 the part not yet uploaded (from the top)
 * is shaded and the percentage is drawn in the middle.
 */
public class LoadingImgView extends ImageView {
    private final Paint shade = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float per;

    public LoadingImgView(Context context) {
        this(context, null);
    }

    public LoadingImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shade.setColor(Color.argb(150, 0, 0, 0));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(Tools.sp2px(14));
    }

    // Fraction uploaded, 0..1.
    public void setPer(float per) {
        // NaN becomes 0 and other values are clamped to 0..1: 1.4 gives 1 and -0.2 gives 0, and
        // both hide the overlay in onDraw.
        this.per = Float.isNaN(per) ? 0 : Math.max(0, Math.min(1, per));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (per <= 0 || per >= 1) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // The band shrinks as progress grows: with per 0.25 on a 200 px tall view it covers y 0 to
        // 150.
        canvas.drawRect(0, 0, w, h * (1 - per), shade);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs' vertical centre sits at h/2.
        float y = h / 2f - (text.descent() + text.ascent()) / 2;
        // The cast truncates, so 0.999 shows 99% and the label never reaches 100 while the overlay
        // is visible.
        canvas.drawText((int) (per * 100) + "%", w / 2f, y, text);
    }
}
