/*
 * A search results tab that shows users, shows, content posts or goods for one query, chosen by an
 * integer type read from its arguments. A query arrives either through an EventBus SEARCH message
 * or when the tab becomes visible, and Search sends it to the presenter or, for goods, straight to
 * GoodsRemote. Results come back through updateList, noData or searchError, which fill a
 * multi-type RecyclerView adapter and close the loading dialog that Search opened. Loading more
 * pages reuses the same path, passing the id of the last loaded item as the start cursor in place
 * of "0". A footer holding search history and recommended terms is built once, filled later by
 * presenter callbacks, and its chips post CLICKSEARCH events for the host to act on.
 */
package com.calrefen.ci101.search.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.TopCornersTransform;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.home.view.adapter.ListItemView;
import com.calrefen.ci101.search.bean.Hot;
import com.calrefen.ci101.search.bean.Search;
import com.calrefen.ci101.search.bean.SearchRecord;
import com.calrefen.ci101.search.contract.SearchFragmentContract;
import com.calrefen.ci101.search.presenter.SearchFragmentPresenterI;
import com.calrefen.ci101.shop.GoodsDetailActivity;
import com.calrefen.ci101.shop.bean.MainGoods;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.tvShow.bean.Show;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends BaseFragment implements SearchFragmentContract.View {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads the type
     * back.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_SEARCHSTR = "search";
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MutiAdapter adapter;
    private SearchFragmentContract.Presenter presenter;
    private View view;
    /**
     * Chooses the result kind: 0 users, 1 shows, 2 content posts and 3 goods when searching, and
     * type 2 also switches the list to a two-column grid in initView.
     */
    private int type;
    /**
     * Last query sent by Search, which load-more reuses so that later pages ask for the same
     * words.
     */
    private String searchStr;
    private RequestManager glide;
    /**
     * Allows setUserVisibleHint to rerun the current query; set from each SEARCH event and cleared
     * when a first page comes back empty.
     */
    private boolean refresh = true;
    private List<Search> list;
    View footer;

    /**
     * Packs both values into the arguments Bundle so they are there again when the system
     * recreates the fragment.
     */
    public static SearchFragment newInstance(int type, String searchStr) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCHSTR, searchStr);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
        // Kept in a field because the adapter and setTvShow load every image through this one
        // RequestManager, so it must exist before onCreateView builds the adapter.
        glide = Glide.with(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        // The presenter is created before setFooter runs, since setFooter calls it straight away
        // for recommendations and history.
        presenter = new SearchFragmentPresenterI(this, getContext());
        // The check stops a second registration when the view is rebuilt while the fragment
        // instance lives on; it is unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView has to come first: setFooter needs the adapter and the RecyclerView's parent
        // that it sets up.
        initView();
        setFooter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Runs on the main thread because it can open the loading dialog and change the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        if (message.MessageType == EventConstant.SEARCH) {
                String searchStr = (String) message.object;
                // Only the tab on screen searches right away; the others just take the flag and
                // search later in setUserVisibleHint when shown.
                if (getUserVisibleHint()) {
                    Search(searchStr, "0");
                }
                // Stored even when not visible, so the event decides whether a hidden tab reloads
                // when the user switches to it.
                refresh = message.aBoolean;
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new MutiAdapter();
        //设置布局管理器
        if (type == 2) {
            // Goods show two to a row, with 10dp gaps applied through the item decoration.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Tools.dip2px(10),true));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off, so new first pages come only from Search with start "0";
        // the layout is used only for loading more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The cursor is the id of the last item loaded, so a page is asked for only when
                // at least one item is already there; with an empty list the load-more request is
                // not sent at all.
                List<Search> list = adapter.getData();
                if (list != null && list.size() > 0) {
                    Search(searchStr, "" + list.get(list.size() - 1).id);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Only the follow button on a user row is registered as a child click in the
                // adapter, so this branch opens that user's page.
                if(id == R.id.starBtn){
                    Search search = (Search) adapter.getItem(position);
                    other(search.user.isAuthen, search.user.id);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                final Search search = (Search) adapter.getItem(position);
                // Item types match the layouts registered in MutiAdapter: 0 user, 1 show, 2
                // content post, 3 goods; a tap on a show row does nothing here.
                switch (search.getItemType()) {
                    case 0:
                        other(search.user.isAuthen, search.user.id);
                        break;
                    case 1:
                        break;
                    case 2:
                        Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                        intent.putExtra("id", search.main.id);
                        // Tells the detail screen that the extra "id" is a content id.
                        intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(getContext(), GoodsDetailActivity.class);
                        // The goods screen opens only when the goods object is there; otherwise
                        // the tap is ignored.
                        if (search.goods != null) {
                            intent.putExtra("id", search.goods.id);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Chooses the target from the verification value: any non-empty value other than "2" opens the
     * official page, while null, empty or "2" opens the ordinary user page; for example "1" goes
     * official and "" goes to the ordinary page.
     */
    private void other(String mType, long userId) {
        //认证用户跳转到官方页面，其余跳转到普通用户页面
        Intent intent1 = new Intent();
        // The id is passed as a String, so the receiving screens must read it with getStringExtra.
        intent1.putExtra("userid", "" + userId);
        if (!TextUtils.isEmpty(mType) && !mType.equals("2")) {
            intent1.setClass(getContext(), OfficialInforActivity.class);
        }else {
            intent1.setClass(getContext(), OthersUserActivity.class);
        }
        startActivity(intent1);
    }

    //设置我的足迹 和推荐记录
    private void setFooter() {
        // Inflated against the RecyclerView's parent for layout params but not attached; the
        // adapter adds it as a footer below the results.
        footer = getLayoutInflater().inflate(R.layout.fragment_search_footer,
                (ViewGroup) recyclerView.getParent(), false);
        // Both requests finish later through setRecommend and setSearchRecord, which look up views
        // inside footer, so footer must be assigned before these calls.
        presenter.getRecommend();
        presenter.getSearchRecord();
        adapter.addFooterView(footer);
    }

    @Override
    public void setSearchRecord(final List<SearchRecord> list) {
        View viewGroup = footer.findViewById(R.id.recordView);
        // An empty history hides the whole section, including the clear-all button.
        if (list.isEmpty()) {
            viewGroup.setVisibility(View.GONE);
        } else {
            final FlexboxLayout flexboxLayout = footer.findViewById(R.id.recordFlexView);
            // Existing chips are removed first so a fresh history list replaces the old one rather
            // than adding to it.
            flexboxLayout.removeAllViews();
            viewGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                //足迹记录
                final SearchRecord searchRecord = list.get(i);
                // The inflated item view goes with its record to the presenter, so delSearchSucc
                // can later remove exactly this chip.
                final View recordItem = getLayoutInflater().inflate(R.layout.fragment_search_footer_record_item, null);
                TextView tv = recordItem.findViewById(R.id.record);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chip does not search here; it posts the name and leaves the host to
                        // start the search.
                        EventBus.getDefault().post(new EventMessage(EventConstant.CLICKSEARCH, searchRecord.getName()));

                    }
                });
                ImageView del = (ImageView) recordItem.findViewById(R.id.del);
                tv.setText(list.get(i).getName());
                del.setOnClickListener(v -> presenter.delSearchRecord(searchRecord,recordItem));
                flexboxLayout.addView(recordItem);
            }
            View delAll = footer.findViewById(R.id.del_all);
            delAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.delAllSearchRecord();
                }
            });
        }
    }

    @Override
    public void setRecommend(List<Hot> list) {
        View view = footer.findViewById(R.id.recommendView);
        // Only null hides the section; an empty list leaves it visible with no chips.
        if (list == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            FlexboxLayout flexboxLayout = footer.findViewById(R.id.recommendFlexView);
            // Chips are added to whatever the flex layout already holds.
            for (int i = 0; i < list.size(); i++) {
                final TextView view1 = getRecommendView(list.get(i).content);
                // getRecommendView returns null when the fragment has no context, and that term is
                // then skipped.
                if (view1 != null) {
                    flexboxLayout.addView(view1);
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The posted word is read back from the chip's own text, which
                            // getRecommendView set to the term's content.
                            EventBus.getDefault().post(new EventMessage(EventConstant.CLICKSEARCH, view1.getText().toString()));
                        }
                    });
                }
            }
        }
    }

    private TextView getRecommendView(String name) {
        if (getContext() == null) {
            return null;
        }
        // Each chip is 30dp high and as wide as its text, with 10dp inner side padding and 10dp
        // outer margins on left, top and right.
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                Tools.dip2px(30));

        TextView textView = new TextView(getContext());
        textView.setPadding(Tools.dip2px(10), 0, Tools.dip2px(10), 0);
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        layoutParams.setMargins(Tools.dip2px(10), Tools.dip2px(10), Tools.dip2px(10), 0);
        textView.setLayoutParams(layoutParams);
        textView.setBackground(getResources().getDrawable(R.drawable.fragment_search_footer_recommend_btn));
        return textView;
    }

    //清空所有历史记录
    @Override
    public void delAllRecord() {
        // Only the history chips are removed; the history section stays visible and still shows
        // its clear-all button.
        if (footer != null) {
            FlexboxLayout flexboxLayout = footer.findViewById(R.id.recordFlexView);
            if(flexboxLayout != null){
                flexboxLayout.removeAllViews();
            }
        }
    }

    @Override
    public void updateList(List<Search> list, String start) {
        // Any result page takes out the empty-result header and the history and recommendation
        // footer, so the footer is only seen before results arrive or after an empty search.
        adapter.removeAllHeaderView();
        adapter.removeAllFooterView();
        // Start "0" marks a new query: the data is replaced and the no-more-data state set on the
        // previous query is cleared so loading more works again.
        if (start.equals("0")) {
            adapter.setNewData(list);
            refreshLayout.setNoMoreData(false);
        } else {
            adapter.addData(list);
            adapter.notifyDataSetChanged();
        }
        // Pages are requested with count 20, so a shorter page is taken as the last one and
        // loading more is closed, while a full page of 20 keeps it open.
        if (list.size() < 20) {
            refreshLayout.finishLoadMore(0, true, true);
        } else {
            refreshLayout.finishLoadMore(true);
        }
        // Every search result path closes the dialog that Search opened.
        LoadingDialog.cancle();
    }

    @Override
    public void noData(String start) {
        // An empty cursor page keeps the loaded results and only ends loading more.
        if (!start.equals("0")) {
            refreshLayout.finishLoadMore(0, true, true);
            LoadingDialog.cancle();
            return;
        }
        // With no results on a first page, an empty-result header takes the place of any previous
        // header and the list is emptied.
        View footer = getLayoutInflater().inflate(R.layout.fragment_search_header,
                (ViewGroup) recyclerView.getParent(), false);
        adapter.removeAllHeaderView();
        adapter.addHeaderView(footer);
        adapter.setNewData(null);
        // Clearing the flag stops setUserVisibleHint from running the same empty query each time
        // the tab is shown, until a SEARCH event sets it again.
        refresh = false;
        LoadingDialog.cancle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, and the presenter drops its pending requests.
        EventBus.getDefault().unregister(this);
        presenter.unSubscribe();
    }

    @Override
    public void updateSearchRecordFromAdd(SearchRecord searchRecord) {
        FlexboxLayout flexboxLayout = footer.findViewById(R.id.recordFlexView);
    }

    @Override
    public void searchError() {
        // Loading more is marked as failed rather than finished, so the user can try again.
        refreshLayout.finishLoadMore(false);
        LoadingDialog.cancle();
        shortMsg("搜索失败");
    }

    @Override
    public void delSearchSucc(View recordItem) {
        // Checks guard against a callback arriving when the footer or its layout is not there.
        if(footer != null){
            FlexboxLayout flexboxLayout = footer.findViewById(R.id.recordFlexView);
            if(flexboxLayout != null){
                flexboxLayout.removeView(recordItem);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            SearchActivity activity = (SearchActivity) getActivity();
            // Needs a host SearchActivity holding a non-empty query and the refresh flag set, so a
            // tab first shown after a search loads that query.
            if (activity != null && !TextUtils.isEmpty(activity.searchStr) && refresh) {
                Search(activity.searchStr, "0");
            }
        }
    }

    private void Search(String searchStr, String start) {
        // Each outcome of the request cancels this dialog, through updateList, noData or
        // searchError.
        LoadingDialog.show(getActivity());
        this.searchStr = searchStr;
        // The query is recorded on every call, including load-more pages.
        presenter.addRecord(searchStr);
        if (type == 0) {
            presenter.SearchUser(searchStr, start);
        } else if (type == 1) {
            presenter.SearchMain(searchStr, start);
        } else if (type == 2) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("start", start);
            // Goods are asked for 20 at a time, matching the page size updateList checks.
            map.put("count", "20");
            map.put("wd", searchStr);
            new GoodsRemote().getGoods(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if (jsonResult.suc) {
                        Gson gson = new Gson();
                        // The result is written back to JSON and read again with a TypeToken, so
                        // the untyped result becomes a List of MainGoods.
                        String json = gson.toJson(jsonResult.result);
                        List<MainGoods> newMainGoods = gson.fromJson(json, new TypeToken<List<MainGoods>>() {
                        }.getType());
                        List<Search> list = new ArrayList<Search>(20);
                        for (int i = 0; i < newMainGoods.size(); i++) {
                            MainGoods goods = newMainGoods.get(i);
                            // Each goods item is wrapped as a Search of type 3 so the adapter
                            // draws it with the goods layout.
                            Search search = new Search(goods, 3);
                            list.add(search);
                        }
                        // An empty page goes to noData, which acts differently for a first page
                        // and a later one.
                        if (list.size() == 0) {
                            noData(start);
                        } else {
                            updateList(list, start);
                        }
                    } else {
                        searchError();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Chooses a layout by each item's type and binds the fields that type carries; it reads the
     * fragment's glide field and context, so it must be built after onCreate.
     */
    public class MutiAdapter extends BaseMultiItemQuickAdapter<Search, BaseViewHolder> {

        /**
         * Half the screen width after 30dp of gaps; if dip2px(10) gives 30 on a 1080-pixel screen,
         * (1080 - 60 - 30) / 2 = 495 pixels per goods image.
         */
        private int imageSize = (Tools.getWidth() - Tools.dip2px(10) * 2 - Tools.dip2px(10)) / 2;
        /**
         * Content post rows are bound by this shared ListItemView helper rather than in this
         * class.
         */
        ListItemView listItemView = new ListItemView(SearchFragment.this.getContext(), "1", glide, 2);

        public MutiAdapter() {
            // Starts with a list that can be changed, since updateList adds pages to it.
            super(new ArrayList<Search>());
            //注册各类型条目的布局
            addItemType(0, R.layout.seach_fragment_user);
            addItemType(2, R.layout.fragment_home_item_home);
            addItemType(1, R.layout.tv_show_item);
            addItemType(3, R.layout.shopmain_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Search item) {
            switch (item.getItemType()) {
                case 1:
                    setTvShow(helper, item.show);
                    break;
                case 3:
                    ImageView imageView = helper.getView(R.id.img);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                    // Loads the image at the square cell size, with a user icon if loading fails
                    // and only the top corners rounded.
                    glide.load(item.goods.address).apply(new RequestOptions().override(imageSize, imageSize).error(R.drawable.my_icon_user)
                            .transform(new TopCornersTransform())).into(imageView);
                    helper.setText(R.id.title, item.goods.gName);
                    helper.setText(R.id.price, "" + item.goods.price);
                    helper.setText(R.id.rate, "好评率" + item.goods.farete + "%");
                    break;
                case 2:
                    listItemView.setListitem(helper, item.main);
                    break;
                case 0:
                    helper.setText(R.id.name, new SpannableStringBuilder(Tools.unicode2String(item.user.name)));
                    helper.setText(R.id.star, "粉丝 " + item.user.likenum);
                    Button btn = (Button) helper.getView(R.id.starBtn);
                    // Registers the follow button with the adapter so the fragment's child click
                    // listener gets its taps.
                    helper.addOnClickListener(R.id.starBtn);
                    if (Tools.isAuthen(item.user.isAuthen)) {
                        helper.setVisible(R.id.vip, true);
                    } else {
                        helper.setVisible(R.id.vip, false);
                    }
                    // The follow button is hidden on the user's own row and shown on all others.
                    if (isSelf(item.user.id)) {
                        helper.setVisible(R.id.starBtn, false);
                    } else {
                        helper.setVisible(R.id.starBtn, true);
                        // An islike of "0" shows the not-yet-friends style; any other value shows
                        // the friends style.
                        if (item.user.islike.equals("0")) {
                            btn.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
                            btn.setTextColor(getResources().getColor(R.color.dd0213));
                            btn.setText("+朋友");
                        } else {
                            btn.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
                            btn.setTextColor(getResources().getColor(R.color.b2b2b2));
                            btn.setText("朋友");
                        }
                    }
                    ImageView headImg = helper.getView(R.id.head);
                    glide.load(item.user.head).apply(new RequestOptions().override(Tools.dip2px(50),
                            Tools.dip2px(50)).
                            transform(new GlideCircleTransform())).into(headImg);
                    break;
            }
        }
    }

    //设置电视秀item
    private void setTvShow(BaseViewHolder helper, Show item) {
        VideoPlayer gsyVideoPlayer = (VideoPlayer) helper.getView(R.id.videoplayer);
        // The player height is 0.5625 of the screen width; a 1080-pixel screen gives 607.5, cut
        // down to 607.
        int imageHeight = (int) ((float) Tools.getWidth() * 0.5625);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
        gsyVideoPlayer.setLayoutParams(layoutParams);
        SimpleDateFormat simpleDateFormater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        try {
            // When the time string does not parse, the calendar keeps the current date, so today's
            // date is shown.
            date = simpleDateFormater.parse(item.createtime);
            calendar.setTime(date);
        } catch (ParseException e) {
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        gsyVideoPlayer.videoLength.setText(year + "-" + month + "-" + day);
        // A viewnum that is not a whole number makes parseInt throw a NumberFormatException.
        int playNum = Integer.parseInt(item.viewnum);
        String paly = "";
        if (playNum >= 10000) {
            // The division is done on ints before floor, so 25000 plays gives 2, written as "2.0"
            // before the unit.
            paly = Math.floor(playNum / 10000) + "万次播放";
        } else {
            paly = item.viewnum + "次播放";
        }
        gsyVideoPlayer.setUp(
                item.urls, 1, "");
        //增加封面
        RequestOptions requestOptions = new RequestOptions().centerCrop().override(Tools.getWidth(),
                imageHeight);
        // The cover is cropped to the full screen width and the player height computed above.
        glide.load(item.coverurl).apply(requestOptions).into(gsyVideoPlayer.thumbImageView);
        //显示播放次数
        gsyVideoPlayer.titleTextView.setTextColor(Color.WHITE);
        gsyVideoPlayer.titleTextView.setText(paly);
        helper.setText(R.id.commentNums, "" + item.comnum);
        helper.setText(R.id.likeNums, "" + item.likenum);
        helper.setText(R.id.content, item.content);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases any playing video when the fragment leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    //设置视频item
    private void setVideo(BaseViewHolder helper, final ListItem item) {
        // Shows the video block and hides the picture block in the same row layout.
        helper.setGone(R.id.videoView, true);
        helper.setGone(R.id.picView, false);
        View videoPlayer = helper.getView(R.id.videoplayer);
        ImageView imageView = (ImageView) helper.getView(R.id.cover);
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the video full screen rather than playing it inside the row.
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });
        helper.setText(R.id.video_length, item.videolenth);
        // Width is the screen width less 40dp, and the height is derived from it below.
        int width = Tools.getWidth() - Tools.dip2px(40);
        // The multiply runs before the division: a width of 1000 gives 1000 * 40 / 67 = 597.
        int height = width * 40 / 67;
        videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(width, height);
        glide.load(item.coverurl).apply(requestOptions).into(imageView);
    }

    //设置图片item
    private void setImage(BaseViewHolder helper, ListItem item) {
        View singleView = helper.getView(R.id.singlePicView);
        View doubleView = helper.getView(R.id.doublePicView);
        View moreView = helper.getView(R.id.morePicView);
        String[] urls = null;
        // The urls field holds addresses split by semicolons; a null or empty value leaves no
        // array and takes the single-image path with a placeholder.
        if (TextUtils.isEmpty(item.urls)) {
            urls = null;
        } else {
            urls = item.urls.split(";");
        }
        helper.addOnClickListener(R.id.picView);
        int width = Tools.getWidth() - Tools.dip2px(40);
        int height = 0;
        // Zero or one image use the single view, and the method returns early after hiding the
        // other two blocks.
        if (urls == null || urls.length == 1) { //单张图片
            // The division comes before the multiply, so a width of 1000 gives 1000 / 67 = 14,
            // times 38 = 532.
            height = width / 67 * 38;
            ImageView imageView = helper.getView(R.id.singlePic);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            if (urls == null) {
                glide.load(R.drawable.my_icon_user)
                        .apply(new RequestOptions().centerCrop()
                                .override(width, height)
                                .error(R.drawable.my_icon_user)).into(imageView);
            } else {
                glide.load(urls[0])
                        .apply(new RequestOptions().centerCrop()
                                .override(width, height)
                                .error(R.drawable.my_icon_user)).into(imageView);
            }

            doubleView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            singleView.setVisibility(View.VISIBLE);
            return;
        }
        if (urls.length == 2) {   //2张图片

            // Two images share the row with a 4dp gap, each 0.6 as high as it is wide; a width of
            // 1000 with a 12-pixel gap gives 494 by 296.
            width = (width - Tools.dip2px(4)) / 2;
            height = (int) (width * 0.60);
            ImageView imageView1 = helper.getView(R.id.doublePic1);
            ImageView imageView2 = helper.getView(R.id.doublePic2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            imageView1.setLayoutParams(layoutParams);
            imageView2.setLayoutParams(layoutParams);
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(width, height);
            glide.load(urls[0]).apply(requestOptions).into(imageView1);
            glide.load(urls[1]).apply(requestOptions).into(imageView2);

            doubleView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
            singleView.setVisibility(View.GONE);
        } else {    //3张 或者 3张以上
            // Three or more images show the first three in a row with two 4dp gaps, each 0.66 as
            // high as it is wide.
            width = (width - Tools.dip2px(4) * 2) / 3;
            height = (int) (width * 0.66);
            ImageView imageView1 = helper.getView(R.id.morePic1);
            ImageView imageView2 = helper.getView(R.id.morePic2);
            ImageView imageView3 = helper.getView(R.id.morePic3);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width, height);
            imageView1.setLayoutParams(layoutParams);
            imageView2.setLayoutParams(layoutParams);
            // The third image sits in a RelativeLayout, so it takes the RelativeLayout params that
            // the count label also uses so it can cover it.
            imageView3.setLayoutParams(layoutParams2);
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(width, height);
            glide.load(urls[0]).apply(requestOptions).into(imageView1);
            glide.load(urls[1]).apply(requestOptions).into(imageView2);
            glide.load(urls[2]).apply(requestOptions).into(imageView3);
            TextView textView = helper.getView(R.id.picNum);
            // Exactly three images hide the label; more show how many are left, so five images
            // give "+2".
            if (urls.length == 3) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText("+" + (urls.length - 3));
                textView.setLayoutParams(layoutParams2);
            }
            doubleView.setVisibility(View.GONE);
            singleView.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
        }
    }


}
