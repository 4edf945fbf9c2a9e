/*
 * Shows a two-pane category browser: a vertical list of labels fetched for the intent's "stype",
 * and a two-column grid of goods for the selected label. onCreate reads the intent extras, binds
 * the views, and wires the adapters and listeners, then getLabel loads the labels, marks the one
 * matching the "id" extra, and requests the first page. getData always reads the label at the
 * shared field pos. A start of "0" replaces the grid, while any other start, taken from the last
 * item's sort value, appends to it. Tapping a goods cell opens GoodsDetailActivity with that
 * item's id.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.bean.MainGoods;
import com.calrefen.ci101.shop.bean.MainLabel;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.shop.data.MainRemote;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopLabelActivity extends BaseActivity {
    private RecyclerView labelRecyclerView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LableAdapter lableAdapter;
    private MyAdapter adapter;
    private List<MainLabel> labels;
    private RequestManager glide;

    private String stype;
    private long labelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_label);
        // An id of 0 means no label is preselected, because getLabel only searches for a match
        // when labelId is nonzero.
        labelId = getIntent().getLongExtra("id", 0);
        stype = getIntent().getStringExtra("stype");
        glide = Glide.with(this);
        // initView must run before initData, which uses the bound recycler views and refresh
        // layout. getLabel must come after initData because its callback fills lableAdapter.
        initView();
        initData();
        setTitle("商品分类");
        getLabel();
        defalut();
    }

    private void initData() {
        lableAdapter = new LableAdapter();
        labelRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        labelRecyclerView.setAdapter(lableAdapter);

        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        int spacing = Tools.dip2px(10);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, false));
        recyclerView.setAdapter(adapter);

        lableAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // pos still holds the previous selection here, so the old label is cleared before
                // pos moves. Tapping the already selected label clears it and then sets it again,
                // leaving it selected.
                MainLabel mainLabel2 = (MainLabel) adapter.getItem(pos);
                mainLabel2.isSelected = false;
                adapter.notifyItemChanged(pos, mainLabel2);

                pos = position;
                MainLabel mainLabel = (MainLabel) adapter.getItem(position);
                mainLabel.isSelected = true;
                adapter.notifyItemChanged(position, mainLabel);
                // Changing label always reloads from the first page, replacing the grid rather
                // than appending.
                getData("0");
            }
        });


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The last shown item's sort value becomes the start of the next page. The null
                // check skips the request when no item is returned.
                MainGoods mainGoods = (MainGoods) adapter.getItem(adapter.getItemCount() - 1);
                if (mainGoods != null) {
                    getData("" + mainGoods.sort);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MainGoods mainGoods = (MainGoods) adapter.getItem(position);
                if (mainGoods != null) {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", mainGoods.id);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * This index into the label list is shared by the label click handler, getLabel and getData.
     * The default of 0 makes the first label the one whose goods load when nothing else sets it.
     */
    private int pos = 0;

    private void getLabel() {
        MainRemote remote = new MainRemote();
        remote.getAllLabel(stype, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    Gson gson = new Gson();
                    // result.result is serialized back to JSON and parsed again to turn the
                    // untyped payload into a typed list.
                    labels = gson.fromJson(gson.toJson(result.result), new TypeToken<List<MainLabel>>() {
                    }.getType());
                    if (labels == null) {
                        showToastDialog("获取分类失败", true);
                    } else {
                        // The refresh layout argument is null because the label list has no
                        // pull-to-refresh of its own.
                        setRefresh(labels, null, lableAdapter);
                        if (labelId != 0 && !labels.isEmpty()) {
                            // If no label matches, pos keeps its earlier value, 0 on first load.
                            // For example, a labelId of 7 found at index 2 sets pos to 2,
                            // highlights that row, and loads its goods.
                            for (int i = 0; i < labels.size(); i++) {
                                if (labels.get(i).id == labelId) {
                                    pos = i;
                                    break;
                                }
                            }
                            lableAdapter.getItem(pos).isSelected = true;
                            lableAdapter.notifyItemChanged(pos);
                        }
                        // This runs even when labelId is 0, so the goods of label 0 load although
                        // no row is highlighted.
                        getData("0");
                    }
                } else {
                    showToastDialog("获取分类失败", true);
                }
                return false;
            }
        });
    }


    private void getData(final String start) {
        // If there is no label at pos, the refresh indicator is stopped and no request is sent.
        MainLabel mainLabel = lableAdapter.getItem(pos);
        if (mainLabel == null) {
            refreshLayout.finishRefresh(0, true);
            return;
        }
        // The request asks for 20 goods starting at start, filtered by the selected label's id and
        // the screen's stype.
        Map map = new HashMap();
        map.put("start", start);
        map.put("count", "20");
        map.put("sortId", "" + mainLabel.id);
        map.put("stype", stype);

        LoadingDialog.show(getContext());
        GoodsRemote remote = new GoodsRemote();
        remote.getGoods(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                // The dialog is cancelled before parsing, so it closes on both success and
                // failure.
                LoadingDialog.cancle();
                if (result.suc) {
                    Gson gson = new Gson();
                    List<MainGoods> mainGoods = gson.fromJson(gson.toJson(result.result), new TypeToken<List<MainGoods>>() {
                    }.getType());
                    // A start of "0" marks a fresh load that replaces the list. Failures pass null
                    // down the same refresh-or-append branch so the refresh layout still finishes.
                    if (start.equals("0")) {
                        setRefresh(mainGoods, refreshLayout, adapter);
                    } else {
                        setMore(mainGoods, refreshLayout, adapter);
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

    private void initView() {
        labelRecyclerView = findViewById(R.id.labelRecyclerView);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
    }


    private class LableAdapter extends BaseQuickAdapter<MainLabel, BaseViewHolder> {
        public LableAdapter() {
            super(R.layout.shoplabel_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, MainLabel item) {
            holder.setText(R.id.name, item.name);
            TextView textView = holder.getView(R.id.name);
            View line = holder.getView(R.id.line);
            View mainView = holder.getView(R.id.mainView);
            // A selected row gets a white background, the top_color line and dd0213 text. Other
            // rows get a grey background, a white line and c333333 text. Both branches set every
            // view because rows are recycled.
            if (item.isSelected) {
                line.setBackgroundResource(R.drawable.top_color);
                textView.setTextColor(getResources().getColor(R.color.dd0213));
                mainView.setBackgroundColor(Color.WHITE);
            } else {
                mainView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                line.setBackgroundColor(Color.WHITE);
                textView.setTextColor(getResources().getColor(R.color.c333333));
            }
        }
    }

    private class MyAdapter extends BaseQuickAdapter<MainGoods, BaseViewHolder> {
        /**
         * The image side is computed once per adapter: screen width minus 140dp, halved. For
         * example, if dip2px(140) returns 420 on a 1080-pixel-wide screen, w is (1080 - 420) / 2 =
         * 330 pixels.
         */
        private int w = (Tools.getWidth() - Tools.dip2px(140)) / 2;

        public MyAdapter() {
            super(R.layout.shoplabelgoods_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, MainGoods item) {
            ImageView img = holder.getView(R.id.img);
            RequestBuilder<Drawable> builder = glide.load(item.address);
            // Each image is loaded at a fixed w by w size with 4-pixel rounded corners, and
            // my_icon_user is shown if the load fails.
            builder.apply(new RequestOptions().error(R.drawable.my_icon_user).override(w, w).transform(new CornersTransform(4))).into(img);
            holder.setText(R.id.name, item.gName);
        }
    }
}
