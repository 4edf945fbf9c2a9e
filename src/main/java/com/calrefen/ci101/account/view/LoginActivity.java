/*
 * Runs the account login screen: a phone and password form sent to AccountRemote, QQ and WeChat
 * sign-in buttons, and links to registration and password reset. Password login makes two calls in
 * a chain. The first returns a token, which is stored at once and passed to a user-info call. If
 * that second call fails, the token is cleared again; if it succeeds, the user is stored, a LOGIN
 * event is posted on EventBus and the screen closes with RESULT_OK. QQ results come back through
 * onActivityResult into iUiListener, which hands a parsed QQLoginMsg to the presenter. The
 * presenter holds this activity as its view. Child screens started for a result close this screen
 * when they report success.
 */
package com.calrefen.ci101.account.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.bean.QQLoginMsg;
import com.calrefen.ci101.account.contract.LoginContract;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.account.presenter.LoginPresenterI;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.PopupWindow;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录 View
 */
public class LoginActivity extends BaseActivity implements LoginContract.View, View.OnClickListener {

    /**
     * Request codes that tell child screens apart in onActivityResult. SMSLOGIN and PHONELOGIN
     * also need a true "data" extra; REGISTER needs only RESULT_OK.
     */
    private static final int SMSLOGIN = 1;
    private static final int PHONELOGIN = 3;
    private static final int REGISTER = 5;

    private View back;
    private ImageView qqlogin;
    private ImageView weixinLogin;
    private TextView phoneHint;
    private View bgcolor;

    private ImageView nameHint;
    private EditText name;
    private ImageView nameClear;
    private View nameLine;

    private ImageView passwordHint;
    private EditText password;
    private ImageView passwordChange;
    private ImageView passwordClear;
    private View passwordLine;

    private ImageView qqLogin;

    private Button login;
    private TextView register;
    private TextView forgetPassword;

    /**
     * Starts true, so the first tap on the eye icon switches the field to visible text.
     */
    private boolean passwordIsHidden = true;
    private PopupWindow popupWindow;

    /**
     * Built in onCreate with this activity as its view; in this class it is used only on the QQ
     * path.
     */
    LoginContract.Presenter mPreasenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        mPreasenter = new LoginPresenterI(this);

        // Registered here so Event receives LOGIN posts; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // initView has to run before setEvent, because setEvent attaches listeners to the fields
        // initView fills.
        initView();

        setStatus();

        setEvent();

        super.onCreate(savedInstanceState);

    }

    /**
     * Closes this screen whenever a LOGIN event carries true, including the event this activity
     * posts after its own password login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event( EventMessage eventMessage) {
        if (eventMessage.MessageType == EventConstant.LOGIN) {
            if (eventMessage.aBoolean == true) {
                finish();
            }
        }
    }

    /**
     * 设置状态栏
     */
    @Override
    protected void setStatus() {
        // Dark status bar icons are only available from API 23. Older versions therefore get a
        // dark bar with light icons, and newer ones a white bar with dark icons.
        if (Build.VERSION.SDK_INT < 23) {
            ImmersionBar.with(getContext())
                    .statusBarColor(R.color.color_353535)
                    .statusBarDarkFont(false)
                    .init();
        } else {
            ImmersionBar.with(getContext())
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .init();
        }

        // Sizes the placeholder view with id status to the status bar height, so content starts
        // below the bar. The cast requires that view's parent to be a LinearLayout. A height of
        // zero leaves the view untouched.
        int height = Tools.getStatusBarHeight(getContext());
        if (height > 0) {
            View toDesign = findViewById(R.id.status);
            if (toDesign != null) {
                LinearLayout.LayoutParams layoutpa = (LinearLayout.LayoutParams) toDesign.getLayoutParams();
                layoutpa.height = height;
                toDesign.setLayoutParams(layoutpa);
            }
        }
    }

    private void setEvent() {
        nameClear.setOnClickListener(view -> {
            name.setText("");
        });
        passwordClear.setOnClickListener(view -> {
            password.setText("");
        });
        back.setOnClickListener(view -> {
            finish();
        });

        //微信登录
        weixinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        //QQ登录
        qqlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts QQ authorization with the get_user_info scope; the result comes back
                // through onActivityResult, which forwards it to iUiListener.
                ContextUtil.getTencent().login(LoginActivity.this, "get_user_info", iUiListener);
            }
        });
        //监听光标位置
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
        //监听文本内容
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text, and this is checked on
                // every edit.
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

        //跳转到重置密码
        forgetPassword.setOnClickListener(view -> {
            startActivity(new Intent(getContext(), ModifyPasswordActivity.class));
        });

        //监听光标位置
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
        //监听文本内容
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(password.getText().toString())) {
                    passwordClear.setVisibility(View.INVISIBLE);//清除按钮
                    passwordChange.setVisibility(View.INVISIBLE);//眼睛按钮
                } else {
                    passwordClear.setVisibility(View.VISIBLE);
                    passwordChange.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //隐藏显示密码
        passwordChange.setOnClickListener(view -> {
            // VISIBLE_PASSWORD shows plain text. Both states keep the TEXT class; the masked state
            // uses the PASSWORD variation.
            if (passwordIsHidden) {
                passwordChange.setImageResource(R.drawable.login_icon_visible);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordIsHidden = false;
            } else {
                passwordChange.setImageResource(R.drawable.login_icon_invisible);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordIsHidden = true;
            }
            //光标会向前移动，设置回原位
            Selection.setSelection(password.getText(), password.getText().length());
        });
        // This replaces the listener that initView set to this activity, because setEvent runs
        // after initView.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // triggers the error toast below.
                String password2 = password.getText().toString().trim();
                String name2 = name.getText().toString().trim();

                if (!TextUtils.isEmpty(name2) && !TextUtils.isEmpty(password2)) {

                    final AccountRemote accountRemote = new AccountRemote();
                    Map<String, String> map = new HashMap<>();
                    map.put("phone", name2);
                    map.put("pword", password2);
                    // Every outcome branch below closes this dialog, including the branches of the
                    // second, nested request.
                    showLoadingDialog();
                    accountRemote.login(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            // The token is saved before the user-info call and sent to it in the
                            // map. Any code other than 10000 clears it back to an empty string, so
                            // a half-finished login leaves no token stored.
                            if (result.suc) {
                                ContextUtil.setToken(result.token);
                                Map<String, String> map0 = new HashMap<>();
                                map0.put("token", result.token);
                                accountRemote.getUserInfo(map0, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult result) {
                                        closeLoadingDialog();
                                        if (result.code.equals("10000")) {
                                            ContextUtil.setUser(new Gson().toJson(result.result));
                                            //发送登陆成功广播
                                            EventMessage event = new EventMessage(EventConstant.LOGIN, true);
                                            // Posting LOGIN with true makes every registered Event
                                            // handler finish its screen, this one included.
                                            EventBus.getDefault().post(event);

                                            shortMsg("登录成功");
                                            // The caller gets RESULT_OK with data set to true, the
                                            // same contract this class checks for SMSLOGIN and
                                            // PHONELOGIN.
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("data", true);
                                            setResult(RESULT_OK, returnIntent);
                                            finish();

                                        } else {
                                            shortErrMsg("登录失败");
                                            ContextUtil.setToken("");
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                // Code 10029 shows the server's own msg in a dialog instead of the
                                // generic toast, and leaves the stored token as it is.
                                if (result.code.equals("10029")) {
                                    closeLoadingDialog();
                                    showToastDialog(result.msg, true);
                                } else {
                                    closeLoadingDialog();
                                    shortErrMsg("登录失败");
                                    ContextUtil.setToken("");
                                }
                            }
                            return false;
                        }
                    });
                } else {
                    shortErrMsg("帐号或密码不能为空");
                }
            }
        });
        // Opens registration for a result; a RESULT_OK return closes this screen in
        // onActivityResult.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent30 = new Intent(LoginActivity.this, RegisterActivity.class);
                LoginActivity.this.startActivityForResult(intent30, REGISTER);
            }
        });

    }

    /**
     * Shows a popup under the register link with two registration choices and dims the screen
     * behind it. Both choices start their screen with the REGISTER code, so a successful return
     * closes this login screen.
     */
    private void openRegister() {
        // The popup is the screen width minus dip2px(40), placed dip2px(20) from the left edge,
        // which leaves equal margins. For example, if dip2px(40) is 120px, a 1080px screen gives a
        // 960px popup.
        int width = Tools.getWidth() - Tools.dip2px(40);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.phone_login, null);
        View sj = v.findViewById(R.id.sanjiao);

        LinearLayout.LayoutParams layoutpa = (LinearLayout.LayoutParams) sj.getLayoutParams();
        layoutpa.leftMargin = Tools.dip2px(36);
        sj.setLayoutParams(layoutpa);

        v.findViewById(R.id.userRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow.dismiss();
                Intent intent30 = new Intent(LoginActivity.this, RegisterActivity.class);
                LoginActivity.this.startActivityForResult(intent30, REGISTER);
            }
        });
        v.findViewById(R.id.offRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent50 = new Intent(LoginActivity.this, OfficialSigninActivity.class);
                LoginActivity.this.startActivityForResult(intent50, REGISTER);
            }
        });

        popupWindow = new PopupWindow(v, width, Tools.dip2px(159));
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        popupWindow.getContentView().setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor((view, motionEvent) -> false);
        // Any kind of dismissal restores full opacity, undoing the 0.5 dim applied just before the
        // popup is shown.
        popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        if (getContext().getWindow() != null) {
            //设置背景颜色变暗
            backgroundAlpha(0.5f);
            // The y position is the bottom edge of the register link in window coordinates. For
            // example, a top of 1200px plus a height of 60px places the popup at 1260px.
            int[] location = new int[2];
            register.getLocationInWindow(location);

            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, Tools.dip2px(20), location[1] + register.getHeight());
            popupWindow.update();
        }

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // From API 23 the whole window's alpha is set. Below that, the bgcolor overlay is shown
        // for any value other than exactly 1 and hidden for 1. On those versions 0.5 only toggles
        // the overlay and does not set its opacity.
        if (Build.VERSION.SDK_INT >= 23) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha; //0.0-1.0
            getWindow().setAttributes(lp);
        } else {
            if (bgAlpha == 1) {
                bgcolor.setVisibility(View.GONE);
            } else {
                bgcolor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends a WeChat authorization request with the snsapi_userinfo scope and a fixed state
     * string. It stops with a toast when WeChat is not installed. This method reads no reply.
     */
    private void login() {
        if (!ContextUtil.wxapi.isWXAppInstalled()) {
            shortMsg("未安装微信");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ci101_wx_login";
        ContextUtil.wxapi.sendReq(req);
    }

    IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The QQ response object is turned back into JSON text and mapped onto QQLoginMsg
            // before it goes to the presenter.
            QQLoginMsg qqLoginMsg = new Gson().fromJson(response.toString(), QQLoginMsg.class);
            mPreasenter.qqOpenId(qqLoginMsg);
        }

        @Override
        public void onError(UiError uiError) {
            shortMsg("登录失败");
        }

        @Override
        public void onCancel() {
            shortMsg("取消登录");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, a false or missing data extra keeps this screen open, because
        // getBooleanExtra falls back to false.
        if (requestCode == SMSLOGIN && resultCode == RESULT_OK) {
            Boolean result = data.getBooleanExtra("data", false);
            if (result) {
                finish();
            }
        } else if (requestCode == PHONELOGIN && resultCode == RESULT_OK) {
            Boolean result = data.getBooleanExtra("data", false);
            if (result) {
                finish();
            }
        } else if (requestCode == REGISTER && resultCode == RESULT_OK) {
            finish();
        }

        // Every result is also handed to the QQ SDK, whatever its request code, so that QQ login
        // results reach iUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        // QQ SDK API request code
        if (requestCode == 10100) {
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, iUiListener);
            }
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        qqlogin = (ImageView) findViewById(R.id.qqLogin);
        weixinLogin = (ImageView) findViewById(R.id.weixinLogin);
        phoneHint = (TextView) findViewById(R.id.phoneHint);
        bgcolor = findViewById(R.id.bgcolor);

        nameHint = (ImageView) findViewById(R.id.nameHint);
        name = (EditText) findViewById(R.id.name);
        nameClear = (ImageView) findViewById(R.id.nameClear);
        nameLine = findViewById(R.id.nameLine);

        passwordHint = (ImageView) findViewById(R.id.passwordHint);
        password = (EditText) findViewById(R.id.password);
        passwordChange = (ImageView) findViewById(R.id.passwordChange);
        passwordClear = (ImageView) findViewById(R.id.passwordClear);
        passwordLine = findViewById(R.id.passwordLine);

        qqLogin = (ImageView) findViewById(R.id.qqLogin);

        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        register = (TextView) findViewById(R.id.register);
        forgetPassword = (TextView) findViewById(R.id.forgetPassword);
    }

    /**
     * Closes the loading dialog and then the screen without setting a result, unlike the password
     * path.
     */
    @Override
    public void success() {
        LoadingDialog.cancle();
        shortMsg("登录成功");
        finish();
    }

    @Override
    public void error() {
        LoadingDialog.cancle();
        shortMsg("登录失败");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void qqLoginError() {
        shortMsg("QQ登录失败");
    }

    /**
     * The QQLoginMsg travels as an Intent extra together with type 2. The screen is not started
     * for a result, so its outcome never reaches onActivityResult.
     */
    @Override
    public void qqBindPhone(QQLoginMsg qqLoginMsg) {
        Intent intent = new Intent(this, BindingPhoneActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("qq", qqLoginMsg);
        startActivity(intent);
    }

    @Override
    public void bindPhone() {

    }

    /**
     * Shows the presenter's message in a dialog rather than a toast.
     */
    @Override
    public void error(String msg) {
        showToastDialog(msg, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qqLogin:
                break;
        }
    }
}
