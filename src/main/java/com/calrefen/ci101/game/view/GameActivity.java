/*
 * Shows a pull-to-refresh list of labels fetched from ContentRemote.labelType with the parameter
 * type 7. Each row shows the label's info text and an image loaded from its address, and tapping a
 * row opens GameListItemActivity with that Label. onCreate builds the views and adapter before the
 * first getLabel call, and every pull refresh reruns getLabel, whose callback replaces the
 * adapter's data as a whole. A failed fetch shows an error and closes the screen.
 */
package com.calrefen.ci101.game.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends BaseActivity {
    private MyAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Overwritten with the freshly parsed list on each successful fetch, then handed to setLabels.
     */
    private List<Label> labels ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Must run before getLabel, because the fetch callback uses refreshLayout and adapter.
        initView();
        getLabel();
        setTitle("活动赛事");
        defalut();


    }
    private void initView(){
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Load-more is off, so the list only changes through a full reload from a pull refresh.
        refreshLayout.setEnableLoadMore(false);

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getLabel();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The Label travels as a Serializable extra under "data", and GameListItemActivity
                // reads it back with getSerializableExtra, so Label must stay Serializable.
                Label d = (Label) adapter.getData().get(position);
                Intent intent = new Intent(getContext(),GameListItemActivity.class);
                intent.putExtra("data",d);
                startActivity(intent);
            }
        });
    }



    private void getLabel(){
        Map<String,String> map = new HashMap<>();
        map.put("type","7");
        showLoadingDialog();
        ContentRemote remote = new ContentRemote();
        remote.labelType(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                closeLoadingDialog();
                // Runs on both success and failure, so the pull indicator and the loading dialog
                // never stay open after a response.
                refreshLayout.finishRefresh(0, true);
                if (jsonResult.suc){
                    Gson gson = new Gson();
                    // The result is turned back into JSON and parsed again with a TypeToken, so
                    // Gson builds real Label objects instead of generic maps.
                    String json = gson.toJson(jsonResult.result);
                    Type type = new TypeToken<List<Label>>(){}.getType();
                    labels = gson.fromJson(json,type);
                    setLabels(labels);

                }else {
                    shortErrMsg("获取活动赛事失败");
                    // Failure closes the activity even when it came from a pull refresh on a list
                    // already shown.
                    finish();
                }
                return false;
            }
        });
    }
    private void setLabels(List<Label> labels){
        adapter.setNewData(labels);
    }


    private class  MyAdapter extends BaseQuickAdapter<Label,BaseViewHolder>{
        /**
         * Computed once per adapter: w is the screen width minus 40dp and h is w times 1.57,
         * truncated, so w = 1000 gives h = 1570. Glide resizes and center-crops every image to
         * that size.
         */
        private int w = Tools.getWidth()- Tools.dip2px(40);
        private int h =(int) (w*1.57);

        public MyAdapter() {
            super(R.layout.game_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Label item) {
            helper.setText(R.id.title,item.info);
            // The title text is always bound, but the image is loaded only when isLife() returns
            // true.
            if (isLife()){
                ImageView view = helper.getView(R.id.img);
                Glide.with(getContext()).load(item.address).apply(new RequestOptions().override(w,h).centerCrop()).into(view);
            }

        }
    }

}
