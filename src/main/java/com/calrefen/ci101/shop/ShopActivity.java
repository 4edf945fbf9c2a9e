/*
 * Lists one shop's goods in a two-column grid, with pull-to-refresh, paged loading and three sort
 * headers. The shop id and title come from the intent. getData sends the current type and isasc
 * with a start cursor and a page size of 20, and it is the only method that fetches goods. A start
 * of "0" replaces the list, while any other start appends to it. A tap on a sort header goes
 * through changeState, which either flips the direction of the active sort or switches to another
 * sort, then reloads from the first page. Both the back arrow and the back key can first start an
 * activity class passed under the "finish" extra.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.adapter.ShopAdapter;
import com.calrefen.ci101.shop.bean.MainGoods;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopActivity extends BaseActivity {

    /**
     * Sort codes sent as "type"; NUM is the starting sort.
     */
    private static final int NUM   = 1;
    private static final int TIME  = 2;
    private static final int PRICE = 3;
    private              int type  = NUM;
    /**
     * Sort direction sent as "isasc": 1 goes with the down icon and 2 with the up icon.
     */
    private              int isasc = 1;
    private              long id;
    private String name;
    private RecyclerView      recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ShopAdapter       adapter;

    private TextView  timeText;
    private ImageView timeIcon;
    private TextView  numText;
    private ImageView numIcon;
    private TextView  priceText;
    private ImageView priceIcon;
    private LinearLayout time;
    private LinearLayout num;
    private LinearLayout price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shop);
        // Must run before initData, which sets listeners and adapters on the views looked up here.
        initView();
        // A missing extra gives 0, and that 0 is still sent as shopsid.
        id = getIntent().getLongExtra("id", 0);
        name = getIntent().getStringExtra("name");
        initData();
        setTitle(name);
        getData("0");
        setStatus();
    }

    private void getData(final String start) {
        LoadingDialog.show(getContext());
        Map<String, String> map = new HashMap<>();
        map.put("start", start);
        map.put("count", "20");
        map.put("isasc", isasc + "");
        map.put("type", type + "");
        map.put("shopsid", id + "");
        new GoodsRemote().getGoods(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                LoadingDialog.cancle();
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    List<MainGoods> data = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<MainGoods>>() {
                    }.getType());
                    // The same start value routes both success and failure. A fresh load goes to
                    // setRefresh and a later page to setMore, and on failure they receive null
                    // instead of a list.
                    if (start.equals("0")) {
                        setRefresh(data, refreshLayout, adapter);
                    } else {
                        setMore(data, refreshLayout, adapter);
                    }
                } else {
                    if (start.equals("0")) {
                        setRefresh(null, refreshLayout, adapter);
                    } else {
                        setMore(null, refreshLayout, adapter);
                    }
                }
                return false;
            }
        });
    }

    private void initData() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new ShopAdapter(Glide.with(this));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Tools.dip2px(10), false));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The next page's cursor is the sort value of the last loaded item, not an offset.
                // For example, a last item with sort 57 requests start "57". With no item, no
                // request is sent.
                MainGoods data = adapter.getItem(adapter.getItemCount() - 1);
                if (data != null) {
                    getData(data.sort + "");
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MainGoods item = (MainGoods) adapter.getItem(position);
                Intent    intent = new Intent(getContext(), GoodsDetailActivity.class);
                if (item != null) {
                    intent.putExtra("id", item.id);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.actionbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the "finish" extra holds an activity class, the back arrow starts it and
                // leaves this screen open; otherwise it just closes this screen.
                Class aClass = (Class) getIntent().getSerializableExtra("finish");
                if (aClass != null) {
                    startActivity(new Intent(ShopActivity.this, aClass));
                } else {
                    finish();
                }
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(TIME, timeIcon, timeText);
            }
        });
        num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(NUM, numIcon, numText);
            }
        });
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(PRICE, priceIcon, priceText);
            }
        });

    }

    private void changeState(int type1, ImageView icon, TextView text) {
        // Tapping the active header flips direction: NUM at isasc 1 becomes 2 with the up icon.
        // Tapping another header, say TIME while NUM is active, resets all three headers,
        // highlights TIME with the down icon and sets isasc back to 1.
        if (type == type1) {
            if (isasc == 1) {
                isasc = 2;
                icon.setImageResource(R.drawable.serch_up_price_orange);
            } else {
                isasc = 1;
                icon.setImageResource(R.drawable.serch_down_price_orange);
            }
        } else {
            reset();
            text.setTextColor(getResources().getColor(R.color.ff521d));
            icon.setImageResource(R.drawable.serch_down_price_orange);
            isasc = 1;
            type = type1;
        }
        // Every tap reloads from the first page, a repeat tap on the same header included.
        getData("0");
    }

    @Override
    public void onBackPressed() {

        Class aClass = (Class) getIntent().getSerializableExtra("finish");
        if (aClass != null) {
            // Unlike the back arrow, the back key starts the given class and then also finishes
            // this screen.
            startActivity(new Intent(this, aClass));
        }
        super.onBackPressed();
    }

    /**
     * Resets all three headers to grey text and black down icons before the chosen header is
     * highlighted.
     */
    private void reset() {
        timeText.setTextColor(getResources().getColor(R.color.c4c4c4c));
        numText.setTextColor(getResources().getColor(R.color.c4c4c4c));
        priceText.setTextColor(getResources().getColor(R.color.c4c4c4c));
        timeIcon.setImageResource(R.drawable.serch_down_price_black);
        numIcon.setImageResource(R.drawable.serch_down_price_black);
        priceIcon.setImageResource(R.drawable.serch_down_price_black);
    }

    private void initView() {
        numText = (TextView) findViewById(R.id.numText);
        numIcon = (ImageView) findViewById(R.id.numIcon);
        num = (LinearLayout) findViewById(R.id.num);
        timeText = (TextView) findViewById(R.id.timeText);
        timeIcon = (ImageView) findViewById(R.id.timeIcon);
        time = (LinearLayout) findViewById(R.id.time);
        priceText = (TextView) findViewById(R.id.priceText);
        priceIcon = (ImageView) findViewById(R.id.priceIcon);
        price = (LinearLayout) findViewById(R.id.price);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    }
}
