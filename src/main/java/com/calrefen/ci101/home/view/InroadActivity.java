/*
 * Shows a fixed list of Inroad users passed in through the Intent's "data" extra, with no network
 * loading, since refresh and load-more are both switched off. Each row shows a name, avatar,
 * content text and follower count; tapping the row opens the user's profile, and its message
 * button opens a chat screen built from the row's user data.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.Inroad;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public class InroadActivity extends BaseActivity {

    /**
     * Rows received from the starting screen; the adapter is built directly on this list.
     */
    private List<Inroad> inroads;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inroad);
        // Unchecked cast of the serialized extra, so the sender must put a List<Inroad> under
        // "data".
        inroads = (List<Inroad>) getIntent().getSerializableExtra("data");
        initView();
        glide = Glide.with(this);
        setStatus();
        setTitle("路上推荐");
        defalut();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MyAdapter(inroads);
        recyclerView.setAdapter(adapter);

        // The layout is kept but both gestures are disabled, since nothing here changes the list
        // after creation.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.sendMeassge) {
                    SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
                    String token = sharedPreferencesUtil.getToken();
                    // Without a stored token, or below without a username, the tap is ignored with
                    // no prompt.
                    if (TextUtils.isEmpty(token))
                        return;

                    Inroad inroad = (Inroad) adapter.getItem(position);
                    if (TextUtils.isEmpty(inroad.getUsername()))
                        return;

                    Intent intent = new Intent(getContext(), UserMessageDetailActivity.class);
                    // The chat screen gets a MessageList built from the row: name and avatar for
                    // display, and the row's userid as both toid and id.
                    MessageList bean = new MessageList();
                    bean.setTname(inroad.getUsername());
                    bean.setThead(inroad.userhead);
                    bean.toid = inroad.userid;
                    bean.id = inroad.userid;
                    intent.putExtra("data", bean);
                    startActivity(intent);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Inroad item = (Inroad) adapter.getItem(position);
                // Row taps open the profile screen that other picks from isAuthen and userid.
                other(item.isAuthen, item.userid);
            }
        });
    }

    // Authenticated accounts other than type "2" open the official profile page
    private void other(String type, long id) {
        Intent intent = new Intent();
        intent.putExtra("userid", id + "");
        // Worked cases: "1" opens OfficialInforActivity; null, "" or "2" open OthersUserActivity;
        // userid 42 is sent as "42".
        if (!TextUtils.isEmpty(type) && !type.equals("2"))
            intent.setClass(getContext(), OfficialInforActivity.class);
        else
            intent.setClass(getContext(), OthersUserActivity.class);
        startActivity(intent);
    }

    public class MyAdapter extends BaseQuickAdapter<Inroad, BaseViewHolder> {

        public MyAdapter(List<Inroad> data) {
            super(R.layout.inroad_row, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Inroad item) {

            helper.setText(R.id.name, item.username);
            ImageView head = helper.getView(R.id.head);
            // Avatars load at 44dp square, cropped to a circle, falling back to my_icon_user on
            // error.
            glide.load(item.userhead).apply(new RequestOptions().error(R.drawable.my_icon_user)
                    .override(Tools.dip2px(44), Tools.dip2px(44))
                    .transform(new GlideCircleTransform())).into(head);
            helper.setText(R.id.content, item.recontent);

            // Registers sendMeassge for child clicks so it reaches the listener set in initView.
            helper.addOnClickListener(R.id.sendMeassge);
            helper.setText(R.id.startNum, "粉丝 " + item.likenum);

        }

    }
}
