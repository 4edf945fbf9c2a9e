/*
 * Lets a user pay a bonus to the author of the ListItem passed in the "data" extra, and shows who
 * has already paid. onCreate reads the item, asks RewardPresenter.init for the reward summary
 * (delivered to initSuc) and registers with EventBus. An amount comes from a tagged preset view
 * via chooseMoney or from OtherMoneyDialog; openPayDialog checks login and self-reward, then
 * PayDialog hands the pay type to presenter.rewardOrder. orderSuc keeps the order number and
 * starts password or WeChat payment. The result is checked through getPayStatus.
 */
package com.calrefen.ci101.home.view;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.RewardDetail;
import com.calrefen.ci101.home.bean.home.RewardRecord;
import com.calrefen.ci101.home.contract.RewardContract;
import com.calrefen.ci101.home.presenter.RewardPresenter;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.OtherMoneyDialog;
import com.calrefen.ci101.widget.PayDialog;
import com.calrefen.ci101.widget.PayPasswordDialog;
import com.calrefen.ci101.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardActivity extends BaseActivity implements RewardContract.View {

    private ListItem listItem;
    private ImageView head;//头像
    private TextView name;//名字
    private TextView title;//标题
    private TextView otherMoney;//其他金额

    private RewardContract.Presenter presenter;
    private LinearLayout top;
    private LinearLayout peo;
    private TextView moneyNum;
    private LinearLayout morePeo;

    /**
     * Reward summary, null until initSuc runs; until then the "more people" row ignores taps.
     */
    private RewardDetail detail;
    /**
     * Amount as text, set just before openPayDialog and read by the pay and password dialogs.
     */
    private String payMoney;
    /**
     * Order number from the last orderSuc; emptied by paySucc, payErr and onResume after a status
     * query, so empty means nothing is waiting to be checked.
     */
    String orderno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        presenter = new RewardPresenter(this);
        listItem = (ListItem) getIntent().getSerializableExtra("data");
        presenter.init(listItem.id + "");
        // Registered so Event receives REWARDSUC messages on the main thread.
        EventBus.getDefault().register(this);
        initView();
        setData();
        setEvent();
        defalut();
    }

    private void setData() {
        name.setText(listItem.getUsername());
        Glide.with(this).load(listItem.userhead).apply(new RequestOptions().override(Tools.dip2px(90),Tools.dip2px(90))
                .error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
        title.setText("给《" + Tools.getStr(listItem.getContent()) + "》发奖金");
    }

    private void setEvent() {
        otherMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherMoneyDialog otherMoneyDialog = new OtherMoneyDialog(getContext(), new OtherMoneyDialog.OnClick() {
                    @Override
                    public void onClick(String s) {
                        payMoney = s;
                        openPayDialog();
                    }
                });
                otherMoneyDialog.show();
            }
        });

        morePeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardActivity.this, RewardRecordActivity.class);
                // The intent is built first, but nothing opens until the summary has loaded.
                if (detail == null) {
                    return;
                }
                intent.putExtra("data", listItem);
                intent.putExtra("rank", detail.rank);
                startActivity(intent);
            }
        });
    }

    /**
     * Preset amount views carry the amount as their tag; a view without a tag does nothing.
     */
    public void chooseMoney(View view) {
        if (view.getTag() != null) {
            payMoney = view.getTag().toString();
            openPayDialog();
        }
    }

    private void openPayDialog() {
        if (!TextUtils.isEmpty(presenter.getToken())) {
            // Paying your own item is refused; without a token the user is sent to log in instead.
            if (listItem.userid==ContextUtil.getSignedInUser().id){
                shortErrMsg("不能打赏自己");
            }else {
                PayDialog.Buider buider = new PayDialog.Buider();
                buider.setTitle("奖金").setMoney(payMoney).setOnPay(new PayDialog.OnPay() {
                    @Override
                    public void onPay(int paytype) {
                        // The pay type goes to the server as text and comes back to orderSuc as
                        // "1" or "2".
                        presenter.rewardOrder(listItem.id + "", payMoney, paytype + "");
                    }
                });
                PayDialog payDialog = buider.build(getContext());
                payDialog.show(getFragmentManager(), "paydialog");
            }
        } else {
            shortErrMsg("请先登录");
            openLogin();
        }
    }

    private void initView() {
        title = findViewById(R.id.actionbar_title);
        peo = findViewById(R.id.peo);
        moneyNum = findViewById(R.id.moneyNum);
        morePeo = findViewById(R.id.morePeo);
        top = findViewById(R.id.top);
        head = findViewById(R.id.head);
        name = findViewById(R.id.name);
        otherMoney = findViewById(R.id.otherMoney);
    }

    @Override
    public void initSuc(RewardDetail detail) {
        this.detail = detail;
        moneyNum.setText("共收到"+detail.count+"次奖金 >");
        // A null user list leaves the current avatars alone; otherwise the row is rebuilt. Each
        // avatar is 44dp, with a 15dp gap before every avatar except the first.
        if (detail.userlist != null) {
            peo.removeAllViews();
            int w = Tools.dip2px(44);
            for (int i = 0; i < detail.userlist.size(); i++) {
                RewardRecord record = detail.userlist.get(i);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
                if (i > 0) {
                    layoutParams.leftMargin = Tools.dip2px(15);
                }
                Glide.with(this).load(record.userhead).apply(new RequestOptions().override(w, w).transform(new GlideCircleTransform()).error(R.drawable.my_icon_user)).into(imageView);
                imageView.setLayoutParams(layoutParams);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(RewardActivity.this,OthersUserActivity.class);
                        // The user id is passed as a String extra.
                        intent.putExtra("userid",""+record.userid);
                        startActivity(intent);
                    }
                });
                peo.addView(imageView);
            }
        }
    }

    @Override
    public void initErr() {

    }

    @Override
    public void orderErr(String code) {
        // The pay dialog is closed first; code "10016" shows the insufficient-balance text, and
        // any other code, including the "10001" from orderSuc's parse failure, shows the generic
        // failure.
        closeDialog("paydialog");
        if (code.equals("10016")) {
            shortErrMsg("余额不足");
        } else
            shortErrMsg("支付失败");
    }

    @Override
    public void closeDialog(String tag) {
        DialogFragment payDialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (payDialog != null) {
            // dismissAllowingStateLoss lets the dismissal go ahead even if the activity state is
            // already saved.
            payDialog.dismissAllowingStateLoss();
            getFragmentManager().executePendingTransactions();//立即执行事务
        }
    }

    @Override
    public void paySucc() {
        shortMsg("支付成功");
        // Cleared so onResume does not query this order again; the summary is then reloaded to
        // show the new payment.
        orderno="";
        presenter.init(listItem.id + "");
    }

    @Override
    public void payErr() {
        orderno="";
        shortErrMsg("支付失败");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        if (message.MessageType == EventConstant.REWARDSUC) {
            // The WeChat flow posts REWARDSUC, which starts a status check on the stored order
            // number.
            presenter.getPayStatus(orderno);
        }
    }

    @Override
    public void orderSuc(String paytype, String jsonstr) {
        // Acts only while isLife() holds.
        if (isLife()) {
            closeDialog("paydialog");
            try {
                JSONObject json = new JSONObject(jsonstr);
                orderno = json.getString("orderNo");
                // Type "1" pays from the balance: the password dialog passes the entered payinfo
                // and this order number to localPay. Type "2" is WeChat. Any other type does
                // nothing after the pay dialog closes.
                if (paytype.equals("1")) {
                    PayPasswordDialog dialog = new PayPasswordDialog(getContext(), "打赏金额：", payMoney, new PayPasswordDialog.OnLocalPay() {
                        @Override
                        public void onPay(String payType, String payinfo) {
                            presenter.localPay(payinfo, orderno);
                        }
                    });
                    dialog.show(getFragmentManager(), "paypassword");
                } else if (paytype.equals("2")) {
                    // An empty prepayid sends no request; a missing key throws and ends in
                    // orderErr("10001").
                    if (!TextUtils.isEmpty(json.getString("prepayid"))) {
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");//partnerId
                        req.prepayId = json.getString("prepayid");
                        // The WeChat SDK expects this fixed package value; the other fields are
                        // copied from the order reply, with the numeric timestamp converted to
                        // text.
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = "" + json.getInt("timestamp");
                        req.sign = json.getString("sign");
                        WXPayEntryActivity.PAYTYPE=1;//打赏支付
                        ContextUtil.wxapi.sendReq(req);
                    }
                }
            } catch (JSONException e) {
                orderErr("10001");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning to the screen (for example from WeChat), a pending order is queried once
        // and then forgotten.
        if (!TextUtils.isEmpty(orderno)){
            presenter.getPayStatus(orderno);
            orderno="";
        }
    }
}
