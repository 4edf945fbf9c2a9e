/*
 * Hosts an activity screen with a two-page tab pager of UserStarsFragment lists, a horizontal
 * strip of starred users loaded from the server, three group entry buttons and an unread badge.
 * onCreate binds the views first, then links the tabs to the pager, then fills in data, so every
 * later step can rely on the view fields. The stored token decides whether the not-logged-in panel
 * shows, and EventBus login or user-info events check it again and start the messaging login. That
 * login first needs storage permissions; a grant for request code 7 retries it, and group-message
 * events or a resume recount the badge from GroupLocal.
 */
package com.calrefen.ci101.home.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MiMsgManager;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.data.GroupLocal;
import com.calrefen.ci101.home.view.adapter.StartUserAdapter;
import com.calrefen.ci101.home.view.group.CreateGroupActivity;
import com.calrefen.ci101.home.view.group.GroupMsgActivity;
import com.calrefen.ci101.home.view.group.SearchGroupActivity;
import com.calrefen.ci101.users.bean.StarUser;
import com.calrefen.ci101.users.view.UserStarsFragment;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeUserStarsFragment extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Pager pages in tab order; MyPagerAdapter.getItem indexes this array when it is called, so
     * its length and order must match tabs.
     */
    private Fragment[] fragments;
    String[] tabs = {"朋友动态", "圈子朋友"};
    private TabLayout tabLayout;

    private LinearLayout myGroup, createGroup, addGroup;
    private ViewPager viewPager;
    private View showdata;
    private RelativeLayout nodata;
    private TextView text2;
    private RecyclerView recyclerView;
    private TextView unreadPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initView fills the view fields that initTab, initData and setUnread all
        // dereference, so calling any of them first would throw a NullPointerException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeuserstars_fragment);
        // Subscribing here lets Event react on the main thread to login, user-info and new
        // group-message broadcasts.
        EventBus.getDefault().register(this);
        initView();
        initTab();
        initData();
        setTitle("我的圈子");
        setUnread();
        defalut();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage m) {
        // After a login or profile change, an empty token brings back the not-logged-in panel;
        // otherwise the messaging login starts and the panel hides.
        if (m.MessageType == EventConstant.LOGIN || m.MessageType == EventConstant.USERINFOR) {
            if (TextUtils.isEmpty(ContextUtil.getToken()))
                nodata.setVisibility(View.VISIBLE);
            else {
                loginMsg();
                nodata.setVisibility(View.GONE);
            }
        } else if (m.MessageType == EventConstant.NEWGROUPMSG) {
            // A new group message only needs the badge recounted, not the lists reloaded.
            setUnread();
        }
    }

    /**
     * Request code shared by loginMsg and onPermissionsGranted, so a grant for this request
     * retries the messaging login.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_LOGIN = 7;

    private void setUnread() {
        // The badge is a plain dot: any count above zero, e.g. 3, shows it and 0 hides it; the
        // count itself is not written to the view here.
        int unread = new GroupLocal().getUnread();
        if (unread > 0)
            unreadPoint.setVisibility(View.VISIBLE);
        else unreadPoint.setVisibility(View.GONE);
    }

    private void loginMsg() {
        String[] per = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Messaging login runs only once both storage permissions are held; otherwise the request
        // goes out with code 7 and onPermissionsGranted calls back into this method.
        if (EasyPermissions.hasPermissions(getContext(), per))
            MiMsgManager.getInstance().login();
        else
            EasyPermissions.requestPermissions(getContext(), "接收消息需要读取文件权限", REQUEST_EXTERNAL_STORAGE_LOGIN, per);
    }

    private void initData() {
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // The first tab gets UserStarsFragment.newInstance(2) and the second newInstance(1),
        // matching the order of the tabs array.
        fragments = new Fragment[]{UserStarsFragment.newInstance(2), UserStarsFragment.newInstance(1)};
        // Same token check as Event, so the not-logged-in panel is right even before any login
        // event arrives.
        if (TextUtils.isEmpty(ContextUtil.getToken()))
            nodata.setVisibility(View.VISIBLE);
        else
            nodata.setVisibility(View.GONE);

        LinearLayoutManager ll = new LinearLayoutManager(getContext());
        // Horizontal, so the starred users scroll as a single row.
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(ll);

        final StartUserAdapter StartUserAdapter = new StartUserAdapter(getContext());

        StartUserAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each strip item is a StarUser; its authentication type and id decide which
                // profile screen other opens.
                StarUser item = (StarUser) adapter.getItem(position);
                other(item.isAuthen, item.id);
            }
        });

        recyclerView.setAdapter(StartUserAdapter);

        View foot = getLayoutInflater().inflate(R.layout.star_null, null, false);
        StartUserAdapter.addFooterView(foot);
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        new ContentRemote().getHStartUser(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult m) {
                List<StarUser> list = null;

                if (m.suc) {
                    Gson gson = new Gson();
                    // Round-trips the loosely typed result through JSON so Gson can rebuild it as
                    // a typed List<StarUser>; on failure list stays null and setRefresh receives
                    // null.
                    list = gson.fromJson(gson.toJson(m.result), new TypeToken<List<StarUser>>() {
                    }.getType());
                }

                // This screen has no refresh layout, so null is passed in its place.
                setRefresh(list, null, StartUserAdapter);
                return false;
            }
        });

    }


    // Authenticated accounts other than type "2" open the official profile page
    private void other(String type, long id) {
        Intent intent = new Intent();
        intent.putExtra("userid", "" + id);
        // Worked cases: type "1" opens OfficialInforActivity, while null, "" or "2" open
        // OthersUserActivity; the long id travels as a String extra, so 42 becomes "42".
        if (!TextUtils.isEmpty(type) && !type.equals("2"))
            intent.setClass(getContext(), OfficialInforActivity.class);
        else
            intent.setClass(getContext(), OthersUserActivity.class);
        startActivity(intent);
    }

    private void initTab() {
        for (int i = 0; i < tabs.length; i++) {
            TabLayout.Tab mTab = tabLayout.newTab().setText(tabs[i]);
            tabLayout.addTab(mTab);
        }
        // Once linked with setupWithViewPager, the tab set follows the pager adapter's
        // getPageTitle, which reads the same tabs array.
        tabLayout.getTabAt(0).select();
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        showdata = findViewById(R.id.showdata);
        nodata = findViewById(R.id.nodata);

        text2 = findViewById(R.id.text2);
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogin();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        myGroup = findViewById(R.id.myGroup);
        createGroup = findViewById(R.id.createGroup);
        addGroup = findViewById(R.id.addGroup);

        // All three group entries share this activity's onClick, which dispatches on view id.
        myGroup.setOnClickListener(this);
        createGroup.setOnClickListener(this);
        addGroup.setOnClickListener(this);

        unreadPoint = findViewById(R.id.unreadPoint);
    }

    @Override
    public void onClick(View v) {

        // Each entry follows one rule: a logged-in user goes straight to its group screen;
        // otherwise a short prompt shows and the login screen opens instead.
        switch (v.getId()) {
            case R.id.myGroup:
                if (isLogin())
                    startActivity(new Intent(ContextUtil.getInstance(), GroupMsgActivity.class));
                else {
                    shortMsg("请先登录");
                    openLogin();
                }
                break;
            case R.id.createGroup:
                if (isLogin())
                    startActivity(new Intent(ContextUtil.getInstance(), CreateGroupActivity.class));
                else {
                    shortMsg("请先登录");
                    openLogin();
                }
                break;
            case R.id.addGroup:
                if (isLogin())
                    startActivity(new Intent(ContextUtil.getInstance(), SearchGroupActivity.class));
                else {
                    shortMsg("请先登录");
                    openLogin();
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recounting on every resume keeps the badge in step with unread changes made while
        // another screen was in front.
        setUnread();
    }

    /**
     * Adapts the two arrays to the pager: getCount comes from tabs, so tabs and fragments must
     * stay the same length or getItem will index past the end of fragments.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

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

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the messaging-login request is retried; grants for other codes are ignored here.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_LOGIN)
            loginMsg();
    }

    /**
     * A denial leaves messaging logged out with no prompt; the login is tried again on the next
     * login or user-info event.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
