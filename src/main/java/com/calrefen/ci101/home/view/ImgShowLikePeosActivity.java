/*
 * Lists the users who liked one item, with paging and a per-row friend toggle. onCreate reads the
 * item id and a type string from the Intent, and both go into every getLike request. An automatic
 * refresh loads the first page from start "0"; each load-more uses the id of the last row as the
 * next start, 20 rows at a time. Tapping a row or its avatar opens that user's profile, and the
 * row button adds or removes the user as a friend through AccountRemote, then patches the row's
 * local state so no reload is needed.
 */
package com.calrefen.ci101.home.view;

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
import com.calrefen.ci101.home.bean.home.Like;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImgShowLikePeosActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Id of the liked item, sent as shareId; 0 when the Intent carries no "id" extra.
     */
    private long id;
    /**
     * Sent unchanged as the request's type parameter; null if the extra is absent.
     */
    private String type;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    /**
     * Shared Glide manager for the row avatars in MyAdapter.convert.
     */
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_show_like_peos);
        id = getIntent().getLongExtra("id", 0);
        type = getIntent().getStringExtra("type");
        initView();
        initData();
        glide = Glide.with(this);
        setTitle("赞过的人");
        defalut();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // position indexes the adapter's data, so starUser is the same object the row was
                // bound from, and edits to it show up on rebind.
                final Like starUser = (Like) adapter.getData().get(position);

                if (view.getId() == R.id.starBtn) {
                    final String token = ContextUtil.getToken();
                    // Without a token the toggle only shows a prompt and opens the login screen.
                    if (TextUtils.isEmpty(token)) {
                        shortErrMsg("请先登录");
                        openLogin();
                        return;
                    }

                    Map<String, String> map = new HashMap<>();
                    map.put("token", token);
                    map.put("userId", starUser.userid + "");
                    // islike "0" means not yet a friend, so the tap adds; any other value cancels.
                    if (starUser.islike.equals("0")) {
                        new AccountRemote().addStar(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult m) {
                                // On code "10000" the row is patched locally: likenum "5" becomes
                                // "6" and islike becomes "1"; likenum must parse as an integer or
                                // parseInt throws.
                                if (m.code.equals("10000")) {
                                    starUser.islike = "1";
                                    starUser.likenum = (Integer.parseInt(starUser.likenum) + 1) + "";
                                    // Rebinds only this row, with the item as payload, so the
                                    // button style and follower count refresh without reloading
                                    // the list.
                                    adapter.notifyItemChanged(position, starUser);
                                } else if (m.code.equals(JsonResult.noLogin)) {
                                    shortErrMsg("登录过期,请重新登录");
                                    openLogin();
                                } else shortErrMsg("加朋友失败");
                                return false;
                            }
                        });

                    } else {
                        new AccountRemote().cancelStar(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult m) {
                                if (m.code.equals("10000")) {
                                    starUser.islike = "0";
                                    // Mirror of the add path: "6" drops back to "5" and the button
                                    // returns to its unfollowed look.
                                    starUser.likenum = (Integer.parseInt(starUser.likenum) - 1) + "";
                                    adapter.notifyItemChanged(position, starUser);
                                } else if (m.code.equals(JsonResult.noLogin)) {
                                    shortErrMsg("登录过期,请重新登录");
                                    openLogin();
                                } else shortErrMsg("失败");
                                return false;
                            }
                        });
                    }
                } else if (view.getId() == R.id.head) {
                    // The avatar opens the same profile screen as tapping the whole row.
                    other(starUser.isAuthen, starUser.userid);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Like item = (Like) adapter.getData().get(position);
                other(item.isAuthen,item.userid);
            }
        });
    }

    // Authenticated accounts other than type "2" open the official profile page
    private void other(String type, long id) {
        Intent intent = new Intent();
        intent.putExtra("userid", id + "");
        // Worked cases: "1" opens OfficialInforActivity; null, "" or "2" open OthersUserActivity.
        if (!TextUtils.isEmpty(type) && !type.equals("2"))
            intent.setClass(getContext(), OfficialInforActivity.class);
        else
            intent.setClass(getContext(), OthersUserActivity.class);
        startActivity(intent);
    }

    private void initData() {
        // Triggers the refresh that the listener below turns into getData("0").
        refreshLayout.autoRefresh();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                List<Like> data = adapter.getData();
                // With no rows there is no cursor, so nothing is requested.
                if (data == null || data.size() <= 0) return;
                // Cursor paging: if the last row has id 153, the next request starts from "153".
                getData(data.get(data.size() - 1).id + "");
            }
        });
    }

    /**
     * The parameter id is the page start and shadows the field, which is why the share id is read
     * as this.id below.
     */
    private void getData(final String id) {
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("start", id);
        map.put("count", "20");
        map.put("type", type);
        map.put("shareId", this.id + "");
        new ContentRemote().getLike(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult m) {
                List<Like> list = null;

                if (m.suc) {
                    Gson g = new Gson();
                    list = g.fromJson(g.toJson(m.result), new TypeToken<List<Like>>() {
                    }.getType());
                }
                // The server's empty-result code becomes an empty list, so the list helpers get an
                // empty list rather than the null left by a failed call.
                if (m.code.equals(JsonResult.nullResult))
                    list = new ArrayList<>();

                // The start value picks the helper: "0" goes to setRefresh with an empty-state
                // text, and any other start goes to setMore.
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
     * Binds one Like per row using seach_fragment_user, starting with no data until the first page
     * arrives.
     */
    private class MyAdapter extends BaseQuickAdapter<Like, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.seach_fragment_user, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, Like item) {
            helper.setText(R.id.name, item.getUserName());
            helper.setText(R.id.star, "粉丝 " + item.likenum);

            final Button starBtn = helper.getView(R.id.starBtn);
            // Registers starBtn for child clicks so taps reach the listener set in initView.
            helper.addOnClickListener(R.id.starBtn);


            // The user's own row hides the button, so nobody can friend themselves from this list.
            if (isSelf(item.userid))
                helper.setVisible(R.id.starBtn, false);
            else {
                helper.setVisible(R.id.starBtn, true);
                // The button style mirrors islike: "0" shows the normal add style, and anything
                // else shows the selected friend style.
                if (item.islike.equals("0")) {
                    starBtn.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
                    starBtn.setTextColor(getResources().getColor(R.color.dd0213));
                    starBtn.setText("+朋友");
                } else {
                    starBtn.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
                    starBtn.setTextColor(getResources().getColor(R.color.b2b2b2));
                    starBtn.setText("朋友");
                }
            }

            // The vip mark shows only when Tools.isAuthen accepts the row's isAuthen value.
            if (Tools.isAuthen(item.isAuthen))
                helper.setVisible(R.id.vip, true);
            else
                helper.setVisible(R.id.vip, false);

            ImageView head = helper.getView(R.id.head);
            // Avatars load at 50dp square, cropped to a circle, with no_img shown on load error.
            glide.load(item.userhead).apply(new RequestOptions().override(Tools.dip2px(50), Tools.dip2px(50))
                    .transform(new GlideCircleTransform()).error(R.drawable.no_img)).into(head);
        }
    }
}
