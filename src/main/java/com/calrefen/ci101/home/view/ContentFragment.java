/*
 * Shows a paged, pull-to-refresh feed of mixed content items (posts, ads, rank blocks, topics,
 * group shortcuts, goods) in a RecyclerView. The arguments from newInstance set the feed type, the
 * label and showType. The type picks the layout (a two-column staggered grid for type 2, otherwise
 * a vertical list), the presenter query and some click targets. A refresh asks the presenter for
 * cursor "0", and loading more passes the hotsort of the last plain content item. The presenter
 * answers through setContent, setMoreContent and delShare. Like, star and comment results come
 * back as EventBus events, which patch the row recorded in clickPosition. The first load starts
 * when the fragment first becomes visible after its view is created.
 */
package com.calrefen.ci101.home.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.home.bean.home.ContentAds;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.presenter.ContentPresenter;
import com.calrefen.ci101.home.view.adapter.ContentAdapter;
import com.calrefen.ci101.home.view.group.CreateGroupActivity;
import com.calrefen.ci101.home.view.group.GroupMsgActivity;
import com.calrefen.ci101.home.view.group.SearchGroupActivity;
import com.calrefen.ci101.rank.view.RankFragment;
import com.calrefen.ci101.rank.view.RankHistoryActivity;
import com.calrefen.ci101.shop.GoodsDetailActivity;
import com.calrefen.ci101.shop.ShopActivity;
import com.calrefen.ci101.shop.ShopMainActivity;
import com.calrefen.ci101.tvShow.view.TvShowDetailActivity;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.view.MyShareActivity;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.JZMediaIjkplayer;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.ShareDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View half of ContentContract: the ContentPresenter built in onCreate sends the requests and
 * calls back into setContent, setMoreContent, delShare, empty and getFail, which update the
 * adapter and the refresh layout.
 */
public class ContentFragment extends BaseFragment implements ContentContract.View {

    /**
     * The key strings do not match what they hold: ARG_TYPE carries the feed type, ARG_TYPE2 the
     * serialized Label and ARG_TYPE3 the showType, so newInstance and onCreate must use the same
     * constants.
     */
    private static final String ARG_TYPE = "pos";
    private static final String ARG_TYPE2 = "name";
    private static final String ARG_TYPE3 = "showtype";
    /**
     * Feed type. Values 2, 6, 7, 8, 9 and 10 take special branches in layout, getData, setContent,
     * delShare and the click handlers; every other value takes the default path.
     */
    private int type;
    private int showType;
    private RequestManager glide;
    /**
     * May be null for feeds without a label, but getData reads label.id for type 6 and for the
     * default branch, so those feeds need a non-null label.
     */
    private Label label;
    private ContentContract.Presenter presenter;
    private SmartRefreshLayout refreshLayout;
    private ContentAdapter adapter;

    private RecyclerView recyclerView;
    private View view;
    /**
     * Request code for the image detail screen; onActivityResult refreshes the list only when that
     * screen returns RESULT_OK with this code.
     */
    private static final int OPENIMGDETAIL = 1;

    /**
     * Packs type, showType and label into the arguments bundle, so the values are restored with
     * the fragment; onCreate reads them back with the same keys.
     */
    public static ContentFragment newInstance(int type, Label label, int showType) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_TYPE3, showType);
        args.putSerializable(ARG_TYPE2, label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance or otherwise be given arguments.
        type = getArguments().getInt(ARG_TYPE);
        showType = getArguments().getInt(ARG_TYPE3);
        label = (Label) getArguments().getSerializable(ARG_TYPE2);
        presenter = new ContentPresenter(this);
        // Registered here and unregistered in onDestroy, but Event uses adapter and refreshLayout,
        // which exist only once onCreateView has run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void empty() {
        // Called by the presenter when the requested content no longer exists; shows a toast-style
        // dialog with the deleted-content message.
        showToastDialog("内容已被删除！", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_content, container, false);
        // Glide request manager bound to this fragment's lifecycle.
        glide = Glide.with(this);
        // Sets VideoPlayer's media interface to the Ijk-based implementation before any row can
        // play a video; the setter is static, so it applies to every VideoPlayer.
        VideoPlayer.setMediaInterface(new JZMediaIjkplayer());

        // initView must run first because it fills recyclerView, adapter and refreshLayout from
        // the inflated view that the rest of the fragment uses.
        initView();
        if (type == 2) {
            setSuiyue();
        }
        return view;
    }

    private void setSuiyue() {
        //隧越部分字段
        view.findViewById(R.id.suiyue).setVisibility(View.VISIBLE);
    }

    /**
     * Adapter position of the last like, star, fortune-like or detail tap. LIKE and
     * ADDCOMMENTSUCCESS events patch the item at this index, so a newer tap before the event
     * arrives moves the update to the newer row.
     */
    private int clickPosition;
    /**
     * True until the first setContent and again after onDestroyView; while true, becoming visible
     * triggers an automatic refresh.
     */
    private boolean isFirstToUser = true;

    /**
     * Runs on the main thread and branches on MessageType; only the LIKE, STAR, ADDCOMMENTSUCCESS,
     * USERINFOR, LOGIN and CLICKTHREE types do anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        if (eventMessage.MessageType == EventConstant.LIKE) {
            // With no label every LIKE event is applied. Otherwise the event object's string must
            // equal the label id, e.g. label.id 12 accepts object "12" and ignores "13".
            if (label == null) {
                //个人喜欢和动态 没有标签

            } else if (!eventMessage.object.toString().equals("" + label.id)) {
                return;
            }
            MutiContentItem mutiItenm = adapter.getItem(clickPosition);
            ListItem listItem = mutiItenm.listItem;
            if (listItem != null) {
                if (eventMessage.aBoolean) {
                    // likenum is stored as a string and parsed on every change, e.g. "5" becomes
                    // "6"; a non-numeric value throws NumberFormatException. An event code of
                    // "10007" keeps the count but still marks the item liked.
                    if (!eventMessage.code.equals("10007")) {
                        listItem.likenum = (Integer.parseInt(listItem.likenum) + 1) + "";
                    }
                    listItem.islike = "1";
                } else {
                    // Unlike subtracts one with no lower bound, e.g. "6" becomes "5", and clears
                    // the liked flag.
                    listItem.likenum = (Integer.parseInt(listItem.likenum) - 1) + "";
                    listItem.islike = "0";
                }
                mutiItenm.listItem = listItem;
                // Passing the item as payload lets the adapter run a partial bind for this row.
                adapter.notifyItemChanged(clickPosition, mutiItenm);
            }
        } else if (eventMessage.MessageType == EventConstant.STAR) {
            // The STAR event object is the followed user's id. Every plain content row by that
            // author is updated, so several posts by one user all change their follow state
            // together.
            long toid = Long.parseLong(eventMessage.object.toString());
            List<MutiContentItem> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                MutiContentItem object = data.get(i);
                if (object.getItemType() == MutiContentItem.LISTITEM) {
                    if (object.listItem.userid == toid) {
                        if (eventMessage.aBoolean) {
                            object.listItem.isfans = "1";
                        } else {
                            object.listItem.isfans = "0";
                        }
                        // Data indices are shifted by the adapter's header count to get adapter
                        // positions, e.g. index 3 with one header notifies position 4.
                        adapter.notifyItemChanged(i + adapter.getHeaderLayoutCount(), object);
                    }
                }
            }
        } else if (eventMessage.MessageType == EventConstant.ADDCOMMENTSUCCESS) {
            if (label == null) {
                //个人的没有标签
            } else if (!eventMessage.object.toString().equals("" + label.id)) {
                return;
            }
            MutiContentItem mutiItenm = adapter.getItem(clickPosition);
            ListItem listItem = mutiItenm.listItem;
            if (listItem != null) {
                if (eventMessage.aBoolean) {
                    // An empty comnum counts as 0, so "" becomes "1" and "3" becomes "4"; only a
                    // successful event (aBoolean true) changes the count.
                    listItem.comnum = ((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) + 1) + "";
                    mutiItenm.listItem = listItem;
                    adapter.notifyItemChanged(clickPosition, mutiItenm);
                }

            }
        } else if (eventMessage.MessageType == EventConstant.USERINFOR
                || eventMessage.MessageType == EventConstant.LOGIN) {
            // A change of user info or a login reloads the whole list, because autoRefresh runs
            // onRefresh, which calls getData("0").
            refreshLayout.autoRefresh();
        } else if (eventMessage.MessageType == EventConstant.CLICKTHREE) {
            // Only the type 2 feed reacts: it jumps to the top first so the pull-to-refresh header
            // can show, then refreshes.
            if (type == 2) {
                recyclerView.scrollToPosition(0);

                refreshLayout.autoRefresh();
            }
        }
    }


    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new ContentAdapter(getActivity(), type + "", label, showType);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        if (type == 2) {
            // 10dp converted to pixels. Each cell gets this as top spacing. The left column (span
            // 0) gets the full value on its left and half on its right, and the right column the
            // reverse. At 30px the outer edges get 30px and the gap between columns gets 15 + 15 =
            // 30px.
            final int divider = Tools.dip2px(10.0F);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {
                    // This cast is only valid because the decoration is added in the type 2
                    // branch, where the staggered grid manager is set.
                    int position = ((StaggeredGridLayoutManager.LayoutParams) view
                            .getLayoutParams()).getSpanIndex();
                    outRect.top = divider;
                    if (position == 0) {
                        outRect.left = divider;
                        outRect.right = divider / 2;
                    } else {
                        outRect.right = divider;
                        outRect.left = divider / 2;
                    }
                }
            });
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
            // GAP_HANDLING_NONE keeps the manager from moving items between columns on its own.
            // The idle listener below then recomputes span assignments and item decorations, so
            // the left and right offsets follow any column change.
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView.getLayoutManager()
                                instanceof StaggeredGridLayoutManager) {
                            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                                    .invalidateSpanAssignments();
                            recyclerView.invalidateItemDecorations();
                        }
                    }
                }
            });
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
        }
        // The adapter is attached after the layout manager, and listeners are added after that;
        // each listener only reads the adapter when an event fires.
        recyclerView.setAdapter(adapter);

        // Child-view clicks are dispatched first by the item's type and then by the id of the
        // tapped view; a type with no matching id does nothing.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MutiContentItem item = (MutiContentItem) adapter.getItem(position);
                final ListItem listItem = item.listItem;
                // Empty string for label-less feeds, otherwise the label id as a string; it is
                // passed to every like and follow request from this handler.
                String groupId = label == null ? "" : "" + label.id;
                if (item.getItemType() == MutiContentItem.LISTITEM) {
                    switch (view.getId()) {
                        case R.id.share_view:
                            // Starts as a one-element array so imgUrl[0] exists even with no
                            // images. Type "2" items share their cover url; otherwise urls is
                            // split on ';' and the first entry is used, e.g. "a.jpg;b.jpg" gives
                            // "a.jpg".
                            String imgUrl[] = {""};
                            if (listItem.type.equals("2") || listItem.type.equals("2")) {
                                imgUrl = new String[1];
                                imgUrl[0] = listItem.coverurl;
                            } else if (!TextUtils.isEmpty(listItem.urls)) {
                                imgUrl = listItem.urls.split(";");
                            }
                            String webUrl =
                                    "http://share.example/fstore/share/zf?type=1&item="
                                            + listItem.id;
                            new ShareDialog(getContext(), listItem.getContent(), listItem.content,
                                    imgUrl[0], webUrl, listItem.id).showDialog();
                            break;
                        case R.id.like_view:
                            // The position is recorded before the request so that the later LIKE
                            // event patches this row; islike "0" means not yet liked.
                            clickPosition = position;
                            if (listItem.islike.equals("0")) {
                                presenter.addLike(listItem, groupId, type + "");
                            } else {
                                presenter.cancelLike(listItem, groupId, type + "");
                            }
                            break;
                        case R.id.star:
                            clickPosition = position;
                            // On the signed-in user's own post, the follow button opens the delete
                            // confirmation instead of following.
                            if (ContextUtil.getSignedInUser() != null
                                    && ContextUtil.getSignedInUser().id == listItem.userid) {
                                delete(position, listItem);
                                return;
                            }
                            // isfans "0" sends a follow, any other value an unfollow; the list is
                            // updated later by the STAR event, not here.
                            if (listItem.isfans.equals("0")) {
                                presenter.addStar(listItem.userid + "", groupId);
                            } else {
                                presenter.cancelStar(listItem.userid + "", groupId);
                            }
                            break;
                        case R.id.reward:
                            goReward(listItem);
                            //打赏
                            break;
                        case R.id.sendMeassge:
                            //聊天
                            if (isSelf(listItem.userid)) {//自己
                                showChooseDialog("删除后不可恢复", "取消", "删除",
                                        new MessageDialog.onMessageDialogButtonClick() {
                                            @Override
                                            public void onClick(int status) {
                                                if (status == MessageDialog.right) {
                                                    presenter.delShare(listItem.id + "",
                                                            position);
                                                }
                                            }
                                        });
                                return;
                            }
                            if (presenter.hasToken()) {
                                Intent msgIntent = new Intent(getContext(),
                                        UserMessageDetailActivity.class);
                                MessageList messageList = new MessageList();
                                messageList.setTname(listItem.getUsername());
                                // Both toid and id of the chat target are set to the author's user
                                // id.
                                messageList.toid = listItem.userid;
                                messageList.setThead(listItem.userhead);
                                messageList.id = listItem.userid;
                                msgIntent.putExtra("data", messageList);
                                startActivity(msgIntent);
                            } else {
                                openLogin();
                            }
                            break;
                        case R.id.head:
                            other(listItem.isAuthen, listItem.userid);
                            break;
                        case R.id.label:
                            Intent labelInten = new Intent(getNotNullContext(), ContentsActivity.class);
                            // A Label built from the row's label fields with type "1". The type 10
                            // feed passes screen type 11 and every other feed passes 1.
                            Label label = new Label();
                            label.id = listItem.labelid;
                            label.labelName = listItem.labelname;
                            label.type = "1";
                            if (type == 10) {
                                labelInten.putExtra("type", 11);
                            } else {
                                labelInten.putExtra("type", 1);
                            }
                            labelInten.putExtra("data", label);
                            startActivity(labelInten);
                            break;
                        case R.id.circle:
                            // otype picks the target: "2" opens CircleActivity and "1"
                            // ContentsActivity, both with a Label built from the row; "3" and "4"
                            // open HomeLabelActivity with type "3", or type "6" plus the label id.
                            // The same intent is started for any otype.
                            Intent it = new Intent();
                            if (listItem.otype.equals("2")) {
                                it.setClass(getNotNullContext(), CircleActivity.class);
                                Label circle = new Label();
                                circle.id = listItem.labelid;
                                circle.labelName = listItem.labelname;
                                circle.type = "1";
                                it.putExtra("data", circle);
                            } else if (listItem.otype.equals("1")) {//所有标签内容页
                                it.setClass(getNotNullContext(), ContentsActivity.class);
                                Label circle = new Label();
                                circle.id = listItem.labelid;
                                circle.labelName = listItem.labelname;
                                circle.type = "1";
                                it.putExtra("data", circle);
                            } else if (listItem.otype.equals("3")) {
                                it.setClass(getContext(), HomeLabelActivity.class);
                                it.putExtra("type", "3");
                            } else if (listItem.otype.equals("4")) {
                                it.setClass(getContext(), HomeLabelActivity.class);
                                it.putExtra("labelid", listItem.labelid);
                                it.putExtra("type", "6");
                            }
                            startActivity(it);
                            break;
                        case R.id.like_viewFortune://运势点赞
                            // Same like/unlike path as like_view, including the clickPosition
                            // record the LIKE event depends on.
                            clickPosition = position;
                            if (listItem.islike.equals("0")) {
                                presenter.addLike(listItem, groupId, type + "");
                            } else {
                                presenter.cancelLike(listItem, groupId, type + "");
                            }
                            break;
                        case R.id.share_viewFortune://运势分享
                            // The fortune share button toggles the gift state through setFortune
                            // instead of opening a share dialog.
                            setFortune(position, item);
                            break;
                        case R.id.rewardFortune://运势打赏

                            goReward(listItem);
                            break;
                    }
                } else if (item.getItemType() == MutiContentItem.LABEL) {
                    switch (view.getId()) {
                    }
                } else if (item.getItemType() == MutiContentItem.RANK) {
                    if (view.getId() == R.id.more) {
                        startActivity(new Intent(getContext(), RankFragment.class));
                    }
                } else if (item.getItemType() == MutiContentItem.HISRANK) {
                    if (view.getId() == R.id.more) {
                        Intent intent = new Intent(getActivity(), RankHistoryActivity.class);
                        startActivity(intent);
                    }
                } else if (item.getItemType() == MutiContentItem.GOODS) {
                    if (view.getId() == R.id.more) {
                        Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                        intent.putExtra("stype", item.stype);
                        startActivity(intent);
                    }
                } else if (item.getItemType() == MutiContentItem.TOPRANK) {
                    // ranks entry 0 drives the me_view button, entry 2 the head_yesterday avatar
                    // and entry 1 the head_today avatar, so a top-rank item needs at least three
                    // entries. A rownum of "0" on entry 0 posts CLICKPULISH instead of opening
                    // MyShareActivity; on entries 1 and 2 it makes the avatar tap do nothing.
                    if (view.getId() == R.id.me_view) {
                        if (ContextUtil.getSignedInUser() == null) {
                            openLogin();
                        } else {
                            if (item.ranks.get(0).rownum.equals("0")) {
                                //发布微语
                                EventBus.getDefault().post(new EventMessage(EventConstant.CLICKPULISH, true));
                            } else {//已登录并已发布微语
                                startActivity(new Intent(getContext(), MyShareActivity.class));
                            }
                        }
                    } else if (view.getId() == R.id.head_yesterday) {
                        //点击头像
                        if (!item.ranks.get(2).rownum.equals("0")) {
                            other(item.ranks.get(2).isAuthen, item.ranks.get(2).userid);
                        }
                    } else if (view.getId() == R.id.head_today) {
                        //点击头像
                        if (!item.ranks.get(1).rownum.equals("0")) {
                            other(item.ranks.get(1).isAuthen, item.ranks.get(1).userid);
                        }
                    }
                } else if (item.getItemType() == MutiContentItem.TOPFRIEND) {
                    // All three group shortcuts need a token; without one they show a
                    // please-log-in message and open login. The intents use
                    // ContextUtil.getInstance() as their context.
                    if (view.getId() == R.id.createGroup) {
                        //创建微群
                        if (presenter.hasToken()) {
                            startActivity(new Intent(ContextUtil.getInstance(),
                                    CreateGroupActivity.class));
                        } else {
                            shortMsg("请先登录");
                            openLogin();
                        }
                    } else if (view.getId() == R.id.myGroup) {
                        //我的微群
                        if (presenter.hasToken()) {
                            startActivity(new Intent(ContextUtil.getInstance(),
                                    GroupMsgActivity.class));
                        } else {
                            shortMsg("请先登录");
                            openLogin();
                        }
                    } else if (view.getId() == R.id.addGroup) {
                        //添加微群
                        if (presenter.hasToken()) {
                            startActivity(new Intent(ContextUtil.getInstance(),
                                    SearchGroupActivity.class));
                        } else {
                            shortMsg("请先登录");
                            openLogin();
                        }
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // "0" is the cursor for the first page, so a refresh always restarts from the top.
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                List<MutiContentItem> items = adapter.getData();
                if (items == null || items.size() <= 0) {
                    return;
                }
                int lastHotSortIndex = items.size() - 1;
                // Only items of type 0 carry a listItem with a hotsort, so the walk goes back past
                // ads, rank blocks and the type 100 header to the last plain content item. Its
                // hotsort is the paging cursor for the next page. Without a type-0 item the load
                // finishes with no request.
                while (lastHotSortIndex >= 0 && items.get(lastHotSortIndex).getItemType() != MutiContentItem.LISTITEM) {
                    lastHotSortIndex--;
                }
                if (lastHotSortIndex < 0) {
                    refreshlayout.finishLoadMore(true);
                    return;
                }
                String hotSort = items.get(lastHotSortIndex).listItem.hotsort;
                // The hotsort becomes the cursor for the next page; the result comes back through
                // setMoreContent.
                getData(hotSort);
            }
        });
        adapter.setOnItemClickListener(
                (BaseQuickAdapter adapter, View view, int position) -> {
                    MutiContentItem item = ((MutiContentItem) adapter.getItem(position));
                    if (item.getItemType() == MutiContentItem.LISTITEM) {
                        // Type 7 opens TvShowDetailActivity with the item and its position. Type 2
                        // opens ImgShowDetailActivity for a result that can refresh the list. All
                        // other types open ContentDetailActivity through openDetail.
                        if (type == 7) {
                            Intent tvshowItent = new Intent(getContext(), TvShowDetailActivity.class);
                            tvshowItent.putExtra("data", item.listItem);
                            tvshowItent.putExtra("position", position);
                            startActivity(tvshowItent);
                        } else if (type == 2) {
                            Intent detailIntent = new Intent(getNotNullContext(), ImgShowDetailActivity.class);
                            detailIntent.putExtra("data", item.listItem);
                            startActivityForResult(detailIntent, OPENIMGDETAIL);
                        } else {
                            openDetail(position);
                        }

                    } else if (item.getItemType() == MutiContentItem.AD) {
                        ContentAds ads = item.ads;
                        // Ad types "1" and "3" open a web view only if urls is set. "4" and "5"
                        // open goods detail, and "6" and "7" open a shop, both parsing urls as a
                        // long id, which throws on non-numeric text. Other ad types do nothing.
                        if (ads.type.equals("1") || ads.type.equals("3")) {
                            //点击之后跳转
                            if (!TextUtils.isEmpty(item.ads.urls)) {
                                Intent intent = new Intent(getContext(), AdWebViewActivity.class);
                                intent.putExtra("title", item.ads.advertitle);
                                intent.putExtra("content", item.ads.content);
                                intent.putExtra("url", item.ads.urls);
                                startActivity(intent);
                            }
                        } else if (ads.type.equals("4") || ads.type.equals("5")) {
                            Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                            intent.putExtra("id", Long.parseLong(ads.urls));
                            startActivity(intent);
                        } else if (ads.type.equals("6") || ads.type.equals("7")) {
                            Intent intent = new Intent(getContext(), ShopActivity.class);
                            intent.putExtra("id", Long.parseLong(ads.urls));
                            intent.putExtra("name", ads.intro);
                            startActivity(intent);
                        }
                    } else if (item.getItemType() == MutiContentItem.TOPIC) {
                        // Topic rows open TopicDetailActivity with the row's listItem id.
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("id", item.listItem.id);
                        intent.putExtra("dataType", TopicDetailActivity.IDTYPE);
                        startActivity(intent);
                    }
                });

    }

    /**
     * Needs a token, otherwise it opens login and stops. isgift "0" sends a gift and any other
     * value cancels it. On success giftnum moves by one, e.g. "4" to "5" or back, the flag flips
     * and the row is redrawn. Both outcomes close the loading dialog opened here.
     */
    private void setFortune(int position, final MutiContentItem item) {
        //运势祝你好运
        if (TextUtils.isEmpty(ContextUtil.getToken())) {
            openLogin();
            return;
        }
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("sId", item.listItem.id + "");
        map.put("token", ContextUtil.getToken());
        if (item.listItem.isgift.equals("0")) {
            ContentRemote remote = new ContentRemote();
            remote.gift(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult t) {
                    if (t.suc) {
                        item.listItem.giftnum = (Integer.parseInt(item.listItem.giftnum) + 1) + "";
                        item.listItem.isgift = "1";
                        // position is the adapter position captured at tap time, so it points at
                        // the same row only if the list has not changed while the request ran.
                        adapter.notifyItemChanged(position, item);
                    } else {
                        shortErrMsg("请稍候重试");
                    }
                    closeLoadingDialog();
                    return false;
                }
            });

        } else {
            ContentRemote remote = new ContentRemote();
            remote.cancelGift(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult t) {
                    if (t.suc) {
                        item.listItem.giftnum = (Integer.parseInt(item.listItem.giftnum) - 1) + "";
                        item.listItem.isgift = "0";
                        adapter.notifyItemChanged(position, item);
                    } else {
                        shortErrMsg("请稍候重试");
                    }
                    closeLoadingDialog();
                    return false;
                }
            });
        }
    }

    /**
     * Opens the reward screen with the whole list item in the intent.
     */
    private void goReward(ListItem listItem) {
        Intent it = new Intent(getContext(), RewardActivity.class);
        it.putExtra("data", listItem);
        startActivity(it);
    }

    /**
     * Asks for confirmation; only the right button sends the delete request, whose result reaches
     * delShare(int, boolean). The dialog is cancelled after either button.
     */
    private void delete(final int position, final ListItem listItem) {

        final MessageDialog dialog = new MessageDialog.Buider()
                .setMessage("是否确定删除该条内容，删除后不可恢复?")
                .build(getContext());
        dialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int status) {
                if (status == MessageDialog.right) {
                    presenter.delShare(listItem.id + "", position);
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * An empty isAuthen or the value "2" opens the regular user profile; any other value opens
     * OfficialInforActivity. The user id is sent as a string.
     */
    private void other(String isAuthen, long userid) {
        Intent it = new Intent();
        it.putExtra("userid", userid + "");
        if (TextUtils.isEmpty(isAuthen) || isAuthen.equals("2")) {//普通用户
            it.setClass(getNotNullContext(), OthersUserActivity.class);
        } else {
            it.setClass(getNotNullContext(), OfficialInforActivity.class);
        }
        startActivity(it);
    }

    private void openDetail(int position) {
        Intent detailIntent = new Intent(getContext(), ContentDetailActivity.class);
        detailIntent.putExtra("id", adapter.getItem(position).listItem.id);
        detailIntent.putExtra("dataType", ContentDetailActivity.IDTYPE);
        // Recording the position lets LIKE and ADDCOMMENTSUCCESS events raised on the detail
        // screen update this row when the user returns.
        clickPosition = position;
        startActivity(detailIntent);
    }

    /**
     * Type 6 sends the cursor with label.id and label.labelId, type 8 only the cursor, type 9
     * nothing and type 10 the fortune query. Every other type sends the cursor with label.id.
     * Types 9 and 10 ignore hotSort, so refresh and load more send the same request.
     */
    private void getData(String hotSort) {
        if (type == 6) {
            presenter.getMore(hotSort, label.id + "", label.labelId + "");
        } else if (type == 8) {
            presenter.getMore(hotSort);
        } else if (type == 9) {
            presenter.getMore();
        } else if (type == 10) {
            presenter.getFortune();
        } else {
            presenter.getMore(hotSort, label.id + "");
        }
    }

    @Override
    public void setMoreContent(List<MutiContentItem> list) {
        // Appending and ending the load are left to the base class's setMore, which gets this
        // fragment's refresh layout and adapter.
        setMore(list, refreshLayout, adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed fragment receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The like, comment, star and view callbacks leave the list unchanged; the EventBus handler
     * Event applies those changes.
     */
    @Override
    public void addLikeSuccess() {

    }

    @Override
    public void addComentSuccess() {

    }

    @Override
    public void setMore(String url) {

    }

    @Override
    public void setRefresh(String url) {

    }

    /**
     * Three outcomes. A null list finishes the refresh as failed after 2000 ms and shows a
     * tap-to-refresh error view. An empty list clears the data, showing a login prompt for label
     * id -1 and otherwise an empty view. A non-empty list replaces the data. Each outcome clears
     * isFirstToUser.
     */
    @Override
    public void setContent(List<MutiContentItem> list) {
        if (list == null) {
            refreshLayout.finishRefresh(2000, false);
            emptyView(refreshLayout, adapter, "加载失败,点击刷新");
        } else if (list.size() == 0) {
            refreshLayout.finishRefresh(0, true);
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            if (label != null && label.id == -1) {
                setRefresh2(new ArrayList(), refreshLayout, adapter, "哇，这里空空如也", "前往登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //登录页面
                        ContentFragment.this.openLogin();
                    }
                }, R.drawable.shop_order_no);
            } else {
                emptyView(refreshLayout, adapter, "没有内容，点击刷新");
            }

        } else {
            refreshLayout.finishRefresh(0, true);
            // 20 acts as the page size: 12 items sets no-more-data so load more stops, while
            // exactly 20 keeps paging on.
            if (list.size() < 20) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.setNoMoreData(false);
                refreshLayout.finishRefresh(0, true);
            }
            if (type == 6) {
                // Type 6 gets a TOPOFF header at index 0 before the data is replaced, so it
                // appears above the first content row.
                list.add(0, new MutiContentItem(MutiContentItem.TOPOFF));
            }
            adapter.replaceData(list);
        }
        isFirstToUser = false;
    }

    @Override
    public void getFail() {
        shortErrMsg("获取内容失败");
        // After the error message the hosting activity is closed, so this fragment must still be
        // attached when the presenter reports the failure.
        getActivity().finish();
    }

    @Override
    public void cancelLikeSuccess() {

    }

    @Override
    public void getContentSuccess(ListItem listItem) {

    }

    @Override
    public void addViewSuc() {

    }

    @Override
    public void addStarSuccess() {

    }

    @Override
    public void cancelStarSuccess() {

    }

    @Override
    public void delShare(int position, boolean code) {
        // The fortune feed (type 10) reloads everything after a delete. Other feeds remove the row
        // at the position captured when delete was requested. Either way the loading dialog is
        // closed.
        if (code) {
            if (type == 10) {
                //运势
                refreshLayout.autoRefresh();
            } else {
                adapter.getData().remove(position);
                adapter.notifyItemRemoved(position);
                shortMsg("删除成功");
            }
        } else {
            shortMsg("删除失败");
        }
        closeLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the image detail request refreshes the list; other results
        // and request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OPENIMGDETAIL) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The pager can call this before onCreateView, so the null check is needed. Only the
            // first visibility after the view is created starts a refresh; later swipes keep the
            // loaded data.
            if (refreshLayout != null && isFirstToUser) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that the next view for this fragment loads its data again when it becomes
        // visible.
        isFirstToUser = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the visibility check so a fragment that resumes while already visible still gets
        // its first refresh.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        // Lets the pull-down header stretch to 2.5 times its height.
        refreshLayout.setHeaderMaxDragRate(2.5f);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases every JZ video player when the fragment pauses, so playback does not
        // continue off screen.
        JZVideoPlayer.releaseAllVideos();
    }
}
