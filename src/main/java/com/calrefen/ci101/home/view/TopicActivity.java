/*
 * Shows a paged, pull-to-refresh list of topics fetched through TopicRemote, and lets the user add
 * a topic or open one in detail. onCreate wires the views, then the listeners, then requests the
 * first page with start "0". Later pages use the rownum of the last shown item as their start.
 * Each response is parsed into ListItem objects and handed to setRefresh for the first page or to
 * setMore otherwise. Returning from the detail screen with RESULT_OK triggers an automatic
 * refresh, which reloads from the first page.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.data.TopicRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private TextView commit;
    private ImageView add;
    private RequestManager glide;
    /**
     * Request code for the detail screen; onActivityResult refreshes only for results that carry
     * it.
     */
    private static final int DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // initView must run before initData, because initData attaches listeners to add and
        // adapter, which initView creates.
        initView();
        // glide is set before the first request goes out, so convert has it once rows start to
        // bind.
        glide = Glide.with(this);
        setTitle("健康问答");
        initData();
        getData("0");
        super.defalut();
    }

    /**
     * start is "0" for a fresh load, or the rownum of the last loaded item when paging; each
     * request asks for 20 rows and sends the stored token.
     */
    private void getData(final String start) {
        Map<String, String> map = new HashMap<>();
        map.put("start", start);
        map.put("count", "20");
        map.put("token", ContextUtil.getToken());
        new TopicRemote().findAll(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                List<ListItem> list = null;
                if (result.suc) {
                    Gson gson = new Gson();
                    // The payload is serialized back to JSON and reparsed with a TypeToken to get
                    // a typed List<ListItem>; on failure list stays null and is still passed on.
                    list = gson.fromJson(gson.toJson(result.result), new TypeToken<List<ListItem>>() {
                    }.getType());
                }
                // Only a start of "0" replaces the list; any other start appends, so a refresh and
                // a page load differ only in this value.
                if (start.equals("0"))
                    setRefresh(list, refreshLayout, adapter, "暂无问答");
                else
                    setMore(list, refreshLayout, adapter);
                return false;
            }

        });
    }

    private void initData() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddTopicActivity.class);
                startActivity(intent);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                // The clicked item is cast to Serializable and sent under "data"; the screen is
                // started for a result so a change there can refresh this list.
                intent.putExtra("data", ((Serializable) TopicActivity.this.adapter.getItem(position)));
                startActivityForResult(intent, DETAIL);
            }
        });
    }

    private void initView() {
        commit = findViewById(R.id.commit);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // Paging continues from the last row's rownum: if the last row has rownum 20, the
                // next request uses start "20". A null item skips the request.
                ListItem listItem = adapter.getItem(adapter.getData().size() - 1);
                if (listItem != null) {
                    getData(listItem.rownum + "");
                }
            }
        });
        add = findViewById(R.id.add);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DETAIL && resultCode == RESULT_OK) {
            // autoRefresh fires the refresh listener, which calls getData("0") and replaces the
            // list.
            refreshLayout.autoRefresh();
        }
    }

    private class MyAdapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.topic_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItem item) {
            helper.setText(R.id.content, item.content);
            helper.setText(R.id.name, "@" + item.username);
            helper.setText(R.id.time, DateUtil.getMMDDHHSS(item.createtime));
            helper.setText(R.id.hotNum, item.viewnum + "热度");
            helper.setText(R.id.title, item.title);
            helper.setText(R.id.topNum, item.rownum + "");
            // The first three ranks get their own badge backgrounds and every other rank shares
            // one; the final else matters because recycled rows would otherwise keep an earlier
            // row's background.
            if (item.rownum == 1)
                helper.setBackgroundRes(R.id.topNum, R.drawable.ff0000_2dp);
            else if (item.rownum == 2)
                helper.setBackgroundRes(R.id.topNum, R.drawable.ff6600_2dp);
            else if (item.rownum == 3)
                helper.setBackgroundRes(R.id.topNum, R.drawable.ffae00_2dp);
            else
                helper.setBackgroundRes(R.id.topNum, R.drawable.b3b3b3_2dp);
            ImageView imageView = helper.getView(R.id.img);
            TextView time = helper.getView(R.id.time);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) time.getLayoutParams();
            // Rules are removed before new ones are added because holders are reused, and a rule
            // left from a previous row would conflict. Without an image the time aligns to the
            // parent's right; with one it sits right of the name.
            if (TextUtils.isEmpty(item.urls)) {
                helper.setGone(R.id.img, false);
                layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                time.setLayoutParams(layoutParams);
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.name);
                helper.setGone(R.id.img, true);
                // urls holds ';'-separated addresses; only the first is shown, sized to 109x72 dp
                // and center-cropped, with no_img on error.
                String[] split = item.urls.split(";");
                glide.load(split[0]).apply(new RequestOptions().error(R.drawable.no_img).override(Tools.dip2px(109), Tools.dip2px(72)).centerCrop()).into(imageView);
            }
        }
    }
}
