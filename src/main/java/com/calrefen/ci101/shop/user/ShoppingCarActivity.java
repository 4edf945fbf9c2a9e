/*
 * Shows the user's shopping cart as a sectioned list, loaded 20 at a time from GoodsRemote, in
 * which each shop header row is followed by its goods rows. getData fills the adapter and records
 * absolute adapter indexes for every row: each goods row points back to its header through
 * shopPos, and each header lists its goods rows in goods. Selection is kept in three places: the
 * set pos of selected goods indexes, the per-row isSelect flags, and each header's selectNum
 * counter. The selection handlers update all three and then call changePrice, which totals the
 * price and flags a selection that spans shops. The buy and delete buttons read pos, and a reload
 * with "0" (from onResume, pull-to-refresh or a delete) rebuilds every row and empties the
 * selection.
 */
package com.calrefen.ci101.shop.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.CreateOrderActivity;
import com.calrefen.ci101.shop.GoodsDetailActivity;
import com.calrefen.ci101.shop.ShopActivity;
import com.calrefen.ci101.shop.bean.ShopCarGoods;
import com.calrefen.ci101.shop.bean.ShoppingCarItem;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Alias of the adapter's data list, reassigned after each load; changePrice and the click
     * handlers index it with the positions held in pos.
     */
    private List<ShoppingCarItem> list;
    private MyAdapter adapter;
    private ImageView allIcon;
    private LinearLayout all;
    private TextView price;
    private TextView buy;
    private RequestManager glide;
    private TextView allDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        // Glide request manager bound to this activity; the adapter uses it to load goods images.
        glide = Glide.with(this);
        initView();
        initData();
        // onResume also calls getData("0"), so the cart is requested again whenever the activity
        // comes to the foreground.
        getData("0");
        super.defalut();
    }

    /**
     * Loads one page of the cart. An id of "0" replaces everything shown; any other id is the shop
     * id to continue from and appends. A call with "0" rebuilds the list and clears the selection.
     */
    private void getData(final String id) {
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        // Paging cursor: "0" for the first page, otherwise the id of the shop to continue from.
        map.put("start", id);
        map.put("count", "20");
        new GoodsRemote().getShopCar(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                if (jsonResult.suc) {
                    // A further page continues the indexes after the rows already shown.
                    int base = id.equals("0") ? 0 : adapter.getData().size();
                    // A fresh load resets the goods count and the selection before the rows are
                    // rebuilt, because old indexes in pos would point at the wrong rows of the new
                    // list.
                    if (id.equals("0")) {
                        goodsNum = 0;
                        pos.clear();
                    }
                    List<ShoppingCarItem> page = new ArrayList<>();
                    int pageGoods = 0;
                    try {
                        Gson gson = new Gson();
                        // Turns the result back into JSON text with Gson, so org.json can walk
                        // each shop object and its "list" array of goods.
                        JSONArray jsonArray = new JSONArray(gson.toJson(jsonResult.result));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            List<Integer> goodsList = new ArrayList<>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ShoppingCarItem shoppingCarItem = gson.fromJson(jsonObject.toString(), ShoppingCarItem.class);
                            // Header row; its goods list is filled below with the absolute indexes
                            // of its goods rows.
                            shoppingCarItem.isHeader = true;
                            shoppingCarItem.goods = goodsList;
                            page.add(shoppingCarItem);
                            // Inside this loop the local pos hides the selection set and holds the
                            // header's absolute index. For example, on a first page where shop A
                            // has two goods and shop B has one, A is at 0 with goods at 1 and 2,
                            // and B is at 3 with its good at 4; a second page then starts with
                            // base 5.
                            int pos = base + page.size() - 1;
                            JSONArray array = jsonObject.getJSONArray("list");
                            for (int j = 0; j < array.length(); j++) {
                                ShopCarGoods addressInfo = gson.fromJson(array.get(j).toString(), ShopCarGoods.class);
                                ShoppingCarItem item = new ShoppingCarItem(addressInfo);
                                item.shopPos = pos;
                                page.add(item);
                                // Absolute index of the goods row just added, kept in its header's
                                // goods list for the header checkbox.
                                int pos2 = base + page.size() - 1;
                                goodsList.add(pos2);
                                // Counts goods rows only, not headers. The select-all check
                                // compares the total in goodsNum with the size of pos.
                                pageGoods++;
                            }
                        }
                        // The page's count is added only after the whole page has parsed. On a
                        // JSONException none of its goods are counted and page becomes null.
                        goodsNum += pageGoods;
                    } catch (JSONException e) {
                        page = null;
                        e.printStackTrace();
                    }

                    // A "0" load empties the adapter and hands the page to setRefresh; any other
                    // load appends it through setMore. Both helpers are inherited and also receive
                    // the refresh layout.
                    if (id.equals("0")) {
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                        setRefresh(page, refreshLayout, adapter);
                    } else {
                        setMore(page, refreshLayout, adapter);
                    }
                    // Re-aliases list to the adapter data now holding the new rows, then lets
                    // changePrice refresh the total and the select-all icon.
                    list = adapter.getData();
                    changePrice();
                }
                return false;
            }
        });
    }

    private void initData() {
        adapter = new MyAdapter(new ArrayList<ShoppingCarItem>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Handles taps on the child views registered in convert and convertHead.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                final ShoppingCarItem item = (ShoppingCarItem) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.icon:
                        ShoppingCarItem shoppingCarItem = (ShoppingCarItem) adapter.getItem(position);
                        // shopPos gives the header row of this goods row.
                        ShoppingCarItem shop = (ShoppingCarItem) adapter.getItem(shoppingCarItem.shopPos);
                        // A toggle moves this index in or out of pos and changes the header's
                        // selectNum by one.
                        if (shoppingCarItem.isSelect) {
                            shoppingCarItem.isSelect = false;
                            shop.selectNum--;
                            pos.remove(position);
                        } else {
                            shop.selectNum++;
                            shoppingCarItem.isSelect = true;
                            pos.add(position);
                        }
                        changePrice();
                        adapter.notifyItemChanged(position, shoppingCarItem);
                        // The header is checked only when all its goods are; e.g. with 3 goods, a
                        // selectNum of 3 checks it and 2 leaves it unchecked.
                        if (shop.selectNum == shop.goods.size()) {
                            shop.isSelect = true;
                        } else {
                            shop.isSelect = false;
                        }
                        adapter.notifyItemChanged(shoppingCarItem.shopPos, shop);

                        break;
                    case R.id.headIcon:
                        List<Integer> list = item.goods;
                        boolean isCel;
                        // If every good of this shop is selected, a header tap clears them all.
                        // Otherwise it selects all of them, adding to pos only the indexes not
                        // selected yet.
                        if (item.selectNum == list.size()) {
                            isCel = false;
                        } else {
                            isCel = true;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            ShoppingCarItem item1 = (ShoppingCarItem) adapter.getItem(list.get(i));
                            if (!isCel) {
                                pos.remove(list.get(i));
                            } else {
                                if (!item1.isSelect) {
                                    pos.add(list.get(i));
                                }
                            }
                            item1.isSelect = isCel;
                            adapter.notifyItemChanged(list.get(i), item1);
                        }
                        item.isSelect = isCel;
                        // Sets selectNum to match the new state: 0 after clearing, the goods count
                        // after selecting.
                        if (item.selectNum == list.size()) {
                            item.selectNum = 0;
                        } else {
                            item.selectNum = item.goods.size();
                        }
                        adapter.notifyItemChanged(position, item);
                        changePrice();
                        break;
                    case R.id.subtract:
                        // Lowers the quantity only while it is above 1, so it cannot reach 0 here.
                        // The server is updated first with type "2", and the local count and row
                        // change only on success.
                        if (item.t.goodsNum > 1) {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", ContextUtil.getToken());
                            map.put("id", item.t.id + "");
                            map.put("type", "2");
                            LoadingDialog.show(getContext());
                            new GoodsRemote().upCart(map, new MyObserver() {
                                @Override
                                public boolean onPost(JsonResult jsonResult) {
                                    LoadingDialog.cancle();
                                    if (jsonResult.suc) {
                                        item.t.goodsNum--;
                                        adapter.notifyItemChanged(position, item);
                                    } else {
                                        shortErrMsg("修改失败");
                                    }
                                    return false;
                                }
                            });
                        }
                        break;
                    case R.id.add:
                        // Raises the quantity only while it is below stock, sending type "1"; the
                        // local count changes only after the server reports success.
                        if (item.t.goodsNum < item.t.stock) {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", ContextUtil.getToken());
                            map.put("id", item.t.id + "");
                            map.put("type", "1");
                            LoadingDialog.show(getContext());
                            new GoodsRemote().upCart(map, new MyObserver() {
                                @Override
                                public boolean onPost(JsonResult jsonResult) {
                                    LoadingDialog.cancle();
                                    if (jsonResult.suc) {
                                        item.t.goodsNum++;
                                        adapter.notifyItemChanged(position, item);
                                    } else {
                                        shortErrMsg("修改失败");
                                    }
                                    return false;
                                }
                            });
                        }
                        break;
                }
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything counts as selected when pos holds at least one index and as many as
                // goodsNum. In that case every row, header or goods, is cleared and each index i
                // is removed from pos. Otherwise every row is checked, goods indexes go into pos,
                // and each header's selectNum is set to its goods count.
                if (pos.size() != 0 && pos.size() == goodsNum) {
                    for (int i = 0; i < list.size(); i++) {
                        ShoppingCarItem item = list.get(i);
                        item.isSelect = false;
                        item.selectNum = 0;
                        adapter.notifyItemChanged(i, item);
                        pos.remove(i);
                    }
                    allIcon.setImageResource(R.drawable.shop_car_unchecked);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        ShoppingCarItem item = list.get(i);
                        item.isSelect = true;
                        adapter.notifyItemChanged(i, item);
                        if (!item.isHeader) {
                            pos.add(i);
                        } else {
                            item.selectNum = item.goods.size();
                        }
                    }
                    allIcon.setImageResource(R.drawable.shop_car_selected);
                }
                changePrice();
            }
        });

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos.size() > 0) {
                    // isdefShop comes from the last changePrice; a selection spanning more than
                    // one shop stops checkout and shows a dialog instead.
                    if (isdefShop) {
                        showToastDialog("你选择了不同店铺的商品，请将不同店铺的商品分开下单结账！");
                    } else {
                        // Copies the selected rows in the set's iteration order, then clears pos
                        // and refreshes the total before opening the order screen.
                        ArrayList<ShoppingCarItem> items = new ArrayList<>();
                        for (Integer p : pos) {
                            items.add(list.get(p));
                        }
                        pos.clear();
                        changePrice();
                        Intent intent = new Intent(getContext(), CreateOrderActivity.class);
                        intent.putExtra("data", items);
                        // SHOPBUY is passed to CreateOrderActivity together with the selected rows
                        // under "data".
                        intent.putExtra("type", CreateOrderActivity.SHOPBUY);
                        startActivity(intent);
                    }

                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData("0");
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more continues from the shop of the last row: that goods row's shopPos
                // gives the header whose id becomes the start cursor. No request is made when the
                // last row is a header or the item is null.
                ShoppingCarItem data = (ShoppingCarItem) adapter.getItem(adapter.getData().size() - 1);
                if (data != null) {
                    if (!data.isHeader) {
                        ShoppingCarItem item = (ShoppingCarItem) adapter.getItem(data.shopPos);
                        getData(item.id + "");
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ShoppingCarItem item = (ShoppingCarItem) adapter.getItem(position);
                // A header opens the shop page with shopsId and shopsName; a goods row opens the
                // goods detail with goodsId.
                if (item.isHeader) {
                    Intent intent = new Intent(getContext(), ShopActivity.class);
                    intent.putExtra("id", item.shopsId);
                    intent.putExtra("name", item.shopsName);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", item.t.goodsId);
                    startActivity(intent);
                }
            }
        });
        allDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos.size() > 0) {
                    final MessageDialog messageDialog = new MessageDialog.Buider().setTitle("提示").setMessage("确定从购物车删除选择的" + pos.size() + "件商品吗？").build(getContext());
                    messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int button) {
                            messageDialog.cancel();
                            // Only the right-hand dialog button deletes.
                            if (button == MessageDialog.right) {
                                StringBuilder stringBuilder = new StringBuilder();
                                // Joins the cart ids of the selected goods with commas and drops
                                // the trailing one; e.g. ids 12 and 30 give "12,30". The
                                // pos.size() check above guarantees at least one comma to delete.
                                for (Integer integer : pos) {
                                    stringBuilder.append(list.get(integer).t.id);
                                    stringBuilder.append(",");
                                }
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                Map<String,String>map= new HashMap<>();
                                map.put("ids",stringBuilder.toString());
                                map.put("token",ContextUtil.getToken());
                                new GoodsRemote().delGoodsFromCar(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        if (jsonResult.suc){
                                            shortMsg("删除成功");
                                            // A successful delete reloads from "0", which rebuilds
                                            // the rows and clears the selection.
                                            getData("0");
                                        }else {
                                            shortMsg("删除失败");
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                    });
                    messageDialog.show();
                }

            }
        });
    }

    /**
     * Number of goods rows loaded so far, headers excluded; reset by every "0" load.
     */
    private int goodsNum = 0;
    /**
     * Adapter indexes of the selected goods rows; being a set, each index appears at most once.
     */
    private Set<Integer> pos = new HashSet<>();
    /**
     * True when the selected goods come from more than one shop; recomputed by each changePrice
     * call.
     */
    private boolean isdefShop = false;

    private void changePrice() {
        int p = 0;
        int shopPos = 0;
        isdefShop = false;
        double price1 = 0;
        // Adds price times quantity for each selected row and compares each row's shopPos with
        // that of the first row seen.
        for (Integer integer : pos) {
            ShoppingCarItem item = list.get(integer);
            price1 += item.t.price * item.t.goodsNum;
            if (p == 0) {
                shopPos = item.shopPos;
            } else {
                if (shopPos != item.shopPos){
                    isdefShop = true;
                }

            }
            p++;
        }

        // Rounds half-up to two decimals. For example, a unit price of 19.9 with quantity 3 gives
        // a double a hair off 59.7, which rounds to 59.7 and shows as "￥59.7".
        BigDecimal bg = new BigDecimal(price1);
        double p2 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        price.setText("￥" + p2);
        // The select-all icon is checked only when every loaded goods row is selected and there is
        // at least one.
        if (pos.size() == goodsNum && pos.size() != 0) {
            allIcon.setImageResource(R.drawable.shop_car_selected);
        } else {
            allIcon.setImageResource(R.drawable.shop_car_unchecked);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getData("0");
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        allIcon = findViewById(R.id.allIcon);
        all = findViewById(R.id.all);
        price = findViewById(R.id.price);
        buy = findViewById(R.id.buy);
        allDel = findViewById(R.id.allDel);
    }


    /**
     * Sectioned adapter that draws goods rows with shoppingcar_item and header rows with
     * shoppingcar_head; for goods rows, item.t holds the goods data.
     */
    private class MyAdapter extends BaseSectionQuickAdapter<ShoppingCarItem, BaseViewHolder> {

        public MyAdapter(List<ShoppingCarItem> data) {
            super(R.layout.shoppingcar_item, R.layout.shoppingcar_head, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShoppingCarItem item) {
            helper.setText(R.id.title, item.t.goodsName);
            TextView oldPrice = helper.getView(R.id.oldprice);
            // Strikes through the original price.
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            ImageView icon = helper.getView(R.id.goodsPic);
            helper.setText(R.id.price, "￥" + item.t.price);
            helper.setText(R.id.num, item.t.goodsNum + "");
            helper.setText(R.id.size, item.t.spec + "");
            helper.setText(R.id.oldprice, "￥" + item.t.oriprice);
            // Registers the checkbox and the minus and plus buttons so that taps on them reach
            // onItemChildClick.
            helper.addOnClickListener(R.id.icon);
            helper.addOnClickListener(R.id.subtract);//减
            helper.addOnClickListener(R.id.add);
            if (item.isSelect) {
                helper.setImageResource(R.id.icon, R.drawable.shop_car_selected);
            } else {
                helper.setImageResource(R.id.icon, R.drawable.shop_car_unchecked);
            }
            // Loads the goods image resized to an 80dp square, with a fallback drawable on error.
            glide.load(item.t.goodsHead)
                    .apply(new RequestOptions().override(Tools.dip2px(80), Tools.dip2px(80)).error(R.drawable.my_icon_user))
                    .into(icon);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, ShoppingCarItem item) {
            helper.setText(R.id.title, item.shopsName);
            // Hides the divider line on the top row and shows it on later headers.
            if (helper.getLayoutPosition() == 0) {
                helper.setGone(R.id.line, false);
            } else {
                helper.setGone(R.id.line, true);
            }
            if (item.isSelect) {
                helper.setImageResource(R.id.headIcon, R.drawable.shop_car_selected);
            } else {
                helper.setImageResource(R.id.headIcon, R.drawable.shop_car_unchecked);
            }
            helper.addOnClickListener(R.id.headIcon);
        }
    }


}
