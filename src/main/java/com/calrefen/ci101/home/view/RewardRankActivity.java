/*
 * Shows two bonus rankings, weekly and all-time, as tabs over a ViewPager. initView attaches the
 * pager adapter, initTab adds and links the tabs, and initData creates the two RewardRankFragment
 * pages with arguments 1 and 2. The adapter reads the fragments array only when the pager builds
 * its pages, after it is filled. A posted task reaches into TabLayout's private fields to size
 * each tab to its text and spread the tabs evenly.
 */
package com.calrefen.ci101.home.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.util.Tools;

import java.lang.reflect.Field;

public class RewardRankActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabs = {"周榜", "总榜"};
    /**
     * Filled by initData; its index matches the tab and page position.
     */
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_rank);
        initView();
        initTab();
        initData();
        setTitle("奖金榜");
        defalut();
    }

    private void initData() {
        fragments = new Fragment[]{RewardRankFragment.newInstance(1), RewardRankFragment.newInstance(2)};
    }

    private void initTab() {
        for (int i = 0; i < tabs.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab().setText(tabs[i]);
            tabLayout.addTab(tab);
        }
        tabLayout.getTabAt(0).select();
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, which come from the
        // same tabs array.
        tabLayout.setupWithViewPager(viewPager);
        // Posted so it runs after the first layout; it reads the private mTabStrip and mTextView
        // fields by reflection, and if they are absent the stack trace is printed and the default
        // tab layout stays.
        tabLayout.post(() -> {
            try {
                Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
                field.setAccessible(true);
                LinearLayout linearLayout = (LinearLayout) field.get(tabLayout);
                int L = Tools.dip2px(16);
                // Margin on each side of each of the two tabs: with L = 16dp = 48px on a 1080px
                // screen, (1080 - 192) / 4 = 222px, leaving 192px for the two texts.
                int margin = (Tools.getWidth() - (L * 2 * 2)) / 4;
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View child = linearLayout.getChildAt(i);
                    Field field1 = child.getClass().getDeclaredField("mTextView");
                    field1.setAccessible(true);
                    TextView mTextView = (TextView) field1.get(child);
                    child.setPadding(0, 0, 0, 0);
                    int width = mTextView.getWidth();
                    // A text not yet laid out reports width 0, so it is measured unconstrained to
                    // get its natural width.
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                    params.width = width;
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    child.setLayoutParams(params);
                    child.invalidate();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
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
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public int getCount() {
            // Fixed at 2, matching the tabs and fragments arrays.
            return 2;
        }
    }
}
