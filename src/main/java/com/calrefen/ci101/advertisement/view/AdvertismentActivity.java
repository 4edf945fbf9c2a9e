/*
 * Shows a tabbed screen of advertisement categories. onCreate binds the views, requests the
 * category labels from the server, wires the header buttons and the status bar, then waits for the
 * reply. When the reply gives a non-empty label list, initTab builds a pager adapter and an image
 * tab indicator over it; each page's fragment is created on first use from its label and cached by
 * position in mFragments. An empty or unsuccessful reply shows a dialog that either repeats the
 * request or closes the screen, and switching tabs stops all video playback.
 */
package com.calrefen.ci101.advertisement.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.advertisement.data.AdvertiseRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.NoAnimationViewPager;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.view.ContactActivity;
import com.calrefen.ci101.users.view.ShareAppActivity;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.ImgTabPageIndicator;
import com.calrefen.ci101.widget.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertismentActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImgTabPageIndicator indicator;
    private LinearLayout indicatorView;
    /**
     * Fragment cache keyed by pager position; it is only ever added to, so a position keeps the
     * first fragment built for it.
     */
    private HashMap<Integer, Fragment> mFragments = new HashMap<>();
    private RequestManager glide;
    /**
     * Set from the server reply in getData; the adapter reads its size, titles and items from it,
     * so it must hold a list before the adapter is attached.
     */
    private List<Label> labels;
    private MyPagerAdapter pageAdapter;

    private LinearLayout share;
    private LinearLayout call;
    private ImageView add;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisment);
        initView();
        glide = Glide.with(this);
        getData();
        initData();
        setStatus();
        super.defalut();
    }

    @Override
    protected void setStatus() {
        // Sizes the placeholder view with id status to the status bar height so the content starts
        // below the bar; nothing changes when the height is not positive or the view is absent.
        int h = Tools.getStatusBarHeight(getContext());
        if (h > 0) {
            View view = findViewById(R.id.status);
            if (view != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                params.height = h;
                view.setLayoutParams(params);
            }
        }
    }

    private void initTab() {

        // The reply can arrive after the screen has gone away, so it closes instead of touching
        // views.
        if (getContext() == null || getContext().isDestroyed() || getContext().isFinishing()) {
            finish();
            return;
        }
        // Clearing first means a repeated call replaces the indicator rather than stacking a
        // second one.
        indicatorView.removeAllViews();
        labels = this.labels;

        pageAdapter = new MyPagerAdapter(getSupportFragmentManager());
        indicator = new ImgTabPageIndicator(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        indicator.setLayoutParams(params);
        indicatorView.addView(indicator);
        // The indicator gets the same label list the adapter reads, so tabs and pages line up by
        // index.
        indicator.tabItemList = labels;
        viewPager.setAdapter(pageAdapter);
        indicator.setViewPager(viewPager);
        indicator.setIndicatorMode(ImgTabPageIndicator.IndicatorMode.MODE_NOWEIGHT_EXPAND_SAME);
        indicator.setUnderlineHeight(Tools.dip2px(8));
        indicator.setUnderlineColor(Color.parseColor("#213f62"));
        indicator.setIndicatorColor(Color.parseColor("#ff3f00"));
        indicator.setIndicatorHeight(Tools.dip2px(8));
        indicator.setTextColorSelected(Color.parseColor("#dd0213"));
        indicator.setTextColor(Color.parseColor("#4D4D4D"));
        indicator.setTextSize(Tools.sp2px(14));

        // Start on the first page without animation, with the tab strip scrolled back to its
        // start.
        indicator.scrollTo(0, 0);
        viewPager.setCurrentItem(0, false);
        indicator.scrollToChild(0, 0);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Re-select the page without a smooth scroll and keep the chosen tab in view.
                viewPager.setCurrentItem(position, false);
                indicator.scrollToChild(position, 0);
                JZVideoPlayer.releaseAllVideos();//切换到其他页面停止全部视频播放
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "5");
        new AdvertiseRemote().labelType(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                // A reply for a screen that is no longer alive is dropped.
                if (!isLife()) return false;
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    // result is an untyped Object, so it is written back to JSON and parsed again
                    // as a List of Label.
                    labels = gson.fromJson(
                            gson.toJson(jsonResult.result),
                            new TypeToken<List<Label>>() {
                            }.getType()
                    );
                }
                // When suc is false, labels keeps its previous value; for example, a first failing
                // request leaves it null and leads to the dialog.
                if (labels != null && labels.size() > 0) {
                    initTab();
                } else {
                    showChooseDialog("获取分类失败,请稍候重试!", "取消", "重试", new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int button) {
                            // The right button (retry) sends the request again; any other button
                            // closes the screen.
                            if (button == MessageDialog.right) {
                                getData();
                            } else {
                                finish();
                            }
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * Page count and titles come straight from labels; getItem returns the cached fragment for a
     * position, else builds one from the position and its Label and caches it.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = mFragments.get(position);
            if (f == null) {
                f = AdvertiseFragment.newInstance(position, labels.get(position));
                mFragments.put(position, f);
            }
            return f;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position).labelName;
        }
    }

    /**
     * Request code for opening AddAdverActivity; onActivityResult only passes the result on to the
     * superclass.
     */
    private static final int ADD = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        // A dark status bar font needs API 23, so older versions get a dark bar with light text
        // and newer ones a white bar with dark text.
        if(Build.VERSION.SDK_INT<23){//亮色版本要加深状态栏文字颜色
            ImmersionBar.with(this)
                    .statusBarColor(R.color.color_353535)
                    .statusBarDarkFont(false)
                    .init();
        }else{
            ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .init();
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ShareAppActivity.class));
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ContactActivity.class));
            }
        });

        // The back arrow in the action bar closes the screen.
        findViewById(R.id.actionbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {
        indicatorView = (LinearLayout) findViewById(R.id.indicatorView);
        viewPager = (NoAnimationViewPager) findViewById(R.id.viewPager);



        share = (LinearLayout) findViewById(R.id.share);
        call = (LinearLayout) findViewById(R.id.call);
        add = (ImageView) findViewById(R.id.add);
        // The add button opens AddAdverActivity for a result under the ADD request code.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(),AddAdverActivity.class),ADD);
            }
        });
    }

}
