/*
 * Registers an official account. On creation the activity loads the list of account types, then
 * wires listeners that show or hide clear icons, recolour underlines, gate the send-code button,
 * run a 180-second resend countdown, pick one avatar photo and validate the form. A valid form
 * posts a request that includes the avatar file. On a success code the returned token is stored
 * and refreshUser loads the profile with it, posts a login event and closes the screen. Fields
 * carry state between steps: headUrl is set in onActivityResult and read by signin, the chosen
 * type id sits in the tag of the type TextView, and countDownTimer both blocks resending and is
 * cancelled in onDestroy.
 */
package com.calrefen.ci101.account.view;

import android.Manifest;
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
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.ChooseOption;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.customView.WebViewActivity;
import com.calrefen.ci101.users.data.OfficialRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.ChooseDialog;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The EasyPermissions callbacks serve the request made in choicePhotoWrapper. Both callbacks are
 * empty, so a grant does not open the picker by itself; the avatar has to be tapped again.
 */
public class OfficialSigninActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private ImageView back;
    private EditText phone;
    private ImageView phoneClear;
    private View phoneLine;
    private EditText identifyingCode;
    Button sendIdentifyingCode;
    private View sendIdentifyingLine;
    private EditText password;
    private ImageView passwordChange;
    private ImageView passwordClear;
    private View passwordLine;

    private EditText InvitationCode;
    private View InvitationCodeLine;
    /**
     * Starts true to match the password field's initial hidden input. The passwordChange click
     * handler flips it each time it switches the input type.
     */
    private boolean passwordIsHidden = true;

    private LinearLayout headView;
    private EditText name;
    private ImageView nameClear;
    private View nameLine;
    private EditText des;
    private View desLine;
    private LinearLayout chooseType;//选择类型
    private TextView type;
    /**
     * Filled by getType from the server response and handed to ChooseDialog. It stays null until a
     * type fetch gets as far as creating it.
     */
    private List<ChooseOption> list;//选择类型

    private Button register;
    private TextView userAgreement;//用户协议

    private ImageView head;
    /**
     * Local path of the picked avatar, set in onActivityResult. The register handler requires it
     * to be non-empty, and signin wraps it in a File.
     */
    private String headUrl;

    /**
     * Countdown length in seconds. The timer multiplies it by 1000, so 180 becomes 180000 ms.
     */
    private int countdowntime = 180;
    /**
     * Non-null only while a countdown runs. The phone watcher enables sending only when this is
     * null, and onFinish sets it back to null.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_signin);
        // initView must run before event, because event attaches listeners to the views that
        // initView looks up.
        initView();
        event();
        getType();
        super.defalut();
    }

    /**
     * 获取官方号类型
     */
    private void getType() {
        // The dialog is cancelled first thing in onPost, so it closes whatever the outcome.
        LoadingDialog.show(this);
        new OfficialRemote().getOffType(new MyObserverString() {
            @Override
            public boolean onPost(String object) {
                LoadingDialog.cancle();
                if (!TextUtils.isEmpty(object)) {
                    // The response is flattened into a string map. Code "10000" takes the success
                    // path, and "result" is expected to hold a JSON array of objects with name and
                    // id.
                    Map<String, String> map = new JsonUtils().jsonToMap(object);
                    if (map.get("code").equals("10000")) {//成功
                        // The list is created before parsing. If a JSONException occurs, entries
                        // parsed before the bad element stay in it while the error dialog shows.
                        list = new ArrayList<>();
                        try {
                            JSONArray array = new JSONArray(map.get("result"));
                            for (int i = 0; i < array.length(); i++) {
                                ChooseOption chooseOption = new ChooseOption();
                                JSONObject object1 = array.getJSONObject(i);
                                chooseOption.cb_name = object1.getString("name");
                                // The id is read as a long and cast to int. It later becomes the
                                // tag of the type view and is sent as the gtype string.
                                chooseOption.cb_value = (int) object1.getLong("id");
                                list.add(chooseOption);
                            }
                        } catch (JSONException e) {
                            getTypeError();
                        }
                    } else {
                        getTypeError();
                    }

                } else {
                    getTypeError();
                }
                return false;
            }
        });
    }

    private void getTypeError() {
        // Retry calls getType again, which shows the loading dialog again. Any other button
        // finishes the activity.
        showChooseDialog("获取官方号类型失败！", "关闭", "重试",
                new MessageDialog.onMessageDialogButtonClick() {
                    @Override
                    public void onClick(int position) {
                        if (position == MessageDialog.right) {//重试
                            getType();
                        } else {
                            finish();
                        }
                    }
                });
    }

    private void event() {
        // Clearing the text fires the name watcher, which then hides the clear icon.
        nameClear.setOnClickListener(v -> this.name.setText(""));
        passwordClear.setOnClickListener(view -> this.password.setText(""));
        back.setOnClickListener(v -> finish());
        // Each focus listener here follows the same pattern: the underline uses the focus colour
        // while its field has focus and the normal colour otherwise.
        name.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                nameLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            else
                nameLine.setBackground(getResources().getDrawable(R.color.underline_normal));
        });

        des.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                desLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            else
                desLine.setBackground(getResources().getDrawable(R.color.underline_normal));
        });

        InvitationCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                InvitationCodeLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            else
                InvitationCodeLine.setBackground(getResources().getDrawable(R.color.underline_normal));
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE keeps the icon's layout space, so the row does not shift. Register is
                // enabled only for a non-empty name of at most 7 characters. For example, an
                // 8-character name disables it and deleting one character re-enables it.
                if (TextUtils.isEmpty(name.getText().toString()))
                    nameClear.setVisibility(View.INVISIBLE);
                else {
                    nameClear.setVisibility(View.VISIBLE);
                    if (name.getText().toString().length() > 7)
                        register.setEnabled(false);
                    else
                        register.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Taps go through choicePhotoWrapper, which checks permissions before opening the picker.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper();
            }
        });

        phone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                phoneLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            else
                phoneLine.setBackground(getResources().getDrawable(R.color.underline_normal));
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the clear icon depends on this. Whether sending is enabled is decided in
                // afterTextChanged.
                if (TextUtils.isEmpty(phone.getText().toString()))
                    phoneClear.setVisibility(View.INVISIBLE);
                else
                    phoneClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables sending only for 11 digits that start with 1, e.g. 13800000000, and only
                // while no countdown is running. Anything shorter, longer or non-numeric keeps the
                // button disabled.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().matches("[1][\\d]\\d{9}"))
                    sendIdentifyingCode.setEnabled(countDownTimer == null);
                else
                    sendIdentifyingCode.setEnabled(false);
            }
        });

        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in WebViewActivity, passing the page address and the
                // title as extras.
                Intent intent = new Intent(OfficialSigninActivity.this,WebViewActivity.class);
                intent.putExtra("url","http://www.signup-terms.example/signyhxy.html");
                intent.putExtra("title","用户协议");
                startActivity(intent);
            }
        });

        identifyingCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                sendIdentifyingLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            else
                sendIdentifyingLine.setBackground(getResources().getDrawable(R.color.underline_normal));
        });
        password.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                passwordLine.setBackground(getResources().getDrawable(R.color.underline_focus));
            else
                passwordLine.setBackground(getResources().getDrawable(R.color.underline_normal));
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon and the show/hide icon are visible together only when the field
                // holds text. A null Editable counts as empty.
                Editable editable = password.getText();
                if (editable != null) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        passwordClear.setVisibility(View.INVISIBLE);
                        passwordChange.setVisibility(View.INVISIBLE);
                    } else {
                        passwordClear.setVisibility(View.VISIBLE);
                        passwordChange.setVisibility(View.VISIBLE);
                    }
                } else {
                    passwordClear.setVisibility(View.INVISIBLE);
                    passwordChange.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendIdentifyingCode.setOnClickListener(v -> {
            // Only emptiness is checked here. The button becomes enabled only after the phone
            // watcher matches the 11-digit pattern.
            final String phoneNumber = phone.getText().toString().trim();
            if (!TextUtils.isEmpty(phoneNumber)) {
                // The button is disabled at once so a second tap cannot start a second timer
                // before the first tick.
                sendIdentifyingCode.setEnabled(false);
                // 倒计时结束前不能再次发送验证码
                countDownTimer = new CountDownTimer(countdowntime * 1000, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendIdentifyingCode.setText(millisUntilFinished / 1000L + "S");
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the field lets the phone watcher enable sending again and makes
                        // onDestroy skip the cancel.
                        countDownTimer = null;
                        sendIdentifyingCode.setText(getResources().getText(R.string.sendIdentifyingCode));
                        sendIdentifyingCode.setEnabled(true);
                    }
                }.start();
                // The request goes out after the countdown has started, so the countdown runs
                // whatever the server answers.
                sendSMS(phoneNumber);
            }
        });


        passwordChange.setOnClickListener(v -> {
            if (passwordIsHidden) {
                // Switches to a visible-password input so the text shows in plain characters. The
                // else branch restores the masked variation.
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordIsHidden = false;
            } else {
                password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordIsHidden = true;
            }
            // Moves the caret back to the end after the input type change.
            Selection.setSelection(password.getText(), password.getText().length());
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phone.getText().toString().trim();
                String code = identifyingCode.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                String name = OfficialSigninActivity.this.name.getText().toString().trim();
                String info = des.getText().toString().trim();
                String invi = InvitationCode.getText().toString().trim();
                // The tag holds the int id set when a type is chosen in ChooseDialog. It is null
                // until the user picks one.
                String gtype = type.getTag() == null ? null : type.getTag().toString();
                // The checks run in order and stop at the first failure with its message. The
                // invitation code is never checked, so it may be empty.
                if (TextUtils.isEmpty(phoneNumber)) {
                    shortErrMsg("请先输入电话号码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    shortErrMsg("请先输入验证码");
                    return;
                }

                // The trimmed length must fall within 6 to 20. For example, 5 characters are
                // rejected and 20 are accepted.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
                    shortMsg("密码长度6-20位");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    shortErrMsg("请先输入用户名");
                    return;
                }

                if (TextUtils.isEmpty(headUrl)) {
                    shortErrMsg("请先选择头像");
                    return;
                }
                if (TextUtils.isEmpty(info)) {
                    shortErrMsg("请先输入简介");
                    return;
                }

                if (TextUtils.isEmpty(gtype)) {
                    shortErrMsg("请先选择注册类型");
                    return;
                }

                signin(phoneNumber,code,pwd,name,info,invi,gtype);
            }
        });


        chooseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the list filled by getType. Picking an option writes both the
                // display name and the id tag.
                ChooseDialog dialog = new ChooseDialog(getContext(),list);
                dialog.setListener(new ChooseDialog.onItemClick() {
                    @Override
                    public void onClick(ChooseOption option) {
                        type.setText(option.cb_name);
                        type.setTag(option.cb_value);
                        dialog.cancel();
                    }
                    @Override
                    public void onCancle() {
                    }
                });
                dialog.showDialog();
            }
        });
    }


    /**
     * All values arrive already trimmed and validated by the register handler. The avatar goes in
     * as a File built from headUrl, and "type" is always "2".
     */
    private void signin(String phoneNumber,String code,String pwd,String name,String info,String invi,String gtype) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("pword", pwd);
        params.put("name", name);
        params.put("smscode", code);
        params.put("authenInfo", info);
        params.put("headfile", new File(headUrl));
        params.put("inviCode", invi);//邀请码
        params.put("gtype", gtype);
        params.put("type", "2");

        showLoadingDialog();
        // The loading dialog shown just before this call is closed at the start of onPost,
        // whatever code comes back.
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/ylbUser/sign", params, new MyObserver() {
            @Override
            public boolean onPost(JsonResult object) {
                closeLoadingDialog();
                // Only "10000" stores the token and login time and goes on to refreshUser. "10009"
                // and "10020" show their own messages, and any other code shows a generic failure.
                if (object.code.equals("10000")) {
                    SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
                    ContextUtil.setToken(object.token);
                    sharedPreferencesUtil.setLoginTime(Tools.getDateDetail());
                    shortMsg("注册成功,正在登录");
                    // refreshUser is called only after the token from this response has been set. It
                    // builds its request from the stored token, not from this response.
                    refreshUser();
                } else if (object.code.equals("10009")) {
                    shortErrMsg("验证码错误");
                } else if (object.code.equals("10020")) {
                    shortErrMsg("邮箱已注册");
                } else {
                    shortErrMsg("注册失败");
                }
                return false;
            }
        });
    }


    /**
     * The token is read back from SharedPreferencesUtil. The request runs on the io scheduler and
     * the result is delivered on the main thread. Every onNext and onError path ends by finishing
     * the activity.
     */
    public void refreshUser() {
        Map<String, String> map = new HashMap<>();
        map.put("token", new SharedPreferencesUtil().getToken());
        new AccountRemote().getUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult object) {
                        // On success the result object is stored as JSON, a LOGIN event is posted
                        // with true, and RESULT_OK is set. Any other code clears the token stored
                        // by signin, so no half-finished session remains.
                        if (object.code.equals("10000")) {
                            ContextUtil.setUser(new Gson().toJson(object.result));
                            EventBus.getDefault().post(new EventMessage(EventConstant.LOGIN, true));
                            closeLoadingDialog();
                            OfficialSigninActivity.this.shortMsg("登录成功");
                            setResult(RESULT_OK);
                        } else {
                            //登录失败
                            ContextUtil.setToken("");
                            shortErrMsg("登录失败,请手动登录");
                        }
                        // Finishes in both branches. Only the success branch has set RESULT_OK
                        // beforehand.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error leaves the token from signin in place and still closes
                        // the screen.
                        shortErrMsg("登录失败,请手动登录");
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Request code for the permission request. It differs from RC_CHOOSE_PHOTO, which identifies
     * the picker result.
     */
    private static final int PRC_PHOTO_PICKER = 1;
    private int RC_CHOOSE_PHOTO = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK picker result is handled. The first selected path becomes headUrl and
        // is shown as a 40dp circle, with the default user icon if loading fails.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                ArrayList<String> photos = BGAPhotoPickerActivity.getSelectedPhotos(intent);
                if (photos != null && !photos.isEmpty()) {
                    headUrl = photos.get(0);
                    Glide.with(getContext())
                            .load(headUrl)
                            .apply(new RequestOptions().override(Tools.dip2px(40.0F),Tools.dip2px(40.0F)).error(R.drawable.my_icon_user).transform(new GlideCircleTransform()))
                            .into(head);
                }
            }
        }
        // Called for every result, whether or not the branch above handled it.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void initView() {
        // Every view used by event is looked up here. The button fields stay null until this runs.
        back = (ImageView) findViewById(R.id.back);
        phone = (EditText) findViewById(R.id.phone);
        phoneClear = (ImageView) findViewById(R.id.phoneClear);
        phoneLine = (View) findViewById(R.id.phoneLine);
        identifyingCode = (EditText) findViewById(R.id.identifyingCode);
        sendIdentifyingCode = (Button) findViewById(R.id.sendIdentifyingCode);
        sendIdentifyingLine = (View) findViewById(R.id.sendIdentifyingLine);
        password = (EditText) findViewById(R.id.password);
        passwordChange = (ImageView) findViewById(R.id.passwordChange);
        passwordClear = (ImageView) findViewById(R.id.passwordClear);
        passwordLine = (View) findViewById(R.id.passwordLine);
        InvitationCode = (EditText) findViewById(R.id.InvitationCode);
        InvitationCodeLine = (View) findViewById(R.id.InvitationCodeLine);

        headView = findViewById(R.id.headView);
        name = (EditText) findViewById(R.id.name);
        nameClear = (ImageView) findViewById(R.id.nameClear);
        nameLine = (View) findViewById(R.id.nameLine);
        des = (EditText) findViewById(R.id.des);
        desLine = (View) findViewById(R.id.desLine);

        register = findViewById(R.id.register);
        userAgreement = findViewById(R.id.userAgreement);

        head = findViewById(R.id.head);
        type = findViewById(R.id.type);
        chooseType = findViewById(R.id.chooseType);
    }


    private void choicePhotoWrapper() {
        // Both storage and camera permission are required. If either is missing, the rationale is
        // shown and the request goes out with PRC_PHOTO_PICKER.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // maxChooseCount(1) limits selection to one photo, which matches onActivityResult
            // taking only the first path.
            Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(1)
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build();
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    /**
     * Nothing happens on grant or denial. The picker opens only when the avatar is tapped with
     * both permissions already held.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }


    /**
     * 发送验证码
     */
    public void sendSMS(String phoneNumber) {
        // Called from the send button after the countdown has started. The suc flag decides
        // success, and on failure the code picks the message.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneNumber);
        map.put("type", "1");
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbUser/addsms", map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult object) {
                if (object.suc) {
                    shortMsg("验证码已发送");
                } else {
                    // Code "10004" offers to open ModifyPasswordActivity with a type extra of 1.
                    // Any other failure shows a generic retry message.
                    if (object.code.equals("10004")) {
                        closeLoadingDialog();
                        shortMsg("手机号码已经注册");
                        messageDialog = new MessageDialog.Buider()
                                .setTitle("提示")
                                .setMessage("该手机号已经注册,是否忘记密码?")
                                .setRightBtnStr("修改密码")
                                .build(getContext());
                        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                            @Override
                            public void onClick(int postion) {
                                if (postion == MessageDialog.right) {
                                    Intent intent = new Intent(getContext(), ModifyPasswordActivity.class);
                                    intent.putExtra("type", 1);
                                    startActivity(intent);
                                }
                                // The dialog is cancelled after either button, and only the right
                                // button starts the password activity.
                                messageDialog.cancel();
                            }
                        });
                        messageDialog.show();
                    } else {
                        shortMsg("发送验证码失败,请稍候再试");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Kept as a field so the click listener created in sendSMS can cancel the same dialog it
     * belongs to.
     */
    MessageDialog messageDialog;

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the button after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
