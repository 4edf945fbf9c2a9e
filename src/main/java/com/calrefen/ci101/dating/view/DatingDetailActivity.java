/*
 * Shows one dating post with an image banner in a collapsing app bar, a like counter and actions
 * that depend on whether the viewer owns the post. onCreate either takes the post straight from
 * the intent or fetches it by id from the server; both paths then call setData and then setBar,
 * which read the shared `dating` and `binding` fields. Delete, like and unlike requests go through
 * DatingRemote with MyObserver callbacks that update `dating`, refresh the bound views and set the
 * activity result so the caller can refresh its list.
 */
package com.calrefen.ci101.dating.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.databinding.ActivityDatingDetailBinding;
import com.calrefen.ci101.dating.bean.Dating;
import com.calrefen.ci101.dating.data.DatingRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.MessageDialog;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatingDetailActivity extends BaseActivity {


    ActivityDatingDetailBinding binding;

    /**
     * Banner and app bar height in pixels, computed in setData from the first image's size and
     * reused by the banner's image loader as the crop height.
     */
    private int height ;

    private Dating dating ;

    /**
     * How the post reaches this screen: ID means fetch by `id`, DETAIl means a Dating object is in
     * the intent. The intent value falls back to ID when no "type" extra is present.
     */
    private int type = ID ;
    public static final int ID = 1 ;
    public static final int DETAIl = 2 ;

    /**
     * Server id of the post, used only on the ID path; it is 0 when the intent carries no "id"
     * extra.
     */
    private long id ;

    /**
     * Request manager bound to this activity, so the banner's image loads follow the activity's
     * lifecycle.
     */
    private RequestManager glide ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(getContext() ,R.layout.activity_dating_detail);
        type = getIntent().getIntExtra("type" , ID);
        glide = Glide.with(this) ;
        if (type == DETAIl){
            // On the DETAIl path no network call is made: the serialized post under "data" is
            // shown directly, and the title and layout are set up at once.
            dating = (Dating) getIntent().getSerializableExtra("data");
            binding.setDating(dating);
            binding.topTitle.setText(dating.userName);
            setData();
            setBar();
        }else {
            id = getIntent().getLongExtra("id" , 0) ;
            getData();
        }
        // Runs after either branch. On the ID path the post arrives asynchronously, so this call
        // happens before setData and setBar have run.
        super.defalut();
    }

    /**
     * Fetches the post by `id` with the user's token. On success it fills the binding and runs the
     * same setup as the DETAIl path. On failure it shows an error and finishes the activity. The
     * loading dialog is closed in both cases.
     */
    private void getData(){
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + id);
        map.put("token", ContextUtil.getToken());
        new DatingRemote().findByid(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    // The result's declared type is generic, so it is serialized back to JSON and
                    // parsed again as a Dating.
                    dating = gson.fromJson(gson.toJson(jsonResult.result), Dating.class);
                    binding.setDating(dating);
                    binding.topTitle.setText(dating.userName);
                    setData();
                    setBar();
                } else {
                    shortErrMsg("获取失败");
                    finish();
                }
                closeLoadingDialog();
                return false;
            }
        });
    }

    /**
     * Image URLs for the banner, shared by the page counter and the full-screen photo viewer.
     */
    private List<String> bannerImgs ;


    private void setData() {


        // orimap is a semicolon-separated list of URLs: "a.jpg;b.jpg" gives two entries. An empty
        // orimap still gives one empty entry, because splitting "" yields [""].
        bannerImgs = Arrays.asList(dating.orimap.split(";"));

        // banner height follows the aspect ratio of the first image ("w,h;...")
        if (!TextUtils.isEmpty(dating.size)) {
            String[] ss = dating.size.split(";");
            String[] cs = ss[0].split(",");
            int x = Integer.parseInt(cs[0]);
            int y = Integer.parseInt(cs[1]);
            // The division is done in double to avoid truncation. With a width of 1080 and size
            // "800,600;..." this gives 1080 / 800 * 600 = 810. Integer division would give 1 * 600
            // = 600.
            height = (int) ((double) Tools.getWidth() / x * y);
        } else {
            // Without size data the banner is square, one screen width high.
            height = Tools.getWidth();
        }


        // The owner gets the delete button and loses the bottom action bar. Every other viewer
        // gets the bottom bar and no delete button.
        if (isSelf(dating.userId)) {
            binding.bottom.setVisibility(View.GONE);
            binding.del.setVisibility(View.VISIBLE);
            binding.del.setOnClickListener((v) -> {
                MessageDialog messageDialog = new MessageDialog.Buider().setMessage("是否确定删除该条内容，删除后不可恢复?").setTitle("提示").build(getContext());
                // Only the right-hand button deletes. The dialog is cancelled whichever button is
                // pressed.
                messageDialog.setListener((which) -> {
                    if (which == MessageDialog.right) {

                        Map<String, String> parmas = new HashMap<>();
                        if (dating != null) {
                            parmas.put("token", ContextUtil.getToken());
                            parmas.put("id", "" + dating.id);

                            showLoadingDialog();
                            new DatingRemote().deleMarry(parmas, new MyObserver() {
                                @Override
                                public boolean onPost(JsonResult jsonResult) {
                                    if (jsonResult.suc) {
                                        // RESULT_OK is set without data here, unlike setRe, which
                                        // attaches the updated post.
                                        setResult(Activity.RESULT_OK);
                                        shortMsg("删除成功");
                                        finish();
                                    } else {
                                        shortMsg("删除失败");
                                    }
                                    closeLoadingDialog();
                                    return false;
                                }
                            });

                        }

                    }

                    messageDialog.cancel();
                });

                messageDialog.show();
            });
        } else {
            binding.del.setVisibility(View.GONE);
            binding.bottom.setVisibility(View.VISIBLE);
        }

        // Replaces the app bar's layout params so it spans the full width at the computed height.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, height);


        binding.appbarlayout.setLayoutParams(layoutParams);
        // islike "1" marks a post the user has already liked. It chooses between white text on one
        // background and red (0xffdd0213) text on the other. The like callbacks switch between
        // these same two styles.
        if (dating.islike.equals("1")) {
            binding.num.setBackgroundResource(R.drawable.zhaolaoban_huayixuan);
            binding.num.setTextColor(0xffffffff);
        } else {
            binding.num.setBackgroundResource(R.drawable.zhaolaoban_huaweixuan);
            binding.num.setTextColor(0xffdd0213);
        }
        binding.banner.setImages(bannerImgs);
        binding.banner.isAutoPlay(false);
        binding.banner.setBannerStyle(0);

        // displayImage crops each URL to screen width × `height` and falls back to no_img on
        // error. createImageView makes a fixed 560dp-high view on white with CENTER_INSIDE
        // scaling.
        binding.banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                String p = (String) path;
                glide.load(p).apply(new RequestOptions().override(Tools.getWidth(), height).centerCrop()
                        .error(R.drawable.no_img)).into(imageView);
            }

            @Override
            public ImageView createImageView(Context context) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Tools.getWidth(), Tools.dip2px(560));
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                imageView.setBackgroundColor(0xffffffff);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                return imageView;
            }
        });
        binding.banner.start();
        // The counter starts at "1/n". onPageSelected gets a zero-based index, hence i + 1.
        binding.imgNum.setText("1/" + bannerImgs.size());
        binding.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                binding.imgNum.setText((i + 1) + "/" + bannerImgs.size());

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        binding.banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {

                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                // The same URL array is sent as both the thumbnails and the full images, and
                // "selected" is the tapped banner position. The transition name "photoView" pairs
                // the banner with the viewer's shared element.
                intent.putExtra("miniimgs", (Serializable) bannerImgs.toArray());
                intent.putExtra("imgs", (Serializable) bannerImgs.toArray());
                intent.putExtra("selected", i);
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getContext(), binding.banner, "photoView");
                ActivityCompat.startActivity(getContext(), intent, compat.toBundle());

            }
        });


        binding.back.setOnClickListener((v) -> {
            finish();
        });

        // The flower button only ever adds a like (addLike1). The counter button toggles the like
        // (addLike).
        binding.flower.setOnClickListener((v) -> {
            addLike1();
        });

        binding.num.setOnClickListener((v) -> {

            addLike();
        });
        binding.message.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), AddMessageActivity.class);
            // The post id is passed as a String extra, not a long.
            intent.putExtra("id", "" + dating.id);
            startActivity(intent);

        });

        binding.add.setOnClickListener((v)->{

            // Creating a post requires login; otherwise the login screen opens.
            if (isLogin()) {
                Intent intent = new Intent(getContext(), AddDatingActivity.class);
                startActivity(intent);
            }else{
                openLogin();
            }

        });

        binding.phone.setOnClickListener((v)->{
            showToastDialog("联系方式",dating.conmodel);
        } );
    }

    /**
     * Adds a like only once. If islike is already "1" it just shows a message. Otherwise it calls
     * savelike and, on success, updates the local count by parsing the string ("12" becomes "13").
     * notifyChange then refreshes the bound views, and setRe reports the change.
     */
    private void addLike1() {
        if (isLogin()) {

            if (dating.islike.equals("1")) {
                shortMsg("已送花");
            } else {
                showLoadingDialog();
                Map<String, String> map = new HashMap<>();
                map.put("token", ContextUtil.getToken());
                map.put("mId", "" + dating.id);

                new DatingRemote().savelike(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult jsonResult) {
                        if (jsonResult.suc) {
                            int s = Integer.parseInt(dating.likenum) + 1;
                            dating.likenum = "" + s;
                            dating.islike = "1";
                            dating.notifyChange();
                            binding.num.setBackgroundResource(R.drawable.zhaolaoban_huayixuan);
                            binding.num.setTextColor(0xffffffff);
                            setRe();
                        } else {
                            shortErrMsg("请稍后重试");
                        }
                        closeLoadingDialog();
                        return false;
                    }
                });
            }

        } else {
            openLogin();
        }

    }

    /**
     * Toggles the like: cancelLike when islike is "1", savelike otherwise, both with the same
     * token and mId params. On success it adjusts likenum by one and flips islike locally instead
     * of refetching. A login check comes first.
     */
    private void addLike() {
        if (isLogin()) {
            showLoadingDialog();
            Map<String, String> parmas = new HashMap<>();
            parmas.put("token", ContextUtil.getToken());
            parmas.put("mId", "" + dating.id);
            if (dating.islike.equals("1")) {
                new DatingRemote().cancelLike(parmas, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult jsonResult) {
                        if (jsonResult.suc) {
                            // Local decrement, e.g. "5" becomes "4". It assumes likenum holds an
                            // integer string.
                            int i = Integer.parseInt(dating.likenum) - 1;
                            dating.likenum = "" + i;
                            dating.islike = "0";
                            dating.notifyChange();
                            binding.num.setBackgroundResource(R.drawable.zhaolaoban_huaweixuan);
                            binding.num.setTextColor(0xffdd0213);
                            setRe();
                        } else {
                            shortErrMsg("请稍后重试");
                        }
                        closeLoadingDialog();
                        return false;
                    }
                });
            } else {
                new DatingRemote().savelike(parmas, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult jsonResult) {
                        if (jsonResult.suc) {
                            int i = Integer.parseInt(dating.likenum) + 1;
                            dating.likenum = "" + i;
                            dating.islike = "1";
                            dating.notifyChange();
                            binding.num.setBackgroundResource(R.drawable.zhaolaoban_huayixuan);
                            binding.num.setTextColor(0xffffffff);
                            setRe();
                        } else {
                            shortErrMsg("请稍后重试");
                        }
                        closeLoadingDialog();
                        return false;
                    }
                });
            }
        } else {
            openLogin();
        }
    }


    /**
     * Returns the updated post under "data" with RESULT_OK. Each successful like change calls
     * this, so the caller receives the latest state when the screen closes.
     */
    private void setRe() {
        Intent intent = new Intent();
        intent.putExtra("data", dating);
        setResult(Activity.RESULT_OK, intent);
    }

    private void setBar() {
        int barHeight = Tools.getStatusBarHeight(getContext());

        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams();
        // The toolbar is made 44dp plus the status bar height, so its content sits below the
        // status bar.
        layoutParams.height = barHeight + Tools.dip2px(44);
        binding.toolbar.setLayoutParams(layoutParams);

        setStatus();

        // fade the top bar in and the back button background out as the app bar collapses
        binding.appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {


                Drawable drawable = getResources().getDrawable(R.drawable.top_color);
                // f goes from 0 when fully expanded to 1 when fully collapsed. An offset of -300
                // with a total scroll range of 600 gives 0.5. With a drawable alpha of 255 that
                // makes t = 127, and the back button background gets 255 - 127 = 128. The two
                // fades are therefore complementary.
                float f = Math.abs(1f * i) / appBarLayout.getTotalScrollRange();
                int t = (int) (drawable.getAlpha() * f);
                drawable.setAlpha(t);
                binding.CollapsingToolbarLayout.setBackground(drawable);
                binding.top.setAlpha(f);

                // The same faded drawable goes on the collapsing layout and the toolbar, so both
                // fade together. The drawables are loaded again on every offset change.
                binding.toolbar.setBackground(drawable);

                Drawable drawable1 = getResources().getDrawable(R.drawable.goods_back);
                drawable1.setAlpha(255 - t);
                binding.back.setBackground(drawable1);

            }
        });
    }

}
