/*
 * Shows a text-entry dialog anchored to the bottom of the screen. onCreateDialog builds a
 * full-width dialog from dialog_inputtext, fills the edit field with contentText passed through
 * Tools.unicode2String, sets the hint, and registers the fragment as both text watcher and click
 * listener. Each edit toggles whether the send view is enabled and sets its color. Tapping send
 * passes the trimmed text through Tools.string2Unicode to InputListener.sendComment. Cancelling
 * hides the keyboard and reports the trimmed text, unconverted, to onCancle.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.util.Tools;

public class InputTextDialog extends DialogFragment implements TextWatcher, View.OnClickListener {

    private String hint;
    private String contentText;
    private EditText content;
    private TextView send;
    private Dialog dialog;
    private InputListener sendListener;

    /**
     * DialogFragment needs a public no-argument constructor; an instance made this way starts with
     * null hint, text and listener.
     */
    public InputTextDialog() {
    }

    public InputTextDialog(String hint, String contentText, InputListener sendListener) {
        this.hint = hint;
        this.contentText = contentText;
        this.sendListener = sendListener;
    }

    public InputTextDialog(String hint, String contentText) {
        this.hint = hint;
        this.contentText = contentText;
    }

    public void setSendListener(InputListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.Comment_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_inputtext, null);
        dialog.setContentView(view);
        // 点击周围是否可以去掉
        dialog.setCanceledOnTouchOutside(true);
        // 获取window对象
        Window window = dialog.getWindow();
        // 设置布局的底部显示
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置显示在底部
        params.gravity = Gravity.BOTTOM;
        params.alpha = 1.0f;
        // A dim amount of 0 together with the FLAG_DIM_BEHIND added below sets the dim flag but
        // leaves nothing darkened behind the dialog.
        params.dimAmount = 0f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        content = (EditText) view.findViewById(R.id.content);
        send = (TextView) view.findViewById(R.id.send);
        send.setOnClickListener(this);

        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        // The watcher is registered before setText, so afterTextChanged also runs for the initial
        // text and sets the send view's state from it; an empty initial text leaves send disabled.
        content.addTextChangedListener(this);
        content.setText(Tools.unicode2String(contentText));
        content.setHint(hint);

        Handler handler = new Handler();
        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length is not trimmed, so a text of only spaces still enables send with tab_color;
        // empty text disables it and turns it gray.
        if (s.length() > 0) {
            send.setEnabled(true);
            send.setTextColor(getResources().getColor(R.color.tab_color));
        } else {
            send.setEnabled(false);
            send.setTextColor(getResources().getColor(R.color.color_929292));
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // The keyboard is hidden before the cancel is passed on, so it does not stay up once the
        // dialog is gone.
        hideKeyboard();
        super.onCancel(dialog);
        if (sendListener != null) {
            sendListener.onCancle(content.getText().toString().trim());
        }
    }

    public void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, so nothing is done when the dialog's edit
        // field is not attached to a window.
        if (imm.isActive() && null != content && null != content.getWindowToken()) {
            imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            // The text is trimmed before encoding, so surrounding whitespace is never sent; the
            // dialog does not close itself after sending.
            String content = this.content.getText().toString().trim();
            if (sendListener != null) {
                sendListener.sendComment(Tools.string2Unicode(content));
            }
        }
    }

    /**
     * 回复评论
     */
    public interface InputListener {
        /**
         * Receives the trimmed text after Tools.string2Unicode.
         */
        void sendComment(String content);

        /**
         * Receives the trimmed text as typed, without that conversion, when the dialog is
         * cancelled.
         */
        void onCancle(String content);
    }
}
