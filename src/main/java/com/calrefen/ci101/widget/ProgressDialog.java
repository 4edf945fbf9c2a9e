/*
 * Keeps one shared, non-cancelable progress dialog whose percentage is set by repeated static show
 * calls and cleared by cancle or the back key. The static instance is built on the first show for
 * a live activity and reused until it is dismissed and nulled. After that, the next show builds a
 * new one for the caller's activity. Pressing back also finishes the activity the dialog was built
 * with.
 */
package com.calrefen.ci101.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calrefen.ci101.R;

/**
 * 进度条dialog
 */
public class ProgressDialog extends Dialog implements DialogInterface.OnCancelListener {
    private TasksCompletedView taskView;
    private Context mContext;

    public ProgressDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.progress_dialog);
        mContext = context;
        // The view comes from the progress_dialog layout set just above, so setContentView must
        // run before this lookup.
        taskView = (TasksCompletedView) findViewById(R.id.progressView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Shared by every static call; it stays bound to the activity it was first built with, even if
     * later calls pass another one.
     */
    private static ProgressDialog loadingDialog;

    public static void show(Activity context, long current, long total, boolean isFinish) {
        // A dialog window cannot be shown on an activity that is gone or closing, so such calls
        // are ignored.
        if (context == null || context.isDestroyed() || context.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        if (loadingDialog.taskView == null) {
            return;
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        if (isFinish) {
            loadingDialog.taskView.setProgress(100);
        } else {
            // The float cast keeps the division from truncating to 0; e.g. current 50 and total
            // 200 give 0.25 * 100 = 25. A total of 0 gives a non-finite float, which the int cast
            // turns into 0 or Integer.MAX_VALUE.
            loadingDialog.taskView.setProgress((int) ((float) current / total * 100));
        }
    }

    public static void cancle() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling lets the next show create a fresh dialog instead of reusing a dismissed one.
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancel();
        // Clears the shared slot only if it still points at this dialog.
        if (loadingDialog == this) {
            loadingDialog = null;
        }
        ((Activity) mContext).finish();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }
}
