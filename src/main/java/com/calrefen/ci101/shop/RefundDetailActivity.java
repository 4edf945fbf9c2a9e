/*
 * Shows the refund status and refunded goods of one order, fetched from the server. onCreate reads
 * the serialized order, sets up the views, then calls getData with the user's token and the order
 * id. A successful reply is converted into RefundDetail and stored in detail, which setGoods,
 * setOrderDetail and the later click handlers all read. setGoods inflates one row per refunded
 * item into a plain LinearLayout. setOrderDetail fills a key/value list and picks the status text
 * and its action from ordersFlag. A failed request or an empty result shows an error and closes
 * the screen.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.KeyValue;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.bean.Order;
import com.calrefen.ci101.shop.bean.OrderGoods;
import com.calrefen.ci101.shop.bean.RefundDetail;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundDetailActivity extends BaseActivity {

    private TextView       state;
    private TextView       stateHint;
    private RelativeLayout stateView;
    private TextView       price;
    private LinearLayout   goods;
    private RecyclerView   recyclerView;
    private TextView       contact;
    private RequestManager glide;
    private Order          order;
    private MyAdapter      adapter;
    private LinearLayout   contactView;
    /**
     * Stays null until the request succeeds. The handlers that read it are only attached once it
     * is filled.
     */
    RefundDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_refund_detail);
        order = (Order) getIntent().getSerializableExtra("data");
        glide = Glide.with(this);
        initView();
        getData();
        setTitle("退款详情");
        super.defalut();
    }

    private void getData() {
        // The loading dialog stays up until onPost closes it, which happens on success and on
        // failure alike.
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("orderid", order.id + "");
        new GoodsRemote().getRefundDetails(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                closeLoadingDialog();
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    // The generic result object is written back to JSON and parsed again, which is
                    // how it becomes a typed RefundDetail.
                    detail = gson.fromJson(gson.toJson(jsonResult.result), RefundDetail.class);
                    if (detail != null) {
                        setGoods();
                        setOrderDetail();
                        price.setText("￥" + detail.money);
                    } else {
                        shortErrMsg("获取退款信息失败");
                        finish();
                    }

                } else {
                    shortErrMsg("获取退款信息失败");
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * An ordersFlag outside 7 to 11 leaves the state and hint views as the layout defines them and
     * attaches no click action.
     */
    private void setOrderDetail() {
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("退款原因", detail.reson));
        list.add(new KeyValue("退款金额", "￥" + detail.money));
        list.add(new KeyValue("申请时间", detail.createTime));
        list.add(new KeyValue("退款编号", detail.refundNo));
        // Four fixed rows, shown in this order: reason, amount, application time and refund
        // number.
        adapter.setNewData(list);
        //订单状态：7退款申请中，8退款中，9退款申请失败，10退款完成，11商家已同意退款
        if (detail.ordersFlag == 7) {

            state.setText("当前状态：退款申请中");
            stateHint.setText("请等待卖家同意，超过三个工作日自动同意申请");
        } else if (detail.ordersFlag == 8) {

            state.setText("当前状态：退款中");
            stateHint.setText("请等待卖家收货后，将进行退款操作");
        } else if (detail.ordersFlag == 9) {

            state.setText("当前状态：退款失败/申请失败，交易关闭");
            // refuseReson is inserted HTML-escaped before a link-coloured suffix. The whole hint is
            // clickable and opens the contact dialog.
            stateHint.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(detail.refuseReson)) + ",<font color='#4c7cb1'>联系卖家。</font>"));
            // In the failed state, tapping the hint opens the same contact dialog as the contact
            // button.
            stateHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contact();
                }
            });

        } else if (detail.ordersFlag == 10) {

            state.setText("当前状态：退款完成");
            stateHint.setText("退款已退至您的微信，交易关闭");
            // Only a completed refund hides the contact row; it stays visible in every other
            // state.
            contactView.setVisibility(View.GONE);
        } else if (detail.ordersFlag == 11) {

            state.setText("当前状态：卖家已同意退款");
            // Once the seller has agreed, the hint becomes a link to enter the return shipment's
            // courier details.
            stateHint.setText(Html.fromHtml("<font color='#4c7cb1'>填写快递</font>"));
            stateHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRefundExpress();
                }
            });
        }
    }

    private void openRefundExpress() {
        Intent   intent = new Intent(getContext(), AddExpressActivity.class);
        // Uses the order id carried in the refund detail, not the id of the order passed in the
        // intent.
        intent.putExtra("orderid", detail.orderId);
        startActivity(intent);
    }

    private void contact() {

        // Phone and QQ come from the order passed in the intent, not from the fetched refund
        // detail, and are shown in a dialog.
        String msg = "商家电话:" + order.shopsPhone + "     商家QQ:" + order.shopsQq;
        showToastDialog(msg, false);
    }

    private void setGoods() {
        // Clears earlier rows so that calling this again does not duplicate the goods.
        goods.removeAllViews();
        if (detail.list != null) {
            for (int i = 0; i < detail.list.size(); i++) {
                final OrderGoods goods1 = detail.list.get(i);
                // Inflated without a parent, so the layout's root params are not applied until
                // addView supplies defaults.
                View             view   = LayoutInflater.from(getContext()).inflate(R.layout.order_goods, null);
                TextView         title  = (TextView) view.findViewById(R.id.title);
                TextView         price  = (TextView) view.findViewById(R.id.price);
                TextView         oprice = (TextView) view.findViewById(R.id.oldprice);
                TextView         num    = (TextView) view.findViewById(R.id.num);
                TextView         size   = (TextView) view.findViewById(R.id.size);
                ImageView        pic    = (ImageView) view.findViewById(R.id.goodsPic);
                // Here gAddress is loaded as a single URL at 104dp square, with the user icon on
                // error.
                glide.load(goods1.gAddress).apply(new RequestOptions().override(Tools.dip2px(104), Tools.dip2px(104)).error(R.drawable.my_icon_user)).into(pic);
                title.setText(goods1.gName);
                price.setText("￥" + goods1.gMoney);
                oprice.setText("￥" + goods1.oMoney);
                // Strikes through the original price so it reads as the price before discount.
                oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                num.setText("X" + goods1.ogNum);
                size.setText(goods1.stockName);
                // Qualified to reach the container field, because locals in this loop, such as
                // price, shadow fields of the same name.
                RefundDetailActivity.this.goods.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                        // Tapping a goods row opens its product page by goodsId.
                        intent.putExtra("id", goods1.goodsId);
                        startActivity(intent);
                    }
                });

            }
        }
    }

    private void initView() {
        state = (TextView) findViewById(R.id.state);
        stateHint = (TextView) findViewById(R.id.stateHint);
        stateView = (RelativeLayout) findViewById(R.id.stateView);
        price = (TextView) findViewById(R.id.price);
        goods = (LinearLayout) findViewById(R.id.goods);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        contact = (TextView) findViewById(R.id.contact);
        contactView = (LinearLayout) findViewById(R.id.contactView);
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact();
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<KeyValue, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.orderdetail_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, KeyValue item) {
            helper.setText(R.id.key, item.key);
            helper.setText(R.id.value, item.value);
        }
    }
}
