/*
 * Runs the withdrawal screen: setData loads the balance and WeChat binding state, a TextWatcher
 * checks each typed amount, and a pay-password dialog sends the withdrawal request. The watcher
 * keeps the amount to two decimal places and needs the balance in balanceMoney, which setData
 * fills asynchronously. Until it arrives, parsing fails and the button stays disabled. A
 * successful withdrawal posts an EventBus message and calls setData again, so the balance shown is
 * refreshed from the server. The wxLogin button clears the stored token and starts a new WeChat
 * authorization.
 */
package com.calrefen.ci101.users.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.OnMultiClickListener;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.PayPasswordDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeMoneyActivity extends BaseActivity {
    private EditText money;
    private TextView balance,all,takeMoney,wxLogin;
    /**
     * Text as it was just before the latest edit, kept so onTextChanged can put it back when too
     * many decimals are typed.
     */
    private String discountStr;
    private TextView  realMoney;
    /**
     * Balance string from the last getBalance reply; it stays null until that reply arrives.
     */
    String balanceMoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_money);
        // initView must run before setData, because the balance callback writes into the views
        // that initView looks up.
        initView();
        setData();
        setTitle("提现");
        super.defalut();
    }

    private void initView() {
        money=findViewById(R.id.money);
        balance=findViewById(R.id.balance);
        all=findViewById(R.id.all);
        takeMoney=findViewById(R.id.takeM);
        wxLogin=findViewById(R.id.wxLogin);

        money.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Runs before each change, so discountStr always holds the last accepted text.
                discountStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String startNum = s.toString().trim();
                if (!TextUtils.isEmpty(startNum)) {
                    Double startPrice = Double.valueOf(0);
                    // Text without a dot, such as "120", is an integer and needs no decimal check.
                    if (startNum.contains(".")) {
                        String[] startLimitLei = startNum.split("\\.");
                        if (startLimitLei.length > 1) {
                            String typeId = startLimitLei[1];
                            // allow at most two decimal places: revert to the previous text
                            if (!TextUtils.isEmpty(typeId)
                                    && typeId.length() > 2) {
                                // setText re-enters this watcher with the restored two-decimal
                                // text, which passes the check, so it does not loop. Three or
                                // more fractional digits trigger the revert, e.g. "12.345" or
                                // ".123".
                                money.setText(discountStr);
                                try {
                                    String startPrices = money
                                            .getText()
                                            .toString()
                                            .trim();
                                    money.setSelection(startPrices
                                            .length());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Sets the button and the received-amount label after every edit, including the
                // revert done above.
                if(!TextUtils.isEmpty(s.toString())){
                    try {
                        double moeny=Double.parseDouble(s.toString());
                        // balanceMoney is null before the balance loads, so parseDouble throws
                        // here and the catch disables the button.
                        double m =Double.parseDouble(balanceMoney);
                        // Only amounts from 20 up to the balance are allowed; for example, 19.99
                        // or any amount above the balance disables the button and shows 0.
                        if(moeny<1 || moeny>m || moeny<20){
                            takeMoney.setEnabled(false);
                            realMoney.setText("到账金额：0");
                        }else {
                            takeMoney.setEnabled(true);
                            // Shows 99% of the amount with two decimals, e.g. 100 gives "99.00"
                            // and 20.01 gives 19.8099, shown as "19.81"; with the 20 minimum the
                            // integer part is never empty.
                            DecimalFormat df=new DecimalFormat("#.00");
                            realMoney.setText("到账金额："+df.format(moeny*0.99));
                        }
                    }catch (Exception e){
                        takeMoney.setEnabled(false);
                        realMoney.setText("到账金额：0");
                    }

                }else {
                    takeMoney.setEnabled(false);
                    realMoney.setText("到账金额：0");
                }
            }
        });

        takeMoney.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View view) {
                // The dialog gets the typed text as the amount; in onPay below, money is the
                // dialog's String parameter and hides the EditText field.
                new PayPasswordDialog(getContext(), "提现", money.getText().toString(), new PayPasswordDialog.OnLocalPay() {
                    @Override
                    public void onPay(String money, String password) {
                        // Uses the same tag that show() gives below, so the password dialog is
                        // closed before the request starts.
                        Tools.closeDialog("PayPasswordDialog",TakeMoneyActivity.this);
                        LoadingDialog.show(getContext());

                        Map<String ,String> map=new HashMap<>();
                        map.put("token",new SharedPreferencesUtil().getToken());
                        map.put("money",money);
                        // Sends a fixed type of "2" with the amount, the password and the saved
                        // token.
                        map.put("type","2");
                        map.put("password",password);

                        new AccountRemote().takeMoney(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult result) {
                                LoadingDialog.cancle();
                                if(result.suc){
                                    EventBus.getDefault().post(new EventMessage(EventConstant.TAKEMONEYSUC,true));

                                    // Reloads the balance, so the next amount check compares
                                    // against the new value.
                                    setData();

                                    showToastDialog("提现申请成功,我们将在3个工作日内对您的申请进行审核，通过后钱将直接打入您绑定的微信里面，请注意查收",true);
                                }else {
                                    shortErrMsg(result.msg);
                                }
                                return false;
                            }
                        });
                    }
                }).show(getFragmentManager(), "PayPasswordDialog");
            }
        });

        wxLogin.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View view) {
                // Clears the token first, so the WeChat authorization that follows starts without
                // the old session.
                loginout();
                login();
            }
        });

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills in the whole balance, which runs the TextWatcher; if the balance has more
                // than two decimals, the decimal check reverts the text.
                money.setText(balanceMoney);
            }
        });

        // Looked up last, but before any text change can happen, so the watcher's setText calls
        // always find it.
        realMoney=findViewById(R.id.realMoney);

    }

    public void loginout(){
        ContextUtil.setToken("");
    }

    private void login(){
        // Without the WeChat app no request is sent; only a message is shown.
        if(!ContextUtil.wxapi.isWXAppInstalled()){
            shortMsg("未安装微信");
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ci101_wx_login";
        ContextUtil.wxapi.sendReq(req);
    }

    private void setData(){
        // Without a login, nothing is requested; the login screen is opened instead.
        if(!isLogin()){
            shortErrMsg("请先登录");
            openLogin();
            return;
        }
        new AccountRemote().getBalance(ContextUtil.getToken(), new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                LoadingDialog.cancle();

                try {
                    // Parses the reply before checking its code, so a body that cannot be parsed
                    // also ends in getBlErr.
                    JSONObject jo=new JSONObject(result.result.toString());

                    // Only the code "10000" fills in the balance; any other code closes the screen
                    // through getBlErr.
                    if(result.code.equals("10000")){
                        balanceMoney=jo.getString("balance");
                        String iswechat=jo.getString("iswechat");
                        if(!TextUtils.isEmpty(balanceMoney))
                            balance.setText("可提现余额￥ "+balanceMoney);

                        // An iswechat value of "2" asks the user to bind WeChat. Without the app,
                        // only a message is shown; otherwise the user can choose to cancel, which
                        // closes the screen, or to bind, which sends the same authorization
                        // request as login().
                        if(iswechat.equals("2")){
                            shortErrMsg("请先绑定微信");
                            if(!ContextUtil.wxapi.isWXAppInstalled()){
                                showToastDialog("您还没有安装微信，暂时只支持提现到微信",true);
                            }else {
                                showChooseDialog("请先绑定微信", "取消", "绑定", new MessageDialog.onMessageDialogButtonClick() {
                                    @Override
                                    public void onClick(int pos) {
                                        if(pos==MessageDialog.left){
                                            finish();
                                        }else {
                                            final SendAuth.Req req = new SendAuth.Req();
                                            req.scope = "snsapi_userinfo";
                                            req.state = "ci101_wx_login";
                                            ContextUtil.wxapi.sendReq(req);
                                        }

                                    }
                                });
                            }

                        }

                    }else {
                        getBlErr();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    getBlErr();
                }

                return false;
            }
        });

    }

    /**
     * Hides the loading dialog, reports the failure and closes the screen, since no amount can be
     * checked without a balance.
     */
    private void getBlErr(){
        LoadingDialog.cancle();
        shortErrMsg("获取余额失败");
        finish();
    }


}
