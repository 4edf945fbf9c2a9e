/*
 * A custom View that reads one styleable string attribute into mTime at construction and adds no
 * drawing of its own.
 */
package com.calrefen.ci101.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.calrefen.ci101.R;

public class MyTextView extends View {
    String mTime;

    public MyTextView(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }

    public MyTextView(Context context, AttributeSet attributeSet, int defstyle){
        super(context,attributeSet,defstyle);

        // 加载我们的自定义属性
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.MyTextView, defstyle, 0
        );
        // Index 0 is the first attribute in the MyTextView styleable; getString returns null when
        // the attribute is unset.
        mTime = a.getString(0); //获取我们声明的属性对应的值
        a.recycle();
    }

}
