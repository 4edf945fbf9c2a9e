/*
 * Paints the view's text in a vertical two-color linear gradient that spans the view height.
 * super.onDraw is not called, so the text is drawn only here, as one line centered on its measured
 * bounds, regardless of gravity or padding.
 */
package com.calrefen.ci101.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 竖直渐变色的文字控件
 */

public class GradientTextView extends AppCompatTextView {
    private int mViewHeight = 0;
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private Rect mTextBound = new Rect();

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mViewHeight = this.getMeasuredHeight();
        mPaint = this.getPaint();// 获取文字画笔
        String mTipText = this.getText().toString();
        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);// 获取文本宽度
        // 创建线性渐变
        mLinearGradient = new LinearGradient(0, 0, 0, mViewHeight, Color.parseColor("#ff6600"), Color.parseColor("#ff0000"), Shader.TileMode.REPEAT);
        mPaint.setShader(mLinearGradient);
        // Centers by the text bounds. A width of 200 and a text width of 80 give x 60; a height of
        // 40 and a bound height of 20 put the baseline at 30.
        canvas.drawText(mTipText, this.getMeasuredWidth() / 2 - mTextBound.width() / 2,
                this.getMeasuredHeight() / 2 + mTextBound.height() / 2, mPaint);

    }
}
