/*
 * Screen that sets the signed-in user's payment password after an SMS code check. initView binds
 * the views and fills the phone label from the signed-in user, then setEvent wires every listener.
 * The send-code button starts a countdown, disables itself and asks SendSMSPresenter to send a
 * code; the presenter's sendSMSSuccess or sendSMSFail callbacks then restart or stop that
 * countdown. The confirm button validates the four fields and posts the code, stored token and
 * password, closing the screen on success. The single countDownTimer field is shared by the click
 * handler, both callbacks and onDestroy, and each of them cancels it.
 */
package com.calrefen.ci101.account.view;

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
import com.calrefen.ci101.account.contract.SendSMSContract;
import com.calrefen.ci101.account.presenter.SendSMSPresenter;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SetPayPasswordActivity extends BaseActivity implements SendSMSContract.View {
    private TextView phoneHint,phone;
    private EditText identifyingCode,password,confirmPassword;
    /**
     * Tracks whether the password field is masked; it starts true, so the first tap on
     * passwordChange reveals the text.
     */
    private boolean passwordIsHidden=true;
    private boolean confirmPasswordIsHidden=true;
    private ImageView passwordChange,passwordClear,confirmPasswordChange,confirmPasswordClear;
    private Button confirm;
    //验证码发送间隔
    private int countdowntime = 180;
    /**
     * Holds the running countdown so that a later callback or onDestroy can cancel it before
     * another one starts.
     */
    private CountDownTimer countDownTimer;
    Button sendIdentifyingCode;
    private View identifyingCodeLine,passwordLine,confirmPasswordLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_password);
        // Views must be bound before setEvent attaches listeners to them, or those calls would hit
        // null fields.
        initView();
        setEvent();
        setStatus();
        super.defalut();
    }

    private void setEvent(){
        // Clearing the text also fires the text watcher below, which then hides both icons.
        passwordClear.setOnClickListener(v -> password.setText(""));
        confirmPasswordClear.setOnClickListener(v -> confirmPassword.setText(""));
        // Swaps the underline between the focus and normal colors as the field gains or loses
        // focus; the two password fields below do the same.
        identifyingCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                identifyingCodeLine.setBackground(getDrawable(R.color.underline_focus));
            }else {
                identifyingCodeLine.setBackground(getDrawable(R.color.underline_normal));
            }
        });
        sendIdentifyingCode.setOnClickListener(v -> {
            // Reads the number shown in the phone label, which initView filled from the signed-in
            // user; nothing happens when it is empty.
            String phoneNumber  = phone.getText().toString().trim();
            if (!TextUtils.isEmpty(phoneNumber)){
                countDownTimer = new CountDownTimer(countdowntime*1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left, e.g. 125400 ms remaining gives 125S.
                        sendIdentifyingCode.setText((millisUntilFinished / 1000) + "S");
                    }
                    public void onFinish() {
                        sendIdentifyingCode.setText(getResources().getText(R.string.sendIdentifyingCode));
                        sendIdentifyingCode.setEnabled(true);
                    }
                }.start();
                //禁止点击
                sendIdentifyingCode.setEnabled(false);
                // The presenter reports back through sendSMSSuccess or sendSMSFail on this
                // activity.
                new SendSMSPresenter(SetPayPasswordActivity.this).sendSMS(phoneNumber,"6");
            }
        });

        password.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                passwordLine.setBackground(getDrawable(R.color.underline_focus));
            }else {
                passwordLine.setBackground(getDrawable(R.color.underline_normal));
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the clear and reveal icons while the field is empty; INVISIBLE keeps their
                // layout space, so the row does not shift.
                if (TextUtils.isEmpty(password.getText().toString())){
                    passwordClear.setVisibility(View.INVISIBLE);
                    passwordChange.setVisibility(View.INVISIBLE);
                }else {
                    passwordClear.setVisibility(View.VISIBLE);
                    passwordChange.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordChange.setOnClickListener(v -> {
            if (passwordIsHidden) {
                //显示密码
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordIsHidden=false;
            } else {
                //隐藏密码
                password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                passwordIsHidden=true;
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            Selection.setSelection(password.getText(), password.getText().length());
        });

        confirmPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                confirmPasswordLine.setBackground(getDrawable(R.color.underline_focus));
            }else {
                confirmPasswordLine.setBackground(getDrawable(R.color.underline_normal));
            }
        });
        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same empty check as the password field, applied to the confirmation field's
                // icons.
                if (TextUtils.isEmpty(confirmPassword.getText().toString())){
                    confirmPasswordClear.setVisibility(View.INVISIBLE);
                    confirmPasswordChange.setVisibility(View.INVISIBLE);
                }else {
                    confirmPasswordClear.setVisibility(View.VISIBLE);
                    confirmPasswordChange.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPasswordChange.setOnClickListener(v -> {
            if (confirmPasswordIsHidden) {
                //显示密码
                confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPasswordIsHidden=false;
            } else {
                //隐藏密码
                confirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                confirmPasswordIsHidden=true;
            }
            Selection.setSelection(confirmPassword.getText(), confirmPassword.getText().length());
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = password.getText().toString().trim();
                String confirmPwd = confirmPassword.getText().toString().trim();
                String phoneNumber = phone.getText().toString().trim();
                String code = identifyingCode.getText().toString().trim();
                // All four values must be non-empty after trimming; otherwise only the
                // incomplete-info message is shown.
                if (!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(confirmPwd)&&!TextUtils.isEmpty(phoneNumber)&&!TextUtils.isEmpty(code)){
                    // The password must be exactly 6 characters after trimming, e.g. 12345 or
                    // 1234567 stop here before the match check.
                    if (pwd.length() != 6){
                        shortErrMsg("请输入6位支付密码");
                        return;
                    }
                    if (!confirmPwd.equals(pwd)){
                        shortMsg("两次输入密码不同");
                        return;
                    }
                    // Only the code, the stored token and the password are posted; the phone
                    // number is used only in the empty check above.
                    Map<String,String> map = new HashMap<>();
                    map.put("smscode",code);
                    map.put("token", new SharedPreferencesUtil().getToken());
                    map.put("password",pwd);
                    HttpClientUtils.getInstance()
                            .doPost(HttpClientUtils.BASEURL + "ylb/fstore/payPassword/addPassword", map)
                            .subscribeOn(Schedulers.io()) //网络请求放在异步线程
                            .observeOn(AndroidSchedulers.mainThread()) //在主线程显示
                            .subscribe(new MyObserver() {
                                @Override
                                public boolean onPost(JsonResult jsonResult) {
                                    return false;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    shortErrMsg("设置失败");
                                }

                                @Override
                                public void onNext(JsonResult jsonResult) {
                                    // Result code 10000 counts as success and closes the screen,
                                    // and 10009 shows the wrong-code message; any other code, or a
                                    // request error, shows the generic failure message.
                                    if (jsonResult.code.equals("10000")){
                                        shortMsg("设置成功");
                                        finish();
                                    }else if (jsonResult.code.equals("10009")){
                                        shortErrMsg("验证码错误");
                                    }else {
                                        shortErrMsg("设置失败");
                                    }
                                }
                            });
                }else {
                    shortMsg("请完善信息");
                }
            }
        });
    }

    private void initView(){
        phoneHint=findViewById(R.id.phoneHint);
        phone=findViewById(R.id.phone);
        identifyingCode=findViewById(R.id.identifyingCode);
        sendIdentifyingCode=findViewById(R.id.sendIdentifyingCode);
        password=findViewById(R.id.password);
        passwordChange=findViewById(R.id.passwordChange);
        passwordClear=findViewById(R.id.passwordClear);
        confirmPassword=findViewById(R.id.confirmPassword);
        confirmPasswordChange=findViewById(R.id.confirmPasswordChange);
        confirmPasswordClear=findViewById(R.id.confirmPasswordClear);
        confirm=findViewById(R.id.confirm);

        // Fills the phone label that both the send-code and confirm handlers read back.
        phone.setText(ContextUtil.getSignedInUser().phone);
        identifyingCodeLine=findViewById(R.id.identifyingCodeLine);
        passwordLine=findViewById(R.id.passwordLine);
        confirmPasswordLine=findViewById(R.id.confirmPasswordLine);
    }

    @Override
    public void sendSMSSuccess() {
        // Cancels the countdown started by the click and begins a fresh full-length one, so the
        // wait counts from the successful send; the button stays disabled until it ends.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(countdowntime*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                sendIdentifyingCode.setText((millisUntilFinished / 1000) + "S");
            }
            public void onFinish() {
                sendIdentifyingCode.setText(getResources().getText(R.string.sendIdentifyingCode));
                sendIdentifyingCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void sendSMSFail() {
        // Stops the countdown and restores the button's text and enabled state at once, so the
        // user can request another code.
        if (countDownTimer != null) countDownTimer.cancel();
        sendIdentifyingCode.setEnabled(true);
        sendIdentifyingCode.setText(getResources().getText(R.string.sendIdentifyingCode));
    }

    @Override
    protected void onDestroy() {
        // Cancelled before teardown so that onTick and onFinish do not keep updating the button of
        // a destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
}
