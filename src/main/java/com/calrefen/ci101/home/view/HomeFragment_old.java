/*
 * Home screen fragment that turns a list of channel labels into a tab strip above a ViewPager of
 * content pages. On creation it shows labels cached under the key "label" at once, then always
 * asks ContentRemote for fresh ones; a successful reply rebuilds the tabs through setLabels and
 * overwrites the cache. A failed reply retries every 3 seconds while labels are already on screen,
 * or shows a retry dialog when there are none. The labels field and the mFragments map are shared
 * state read by the inner pager adapter. An EventBus subscription lets a home-button event reset
 * the pager to its default page.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.rank.view.RankFragment;
import com.calrefen.ci101.search.view.SearchActivity;
import com.calrefen.ci101.shop.ShopMainActivity;
import com.calrefen.ci101.users.view.ShareAppActivity;
import com.calrefen.ci101.util.ACache;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.TabPageIndicator;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment_old extends BaseFragment {

    private View view;
    /**
     * Caches each page fragment by position so getItem builds a page only once; setLabels does not
     * clear it, so a position keeps the fragment made for whatever label first occupied it.
     */
    private HashMap<Integer,Fragment> mFragments =new HashMap<>();
    private ViewPager viewPager;
    private MyPagerAdapter pageAdapter;
    private TabPageIndicator indicator;
    /**
     * Stays null until the cache or the network supplies a list; getLabel checks for null to
     * choose between the error dialog and a silent retry.
     */
    private List<Label> labels;
    private RequestManager glide;
    private LinearLayout indicatorView;
    private LinearLayout share,rank;
    private View search;
    private ACache mCache;
    /**
     * Counts delayed retries after failed fetches; it only grows, and once it passes 100 a failure
     * shows the dialog instead of retrying.
     */
    private int reConnect =0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        glide = Glide.with(this);
        mCache = ACache.get(getContext());
        EventBus.getDefault().register(this);
        // The view lookups must come before initData, which attaches listeners to them, and before
        // getLocalLabel, whose setLabels call uses viewPager and indicatorView.
        setStatus(view);
        initView();
        initData();
        getLocalLabel();
        return view;
    }

    private void initData() {
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getNotNullContext(), ShareAppActivity.class));
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getNotNullContext(), SearchActivity.class));
           }
        });
        rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), RankFragment.class));
            }
        });
    }

    /**
     * Cached labels give an immediate tab strip, but the network fetch runs whether or not the
     * cache hit, so the tabs may be built twice.
     */
    private void getLocalLabel() {
        String label = mCache.getAsString("label");
        if (!TextUtils.isEmpty(label)){
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson yields Label
            // objects rather than generic maps.
            labels = gson.fromJson(label, new TypeToken<List<Label>>() {
            }.getType());
            if (labels !=null){
                setLabels(labels);
            }
        }
        getLabel();
    }

    private void getLabel() {
        new ContentRemote().getLabel(new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                if (jsonResult.suc){

                    Gson gson = new Gson();
                    // The result is serialised back to JSON and parsed as List<Label> to convert
                    // it; that same JSON string is what gets cached, so the cache reads back
                    // through the same conversion.
                    String json = gson.toJson(jsonResult.result);
                    labels = gson.fromJson(json, new TypeToken<List<Label>>() {
                    }.getType());
                    setLabels(labels);
                    mCache.put("label",json);
                }else{
                    // Three outcomes: no labels yet shows the dialog; labels on screen and
                    // reConnect at or below 100 retries after 3 s; otherwise the dialog. With
                    // cached labels, retries are scheduled at counts 0 through 100, so 101
                    // retries, about 303 s, run before the dialog appears.
                    if (labels ==null){
                        getLabelErrDialog();
                    }else if (reConnect <=100){
                        Handler handler =new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the retry once the fragment's view is gone, so no request
                                // or UI work happens after the screen is torn down.
                                if (getView() == null) return;
                                reConnect++;
                                getLabel();
                            }
                        },3000);
                    } else  {
                        getLabelErrDialog();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds a two-button dialog; either button dismisses it and only the right button starts
     * another fetch, with no limit on manual retries.
     */
    private void getLabelErrDialog() {
        final MessageDialog build = new MessageDialog.Buider().setTitle("提示").setMessage("频道加载失败！").setRightBtnStr("重试").setLeftBtnStr("取消").build(getContext());
        build.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int which) {
                build.cancel();
                if (which ==MessageDialog.right){
                    getLabel();
                }
            }
        });
        build.show();
    }

    /**
     * Acts only on a CLICKHOME event whose flag is true, and only after setLabels has created the
     * indicator; it jumps to page 1 without animation and scrolls the tab strip back to its start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        if (event.MessageType == EventConstant.CLICKHOME && event.aBoolean && indicator != null){
            viewPager.setCurrentItem(1,false);
            indicator.scrollTo(0,0);
        }
    }

    private void initView() {
        viewPager =(ViewPager)view.findViewById(R.id.viewPager);
        // Keeps up to 10 pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(10);
        search = view.findViewById(R.id.search);
        View tabLayout = view.findViewById(R.id.tabLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        // The tab bar height is a sixth of the screen width minus 50 dp, plus 17 dp, using integer
        // division; for example with a width of 1080 px, 50 dp = 150 px and 17 dp = 51 px, (1080 -
        // 150) / 6 = 155, giving 206 px.
        layoutParams.height = (Tools.getWidth() - Tools.dip2px(50))/6 + Tools.dip2px(17);
        tabLayout.setLayoutParams(layoutParams);
        share = (LinearLayout)view.findViewById(R.id.share);
        search = (LinearLayout)view.findViewById(R.id.search);
        rank = (LinearLayout)view.findViewById(R.id.rank);
        indicatorView = (LinearLayout)view.findViewById(R.id.indicatorView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the tab strip from scratch on each call: the old indicator is removed and a new
     * adapter and indicator are created, since this runs once for cached labels and again for
     * fresh ones.
     */
    public void setLabels(List<Label> labels){
        LoadingDialog.cancle();
        indicatorView.removeAllViews();
        this.labels =labels;
        // Uses the child fragment manager so the page fragments are owned by this fragment.
        pageAdapter =new MyPagerAdapter(getChildFragmentManager());
        indicator = new TabPageIndicator(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        indicator.setLayoutParams(params);

        indicatorView.addView(indicator);
        indicator.tabItemList =labels;
        viewPager.setAdapter(pageAdapter);
        indicator.setViewPager(viewPager);
        indicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME);
        indicator.setUnderlineHeight(Tools.dip2px(8));
        indicator.setUnderlineColor(Color.parseColor("#092c5b"));
        indicator.setIndicatorColor(Color.parseColor("#ff0000"));
        indicator.setIndicatorHeight(Tools.dip2px(8));
        indicator.setTextColorSelected(Color.parseColor("#ffffff"));
        indicator.setTextColor(Color.parseColor("#ffffff"));
        indicator.setTextSize(Tools.sp2px(18));
        indicator.scrollTo(0,0);
        // Page 1, not 0, is the default page; the home event and the shop tab both return here
        // too.
        viewPager.setCurrentItem(1);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // tab 5 opens the shop instead of showing a page
                if (i ==5 ){
                    // Snaps back to page 1 before starting the shop activity, so tab 5's own page
                    // is never left showing.
                    viewPager.setCurrentItem(1,false);
                    indicator.scrollTo(0,0);
                    Intent intent = new Intent(getNotNullContext(), ShopMainActivity.class);
                    intent.putExtra("stype","1");
                    startActivity(intent);
                }else{
                    viewPager.setCurrentItem(i,false);
                    indicator.scrollToChild(i,0);
                }
                // Any other playing video is released whenever the page changes.
                JZVideoPlayer currentJzvd = JZVideoPlayerManager.getCurrentJzvd();
                // keep a fullscreen player (screen 2) running
                if ( currentJzvd !=null && currentJzvd.currentScreen != 2) {
                    JZVideoPlayer.releaseAllVideos();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * Serves pages from the current labels field, so that list must be non-null whenever the
     * adapter is attached, which setLabels ensures. getItem picks the page type by label id: -2
     * gives a LabelFragment, -1 an empty placeholder Fragment, and any other id a ContentFragment
     * built with the page position and the label.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mFragments.get(position);
            if (fragment == null){
                Label label = labels.get(position);
               if(label.id==-2){
                   fragment = new LabelFragment();
               }else if (label.id !=-1){
                   fragment = ContentFragment.newInstance(position,label,2);
               }else{
                   fragment = new Fragment();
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
            return labels.get(position).labelName;
        }
    }


}
