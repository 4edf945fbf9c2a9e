/*
 * Sign-up screen acting as the view side of RegisterContract. It collects phone, SMS code,
 * password, nickname and an optional invitation code, checks them locally and passes them to
 * RegisterPresenterI, which answers through the contract callbacks. The send-code button depends
 * on shared state. The phone watcher enables it only for a well-formed number while no countdown
 * runs. A tap disables it until the presenter answers, and the answer starts a countdown (180 s on
 * success, 60 s on failure). When the countdown ends it restores the label, re-enables the button
 * and resets countDownTimer to null, and onDestroy cancels a timer still running.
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
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.contract.RegisterContract;
import com.calrefen.ci101.account.presenter.RegisterPresenterI;
import com.calrefen.ci101.customView.WebViewActivity;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;

public class RegisterActivity extends BaseActivity implements RegisterContract.View {

    private TextView phoneHint;
    private EditText phone;
    private ImageView phoneClear;
    private View phoneLine;
    private TextView identifyingCodeHint;
    private EditText identifyingCode;
    private Button sendIdentifyingCode;
    private View sendIdentifyingLine;
    private TextView passwordHint;
    private EditText password;
    private ImageView passwordChange;
    private ImageView passwordClear;
    private View passwordLine;
    private boolean passwordIsHidden = true;

    private TextView nameHint;
    private EditText name;
    private ImageView nameClear;
    private View nameLine;
    private Button register;
    /**
     * Kept in a field so the button listener can cancel the very dialog it belongs to; hasRd and
     * loginError each replace it.
     */
    MessageDialog messageDialog;
    private RegisterContract.Presenter presenter;
    /**
     * Countdown length in seconds after a code was sent; 180 becomes 180000 ms in sendSMSSuccess.
     */
    private int countdowntime = 180;
    /**
     * Non-null exactly while a countdown runs: set by the send callbacks, nulled in onFinish and
     * onDestroy, and read by the phone watcher.
     */
    private CountDownTimer countDownTimer;
    private TextView userAgreement;
    private EditText InvitationCode;
    private View InvitationCodeLine;
    private View back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The presenter is created before event() because the listeners call it.
        presenter=new RegisterPresenterI(this);
        initView();
        event();
        setStatus();
    }

    private void event() {
        //昵称清除
        nameClear.setOnClickListener(v -> name.setText(""));
        //密码清除
        passwordClear.setOnClickListener(v -> password.setText(""));
        //账号清除
        phoneClear.setOnClickListener(v -> phone.setText(""));
        back.setOnClickListener(v -> finish());
        //用户名获取焦点
        name.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                nameLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                nameLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });
        //邀请码获取焦点
        InvitationCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InvitationCodeLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                InvitationCodeLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });
        //昵称动态监听
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(name.getText().toString())) {
                    nameClear.setVisibility(View.INVISIBLE);
                } else {
                    nameClear.setVisibility(View.VISIBLE);
                    // A nickname longer than 7 characters disables registration: 8 characters
                    // disables it, 7 enables it. Emptying the field skips this check, so the
                    // button keeps its last state; deleting an 8-character name one letter at a
                    // time passes through length 7 and re-enables it.
                    if(name.getText().toString().length()>7) {
                        register.setEnabled(false);
                    }else {
                        register.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //手机号码获取焦点
        phone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                phoneLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                phoneLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });
        //用户电话动态监听
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    phoneClear.setVisibility(View.INVISIBLE);
                } else {
                    phoneClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone1=s.toString();
                // The pattern must match the whole string: an 11-digit string beginning with 1
                // passes, while 10 digits or any non-digit character fails and disables the
                // button, even during a countdown.
                if(TextUtils.isEmpty(phone1)||!phone1.matches("[1][\\d]\\d{9}")) {
                    sendIdentifyingCode.setEnabled(false);
                }else if(countDownTimer==null) {
                    sendIdentifyingCode.setEnabled(true);
                }

            }
        });

        //用户协议
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement page inside the app's WebViewActivity with a fixed
                // title.
                Intent intent=new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url","http://www.app.example/signyhxy.html");
                intent.putExtra("title","用户协议");
                startActivity(intent);
            }
        });
        //验证码获取焦点
        identifyingCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                sendIdentifyingLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                sendIdentifyingLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });
        //输入密码获取焦点
        password.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                passwordLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                passwordLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });
        //密码动态监听
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        //点击发送验证码
        sendIdentifyingCode.setOnClickListener(v -> {
            String phone1 = phone.getText().toString().trim();
            if (!TextUtils.isEmpty(phone1)) {
                // Disabled at once so repeated taps cannot send several requests before the
                // presenter reports back.
                sendIdentifyingCode.setEnabled(false);
                presenter.sendSMS(phone1);
            }
        });
        //是否显示密码
        passwordChange.setOnClickListener(v -> {
            // Unlike the login screen, the toggle icon is not swapped here; only the input type
            // changes.
            if (passwordIsHidden) {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordIsHidden = false;
            } else {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordIsHidden = true;
            }
            // Changing the input type can move the cursor, so the selection is put back at the end
            // of the text.
            Selection.setSelection(password.getText(), password.getText().length());
        });
        //立即注册
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name1 = name.getText().toString().trim();
                  String pass = password.getText().toString().trim();
                String ph = phone.getText().toString().trim();
                String codes = identifyingCode.getText().toString().trim();
                String code = InvitationCode.getText().toString().trim();
                // The password is checked first and must be 6 to 20 characters after trimming:
                // "12345" fails, 6 or 20 characters pass. Only then are the other fields checked.
                if (TextUtils.isEmpty(pass) || pass.length() < 6||pass.length()>20) {
                    shortMsg("密码长度6-20位");
                } else {
                    // Nickname, phone and SMS code are required; the invitation code may stay
                    // empty.
                    if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(ph)||TextUtils.isEmpty(codes)) {
                        shortMsg("请先完善信息");
                    } else {
                        // Arguments go in the order phone, password, nickname, SMS code,
                        // invitation code.
                        presenter.register(ph,pass,name1,codes,code);
                    }
                }
            }
        });
    }

    @Override
    public void hasRd() {
        closeLoadingDialog();
        shortMsg("手机号码已经注册");
        messageDialog=new MessageDialog.Buider().setTitle("提示").setMessage("该手机号已经注册,是否忘记密码?").setRightBtnStr("修改密码").build(this);
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int which) {
                // The right button opens the password-reset screen with type 1, the same value the
                // phone login screen passes in phone mode; any button then dismisses the dialog.
                if(which==MessageDialog.right){
                    Intent intent=new Intent(getContext(),ModifyPasswordActivity.class);
                    intent.putExtra("type",1);
                   startActivity(intent);
                }
                messageDialog.cancel();
            }
        });
        messageDialog.show();
    }

    @Override
    public void success() {
        closeLoadingDialog();
        shortMsg("注册成功");
        // No data intent is attached, unlike the login screen's result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void error() {
        closeLoadingDialog();
        shortMsg("注册失败");
        // Only the password is cleared; the other fields keep their values for a retry.
        password.setText("");
    }

    @Override
    public void sendSMSSuccess() {
        // 180 × 1000 = 180000 ms in total with a tick every 1000 ms; the label shows the remaining
        // whole seconds, so 179500 ms left reads "179S".
        countDownTimer = new CountDownTimer(countdowntime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendIdentifyingCode.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                // Clearing the field lets the phone watcher enable the button again later.
                countDownTimer = null;
                sendIdentifyingCode.setText(getResources().getText(R.string.sendIdentifyingCode));
                sendIdentifyingCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void sendSMSFail() {
        shortMsg("发送验证码失败,请稍候再试");
        // After a failed send the user still waits a fixed 60 seconds before trying again.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendIdentifyingCode.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                sendIdentifyingCode.setText(getResources().getText(R.string.sendIdentifyingCode));
                sendIdentifyingCode.setEnabled(true);
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the views of an activity that is being destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void codeError() {
        // Only a toast is shown; the fields and button states stay as they are.
        shortMsg("验证码错误");
    }

    @Override
    public void loginError() {
        closeLoadingDialog();
        messageDialog=new MessageDialog.Buider().setMessage("你已经注册成功，自动登录失败，可返回登录界面手动登录").setOneBtn(true).setOneBtnStr("确定").setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int which) {
                if(which==MessageDialog.one){
                    messageDialog.cancel();
                    finish();
                }
            }
        }).build(getContext());
        messageDialog.show();
    }

    private void initView() {
        // Binds every view used by event(), so it must run first, as onCreate does.
        back=findViewById(R.id.back);
        phoneHint = findViewById(R.id.phoneHint);
        phone = findViewById(R.id.phone);
        phoneClear = findViewById(R.id.phoneClear);
        phoneLine = findViewById(R.id.phoneLine);
        identifyingCodeHint = findViewById(R.id.identifyingCodeHint);
        identifyingCode = findViewById(R.id.identifyingCode);
        sendIdentifyingCode = findViewById(R.id.sendIdentifyingCode);
        sendIdentifyingLine = findViewById(R.id.sendIdentifyingLine);
        passwordHint = findViewById(R.id.passwordHint);
        password = findViewById(R.id.password);
        passwordChange = findViewById(R.id.passwordChange);
        passwordClear = findViewById(R.id.passwordClear);
        passwordLine = findViewById(R.id.passwordLine);
        nameHint = findViewById(R.id.nameHint);
        name = findViewById(R.id.name);
        nameClear = findViewById(R.id.nameClear);
        nameLine = findViewById(R.id.nameLine);
        register = findViewById(R.id.register);
        userAgreement = findViewById(R.id.userAgreement);
        InvitationCode= findViewById(R.id.InvitationCode);
        InvitationCodeLine= findViewById(R.id.InvitationCodeLine);
    }

}
