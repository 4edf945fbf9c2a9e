/*
 * Wraps a label with a selection flag and a view type that getItemType returns, so a multi-type
 * adapter can choose a layout. ONE and FOUR are the type values defined here.
 */
package com.calrefen.ci101.upload.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrefen.ci101.home.bean.home.Label;

public class TypeItem implements MultiItemEntity {
    public Label label;
    public boolean isSelected;
    public static int ONE = 1;
    public static int FOUR = 4;
    public int type;


    public TypeItem(Label label, boolean isSelected, int type) {
        this.label = label;
        this.isSelected = isSelected;
        this.type = type;
    }

    /**
     * type is left at 0 here, which matches neither ONE nor FOUR.
     */
    public TypeItem(Label label, boolean isSelected) {
        this.label = label;
        this.isSelected = isSelected;
    }


    @Override
    public int getItemType() {
        return type;
    }
}
