/*
 * Empty DialogFragment whose two constructors do nothing, ignoring the Context argument.
 */
package com.calrefen.ci101.customView;

import android.app.DialogFragment;
import android.content.Context;

public class ProgressDialog extends DialogFragment {

    public ProgressDialog(Context context) {
    }

    public ProgressDialog() {
    }
}
