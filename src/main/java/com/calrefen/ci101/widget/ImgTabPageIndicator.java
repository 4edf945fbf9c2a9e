/*
 * Wraps each tab that has a label with a non-empty address in a vertical layout, with a
 * Glide-loaded image above the title text. Other tabs keep the parent's plain text view. The
 * parent calls createTab for every page while rebuilding its tabs, so the click listener and
 * padding it applies afterwards land on the wrapper returned here.
 */
package com.calrefen.ci101.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.util.Tools;

/**
 * TabPageIndicator whose tabs show the label's image (Label.address) above its name.
 */
public class ImgTabPageIndicator extends TabPageIndicator {

    public ImgTabPageIndicator(Context context) {
        super(context);
    }

    @Override
    protected View createTab(Label label, TextView text) {
        // A null label happens when tabItemList is missing or shorter than the adapter's page
        // count; returning the text unchanged keeps the base tab.
        if (label == null || TextUtils.isEmpty(label.address)) {
            return text;
        }
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(getContext());
        // One pixel size, converted from 24 dp, sets both the ImageView bounds and the Glide
        // override, so the bitmap is decoded at the size it is shown.
        int size = Tools.dip2px(24);
        tab.addView(image, new LinearLayout.LayoutParams(size, size));
        // The text is added after the image, so in the vertical layout it sits below the picture.
        tab.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Glide.with(getContext()).load(label.address).apply(new RequestOptions().override(size, size).centerInside()).into(image);
        return tab;
    }
}
