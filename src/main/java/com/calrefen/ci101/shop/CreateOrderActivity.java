/*
 * Shows an order confirmation screen for the cart items passed in the intent, loads the user's
 * default delivery address, and submits the order when the buy button is pressed. A successful
 * submit opens a payment dialog with the amount the server returned. Choosing a payment method
 * asks the server for payment parameters, and when a prepay id comes back a WeChat pay request is
 * sent through the shared API object. The address can be replaced by adding a new one or picking
 * an existing one in screens started for result. defAddress is the shared state that gates
 * submission, and a PAYSUC event on the bus closes the screen.
 */
package com.calrefen.ci101.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.bean.Addr;
import com.calrefen.ci101.shop.bean.ShopCarGoods;
import com.calrefen.ci101.shop.bean.ShoppingCarItem;
import com.calrefen.ci101.shop.data.Address;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.shop.user.AddAddressActivity;
import com.calrefen.ci101.shop.user.AddressActivity;
import com.calrefen.ci101.util.AppUtils;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.ShopPayDialog;
import com.calrefen.ci101.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity extends BaseActivity {
    /**
     * Values of the intent's "type" extra, sent back to the server with the order; DIRECTBUY sends
     * one goods id, stock id and quantity, and any other value sends the cart item ids.
     */
    public static final int DIRECTBUY=1;
    public static final int SHOPBUY=2;
    /**
     * Request codes that let onActivityResult tell a newly added address from a chosen one.
     */
    private static final int ADDADDRESS=1;
    private static final int CHOOSEADDRESS=3;
    /**
     * Address the order ships to; it stays null until the server returns a default or the user
     * adds or picks one, and the buy button refuses to submit while it is null.
     */
    private Addr defAddress;
    private RequestManager glide;
    /**
     * Read from the "type" extra with default 0, so a missing extra takes the cart branch when the
     * order is built.
     */
    private int type;
    private EditText remark;
    private TextView num,name,phone,price,addressDetail,buy;
    private ImageView posIcon;
    private LinearLayout goods,emptyView;
    /**
     * Items from the "data" extra; when it is null setShopCar shows an error dialog instead of
     * rows.
     */
    private ArrayList<ShoppingCarItem> shopCar;
    private RelativeLayout addressView;
    private ShopPayDialog shopPayDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registration is what lets Event receive the payment-success message.
        EventBus.getDefault().register(this);
        initView();
        glide=Glide.with(this);
        type = getIntent().getIntExtra("type",0);
        setTitle("确认订单");
        shopCar= (ArrayList<ShoppingCarItem>)getIntent().getSerializableExtra("data");
        // Must run after initView and the glide assignment, because it fills the goods container
        // and loads item images with glide.
        setShopCar();
        getDefAddress();
        initData();
        super.defalut();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message){
        // Only PAYSUC closes the screen; every other message type is ignored.
        if(message.MessageType== EventConstant.PAYSUC){
            finish();
        }
    }

    /**
     * Inflates one row per cart item into the goods container and sums price times quantity into
     * the total shown at the bottom.
     */
    private void setShopCar() {
        if(shopCar!=null){
            double total=0;
            for(int i=0;i<shopCar.size();i++){
                ShoppingCarItem item=shopCar.get(i);
                View v= LayoutInflater.from(getContext()).inflate(R.layout.order_goods,null);
                // These locals named price and num shadow the fields only inside the loop; after
                // the loop the names refer to the summary views again.
                TextView title = v.findViewById(R.id.title),
                price = v.findViewById(R.id.price),
                oldprice = v.findViewById(R.id.oldprice),
                num = v.findViewById(R.id.num),
                size = v.findViewById(R.id.size);
                ImageView pic = v.findViewById(R.id.goodsPic);
                glide.load(item.t.goodsHead).apply(new RequestOptions().override(Tools.dip2px(104),Tools.dip2px(104)).error(R.drawable.my_icon_user)).into(pic);
                title.setText(item.t.goodsName);
                price.setText("￥"+item.t.price);
                oldprice.setText("￥"+item.t.oriprice);
                oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                num.setText("X"+item.t.goodsNum);
                size.setText(item.t.spec);
                total+=item.t.price*item.t.goodsNum;
                goods.addView(v);
            }
            BigDecimal b = new BigDecimal(total);
            // Example: one item at 19.9 with quantity 3 sums to 59.699999999999996 in double;
            // scaling to 2 places half-up gives 59.70, and doubleValue shows it as "￥59.7",
            // dropping the trailing zero.
            total = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
            price.setText("￥"+total);
            // Counts distinct cart rows, not the sum of their quantities.
            num.setText("共"+shopCar.size()+"件商品");
        }else{
            showToastDialog("商品信息错误",true);
        }
    }

    /**
     * Fetches the default address with the user token and switches between the address view and
     * the empty view depending on the reply.
     */
    private void getDefAddress() {
        LoadingDialog.show(getContext());
        Map<String,String> map=new HashMap<>();
        map.put("token", ContextUtil.getToken());
        new Address().getDefAddr(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                LoadingDialog.cancle();
                if(result.suc){
                    Gson gson=new Gson();
                    // Serialises the generic result back to JSON and parses it again to turn it
                    // into an Addr.
                    defAddress=gson.fromJson(gson.toJson(result.result),Addr.class);
                    if(defAddress!=null){
                        emptyView.setVisibility(View.GONE);
                        addressView.setVisibility(View.VISIBLE);
                        name.setText(defAddress.consignee);
                        phone.setText(defAddress.phone);
                        addressDetail.setText(defAddress.seleaddName+defAddress.address);
                    }else{
                        setEmpty();
                    }
                }else{
                    // Code "10002" is treated as having no address yet; other failures show a
                    // login prompt when isLogin is true and the empty view otherwise.
                    if(result.code.equals("10002")){
                        setEmpty();
                    }else{
                        if(result.isLogin()){
                            showToastDialog("请先登录",true);
                        }else{
                            setEmpty();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shows the add-address prompt; tapping it opens AddAddressActivity with type 0 and comes back
     * through the ADDADDRESS branch.
     */
    private void setEmpty() {
        addressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddAddressActivity.class);
                intent.putExtra("type",0);
                startActivityForResult(intent,ADDADDRESS);
            }
        });
    }

    /**
     * Wires the buy button to order creation and payment, and the address view to address
     * selection.
     */
    private void initData() {
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(defAddress!=null){
                    LoadingDialog.show(getContext(),"订单生成中");
                    String remarkText=remark.getText().toString();
                    Map<String,String> map=new HashMap<>();
                    map.put("token", ContextUtil.getToken());
                    // Direct buy reads only the first item, so any further items in the list are
                    // not sent.
                    if(type==DIRECTBUY){
                        map.put("goodIds",shopCar.get(0).t.goodsId+"");
                        map.put("stockId",shopCar.get(0).t.stockId+"");
                        map.put("num",shopCar.get(0).t.goodsNum+"");
                    }else{
                        // Joins the cart item ids with commas, e.g. ids 5 and 8 give "5,8"; the
                        // trailing comma is removed after the loop.
                        StringBuilder b = new StringBuilder();
                        for (int i = 0; i < shopCar.size(); i++) {
                            b.append(shopCar.get(i).t.id).append(",");
                        }
                        b.deleteCharAt(b.length()-1);
                        map.put("cids",b.toString());
                    }
                    map.put("type",type+"");
                    map.put("addressId",defAddress.id+"");
                    map.put("remark",remarkText);
                    map.put("str","android");
                    map.put("versionCode", AppUtils.getVersionCode(getContext())+"");
                    map.put("versionName", AppUtils.getVersionName(getContext()));
                    new GoodsRemote().createOrder(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            LoadingDialog.cancle();
                            if(result.suc){
                                // The reply is read for three keys: "money" for the dialog, "num"
                                // as the order number and "orderid" for the pay screen.
                                Map payInfo = new JsonUtils().jsonToMap(result.result);
                                shopPayDialog = new ShopPayDialog.Buider()
                                        .setMoney((String) payInfo.get("money"))
                                        .setTitle("金额")
                                        .setOnPay(new ShopPayDialog.OnPay() {
                                            @Override
                                            public void onPay(int i) {
                                                shopPayDialog.dismiss();
                                                LoadingDialog.show(getContext(),"订单支付中");
                                                // Raw Map because the payInfo values are untyped
                                                // Objects.
                                                Map map=new HashMap<>();
                                                map.put("token",ContextUtil.getToken());
                                                map.put("orderNo",payInfo.get("num"));
                                                // i is the payment option index reported by the
                                                // dialog.
                                                map.put("payType",i+"");
                                                // Stored in a static field of the pay result
                                                // activity before the pay request is sent.
                                                WXPayEntryActivity.ORDERID = (String) payInfo.get("orderid");
                                                new GoodsRemote().orderPay(map, new MyObserver() {
                                                    @Override
                                                    public boolean onPost(JsonResult result) {
                                                        LoadingDialog.cancle();
                                                        try {
                                                            // The pay parameters are round-tripped through Gson
                                                            // into a JSONObject; if a required key is missing,
                                                            // getString or getInt throws JSONException and the
                                                            // failure dialog is shown.
                                                            JSONObject jsonObject = new JSONObject(new Gson().toJson(result.result));
                                                            // An empty prepay id sends nothing and shows no
                                                            // message.
                                                            if (!TextUtils.isEmpty(jsonObject.getString("prepayid"))) {
                                                                PayReq req = new PayReq();
                                                                req.appId = jsonObject.getString("appid");
                                                                req.partnerId = jsonObject.getString("partnerid");
                                                                req.prepayId = jsonObject.getString("prepayid");
                                                                // Fixed package value for a WeChat app payment,
                                                                // unlike the other fields which come from the
                                                                // server.
                                                                req.packageValue = "Sign=WXPay";
                                                                req.nonceStr = jsonObject.getString("noncestr");
                                                                // The timestamp is read as an int and sent as its
                                                                // decimal string.
                                                                req.timeStamp = jsonObject.getInt("timestamp")+"";
                                                                req.sign = jsonObject.getString("sign");
                                                                WXPayEntryActivity.PAYTYPE=0;
                                                                ContextUtil.wxapi.sendReq(req);
                                                            }
                                                        }catch (JSONException e){
                                                            showToastDialog("支付失败",true);
                                                            e.printStackTrace();
                                                        }
                                                        return false;
                                                    }
                                                });
                                            }
                                        }).build(getContext());
                                shopPayDialog.show(getFragmentManager(),"shoppay");
                                shopPayDialog.onCancel(new DialogInterface() {
                                    @Override
                                    public void cancel() {

                                    }

                                    @Override
                                    public void dismiss() {

                                    }
                                });
                            }else{
                                // Failure replies: a login prompt when isLogin is true, otherwise
                                // codes 10025, 10026 and 10028 get their own messages and any
                                // other code a generic one.
                                if(result.isLogin()) {
                                    showToastDialog("购买失败,请先登录", false);
                                }else{
                                    if (result.code.equals("10025")) {
                                        showToastDialog("购买失败,你选择的商品不存在或已下架", true);
                                    } else if (result.code.equals("10026")) {
                                        showToastDialog("购买失败,你选择的商品库存不足或规格不存在", true);
                                    }else if(result.code.equals("10028")){
                                        showToastDialog("商品测试中，暂勿购买",false);
                                    }else {
                                        showToastDialog("购买失败,请重新选择商品下单", true);
                                    }
                                }
                            }
                            return false;
                        }
                    });
                }else{
                    showToastDialog("请选择收货地址");
                }
            }
        });
        // Opens the address list with type 1 so the user can pick an address; the pick comes back
        // through the CHOOSEADDRESS branch.
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddressActivity.class);
                intent.putExtra("type",1);
                startActivityForResult(intent,CHOOSEADDRESS);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches replace defAddress; only the add branch swaps the empty view for the
        // address view, since the choose branch can only be reached from the address view that is
        // already visible. A null intent or extra leaves the previous address in place.
        if(requestCode==ADDADDRESS&&resultCode==RESULT_OK){
            if(data!=null){
                defAddress= (Addr) data.getSerializableExtra("data");
                if(defAddress!=null){
                    emptyView.setVisibility(View.GONE);
                    addressView.setVisibility(View.VISIBLE);
                    name.setText(defAddress.consignee);
                    phone.setText(defAddress.phone);
                    addressDetail.setText(defAddress.seleaddName+defAddress.address);
                }
            }
        }else if(requestCode==CHOOSEADDRESS&&resultCode==RESULT_OK){
            if(data!=null){
                defAddress= (Addr) data.getSerializableExtra("data");
                if(defAddress!=null){
                    name.setText(defAddress.consignee);
                    phone.setText(defAddress.phone);
                    addressDetail.setText(defAddress.seleaddName+defAddress.address);
                }
            }
        }
    }

    /**
     * Binds the view fields; it must run before setShopCar and the click wiring that use them.
     */
    private void initView() {
        posIcon=findViewById(R.id.posIcon);
        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
        addressDetail=findViewById(R.id.address);
        addressView=findViewById(R.id.addressView);
        goods=findViewById(R.id.goods);
        remark=findViewById(R.id.remark);
        num=findViewById(R.id.num);
        price=findViewById(R.id.price);
        buy=findViewById(R.id.buy);
        emptyView=findViewById(R.id.emptyView);
    }
}
