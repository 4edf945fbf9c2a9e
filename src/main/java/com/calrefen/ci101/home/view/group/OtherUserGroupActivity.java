/*
 * Shows the groups belonging to another user and lets the viewer open or join one. onCreate reads
 * that user's id, name and avatar from the intent, builds the list, then calls getData. getData
 * asks GroupRemote.findByuserGroup for the user's groups and passes the decoded list to the
 * overridden setRefresh2, which shows the list, an empty view with a direct-message button, or an
 * error view. Tapping a row opens GroupActivity at once if the group reports the viewer as joined.
 * Otherwise a confirmation dialog comes first, then an addGroup request; on success the group
 * opens and this screen finishes.
 */
package com.calrefen.ci101.home.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherUserGroupActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private RequestManager glide;
    private long userid;
    private String username;
    private String head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_group);
        // A missing extra leaves userid at 0, and that 0 is then sent as the "userid" request
        // value and used as the direct-message target.
        userid = getIntent().getLongExtra("userid", 0);
        username = getIntent().getStringExtra("username");
        head = getIntent().getStringExtra("head");
        // The title is the raw "username" extra, so it is null if the extra was not passed.
        setTitle(username);
        glide = Glide.with(this);
        initView();
        // initView must run before getData, because getData's callback uses refreshLayout and
        // adapter.
        defalut();
        getData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupInfor item = (GroupInfor) adapter.getItem(position);
                // The joined flag picks the path: joined groups open at once, and any other group
                // needs confirmation and a successful server join first.
                if (item.isjoin()) {
                    Intent intent = new Intent(getContext(), GroupActivity.class);
                    // Both branches pass the same three extras (gid, name, head) to GroupActivity,
                    // so a change to one launch should be made in both.
                    intent.putExtra("gid", item.id);
                    intent.putExtra("name", item.groupName);
                    intent.putExtra("head", item.groupHead);
                    startActivity(intent);
                } else {
                    final MessageDialog messageDialog = new MessageDialog.Buider()
                            .setMessage("是否确定加入该群？")
                            .setRightBtnStr("确定")
                            .setLeftBtnStr("取消")
                            .build(getContext());
                    messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int pos) {
                            // The dialog is closed before the button is checked, so the left
                            // button only dismisses it and only the right button ("确定") sends the
                            // join request.
                            messageDialog.cancel();
                            if (pos == MessageDialog.right) {
                                Map<String, String> map = new HashMap<>();
                                map.put("token", ContextUtil.getToken());
                                map.put("gid", item.id + "");
                                new GroupRemote().addGroup(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        if (jsonResult.suc) {
                                            Intent intent = new Intent(getContext(), GroupActivity.class);
                                            intent.putExtra("gid", item.id);
                                            intent.putExtra("name", item.groupName);
                                            intent.putExtra("head", item.groupHead);
                                            startActivity(intent);
                                            // Finishing after the launch removes this list from
                                            // the back stack, so leaving the joined group does not
                                            // come back here.
                                            finish();
                                        } else {
                                            // Code "10022" is checked before the login state, so a
                                            // full group reports as full even when the login check
                                            // would also match.
                                            if (jsonResult.code.equals("10022")) {
                                                shortErrMsg("该圈子人数已满");
                                            } else {
                                                if (jsonResult.isLogin()) {
                                                    shortErrMsg("请先登录");
                                                    openLogin();
                                                } else {
                                                    shortErrMsg("加入失败");
                                                }
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                    });
                    messageDialog.show();
                }
            }
        });
    }

    private void getData() {
        // The loading dialog is cancelled at the start of onPost, so both the success and failure
        // paths close it.
        LoadingDialog.show(getContext());
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("userid", userid + "");
        new GroupRemote().findByuserGroup(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                LoadingDialog.cancle();
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<GroupInfor>>() {
                    }.getType();
                    // The untyped result is serialised back to JSON and parsed again with a
                    // TypeToken, which turns it into a typed List<GroupInfor>; the anonymous
                    // subclass keeps the element type available at runtime.
                    List<GroupInfor> groupInfors = gson.fromJson(gson.toJson(jsonResult.result), type);
                    setRefresh2(groupInfors, refreshLayout, adapter, "对方暂时还没有创建圈子", "私信他", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), UserMessageDetailActivity.class);
                            MessageList messageList = new MessageList();
                            messageList.setTname(username);
                            // toid and id are both set to the other user's id; the name and avatar
                            // come from the same intent extras as the title.
                            messageList.toid = userid;
                            messageList.id = userid;
                            messageList.setThead(head);
                            intent.putExtra("data", messageList);
                            startActivity(intent);
                        }
                    }, R.drawable.circle_none);
                } else {
                    // On failure an empty list is passed, not null, so the screen shows the "no
                    // groups" view with its message button instead of setRefresh2's retry error
                    // view.
                    setRefresh2(new ArrayList<GroupInfor>(), refreshLayout, adapter, "对方暂时还没有创建圈子", "私信他", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), UserMessageDetailActivity.class);
                            MessageList messageList = new MessageList();
                            messageList.setTname(username);
                            messageList.toid = userid;
                            messageList.id = userid;
                            messageList.setThead(head);
                            intent.putExtra("data", messageList);
                            startActivity(intent);
                        }
                    }, R.drawable.circle_none);
                }
                return false;
            }
        });
    }

    /**
     * Binds each group to a group_item row using the activity's shared Glide manager.
     */
    private class MyAdapter extends BaseQuickAdapter<GroupInfor, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.group_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupInfor item) {
            helper.setText(R.id.name, item.groupName);
            ImageView imageView = helper.getView(R.id.head);
            glide.load(item.groupHead).apply(new RequestOptions()
                    .override(Tools.dip2px(50), Tools.dip2px(50))
                    .error(R.drawable.my_icon_user)
                    .transform(new GlideCircleTransform())).into(imageView);
            // With true, BaseQuickAdapter's setGone leaves the label visible, so every row carries
            // "他的圈子".
            helper.setGone(R.id.isOwn, true);
            helper.setText(R.id.isOwn, "他的圈子");
        }
    }

    /**
     * Chooses the display from the result: null means failure, fewer than 20 items means a single
     * final page, and 20 or more means more may follow. For example, 0 items shows the empty view,
     * 5 replaces the data and disables load-more, and 25 replaces the data and keeps load-more on.
     */
    @Override
    public void setRefresh2(List datas, final RefreshLayout refreshLayout, final BaseQuickAdapter adapter, String emptyTx, String btnText, View.OnClickListener listener, int icon) {
        //请求失败
        if (datas == null) {
            //展示加载错误页面
            refreshLayout.finishRefresh(2000, false);
            View errView = getLayoutInflater().inflate(R.layout.view_list_nodata3, null);
            TextView text = errView.findViewById(R.id.text);
            text.setText("加载失败,点击重试");
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry goes through the layout's own refresh, so it does nothing more than
                    // whatever refresh listener is attached.
                    refreshLayout.autoRefresh();
                }
            });
            adapter.setEmptyView(errView);
        } else if (datas.size() < 20) {
            // Old rows are cleared first, so an empty result does not leave the previous list on
            // screen behind the empty view.
            adapter.getData().clear();
            refreshLayout.finishRefresh(0, true);
            if (datas.size() == 0) {//无数据
                // The empty view is inflated from the application context rather than from this
                // activity.
                View view = LayoutInflater.from(ContextUtil.getInstance().getApplicationContext()).inflate(R.layout.view_list_nodata3, null);
                TextView text = view.findViewById(R.id.text);
                if (!TextUtils.isEmpty(emptyTx)) {
                    text.setText(emptyTx);
                }
                // The message button is wired only in this zero-item branch, so it can appear only
                // when the user has no groups.
                view.findViewById(R.id.sendMeassge).setOnClickListener(listener);
                // An icon of 0 keeps the image defined in the layout.
                if (icon != 0) {
                    ImageView imageView = view.findViewById(R.id.icon);
                    imageView.setImageResource(icon);
                }
                adapter.setEmptyView(view);
            } else {
                adapter.setNewData(datas);
            }

            refreshLayout.setNoMoreData(true);//将不会再次触发加载更多事件
        } else {
            // A full page of 20 or more keeps load-more enabled.
            refreshLayout.setNoMoreData(false);
            adapter.getData().clear();
            adapter.setNewData(datas);
            refreshLayout.finishRefresh(0, true);
        }
        // This runs after every branch, including the error one, and the base dialog is closed as
        // well.
        adapter.notifyDataSetChanged();
        closeLoadingDialog();
    }
}
