/*
 * Keeps one modal loading dialog in the static loadingDialog. show builds it on first use for a
 * live activity and after that only replaces its text. cancle dismisses the dialog and clears the
 * field, so the next show builds a new one. A back press closes the dialog and finishes the owning
 * activity.
 */
package com.calrefen.ci101.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrefen.ci101.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener {
    /**
     * 单例
     */
    public static LoadingDialog loadingDialog;
    /**
     * Static so that show can change the message of the existing instance; each new instance
     * overwrites it.
     */
    private static TextView textView;
    public Context mContext;

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.loadingdialog);
        mContext = context;
        ImageView img = findViewById(R.id.img);
        Animation badgeAnim =
                AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        img.startAnimation(badgeAnim);
        textView = findViewById(R.id.text);
        if (msg != null) {
            textView.setText(msg);
        }
        setCanceledOnTouchOutside(false);
        // Touching outside and the default back handling do not close it; only cancle or the
        // onBackPressed override below do.
        setCancelable(false);
    }

    public static void show(Activity activity) {
        if (activity != null && (!activity.isDestroyed()) && (!activity.isFinishing())) {
            show(activity, null);
        }
    }

    public static void show(Activity activity, String msg) {
        if (activity != null && (!activity.isDestroyed()) && (!activity.isFinishing())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity, msg);
            } else if (msg != null) {
                textView.setText(msg);
            }
            loadingDialog.show();
        }
    }

    public static void cancle() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancel();
        // The shared field is cleared only while it still points at this instance, so the next
        // show creates a fresh dialog.
        if (loadingDialog == this) {
            loadingDialog = null;
        }
        ((Activity) mContext).finish();
    }
}
