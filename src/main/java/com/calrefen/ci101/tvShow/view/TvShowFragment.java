/*
 * Shows a refreshable, pageable list of video posts, each with a cover, a player that opens
 * fullscreen, view, comment and like counts, and like and share buttons. The presenter fetches
 * pages, refreshing from "0" or loading more after the last item's id, and returns JSON that Gson
 * parses into ListItem lists for BaseFragment's helpers. Like and comment changes arrive later
 * over EventBus, keyed by adapter position, and patch the matching row. The autoRefresh flag
 * decides whether the page reloads itself when it becomes visible.
 */
package com.calrefen.ci101.tvShow.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.tvShow.contract.ShowContract;
import com.calrefen.ci101.tvShow.presenter.ShowPresenter;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.JZMediaIjkplayer;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.ShareDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TvShowFragment extends BaseFragment implements ShowContract.View {

    private View view;
    private RecyclerView recyclerView;
    private Myadapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ShowContract.Presenter presenter;
    private RequestManager glide;
    /**
     * Starts true so the first time the page becomes visible it reloads; cleared only after a
     * refresh parses to a non-null list.
     */
    private boolean autoRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tv_show, container, false);
        // Installs the Ijk media interface before any player in the list is used; onPause installs
        // it again.
        VideoPlayer.setMediaInterface(new JZMediaIjkplayer());
        glide = Glide.with(this);
        presenter = new ShowPresenter(this);
        // Registering the same subscriber twice makes EventBus throw, so registration is skipped
        // when it is already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        return view;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        // The position in message.object must still index the adapter's current data. Counts are
        // stored as strings, so parseInt throws if one is not numeric (an empty comnum counts as
        // zero).
        if (message.MessageType == EventConstant.SHOWLIKE) {
            int position = (int) message.object;
            ListItem listItem = adapter.getItem(position);
            if (listItem == null) {
                return;
            }
            if (message.aBoolean) {
                // Counts are strings, so each change parses, adjusts and writes back, e.g. "12"
                // becomes "13".
                listItem.likenum = (Integer.parseInt(listItem.likenum) + 1) + "";
                listItem.islike = "1";
            } else {
                listItem.likenum = (Integer.parseInt(listItem.likenum) - 1) + "";
                listItem.islike = "0";
            }
            // Passing the item as payload lets the adapter rebind only that row.
            adapter.notifyItemChanged(position, listItem);
        } else if (message.MessageType == EventConstant.TVSHOWADDCOMMENTSUCCESS) {
            int position = (int) message.object;
            ListItem listItem = adapter.getItem(position);
            if (listItem == null) {
                return;
            }
            if (message.aBoolean) {
                listItem.comnum = ((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) + 1) + "";
                adapter.notifyItemChanged(position, listItem);
            }
        }
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Myadapter();
        // Sends the row position along with the item; Event() later treats message positions as
        // indexes into this adapter.
        adapter.setOnItemClickListener((baseQuickAdapter, view1, i) -> {
            Intent intent = new Intent(getContext(), TvShowDetailActivity.class);
            intent.putExtra("data", (ListItem) baseQuickAdapter.getItem(i));
            intent.putExtra("position", i);
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view12, i) -> {
            ListItem item = (ListItem) baseQuickAdapter.getItem(i);
            if (view12.getId() == R.id.like_view) {
                // islike "1" means already liked, so a tap cancels the like; any other value adds
                // one. The row position goes to the presenter with the id.
                if (item.islike.equals("1")) {
                    presenter.cancelLike(item.id + "", i);
                } else {
                    presenter.addlike(item.id + "", i);
                }
            } else if (view12.getId() == R.id.share_view) {
                // The share link carries the item id as its query value; the content doubles as
                // title and text.
                String url = "http://share.example/fstore/share/zf?type=2&ylb=" + item.id;
                ShareDialog shareDialog = new ShareDialog(getContext(), item.content, item.content, item.coverurl, url, 0L);
                shareDialog.showDialog();
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            // "0" asks for the first page and replaces the list.
            getData("0");
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // Loads the page after the last item's id; with an empty list no request is made.
            List<ListItem> data = adapter.getData();
            if (data != null && data.size() > 0)
                getData(data.get(data.size() - 1).id + "");
        });
    }

    @Override
    public void addComentSuccess() {

    }

    @Override
    public void addLikeSuccess(boolean islike) {

    }

    /**
     * Parses the next page and lets the base-class overload append it to the adapter and settle
     * the load-more state.
     */
    @Override
    public void setMore(String result) {
        super.setMore(result);
        List<ListItem> data = new Gson().fromJson(result, new TypeToken<ArrayList<ListItem>>() {
        }.getType());
        setMore(data, refreshLayout, adapter);
    }

    /**
     * A blank body makes Gson return null, which leaves autoRefresh true so the next visibility
     * retries; a parsed list clears it.
     */
    @Override
    public void setRefresh(String result) {
        super.setRefresh(result);
        List<ListItem> data = new Gson().fromJson(result, new TypeToken<ArrayList<ListItem>>() {
        }.getType());

        setRefresh(data, refreshLayout, adapter);
        if (data != null) {
            autoRefresh = false;
        } else {
            autoRefresh = true;
        }
    }

    private void getData(String id) {
        presenter.getShow(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player so nothing keeps playing while the page is hidden.
        VideoPlayer.setMediaInterface(new JZMediaIjkplayer());
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Re-arms the automatic reload for the next time the page is shown.
        autoRefresh = true;
    }

    /**
     * Can be called before onCreateView, so refreshLayout may still be null and the reload is
     * skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && autoRefresh) {
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter and unregisters from EventBus so neither calls into the
        // destroyed fragment.
        presenter.unSubscribe();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds each ListItem to tv_show_item using the fragment's Glide manager and reports like and
     * share taps to the fragment's child click listener.
     */
    private class Myadapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {

        public Myadapter() {
            super(R.layout.tv_show_item, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItem item) {
            View videoplayer = helper.getView(R.id.videoplayer);
            ImageView imageView = helper.getView(R.id.cover);
            // 0.5625 is 9/16, giving a 16:9 player: a width of 1080 gives a height of 607.
            int height = (int) (Tools.getWidth() * 0.5625);
            videoplayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            int viewnum = Integer.parseInt(item.viewnum);
            // Below 10000 the raw string is shown; from 10000 up the count is divided by 10000
            // with integer division and suffixed with 万, so 25000 shows "2.0万" because floor
            // returns a double.
            helper.setText(R.id.viewNum, viewnum >= 10000 ? ((java.lang.Math.floor(viewnum / 10000)) + "万") : "" + item.viewnum);
            videoplayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item's urls in a fullscreen standard player with an empty title.
                    JZVideoPlayerStandard.startFullscreen(TvShowFragment.this.getContext(), JZVideoPlayerStandard.class, item.urls, "");
                }
            });
            // Crops the cover to the same width and 16:9 height as the player.
            RequestOptions options = new RequestOptions().centerCrop().override(Tools.getWidth(), height);
            glide.load(item.coverurl).apply(options).into(imageView);
            helper.setText(R.id.commentNums, "" + item.comnum);
            helper.setText(R.id.likeNums, "" + item.likenum);
            helper.setText(R.id.content, item.content);
            if (item.islike.equals("1")) {
                helper.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_selected);
            } else {
                helper.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_default);
            }
            // Without these registrations, taps on like_view and share_view would not reach the
            // fragment's child click listener.
            helper.addOnClickListener(R.id.like_view);
            helper.addOnClickListener(R.id.share_view);
        }
    }
}
