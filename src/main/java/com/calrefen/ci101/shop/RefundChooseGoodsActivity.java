/*
 * Lets the user pick which goods of an order to refund, then passes that choice to RefundActivity.
 * The order arrives serialized under the "data" extra, and its goods list becomes the adapter's
 * rows. Each OrderGoods carries an isSelect flag: a tap on a row flips it, and convert draws it as
 * a checked or unchecked icon. The commit button turns the selected row positions into a
 * comma-separated index string and starts RefundActivity for a result. When that activity returns
 * RESULT_OK, this screen closes too.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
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

public class RefundChooseGoodsActivity extends BaseActivity {

    /**
     * Request code for RefundActivity; onActivityResult closes this screen only when this code
     * returns with RESULT_OK.
     */
    private static final int REFUND = 1;
    private RecyclerView          recyclerView;
    private TextView              hint;
    private RequestManager        glide;
    private Order                 order;
    private MyAdapter             adapter;
    private TextView              commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_refund_choose_goods);
        // The order must be present, because initView reads order.list straight away.
        order = (Order) getIntent().getSerializableExtra("data");
        glide = Glide.with(this);
        initView();
        setTitle("选择退款商品");
        super.defalut();
    }

    private void initView() {
        hint = (TextView) findViewById(R.id.hint);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        hint.setText(Html.fromHtml("每个订单只能<font color='#dd0213'>退款一次</font>，请谨慎选择"));
        adapter = new MyAdapter();
        // The order's goods become the rows, and their isSelect flags are the only store of the
        // user's selection.
        adapter.setNewData(order.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OrderGoods> data = adapter.getData();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < data.size(); i++) {
                    OrderGoods g = data.get(i);
                    if (g.isSelect) {
                        sb.append(i);
                        sb.append(",");
                    }
                }
                // With nothing selected the builder stays empty, so the tap does nothing.
                if (sb.length() >= 1) {
                    sb.deleteCharAt(sb.length() - 1);
                    Intent intentMain = new Intent(getContext(), RefundActivity.class);
                    intentMain.putExtra("choose", sb.toString());
                    // The whole order goes along with the index string, so RefundActivity can
                    // resolve the indexes against the same goods list.
                    intentMain.putExtra("data", order);
                    startActivityForResult(intentMain, REFUND);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                OrderGoods item = (OrderGoods) adapter1.getItem(position);
                if (item.isSelect) {
                    item.isSelect = false;
                } else {
                    item.isSelect = true;
                }
                // Passing the item as the payload rebinds just this row so its icon redraws.
                adapter1.notifyItemChanged(position, item);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result keeps this picker open so the user can choose again.
        if (requestCode == REFUND && resultCode == RESULT_OK) {
            finish();
        }
    }

    private class MyAdapter extends BaseQuickAdapter<OrderGoods, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.refundgoods_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderGoods item) {
            helper.setText(R.id.title, item.gName);
            helper.setText(R.id.price, "￥" + item.gMoney);
            helper.setText(R.id.num, item.ogNum + "");
            helper.setText(R.id.size, item.stockName + "");

            if (item.isSelect) {
                helper.setImageResource(R.id.icon, R.drawable.shop_car_selected);
            } else {
                helper.setImageResource(R.id.icon, R.drawable.shop_car_unchecked);
            }

            ImageView pic = helper.getView(R.id.goodsPic);
            // gAddress can hold several comma-separated image URLs. Only the first is loaded, at
            // 80dp square, with the user icon shown on error.
            if (!TextUtils.isEmpty(item.gAddress)) {
                String[] split = item.gAddress.split(",");
                glide.load(split[0]).apply(new RequestOptions().override(Tools.dip2px(80), Tools.dip2px(80)).error(R.drawable.my_icon_user)).into(pic);
            } else {
                // Clearing the pending request keeps a recycled row from showing an earlier item's
                // picture.
                glide.clear(pic);
                pic.setImageDrawable(null);
            }
        }
    }
}
