/*
 * Plain Dialog subclass that only passes its context to Dialog.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.content.Context;

public class SingleChooseDialog extends Dialog {
    public SingleChooseDialog(Context context) {
        super(context);
    }
}
