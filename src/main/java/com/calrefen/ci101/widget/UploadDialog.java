package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calrefen.ci101.R;

/**
 * Bottom dialog choosing what to publish: photos (R.id.choosePhoto) or a video (R.id.chooseVideo).
 * All buttons, cancel included, report to the caller's listener, which cancels the dialog.
 */
public class UploadDialog extends Dialog {
    private final Context mContext;
    private final View rootView;

    public UploadDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.transparentFrameWindowStyle);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.upload_dialog, null);
        rootView.findViewById(R.id.choosePhoto).setOnClickListener(listener);
        rootView.findViewById(R.id.chooseVideo).setOnClickListener(listener);
        rootView.findViewById(R.id.dialog_back).setOnClickListener(listener);
    }

    // Shows the dialog full width at the bottom of the screen.
    public void showDialog() {
        setContentView(rootView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = mContext.getResources().getDisplayMetrics().heightPixels;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        onWindowAttributesChanged(wl);
        setCanceledOnTouchOutside(true);
        show();
    }
}
