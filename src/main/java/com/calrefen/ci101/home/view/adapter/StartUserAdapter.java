/*
 * Binds StarUser rows in the topoff_item layout, giving each row the user's name, a round avatar,
 * and a verified badge chosen by Tools.isAuthen.
 */
package com.calrefen.ci101.home.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.R;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.users.bean.StarUser;
import com.calrefen.ci101.util.Tools;

public class StartUserAdapter extends BaseQuickAdapter<StarUser, BaseViewHolder> {
    private RequestManager glide;


    public StartUserAdapter(Context context) {
        super(R.layout.topoff_item);
        // Glide requests are tied to the context passed in, so they follow that context's
        // lifecycle.
        glide = Glide.with(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, StarUser item) {
        ImageView imageview = (ImageView) helper.getView(R.id.head);
        helper.setText(R.id.name,item.userName);
        // The avatar is decoded at 45dp square, cropped to a circle, and falls back to the default
        // user icon on error.
        glide.load(item.userHead)
                .apply(new RequestOptions()
                        .override(Tools.dip2px(45),   Tools.dip2px(45))
                        .error(R.drawable.my_icon_user)
                        .transform(new GlideCircleTransform()))
                .into(imageview);

        // setVisible hides with INVISIBLE, so unverified rows keep the badge's space.
        if(Tools.isAuthen(item.isAuthen)){
            helper.setVisible(R.id.vip,true);
        }else{
            helper.setVisible(R.id.vip,false);
        }

    }
}
