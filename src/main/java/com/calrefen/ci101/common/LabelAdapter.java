/*
 * Binds each TypeItem into a label chip. Selected items get white text on the selected background,
 * others grey text on the normal background, and the chip shows the item's label name. Clicks on
 * the text view are registered as child clicks, so the owner's item child click listener receives
 * them and decides what selection changes.
 */
package com.calrefen.ci101.common;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.R;
import com.calrefen.ci101.upload.bean.TypeItem;

import java.util.List;

/**
 * @Description 标签选择adapter
 */
public class LabelAdapter extends BaseQuickAdapter<TypeItem, BaseViewHolder> {
    private Context mContext;

    public LabelAdapter(Context context, List<TypeItem> list) {
        super(R.layout.label_popuwindow_label, list);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TypeItem typeItem) {
        TextView textView = baseViewHolder.getView(R.id.text);
        // Both branches set the color and the background because views are recycled; a chip reused
        // from a selected item would otherwise keep its white style.
        if (typeItem.isSelected) {
            textView.setTextColor(Color.WHITE);
            textView.setBackground(mContext.getResources().getDrawable(R.drawable.label_popuwindow_label_selected));
        } else {
            textView.setBackground(mContext.getResources().getDrawable(R.drawable.label_popuwindow_label_normal));
            textView.setTextColor(mContext.getResources().getColor(R.color.color_929292));
        }
        baseViewHolder.setText(R.id.text, typeItem.label.labelName);
        baseViewHolder.addOnClickListener(R.id.text);
    }
}
