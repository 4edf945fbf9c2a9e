/*
 * A dialog for entering a custom amount. The field's watcher undoes any edit that leaves more than
 * two decimal digits by restoring the text from before the edit. It enables the confirm button
 * when the text parses to a value above zero. Confirm passes the field text to OnClick and then
 * cancels. The cancel icon only cancels, and a cancel hides the keyboard through the listener set
 * in initView.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrefen.ci101.R;

public class OtherMoneyDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView cancel;
    private TextView title;
    private Button button;
    private EditText money;
    /**
     * Snapshot of the text taken just before each edit, used to undo an edit that adds a third
     * decimal digit.
     */
    private String discountStr;
    private OnClick onClick;

    public OtherMoneyDialog(Context context, OnClick onClick) {
        super(context);
        this.mContext = context;
        this.onClick = onClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.othermoney_dialog);
        initView();
    }

    private void initView() {
        title = findViewById(R.id.title);
        money = findViewById(R.id.money);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        button = findViewById(R.id.button);

        button.setOnClickListener(this);

        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged runs before onTextChanged, so discountStr holds the text from
                // before the edit when the check below runs.
                discountStr = s.toString();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    double doubleInput = 0D;
                    if (content.contains(".")) {
                        // For example, "12.345" splits into ["12","345"]. The fraction has three
                        // digits, so the text reverts to the previous "12.34". "12." yields one
                        // element and is accepted.
                        String[] split = content.split("\\.");
                        if (split.length > 1) {
                            String string = split[1];
                            // 小数超过两位时恢复为修改前的内容
                            if (!TextUtils.isEmpty(string) && string.length() > 2) {
                                // setText runs this watcher again with the restored text and
                                // resets the cursor, so the next lines move the cursor to the end.
                                money.setText(discountStr);
                                try {
                                    String trim = money.getText().toString().trim();
                                    money.setSelection(trim.length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text, or text that starts with a dot, skips the check and leaves the
                // button as it was. Otherwise "0.00" parses to 0 and disables the button, and
                // "0.5" enables it.
                if (!TextUtils.isEmpty(s.toString()) && !s.toString().startsWith(".")) {
                    double i = Double.parseDouble(s.toString());
                    if (i > 0) {
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(false);
                    }
                }
            }
        });

        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
            }
        });
    }

    private void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is the dialog's focused view; when there is none, or it has no window
        // token, nothing is hidden.
        if (imm.isActive() && null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.button:
                // The field text goes to the callback untrimmed, and the dialog is cancelled
                // afterwards, which also hides the keyboard.
                String money = this.money.getText().toString();
                onClick.onClick(money);
                cancel();
                break;
        }
    }


    public interface OnClick {
        void onClick(String money);
    }
}
