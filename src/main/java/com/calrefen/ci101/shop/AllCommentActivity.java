/*
 * Shows a paged list of reviews for one product, which arrives as a Goods object in the launching
 * intent under "data". onCreate binds the views, then initData sets the title, the header picture
 * and the pull-to-refresh and load-more listeners, and getData("0") fetches the first page.
 * getData sends a start cursor, a page size and the product id to GoodsRemote, turns the reply
 * into Comment objects and passes them to setRefresh or setMore depending on the cursor. The inner
 * adapter draws each review with an avatar, a praise or negative icon and a grid of thumbnails
 * whose taps open PhotoViewActivity.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.shop.bean.Comment;
import com.calrefen.ci101.shop.bean.Goods;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllCommentActivity extends BaseActivity
{
    private RequestManager glide;
    private ImageView topGoodIcon;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private Goods goods;
    private SmartRefreshLayout refreshLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);
        goods = (Goods) getIntent().getSerializableExtra("data");
        glide = Glide.with(this);
        // Every later step reads goods, so when the extra is missing the activity ends before any
        // view, listener or request is set up.
        if (goods == null)
        {
            finish();
        }
        else
        {
            initView();
            initData();
            // The literal "0" asks for the first page, and getData treats exactly this string as a
            // refresh rather than a load-more.
            getData("0");
            super.defalut();
        }
    }
    private void initData()
    {
        setTitle(goods.gName);
        // address holds comma-separated picture URLs and only the first becomes the header icon,
        // e.g. "a.jpg,b.jpg" loads a.jpg at 30dp square.
        glide.load(goods.address.split(",")[0])
                .apply(new RequestOptions()
                        .error(R.drawable.my_icon_user)
                        .override(Tools.dip2px(30),Tools.dip2px(30)))
                .into(topGoodIcon);
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout)
            {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout)
            {
                // The next page starts from the id of the last loaded comment
                Comment comment = adapter.getItem(adapter.getItemCount()-1);
                // With no comment in the list there is no cursor to continue from, so no request
                // is made.
                if (comment!=null)
                {
                    getData(comment.id+"");
                }
            }
        });
    }
    private void initView()
    {
        topGoodIcon = findViewById(R.id.topGoodIcon);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
    }
    /**
     * Sends both the thumbnail and full-size URL arrays plus the tapped index, and animates from
     * the tapped view as the shared element "photoView"; if either array is null nothing is
     * launched.
     */
    private void openPhotoView(String[] miniimgs,String[] imgs,View view,int selected)
    {
        if (imgs == null||miniimgs == null)
        {
            return;
        }
        Intent intent = new Intent(getContext(),PhotoViewActivity.class);
        intent.putExtra("miniimgs",miniimgs);
        intent.putExtra("imgs",imgs);
        intent.putExtra("selected",selected);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,view,"photoView"
        );
        ActivityCompat.startActivity(getContext(),intent,activityOptionsCompat.toBundle());
    }
    /**
     * sraty is the paging cursor, "0" for the first page or the id of the last shown comment for
     * the next one; each request asks for 20 items for this product and shows a loading dialog
     * that onPost cancels.
     */
    private void getData(String sraty)
    {
        Map<String,String> map = new HashMap<>();
        map.put("start",sraty);
        map.put("count","20");
        map.put("gid",goods.id+"");
        LoadingDialog.show(getContext());
        new GoodsRemote().getComment(map,new MyObserver()
        {
            @Override
            public boolean onPost(JsonResult result)
            {
                LoadingDialog.cancle();
                if (result.suc)
                {
                    Gson gson = new Gson();
                    // result.result comes back untyped, so it is written back to JSON and parsed
                    // again as a typed List<Comment>.
                    List<Comment> list = gson.fromJson(gson.toJson(result.result),new TypeToken<List<Comment>>(){}.getType());
                    if (sraty.equals("0"))
                    {
                        setRefresh(list,refreshLayout,adapter);
                    }
                    else
                    {
                        setMore(list,refreshLayout,adapter);
                    }
                }
                else
                {
                    // A failed request still goes to the helper that matches its kind, with a null
                    // list in place of data.
                    if (sraty.equals("0"))
                    {
                        setRefresh(null,refreshLayout,adapter);
                    }
                    else
                    {
                        setMore(null,refreshLayout,adapter);
                    }
                }
                return false;
            }
        });
    }
    private class MyAdapter extends BaseQuickAdapter<Comment,BaseViewHolder>
    {
        /**
         * Fits three pictures per row: if dip2px(40) is 120 and dip2px(10) is 30, a 1080px width
         * gives (1080-120-30)/3 = 310px per picture.
         */
        int picWidth = (Tools.getWidth()-Tools.dip2px(40)-Tools.dip2px(10))/3;
        public MyAdapter()
        {
            super(R.layout.goods_comment);
        }

        @Override
        protected void convert(BaseViewHolder helper, Comment item)
        {
            helper.setText(R.id.content,item.info);
            helper.setText(R.id.name,item.username);
            helper.setText(R.id.type,"类型："+item.spec);
            helper.setText(R.id.time,item.createTime);
            ImageView headImageView = helper.getView(R.id.head);
            glide.load(item.userhead)
                    .apply(new RequestOptions()
                            .override(Tools.dip2px(44),Tools.dip2px(44))
                            .error(R.drawable.my_icon_user)
                            .transform(new GlideCircleTransform()))
                    .into(headImageView);
            FlexboxLayout flexboxLayout = helper.getView(R.id.picView);
            // Only the value "1" shows the praise icon; every other value shows the negative one.
            if (item.isGood.equals("1"))
            {
                helper.setImageResource(R.id.isLike,R.drawable.shop_me_praise_choice);
            }
            else
            {
                helper.setImageResource(R.id.isLike,R.drawable.shop_me_negativecomment_choice);
            }
            // A review with no picture URLs hides the grid completely.
            if (TextUtils.isEmpty(item.address))
            {
                flexboxLayout.setVisibility(View.GONE);
            }
            else
            {
                // Rows are recycled, so thumbnails from a previous review must be removed before
                // adding this one's.
                flexboxLayout.removeAllViews();
                flexboxLayout.setVisibility(View.VISIBLE);
                // address holds semicolon-separated thumbnail URLs; the full-size URLs in orimap
                // are split the same way only when a picture is tapped.
                final String[] imgs = item.address.split(";");
                for (int i=0;i<imgs.length;i++)
                {
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(picWidth,picWidth);
                    ImageView imageView = new ImageView(AllCommentActivity.this.getContext());
                    // No right margin on the last picture of each row of three
                    if ((i+1)%3==0)
                    {
                        // Indexes 2, 5, 8 and so on close a row; every picture keeps a 4dp top
                        // margin.
                        layoutParams.setMargins(0,Tools.dip2px(4),0,0);
                    }
                    else
                    {
                        layoutParams.setMargins(0,Tools.dip2px(4),Tools.dip2px(4),0);
                    }
                    imageView.setLayoutParams(layoutParams);
                    // A final copy of the loop index lets the click listener open the viewer at
                    // the tapped picture.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Thumbnails go in as the small images and orimap as the large ones,
                            // paired by position.
                            openPhotoView(imgs,item.orimap.split(";"),v,index);
                        }
                    });
                    RequestBuilder<Drawable> builder = glide.load(imgs[i]);
                    builder.apply(new RequestOptions()
                                    .override(picWidth,picWidth)
                                    .centerCrop())
                            .into(imageView);
                    flexboxLayout.addView(imageView);
                }
            }
        }
    }
}
