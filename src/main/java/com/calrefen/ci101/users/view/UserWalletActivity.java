/*
 * Shows the wallet screen: the balance plus links to trading detail, pay-password setup and
 * withdrawal. setData fetches the balance and the pay-password flag through AccountRemote with the
 * stored token. It runs on create, on every resume and when a withdrawal-success bus event
 * arrives; when not logged in it shows a toast and opens login. Tapping withdraw checks that flag
 * before opening TakeMoneyActivity.
 */
package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.account.view.SetPayPasswordActivity;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.OnMultiClickListener;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */

public class UserWalletActivity extends BaseActivity {

    private TextView tradingDetail;


    private RelativeLayout setpayword;
    private TextView balance;
    /**
     * Filled from the balance response; null until the first successful load, which the withdraw
     * handler treats as not yet loaded.
     */
    private String ispaypassword;
    private RelativeLayout takeMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wallet);
        initView();
        // Registered so Event can reload the balance after a withdrawal succeeds.
        EventBus.getDefault().register(this);
        setEvent();
        // onResume also calls setData, so the first start sends two balance requests.
        setData();
        super.defalut();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message){
        if (message.MessageType == EventConstant.TAKEMONEYSUC){
            setData();
        }
    }

    private void setData(){
        if (!isLogin()){
            shortErrMsg("请先登录");
            openLogin();
            return;
        }
        // Closed either on the success path or through getBlErr.
        LoadingDialog.show(getContext());
            new AccountRemote().getBalance(ContextUtil.getToken(), new MyObserver(){
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    try {
                        // Only code "10000" counts as success. getString throws JSONException when
                        // "balance" or "ispaypassword" is missing, and that also ends in getBlErr.
                        // The label is updated only for a non-empty balance.
                        if (jsonResult.code.equals("10000")){
                            JSONObject object = new JSONObject(jsonResult.result.toString()) ;
                            String bl = object.getString("balance");
                            if (!TextUtils.isEmpty(bl)) {
                                balance.setText("￥ "+bl);
                            }
                            ispaypassword = object.getString("ispaypassword");
                            LoadingDialog.cancle();
                            // Looks up the same view references again; the listeners set in
                            // setEvent are not attached again.
                            initView();

                        }else {
                            UserWalletActivity.this.getBlErr();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UserWalletActivity.this.getBlErr();
                    }
                    return false;
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    /**
     * Closes the loading dialog and shows the balance failure toast; used for both a non-success
     * code and a JSON parse error.
     */
    public void getBlErr(){
        LoadingDialog.cancle();
        shortErrMsg("获取余额失败");
    }


    /**
     * Kept in a field so its button listener can cancel the dialog it belongs to.
     */
    MessageDialog messageDialog;
    private void setEvent() {

        //交易明细
        tradingDetail.setOnClickListener(v -> {
            Intent i = new Intent(getContext(),TradingDetailActivity.class);
            startActivity(i);
        });
        //设置支付密码
        setpayword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(),SetPayPasswordActivity.class);
                startActivity(i);
            }
        });
        //提现按钮
        takeMoney.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View view) {
                // Null means no balance response has arrived yet, so the tap only shows the
                // failure toast.
                if (ispaypassword==null){
                    shortErrMsg("获取余额失败");//避免第一页加载出来就点击提现按钮  此时ispaypassword还未获取到值 提示从新刷新
                    return;
                }
                // "2" shows a prompt to set a pay password; any other value opens the withdrawal
                // screen directly.
                if (ispaypassword.equals("2")){
                    messageDialog = new MessageDialog.Buider().setLeftBtnStr("取消").setRightBtnStr("去设置").setMessage("你还没有设置支付密码，请先设置支付密码")
                            .setListener(new MessageDialog.onMessageDialogButtonClick() {
                                @Override
                                public void onClick(int buttonIndex) {
                                    if (buttonIndex==MessageDialog.right){
                                        Intent i = new Intent(getContext(),SetPayPasswordActivity.class);
                                        startActivity(i);
                                    }
                                    // The dialog closes after either button; only the right button
                                    // opens SetPayPasswordActivity.
                                    messageDialog.cancel();
                                }
                            }).build(getContext());
                    messageDialog.show();

                }else {
                    Intent i = new Intent(getContext(),TakeMoneyActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Must run before setEvent, which attaches listeners to these fields.
     */
    private void initView() {
        tradingDetail = (TextView) findViewById(R.id.tradingDetail);

        setpayword = (RelativeLayout) findViewById(R.id.setpayword);

        balance = (TextView) findViewById(R.id.balance);

        takeMoney = (RelativeLayout) findViewById(R.id.takeMoney);
    }
}
