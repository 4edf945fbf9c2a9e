/*
 * Shows a paged list of reward ranking entries for one ranking type, loaded through RewardRemote
 * in pages of 20. onCreateView inflates the layout, wires the list, pull-to-refresh and load-more
 * handlers in initView, then requests the first page with start "0". Each response is parsed with
 * Gson and passed to the base class's setRefresh for a first page or setMore for a later one. The
 * start of each later page is the rownum of the last loaded entry. Tapping a row opens the content
 * detail screen, and tapping its reward view opens RewardActivity for that entry.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.RewardRank;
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

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link RewardRankFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RewardRankFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the ranking type that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Ranking type sent as the "type" request parameter; it stays 0 when the fragment has no
     * arguments.
     */
    private int type;

    private View view;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RankAdapter adapter;

    public RewardRankFragment() {
    }

    /**
     * Puts the type in the arguments bundle rather than a field, so onCreate can read it again
     * when the system recreates the fragment.
     */
    public static RewardRankFragment newInstance(int param1) {
        RewardRankFragment fragment = new RewardRankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recyclerview_layout, container, false);
        // initView must run before getData, because the response callback uses the refreshLayout
        // and adapter that initView assigns.
        initView(view);
        getData("0");
        return view;
    }


    /**
     * Requests one page beginning at start, which is "0" for the first page or the last loaded
     * rownum; the captured start also decides whether the result replaces the list or is appended.
     */
    private void getData(final String start) {
        Map map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", "20");
        // The type is sent as text, so type 2 becomes "2".
        map.put("type",type+"");


        RewardRemote rewardRemote=new RewardRemote();
        rewardRemote.getRewardRank(map, new MyObserver(){
            @Override
            public boolean onPost(JsonResult result) {
                List<RewardRank> data = null;
                if(result.suc){
                    Gson gson=new Gson();
                    // Turns the generic result field into a typed list by converting it back to
                    // JSON and parsing with a TypeToken, which keeps the element type that erasure
                    // would otherwise drop.
                    data= gson.fromJson(gson.toJson(result.result), new TypeToken<List<RewardRank>>(){}.getType());
                }
                // A nullResult code becomes an empty list, so the page counts as having no
                // entries; for any other failure data stays null when it is passed on.
                if(result.code.equals(JsonResult.nullResult)){
                    data=new ArrayList<>();
                }
                // A start of "0" means a first load or refresh, so the list is replaced and the
                // empty-state message is supplied; any other start appends through setMore.
                if(start.equals("0")){
                    setRefresh(data,refreshLayout,adapter,"没有排行记录");
                }else{
                    setMore(data,refreshLayout,adapter);
                }
                return false;
            }
        });
    }


    private void initView(View view) {

        recyclerView=view.findViewById(R.id.recyclerView);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new RankAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With no rows loaded there is no last rownum to page from, so load-more returns
                // without a request.
                List<RewardRank> data = adapter.getData();
                if(data==null||data.size()<=0){
                    return;
                }
                // If the last row has rownum 20, the next request uses start "20".
                getData(data.get(data.size()-1).rownum+"");
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData("0");
            }
        });

        // Fires only for child views registered with addOnClickListener in convert, which here is
        // the reward view.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RewardRank record = (RewardRank)adapter.getData().get(position);
                // Only id, content and userhead are copied, and this partial ListItem is what
                // RewardActivity receives under "data".
                ListItem li=new ListItem();
                li.id=record.id;
                li.content=record.content;
                li.userhead=record.userhead;

                Intent intent=new Intent(getContext(), RewardActivity.class);
                intent.putExtra("data",li);
                startActivity(intent);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getContext(),ContentDetailActivity.class);
                // dataType tells ContentDetailActivity that the "id" extra holds an id.
                intent.putExtra("id",((RewardRank)adapter.getData().get(position)).id);
                intent.putExtra("dataType",ContentDetailActivity.IDTYPE);
                startActivity(intent);
            }
        });
    }


    /**
     * Binds each RewardRank to a rewardrank_item row. The Glide manager and both option sets are
     * built once per adapter and reused for every row.
     */
    public class RankAdapter extends BaseQuickAdapter<RewardRank,BaseViewHolder> {
        /**
         * Bound to the hosting activity, so image loads follow its lifecycle.
         */
        RequestManager glide= Glide.with(getActivity());
        /**
         * Avatar options: an 18 dp square drawn as a circle, with the default user icon on error.
         */
        RequestOptions headops=new RequestOptions().error(R.drawable.my_icon_user)
                .override(Tools.dip2px(18),Tools.dip2px(18))
                .transform(new GlideCircleTransform());
        /**
         * Cover options: 90 by 60 dp with a corner radius of 2, with the default user icon on
         * error.
         */
        RequestOptions coverops=new RequestOptions().error(R.drawable.my_icon_user)
                .override(Tools.dip2px(90),Tools.dip2px(60))
                .transform(new CornersTransform(2));
        public RankAdapter() {
            // Starts with no list; rows arrive later through the base class helpers that receive
            // this adapter.
            super(R.layout.rewardrank_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, RewardRank item) {
            helper.setText(R.id.rank,item.rownum+"");
            helper.setText(R.id.title, Tools.getStr(item.content));
            helper.setText(R.id.name,Tools.unicode2String(item.username));
            ImageView cover=helper.getView(R.id.cover);
            ImageView head=helper.getView(R.id.head);

            glide.load(item.userhead).apply(headops).into(head);
            glide.load(item.address).apply(coverops).into(cover);
            // Registers the reward view, so taps on it reach the child click listener set in
            // initView.
            helper.addOnClickListener(R.id.reward);

            // Ranks 1 to 3 get the highlight color and all others grey; both branches set a color
            // because recycled rows would otherwise keep a previous row's color.
            if(item.rownum<=3){
                helper.setTextColor(R.id.rank, Color.parseColor("#dd0213"));
            }else{
                helper.setTextColor(R.id.rank, Color.parseColor("#999999"));
            }
        }
    }

}
