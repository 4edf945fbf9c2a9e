/*
 * Shows a searchable, paged list of users who can be added to the group whose id arrives in the
 * "gid" intent extra, and adds one user per button tap. getData posts the search text, group id, a
 * start cursor and the session token. A start of 0 replaces the list, and any other start appends
 * to it. The search key, pull-to-refresh and load-more all call getData, while the row button
 * calls addMember, removes the added user from the adapter and broadcasts the user on EventBus.
 * Back navigation, from either the system back or the action bar image, posts a BACKFRIEND event
 * first.
 */
package com.calrefen.ci101.home.view.group;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.home.bean.group.GroupUser;
import com.calrefen.ci101.home.data.GroupRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddGroupMemberActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private EditText name;
    private MyAdapter adapter;
    /**
     * Defaults to 0 when the extra is absent, and is sent as a string with both the list request
     * and the add request.
     */
    private long gid = 0;
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_member);
        // Read before the first getData call so that the initial request already carries the group
        // id.
        gid = getIntent().getLongExtra("gid", 0);
        initView();
        // Created before initData installs the adapter, because the adapter's convert loads every
        // avatar through this manager.
        glide = Glide.with(this);
        initData();
        setTitle("添加成员");
        setStatus();
        // The first load uses start 0, so its response goes through setRefresh and fills the
        // adapter from scratch.
        getData(0);
        setBack("朋友圈");
    }

    private void initData() {
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action reloads from the start with the current text.
                // Returning true consumes it, while other actions return false so default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getData(0);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.actionbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The paging cursor is the id of the last user shown, not an offset: if that
                // user's id is 512, the next request sends start=512. With an empty list no
                // request is made.
                List<GroupUser> groupUsers = adapter.getData();
                if (groupUsers != null && groupUsers.size() > 0) {
                    getData(groupUsers.get(groupUsers.size() - 1).id);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.starBtn) {
                    Map<String, String> map = new HashMap<>();
                    // Captured as final so the async callback can find this exact object later,
                    // since the adapter position may no longer point to it when the response
                    // arrives.
                    final GroupUser temp = (GroupUser) adapter.getItem(position);
                    // Each tap sends exactly one user id.
                    map.put("userids", temp.id + "");
                    map.put("gid", gid + "");
                    new GroupRemote().addMember(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult suc) {
                            if (suc.suc) {
                                shortMsg("添加成功");
                                // The user is looked up again by identity. If a refresh has
                                // already replaced the list, indexOf returns -1 and nothing is
                                // removed.
                                int index = adapter.getData().indexOf(temp);
                                if (index >= 0) {
                                    adapter.remove(index);
                                }
                                // The event carries the added GroupUser, so subscribers receive
                                // the full user, not just its id.
                                EventMessage eventMessage = new EventMessage(EventConstant.ADDMEMBERSUC, true, temp);
                                EventBus.getDefault().post(eventMessage);
                            } else {
                                // 10022: the group is full
                                if (suc.code.equals("10022")) {
                                    shortMsg("圈子人数已满,添加失败");
                                } else {
                                    shortMsg("添加失败,稍后再试");
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Posted before super.onBackPressed, so the event is sent before the activity begins
        // finishing.
        EventBus.getDefault().post(new EventMessage(EventConstant.BACKFRIEND, true));
        super.onBackPressed();
    }

    private void getData(final long start) {
        Map<String, String> map = new HashMap<>();
        // This local shadows the EditText field, which is why the field is reached through
        // this.name.
        String name = this.name.getText().toString();
        map.put("start", start + "");
        // Page size is fixed at 20 users per request.
        map.put("count", 20 + "");
        map.put("name", name);
        map.put("gid", gid + "");
        map.put("token", ContextUtil.getToken());
        new GroupRemote().getFridend(map, new MyObserverString() {
            @Override
            public boolean onPost(String s) {
                Map<String, String> map = new JsonUtils().jsonToMap(s);
                // The response is first parsed into a string map, and only the "result" entry is
                // then bound by Gson to a list of GroupUser.
                if (map.get("code").equals("10000")) {
                    List<GroupUser> temp = new Gson().fromJson(map.get("result"), new TypeToken<List<GroupUser>>() {
                    }.getType());
                    // The same start value chooses between replacing the list, with a message for
                    // an empty result, and appending a page.
                    if (start == 0) {
                        setRefresh(temp, refreshLayout, adapter, "没有未加入该圈子的朋友");
                    } else {
                        setMore(temp, refreshLayout, adapter);
                    }
                } else if (map.get("code").equals(JsonResult.noLogin)) {
                    shortMsg("请先登录");
                    finish();
                } else {
                    // For any other code, null is passed to the same helpers, keeping the
                    // start-based choice between the refresh path and the load-more path.
                    if (start == 0) {
                        setRefresh(null, refreshLayout, adapter);
                    } else {
                        setMore(null, refreshLayout, adapter);
                    }
                }
                return false;
            }
        });
    }

    private void initView() {
        name = findViewById(R.id.name);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    private class MyAdapter extends BaseQuickAdapter<GroupUser, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.group_member);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupUser item) {
            helper.setText(R.id.name, item.userName);
            // Registers starBtn as a child-click view, so taps reach the onItemChildClick
            // listener, which checks the same id.
            helper.addOnClickListener(R.id.starBtn);
            ImageView headView = helper.getView(R.id.head);
            // The avatar is sized to 50dp square and cropped to a circle, and falls back to the
            // default user icon if loading fails.
            glide.load(item.userHead).apply(new RequestOptions().error(R.drawable.my_icon_user)
                    .override(Tools.dip2px(50), Tools.dip2px(50)).transform(new GlideCircleTransform())).into(headView);
            // BaseQuickAdapter's setGone takes the visible state, so the badge shows only when
            // isAuthen equals "1" and is gone for any other value.
            if (item.isAuthen.equals("1")) {
                helper.setGone(R.id.vip, true);
            } else {
                helper.setGone(R.id.vip, false);
            }
            // Shows the fan count after a fixed label prefix.
            helper.setText(R.id.star, "粉丝 " + item.likesnum);
        }
    }
}
