/*
 * Shows the user's orders in five tabs, each page an OrderFragment created with a status code.
 * tabs and fragments share one order, so tabs[i] titles fragments[i].
 */
package com.calrefen.ci101.shop.user;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;

public class UserOrderActivity extends BaseActivity {

    private String[] tabs = new String[]{"全部", "待付款", "待收货", "待评价", "售后"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Fragment fragments[];
    /**
     * Status codes passed to OrderFragment.newInstance for the filtered tabs; the first tab uses
     * 0.
     */
    public static final int daifukuan =4;
    public static final int daishouhuo =2;
    public static final int daipingjia=3;
    public static final int shouhou=7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);
        // initData must run before initView, because the pager adapter set up there reads
        // fragments.
        initData();
        initView();
        setTitle("我的订单");
        super.defalut();
    }
    private void initData() {
        fragments = new Fragment[]{OrderFragment.newInstance(0),
                OrderFragment.newInstance(daifukuan),
                OrderFragment.newInstance(daishouhuo),
                OrderFragment.newInstance(daipingjia),
                OrderFragment.newInstance(shouhou)};
    }
    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Opens on the first tab.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();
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
            // The page count comes from tabs, so fragments must stay the same length.
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }
}
