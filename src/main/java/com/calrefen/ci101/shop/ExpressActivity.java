/*
 * Shows tracking details for the order passed in the intent: the carrier name, tracking number,
 * the first goods image, and a list of tracking steps fetched from the server by order id.
 * initView and initData run before getData, because the server callback hands the parsed steps to
 * the adapter created in initData. The result is converted into Express items and given to
 * setRefresh with an empty-list message; a failed reply passes null with an error message.
 */
package com.calrefen.ci101.shop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.calrefen.ci101.shop.bean.Express;
import com.calrefen.ci101.shop.bean.Order;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressActivity extends BaseActivity {
    /**
     * Taken from the "data" extra; initData reads its logistics fields and the first goods entry,
     * so it needs at least one entry in list.
     */
    private Order order;
    private ImageView icon;
    private TextView name,num,phone;
    private RecyclerView recyclerView;
    private MyAapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        order= (Order) getIntent().getSerializableExtra("data");
        initView();
        initData();
        getData();
        setTitle("物流信息");
        super.defalut();
    }

    private void getData() {
        Map<String,String>m=new HashMap<>();
        m.put("token",ContextUtil.getToken());
        m.put("orderid",order.id+"");
        new GoodsRemote().ViewLogistics(m, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if(result.suc){
                    Gson gson=new Gson();
                    // The generic result is serialised and parsed again with a TypeToken to get a
                    // typed list of Express.
                    List<Express>list=gson.fromJson(gson.toJson(result.result), new TypeToken<List<Express>>() {
                    }.getType());
                    setRefresh(list,null,adapter,"没有物流信息");
                }else{
                    setRefresh(null,null,adapter,"获取物流失败");
                }
                return false;
            }
        });
    }

    private void initData() {
        name.setText("物流方式: "+order.logisticsName);
        num.setText("物流单号: "+order.logisticsNumber);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new MyAapter();
        recyclerView.setAdapter(adapter);
        // Only the first goods entry's image is shown.
        Glide.with(this).load(order.list.get(0).gAddress).apply(new RequestOptions().override(Tools.dip2px(72),Tools.dip2px(72)).error(R.drawable.my_icon_user)).into(icon);
    }

    private void initView() {
        icon=findViewById(R.id.icon);
        name=findViewById(R.id.name);
        num=findViewById(R.id.num);
        phone=findViewById(R.id.phone);
        recyclerView=findViewById(R.id.recyclerView);
    }
    /**
     * Binds one tracking step per row, highlighting the first row.
     */
    private class MyAapter extends BaseQuickAdapter<Express,BaseViewHolder> {

        public MyAapter() {
            super(R.layout.express);
        }

        @Override
        protected void convert(BaseViewHolder helper, Express item) {
            helper.setText(R.id.address,item.AcceptStation);
            helper.setText(R.id.time,item.AcceptTime);
            TextView address=helper.getView(R.id.address);
            TextView time=helper.getView(R.id.time);
            View state=helper.getView(R.id.state);
            if(state.getTag(R.id.state)==null){
                state.setTag(R.id.state,new Drawable[]{state.getBackground()});
            }
            // Position 0, the first step in the returned list, gets the red state marker and red
            // text; other rows keep the layout's marker and get grey text.
            if(helper.getLayoutPosition()==0){
                helper.setBackgroundRes(R.id.state,R.drawable.red_15dp);
                address.setTextColor(getResources().getColor(R.color.dd0213));
                time.setTextColor(getResources().getColor(R.color.dd0213));
            }else{
                ViewCompat.setBackground(state,((Drawable[])state.getTag(R.id.state))[0]);
                address.setTextColor(getResources().getColor(R.color.c666666));
                time.setTextColor(getResources().getColor(R.color.c666666));
            }
        }
    }
}
