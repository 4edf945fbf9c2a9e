/*
 * Shows one status-filtered page of the user's orders and lets the user act on each order from
 * buttons inside its row. getData sends the token, a start cursor, a fixed page size and the type
 * given to newInstance to MainRemote.getOrder. A start of "0" replaces the list; any other start
 * appends the page after the current rows. Confirm, delete and cancel each ask in a MessageDialog,
 * call GoodsRemote, then post REFRESHORDER on EventBus, which every registered instance receives
 * in Event and answers by reloading from "0". Re-pay opens ShopPayDialog and hands the server's
 * payment fields to the opensdk PayReq.
 */
package com.calrefen.ci101.shop.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.AddExpressActivity;
import com.calrefen.ci101.shop.ExpressActivity;
import com.calrefen.ci101.shop.GoodsCommentActivity;
import com.calrefen.ci101.shop.OrderDetailActivity;
import com.calrefen.ci101.shop.RefundChooseGoodsActivity;
import com.calrefen.ci101.shop.bean.Order;
import com.calrefen.ci101.shop.bean.OrderGoods;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.shop.data.MainRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.ShopPayDialog;
import com.calrefen.ci101.wxapi.WXPayEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is registered with EventBus in onCreate, so several instances (one per status filter) can all
 * react to one posted message.
 */
public class OrderFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the status filter and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Bound to this fragment's lifecycle and created in onCreateView before any row is bound,
     * because setGoods loads every goods picture through it.
     */
    private RequestManager glide;

    /**
     * Status filter sent as ordersFlag on every page request; stays 0 when the fragment has no
     * arguments.
     */
    private int type;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private View view;

    /**
     * Kept in a field so that the onPay callback, built inside the same builder chain, can dismiss
     * the dialog it belongs to.
     */
    private ShopPayDialog shopPayDialog;

    /**
     * Passes the filter through arguments so that it is still there when the system recreates the
     * fragment.
     */
    public static OrderFragment newInstance(int type) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
        }
        // Needed before Event can receive REFRESHORDER, PAYSUC or CLOSEORDER.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.recyclerview_layout, container, false);
        // Assigned before initView and getData, since rows can be bound as soon as the first page
        // arrives.
        glide = Glide.with(this);
        initView();
        // The first load always asks for the first page, cursor "0".
        getData("0");
        return view;
    }

    /**
     * Delivered on the main thread because both branches touch the list or the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        // REFRESHORDER is also posted by this fragment's own actions, so the instance that acted
        // and every sibling instance all reload their first page.
        if (message.MessageType == EventConstant.REFRESHORDER || message.MessageType == EventConstant.PAYSUC) {
            getData("0");
        }else if(message.MessageType==EventConstant.CLOSEORDER){
            if (getActivity()!=null){
                getActivity().finish();
            }
        }
    }


    /**
     * Runs only while attached to an activity; if detached, no request is made and no callback
     * runs, so the refresh layout is left as it was.
     */
    private void getData(final String start) {
        Map<String, String> map = new HashMap();
        map.put("token", ContextUtil.getToken());
        map.put("start", start);
        // Fixed page size; the cursor, not a page number, selects where the next page starts.
        map.put("count", "20");
        // Converts the int filter to the String the request map needs.
        map.put("ordersFlag", type + "");
        if (getActivity() != null) {
            LoadingDialog.show(getActivity());
            new MainRemote().getOrder(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    // The loading dialog is closed first so that it goes away on success, login
                    // failure and error alike.
                    LoadingDialog.cancle();
                    if (jsonResult.suc) {
                        Gson gson = new Gson();
                        // The result arrives as an untyped object, so it is serialized back to
                        // JSON and parsed again into a typed List<Order>.
                        List<Order> orderList = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<Order>>() {
                        }.getType());
                        // start "0" marks a refresh: setRefresh2 replaces the rows and, on an
                        // empty list, shows the empty-state text, picture and a button that
                        // finishes the activity.
                        if (start.equals("0")) {
                            setRefresh2(orderList, refreshLayout, adapter, "您还没有相关订单~", "随便逛逛", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }, R.drawable.shop_order_no);
                        } else {
                            // Any other cursor means load-more, so the page is appended after the
                            // rows already shown.
                            setMore(orderList, refreshLayout, adapter);
                        }
                    } else {
                        // A not-logged-in code shows a message and opens login instead of the
                        // error state, whatever the cursor.
                        if (jsonResult.code.equals(JsonResult.noLogin)) {
                            shortErrMsg("请先登录");
                            openLogin();
                        } else {
                            // Other failures are split by cursor the same way: a refresh shows a
                            // tap-to-retry message and load-more is ended with no data.
                            if (start.equals("0")) {
                                setRefresh(null, refreshLayout, adapter, "获取订单失败,点击刷新");
                            } else {
                                setMore(null, refreshLayout, adapter);
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }



    /**
     * Must run after view is inflated, since it looks up the list and the refresh layout inside
     * it.
     */
    public void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The cursor for the next page is the id of the last loaded order; if the last row
                // has id 512, the request goes out with start "512". With no rows the index is -1,
                // BaseQuickAdapter returns null, and no request is sent.
                Order order = adapter.getItem(adapter.getItemCount() - 1);
                if (order != null) {
                    getData(order.id + "");
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData("0");
            }
        });

        // One listener serves every button in a row, chosen by view id; only ids registered with
        // addOnClickListener in convert ever reach it.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data, so order is the row that held the button.
                Order order = (Order) adapter.getItem(position);
                int id = view.getId();
                if (id == R.id.cancel) {
                    cancleOrder(adapter, position, order);
                } else if (id == R.id.rebuy) {
                    rebuy(order);
                } else if (id == R.id.comment) {
                    Intent intent = new Intent(getContext(), GoodsCommentActivity.class);
                    intent.putExtra("orderid", order.id);
                    intent.putExtra("data", order);
                    startActivity(intent);
                } else if (id == R.id.del || id == R.id.delOreder) {
                    removeOrder(adapter, position, order);
                } else if (id == R.id.refund) {
                    Intent intent = new Intent(getContext(), RefundChooseGoodsActivity.class);
                    intent.putExtra("data", order);
                    startActivity(intent);
                } else if (id == R.id.confirm) {
                    confirm(order);
                } else if (id == R.id.location) {
                    // ordersFlag 1 is the state convert labels as awaiting shipment, so a dialog
                    // is shown instead of opening the tracking screen.
                    if (order.ordersFlag == 1) {
                        showToastDialog("你的商品还未发货，暂无物流信息", false);
                    } else {
                        Intent intent = new Intent(getContext(), ExpressActivity.class);
                        intent.putExtra("data", order);
                        startActivity(intent);
                    }
                } else if (id == R.id.addexpress) {
                    Intent intent = new Intent(getContext(), AddExpressActivity.class);
                    intent.putExtra("orderid", order.id);
                    startActivity(intent);
                } else if (id == R.id.contact) {
                    contact(order);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Order order = (Order) adapter.getItem(position);
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra("data", order);
                startActivity(intent);
            }
        });
    }

    private void contact(Order order) {
        // Shows the shop's shopsPhone and shopsQq values as plain text in one dialog; nothing is
        // dialed or opened.
        showToastDialog("商家电话:" + order.shopsPhone + "     商家QQ:" + order.shopsQq, false);
    }

    private void confirm(final Order order) {
        // Confirm-receipt dialog; only the right button goes on to the network call.
        final MessageDialog messageDialog = new MessageDialog.Buider().setTitle("提示").setMessage("是否确认收货？").build(getContext());
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int count) {
                // Closes the dialog on either button before anything else runs.
                messageDialog.cancel();
                if (count == MessageDialog.right) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", ContextUtil.getToken());
                    map.put("orderid", order.id + "");
                    new GoodsRemote().receiOrder(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            // The reload is posted before the result is checked, so the list
                            // refreshes after a failed confirm as well as a successful one.
                            reLoadOreder();
                            if (jsonResult.suc) {
                                shortMsg("收货成功");
                            } else {
                                showToastDialog("确认收货失败", false);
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
     * Posts to the default bus; Event in every registered OrderFragment, this one included, then
     * reloads its first page.
     */
    private void reLoadOreder() {
        EventBus.getDefault().post(new EventMessage(EventConstant.REFRESHORDER, true));
    }

    private void removeOrder(final BaseQuickAdapter adapter, final int position, final Order order) {
        // Same confirm-then-call pattern as confirm, with a loading dialog shown while the delete
        // request runs.
        final MessageDialog messageDialog = new MessageDialog.Buider().setTitle("提示").setMessage("删除订单后将无法恢复,确定删除订单？").build(getContext());
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int count) {
                messageDialog.cancel();
                if (count == MessageDialog.right) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", ContextUtil.getToken());
                    map.put("orderid", order.id + "");
                    LoadingDialog.show(getActivity(), "删除中...");
                    new GoodsRemote().delOrder(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            LoadingDialog.cancle();
                            // Reloads whether or not the delete succeeded, so the list shows the
                            // server's state rather than a locally removed row.
                            reLoadOreder();
                            if (jsonResult.suc) {
                                shortMsg("删除成功");
                            } else {
                                showToastDialog("删除失败", false);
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
     * Pays again for an existing order: the dialog shows the order total, the user picks a pay
     * type, and the server returns the payment fields.
     */
    private void rebuy(final Order order) {
        shopPayDialog = new ShopPayDialog.Buider()
                .setMoney(order.toprice + "")
                .setTitle("金额")
                .setOnPay(new ShopPayDialog.OnPay() {
                    @Override
                    public void onPay(int type) {
                        // The pay dialog is dismissed before the loading dialog appears, so the
                        // two are never on screen together.
                        shopPayDialog.dismiss();
                        LoadingDialog.show(getActivity(), "订单支付中");
                        Map<String, String> map = new HashMap<>();
                        map.put("token", ContextUtil.getToken());
                        // The order id is stored in a static field of WXPayEntryActivity before
                        // the request is sent.
                        WXPayEntryActivity.ORDERID = order.id + "";
                        map.put("orderid", order.id + "");
                        // This type is the pay type passed to onPay, which hides the fragment's
                        // status-filter field of the same name.
                        map.put("payType", type + "");
                        new GoodsRemote().rePayOrder(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                LoadingDialog.cancle();
                                if (jsonResult.suc) {
                                    try {
                                        Gson gson = new Gson();
                                        // The untyped result is turned back into JSON text so that
                                        // org.json can read each field by name.
                                        JSONObject jsonObject = new JSONObject(gson.toJson(jsonResult.result));
                                        // A PayReq is built only when prepayid is present and
                                        // non-empty; otherwise nothing more happens. A missing key
                                        // makes getString or getInt throw JSONException, which
                                        // shows a payment-failure dialog.
                                        if (!TextUtils.isEmpty(jsonObject.getString("prepayid"))) {
                                            PayReq request = new PayReq();
                                            request.appId = jsonObject.getString("appid");
                                            request.partnerId = jsonObject.getString("partnerid");
                                            request.prepayId = jsonObject.getString("prepayid");
                                            // Fixed package value that the opensdk PayReq expects,
                                            // not taken from the response.
                                            request.packageValue = "Sign=WXPay";
                                            request.nonceStr = jsonObject.getString("noncestr");
                                            // The timestamp is read as a number and sent as a
                                            // string, since PayReq holds it as text.
                                            request.timeStamp = jsonObject.getInt("timestamp") + "";
                                            request.sign = jsonObject.getString("sign");
                                            // Set before sendReq, in the same static-field way as
                                            // ORDERID above.
                                            WXPayEntryActivity.PAYTYPE = 0;
                                            ContextUtil.wxapi.sendReq(request);
                                        }
                                    } catch (JSONException e) {
                                        showToastDialog("支付失败", true);
                                        e.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });
                    }
                }).build(getContext());
        // Shown through the activity's framework FragmentManager, so getActivity() must not be
        // null when a re-pay button is tapped.
        shopPayDialog.show(getActivity().getFragmentManager(), "shoppay");
    }

    private void cancleOrder(final BaseQuickAdapter adapter, final int position, final Order order) {
        // Cancel dialog with explicit left and right labels; as in confirm, only the right button
        // sends the request.
        final MessageDialog messageDialog = new MessageDialog.Buider().setTitle("提示").setMessage("取消订单后不可恢复,确定取消订单？").setLeftBtnStr("取消").setRightBtnStr("确定").build(getContext());
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int count) {
                messageDialog.cancel();
                if (count == MessageDialog.right) {
                    LoadingDialog.show(getActivity());
                    Map<String, String> map = new HashMap<>();
                    map.put("token", ContextUtil.getToken());
                    map.put("orderid", order.id + "");
                    // The reason is always sent as an empty string; this screen never asks the
                    // user for one.
                    map.put("reason", "");
                    new GoodsRemote().cancelOrder(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            LoadingDialog.cancle();
                            // Posted on every outcome, so every instance reloads whether or not
                            // the cancel succeeded.
                            reLoadOreder();
                            if (jsonResult.suc) {
                                shortMsg("取消成功");
                            } else {
                                // For this one server code the user sees a paid-order dialog and
                                // this fragment also reloads directly, on top of the reload
                                // already posted above.
                                if (jsonResult.code.equals("10027")) {
                                    showToastDialog("订单已支付，不能取消", false);
                                    getData("0");
                                } else {
                                    if (jsonResult.isLogin()) {
                                        showToastDialog("请先登录", true);
                                    } else {
                                        showToastDialog("取消失败", false);
                                    }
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
     * Rebuilds the goods block of a row from scratch, because recycled holders still hold the
     * children added for an earlier order; without removeAllViews the goods would pile up.
     */
    private void setGoods(BaseViewHolder holder, Order order) {
        LinearLayout linearLayout = holder.getView(R.id.goodsView);
        linearLayout.removeAllViews();
        for (int i = 0; i < order.list.size(); i++) {
            OrderGoods goods = order.list.get(i);
            // Inflated with no parent, so each goods view takes the container's default layout
            // params when added.
            View goodsView = LayoutInflater.from(getContext()).inflate(R.layout.order_goods, null);
            TextView title = (TextView) goodsView.findViewById(R.id.title);
            TextView price = (TextView) goodsView.findViewById(R.id.price);
            TextView oldPrice = (TextView) goodsView.findViewById(R.id.oldprice);
            TextView num = (TextView) goodsView.findViewById(R.id.num);
            TextView size = (TextView) goodsView.findViewById(R.id.size);
            ImageView goodsPic = (ImageView) goodsView.findViewById(R.id.goodsPic);

            // Requests a fixed 104dp square and falls back to my_icon_user if loading fails.
            glide.load(goods.gAddress).apply(new RequestOptions().override(Tools.dip2px(104), Tools.dip2px(104)).error(R.drawable.my_icon_user)).into(goodsPic);
            title.setText(goods.gName);
            price.setText("￥"+goods.gMoney);
            oldPrice.setText("￥"+goods.oMoney);
            // Strikes through the original price so that it reads as the price before discount
            // next to gMoney.
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            num.setText("X" + goods.ogNum);
            size.setText(goods.stockName);
            linearLayout.addView(goodsView);
        }
    }

    /**
     * Binds each Order to order_item; every status section is reset and then switched on per
     * ordersFlag, because views are reused.
     */
    private class MyAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.order_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Order item) {
            // Every status section is first hidden with GONE, so a recycled row never keeps the
            // buttons of the order it showed before.
            helper.setGone(R.id.daipingjia, false);
            helper.setGone(R.id.daishouhuo, false);
            helper.setGone(R.id.shouhou, false);
            helper.setGone(R.id.daifukuan, false);
            helper.setGone(R.id.delView, false);
            helper.setGone(R.id.addexpressView, false);
            helper.setGone(R.id.btnView, false);

            // Each branch shows one section and sets the status hint; a value none of the branches
            // match leaves every section hidden and the hint unchanged.
            if (item.ordersFlag == 4) {
                helper.setVisible(R.id.daifukuan, true);
                helper.setText(R.id.hint, "等待买家付款");
            } else if (item.ordersFlag == 3) {
                helper.setVisible(R.id.daipingjia, true);
                helper.setText(R.id.hint, "待评价");
            } else if (item.ordersFlag == 2 || item.ordersFlag == 1) {
                // setGone with true makes the section visible; states 1 and 2 share this section
                // and differ only in hint text.
                helper.setGone(R.id.daishouhuo, true);
                if (item.ordersFlag == 1) {
                    helper.setText(R.id.hint, "待发货");
                } else {
                    helper.setText(R.id.hint, "待收货");
                }
            } else if (item.ordersFlag == 7 || item.ordersFlag == 8 || item.ordersFlag == 9 || item.ordersFlag == 10 || item.ordersFlag == 11) {
                helper.setVisible(R.id.btnView, true);
                if (item.ordersFlag == 7) {
                    helper.setText(R.id.hint, "退款申请中");
                } else if (item.ordersFlag == 8) {
                    helper.setText(R.id.hint, "退款中");
                    helper.setGone(R.id.shouhou, true);
                } else if (item.ordersFlag == 9) {
                    helper.setText(R.id.hint, "退款失败");
                    helper.setVisible(R.id.delView, true);

                } else if (item.ordersFlag == 10) {
                    helper.setVisible(R.id.delView, true);
                    helper.setText(R.id.hint, "退款完成");
                } else if (item.ordersFlag == 11) {
                    helper.setText(R.id.hint, "卖家已同意退款");
                    helper.setVisible(R.id.addexpressView, true);
                }
            } else if (item.ordersFlag == 6) {
                helper.setText(R.id.hint, "已完成");
                helper.setVisible(R.id.delView, true);
            } else if (item.ordersFlag == 5) {
                helper.setText(R.id.hint, "已取消");
                helper.setVisible(R.id.delView, true);
            }
            // Button ids are registered on every bind so that taps reach onItemChildClick with the
            // right position.
            helper.addOnClickListener(R.id.cancel);
            helper.addOnClickListener(R.id.rebuy);
            helper.addOnClickListener(R.id.refund);
            helper.addOnClickListener(R.id.del);
            helper.addOnClickListener(R.id.comment);
            helper.addOnClickListener(R.id.location);
            helper.addOnClickListener(R.id.confirm);
            helper.addOnClickListener(R.id.contact);
            helper.addOnClickListener(R.id.delOreder);
            helper.addOnClickListener(R.id.addexpress);

            // Goods are drawn only when the order carries a list; the totals below are set either
            // way.
            if (item.list != null) {
                setGoods(helper, item);
            }
            // gNum and toprice come from the order itself, not from counting or adding up the
            // goods drawn above.
            helper.setText(R.id.totalnum,"共"+item.gNum+"件商品");
            helper.setText(R.id.totalprice, "￥" + item.toprice);
            helper.setText(R.id.shopName, item.shopsName);

        }
    }
}
