/*
 * Searches groups by the text in the name field and lets the user join a result with its row
 * button. getData sends the field text and the token to GroupRemote.searchGroup, then passes the
 * decoded list, or null on failure, to the base class's setRefresh. It runs once at start, on
 * every pull-to-refresh and on the keyboard's search action. A join runs addGroup under a loading
 * dialog and, on success, removes the joined group from the list. Load-more is disabled, so each
 * search replaces the whole list.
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
import com.calrefen.ci101.home.bean.group.GroupInfor;
import com.calrefen.ci101.home.data.GroupRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGroupActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private EditText name;
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group);
        // initView must come before initData, which uses the name, recyclerView and refreshLayout
        // fields. glide is set before getData so that rows can load images when they are bound.
        initView();
        glide = Glide.with(this);
        setStatus();
        defalut();
        setTitle("加入别的圈子");
        initData();
        getData();
    }

    private void initData() {
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Only refresh fills the list, because the search endpoint is called without any page
        // value.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        // Returning true for the search action consumes it. Any other action returns false, so the
        // default handling still runs.
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getData();
                    return true;
                }
                return false;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Only starBtn clicks arrive here, because convert registers that single view id.
                if (view.getId() == R.id.starBtn) {
                    // The item itself is captured, not just its position, so the callback can find
                    // it again after the list changes.
                    final GroupInfor item = (GroupInfor) adapter.getItem(position);
                    Map<String, String> map = new HashMap<>();
                    map.put("token", ContextUtil.getToken());
                    map.put("gid", item.id + "");
                    LoadingDialog.show(getContext());
                    new GroupRemote().addGroup(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            LoadingDialog.cancle();
                            // The loading dialog is closed whatever happens, while the toasts,
                            // login redirect and row removal run only when isLife() returns true.
                            if (isLife()) {
                                if (jsonResult.suc) {
                                    shortMsg("添加成功");
                                    // The list may have changed while the request was pending, so
                                    // the group's current index is looked up again.
                                    int index = adapter.getData().indexOf(item);
                                    if (index >= 0) {
                                        adapter.remove(index);
                                    }
                                } else {
                                    // The error mapping matches the join flow on the other user's
                                    // group screen: full group, then login required, then a
                                    // generic failure.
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
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        // The field text is sent as typed, without trimming, and an empty field sends an empty
        // "name".
        map.put("name", name.getText().toString());
        map.put("token", ContextUtil.getToken());
        new GroupRemote().searchGroup(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<GroupInfor>>() {
                    }.getType();
                    List<GroupInfor> groupInfors = gson.fromJson(gson.toJson(jsonResult.result), type);
                    // "没有数据" is the empty-list text. The failure branch passes null, using the
                    // base setRefresh overload that takes no empty text.
                    setRefresh(groupInfors, refreshLayout, adapter, "没有数据");
                } else {
                    setRefresh(null, refreshLayout, adapter);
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

    /**
     * Binds search_group_item rows: the name, a circular 50 dp avatar, and the join button.
     */
    private class MyAdapter extends BaseQuickAdapter<GroupInfor, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.search_group_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupInfor item) {

            // Registering starBtn here is what routes its clicks to the adapter's child-click
            // listener set in initData.
            helper.addOnClickListener(R.id.starBtn);
            helper.setText(R.id.name, item.groupName);
            ImageView imageView = helper.getView(R.id.head);
            glide.load(item.groupHead).apply(new RequestOptions()
                    .override(Tools.dip2px(50), Tools.dip2px(50))
                    .error(R.drawable.my_icon_user)
                    .transform(new GlideCircleTransform())).into(imageView);
        }
    }
}
