/*
 * Text view subclass that adds no behavior and offers only the Context constructor.
 */
package com.calrefen.ci101.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

public class AllBtnTextView extends AppCompatTextView {
    public AllBtnTextView(Context context) {
        super(context);
    }
}
