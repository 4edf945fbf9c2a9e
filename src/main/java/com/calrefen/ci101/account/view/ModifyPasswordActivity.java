/*
 * Runs a screen where the user resets a password using a phone number, an SMS code and a password
 * typed twice. onCreate builds a ModifyPasswordPresenter, looks up the views, then attaches
 * listeners. Those listeners check input on the device and hand network work to the presenter
 * through sendSMS and updatePword. The presenter reports back through the
 * ModifyPasswordContract.View callbacks at the bottom, which show toasts or dialogs. One
 * CountDownTimer field limits how often a code can be requested; the send-code click handler, the
 * phone text watcher and onDestroy all use it.
 */
package com.calrefen.ci101.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.StartActivity;
import com.calrefen.ci101.account.contract.ModifyPasswordContract;
import com.calrefen.ci101.account.presenter.ModifyPasswordPresenter;
import com.calrefen.ci101.widget.MessageDialog;

public class ModifyPasswordActivity extends BaseActivity implements ModifyPasswordContract.View {
    private EditText phone;
    private EditText identifyingCode;
    private EditText password;
    private EditText confirmPassword;
    private ImageView passwordClear;
    private ImageView confirmPasswordClear;
    private ImageView passwordChange;
    private ImageView confirmPasswordChange;
    private LinearLayout actionbarLeftImage;
    private TextView actionbarTitle;
    private RelativeLayout middle;
    private LinearLayout iconMenu;
    private RelativeLayout actionbarRight;
    private LinearLayout top;
    private TextView phoneHint;
    private TextView identifyingCodeHint;
    private TextView passwordHint;
    private TextView confirmPasswordHint;
    private Button confirm;
    private View phoneLine;
    private View identifyingCodeLine;
    private View passwordLine;
    private View confirmPasswordLine;
    private ImageView phoneClear;
    Button sendIdentifyingCode;

    /**
     * Records which input type the eye icon last applied, so each click on it switches between
     * masked and visible text.
     */
    private boolean passwordIsHidden = true;//默认隐藏
    private boolean confirmPasswordIsHidden = true;//默认隐藏
    private ModifyPasswordContract.Presenter presenter;
    /**
     * Length of the code-request cooldown in seconds; 180 gives a 180000 ms timer that ticks once
     * per second.
     */
    private int countdowntime = 180;
    /**
     * Non-null exactly while a cooldown runs: it is set when the send button is clicked and reset
     * to null in onFinish. The phone watcher reads it to keep the button disabled during a
     * countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Read from the "type" intent extra, defaulting to 1 when the extra is absent. It picks the
     * second argument passed to presenter.sendSMS: "3" for 1, "8" for anything else. The confirm
     * handler also branches on it, and both branches run the same checks and the same updatePword
     * call.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // The presenter receives this activity as its View, so its results arrive in the callbacks
        // defined below.
        presenter = new ModifyPasswordPresenter(this);
        type = getIntent().getIntExtra("type", 1);
        // initView must run before event(). Every listener is attached to a field that initView
        // fills, so calling event first would dereference null views.
        initView();
        event();
        setStatus();
        setTitle("修改密码");
        super.defalut();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
        // changing the button of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void event() {
        // The clear icons only empty their field. The text watchers below then hide the icons
        // again, because the text has become empty.
        passwordClear.setOnClickListener(view -> password.setText(""));
        confirmPasswordClear.setOnClickListener(view -> confirmPassword.setText(""));
        phoneClear.setOnClickListener(view -> phone.setText(""));
        //1、手机
        phone.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                phoneLine.setBackground(getDrawable(R.color.underline_focus));
            } else {
                phoneLine.setBackground(getDrawable(R.color.underline_normal));
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is set INVISIBLE rather than GONE, so it keeps its layout space
                // while the field is empty.
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    phoneClear.setVisibility(View.INVISIBLE);
                } else {
                    phoneClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // matches() requires the whole string to fit: exactly 11 digits with a leading 1,
                // e.g. "13800000000", and only while no countdown is running. Anything shorter,
                // longer or non-numeric keeps the send button disabled.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().matches("[1][\\d]\\d{9}")) {
                    // Passing countDownTimer == null stops a valid number from re-enabling the
                    // button during a countdown. For example, editing the number with 120S left
                    // leaves the button disabled until onFinish.
                    sendIdentifyingCode.setEnabled(countDownTimer == null);
                } else {
                    sendIdentifyingCode.setEnabled(false);
                }
            }
        });
        //2、验证码
        identifyingCode.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                identifyingCodeLine.setBackground(getDrawable(R.color.underline_focus));
            } else {
                identifyingCodeLine.setBackground(getDrawable(R.color.underline_normal));
            }
        });
        // The button is enabled only for a matching number, so phoneText is normally eleven
        // digits. The empty check still stops a click with no text from starting a countdown.
        sendIdentifyingCode.setOnClickListener(view -> {
            String phoneText = phone.getText().toString().trim();
            if (!TextUtils.isEmpty(phoneText)) {
                // The total is 180 * 1000 = 180000 ms with a 1000 ms interval; the long cast makes
                // the multiplication use long arithmetic.
                countDownTimer = new CountDownTimer((long) countdowntime * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division shows whole seconds left; for example, 179500 ms
                        // becomes "179S".
                        sendIdentifyingCode.setText(millisUntilFinished / 1000 + "S");
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the field first lets the phone watcher enable the button again
                        // from this point on.
                        countDownTimer = null;
                        sendIdentifyingCode.setText(getResources().getText(R.string.sendIdentifyingCode));
                        sendIdentifyingCode.setEnabled(true);
                    }
                }.start();

                // The button is disabled right after the timer starts, so a second tap cannot
                // start another timer or send another SMS request.
                sendIdentifyingCode.setEnabled(false);
                if (type == 1) {
                    presenter.sendSMS(phoneText, "3");
                } else {
                    presenter.sendSMS(phoneText, "8");
                }
            }
        });
        //3、密码
        password.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                passwordLine.setBackground(getDrawable(R.color.underline_focus));
            } else {
                passwordLine.setBackground(getDrawable(R.color.underline_normal));
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon and the show/hide icon appear together, and only when the
                // password has text.
                if (TextUtils.isEmpty(password.getText().toString())) {
                    passwordClear.setVisibility(View.INVISIBLE);
                    passwordChange.setVisibility(View.INVISIBLE);
                } else {
                    passwordClear.setVisibility(View.VISIBLE);
                    passwordChange.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordChange.setOnClickListener(view -> {
            //显示密码
            if (passwordIsHidden) {
                // Shows the password as plain text. The else branch puts back the masked variation.
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordIsHidden = false;
            } else {
                //隐藏密码
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordIsHidden = true;
            }
            // After the input type changes, the cursor is placed at the end of the existing text,
            // so typing continues after the last character.
            Selection.setSelection(password.getText(), password.getText().length());
        });

        //4、确认密码
        confirmPassword.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                confirmPasswordLine.setBackground(getDrawable(R.color.underline_focus));
            } else {
                confirmPasswordLine.setBackground(getDrawable(R.color.underline_normal));
            }
        });
        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(confirmPassword.getText().toString())) {
                    confirmPasswordClear.setVisibility(View.INVISIBLE);
                    confirmPasswordChange.setVisibility(View.INVISIBLE);
                } else {
                    confirmPasswordClear.setVisibility(View.VISIBLE);
                    confirmPasswordChange.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPasswordChange.setOnClickListener(view -> {
            //显示密码
            if (confirmPasswordIsHidden) {
                confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPasswordIsHidden = false;
            } else {
                //隐藏密码
                confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmPasswordIsHidden = true;
            }
            // Same cursor reset as for the password field, applied after the confirmation field's
            // input type changes.
            Selection.setSelection(confirmPassword.getText(), confirmPassword.getText().length());
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four values are trimmed. A field holding only spaces therefore counts as
                // empty, and spaces around a password are dropped before it is compared and sent.
                String passwordText = password.getText().toString().trim();
                String confirmPasswordText = confirmPassword.getText().toString().trim();
                String phoneText = phone.getText().toString().trim();
                String identifyingCodeText = identifyingCode.getText().toString().trim();
                if (type == 1) {
                    if (!TextUtils.isEmpty(passwordText) && !TextUtils.isEmpty(confirmPasswordText)
                            && !TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(identifyingCodeText)) {
                        // Equality is checked only once all four fields are non-empty, so a blank
                        // form shows the fill-in message rather than the mismatch message.
                        if (!confirmPasswordText.equals(passwordText)) {
                            shortMsg("两次输入密码不同");
                        } else {

                            // Only the first password is sent; the confirmation only has to match
                            // it.
                            presenter.updatePword(phoneText, identifyingCodeText, passwordText);

                        }
                    } else {
                        shortMsg("请完善信息");
                    }
                } else {
                    if (!TextUtils.isEmpty(passwordText) && !TextUtils.isEmpty(confirmPasswordText)
                            && !TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(identifyingCodeText)) {
                        if (!confirmPasswordText.equals(passwordText)) {
                            shortMsg("两次输入密码不同");
                        } else {

                            presenter.updatePword(phoneText, identifyingCodeText, passwordText);

                        }
                    } else {
                        shortMsg("请完善信息");
                    }
                }
            }
        });
    }

    private void initView() {
        actionbarLeftImage = (LinearLayout) findViewById(R.id.actionbar_left_image);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        middle = (RelativeLayout) findViewById(R.id.middle);
        iconMenu = (LinearLayout) findViewById(R.id.icon_menu);
        actionbarRight = (RelativeLayout) findViewById(R.id.actionbar_right);
        top = (LinearLayout) findViewById(R.id.top);
        phoneHint = (TextView) findViewById(R.id.phoneHint);
        phone = (EditText) findViewById(R.id.phone);
        identifyingCodeHint = (TextView) findViewById(R.id.identifyingCodeHint);
        identifyingCode = (EditText) findViewById(R.id.identifyingCode);
        sendIdentifyingCode = (Button) findViewById(R.id.sendIdentifyingCode);
        passwordHint = (TextView) findViewById(R.id.passwordHint);
        password = (EditText) findViewById(R.id.password);
        passwordChange = (ImageView) findViewById(R.id.passwordChange);
        passwordClear = (ImageView) findViewById(R.id.passwordClear);
        confirmPasswordHint = (TextView) findViewById(R.id.confirmPasswordHint);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        confirmPasswordChange = (ImageView) findViewById(R.id.confirmPasswordChange);
        confirmPasswordClear = (ImageView) findViewById(R.id.confirmPasswordClear);
        confirm = (Button) findViewById(R.id.confirm);
        phoneLine = findViewById(R.id.phoneLine);
        identifyingCodeLine = findViewById(R.id.identifyingCodeLine);
        passwordLine = findViewById(R.id.passwordLine);
        confirmPasswordLine = findViewById(R.id.confirmPasswordLine);
        phoneClear = (ImageView) findViewById(R.id.phoneClear);
    }

    @Override
    public void success() {
        // Single-button dialog. The listener acts only when that button (MessageDialog.one) is
        // pressed, and then opens StartActivity.
        MessageDialog dialog = new MessageDialog.Buider().setMessage("修改密码成功").setOneBtn(true)
                .setOneBtnStr("重新登录").build(ModifyPasswordActivity.this);
        dialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int which) {
                if (which == MessageDialog.one) {
                    startActivity(new Intent(ModifyPasswordActivity.this, StartActivity.class));
                }
            }
        });
        dialog.show();
    }

    @Override
    public void error() {
        // Fixed toast for a failed change. The overload error(String) below shows a message
        // supplied by the presenter instead.
        shortMsg("修改密码失败");
    }

    @Override
    public void sendSMSSuccess() {
        shortMsg("验证码已发送");
    }

    @Override
    public void sendSMSFail() {
        // The countdown started on click keeps running after either SMS outcome. This callback
        // does not reset it, so a retry waits until onFinish re-enables the button.
        shortMsg("验证码发送失败,请稍后再试");
    }


    @Override
    public void codeError() {
        shortMsg("验证码错误");
    }

    @Override
    public void unregister() {
        // Two-button dialog: the right button opens RegisterActivity, and any button press then
        // cancels the dialog.
        MessageDialog messageDialog = new MessageDialog.Buider()
                .setMessage("该手机号码未注册,去注册?")
                .setRightBtnStr("取消")
                .setLeftBtnStr("换手机").build(ModifyPasswordActivity.this);
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int which) {
                if (which == MessageDialog.right) {
                    startActivity(new Intent(ModifyPasswordActivity.this, RegisterActivity.class));
                }
                messageDialog.cancel();
            }
        });
        messageDialog.show();
    }

    @Override
    public void empty() {
        // Reports through the base class's error-toast helper instead of the plain shortMsg toast
        // used elsewhere.
        shortErrMsg("邮箱或手机号错误");
    }

    @Override
    public void error(String message) {
        // Shows the given text in the base class's toast dialog, unlike error(), whose text is
        // fixed.
        showToastDialog(message);
    }
}
