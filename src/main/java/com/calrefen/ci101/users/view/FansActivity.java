/*
 * Lists the current user's fans in a pull-to-refresh, paged RecyclerView and lets the user follow
 * or unfollow each fan or open their profile. initData starts the first refresh. A refresh asks
 * for the page from start "0", and load-more asks from the id of the last loaded fan; both go
 * through getData, which parses the reply into StarUser objects and passes them to setRefresh or
 * setMore. Follow toggles change the clicked StarUser in place and redraw only that row, so the
 * list matches the server without reloading.
 */
package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.users.bean.StarUser;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    /**
     * Created in onCreate before initView, because the adapter's convert uses it for every avatar
     * load; Glide.with(this) ties its requests to this activity's lifecycle.
     */
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        glide = Glide.with(this);
        initView();
        setTitle("我的粉丝");
        initData();
        defalut();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // starUser is final so that the async callbacks below can update this same list
                // object after the request returns.
                final StarUser starUser = (StarUser) adapter.getData().get(position);
                if (view.getId() == R.id.starBtn) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", new SharedPreferencesUtil().getToken());
                    map.put("userId", starUser.id + "");
                    // islike "0" means not yet followed, so this branch sends addStar; any other
                    // value sends cancelStar with the same token and userId map.
                    if (starUser.islike.equals("0")) {
                        new AccountRemote().addStar(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult result) {
                                if (result.code.equals("10000")) {//加朋友成功
                                    starUser.islike = "1";
                                    // likesnum is kept as a string, so it is parsed, adjusted and
                                    // turned back into text, e.g. "12" becomes "13".
                                    starUser.likesnum = Integer.parseInt(starUser.likesnum) + 1 + "";
                                    // Passing starUser as the payload rebinds only this row, so
                                    // convert redraws the button and the fan count from the
                                    // updated fields.
                                    adapter.notifyItemChanged(position, starUser);
                                } else if (result.code.equals(JsonResult.noLogin)) {
                                    shortErrMsg("登录过期,请重新登录");
                                    FansActivity.this.openLogin();
                                } else {
                                    shortErrMsg("加朋友失败");
                                }
                                return false;
                            }
                        });
                    } else {//解除好友
                        new AccountRemote().cancelStar(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult result) {
                                if (result.code.equals("10000")) {
                                    starUser.islike = "0";
                                    // Mirrors the add branch: "13" becomes "12" and islike goes
                                    // back to "0", so the next tap on this row follows again.
                                    starUser.likesnum = Integer.parseInt(starUser.likesnum) - 1 + "";
                                    adapter.notifyItemChanged(position, starUser);
                                } else if (result.code.equals(JsonResult.noLogin)) {
                                    shortErrMsg("登录过期,请重新登录");
                                    FansActivity.this.openLogin();
                                } else {
                                    shortErrMsg("失败");
                                }
                                return false;
                            }
                        });
                    }
                } else if (view.getId() == R.id.head) {
                    other(starUser.isAuthen, starUser.id);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StarUser starUser = (StarUser) adapter.getData().get(position);
                other(starUser.isAuthen, starUser.id);
            }
        });
    }

    /**
     * A non-empty isAuthen other than "2" opens OfficialInforActivity, while null, empty or "2"
     * opens OthersUserActivity; e.g. "1" goes to the official page. The id travels as a string
     * under "userid" in both cases.
     */
    private void other(String isAuthen, long id) {
        Intent intent = new Intent();
        intent.putExtra("userid", id + "");
        if (!TextUtils.isEmpty(isAuthen) && !isAuthen.equals("2")) {
            intent.setClass(getContext(), OfficialInforActivity.class);
        } else {
            intent.setClass(getContext(), OthersUserActivity.class);
        }
        startActivity(intent);
    }


    private void initData() {
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                List<StarUser> data = adapter.getData();//上拉加载时刷新最后一个数据后面的
                // With an empty list no request is made, because there is no last id to page from.
                if (data != null && data.size() > 0) {
                    getData(data.get(data.size() - 1).id + "");
                }
            }
        });
    }


    /**
     * id is both the paging cursor and the mode flag: "0" is a fresh first page handed to
     * setRefresh with the empty text "没有粉丝"; any other value is the last fan id, and its page goes
     * to setMore. Each request asks for up to 20 fans.
     */
    private void getData(final String id) {
        Map<String, String> map = new HashMap<>();
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("start", id);
        map.put("count", "20");
        new AccountRemote().getFans(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                List<StarUser> list = null;
                if (result.suc) {
                    Gson gson = new Gson();
                    // result.result comes back as a generic parsed object, so it is written back
                    // to JSON and read again with a TypeToken to get a typed List<StarUser>.
                    String s = gson.toJson(result.result);
                     list = gson.fromJson(s, new TypeToken<List<StarUser>>() {
                    }.getType());
                }
                // A nullResult code sets an empty list, so "no data" reaches setRefresh or setMore
                // differently from a failure, where list stays null.
                if (result.code.equals(JsonResult.nullResult)) {
                    list = new ArrayList<>();
                }
                if (id.equals("0")) {
                    setRefresh(list, refreshLayout, adapter, "没有粉丝");
                } else {
                    setMore(list, refreshLayout, adapter);
                }
                return false;
            }
        });
    }


    /**
     * Binds each StarUser to a seach_fragment_user row; it starts with no data, and getData
     * supplies the rows.
     */
    private class MyAdapter extends BaseQuickAdapter<StarUser, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.seach_fragment_user, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, StarUser item) {
            helper.setText(R.id.name, item.getUserName());
            helper.setText(R.id.star, "粉丝 " + item.likesnum);
            Button view = helper.getView(R.id.starBtn);
            // Registering starBtn here routes its taps to the OnItemChildClickListener in initView
            // instead of the whole-row click.
            helper.addOnClickListener(R.id.starBtn);
            // The button is restyled in both branches on every bind because recycled rows would
            // otherwise keep the previous item's look.
            if (item.islike.equals("0")) {
                view.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
                view.setTextColor(getResources().getColor(R.color.dd0213));
                view.setText("+朋友");
            } else {
                view.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
                view.setTextColor(getResources().getColor(R.color.b2b2b2));
                view.setText("朋友");
            }


            // The vip badge is also set in both cases, for the same recycling reason.
            if (Tools.isAuthen(item.isAuthen)) {
                helper.setVisible(R.id.vip, true);
            } else {
                helper.setVisible(R.id.vip, false);
            }
            ImageView view1 = helper.getView(R.id.head);
            // Avatars are requested at 50dp square and cropped to a circle; the override keeps the
            // decoded bitmaps at that size.
            glide.load(item.userHead).apply(new RequestOptions().override(Tools.dip2px(50), Tools.dip2px(50)).
                    transform(new GlideCircleTransform())).into(view1);

        }
    }
}
