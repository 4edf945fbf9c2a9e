/*
 * Activity that shows the content channels of one category, chosen by the "type" intent extra, as
 * an image tab strip over a pager. Labels cached under "label" plus the type are shown first; then
 * a labelType request with the same type always runs, and a successful reply rebuilds the tabs
 * through setLabels and refreshes the cache. A failed request retries up to a few times every 3
 * seconds when tabs are already shown, and otherwise shows a dialog whose cancel button closes the
 * activity. The labels field, the type and the mFragments cache are shared with the inner pager
 * adapter.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.NoAnimationViewPager;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.users.view.ShareAppActivity;
import com.calrefen.ci101.util.ACache;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.ImgTabPageIndicator;
import com.calrefen.ci101.widget.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeLabelActivity extends BaseActivity {

    /**
     * Caches page fragments by position so each is built once, across every setLabels rebuild.
     */
    private HashMap<Integer,Fragment> mFragments =new HashMap<>();
    private ViewPager viewPager;
    private MyPagerAdapter pageAdapter;
    private ImgTabPageIndicator indicator;
    private LinearLayout indicatorView;
    private LinearLayout share, call;
    private List<Label> labels;
    private ACache mCache;
    /**
     * Counts delayed retries; retries stop once it passes 3.
     */
    private int reConnect =0;
    /**
     * Read once from the intent; it suffixes the cache key, is sent as the request parameter, and
     * is compared in getItem with type.equals, so it must be non-null by the time pages are built.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_label);
        mCache = ACache.get(getContext());
        type = getIntent().getStringExtra("type");
        initView();
        initData();
        getLocalLabel();
        // Runs after setContentView, so the status placeholder view can be found.
        setStatus();
    }

    @Override
    protected void setStatus() {
        int statusBarHeight = Tools.getStatusBarHeight(getContext());
        if (statusBarHeight > 0){
            View status = findViewById(R.id.status);
            if (status != null){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) status.getLayoutParams();
                layoutParams.height = statusBarHeight;
                status.setLayoutParams(layoutParams);
            }
        }
    }

    private void initData() {
        // Below API 23 the status bar gets a dark colour with light icons; from API 23 it is white
        // with dark icons, because dark status bar icons are only available from that level.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            ImmersionBar.with(this).statusBarColor(R.color.color_353535).statusBarDarkFont(false).init();
        } else {
            ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ShareAppActivity.class));
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ContactActivity.class));
            }
        });

        // The action bar's left image closes the activity.
        findViewById(R.id.actionbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getLocalLabel() {
        // The cache is kept per category; for example type "3" reads and writes the key "label3".
        String label = mCache.getAsString("label"+type);
        if (!TextUtils.isEmpty(label)){
            Gson gson = new Gson();
            labels = gson.fromJson(label, new TypeToken<List<Label>>() {
            }.getType());
            if (labels !=null){
                setLabels(labels);
            }
        }
        getLabel();
    }

    private void getLabel() {
        Map<String,String> map = new HashMap<>();
        map.put("type",type);
        new ContentRemote().labelType(map,new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                // The result is re-serialised and parsed as List<Label>; the same JSON string is
                // what gets cached.
                if (jsonResult.suc){

                    Gson gson = new Gson();
                    String json = gson.toJson(jsonResult.result);
                    labels = gson.fromJson(json, new TypeToken<List<Label>>() {
                    }.getType());
                    setLabels(labels);
                    mCache.put("label"+type,json);
                }else{
                    // No labels yet shows the dialog; with labels on screen, a failure retries
                    // after 3 s while reConnect is at most 3, so at most 4 retries over about 12
                    // s, after which failures are ignored and the existing tabs stay.
                    if (labels ==null){
                        getLabelErrDialog();
                    }else if (reConnect <=3){
                        Handler handler =new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the retry if the activity is closing or already destroyed.
                                if (isFinishing() || isDestroyed()) return;
                                reConnect++;
                                getLabel();
                            }
                        },3000);
                    }
                }
                return false;
            }
        });
    }

    private void getLabelErrDialog() {
        // A dialog needs a live window, so nothing is shown once the activity is finishing or
        // destroyed.
        if (getContext() == null || getContext().isFinishing() || getContext().isDestroyed()){
            return;
        }
        final MessageDialog build = new MessageDialog.Buider().setTitle("提示").setMessage("频道加载失败！").setRightBtnStr("重试").setLeftBtnStr("取消").build(getContext());
        build.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int which) {
                build.cancel();
                if (which ==MessageDialog.right){
                    getLabel();
                }else{
                    // Cancel closes the activity, since a failed fetch with no labels leaves
                    // nothing to show.
                    finish();
                }
            }
        });
        build.show();
    }


    private void initView() {
        indicatorView = (LinearLayout)findViewById(R.id.indicatorView);
        // The view is a NoAnimationViewPager but is kept through the plain ViewPager type.
        viewPager =(NoAnimationViewPager) findViewById(R.id.viewPager);
        share = (LinearLayout)findViewById(R.id.share);
        call = (LinearLayout)findViewById(R.id.call);

    }

    public void setLabels(List<Label> labels){
        // A late network reply can arrive after the activity has ended; then it finishes instead
        // of touching views.
        if (getContext() == null ||getContext().isDestroyed() || getContext().isFinishing()){
            finish();
            return;
        }
        indicatorView.removeAllViews();
        this.labels =labels;
        pageAdapter =new MyPagerAdapter(getSupportFragmentManager());
        indicator = new ImgTabPageIndicator(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        indicator.setLayoutParams(params);

        indicatorView.addView(indicator);
        indicator.tabItemList =labels;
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
        indicator.scrollTo(0,0);
        // Starts on the first page without animation and scrolls the tab strip to match.
        viewPager.setCurrentItem(0,false);
        indicator.scrollToChild(0,0);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                viewPager.setCurrentItem(i,false);
                indicator.scrollToChild(i,0);
                // Every page change stops all videos, including a fullscreen one.
                JZVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    public class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page kinds: for category "3" every page is a ContentFragment of kind 6; otherwise
            // the kind is label.type parsed as an int, or 0 when empty. For example, a label type
            // of "4" gives newInstance(4, label, 2). A non-numeric label type makes
            // Integer.parseInt throw NumberFormatException.
            Fragment fragment = mFragments.get(position);
            if (fragment == null){
                Label label = labels.get(position);
                if (type.equals("3")){
                    fragment = ContentFragment.newInstance(6,label,2);
                }else{
                    fragment = ContentFragment.newInstance(!TextUtils.isEmpty(label.type)?Integer.parseInt(label.type):0,label,2);
                }
                mFragments.put(position,fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position).getLabelName();
        }
    }
}
