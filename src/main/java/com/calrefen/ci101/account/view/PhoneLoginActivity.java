/*
 * Shows a sign-in form whose account field takes either a phone number or an email, chosen by the
 * "type" intent extra, and signs the user in through AccountRemote. onCreate binds the views in
 * initView, configures the account field from the type and then wires every listener in setEvent.
 * Sign-in is two chained remote calls: login returns a token, which is stored in ContextUtil and
 * sent to getUserInfo. Only when that second call succeeds is the user JSON stored, a LOGIN event
 * posted on the EventBus and the activity finished with RESULT_OK. The type string also goes into
 * the login request and, parsed as an int, to the password-reset screen.
 */
package com.calrefen.ci101.account.view;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录
 */
public class PhoneLoginActivity extends BaseActivity {

    private TextView nameHint;
    private EditText name;
    private ImageView nameClear;
    private View nameLine;

    private TextView passwordHint;
    private EditText password;
    private ImageView passwordChange;
    private ImageView passwordClear;
    private View passwordLine;
    private Button login;
    private TextView forgetPassword;
    /**
     * Tracks which input type the password field currently has; starting at true means the first
     * tap on passwordChange reveals the password.
     */
    private boolean passwordIsHidden = true;
    /**
     * The raw "type" extra: "1" selects phone mode and any other value email mode; the same string
     * is later sent with the login request and handed to the forget-password screen.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // Views must be bound before the branch below, because it configures the name field.
        initView();
        type = getIntent().getStringExtra("type");
        // Only the exact string "1" gives phone mode; every other value takes the email branch.
        if (type.equals("1")) {
            name.setInputType(InputType.TYPE_CLASS_PHONE);
            setTitle("手机登录");
            name.setHint("请输入手机号");
        } else {
            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            name.setHint("请输入邮箱");
            setTitle("官方号登录");
        }
        setEvent();
        super.defalut();
    }

    private void setEvent() {
        // Setting empty text fires the text watcher below, which hides this clear icon again.
        nameClear.setOnClickListener(v -> name.setText(""));
        passwordClear.setOnClickListener(v -> password.setText(""));
        //用户名获取焦点
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameLine.setBackground(getResources().getDrawable(R.color.underline_focus));
                } else {
                    nameLine.setBackground(getResources().getDrawable(R.color.underline_normal));
                }
            }
        });
        //用户名动态监听
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
                // as the icon appears and disappears.
                if (TextUtils.isEmpty(name.getText().toString())) {
                    nameClear.setVisibility(View.INVISIBLE);
                } else {
                    nameClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        forgetPassword.setOnClickListener(v -> {
            Intent intent = new Intent(this, ModifyPasswordActivity.class);
            // The extra is sent as an int, so type must hold a numeric string for this parse to
            // succeed.
            intent.putExtra("type", Integer.parseInt(type));
            startActivity(intent);
        });
        //输入密码获取焦点
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackground(getResources().getDrawable(R.color.underline_focus));
                } else {
                    passwordLine.setBackground(getResources().getDrawable(R.color.underline_normal));
                }
            }
        });
        //密码动态监听
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both the clear icon and the visibility toggle appear only while the password
                // field has text.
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
        //是否显示密码
        passwordChange.setOnClickListener(v -> {
            if (passwordIsHidden) {
                passwordChange.setImageResource(R.drawable.login_icon_visible);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordIsHidden = false;
            } else {
                passwordChange.setImageResource(R.drawable.login_icon_invisible);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordIsHidden = true;
            }
            // Changing the input type can move the cursor, so the selection is put back at the end
            // of the text.
            Selection.setSelection(password.getText(), password.getText().length());
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty and never
                // reaches the server.
                String pas = password.getText().toString().trim();
                String name1 = name.getText().toString().trim();
                if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(pas)) {
                    shortErrMsg("帐号或密码不能为空");
                } else {
                    AccountRemote accountRemote = new AccountRemote();
                    Map<String, String> map = new HashMap<>();
                    // The account is sent under the "phone" key even in email mode; the server
                    // tells the two apart by the "type" value.
                    map.put("phone", name1);
                    map.put("pword", pas);
                    map.put("type", type);
                    // Every branch of the callbacks below closes this dialog before showing a
                    // result.
                    showLoadingDialog();
                    accountRemote.login(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            if (jsonResult.suc) {
                                // The token is saved before the user-info call so it is already in
                                // place if that call succeeds; every failure path below resets it
                                // to an empty string.
                                ContextUtil.setToken(jsonResult.token);
                                Map<String, String> tm = new HashMap<>();
                                tm.put("token", jsonResult.token);
                                accountRemote.getUserInfo(tm, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult json) {
                                        closeLoadingDialog();
                                        // Only the result code "10000" counts as success; any
                                        // other code shows a failure toast and wipes the token
                                        // saved above, so no half-finished login remains.
                                        if (json.code.equals("10000")) {
                                            Gson gson = new Gson();
                                            // The user object is turned back into a JSON string
                                            // for storage.
                                            ContextUtil.setUser(gson.toJson(json.result));
                                            // Listeners elsewhere learn of the login through the
                                            // EventBus, while the caller that started this
                                            // activity gets RESULT_OK with data set to true.
                                            EventMessage messageEvent = new EventMessage(EventConstant.LOGIN,true);
                                            EventBus.getDefault().post(messageEvent);
                                            shortMsg("登录成功");
                                            Intent intent = new Intent();
                                            intent.putExtra("data", true);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            shortErrMsg("登录失败");
                                            ContextUtil.setToken("");
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                // For code "10029" the server's own message is shown in a dialog
                                // and the stored token is left untouched; every other failure
                                // shows a generic toast and clears the token.
                                if (jsonResult.code.equals("10029")) {
                                    closeLoadingDialog();
                                    showToastDialog(jsonResult.msg, true);
                                } else {
                                    closeLoadingDialog();
                                    shortErrMsg("登录失败");
                                    ContextUtil.setToken("");
                                }
                            }
                            return false;
                        }
                    });
                }

            }
        });

    }

    private void initView() {
        nameHint = findViewById(R.id.nameHint);
        name = findViewById(R.id.name);
        nameClear = findViewById(R.id.nameClear);
        nameLine = findViewById(R.id.nameLine);
        passwordHint = findViewById(R.id.passwordHint);
        password = findViewById(R.id.password);
        passwordChange = findViewById(R.id.passwordChange);
        passwordClear = findViewById(R.id.passwordClear);
        passwordLine = findViewById(R.id.passwordLine);
        login = findViewById(R.id.login);
        forgetPassword = findViewById(R.id.forgetPassword);
        // The underline is drawn through the paint flags of the text.
        forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }


}
