/*
 * Binds a phone number to an external login: the user enters a phone number, an SMS code and an
 * optional invitation code, and the request goes to a BindingPhonePresenter. onCreate reads the
 * login type and either a "code" string (type 1) or a serialized QQLoginMsg, then wires the views
 * through initView and event. A send tap starts a 180-second CountDownTimer and asks the presenter
 * for an SMS. The presenter answers through the BindingPhoneContract.View methods, which show a
 * toast, show a dialog when the number is already bound, or close the screen. onDestroy cancels
 * any running timer.
 */
package com.calrefen.ci101.account.view;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.bean.QQLoginMsg;
import com.calrefen.ci101.account.contract.BindingPhoneContract;
import com.calrefen.ci101.account.presenter.BindingPhonePresenter;
import com.calrefen.ci101.widget.MessageDialog;

public class BindingPhoneActivity extends BaseActivity implements BindingPhoneContract.View {
    private EditText phone;
    private EditText identifyingCode;
    Button sendIdentifyingCode;
    private EditText password;
    private ImageView passwordChange;
    private ImageView passwordClear;
    private EditText confirmPassword;
    private ImageView confirmPasswordChange;
    private ImageView confirmPasswordClear;
    private Button confirm;
    private View phoneLine;
    private View identifyingCodeLine;
    private View passwordLine;
    private View confirmPasswordLine;
    private ImageView phoneClear;

    private boolean passwordIsHidden = true;
    private boolean confirmPasswordIsHidden = true;
    /**
     * Countdown length in seconds; it is multiplied by 1000 when the timer is built, so 180 gives
     * 180000 ms.
     */
    private int countdowntime = 180;
    /**
     * Non-null only while a countdown runs. afterTextChanged reads it to keep the send button off,
     * and onFinish and onDestroy set it back to null.
     */
    private CountDownTimer countDownTimer;

    private BindingPhoneContract.Presenter presenter;
    private int type = 0;  //1 微信登录 其他 qq

    private QQLoginMsg qqLoginMsg;

    private EditText InvitationCode;
    private View InvitationCodeLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        super.defalut();
        // The presenter is created before event() registers listeners, so every click handler
        // finds it set.
        presenter = new BindingPhonePresenter(this);
        // A missing extra yields 0, which takes the else branch; qqLoginMsg is then null if the
        // "qq" extra is also absent.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            wxcode = getIntent().getStringExtra("code");
        } else {
            qqLoginMsg = (QQLoginMsg) getIntent().getSerializableExtra("qq");
        }
        setTitle("绑定手机");
        // initView must run before event(), since every listener dereferences the view fields it
        // assigns.
        initView();
        event();
        setStatus();
    }

    private void event() {
        // Setting empty text fires the TextWatcher below, which hides this icon and disables the
        // send button.
        phoneClear.setOnClickListener(v -> phone.setText(""));
        phone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                phoneLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                phoneLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });
        InvitationCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InvitationCodeLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                InvitationCodeLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the same text at this point.
                if (TextUtils.isEmpty(BindingPhoneActivity.this.phone.getText().toString())) {
                    phoneClear.setVisibility(View.INVISIBLE);
                } else {
                    phoneClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // matches() needs the whole text to fit, so only an 11-digit string starting with
                // 1 turns the send button on, and only while no countdown is running. Any other
                // text, including empty, turns it off.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().matches("[1][\\d]\\d{9}")) {
                    sendIdentifyingCode.setEnabled(countDownTimer == null);
                } else {
                    sendIdentifyingCode.setEnabled(false);
                }
            }
        });
        identifyingCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                identifyingCodeLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                identifyingCodeLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });
        sendIdentifyingCode.setOnClickListener(v -> {
            // This local shadows the field. Only emptiness is checked here, because the 11-digit
            // format was already required to enable the button.
            String phone = BindingPhoneActivity.this.phone.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                // Ticks every second. onTick shows whole seconds left, e.g. 179400 ms / 1000 =
                // 179, which is shown as "179S".
                countDownTimer = new CountDownTimer(countdowntime * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendIdentifyingCode.setText(millisUntilFinished / 1000 + "S");
                    }

                    @Override
                    public void onFinish() {
                        // Cleared before re-enabling, so later edits to the phone field can turn
                        // the button on again through afterTextChanged.
                        countDownTimer = null;
                        sendIdentifyingCode.setText(getResources().getText(R.string.sendIdentifyingCode));
                        sendIdentifyingCode.setEnabled(true);
                    }
                }.start();
                // Disabled at once, so a second tap cannot start another timer before the first
                // tick.
                sendIdentifyingCode.setEnabled(false);
                // The result returns through sendSMSSuccess or sendSMSFail, and the countdown
                // keeps running in both cases.
                presenter.sendSMS(phone, type);


            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = BindingPhoneActivity.this.phone.getText().toString().trim();
                String ic = identifyingCode.getText().toString().trim();
                // This local shadows the field. It may be empty; it is passed to the presenter
                // regardless.
                String InvitationCode = BindingPhoneActivity.this.InvitationCode.getText().toString().trim();
                // Only the phone and the SMS code are required. The format of the code is not
                // checked here, and a wrong code is reported through codeError.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(ic)) {
                    shortMsg("请完善信息");
                } else {

                    // Picks the presenter overload: type 1 sends the "code" string, and any other
                    // type sends the QQLoginMsg.
                    if (type == 1) {
                        presenter.bindingPhone(wxcode, phone, ic,InvitationCode);
                    } else {
                        presenter.bindingPhone(qqLoginMsg, phone, ic,InvitationCode);
                    }
                }
            }
        });
    }

    private void initView() {
        phone = (EditText) findViewById(R.id.phone);
        identifyingCode = (EditText) findViewById(R.id.identifyingCode);
        sendIdentifyingCode = (Button) findViewById(R.id.sendIdentifyingCode);
        password = (EditText) findViewById(R.id.password);
        passwordChange = (ImageView) findViewById(R.id.passwordChange);
        passwordClear = (ImageView) findViewById(R.id.passwordClear);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        confirmPasswordChange = (ImageView) findViewById(R.id.confirmPasswordChange);
        confirmPasswordClear = (ImageView) findViewById(R.id.confirmPasswordClear);
        confirm = (Button) findViewById(R.id.confirm);
        phoneLine = findViewById(R.id.phoneLine);
        identifyingCodeLine = findViewById(R.id.identifyingCodeLine);
        passwordLine = findViewById(R.id.passwordLine);
        confirmPasswordLine = findViewById(R.id.confirmPasswordLine);
        phoneClear = (ImageView) findViewById(R.id.phoneClear);
        InvitationCode = (EditText) findViewById(R.id.InvitationCode);
        InvitationCodeLine = findViewById(R.id.InvitationCodeLine);
    }

    /**
     * Nothing to do, since the click handler already started the countdown and disabled the
     * button.
     */
    @Override
    public void sendSMSSuccess() {
    }

    @Override
    public void sendSMSFail() {
        shortMsg("发送验证码失败,请稍候再试");
    }

    @Override
    public void codeError() {
        shortMsg("验证码错误");
    }


    /**
     * Runs when the presenter reports the number as already bound. The text depends on type, and
     * the dialog lets the user leave or clear the number.
     */
    @Override
    public void hasRd() {
        closeLoadingDialog();
        String msg = "";
        if (type == 1) {
            msg = "该号码已绑定微信";
        } else {
            msg = "该号码已绑定QQ";
        }
        shortMsg(msg);
        // The dialog reuses msg with an added question. Its right button leaves the screen, and
        // its left button clears the phone field.
        MessageDialog messageDialog = new MessageDialog.Buider().setMessage(msg + ",去登录?").setRightBtnStr("去登录").setLeftBtnStr("换手机").build(BindingPhoneActivity.this);
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int code) {
                // 2: right button ("去登录")
                if (code == MessageDialog.right) {
                    finish();
                } else {
                    // Clearing the phone also disables the send button through the TextWatcher.
                    BindingPhoneActivity.this.phone.setText("");
                }
                // The dialog is cancelled after either choice.
                messageDialog.cancel();

            }
        });
        messageDialog.show();
    }

    @Override
    public void success() {
        closeLoadingDialog();
        shortMsg("绑定成功");
        if (type == 1) {
            // finishAndRemoveTask exists only from API 21 (LOLLIPOP), so older devices fall back
            // to finish(). For type 1 it also drops the task from recents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same split as success(): type 1 removes the task where the API allows it, and
        // other types just finish.
        if (type == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Assigned only in onCreate when type is 1, and stays null otherwise; confirm reads it only on
     * the type 1 path.
     */
    private String wxcode;

    @Override
    public void error() {
        closeLoadingDialog();
        // Like success() and hasRd(), this closes the loading dialog before reporting.
        shortMsg("绑定失败");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls that would otherwise touch the button
        // of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
