/*
 * Confirms a finished payment and offers two ways out. A checkOrder tap fetches the order by the
 * id extra through GoodsRemote.getOrder. On success it replaces this screen with
 * OrderDetailActivity, passing the full Order. A goShop tap posts an EventBus CLOSEORDER message
 * and finishes. Only the id string is held between onCreate and the request.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.bean.Order;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown after a shop payment succeeded ("id" = order id as text). The order can be opened, or the
 * user goes back to the shop, which also closes the order list (CLOSEORDER).
 */
public class PaySucActivity extends BaseActivity {
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_suc);
        // getStringExtra gives null when the extra is absent, and that null is sent unchanged as
        // the orderid parameter.
        id = getIntent().getStringExtra("id");
        findViewById(R.id.checkOrder).setOnClickListener(v -> checkOrder());
        findViewById(R.id.goShop).setOnClickListener(v -> {
            // The event is posted before finish(), and screens subscribed to CLOSEORDER handle it
            // themselves; this activity only closes itself.
            EventBus.getDefault().post(new EventMessage(EventConstant.CLOSEORDER, true));
            finish();
        });
        setTitle("支付成功");
        super.defalut();
    }

    // OrderDetailActivity needs the whole order, so it is fetched by id first.
    private void checkOrder() {
        showLoadingDialog();
        Map<String, String> data = new HashMap<>();
        data.put("orderid", id);
        data.put("token", ContextUtil.getToken());
        new GoodsRemote().getOrder(data, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                Order order = null;
                if (result.suc) {
                    Gson gson = new Gson();
                    // Gson turns result.result back into JSON text and parses that as an Order; a
                    // failed result leaves order null, so the error toast is shown.
                    order = gson.fromJson(gson.toJson(result.result), Order.class);
                }
                if (order != null) {
                    Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                    intent.putExtra("data", order);
                    startActivity(intent);
                    // The screen finishes after starting the detail screen, so going back from the
                    // detail screen skips this confirmation.
                    finish();
                } else {
                    shortErrMsg("获取订单失败");
                }
                return false;
            }
        });
    }
}
