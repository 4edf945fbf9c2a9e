/*
 * Logs in with a phone number and an SMS code. Sending a code disables the send button and starts
 * a 180-second CodeCountDownTimer, which writes the seconds left onto that button and re-enables
 * it at the end. countdownEndTime stops the phone field's watcher from re-enabling the button
 * early. Sending and login go through MessageLoginPresenterI, which holds this activity as its
 * view and can also set the button's state and text. On success the screen closes with RESULT_OK
 * and a true data extra.
 */
package com.calrefen.ci101.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.contract.MessageLoginContract;
import com.calrefen.ci101.account.presenter.MessageLoginPresenterI;
import com.calrefen.ci101.widget.LoadingDialog;

//短信登录界面
public class MessageLoginActivity extends BaseActivity implements MessageLoginContract.View {


    private EditText name;
    private ImageView nameClear;
    private TextView identifyingCodeHint;
    private EditText identifyingCode;
    /**
     * Package-private so that CodeCountDownTimer can change its text and enabled state.
     */
    Button sendIdentifyingCode;
    private Button login;

    private View nameLine;
    private View identifyingCodeLine;

    /**
     * Countdown length in seconds; 180 gives a 180,000 ms timer that ticks once per second.
     */
    private int countdowntime = 180;

    private CodeCountDownTimer codeCountDownTimer;
    /**
     * The elapsedRealtime value, in ms, at which the current countdown ends. It is 0 before any
     * send, so the first valid number enables the button straight away.
     */
    private long countdownEndTime;

    private MessageLoginContract.Presenter mPreasenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_login);
        mPreasenter = new MessageLoginPresenterI(this);
        // initView has to run before event, because event attaches listeners to the views initView
        // finds.
        initView();
        event();
        setStatus();
        defalut();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its ticks and finish call no longer write to this screen's button
        // after it is destroyed.
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void event() {
        nameClear.setOnClickListener(view -> {
            name.setText("");
        });
        //监听文本内容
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
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables sending only for an 11-digit string that starts with 13, 15 or 18, once
                // any running countdown has ended. Any other length or prefix disables the button.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().matches("[1][358]\\d{9}")
                        && SystemClock.elapsedRealtime() >= countdownEndTime) {
                    sendIdentifyingCode.setEnabled(true);
                } else {
                    sendIdentifyingCode.setEnabled(false);
                }
            }
        });
        name.setOnFocusChangeListener((view, b) -> {
            if (b) {
                nameLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                nameLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });

        identifyingCode.setOnFocusChangeListener((view, b) -> {
            if (b) {
                identifyingCodeLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            } else {
                identifyingCodeLine.setBackground(getResources().getDrawable(R.color.underline_normal));
            }
        });

        sendIdentifyingCode.setOnClickListener(view -> {
            String phone = name.getText().toString().trim();
            // An empty number does nothing here; the button keeps its current state.
            if (TextUtils.isEmpty(phone)) {
                return;
            }
            sendIdentifyingCode.setEnabled(false);
            // Recorded so the watcher keeps the button disabled if the number is edited during the
            // countdown. For example, a send at 50,000 ms blocks the button until 230,000 ms.
            countdownEndTime = SystemClock.elapsedRealtime() + countdowntime * 1000L;
            // The timer and the end time both use countdowntime, so onFinish re-enables the button
            // at about the moment the watcher's time check starts to pass.
            codeCountDownTimer = new CodeCountDownTimer(this, countdowntime * 1000, 1000);
            codeCountDownTimer.start();
            // The countdown starts before the request and does not depend on its result; the
            // presenter can still change the button through sendIdentifyingCodeEnabled and
            // updateIdentifyCodeText.
            mPreasenter.sendIdentifyingCode(phone);
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String nameReg = name.getText().toString().trim();
                String identifyingCodes = identifyingCode.getText().toString().trim();
                // Only emptiness is checked here; the code's format is not checked in this class.
                if (!TextUtils.isEmpty(nameReg) && !TextUtils.isEmpty(identifyingCodes)) {
                    mPreasenter.codeLoging(nameReg, identifyingCodes);
                } else {
                    shortMsg("请完善信息");
                    return;
                }
            }
        });
    }

    @Override
    public void success() {
        LoadingDialog.cancle();
        shortMsg("登录成功");
        // The caller gets RESULT_OK with data set to true, the extra that LoginActivity checks
        // before finishing itself.
        setResult(RESULT_OK, new Intent().putExtra("data", true));
        finish();
    }

    @Override
    public void error() {
        LoadingDialog.cancle();
        shortMsg("登录失败请重试");
    }

    @Override
    public void sendIdentifyingCodeEnabled(boolean enabled) {
        sendIdentifyingCode.setEnabled(enabled);
    }

    @Override
    public void updateIdentifyCodeText(String text) {
        sendIdentifyingCode.setText(text);
    }

    @Override
    public void sendSMSSuccess() {

    }

    private void initView() {
        name = (EditText) findViewById(R.id.name);
        nameClear = (ImageView) findViewById(R.id.nameClear);
        identifyingCodeHint = (TextView) findViewById(R.id.identifyingCodeHint);
        identifyingCode = (EditText) findViewById(R.id.identifyingCode);
        sendIdentifyingCode = (Button) findViewById(R.id.sendIdentifyingCode);
        login = (Button) findViewById(R.id.login);

        nameLine = findViewById(R.id.nameLine);
        identifyingCodeLine = findViewById(R.id.identifyingCodeLine);
    }
}
