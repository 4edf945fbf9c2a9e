package com.calrefen.ci101.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calrefen.ci101.shop.PaySucActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's pay callback. A paid shop order (PAYTYPE 0) posts PAYSUC and opens PaySucActivity; a
 * paid reward (PAYTYPE 1) posts REWARDSUC. It finishes in every case.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    // 0 = shop order, 1 = reward; set by the payer before each request.
    public static int PAYTYPE;
    // Id of the shop order being paid.
    public static String ORDERID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle();
    }

    private void handle() {
        if (ContextUtil.wxapi == null || !ContextUtil.wxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (PAYTYPE == 0) {
                EventBus.getDefault().post(new EventMessage(EventConstant.PAYSUC, true));
                Intent intent = new Intent(this, PaySucActivity.class);
                intent.putExtra("id", ORDERID);
                startActivity(intent);
            } else {
                EventBus.getDefault().post(new EventMessage(EventConstant.REWARDSUC, true));
            }
        } else {
            Toast.makeText(ContextUtil.getInstance(), resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
