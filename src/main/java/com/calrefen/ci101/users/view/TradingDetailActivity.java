/*
 * Shows a paged transaction history with filter tabs. getData asks AccountRemote for 20 records at
 * a time. A start of "0" reloads the first page; otherwise the id of the last loaded record is
 * sent as the cursor for loading more. setButton changes the type filter that getData reads,
 * restyles the tabs, clears the list and reloads it. Tapping a row builds an ordered
 * label-to-value map and opens LinkedHashMapActivity to show it.
 */
package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.LinkedHashMapBean;
import com.calrefen.ci101.common.LinkedHashMapActivity;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.users.bean.TradingDetail;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TradingDetailActivity extends BaseActivity {

    /**
     * Current filter: 4 means all records and is never sent to the server; 1, 2 and 3 match the
     * tabs reward, bereward and enchashment in setButton.
     */
    private int type=4;
    private TextView all,enchashment,reward,bereward;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_detail);
        initView();
        // Must come after initView, which creates the adapter that setEvent attaches its listener
        // to.
        setEvent();
        setTitle("交易明细");
        getData("0");
        super.defalut();
    }

    private void getData(final String start){
        Map<String,String> map=new HashMap<>();
        map.put("token",new SharedPreferencesUtil().getToken());
        // When type is 4, the type key is left out, so the server returns every kind of record.
        if(type!=4){
            map.put("type",type+"");
        }
        map.put("start",start);
        map.put("count","20");

        new AccountRemote().getTradingDetail(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                List<TradingDetail> dataList=null;
                if(result.suc){
                    Gson gson=new Gson();
                    // Converts the untyped result to JSON and back into a typed list; the
                    // TypeToken keeps the List<TradingDetail> element type that erasure would
                    // lose. The local type here hides the filter field.
                    String json=gson.toJson(result.result);
                    Type type = new TypeToken<List<TradingDetail>>(){}.getType();
                    dataList= gson.fromJson(json, type);
                }
                // A reply with the nullResult code becomes an empty list, so the helpers get an
                // empty list rather than null; any other failure passes null.
                if(result.code.equals(JsonResult.nullResult)){
                    dataList=new ArrayList<>();
                }

                // A start of "0" is a first page or refresh and goes through setRefresh with the
                // empty-list text; any other start adds a page through setMore.
                if(start.equals("0")){
                    setRefresh(dataList,refreshLayout,adapter,"没有交易记录");
                }else {
                    setMore(dataList,refreshLayout,adapter);
                }
                return false;
            }
        });
    }

    private void setEvent() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Ignores clicks while the list is empty.
                if(baseQuickAdapter.getData()==null || baseQuickAdapter.getData().size()==0) return;
                TradingDetail detail= (TradingDetail) baseQuickAdapter.getData().get(i);
                // The map's insertion order is the display order: flow number first, then the
                // type-specific rows, then the time last.
                LinkedHashMap<String, String> linkedHashMap=new LinkedHashMap<>();
                Intent intent=new Intent(getContext(), LinkedHashMapActivity.class);

                linkedHashMap.put("流水号：",detail.flowNo);

                if(detail.type.equals("1")){//支出（发奖金）
                    linkedHashMap.put("支出：",detail.money+"元");
                    if(detail.state.equals("1")){
                        linkedHashMap.put("状态：","付款成功");
                    }else {
                        linkedHashMap.put("状态：","付款失败");
                    }
                    // A payWay of "1" is shown as local payment; any other value is shown as
                    // WeChat payment.
                    linkedHashMap.put("发奖金方式：",detail.payWay.equals("1")?"本地支付":"微信支付");
                    linkedHashMap.put("发奖金对象：",Tools.unicode2String(detail.username));
                    linkedHashMap.put("发奖金作品：",detail.shcontent);
                    intent.putExtra("title","发奖金详情");
                }else if(detail.type.equals("2")){//收入（收到奖金）
                    linkedHashMap.put("收入：",detail.money+"元");

                    if(detail.state.equals("1")){
                        linkedHashMap.put("状态：","收款成功");
                    }else {
                        linkedHashMap.put("状态：","收款失败");
                    }

                    linkedHashMap.put("收到奖金作品：",detail.shcontent);
                    intent.putExtra("title","收到奖金详情");
                }else if(detail.type.equals("3")){//提现
                    linkedHashMap.put("提现：",detail.money+"元");
                    if(detail.state.equals("1")){
                        linkedHashMap.put("状态：","提现成功");
                    }else {
                        linkedHashMap.put("状态：","提现失败");
                    }
                    linkedHashMap.put("提现方式：","提现到绑定的微信号");
                    intent.putExtra("title","提现详情");
                }
                // A type other than 1, 2 or 3 shows only the flow number and the time, and no
                // title extra is set.
                linkedHashMap.put("时间：",detail.createTime);
                intent.putExtra("map",new LinkedHashMapBean(linkedHashMap));
                startActivity(intent);
            }
        });
    }


    public void setButton(View view){
        // Each tab view's tag must be an integer string from 1 to 4, or parseInt throws.
        int tag=Integer.parseInt(view.getTag().toString());
        // Tapping the tab that is already selected skips the restyling but still clears the list
        // and reloads the first page below.
        if(tag!=type){
            TextView textView=(TextView)view;
            textView.setTextColor(getResources().getColor(R.color.tab_color));
            textView.setBackgroundResource(R.drawable.stroke_red_15dp);
            if(type==4){
                setUnchecked(all);
            }else if(type==3){
                setUnchecked(enchashment);
            }else if(type==1){
                setUnchecked(reward);
            }else if(type==2){
                setUnchecked(bereward);
            }

            type=tag;

        }

        // Empties the list at once, so rows from the old filter are not shown while the new
        // request runs.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        getData("0");

    }

    private void setUnchecked(TextView textView){
        textView.setBackgroundResource(R.drawable.stroke_999999_15dp);
        textView.setTextColor(getResources().getColor(R.color.color_999999));
    }

    private void initView() {
        all=findViewById(R.id.all);
        enchashment=findViewById(R.id.enchashment);
        reward=findViewById(R.id.reward);
        bereward=findViewById(R.id.bereward);
        recyclerView=findViewById(R.id.recyclerView);
        refreshLayout=findViewById(R.id.refreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new MyAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                List<TradingDetail> dataList=adapter.getData();
                if(dataList!=null && dataList.size()>0){
                    // Uses the last loaded record's id as the cursor; for example, if it is 57,
                    // getData("57") asks for the records after it. With an empty list, no request
                    // is made.
                    int end=dataList.size()-1;
                    TradingDetail detail=dataList.get(end);
                    getData(detail.id+"");
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData("0");
            }
        });

    }

    public class MyAdapter extends BaseQuickAdapter<TradingDetail,BaseViewHolder>{

        public MyAdapter() {
            // Starts with null data; rows arrive through setRefresh and setMore.
            super(R.layout.tradingdetail_item, null);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, TradingDetail tradingDetail) {

            // Spending (type 1) and withdrawals (type 3) get a "-" in front of the amount, and
            // income (type 2) gets "+"; the title and status text are only set for these three
            // types.
            if(tradingDetail.type.equals("1")){  //支出（发奖金）
                baseViewHolder.setText(R.id.title,"发奖金");
                baseViewHolder.setText(R.id.money,"-"+tradingDetail.money);
                if(tradingDetail.state.equals("1")){
                    baseViewHolder.setText(R.id.status,"支付成功");
                }else{
                    baseViewHolder.setText(R.id.status,"支付失败");
                }
            }else if(tradingDetail.type.equals("2")){//收入（收到奖金）
                baseViewHolder.setText(R.id.title,"收到奖金");
                baseViewHolder.setText(R.id.money,"+"+tradingDetail.money);
                if(tradingDetail.state.equals("1")){
                    baseViewHolder.setText(R.id.status,"收入成功");
                }else{
                    baseViewHolder.setText(R.id.status,"收入失败");
                }
            }else if(tradingDetail.type.equals("3")){//提现
                baseViewHolder.setText(R.id.title,"提现");
                baseViewHolder.setText(R.id.money,"-"+tradingDetail.money);
                if(tradingDetail.state.equals("1")){
                    baseViewHolder.setText(R.id.status,"提现成功");
                }else{
                    baseViewHolder.setText(R.id.status,"提现失败");
                }
            }
            baseViewHolder.setText(R.id.time,tradingDetail.createTime);
        }
    }
}
