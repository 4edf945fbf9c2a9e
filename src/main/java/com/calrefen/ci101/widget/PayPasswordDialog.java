/*
 * A password prompt for paying. The constructor inflates paypassword_dialog and at once sets its
 * texts and listeners. onCreateDialog puts that view into a transparent dialog that touching
 * outside cannot close. Once the password field holds six or more characters, OnLocalPay receives
 * the money string and the typed password, and the cancel icon dismisses the dialog. An instance
 * without a view turns off its dialog and dismisses itself in onCreate.
 */
package com.calrefen.ci101.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrefen.ci101.R;

public class PayPasswordDialog extends DialogFragment {

    private String       str_content;
    private String       str_money;
    private OnLocalPay   onLocalPay;
    private TextView     title;
    private TextView     content;
    private TextView     money;
    private EditText     password;
    private ImageView    cancel;
    private Dialog       dialog;
    private View         view;

    /**
     * Used by the system to rebuild a shown dialog after the activity is recreated. The builder's
     * data is gone then, so onCreate closes it.
     */
    public PayPasswordDialog() {
    }

    public PayPasswordDialog(Context context, String content, String money, OnLocalPay onLocalPay) {
        this.str_content = content;
        this.str_money = money;
        this.onLocalPay = onLocalPay;
        this.view = LayoutInflater.from(context).inflate(R.layout.paypassword_dialog, null);
        // The views are looked up right after inflating, so they are ready before the fragment is
        // attached.
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns the framework default, which is null for a fragment. The content comes from
        // setContentView in onCreateDialog instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView() {
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        money = view.findViewById(R.id.money);
        password = view.findViewById(R.id.password);
        cancel = view.findViewById(R.id.cancel);
        content.setText(str_content);
        money.setText(str_money);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The callback fires on every change while the length is at least 6, so a seventh
                // character calls onPay again. Deleting back to five stops the calls, and the
                // dialog does not close itself after a call.
                if (s.length() >= 6){
                    // Reads the field rather than s; both hold the same text at this point.
                    onLocalPay.onPay(str_money,password.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity(), R.style.message_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // 点击周围是否可以去掉
        dialog.setCanceledOnTouchOutside(false);
        // A fully transparent window background, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    public interface OnLocalPay {
        void onPay(String money,String password);
    }
}
