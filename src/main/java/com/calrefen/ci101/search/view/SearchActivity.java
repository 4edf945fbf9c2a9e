package com.calrefen.ci101.search.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Search box over three SearchFragment pages (0 users, 1 content, 2 goods). The pages keep the
 * history and hot words themselves; this screen posts SEARCH with the words and reads CLICKSEARCH
 * taps on a history or hot tag. Extra "type" picks the first page.
 */
public class SearchActivity extends BaseActivity {
    private final String[] tabs = {"用户", "内容", "商品"};
    private final Fragment[] fragments = new Fragment[tabs.length];
    // Read by SearchFragment.setUserVisibleHint when a page becomes visible.
    public String searchStr;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = SearchFragment.newInstance(i, "");
        }
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // All pages are created up front, so a page never gets a visible hint before its view.
        viewPager.setOffscreenPageLimit(tabs.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
        });
        tabLayout.setupWithViewPager(viewPager);
        int type = getIntent().getIntExtra("type", 0);
        if (type > 0 && type < tabs.length) {
            viewPager.setCurrentItem(type, false);
        }
        input = findViewById(R.id.search);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(input.getText().toString().trim());
                return true;
            }
            return false;
        });
        findViewById(R.id.searchBtn).setOnClickListener(v -> search(input.getText().toString().trim()));
        EventBus.getDefault().register(this);
        defalut();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        if (message.MessageType == EventConstant.CLICKSEARCH && message.object != null) {
            String words = message.object.toString();
            input.setText(words);
            input.setSelection(words.length());
            search(words);
        }
    }

    private void search(String words) {
        if (TextUtils.isEmpty(words)) {
            shortMsg("请输入搜索内容");
            return;
        }
        hideKeyboard();
        searchStr = words;
        // The visible page searches now; the others flag themselves and search when shown.
        EventBus.getDefault().post(new EventMessage(EventConstant.SEARCH, true, searchStr));
    }
}
