/*
 * Settings screen for a signed-in user: shows the app version and image-cache size, and offers
 * sign-out, password change, cache clearing, update checks, app sharing, and binding or unbinding
 * WeChat and QQ. UI events go to a SettingsContract presenter, and it reports back through the
 * View callbacks here. QQ login results go to a LoginPresenterI built on this activity, so its
 * LoginContract callbacks also land here. Bind state is fetched again on every onResume. It is
 * stored as a view tag on each status label, and the click listeners read that tag to choose
 * between unbinding and starting a bind.
 */
package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.bean.QQLoginMsg;
import com.calrefen.ci101.account.contract.LoginContract;
import com.calrefen.ci101.account.presenter.LoginPresenterI;
import com.calrefen.ci101.account.view.BindingPhoneActivity;
import com.calrefen.ci101.account.view.ModifyPasswordActivity;
import com.calrefen.ci101.bean.ChooseOption;
import com.calrefen.ci101.users.contract.SettingsContract;
import com.calrefen.ci101.users.presenter.SettingsPresenter;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.OnMultiClickListener;
import com.calrefen.ci101.widget.ChooseDialog;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置
 */
public class SettingsActivity extends BaseActivity implements SettingsContract.View, LoginContract.View {

    private RelativeLayout loginout;
    private TextView phone, updatePword, version;
    private RelativeLayout clearDiskCache, checkUpdate, shareapp, wechatRow, qqRow;
    private TextView diskCache, wexinStatus, qqStatus;
    /**
     * Original text colours of the two status labels, captured in initView so setStatus can
     * restore them after getStatusErr has painted the labels red.
     */
    private ColorStateList wexinStatusColors, qqStatusColors;
    /**
     * Kept in a field so loginoutSuccess can dismiss the confirmation dialog once the presenter
     * reports that sign-out finished.
     */
    private ChooseDialog chooseDialog;
    private SettingsContract.Presenter presenter;
    /**
     * Holds the current unbind confirmation so its own button listener can cancel it.
     */
    MessageDialog messageDialog;

    /**
     * Receives the Tencent SDK's QQ login outcome, delivered through the
     * Tencent.onActivityResultData and Tencent.handleResultData calls in onActivityResult.
     */
    IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object p0) {
            //登录成功
            QQLoginMsg info = new Gson().fromJson(p0.toString(), QQLoginMsg.class);
            new LoginPresenterI(SettingsActivity.this).qqOpenId(info);
        }

        @Override
        public void onError(UiError p0) {
            shortMsg("登录失败");
        }

        @Override
        public void onCancel() {
            shortMsg("取消登录");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        presenter = new SettingsPresenter(this);
        // Without a signed-in user the screen closes before any listeners or data are set up.
        // super.defalut still runs in both branches.
        if (ContextUtil.getSignedInUser() == null) {
            finish();
        } else {
            initView();
            setData();
            setStatus();
            setTitle("系统设置");
        }
        super.defalut();
    }

    private void setData() {

        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bugly Beta performs a manual upgrade check on tap.
                Beta.checkUpgrade(true, false);
            }
        });
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getContext().getPackageName(), 0);
            String versionName = info.versionName;
            // 版本名
            version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        try {
            // Only Glide's disk-cache folder under the app cache dir is measured. Any exception
            // while measuring or formatting shows the unknown-size text instead.
            String diskCache1 = getFormatSize(getFolderSize(new File(getContext().getCacheDir() + "/image_manager_disk_cache")));

            diskCache.setText(diskCache1);
        } catch (Exception e) {
            diskCache.setText("未知");
        }
        loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ChooseOption> chooseOptions = new ArrayList<>();
                chooseOptions.add(new ChooseOption("确认退出", 1));

                // A single-option chooser serves as the sign-out confirmation; presenter.loginout
                // runs only when option value 1 is picked, and cancelling does nothing.
                chooseDialog = new ChooseDialog(SettingsActivity.this, chooseOptions, new ChooseDialog.onItemClick() {
                    @Override
                    public void onClick(ChooseOption chooseOption) {
                        if (chooseOption.cb_value == 1) {
                            presenter.loginout();
                        }

                    }

                    @Override
                    public void onCancle() {

                    }
                });
                chooseDialog.showDialog();
            }
        });

        updatePword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ModifyPasswordActivity.class);
                // Type 1 is sent only when the user exists and isAuthen is non-null and not "1"; a
                // missing user, a null isAuthen or "1" all give type 2.
                if (ContextUtil.getSignedInUser() != null && ContextUtil.getSignedInUser().isAuthen != null && !ContextUtil.getSignedInUser().isAuthen.equals("1")) {
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", 2);
                }
                startActivity(intent);
            }
        });
        clearDiskCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog messageDialog = new MessageDialog.Buider().setMessage("清除缓存后图片将重新加载,确定清除缓存?").build(getContext());
                messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                    @Override
                    public void onClick(int type) {
                        if (type == MessageDialog.right) {
                            // Glide requires clearDiskCache to run off the main thread, so it runs
                            // on the io scheduler, and the result is observed on the main thread
                            // to update the label.
                            Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> e) throws Exception {
                                    Glide.get(getContext()).clearDiskCache();
                                    e.onNext("");
                                    e.onComplete();
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(String value) {
                                            // After clearing, the label is set straight to zero
                                            // rather than measuring the folder again.
                                            diskCache.setText("0.0M");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            shortMsg("清除失败");
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });

                        }

                        // The dialog closes after either button; the cache clear only starts when
                        // the right button was tapped.
                        messageDialog.cancel();
                    }
                });
                messageDialog.show();
            }
        });
        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShareAppActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for confirmation before unbinding. type is "1" for WeChat or "2" for QQ, is passed
     * unchanged to presenter.unBind, and comes back in unBindSuc; str is only the display name.
     */
    public void dialog(final String type, String str) {
        messageDialog = new MessageDialog.Buider()
                .setMessage("解绑后你将不能使用" + str + "登录,确定解绑" + str + "吗?")
                .setLeftBtnStr("取消")
                .setRightBtnStr("确定")
                .setListener(new MessageDialog.onMessageDialogButtonClick() {
                    @Override
                    public void onClick(int type1) {
                        if (type1 == MessageDialog.right) {
                            presenter.unBind(type);

                        }
                        messageDialog.cancel();
                    }
                })
                .build(getContext());
        messageDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here also picks up bind changes made while the user was in the WeChat or QQ
        // app or in BindingPhoneActivity.
        presenter.getStatus();
    }

    private void initView() {
        loginout = findViewById(R.id.loginout);
        phone = findViewById(R.id.phone);
        updatePword = findViewById(R.id.updatePword);
        clearDiskCache = findViewById(R.id.clearDiskCache);
        diskCache = findViewById(R.id.diskCache);
        version = findViewById(R.id.version);
        checkUpdate = findViewById(R.id.checkUpdate);
        shareapp = findViewById(R.id.shareapp);
        wexinStatus = findViewById(R.id.wexinStatus);
        qqStatus = findViewById(R.id.qqStatus);
        wexinStatusColors = wexinStatus.getTextColors();
        qqStatusColors = qqStatus.getTextColors();
        wechatRow = findViewById(R.id.wechatRow);
        qqRow = findViewById(R.id.qqRow);

    }

    // 取得文件夹大小
    private long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果是子文件夹则递归统计
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }

    /**
     * Divides by 1024 until the value drops below one unit, then rounds half-up to two decimals.
     * For example 1536 gives kiloByte 1.5 and megaByte about 0.0015, so the result is "1.50KB".
     * 500 bytes gives "500.0Byte", because the raw double is concatenated.
     */
    private String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString makes BigDecimal round the printed decimal value
            // rather than the exact binary expansion of the double.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    @Override
    public void loginoutSuccess() {
        chooseDialog.cancel();
        finish();

    }

    //绑定状态
    @Override
    public void setStatus(String wexinBound, String qqBound) {
        // The saved colours are restored first, because an earlier getStatusErr may have turned
        // both labels red.
        wexinStatus.setTextColor(wexinStatusColors);
        qqStatus.setTextColor(qqStatusColors);
        // "1" means bound; any other value shows the bind prompt. A null argument would throw
        // here.
        if (wexinBound.equals("1")) {
            wexinStatus.setText("已绑定,点击取消");
        } else {
            wexinStatus.setText("立即绑定");
        }
        if (qqBound.equals("1")) {
            qqStatus.setText("已绑定,点击取消");
        } else {
            qqStatus.setText("立即绑定");
        }
        // The tag stores the bind state for the click listeners below; unBindSuc later replaces it
        // with "2", so the next tap starts binding.
        qqStatus.setTag(qqBound);
        wexinStatus.setTag(wexinBound);
        // Replaces any retry listener set by getStatusErr. Tag "1" opens the unbind dialog;
        // otherwise a WeChat auth request is sent if the WeChat app is installed.
        wexinStatus.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View view) {
                Object bind = view.getTag();
                if (bind != null) {
                    if (bind.toString().equals("1")) {
                        dialog("1", "微信");
                    } else {
                        if (ContextUtil.wxapi.isWXAppInstalled()) {
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            // The WeChat SDK returns this state value unchanged in its auth
                            // response, which lets the response be matched to this request.
                            req.state = "ci101_wx_login";
                            ContextUtil.wxapi.sendReq(req);
                        } else {
                            shortMsg("未安装微信");
                        }
                    }
                }

            }
        });

        qqStatus.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View view) {
                Object bind = view.getTag();
                if (bind != null) {
                    if (bind.toString().equals("1")) {
                        dialog("2", "QQ");
                    } else {
                        Tencent tencent = ContextUtil.getTencent();
                        // The QQ login outcome comes back through onActivityResult into
                        // iUiListener.
                        tencent.login(SettingsActivity.this, "get_user_info", iUiListener);
                    }
                }
            }
        });

    }

    @Override
    public void unBindFial() {
        shortErrMsg("解绑失败");
    }

    /**
     * Both labels turn into retry buttons: their listeners now only call getStatus again, and a
     * later setStatus puts the bind/unbind listeners back.
     */
    @Override
    public void getStatusErr() {
        wexinStatus.setText("获取失败,重新获取");
        qqStatus.setText("获取失败,重新获取");
        wexinStatus.setTextColor(getResources().getColor(R.color.dd0213));
        qqStatus.setTextColor(getResources().getColor(R.color.dd0213));
        wexinStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getStatus();
            }
        });
        qqStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getStatus();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the Tencent SDK so it can route a QQ login response to
        // iUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        // Tencent SDK request code, result RESULT_OK
        if (requestCode == 10100) {
            if (resultCode == -1) {
                Tencent.handleResultData(data, iUiListener);
            }
        }
    }

    @Override
    public void unBindSuc(String type) {
        // "1" is WeChat; any other type is treated as QQ. Only the label and tag change here; no
        // fresh status fetch is made.
        if (type.equals("1")) {
            wexinStatus.setText("立即绑定");
            wexinStatus.setTag("2");
        } else {
            qqStatus.setTag("2");
            qqStatus.setText("立即绑定");
        }
        shortMsg("解绑成功");
    }

    @Override
    public void success() {
        // Called by LoginPresenterI after a QQ bind succeeds. It closes the loading dialog and
        // fetches the bind status again so the labels show "bound".
        LoadingDialog.cancle();
        shortMsg("绑定成功");
        presenter.getStatus();
    }

    @Override
    public void error(String msg) {
        showToastDialog(msg, true);
    }

    @Override
    public void qqLoginError() {
        shortMsg("QQ绑定失败");
    }

    @Override
    public void qqBindPhone(QQLoginMsg info) {
        // Opens phone binding in its QQ mode (type 2) and passes the parsed QQ login data along.
        Intent intent = new Intent(this, BindingPhoneActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("qq", info);
        startActivity(intent);
    }

    @Override
    public void error() {

    }

    @Override
    public void bindPhone() {

    }
}
