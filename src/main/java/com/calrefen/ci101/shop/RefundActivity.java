/*
 * Builds a refund request from the Order extra and the comma-separated positions in "choose". For
 * each position it adds price times quantity to money, adds a JSON item and appends the goods name
 * for display. A bad position, number or JSON error ends the screen with a toast before any view
 * is filled. commit() checks that a reason was typed, then sends token, order id, reason, total
 * and item list through GoodsRemote.refund; on success it posts REFRESHORDER.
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
import com.calrefen.ci101.shop.bean.Order;
import com.calrefen.ci101.shop.bean.OrderGoods;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refund request for the goods chosen in RefundChooseGoodsActivity ("choose" = their positions in
 * order.list). Returns RESULT_OK on success so the chooser closes too.
 */
public class RefundActivity extends BaseActivity {
    private Order order;
    private EditText reason;
    /**
     * The running total is a BigDecimal, so decimal prices add up exactly; it starts at zero and
     * only grows inside the onCreate loop.
     */
    private BigDecimal money = BigDecimal.ZERO;
    private final JSONArray goods = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        order = (Order) getIntent().getSerializableExtra("data");
        reason = findViewById(R.id.reason);
        StringBuilder names = new StringBuilder();
        try {
            for (String pos : getIntent().getStringExtra("choose").split(",")) {
                OrderGoods g = order.list.get(Integer.parseInt(pos));
                // The refund covers the paid price of each chosen line times its quantity.
                money = money.add(new BigDecimal(g.gMoney).multiply(new BigDecimal(g.ogNum)));
                // The ids and the count become text through "" + value, so each item looks like
                // {"gid":"12","stockid":"3","num":"2"}.
                goods.put(new JSONObject().put("gid", "" + g.goodsId).put("stockid", "" + g.stockId).put("num", "" + g.ogNum));
                // The separator is added only between names, never before the first one.
                names.append(names.length() > 0 ? "、" : "").append(g.gName);
            }
        } catch (JSONException | RuntimeException e) {
            shortErrMsg("商品信息有误");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.goods)).setText(names);
        ((TextView) findViewById(R.id.price)).setText("￥" + money.stripTrailingZeros().toPlainString());
        findViewById(R.id.commit).setOnClickListener(v -> commit());
        setTitle("申请退款");
        super.defalut();
    }

    private void commit() {
        String r = reason.getText().toString().trim();
        if (TextUtils.isEmpty(r)) {
            shortErrMsg("请填写退款原因");
            return;
        }
        showLoadingDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("orderid", "" + order.id);
        // Field names follow the refund record as RefundDetailActivity reads it back.
        map.put("reson", r);
        // The amount sent is not stripped, so it keeps the scale of the summed prices: 9.90 × 2 is
        // sent as "19.80".
        map.put("money", money.toPlainString());
        map.put("list", goods.toString());
        new GoodsRemote().refund(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                // On failure nothing is posted and the screen stays open with the reason still
                // typed, so commit can be tapped again.
                if (result.suc) {
                    shortMsg("申请成功");
                    EventBus.getDefault().post(new EventMessage(EventConstant.REFRESHORDER, true));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    shortErrMsg("申请失败,请稍后重试");
                }
                return false;
            }
        });
    }
}
