/*
 * Shows a two-page swipeable screen whose tab titles and pages come from the parallel tabs and
 * fragments arrays. onCreate binds the views and attaches the adapter, builds the tabs, then fills
 * the fragments array that the adapter reads whenever the pager asks for a page.
 */
package com.calrefen.ci101.users.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;

public class UserStarsActivity extends BaseActivity  {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    String[] tabs = {"动态", "朋友"};
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_stars);
        initView();
        initTab();
        initData();
        setStatus();
        setTitle("我的朋友");
        super.defalut();
    }

    private void initData() {
        // Order matches tabs: page 0 gets UserStarsFragment argument 2, and page 1 gets argument
        // 1.
        fragments = new Fragment[]{
                UserStarsFragment.newInstance(2),
                UserStarsFragment.newInstance(1)
        };

    }

    private void initTab() {
        for (int i = 0; i < tabs.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab().setText(tabs[i]);
            tabLayout.addTab(tab);
        }
        tabLayout.getTabAt(0).select();
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Reads the array at call time, so initData must have run before the pager requests a
            // page.
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Page count comes from tabs, so fragments must hold at least as many entries or
            // getItem goes out of bounds.
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }
}
