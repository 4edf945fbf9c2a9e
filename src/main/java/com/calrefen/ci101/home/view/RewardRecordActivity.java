/*
 * Shows the reward records received by one shared item, which arrives as a ListItem under "data"
 * with a weekly rank string under "rank". onCreate finds the views, fills a header with the item's
 * author, cover, text and rank, sets up the paged list, requests the first page and attaches click
 * handlers. Pages are fetched through RewardRemote by shareId. The first page replaces the list
 * through setRefresh and later pages, each starting at the last row's rownum, are appended through
 * setMore. Tapping a record's avatar opens that user's page, and the more-rank view opens
 * RewardRankActivity.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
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
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.RewardRecord;
import com.calrefen.ci101.home.data.RewardRemote;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardRecordActivity extends BaseActivity{

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout moreRank;
    private MyAdapter adapter;
    /**
     * Item whose records are shown; setData and getData dereference it, so the "data" extra must
     * be present.
     */
    private ListItem listItem;
    /**
     * Rank text from the intent; "0" is shown as "--".
     */
    private String rankStr;

    private ImageView cover;
    /**
     * Created in onCreate and shared by the header images and every adapter row.
     */
    RequestManager glide;
    private TextView protitle;
    private ImageView head;
    private TextView name;
    private TextView rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_record);
        glide= Glide.with(getContext());
        rankStr=getIntent().getStringExtra("rank");
        listItem=(ListItem)getIntent().getSerializableExtra("data");

        // initView must come first because setData and setEvent use the views it finds. setData
        // must then create the adapter before getData's response or setEvent's listener reach it.
        initView();
        setStatus();
        setData();
        getData("0");
        setEvent();
        super.defalut();
    }

    private void setEvent() {
        moreRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RewardRecordActivity.this,RewardRankActivity.class);
                startActivity(intent);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the avatar is registered as a clickable child in convert, and this id check
                // keeps any other child from opening the profile.
                if(view.getId()==R.id.head){
                    RewardRecord record = (RewardRecord)adapter.getData().get(position);
                    Intent intent=new Intent(RewardRecordActivity.this,OthersUserActivity.class);
                    // The numeric user id is sent as a string extra.
                    intent.putExtra("userid",record.userid+"");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Besides the list and its paging handlers, fills the header views from listItem and rankStr.
     */
    private void setData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new MyAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                List<RewardRecord> data = adapter.getData();
                // No rows means no last rownum to continue from, so load-more does nothing.
                if(data==null||data.size()<=0){
                    return;
                }
                // If the last record has rownum 15, the next request uses start "15".
                getData(data.get(data.size()-1).rownum+"");
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData("0");
            }
        });


        name.setText(listItem.getUsername());
        glide.load(listItem.userhead).apply(new RequestOptions().override(Tools.dip2px(18),Tools.dip2px(18)).transform(new GlideCircleTransform())).into(head);
        // Type "2" uses coverurl. Any other non-empty type uses the first entry of the
        // semicolon-separated orimap, so "a.jpg;b.jpg" gives "a.jpg". An empty type or orimap
        // leaves the URL empty.
        String coverurl = "";
        if(!TextUtils.isEmpty(listItem.type)){
            if(listItem.type.equals("2")){
                coverurl=listItem.coverurl;
            }else if(!TextUtils.isEmpty(listItem.orimap)){
                coverurl=listItem.orimap.split(";")[0];
            }
        }
        // Cover drawn at 100 by 65 dp with a corner radius of 4, falling back to the default user
        // icon on error.
        glide.load(coverurl).apply(new RequestOptions().override(Tools.dip2px(100),Tools.dip2px(65)).error(R.drawable.my_icon_user).transform(new CornersTransform(4)).error(R.drawable.my_icon_user)).into(cover);
        protitle.setText(Tools.getStr(listItem.getContent()));
        // A rankStr of "5" is shown after the label as 5, and "0" is shown as "--".
        rank.setText("本周收到奖金排名："+(rankStr.equals("0")?"--":rankStr));

    }

    /**
     * Requests one page of records for the item's id. Unlike the ranking list, no count is sent.
     * The captured start picks refresh or append.
     */
    private void getData(final String start) {
        Map map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("shareId", listItem.id+"");
        RewardRemote rewardRemote=new RewardRemote();
        rewardRemote.getRewardRecord(map, new MyObserver(){
            @Override
            public boolean onPost(JsonResult result) {
                List<RewardRecord> data = null;
                if(result.suc){
                    Gson gson=new Gson();
                    // Converts the generic result back to JSON and parses it with a TypeToken to
                    // get typed RewardRecord elements.
                    data= gson.fromJson(gson.toJson(result.result), new TypeToken<List<RewardRecord>>(){}.getType());
                }

                // A nullResult code becomes an empty list; for other failures data stays null when
                // it is handed on.
                if(result.code.equals(JsonResult.nullResult)){
                    data=new ArrayList<>();
                }

                // A start of "0" replaces the list and supplies the empty-state message; any later
                // start appends.
                if(start.equals("0")){
                    setRefresh(data,refreshLayout,adapter,"没有奖金记录");
                }else{
                    setMore(data,refreshLayout,adapter);
                }
                return false;
            }
        });
    }

    private void initView() {
        moreRank=findViewById(R.id.moreRank);
        recyclerView=findViewById(R.id.recyclerView);
        refreshLayout=findViewById(R.id.refreshLayout);
        cover=findViewById(R.id.cover);
        protitle=findViewById(R.id.protitle);
        head=findViewById(R.id.head);
        name=findViewById(R.id.name);
        rank=findViewById(R.id.rank);
    }

    /**
     * Binds each RewardRecord to a rewardrecord_item row, reusing the activity's Glide manager.
     */
    public class MyAdapter extends BaseQuickAdapter<RewardRecord,BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.rewardrecord_item, null);
        }
        @Override
        protected void convert(BaseViewHolder helper, RewardRecord item) {
            helper.setText(R.id.name,Tools.unicode2String(item.username));
            helper.setText(R.id.money,item.money);
            helper.setText(R.id.rank,item.rownum+"");
            ImageView headimg=helper.getView(R.id.head);
            // Makes the avatar a clickable child, which is what the listener in setEvent checks
            // for.
            helper.addOnClickListener(R.id.head);
            // Avatar drawn as a 22 dp circle.
            glide.load(item.userhead).apply(new RequestOptions().override(Tools.dip2px(22),Tools.dip2px(22)).transform(new GlideCircleTransform())).into(headimg);

            // Ranks 1 to 3 get the highlight color and the rest grey; setting both cases resets
            // recycled rows.
            if(item.rownum<=3){
                helper.setTextColor(R.id.rank,Color.parseColor("#dd0213"));
            }else{
                helper.setTextColor(R.id.rank,Color.parseColor("#999999"));
            }
        }
    }
}
