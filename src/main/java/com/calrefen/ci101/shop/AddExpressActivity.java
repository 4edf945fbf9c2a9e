/*
 * Reads the order id from the starting intent, collects a courier company and a tracking number,
 * and submits them with GoodsRemote.setRefundDetails behind a loading dialog. On success it posts
 * REFRESHORDER on EventBus and closes. On failure it stays open and keeps what was typed.
 */
package com.calrefen.ci101.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The buyer enters the return shipment (company and number) for a refund the seller has agreed to.
 */
public class AddExpressActivity extends BaseActivity {
    private EditText company, number;
    private long orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_express);
        // A missing extra gives 0, which is then sent as "0".
        orderid = getIntent().getLongExtra("orderid", 0);
        company = findViewById(R.id.company);
        number = findViewById(R.id.number);
        TextView commit = findViewById(R.id.commit);
        commit.setOnClickListener(v -> commit());
        setTitle("填写快递");
        super.defalut();
    }

    private void commit() {
        String c = company.getText().toString().trim();
        String n = number.getText().toString().trim();
        // Both fields are trimmed, so input made only of spaces is rejected.
        if (TextUtils.isEmpty(c) || TextUtils.isEmpty(n)) {
            shortErrMsg("请填写快递公司和快递单号");
            return;
        }
        showLoadingDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        // The concatenation sends the id as text, for example 123 becomes "123".
        map.put("orderid", "" + orderid);
        // Same names as the refund record (RefundDetail) reads them back.
        map.put("expressCompany", c);
        map.put("expressNo", n);
        new GoodsRemote().setRefundDetails(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                // The dialog closes on both outcomes before any message is shown.
                closeLoadingDialog();
                if (result.suc) {
                    shortMsg("提交成功");
                    // The event is posted before finish, so its subscribers are told even though
                    // this screen then closes.
                    EventBus.getDefault().post(new EventMessage(EventConstant.REFRESHORDER, true));
                    finish();
                } else {
                    shortErrMsg("提交失败,请稍后重试");
                }
                return false;
            }
        });
    }
}
