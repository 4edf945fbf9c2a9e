/*
 * Supplies banner pages that each show one image, loaded from a URL with Glide. createView must
 * run before bind, because bind draws into the ImageView that createView stored, and the holder
 * keeps only the most recently inflated image.
 */
package com.calrefen.ci101.util.ViewPagerBanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.R;

public class DatingBannerViewHoder implements BaseBannerViewHolder<String> {

    private Context context;
    private ImageView img;
    private RequestManager glide;

    public DatingBannerViewHoder(Context context) {
        this.context = context;
        glide = Glide.with( context );
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dating_banner_item, null, false);
        img = (ImageView) view.findViewById(R.id.img);
        return view;
    }

    @Override
    public void bind(int position, String url) {
        // A failed load shows the no_img drawable instead.
        glide.load( url ).apply(new RequestOptions().error( R.drawable.no_img )).into( img );
    }
}
