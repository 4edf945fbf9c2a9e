package com.calrefen.ci101.widget;

import android.view.View;

/**
 * The app's popup window; everything used beyond construction is the framework's.
 */
public class PopupWindow extends android.widget.PopupWindow {

    public PopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
