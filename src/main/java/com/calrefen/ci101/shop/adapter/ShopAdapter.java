/*
 * Binds MainGoods entries to the shopmain_item layout as product cards, sizing each image as a
 * square whose side is computed once when the adapter is created. The RequestManager passed to the
 * constructor does every image load, so image requests follow that manager's lifecycle.
 */
package com.calrefen.ci101.shop.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.R;
import com.calrefen.ci101.common.TopCornersTransform;
import com.calrefen.ci101.shop.bean.MainGoods;
import com.calrefen.ci101.util.Tools;

public class ShopAdapter extends BaseQuickAdapter<MainGoods, BaseViewHolder> {
    // Two columns: screen width minus both side margins and the gap between items
    private int itemWidth = (Tools.getWidth() - Tools.dip2px(10.0F) * 2 - Tools.dip2px(10.0F)) / 2;
    private RequestManager glide;

    public ShopAdapter(RequestManager glide) {
        super(R.layout.shopmain_item);
        this.glide = glide;
    }

    @Override
    protected void convert(BaseViewHolder helper, MainGoods item) {
        ImageView img = helper.getView(R.id.img);
        // Sets the view to an itemWidth square on every bind, overriding whatever size the layout
        // declares.
        img.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        // The image is decoded at the same square size as the view, gets only its top corners
        // rounded, and shows my_icon_user if loading fails.
        glide.load(item.address).apply(new RequestOptions().override(itemWidth,
                itemWidth).error(R.drawable.my_icon_user).transform(new TopCornersTransform())
        ).into(img);
        helper.setText(R.id.title, item.gName);
        // Concatenation uses Java's double formatting, so 12.5 shows as "12.5" and 10 shows as
        // "10.0".
        helper.setText(R.id.price,item.price+"");
        // farete is appended as is, so a null rate shows as "好评率null%".
        helper.setText(R.id.rate,"好评率"+item.farete+"%");
    }
}
