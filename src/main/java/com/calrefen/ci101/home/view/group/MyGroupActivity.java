/*
 * Lists the current user's groups, filtered by the text in the name box, and opens GroupActivity
 * for the group the user taps. getData is the single loader: onCreate calls it after the views and
 * adapter are set up, and pull-to-refresh and the keyboard's search action call it again. It sends
 * the typed name and the token to GroupRemote.getMyAllGroup and passes the parsed list to
 * setRefresh. The EventBus subscription is used only to close the screen on BACKFRIEND.
 */
package com.calrefen.ci101.home.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.calrefen.ci101.home.bean.group.GroupInfor;
import com.calrefen.ci101.home.data.GroupRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGroupActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private EditText name;
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        initView();
        EventBus.getDefault().register(this);
        glide = Glide.with(this);
        setStatus();
        super.defalut();
        setTitle("我的全部圈子");
        // initData needs the views from initView, and getData needs the adapter that initData
        // creates, so this order must be kept.
        initData();
        getData();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        if (eventMessage.MessageType == EventConstant.BACKFRIEND) {
            finish();
        }
    }

    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Load-more is off, so each refresh replaces the whole list through getData.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action reloads; returning true consumes it, while other
                // actions return false and are handled by default.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getData();
                    return true;
                }
                return false;
            }
        });

        // Besides the gid, name and head extras that GroupMsgActivity also sends, this passes the
        // group's topicId.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), GroupActivity.class);
                GroupInfor groupInfor = (GroupInfor) adapter.getItem(position);
                intent.putExtra("gid", groupInfor.id);
                intent.putExtra("name", groupInfor.groupName);
                intent.putExtra("head", groupInfor.groupHead);
                intent.putExtra("topicId", groupInfor.topicId);
                startActivity(intent);
            }
        });

    }


    //初始化视图
    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        name = findViewById(R.id.name);
    }

    /**
     * Shows the loading dialog and sends the current search text together with the token. The
     * dialog is dismissed in onPost before the result is handled.
     */
    private void getData() {
        LoadingDialog.show(getContext());
        String myname = name.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("name", myname);
        map.put("token", ContextUtil.getToken());
        GroupRemote groupRemote = new GroupRemote();
        groupRemote.getMyAllGroup(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                LoadingDialog.cancle();
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    // Serialising the result and parsing it again turns the untyped result field
                    // into a List<GroupInfor>.
                    List<GroupInfor> list = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<GroupInfor>>() {
                    }.getType());
                    setRefresh(list, refreshLayout, adapter, "没有圈子");
                } else {
                    // When suc is false, an empty list is shown, so setRefresh shows the "没有圈子"
                    // state.
                    setRefresh(new ArrayList<GroupInfor>(), refreshLayout, adapter, "没有圈子");
                }
                return false;
            }
        });
    }


    /**
     * Binds one GroupInfor per group_item row, with its name, a 50dp circular avatar and an
     * ownership marker.
     */
    private class MyAdapter extends BaseQuickAdapter<GroupInfor, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.group_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupInfor item) {
            helper.setText(R.id.name, item.groupName);
            ImageView headIma = helper.getView(R.id.head);
            glide.load(item.groupHead).apply(new RequestOptions()
                    .override(Tools.dip2px(50), Tools.dip2px(50))
                    .error(R.drawable.my_icon_user)
                    .transform(new GlideCircleTransform())).into(headIma);
            // Passes true to setGone only when isOwn is exactly "1"; a null, empty or other value
            // passes false.
            if (!TextUtils.isEmpty(item.isOwn) && item.isOwn.equals("1")) {
                helper.setGone(R.id.isOwn, true);
            } else {
                helper.setGone(R.id.isOwn, false);
            }
        }
    }
}
