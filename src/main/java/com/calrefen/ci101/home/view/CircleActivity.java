/*
 * Shows one circle's page for the Label passed in the intent extra "data": the circle is fetched
 * from the server by label id, then the header, banner, member avatars and a two-tab pager
 * (content and chat) are filled from it. Joining takes two steps: join() asks MiMsgManager to add
 * the user to the chat group, and an EventBus ADDTOPICSUC event then leads joinLocal() to call the
 * server's addGroup. Leaving calls quitGroup on the server first and then MiMsgManager.outGroup.
 * The circle is kept in a public static field that each fetch replaces and onDestroy clears.
 * getData does the first load and builds the pager; regetData only refreshes the views and posts
 * TOPICCHANGE.
 */
package com.calrefen.ci101.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.MainActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MiMsgManager;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.home.bean.group.GroupMember;
import com.calrefen.ci101.home.bean.home.Circle;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.data.CircleRemote;
import com.calrefen.ci101.home.data.GroupRemote;
import com.calrefen.ci101.shop.GoodsDetailActivity;
import com.calrefen.ci101.shop.ShopActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.MessageDialog;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleActivity extends BaseActivity {

    private Banner banner;

    private ImageView head;

    private TextView name,hint,masterName;

    private TextView add;

    private FlexboxLayout flexbox;

    private RequestManager glide;

    private LinearLayout more, likePeo;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Holds the two pager pages, index 0 for content and index 1 for chat; initData fills it, and
     * the adapter rebuilds any null entry on demand.
     */
    private Fragment[] fragments;

    /**
     * The length of this array sets the pager's page count, so its order must match the positions
     * handled in MyPagerAdapter.getItem.
     */
    private String[] tabs = { "内容", "聊天" };

    /**
     * Read from the "data" extra; its id keys every fetch and its labelName forms the title, so it
     * must be non-null before getData runs.
     */
    private Label label;

    private AppBarLayout appbarlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);


        // After registration, Event() receives messages on the main thread.
        EventBus.getDefault().register(this);

        label = (Label) getIntent().getSerializableExtra("data");
        glide =Glide.with(this);

        initView();
        // initView must run first because the fetch callback writes to the views it looks up.
        getData();

        super.defalut();
    }

    /**
     * Shared through the static field: getData and regetData overwrite it, the tab fragments are
     * built from its topicId, and onDestroy sets it back to null.
     */
    public static  Circle circle;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message){

        // Outcome of the chat-group join that join() started: success goes on to the server join,
        // and failure closes the loading dialog that join() opened.
        if (message.MessageType == EventConstant.ADDTOPICSUC){
            if (message.aBoolean){
                joinLocal();
            }else {
                closeLoadingDialog();
                shortErrMsg("加入失败");
            }
        }else if (message.MessageType == EventConstant.ADDTOPIC){
            if (message.aBoolean)
                join();
        }else if (message.MessageType == EventConstant.USERINFOR){
            if (message.aBoolean)
                regetData();
        }
    }
    /**
     * Returns early when isjoin is already "1". Otherwise it sets isjoin to "1" before the request
     * is sent, so a repeated success event does not send a second addGroup.
     */
    private void joinLocal(){
        if ("1".equals(circle.isjoin)){
            return;
        }
        Map<String ,String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("gid", "" + circle.id);
        circle.isjoin = "1";
        new GroupRemote().addGroup(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult json) {
                // When the activity is no longer alive, nothing is shown and no refetch happens.
                if (isLife()){
                    closeLoadingDialog();
                    if (json.suc){
                        shortMsg("加入成功");
                    }else {
                        // Server code 10022 gets its own message; other failures either send the
                        // user to log in or show a generic failure.
                        if (json.code.equals("10022")){
                            shortErrMsg("该圈子人数已满");
                        }else {
                            if (json.isLogin()){
                                shortErrMsg("请先登录");
                                openLogin();
                            }else {
                                shortErrMsg("加入失败");
                            }
                        }
                    }
                    // Refetches on success and on failure alike, so the optimistic isjoin = "1" is
                    // replaced by whatever the server reports.
                    regetData();
                }
                return false;
            }
        });
    }



    /**
     * First load. A failed request and a null parse both show the same dialog: the right button
     * calls getData again and the left button closes the activity.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("labelId", label.id + "");
        map.put("token", ContextUtil.getToken());
        new CircleRemote().labelGroup(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult json) {
                if (json.suc) {
                    // json.result arrives as a generic object, so it is turned back into JSON and
                    // parsed again as a Circle.
                    Gson gson = new Gson();
                    String s = gson.toJson(json.result);
                    circle = gson.fromJson(s, Circle.class);
                    if (circle == null) {
                        showChooseDialog("获取圈子信息失败", "关闭", "重试", new MessageDialog.onMessageDialogButtonClick() {
                            @Override
                            public void onClick(int index) {
                                if (index == MessageDialog.right) {
                                    getData();
                                } else {
                                    finish();
                                }
                            }
                        });
                    } else {
                        // initData comes before setData because the chat fragment it creates needs
                        // circle.topicId.
                        initData();
                        setData();
                        if (circle.listbanner != null) setBanner(circle.listbanner);
                        if (circle.listuser != null) setLikePeo(circle.listuser);
                    }
                } else {
                    showChooseDialog("获取圈子信息失败", "关闭", "重试", new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int index) {
                            if (index == MessageDialog.right) {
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
     * Refresh after a join, a leave or a user change. Unlike getData it does not rebuild the
     * pager. It posts TOPICCHANGE so that other subscribers can reload, and its retry button calls
     * regetData again.
     */
    private void regetData() {
        Map<String, String> map = new HashMap<>();
        map.put("labelId", label.id + "");
        map.put("token", ContextUtil.getToken());
        new CircleRemote().labelGroup(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult json) {
                if (json.suc) {
                    Gson gson = new Gson();
                    String s = gson.toJson(json.result);
                    circle = gson.fromJson(s, Circle.class);

                    if (circle != null) {
                        EventBus.getDefault().post(new EventMessage(EventConstant.TOPICCHANGE,true));
                        setData();
                        if (circle.listuser != null) setLikePeo(circle.listuser);
                        if (circle.listbanner != null) setBanner(circle.listbanner);
                    }
                } else {
                    showChooseDialog("获取圈子信息失败", "关闭", "重试", new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int index) {
                            if (index == MessageDialog.right) {
                                regetData();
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

    private void setData() {
        // For example, msgnum 12 and usernum 5 produce "12条动态 | 5名圈友".
        hint.setText(circle.msgnum + "条动态 | " + circle.usernum + "名圈友");
        masterName.setText("@圈主："+circle.username);
        setTitle("圈子·" + label.labelName);
        name.setText("圈子·" + label.labelName);
        // The avatar is loaded at 44 dp square with corners rounded by 4.
        glide.load(circle.grouphead)
                .apply(new RequestOptions().override(Tools.dip2px(44),Tools.dip2px(44))
                        .transform(new CornersTransform(4)))
                .into(head);
        setAdd();
        // A fresh listener replaces the old one on every refresh. It reads the static circle when
        // clicked, so it always acts on the most recently fetched state.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (circle != null){
                    // An empty isjoin means the membership state is unknown, so the tap does
                    // nothing.
                    if (TextUtils.isEmpty(circle.isjoin))return;

                    if (circle.isjoin.equals("1")) { // 已加入

                        showChooseDialog("确定退出该圈子吗?退出后将无法收到消息","退出","取消",new MessageDialog.onMessageDialogButtonClick() {
                            @Override
                            public void onClick(int index) {
                                // Left is the first button label passed to showChooseDialog, here
                                // the quit option, so only that choice leaves the circle.
                                if (index == MessageDialog.left)
                                    outGroup();
                            }
                        });

                    } else { // 未加入
                        join();
                    }
                }

            }
        });
    }

    private void setAdd() {
        // Only "1" gets the grey joined style; every other value gets the white-on-colour join
        // button.
        if (circle.isjoin.equals("1")) { // 已加入
            add.setText("已加入");
            add.setTextColor(getResources().getColor(R.color.color_999999));
            add.setBackgroundResource(R.drawable.stroke_999999_4dp);
        } else { // 未加入
            add.setText("加入圈子");
            add.setTextColor(Color.WHITE);
            add.setBackgroundResource(R.drawable.topcolor_4dp);
        }
    }

    // 退出圈子
    private void outGroup(){
        Map<String,String> parmas = new HashMap<>();
        parmas.put("gid",circle.id + "");
        parmas.put("token",ContextUtil.getToken());
        new GroupRemote().quitGroup(parmas, new MyObserver() {
            @Override
            public boolean onPost(JsonResult json) {
                if (json.suc){
                    MiMsgManager.getInstance().outGroup(circle.topicId,circle.id);
                    regetData();
                }else {
                    shortErrMsg("请稍候重试");
                }
                return false;
            }
        });

    }

    // 加入圈子
    private void join(){
        // Users who are not logged in are sent to the login screen, and the join does not start.
        if (!isLogin()){
            openLogin();
            return;
        }
        // Runs only when isjoin is exactly "0". The loading dialog stays open until the
        // ADDTOPICSUC event closes it on failure or the joinLocal response closes it.
        if (circle.isjoin.equals("0")){
            showLoadingDialog("正在加入圈子");
            MiMsgManager.getInstance().addGroup(circle.topicId,label.id);
        }
    }

    // 圈友头像，最多 6 个
    private void setLikePeo(final List<GroupMember> list) {

        flexbox.removeAllViews();
        if (list == null || list.size() == 0) {
            likePeo.setVisibility(View.GONE);
        } else {
            likePeo.setVisibility(View.VISIBLE);
            int width = Tools.dip2px(30);
            for (int i = 0; i < 6; i++) {
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(width, width);
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(params);
                if (i >= list.size()) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    // The click handler needs its own copy of the loop index.
                    final int finalI = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            GroupMember groupMember = list.get(finalI);
                            intent.putExtra("userid", groupMember.userid + "");
                            // An empty isAuthen or the value "2" opens the ordinary user profile;
                            // any other value opens the official profile.
                            if (TextUtils.isEmpty(groupMember.isAuthen) || groupMember.isAuthen.equals("2")) {
                                intent.setClass(getContext(), OthersUserActivity.class);
                            } else {
                                intent.setClass(getContext(), OfficialInforActivity.class);
                            }
                            startActivity(intent);
                        }
                    });
                    RequestOptions options = new RequestOptions()
                            .override(width,width)
                            .transform(new GlideCircleTransform())
                            .error(R.drawable.my_icon_user);
                    glide.load(list.get(i).userhead).apply(options).into(imageView);
                }
                flexbox.addView(imageView);

            }
        }

    }

    // 轮播
    private void setBanner(final List<com.calrefen.ci101.shop.bean.Banner> list) {

        // The banner is as wide as the screen and half as tall, so a 1080 px screen gives a height
        // of 540 px.
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
        final int bannerWidth = Tools.getWidth();
        final int bannerHeight = Tools.getWidth() / 2;
        mParams.height = bannerHeight;
        banner.setLayoutParams(mParams);
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR);

        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each path is one element of the list given to setImages, so the cast matches the
                // type that was passed in.
                com.calrefen.ci101.shop.bean.Banner banner = (com.calrefen.ci101.shop.bean.Banner) path;
                RequestOptions options = new RequestOptions()
                        .override(bannerWidth,bannerHeight)
                        .error(R.drawable.no_img)
                        .centerCrop();
                glide.load(banner.address).apply(options).into(imageView);
            }
        });

        banner.setImages(list);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                com.calrefen.ci101.shop.bean.Banner b = list.get(position);
                if (banner == null) return;
                // Type "2" opens a shop, with url parsed as a long id and intro as its name; type
                // "3" opens goods detail with the same kind of id. Any other type opens url in the
                // web view, but only when url is non-empty.
                if (b.type.equals("2")) {// 商家
                    Intent intent = new Intent(getContext(), ShopActivity.class);
                    intent.putExtra("id", Long.parseLong(b.url));
                    intent.putExtra("name", b.intro);
                    intent.putExtra("finish",MainActivity.class);
                    startActivity(intent);
                } else if (b.type.equals("3")) {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", Long.parseLong(b.url));
                    intent.putExtra("finish",MainActivity.class);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(b.url)){
                        Intent intent = new Intent(getContext(), AdWebViewActivity.class);
                        intent.putExtra("url", b.url);
                        startActivity(intent);
                    }
                }

            }
        });
        // 设置轮播时间
        banner.setDelayTime(3000);
        // Called last, after the loader, images, listener and delay are set, so that it uses all
        // of them.
        banner.start();

    }

    /**
     * Builds both pages from the current label and circle.topicId, then links the tabs to the
     * pager.
     */
    private void initData(){
        fragments = new Fragment[]{ContentFragment.newInstance(1,label,2),CircleMessageFragment.newInstance(circle.topicId,"")};
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Selecting a page collapses the app bar with animation, so the tab content gets
                // the full height.
                appbarlayout.setExpanded(false,true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }
    /**
     * true gives the app bar's first child scroll plus exit-until-collapsed flags and applies its
     * layout params again; false sets the flags to 0.
     */
    private void banAppBarScroll(boolean canScroll) {

        // 获取到布局的第一个孩子
        View mChildAt = appbarlayout.getChildAt(0);
        AppBarLayout.LayoutParams mParams = (AppBarLayout.LayoutParams) mChildAt.getLayoutParams();

        if (canScroll) {
            // 让AppbarLayout可以滑动
            mParams.setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            mChildAt.setLayoutParams(mParams);
        } else {
            // 让AppbarLayout不可以滑动
            mParams.setScrollFlags(0);
        }
    }


    private void initView() {
        banner = (Banner) findViewById(R.id.banner);
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        hint = (TextView) findViewById(R.id.hint);
        add = (TextView) findViewById(R.id.add);
        flexbox = (FlexboxLayout) findViewById(R.id.flexbox);
        more = (LinearLayout) findViewById(R.id.more);
        likePeo = (LinearLayout) findViewById(R.id.likePeo);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        appbarlayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        masterName = (TextView) findViewById(R.id.masterName);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static circle so that a later screen does not pick up this one.
        circle = null;
        super.onDestroy();
    }


    /**
     * Provides the two tabs. getItem rebuilds a missing page the same way initData does, and
     * position 1 reads the static circle for its topicId.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments[position] == null){
                if (position == 0){
                    fragments[position] = ContentFragment.newInstance(1, label,2);
                }else {
                    fragments[position] = CircleMessageFragment.newInstance(circle.topicId,"");
                }
            }
            return fragments[position];
        }


        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }


}
