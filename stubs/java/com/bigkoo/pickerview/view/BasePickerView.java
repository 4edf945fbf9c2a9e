// Stand-in for Android-PickerView (not served by any registry): a bottom dialog with cancel, title and confirm
// above a row of wheels; the subclasses fill the wheels and report the choice on confirm.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context mContext;
    protected final LinearLayout mWheels;
    private final TextView mTitle;
    private final Dialog mDialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        mContext = options.context;
        int pad = dp(12);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xfff5f5f5);
        // The cancel and confirm labels are fixed in this stub, while the library takes them from
        // the builder's setCancelText and setSubmitText.
        TextView cancel = button("取消", options.cancelColor, pad);
        mTitle = button(options.title, options.titleColor, pad);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        mTitle.setGravity(Gravity.CENTER);
        TextView submit = button("确定", options.submitColor, pad);
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWheels = new LinearLayout(mContext);
        mWheels.setGravity(Gravity.CENTER);
        mWheels.setPadding(pad, 0, pad, 0);
        root.addView(mWheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This stub always shows the picker in a Dialog, while the library by default adds its
        // view to the activity's decor view and uses a dialog only when the builder's
        // isDialog(true) is set.
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        cancel.setOnClickListener(v -> mDialog.dismiss());
        submit.setOnClickListener(v -> {
            onSubmit(v);
            mDialog.dismiss();
        });
    }

    private TextView button(String text, int color, int pad) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    protected int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected abstract void onSubmit(View v);

    protected NumberPicker addWheel(String label) {
        NumberPicker wheel = new NumberPicker(mContext);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // NumberPicker has no setTextSize before API 29, so this stub ignores contentTextSize
        // there, while the library's own wheel views apply it on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.contentTextSize,
                    mContext.getResources().getDisplayMetrics()));
        }
        mWheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (label != null) {
            TextView text = new TextView(mContext);
            text.setText(label);
            text.setTextColor(Color.BLACK);
            mWheels.addView(text);
        }
        return wheel;
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void show() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(Color.alpha(mPickerOptions.background) / 255f);
        }
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
