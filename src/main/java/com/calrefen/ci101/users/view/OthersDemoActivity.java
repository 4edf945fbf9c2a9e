/*
 * Shows another user's shared posts in a vertical list under a collapsing app bar. onCreate looks
 * up the views, creates the presenter, reads the "userid" extra, wires the adapter, then asks the
 * presenter for page "0". Results come back through setMore or setRefresh as JSON and are appended
 * to MyAdapter. MyAdapter binds each row and hands its media to setVideo or setImage, which size
 * views from the screen width and load them through the shared Glide RequestManager. Tapping a row
 * opens ContentDetailActivity, tapping a picture opens PhotoViewActivity, and scrolling the app
 * bar fades the toolbar background and topView.
 */
package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.contract.OthersUserContract;
import com.calrefen.ci101.home.presenter.OthersUserPresenter;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class OthersDemoActivity extends BaseActivity implements OthersUserContract.View {

    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private OthersUserContract.Presenter presenter;
    private LinearLayout topView;
    /**
     * Created once in onCreate from this activity, so image loads follow the activity's lifecycle;
     * it must be set before the first row is bound.
     */
    RequestManager glide;
    /**
     * Taken from the launching Intent and sent with every page request in getData.
     */
    private String userid;
    /**
     * The order matters: initView must find recyclerView before setData attaches the adapter, and
     * the presenter and userid must exist before getData sends the first request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_demo);
        initView();
        presenter = new OthersUserPresenter(this);
        glide = Glide.with(this);
        userid = getIntent().getStringExtra("userid");
        setData();
        getData("0");
        mAppBarLayout = (AppBarLayout) findViewById(R.id.AppFragment_AppBarLayout);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The drawable is fetched again on every offset change and its alpha is scaled by
                // how far the bar has collapsed. With a scroll range of 300 and offset -150, scale
                // is 0.5, so an alpha of 255 becomes 127 and topView gets 127/255, about 0.5.
                // Fully expanded (offset 0) gives alpha 0 and fully collapsed gives full alpha.
                Drawable  mDraw =getResources().getDrawable(R.drawable.top_color);
                final float scale = Math.abs(i * 1f) / appBarLayout.getTotalScrollRange();
                int a = (int) (mDraw.getAlpha()*(scale));
                mDraw.setAlpha(a);
                mToolbar.setBackground(mDraw);
                topView.setAlpha(a / 255f);
            }
        });
    }
    /**
     * Keeps the red, green and blue channels and scales only alpha, truncating. For example, an
     * opaque color with fraction 0.5 gets alpha (int)(255*0.5) = 127.
     */
    public int changeAlpha(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Header and empty views are enabled together. The click handler casts the clicked row to
     * ListItem and opens the detail screen with its id and the IDTYPE data type.
     */
    private void setData() {
        adapter = new MyAdapter();
        adapter.setHeaderAndEmpty(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ListItem item = (ListItem) adapter.getItem(position);
                Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                intent.putExtra("id", item.id);
                intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                startActivity(intent);
            }
        });
    }

    /**
     * The page number is passed as text; onCreate only ever asks for "0".
     */
    private void getData(String pagenum){
        presenter.getUserShares( pagenum, userid);
    }
    /**
     * Uses one row layout for every post and starts from an empty list, so rows appear only after
     * the presenter's data is appended.
     */
    public class MyAdapter extends BaseQuickAdapter<ListItem,BaseViewHolder>{

        public MyAdapter() {
            super(R.layout.fragment_home_item, new ArrayList<ListItem>());
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItem item) {
            helper.setText(R.id.name,item.getUsername());
            helper.setText(R.id.content, Tools.getStr(item.getContent()));
            // Registers the like and comment areas as child-click targets of the adapter, separate
            // from the whole-row click set in setData.
            helper.addOnClickListener(R.id.like_view);
            helper.addOnClickListener(R.id.comment_view);
            ImageView head = helper.getView(R.id.head);
            helper.setText(R.id.commentNums,item.comnum);
            helper.setText(R.id.likeNums,item.likenum);
            // Concatenating with an empty string always binds viewnum as text; BaseViewHolder's
            // setText with a bare int would treat it as a string resource id.
            helper.setText(R.id.viewNum,""+item.viewnum);
            helper.setGone(R.id.startNum, false);
            helper.setVisible(R.id.lable, true);
            helper.setText(R.id.lable,item.labelname);
            ImageView like = helper.getView(R.id.likeIcon);
            helper.setVisible(R.id.star, false);
            helper.setVisible(R.id.sendMeassge,false);
            // Only the exact value "0" shows the unliked icon; any other value shows the selected
            // one.
            if (item.islike.equals("0")){
                like.setImageResource(R.drawable.home_icon_like_default);
            }else {
                like.setImageResource(R.drawable.home_icon_like_selected);

            }
            // Avatars are loaded at 44dp square, cropped to a circle, with the user icon shown
            // while loading.
            int dip2px = Tools.dip2px(44);
            glide
                    .load(item.userhead)
                    .apply(new RequestOptions()
                            .override(dip2px,dip2px)
                            .placeholder(R.drawable.my_icon_user)
                            .transform(new GlideCircleTransform()))
                    .into(head);
            // Type "2" marks a video post; every other type is shown as a picture post.
            if (item.type.equals("2")){
                setVideo(helper, item);
            }else {
                helper.setGone(R.id.videoView,false);
                helper.setGone(R.id.picView,true);
                setImage(helper,item);

            }
        }


    }

    @Override
    public void getUserSuccess(UserBaseMsg s) {

    }
    @Override
    public void getUserFail() {

    }
    @Override
    public void setMore(String msg){
        // Gson parses the message as a JSON array of ListItem, and the rows are appended after the
        // existing ones.
        List<ListItem> data = new Gson().fromJson(msg, new TypeToken<List<ListItem>>() {}.getType());
        adapter.addData(data);
    }

    @Override
    public void setRefresh(String msg){
        // Parses the same way as setMore and also appends, so rows already in the adapter are
        // kept.
        List<ListItem> data  = new Gson().fromJson(msg, new TypeToken<List<ListItem>>() {}.getType());
        adapter.addData(data);
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        mToolbar = findViewById(R.id.AppFragment_Toolbar);
        mAppBarLayout = findViewById(R.id.AppFragment_AppBarLayout);
        topView = findViewById(R.id.topView);
    }

    /**
     * Shows the video container and hides the picture container, the reverse of the non-video
     * branch in convert.
     */
    private void setVideo(BaseViewHolder helper, ListItem item) {
        helper.setGone(R.id.videoView,true);
        helper.setGone(R.id.picView,false);
        View videoplayer = helper.getView(R.id.videoplayer);
        ImageView imageView = helper.getView(R.id.cover);
        videoplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item.urls is used as the video address and the title is left empty.
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });
        // Full screen width minus 40dp; the same width rule is used for pictures in setImage.
        int w = Tools.getWidth() - Tools.dip2px(40);
        // The multiply runs before the division; for example, w=1000 gives 1000*40/67=597.
        int h = w*40/67;
        videoplayer.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(w, h);
        // The cover is cropped and resized to exactly the player's size, so it fills the frame.
        glide.load(item.coverurl)
                .apply(options)
                .into(imageView);

    }

    private void setImage(BaseViewHolder helper, ListItem item) {

        View singlePicView = helper.getView(R.id.singlePicView);
        View doublePicView = helper.getView(R.id.doublePicView);
        View morePicView = helper.getView(R.id.morePicView);
        String[] mini;
        // Thumbnail URLs are separated by ';'. For example, "a;b;c;d" gives four entries and uses
        // the three-picture layout with a "+1" badge, while an empty value leaves mini null and
        // shows a placeholder.
        if (TextUtils.isEmpty(item.urls)){
            mini = null;
        }else {
            mini = item.urls.split(";");
        }
        // mini is assigned in two branches, so it is not effectively final; this final copy lets
        // the click listeners capture it.
        final String[] miniMaps = mini;
        helper.addOnClickListener(R.id.picView);
        int w = Tools.getWidth() - Tools.dip2px(40);
        if (mini==null || mini.length==1) {
            // Here division runs before the multiply and truncates. For example, w=1000 gives
            // 1000/67=14, then 14*38=532, where multiplying first would give 567.
            int h = w / 67 * 38;
            ImageView singlePic = helper.getView(R.id.singlePic);
            helper.addOnClickListener(R.id.doublePic1);
            helper.addOnClickListener(R.id.singlePic);
            singlePic.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            // With no URLs the placeholder image itself is loaded and no tap listener is set in
            // this bind.
            if (mini==null) {
                Glide.with(this)
                        .load(R.drawable.my_icon_user)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(w, h)
                                .error(R.drawable.my_icon_user)
                        )
                        .into(singlePic);
            }else {
                singlePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPhotoView(item.orimap,miniMaps, view, 0);
                    }
                });
                Glide.with(this)
                        .load(mini[0])
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(w, h)
                                .error(R.drawable.my_icon_user)
                        )
                        .into(singlePic);
            }
            doublePicView.setVisibility(View.GONE);
            morePicView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.VISIBLE);
        } else if (mini.length == 2) {
            // Two pictures share the row with a 4dp gap. If w is 1000 and 4dp is 8px, each is
            // (1000-8)/2 = 496 wide and (int)(496*0.6) = 297 high.
            w = (w - Tools.dip2px(4)) / 2;

            int h = (int) (w * 0.6);
            ImageView doublePic1 = helper.getView(R.id.doublePic1);
            ImageView doublePic2 = helper.getView(R.id.doublePic2);
            doublePic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhotoView(item.orimap,miniMaps, view, 0);
                }
            });
            doublePic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhotoView(item.orimap, miniMaps, view, 1);
                }
            });
            // One params object is shared by both images, so they always have the same size.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
            doublePic1.setLayoutParams(layoutParams);
            doublePic2.setLayoutParams(layoutParams);
            RequestOptions options = new RequestOptions().centerCrop().override(w, h);
            glide.load(mini[0]).apply(options).into((doublePic1));
            glide.load(mini[1]).apply(options).into((doublePic2));

            doublePicView.setVisibility(View.VISIBLE);
            morePicView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.GONE);
        } else {
            // Three pictures share the row with two 4dp gaps. If w is 1000 and 4dp is 8px, each is
            // (1000-16)/3 = 328 wide and (int)(328*0.66) = 216 high.
            w = (w - Tools.dip2px(4) * 2) / 3;
            int h = (int) (w * 0.66);
            ImageView morePic1 = helper.getView(R.id.morePic1);
            ImageView morePic2 = helper.getView(R.id.morePic2);
            ImageView morePic3 = helper.getView(R.id.morePic3);
            morePic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhotoView(item.orimap, miniMaps, view, 0);
                }
            });
            morePic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhotoView(item.orimap, miniMaps, view, 1);
                }
            });
            morePic3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhotoView(item.orimap, miniMaps, view, 2);
                }
            });

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(w, h);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w, h);
            morePic1.setLayoutParams(layoutParams1);
            morePic2.setLayoutParams(layoutParams1);
            morePic3.setLayoutParams(layoutParams2);

            RequestOptions options = new RequestOptions().centerCrop().override(w, h);
            // Only the first three thumbnails are ever loaded, however many URLs the post has.
            glide.load(mini[0]).apply(options).into((morePic1));
            glide.load(mini[1]).apply(options).into((morePic2));
            glide.load(mini[2]).apply(options).into((morePic3));

            TextView picNum = helper.getView(R.id.picNum);
            // With exactly three pictures the badge is hidden. Otherwise it shows the count not
            // displayed, so five URLs give "+2", and it takes the third picture's size.
            if (mini.length==3){
                picNum.setVisibility(View.GONE);
            }else {
                picNum.setVisibility(View.VISIBLE);
                picNum.setText("+"+(mini.length-3));
                picNum.setLayoutParams(layoutParams2);

            }

            doublePicView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.GONE);
            morePicView.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Does nothing unless there are both originals and thumbnails. The originals in orimap are
     * split on the same ';' separator, and position selects which image opens first. The tapped
     * view is animated into the viewer through the shared element named "photoView".
     */
    private void openPhotoView(String orimap, String[] miniMaps, View view, int position) {
        if (!TextUtils.isEmpty(orimap)&&miniMaps!=null){
            Intent intent = new Intent(getContext(), PhotoViewActivity.class);
            intent.putExtra("miniimgs", miniMaps);
            String[] split = orimap.split(";");

            intent.putExtra("imgs", split);
            intent.putExtra("selected", position);
            ActivityCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(OthersDemoActivity.this, view, "photoView").toBundle());
        }
    }
}
