/*
 * Shows one shop order received through the launching intent, and picks the visible action panel,
 * status text and detail rows from the order's numeric state flag. onCreate binds views, wires
 * button listeners, then renders the order with setData; setData, setGoods and setRecyclerView
 * rebuild the screen from the shared order field each time they run. Actions such as cancel,
 * delete, confirm receipt and repay open a confirmation or pay dialog, call GoodsRemote with the
 * user token and order id, and then post a refresh event over EventBus. The activity also
 * subscribes to that event and to payment success, and answers both by fetching the order again
 * and redrawing it.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.ShopPayDialog;
import com.calrefen.ci101.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
    private TextView name,phone,address;
    private RelativeLayout addressView;
    private LinearLayout goods;
    private TextView remarkHint,remark,express,price;
    private TextView cancel,rebuy;
    /**
     * Action panels, one per group of states; setData hides all of them first and then shows only
     * the one that matches the current flag.
     */
    private LinearLayout daifukuan;
    private TextView del,refund,comment;
    private LinearLayout daipingjia;
    private TextView location,confirm;
    private LinearLayout daishouhuo;
    private TextView contact,delOreder;
    private LinearLayout delView;
    private TextView state,stateHint;
    private RelativeLayout stateView;
    private LinearLayout btnView;
    /**
     * Container for key/value detail rows; setData empties it before setRecyclerView appends rows,
     * so rows do not pile up across refreshes.
     */
    private LinearLayout detailView;
    /**
     * The order on screen; set from the "data" extra in onCreate and replaced by each successful
     * getData, so click handlers that read it at click time see the latest copy.
     */
    private Order order;
    /**
     * Glide manager tied to this activity, created once in onCreate and reused for every goods
     * image in setGoods.
     */
    private RequestManager glide;
    /**
     * Kept in a field so the pay callback in rebuy can dismiss the dialog that invoked it.
     */
    private ShopPayDialog shopPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Precondition: the caller puts a serializable Order under the "data" extra; every later
        // method reads order without a null check.
        order=(Order) getIntent().getSerializableExtra("data");
        glide=Glide.with(this);
        // Registered before any request starts, so a payment or refresh event that arrives while
        // this screen is open redraws it.
        EventBus.getDefault().register(this);
        // Views must be bound before ininData attaches listeners and before setData writes text
        // into them.
        initView();
        ininData();
        setTitle("订单详情");
        setData();
        defalut();
    }
    /**
     * Runs on the main thread. A successful payment and a refresh request both fetch the order
     * again, and getData then redraws the screen through setData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message){
        if(message.MessageType== EventConstant.PAYSUC){
            getData();
        }else if(message.MessageType==EventConstant.REFRESHORDER){
            getData();
        }
    }

    private void ininData() {
        // Two separate delete buttons both lead to the same confirmation flow in removeOrder.
        delOreder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOrder();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOrder();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleOrder();
            }
        });
        rebuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rebuy();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 1 is the awaiting-shipment state in setData, so there is no tracking yet
                // and a notice is shown instead of opening ExpressActivity.
                if(order.ordersFlag==1){
                    showToastDialog("你的商品还未发货，暂无物流信息");
                }else{
                    Intent intent =new Intent(getContext(),ExpressActivity.class);
                    intent.putExtra("data",order);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opened from the comment button and, in the signed state (flag 3), from a tap on the status
     * area.
     */
    private void comment() {
        Intent intent=new Intent(getContext(),GoodsCommentActivity.class);
        intent.putExtra("orderid",order.id);
        intent.putExtra("data",order);
        startActivity(intent);
    }

    /**
     * Renders the whole screen from order. It first hides every panel, clears the detail rows and
     * drops the status click listeners, so a second call after getData leaves nothing from the
     * previous state. Flags: 4 awaiting payment, 3 signed and awaiting review, 1 awaiting
     * shipment, 2 shipped, 7 to 11 refund stages, 6 complete, 5 cancelled. Any other value leaves
     * every panel hidden and the status text as it was.
     */
    private void setData() {
        daifukuan.setVisibility(View.GONE);
        daipingjia.setVisibility(View.GONE);
        daishouhuo.setVisibility(View.GONE);
        delView.setVisibility(View.GONE);
        btnView.setVisibility(View.GONE);
        detailView.removeAllViews();
        stateView.setOnClickListener(null);
        stateHint.setOnClickListener(null);
        // Unpaid orders list only the order number and creation time, because there is no payment
        // time yet; the other states use setOrderDetail instead.
        if(order.ordersFlag==4){
            daifukuan.setVisibility(View.VISIBLE);//待付款
            List<KeyValue> list=new ArrayList<>();
            list.add(new KeyValue("订单编号",order.orderNum));
            list.add(new KeyValue("下单时间",order.createTime));
            state.setText("当前状态：待付款");
            stateHint.setText("订单已提交，请在三十分钟内完成支付，超时订单将自动取消。");
            setRecyclerView(list);
        }else if(order.ordersFlag==3){
            daipingjia.setVisibility(View.VISIBLE);//待评价
            state.setText("当前状态：已签收，待评价");
            // The hint thanks the user and adds a blue link to review; the listener sits on the
            // whole status area, so any tap there opens the review screen.
            stateHint.setText(Html.fromHtml("订单已签收，感谢您的使用。<font color='#4c7cb1'>去评价</font>"));
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    comment();
                }
            });
            setOrderDetail();
        }else if(order.ordersFlag==2||order.ordersFlag==1){
            daishouhuo.setVisibility(View.VISIBLE);//待收货
            // Flag 1 is not yet shipped, so a tap shows the phone stored in shippingPhone; flag 2
            // is shipped, so a tap opens the tracking screen with the order.
            if(order.ordersFlag==1) {
                state.setText("当前状态：等待卖家发货中");
                stateHint.setText(Html.fromHtml("<font color='#4c7cb1'>联系卖家发货</font>"));
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToastDialog("请商家电话:"+order.shippingPhone);
                    }
                });
            }else{
                state.setText("当前状态：已发货");
                stateHint.setText(Html.fromHtml("<font color='#4c7cb1'>查看物流信息</font>"));
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent(getContext(),ExpressActivity.class);
                        intent.putExtra("data",order);
                        startActivity(intent);
                    }
                });
            }
            setOrderDetail();
        }else if(order.ordersFlag==7||order.ordersFlag==8||order.ordersFlag==9||order.ordersFlag==10||order.ordersFlag==11){
            //退款
            btnView.setVisibility(View.VISIBLE);
            // The reset in setData only hides btnView, so its old buttons are removed here;
            // without this a refresh would append a second set of buttons.
            btnView.removeAllViews();
            setOrderDetail();
            // Flag 11 (seller agreed to the refund) needs the return parcel's tracking number, so
            // it gets a third, highlighted button for it; the other refund flags get two buttons,
            // the last one highlighted.
            if(order.ordersFlag==11){
                btnView.addView(getC999Btn("联系卖家", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contact();
                    }
                }, false));
                btnView.addView(getC999Btn("退款详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRefundDetail();
                    }
                }, false));
                btnView.addView(getColorBtn("填写快递", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRefundExpress();
                    }
                },true));
            }else {
                btnView.setVisibility(View.VISIBLE);
                btnView.addView(getC999Btn("联系卖家", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contact();
                    }
                }, false));
                btnView.addView(getColorBtn("退款详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRefundDetail();
                    }
                },true));
            }
            // In refund states the link listener is on stateHint, not stateView, so only the blue
            // text reacts: flags 7, 9 and 10 open refund details, 8 contacts the seller and 11
            // opens the express form.
            if(order.ordersFlag==7){//退款申请中
                state.setText("当前状态：退款申请中");
                stateHint.setText(Html.fromHtml("<font color='#4c7cb1'>查看退款详情</font>"));
                stateHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRefundDetail();
                    }
                });
            }else if(order.ordersFlag==8){
                state.setText("当前状态：卖家退款中");
                stateHint.setText(Html.fromHtml("<font color='#4c7cb1'>联系卖家</font>"));
                stateHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contact();
                    }
                });
            }else if(order.ordersFlag==9){
                state.setText("当前状态：退款失败/申请失败，交易关闭");
                stateHint.setText(Html.fromHtml("<font color='#4c7cb1'>查看退款详情</font>"));
                stateHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRefundDetail();
                    }
                });
            }else if(order.ordersFlag==10){
                state.setText("当前状态：退款完成，交易关闭");
                stateHint.setText(Html.fromHtml("<font color='#4c7cb1'>查看退款详情</font>"));
                stateHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRefundDetail();
                    }
                });
            }else if(order.ordersFlag==11){
                state.setText("当前状态：卖家已同意退款");
                stateHint.setText(Html.fromHtml("<font color='#4c7cb1'>填写快递</font>"));
                stateHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRefundExpress();
                    }
                });
            }
        }else if(order.ordersFlag==6){
            // Completed and cancelled orders both show the delete panel and the full detail rows.
            delView.setVisibility(View.VISIBLE);//交易完成
            state.setText("当前状态：交易完成");
            stateHint.setText(Html.fromHtml("订单已完成，感谢您的使用"));
            setOrderDetail();
        }else if(order.ordersFlag==5){//已取消
            setOrderDetail();
            state.setText("当前状态：已取消");
            stateHint.setText("您可以重新下单购买");
            delView.setVisibility(View.VISIBLE);
        }
        // The fields below are common to every flag and are written after the branch, so they
        // update even when the flag matches no branch.
        setGoods();
        name.setText(order.shippingName);
        phone.setText(order.shippingPhone);
        address.setText(order.address);
        // The total appears in its string form after the yuan sign, with no extra formatting.
        price.setText("￥"+order.toprice);
        // A null or empty remark falls back to a "no remark" placeholder.
        if(TextUtils.isEmpty(order.userBzsm)){
            remark.setText("没有备注");
        }else{
            remark.setText(order.userBzsm);
        }
    }

    /**
     * 退款填写快递
     */
    private void openRefundExpress() {
        // Only the order id is passed; the express form receives no order object.
        Intent intent=new Intent(getContext(),AddExpressActivity.class);
        intent.putExtra("orderid",order.id);
        startActivity(intent);
    }

    /**
     * 退款详情
     */
    private void openRefundDetail() {
        // Passes the whole order, unlike openRefundExpress, which passes only the id.
        Intent intent=new Intent(getContext(),RefundDetailActivity.class);
        intent.putExtra("data",order);
        startActivity(intent);
    }

    /**
     * 联系卖家
     */
    private void contact() {
        // Reads shopsPhone and shopsQq from the current order, so after getData it shows the
        // refreshed values.
        showToastDialog("商家电话:"+order.shopsPhone+"     商家QQ:"+order.shopsQq,false);
    }

    /**
     * 订单详情
     */
    private void setOrderDetail() {
        // Rows appear in this order. The payment method is always the fixed WeChat label, and the
        // receipt time row is added only when confirmTime is non-empty, so an order not yet
        // received shows four rows instead of five.
        List<KeyValue> list=new ArrayList<>();
        list.add(new KeyValue("订单编号",order.orderNum));
        list.add(new KeyValue("支付方式","微信"));
        list.add(new KeyValue("下单时间",order.createTime));
        list.add(new KeyValue("支付时间",order.payTime));
        if(!TextUtils.isEmpty(order.confirmTime)){
            list.add(new KeyValue("收货时间",order.confirmTime));
        }
        setRecyclerView(list);
    }

    /**
     * 主色调按钮
     */
    private TextView getColorBtn(String str, View.OnClickListener listener,boolean isLast){
        // Builds a fixed 85 by 32 dp button in the orange outline style. isLast drops the 6 dp
        // right margin so the last button in btnView ends flush; for flag 11 the first two buttons
        // keep the margin and the express button does not.
        TextView btn=new TextView(getContext());
        LinearLayout.LayoutParams btnLp=new LinearLayout.LayoutParams(Tools.dip2px(85),Tools.dip2px(32));
        if(!isLast){
            btnLp.rightMargin=Tools.dip2px(6);
        }
        btn.setLayoutParams(btnLp);
        btn.setTextColor(getResources().getColor(R.color.ff7919));
        btn.setBackgroundResource(R.drawable.stroke_ff7919_16dp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        btn.setGravity(Gravity.CENTER);
        btn.setText(str);
        btn.setOnClickListener(listener);
        return btn;
    }
    /**
     * 灰色按钮
     */
    private TextView getC999Btn(String str, View.OnClickListener listener,boolean isLast){
        // Same size and margin rules as getColorBtn, but with grey text and a grey outline
        // background; used for the secondary refund actions.
        TextView btn=new TextView(getContext());
        LinearLayout.LayoutParams btnLp=new LinearLayout.LayoutParams(Tools.dip2px(85),Tools.dip2px(32));
        if(!isLast){
            btnLp.rightMargin=Tools.dip2px(6);
        }
        btn.setLayoutParams(btnLp);
        btn.setTextColor(getResources().getColor(R.color.color_999999));
        btn.setBackgroundResource(R.drawable.stroke_999999_15dp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        btn.setGravity(Gravity.CENTER);
        btn.setText(str);
        btn.setOnClickListener(listener);
        return btn;
    }

    /**
     * Rebuilds the goods list from order.list. Clearing first keeps a refresh from duplicating
     * rows, and a null list leaves the section empty.
     */
    private void setGoods() {
        goods.removeAllViews();
        if(order.list==null){
            return;
        }
        for(int i=0;i<order.list.size();i++) {
            // Declared final so the click listener below can capture it; it hides the goods field,
            // which is why the row is added through this.goods.
            final OrderGoods goods = order.list.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.order_goods, null);
            TextView title = view.findViewById(R.id.title);
            TextView price = view.findViewById(R.id.price);
            TextView oldPriec = view.findViewById(R.id.oldprice);
            TextView num = view.findViewById(R.id.num);
            TextView size=view.findViewById(R.id.size);
            ImageView pic = view.findViewById(R.id.goodsPic);
            // The image is loaded at 104 dp square and falls back to a placeholder drawable when
            // loading fails.
            glide.load(goods.gAddress)
                    .apply(new RequestOptions()
                .override(Tools.dip2px(104), Tools.dip2px(104))
                .error(R.drawable.my_icon_user))
                    .into(pic);
            title.setText(goods.gName);
            price.setText("￥" + goods.gMoney);
            oldPriec.setText("￥" + goods.oMoney);
            // The original price is drawn struck through so it reads as the old price next to
            // gMoney.
            oldPriec.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // Quantity shows as X followed by the count, e.g. ogNum 2 gives X2.
            num.setText("X"+goods.ogNum);
            size.setText(goods.stockName);
            this.goods.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the goods page by the item's goodsId.
                    Intent intent=new Intent(getContext(),GoodsDetailActivity.class);
                    intent.putExtra("id",goods.goodsId);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * 删除订单信息
     */
    private void removeOrder(){
        // Asks for confirmation. The dialog closes on either button, and only the right-hand
        // button sends the delete request.
        final MessageDialog messageDialog=new MessageDialog.Buider()
                .setMessage("删除订单后将无法恢复,确定删除订单？")
                .build(getContext());
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int mark) {
                messageDialog.cancel();
                if(mark==MessageDialog.right){
                    Map<String,String> data=new HashMap<>();
                    data.put("token",ContextUtil.getToken());
                    data.put("orderid",""+order.id);
                    // The loading dialog opens before the request and is closed first in onPost,
                    // so both outcomes close it.
                    LoadingDialog.show(getContext(),"删除中...");
                    new GoodsRemote().delOrder(data, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            LoadingDialog.cancle();
                            if(result.suc){
                                // This activity stops listening first, so the REFRESHORDER event
                                // posted here reaches only the other screens.
                                EventBus.getDefault().unregister(OrderDetailActivity.this);
                                reloadOrder();
                                showToastDialog("删除成功",true);
                            }else{
                                showToastDialog("删除失败",false);
                            }
                            return false;
                        }
                    });
                }
            }
        });
        messageDialog.show();
    }
    

    /**
     * 重新购买，重新支付
     */
    private void rebuy(){
        // Repays an unpaid order. The pay dialog shows the total; picking a method asks the server
        // for fresh WeChat payment parameters and hands them to the WeChat SDK.
        shopPayDialog = new ShopPayDialog.Buider()
                .setMoney("" + order.toprice)
                .setTitle("金额")
                .setOnPay(new ShopPayDialog.OnPay() {
            @Override
            public void onPay(final int type) {
                shopPayDialog.dismiss();
                //微信支付
                LoadingDialog.show(getContext(),"订单支付中");
                Map<String,String> data=new HashMap<>();
                data.put("token",ContextUtil.getToken());
                data.put("orderid",""+order.id);
                data.put("payType",""+type);
                // Stored in a static field before the request so WXPayEntryActivity can read which
                // order is being paid when the result comes back.
                WXPayEntryActivity.ORDERID=""+order.id;
                new GoodsRemote().rePayOrder(data, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult result) {
                        LoadingDialog.cancle();
                        if(result.suc){
                            try {
                                // result.result has no fixed type here, so Gson writes it back to
                                // JSON and JSONObject parses it again to read the fields by name.
                                JSONObject object=new JSONObject(new Gson().toJson(result.result));
                                String errCode=object.getString("prepayid");
                                // An empty prepay id starts no payment. A missing key throws
                                // JSONException instead and shows the failure dialog.
                                if(!TextUtils.isEmpty(errCode)){
                                    PayReq  req = new PayReq();
                                    req.appId=object.getString("appid");
                                    req.partnerId=object.getString("partnerid");
                                    req.prepayId=object.getString("prepayid");
                                    // Fixed package value that the WeChat pay request format
                                    // expects.
                                    req.packageValue = "Sign=WXPay";
                                    req.nonceStr=object.getString("noncestr");
                                    // The timestamp is read as an int and turned into text,
                                    // because PayReq holds it as a string.
                                    req.timeStamp=object.getInt("timestamp")+"";
                                    req.sign=object.getString("sign");
                                    // Set just before sendReq so the static value is in place
                                    // before the pay result can arrive.
                                    WXPayEntryActivity.PAYTYPE=0;
                                    ContextUtil.wxapi.sendReq(req);
                                }
                            } catch (JSONException e) {
                                showToastDialog("支付失败",true);
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                });
            }
        })
                .build(getContext());
        shopPayDialog.show(getFragmentManager(),"shoppay");
    }

    /**
     * 支付完成
     */
    private void checkOrder(){
        Intent intent=new Intent(getContext(),PaySucActivity.class);
        intent.putExtra("id",""+order.id);
        startActivity(intent);
    }

    /**
     * Confirms receipt after a yes/no dialog; only the right-hand button sends the request, and no
     * loading dialog is shown for it.
     */
    private void confirm() {
        final MessageDialog messageDialog=new MessageDialog.Buider()
                .setTitle("提示")
                .setMessage("是否确认收货？")
                .build(getContext());
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int mark) {
                messageDialog.cancel();
                if(mark==MessageDialog.right){
                    Map<String,String> data=new HashMap<>();
                    data.put("token",ContextUtil.getToken());
                    data.put("orderid",""+order.id);
                    new GoodsRemote().receiOrder(data, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            if(result.suc){
                                shortMsg("收货成功");
                                // getData redraws this screen directly; the event posted by
                                // reloadOrder also reaches this activity's own subscriber, which
                                // calls getData again, and it reaches any other subscribed
                                // screens.
                                getData();
                                reloadOrder();
                            }else{
                                showToastDialog("确认收货失败",false);
                            }
                            return false;
                        }
                    });
                }
            }
        });
        messageDialog.show();
    }

    /**
     * 获取订单
     */
    private void getData() {
        // Fetches the order by id and replaces the order field through a Gson round trip, so
        // fields the server leaves out get their default values. setData then redraws everything,
        // and on failure the old order stays on screen.
        LoadingDialog.show(getContext());
        Map<String,String> data=new HashMap<>();
        data.put("orderid",""+order.id);
        data.put("token",ContextUtil.getToken());
        new GoodsRemote().getOrder(data, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                LoadingDialog.cancle();
                if(result.suc){
                    Gson gson=new Gson();
                    order=gson.fromJson(gson.toJson(result.result),Order.class);
                    setData();
                }else{
                    showToastDialog("获取订单失败",true);
                }
                return false;
            }
        });
    }
    /**
     * Appends one inflated key/value row per entry to detailView without clearing it, relying on
     * setData to have emptied it first. A null list adds nothing.
     */
    private void setRecyclerView(List<KeyValue> datas) {
        if(datas==null){
            return;
        }
        LayoutInflater inflater=LayoutInflater.from(getContext());
        for(KeyValue keyValue:datas){
            RelativeLayout view=(RelativeLayout)inflater.inflate(R.layout.orderdetail_item,null);
            TextView key=view.findViewById(R.id.key);
            TextView value=view.findViewById(R.id.value);
            key.setText(keyValue.key);
            value.setText(keyValue.value);
            detailView.addView(view);
        }
    }
    private class MyAdapter extends BaseQuickAdapter<KeyValue,BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.orderdetail_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, KeyValue item) {
            helper.setText(R.id.key,item.key);
            helper.setText(R.id.value,item.value);
        }
    }
    /**
     * Cancels an unpaid order after confirmation and sends an empty string as the reason.
     */
    private void cancleOrder() {
        final MessageDialog messageDialog=new MessageDialog.Buider()
                .setTitle("提示")
                .setMessage("取消订单后不可恢复,确定取消订单？")
                .setLeftBtnStr("取消")
                .setRightBtnStr("确定")
                .build(getContext());
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int mark) {
                messageDialog.cancel();
                if(mark==MessageDialog.right){
                    LoadingDialog.show(getContext());
                    Map<String,String> data=new HashMap<>();
                    data.put("token",ContextUtil.getToken());
                    data.put("orderid",""+order.id);
                    data.put("reason","");
                    new GoodsRemote().cancelOrder(data, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            LoadingDialog.cancle();
                            if(result.suc){
                                reloadOrder();
                                showToastDialog("取消成功",true);
                            }else{
                                // Code 10027 is treated as already paid: the user is told, and a
                                // refresh is posted so the screen moves out of the unpaid state.
                                if(result.code.equals("10027")){
                                    showToastDialog("订单已支付，不能取消",false);
                                    reloadOrder();
                                }else if(result.isLogin()){
                                    showToastDialog("请先登录",true);
                                }else{
                                    showToastDialog("取消失败",false);
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        });
        messageDialog.show();
    }
    /**
     * Sends REFRESHORDER to every registered subscriber, including this activity while it is still
     * registered, which then fetches the order again.
     */
    private void reloadOrder() {
        EventBus.getDefault().post(new EventMessage(EventConstant.REFRESHORDER, true));
    }

    /**
     * Binds every view field once; it must run before ininData and setData, which use these fields
     * without null checks.
     */
    private void initView() {
        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
        address=findViewById(R.id.address);
        addressView=findViewById(R.id.addressView);
        goods=findViewById(R.id.goods);
        remarkHint=findViewById(R.id.remarkHint);
        remark=findViewById(R.id.remark);
        express=findViewById(R.id.express);
        price=findViewById(R.id.price);
        cancel=findViewById(R.id.cancel);
        rebuy=findViewById(R.id.rebuy);
        daifukuan=findViewById(R.id.daifukuan);
        del=findViewById(R.id.del);
        refund=findViewById(R.id.refund);
        comment=findViewById(R.id.comment);
        daipingjia=findViewById(R.id.daipingjia);
        location=findViewById(R.id.location);
        confirm=findViewById(R.id.confirm);
        daishouhuo=findViewById(R.id.daishouhuo);
        contact=findViewById(R.id.contact);
        delOreder=findViewById(R.id.delOreder);
        delView=findViewById(R.id.delView);
        state=findViewById(R.id.state);
        stateHint=findViewById(R.id.stateHint);
        stateView=findViewById(R.id.stateView);
        btnView=findViewById(R.id.btnView);
        detailView=findViewById(R.id.detailView);
    }
}
