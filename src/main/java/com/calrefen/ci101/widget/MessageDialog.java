/*
 * An alert dialog built through Buider that shows either a single button or a left/right pair,
 * with an optional title and a message. Buider collects the strings, flags and listener, and build
 * hands them to the private constructor. onCreate then inflates message_dialog and calls initView,
 * which applies them. Button taps report left, right or one to onMessageDialogButtonClick, and the
 * dialog closes itself only when the single button is tapped with no listener set. Touching
 * outside does not close it.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calrefen.ci101.R;

public class MessageDialog extends Dialog {

    private TextView title;
    private Button leftBtn;
    private Button rightBtn;
    private TextView message;
    private Button oneBtn;
    private String titleStr;
    private String leftBtnStr;
    private String rightBtnStr;
    private String messageStr;
    private String oneBtnStr;
    private View twoBtnView;

    /**
     * Overwritten from the builder, whose default is false, so the title is shown only after
     * setTitle.
     */
    private boolean hasTitle = true;
    private boolean hasOneBtn = false;

    /**
     * Codes passed to onClick to tell which button was tapped.
     */
    public static final int left = 1;
    public static final int right = 2;
    public static final int one = 3;
    private onMessageDialogButtonClick dialogButtonClick;

    private MessageDialog(Context context, Buider buider) {
        super(context, R.style.message_dialog);
        this.titleStr = buider.title;
        this.leftBtnStr = buider.leftBtnStr;
        this.rightBtnStr = buider.rightBtnStr;
        this.oneBtnStr = buider.oneBtnStr;
        this.messageStr = buider.message;
        this.hasOneBtn = buider.oneBtn;
        this.hasTitle = buider.hasTitle;
        this.dialogButtonClick = buider.dialogButtonClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        initView();
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the builder's listener. The click handlers read this field at tap time, so a call
     * made after the dialog is shown still takes effect.
     */
    public void setListener(onMessageDialogButtonClick dialogButtonClick) {
        this.dialogButtonClick = dialogButtonClick;
    }

    private void initView() {
        title = findViewById(R.id.title);
        leftBtn = findViewById(R.id.left_button);
        rightBtn = findViewById(R.id.right_button);
        message = findViewById(R.id.message);
        oneBtn = findViewById(R.id.one_button);
        twoBtnView = findViewById(R.id.twoBtnView);

        // When hasTitle is false the title view keeps the visibility from the layout; an empty
        // title string keeps the layout's own text.
        if (hasTitle) {
            title.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(titleStr)) {
                title.setText(titleStr);
            }
        }


        // One-button mode hides the pair container and shows oneBtn; two-button mode does the
        // reverse.
        if (hasOneBtn) {
            twoBtnView.setVisibility(View.GONE);
            oneBtn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(oneBtnStr)) {
                oneBtn.setText(oneBtnStr);
            }

            oneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, the single button just cancels the dialog.
                    if (dialogButtonClick == null) {
                        MessageDialog.this.cancel();
                    } else {
                        dialogButtonClick.onClick(one);
                    }

                }
            });
        } else {
            oneBtn.setVisibility(View.GONE);
            twoBtnView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(leftBtnStr)) {
                leftBtn.setText(leftBtnStr);
            }

            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogButtonClick.onClick(left);
                }
            });

            if (!TextUtils.isEmpty(rightBtnStr)) {
                rightBtn.setText(rightBtnStr);
            }

            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogButtonClick.onClick(right);
                }
            });
        }
        // The message is set in both modes.
        message.setText(messageStr);
    }

    public static class Buider {
        private String title;
        private String leftBtnStr;
        private String rightBtnStr;
        private String oneBtnStr;
        private String message;
        /**
         * Only setTitle turns this on, so there is no way to show a title without calling it.
         */
        private boolean hasTitle = false;
        private boolean oneBtn = false;
        private onMessageDialogButtonClick dialogButtonClick;

        public Buider setTitle(String title) {
            this.hasTitle = true;
            this.title = title;
            return this;
        }

        public Buider setLeftBtnStr(String leftBtnStr) {
            this.leftBtnStr = leftBtnStr;
            return this;
        }

        public Buider setRightBtnStr(String rightBtnStr) {
            this.rightBtnStr = rightBtnStr;
            return this;
        }

        public Buider setListener(onMessageDialogButtonClick dialogButtonClick) {
            this.dialogButtonClick = dialogButtonClick;
            return this;
        }

        /**
         * Naming the single button also switches on one-button mode.
         */
        public Buider setOneBtnStr(String oneBtnStr) {
            this.oneBtnStr = oneBtnStr;
            this.oneBtn = true;
            return this;
        }

        public Buider setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The later of this call and setOneBtnStr wins, so setOneBtn(false) placed after
         * setOneBtnStr turns one-button mode back off.
         */
        public Buider setOneBtn(boolean oneBtn) {
            this.oneBtn = oneBtn;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values.
         */
        public MessageDialog build(Context context) {
            return new MessageDialog(context, this);
        }
    }

    public interface onMessageDialogButtonClick {
        /**
         * view is one of left, right or one.
         */
        void onClick(int view);
    }
}
