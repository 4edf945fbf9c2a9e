/*
 * Draws a row of dots, one per page, at the bottom right of a RelativeLayout parent and marks the
 * current page's dot with the selected drawable. attachView creates the dots from size, and
 * setCurrentItem repaints the existing dots. Calling setCurrentItem before attachView only records
 * the index, which attachView then uses when it creates the dots.
 */
package com.calrefen.ci101.util.ViewPagerBanner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrefen.ci101.R;
import com.calrefen.ci101.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class CirclePageIndicator implements PagerIndicator {


    private int size;
    private List<ImageView> imageViewList =new ArrayList<>();
    private int currentItem = 0;

    public CirclePageIndicator(int size) {
        this.size = size;
    }

    @Override
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        for (int i = 0; i < imageViewList.size(); i++) {
            ImageView imageView = imageViewList.get(i);
            // Only the dot whose index equals currentItem is marked; an out-of-range index leaves
            // every dot normal.
            if (i==this.currentItem) {
                imageView.setImageResource(R.drawable.hcontent_selcet_point);
            } else {
                imageView.setImageResource(R.drawable.hcontent_normai_point);
            }
        }
    }

    @Override
    public void attachView(ViewGroup parent) {
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setGravity(Gravity.RIGHT);
        linearLayout.setPadding(0,0,Tools.dip2px(32),Tools.dip2px(8));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(parent.getContext());
            if (i == currentItem) {
                iv.setImageResource(R.drawable.hcontent_selcet_point);
            } else {
                iv.setImageResource(R.drawable.hcontent_normai_point);
            }
            imageViewList.add(iv);
            linearLayout.addView(iv);

            if (i!=size-1){
                // After addView the dot holds LinearLayout params, which extend
                // MarginLayoutParams; the last dot gets no right margin, so 5 dp gaps appear only
                // between dots.
                ViewGroup.MarginLayoutParams marginLayoutParams= (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
                marginLayoutParams.rightMargin=BannerView.dpToPx(5);
            }
        }

        parent.addView(linearLayout);
        // The cast requires the parent to be a RelativeLayout, which the bottom-right rules below
        // depend on.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.width= RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height= RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin= Tools.dip2px(20);
        linearLayout.setLayoutParams(layoutParams);
        // An alpha of 00 makes the row's background fully transparent, so only the dots are
        // visible over the banner.
        linearLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
    }
}
