/*
 * Lists the goods of one order, passed as an Order under "data", so the user can choose which item
 * to review. Tapping a row starts GoodsCommentActivity with the whole order under "data" and the
 * chosen OrderGoods under "good". Each row shows the product picture, name, price, a
 * struck-through older price, the quantity and the stock name.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.shop.bean.Order;
import com.calrefen.ci101.shop.bean.OrderGoods;
import com.calrefen.ci101.util.Tools;

import java.util.List;

public class ChooseGoodsCommentActivity extends BaseActivity
{
    private RequestManager glide;
    private RecyclerView recyclerView;
    private Order order;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_comment);
        order = (Order) getIntent().getSerializableExtra("data");
        glide = Glide.with(this);
        initView();
        setTitle("选择商品评论");
        super.defalut();
    }

    private void initView()
    {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The rows are the order's own list of goods, so the order extra has to be present before
        // this runs.
        final MyAdapter adapter = new MyAdapter(order.list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view1, int position)
            {
                // The item is read from the adapter's data at the tapped position, which is the
                // same list the rows were built from.
                OrderGoods orderGoods = (OrderGoods) adapter.getData().get(position);
                Intent intent = new Intent(getContext(),GoodsCommentActivity.class);
                // The full order travels along with the chosen item, so the next screen receives
                // both.
                intent.putExtra("data",order);
                intent.putExtra("good",orderGoods);
                startActivity(intent);
            }
        });
    }
    private class MyAdapter extends BaseQuickAdapter<OrderGoods, BaseViewHolder>
    {
        public MyAdapter(List<OrderGoods> list)
        {
            super(R.layout.order_goods_comment,list);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderGoods item)
        {
            ImageView goodsPic = helper.getView(R.id.goodsPic);
            // Pictures are loaded at 104dp square, with the user icon shown if loading fails.
            glide.load(item.gAddress)
                    .apply(new RequestOptions()
                            .override(Tools.dip2px(104),Tools.dip2px(104))
                            .error(R.drawable.my_icon_user))
                    .into(goodsPic);
            helper.setText(R.id.title,item.gName);
            helper.setText(R.id.price,"￥"+item.gMoney);
            TextView oldPriceView = helper.getView(R.id.oldprice);
            oldPriceView.setText("￥"+item.oMoney);
            // Setting the strike-through paint flag draws a line through the older price so it
            // reads as replaced by the current one.
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The quantity is shown with an "X" prefix, e.g. 2 displays as X2.
            helper.setText(R.id.num,"X"+item.ogNum);
            helper.setText(R.id.size,item.stockName);
        }
    }
}
