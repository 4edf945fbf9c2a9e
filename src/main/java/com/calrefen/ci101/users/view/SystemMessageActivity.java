package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemMessageActivity extends BaseActivity {

    String[] tabs = {"互动消息", "系统通知"};
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Fragment[] fragments;

    private int type;

    private TextView unreadPoint;
    private TextView unreadPoint2 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);

        initView();
        type=getIntent().getIntExtra("type",0);

        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();

        if (TextUtils.isEmpty(sharedPreferencesUtil.getToken())) {
            shortErrMsg("请先登录");
            openLogin();
            finish();
        } else {
            initView();
            initTab();
            initData();

            setTitle("消息通知");
            setPoint();

            EventBus.getDefault().register(this);
        }

        setStatus();
        defalut();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        if (message.MessageType == EventConstant.NEWUNREAD) {
            setPoint();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        type=getIntent().getIntExtra("type",0);

        setPoint();

        super.onNewIntent(intent);

    }

    public void setPoint() {

        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
        int newUnreadNoti = sharedPreferencesUtil.getNoti();
        int newUnread =  sharedPreferencesUtil.getComment()+sharedPreferencesUtil.getReward()
        +sharedPreferencesUtil.getLike();


        if (newUnreadNoti > 0) {

            unreadPoint2.setVisibility(View.VISIBLE);
        } else {

            unreadPoint2.setVisibility(View.GONE);
        }

        if (newUnread > 0) {

            unreadPoint.setVisibility(View.VISIBLE);
        } else {

            unreadPoint.setVisibility(View.GONE);
        }


    }

    private void initData() {
        fragments = new Fragment[]{
                SystemMessageFragment.newInstance(2,type),
                SystemMessageFragment.newInstance(1,type)
        };
    }

    private void initTab() {
        for (int i = 0; i < tabs.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab()
                    .setText(tabs[i]);
            tabLayout.addTab(tab);
        }
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));



        unreadPoint = (TextView)findViewById(R.id.unreadPoint);
        unreadPoint2 =(TextView)findViewById(R.id.unreadPoint2);

    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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
