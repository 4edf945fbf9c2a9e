/*
 * Shows a four-column grid of accounts loaded from OfficialRemote.getOff in pages of 50, titled
 * with the "name" intent extra. A start value of "0" fetches the first page, which goes to
 * setRefresh. Any other start value is the id of the last item already in the adapter, and that
 * page goes to setMore. Pull-to-refresh restarts at "0", load-more continues from the last item,
 * and tapping a cell opens OfficialInforActivity for that account.
 */
package com.calrefen.ci101.users.view.official;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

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
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.ContentTopOff;
import com.calrefen.ci101.users.data.OfficialRemote;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreOfficialActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private RequestManager glide;
    private long id;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_official);
        // Falls back to 1 when the intent carries no "id" extra.
        id = getIntent().getLongExtra("id", 1);
        name = getIntent().getStringExtra("name");
        glide = Glide.with(this);
        setTitle(name);
        initView();
        // The first load uses start "0", so getData treats it as a refresh and replaces the
        // adapter contents.
        getData("0");
        super.defalut();

    }

    /**
     * The start value both selects the page and decides, in the callback, whether the result
     * replaces or extends the list.
     */
    private void getData(String start){
        Map<String ,String> map=new HashMap<>();
        map.put("authenId","0");
        map.put("start",start);
        map.put("count","50");
        OfficialRemote remote=new OfficialRemote();
        remote.getOff(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                List<ContentTopOff> list=null;
                if(result.suc){
                    Gson gson=new Gson();
                    // The payload arrives untyped, so it is serialized back to JSON and re-parsed
                    // with a TypeToken to get a typed List<ContentTopOff>; on failure list stays
                    // null and is still handed to setRefresh or setMore.
                    list=gson.fromJson(gson.toJson(result.result),new TypeToken<List<ContentTopOff>>(){}.getType());
                }
                // The decision uses the string value, not the listener that triggered it: a
                // load-more whose last item has id 0 sends "0" and takes the refresh path.
                if(start.equals("0")){
                    setRefresh(list,refreshLayout,adapter);

                }else{
                    setMore(list,refreshLayout,adapter);
                }
                return false;
            }
        });
    }

    private void initView(){
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        adapter=new MyAdapter();
        // The decoration's column count of 4 matches the GridLayoutManager span below, so the 18dp
        // spacing lines up with the columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, Tools.dip2px(18), false));
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(manager);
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
                // the next page starts after the id of the last shown item
                if(adapter.getData().isEmpty()){
                    // With nothing shown there is no id to continue from, so the load-more spinner
                    // is closed as successful without a request.
                    refreshlayout.finishLoadMore(true);
                    return;
                }
                ContentTopOff top=adapter.getData().get(adapter.getItemCount()-1);
                getData(top.id+"");
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ContentTopOff off=(ContentTopOff) adapter.getData().get(position);
                Intent intent=new Intent();
                // The id goes out as a string extra because OfficialInforActivity reads "userid"
                // with getStringExtra.
                intent.putExtra("userid",off.id+"");
                intent.setClass(getContext(),OfficialInforActivity.class);
                startActivity(intent);
            }
        });

    }

    private class MyAdapter extends BaseQuickAdapter<ContentTopOff,BaseViewHolder>{
        public MyAdapter(){
            super(R.layout.group_top_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContentTopOff item) {
            helper.setText(R.id.name,item.userName);
            ImageView head=helper.getView(R.id.head);
            // Avatars are decoded at 50dp square, cropped to a circle, and replaced by
            // my_icon_user when loading fails.
            glide.load(item.userHead).apply(new RequestOptions().error(R.drawable.my_icon_user)
                    .override(Tools.dip2px(50), Tools.dip2px(50)).transform(new GlideCircleTransform())
            ).into(head);
            // Every cell in this list shows the vip badge.
            helper.setVisible(R.id.vip,true);

        }
    }

}
