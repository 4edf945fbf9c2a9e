/*
 * Shows a ranked list of either authors or works in a pull-to-refresh RecyclerView, for the period
 * picked by the fragment argument. Every period except yesterday is loaded through the presenter,
 * which answers through setRefresh(String); yesterday's list is fetched here from a history
 * endpoint and converted into Rank rows. The rank kind (rankType) and label filter (labelid)
 * arrive later through RANKCHANGED EventBus messages, and the refresh flag decides whether
 * becoming visible should reload. Follow and unfollow taps store clickPosition before calling the
 * presenter, and the success callbacks use it to patch that row in place.
 */
package com.calrefen.ci101.rank.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.rank.bean.Rank;
import com.calrefen.ci101.rank.bean.RankPeo;
import com.calrefen.ci101.rank.contract.RankListContract;
import com.calrefen.ci101.rank.data.RankRemote;
import com.calrefen.ci101.rank.presenter.RankListPresenter;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment representing a list of Items.
 */
public class RankListFragment extends BaseFragment implements RankListContract.View {

    /**
     * Bundle key under which newInstance stores the period index that onCreate reads into type.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Label filter sent with every request; it stays empty until a RANKCHANGED message supplies
     * one.
     */
    private String labelid = "";
    /**
     * Row kind: 1 loads author rows (RankPeo), and any other value loads work rows (ListItem) in
     * getYesRank; the presenter also receives it.
     */
    private int rankType = 1;
    /**
     * Period index, judged by the labels in convert: 0 today, 1 this week, 2 this month, 3
     * yesterday. The presenter is sent type + 1, so this week goes out as 2.
     */
    private int type;
    private View view;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RankListContract.Presenter presenter;
    private Myadapter adapter;
    private View headView;
    private RequestManager glide;
    /**
     * Data position of the last follow button tapped; addStarSuccess and cancelStarSuccess patch
     * whichever row was tapped most recently.
     */
    private int clickPosition;
    /**
     * True when the next visibility change should reload; set by RANKCHANGED and cleared only by
     * setRefresh(String).
     */
    private boolean refresh = true;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RankListFragment() {
    }

    @SuppressWarnings("unused")
    public static RankListFragment newInstance(int columnCount) {
        // The argument is the period index despite its key name, so the same class serves every
        // period tab.
        RankListFragment fragment = new RankListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, type keeps its default of 0 and the fragment shows today's
            // ranking.
            type = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Glide.with(fragment) ties image requests to this fragment's lifecycle, so loads stop
        // when it is destroyed.
        glide = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recyclerview_layout, container, false);
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // for the same instance when its view is rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new RankListPresenter(this);
        // initView must run before setData, because setData wires listeners and the adapter onto
        // recyclerView and refreshLayout.
        initView(view);
        setData();
        // The refresh listener is already set at this point, so this first automatic refresh
        // triggers the initial load.
        refreshLayout.autoRefresh();
        return view;
    }

    private void setData() {
        // Each ranking is loaded in full by a single request, so pulling up to load more is turned
        // off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Yesterday's ranking comes from the history endpoint fetched here; the other
                // periods go through the presenter.
                if (type == 3) {//昨日
                    getYesRank();
                } else {
                    presenter.getList(rankType, type + 1, labelid);
                }

            }
        });
        adapter = new Myadapter();
        // Lets header views still show when the list is empty.
        adapter.setHeaderAndEmpty(true);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.rank_header, null, false);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header only posts a SHOWDIALOG message with true; another subscriber
                // must act on it.
                EventBus.getDefault().post(new EventMessage(EventConstant.SHOWDIALOG, true));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Rank rank = (Rank) adapter.getItem(position);
                // Item type 2 is a work row and opens its detail by rankPro.id; any other type is
                // an author row and opens a profile.
                if (rank.getItemType() == 2) {
                    Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                    intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                    intent.putExtra("id", rank.rankPro.id);
                    startActivity(intent);
                } else {
                    other(rank.rankPeo.isAuthen, rank.rankPeo.userid);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Rank rank = (Rank) adapter.getItem(position);
                switch (view.getId()) {
                    // pro1 and pro2 only get click routing in convert when the representative
                    // title is non-empty, so these ids are present whenever they fire.
                    case R.id.pro1:
                        Intent intent1 = new Intent(getContext(), ContentDetailActivity.class);
                        intent1.putExtra("id", rank.rankPeo.repreOneId);
                        intent1.putExtra("dataType", ContentDetailActivity.IDTYPE);
                        startActivity(intent1);
                        break;
                    case R.id.pro2:
                        Intent intent2 = new Intent(getContext(), ContentDetailActivity.class);
                        intent2.putExtra("id", rank.rankPeo.repreTwoId);
                        intent2.putExtra("dataType", ContentDetailActivity.IDTYPE);
                        startActivity(intent2);
                        break;
                    case R.id.starBtn:
                        // The position is saved before the network call because the success
                        // callbacks receive no position of their own.
                        clickPosition = position;
                        // isfans 1 means the user already follows this author, so the button
                        // unfollows; otherwise it follows.
                        if (rank.rankPeo.isfans == 1) {//取消粉丝
                            presenter.cancelStar(rank.rankPeo.userid + "");
                        } else {//增加粉丝
                            presenter.addStar(rank.rankPeo.userid + "");
                        }

                        break;
                }
            }
        });

    }

    /**
     * 昨日排行
     */
    private void getYesRank() {
        // Calendar.add rolls the month and year back as needed, so the first day of a month yields
        // the last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, hence the + 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // Builds a zero-padded yyyy-MM-dd string; month 3, day 5 becomes "-03-05".
        String bTime = calendar.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : month + "") + "-" + (day < 10 ? "0" + day : day + "");
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("labelid", labelid);
        // timeType "1" is sent together with the single day in bTime.
        map.put("timeType", "1");
        map.put("bTime", bTime);

        if (rankType == 1) {//作者
            RankRemote rankRemote = new RankRemote();
            rankRemote.getRinkHistoryPeo(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if (jsonResult.suc) {
                        Gson gson = new Gson();
                        // The result is untyped, so it is serialized back to JSON and parsed again
                        // as a typed list.
                        List<RankPeo> data = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<RankPeo>>() {
                        }.getType());
                        List<Rank> ranks = new ArrayList<>();
                        // A null list from the server yields an empty list rather than a crash, so
                        // the refresh still completes.
                        if (data != null) {
                            for (RankPeo datum : data) {
                                Rank rank = new Rank(rankType, datum);
                                ranks.add(rank);
                            }
                        }
                        RankListFragment.this.setRefresh(ranks, refreshLayout, adapter);
                    } else {
                        // On failure null is handed on, so the inherited setRefresh decides how to
                        // end the refresh.
                        RankListFragment.this.setRefresh(null, refreshLayout, adapter);
                    }
                    return false;
                }
            });
        } else {//作品
            RankRemote rankRemote = new RankRemote();
            rankRemote.getRinkHistoryPro(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if (jsonResult.suc) {
                        Gson gson = new Gson();
                        List<Rank> ranks = new ArrayList<>();
                        // Same round-trip conversion as the author branch, here into work items.
                        List<ListItem> data = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<ListItem>>() {
                        }.getType());
                        if (data != null) {
                            for (ListItem datum : data) {
                                Rank rank = new Rank(rankType, datum);
                                ranks.add(rank);
                            }
                        }
                        RankListFragment.this.setRefresh(ranks, refreshLayout, adapter);
                    } else {
                        RankListFragment.this.setRefresh(null, refreshLayout, adapter);
                    }
                    return false;
                }
            });
        }
    }

    private void other(String isAuthen, long userid) {
        Intent intent = new Intent();
        intent.putExtra("userid", userid + "");
        // An empty isAuthen or "2" opens the ordinary user page; any other value opens the
        // official account page.
        if (TextUtils.isEmpty(isAuthen) || isAuthen.equals("2")) {
            intent.setClass(getContext(), OthersUserActivity.class);
        } else {
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Runs on the main thread because it touches the adapter and the refresh layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        if (eventMessage.MessageType == EventConstant.RANKCHANGED) {
                // Only a positive RANKCHANGED applies; the payload must be a Bundle holding
                // labelid and rankType.
                if (eventMessage.aBoolean) {
                    refresh = true;
                    Bundle object = (Bundle) eventMessage.object;
                    labelid = object.getString("labelid");
                    rankType = object.getInt("rankType");
                    // A hidden fragment only updates its filters and leaves refresh set, so
                    // setUserVisibleHint reloads it once it is shown.
                    if (getUserVisibleHint()) {
                        // Old rows are cleared first so the previous ranking does not linger while
                        // the new one loads.
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                        refreshLayout.autoRefresh();
                    }
                }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //context为与该fragment所关联的activity
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before onCreateView; presenter is non-null only after the view,
        // adapter and refresh layout exist.
        if (presenter != null) {
            // Reloads on becoming visible only while refresh is still true, so switching back to
            // an already loaded tab keeps its rows.
            if (isVisibleToUser && refresh) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void setRefresh(String json) {
        super.setRefresh(json);
        Gson gson = new Gson();
        // The presenter's JSON is parsed straight into Rank rows and handed to the inherited
        // setRefresh with this list's layout and adapter.
        List<Rank> data = gson.fromJson(json, new TypeToken<List<Rank>>() {
        }.getType());
        setRefresh(data, refreshLayout, adapter);
        // Clearing the flag stops later visibility changes from reloading until the next
        // RANKCHANGED sets it again.
        refresh = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the bus no longer holds this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);//刷新框架
    }

    @Override
    public void addStarSuccess() {
        Rank datum = adapter.getItem(clickPosition);
        // The fan count is held as a string, so it must be a decimal integer or parseInt throws;
        // "12" becomes "13".
        datum.rankPeo.userfans = (Integer.parseInt(datum.rankPeo.userfans) + 1) + "";
        datum.rankPeo.isfans = 1;
        // Adapter positions include header views, so with one header data position 0 is redrawn at
        // adapter position 1.
        adapter.notifyItemChanged(clickPosition + adapter.getHeaderLayoutCount());
    }

    @Override
    public void cancelStarSuccess() {
        Rank datum = adapter.getItem(clickPosition);
        // Mirrors addStarSuccess: "12" becomes "11", and the button goes back to the follow state.
        datum.rankPeo.userfans = (Integer.parseInt(datum.rankPeo.userfans) - 1) + "";
        datum.rankPeo.isfans = 0;
        adapter.notifyItemChanged(clickPosition + adapter.getHeaderLayoutCount());
    }

    public class Myadapter extends BaseMultiItemQuickAdapter<Rank, BaseViewHolder> {

        /**
         * Item type 1 uses the author layout and type 2 the work layout; each Rank's getItemType
         * picks one.
         */
        public Myadapter() {
            super(new ArrayList<Rank>());
            addItemType(1, R.layout.rank_peo);
            addItemType(2, R.layout.rank_pro);
        }

        @Override
        protected void convert(BaseViewHolder helper, Rank data) {
            switch (data.getItemType()) {
                case 2:
                    ListItem rankPro = data.rankPro;
                    helper.setText(R.id.content, Tools.getStr(rankPro.getContent()));
                    helper.setText(R.id.name, rankPro.getUsername());
                    helper.setText(R.id.likeNum, rankPro.likenum);
                    // An empty view count is shown as " 0" instead of a blank field.
                    if (TextUtils.isEmpty(rankPro.viewnum)) {
                        helper.setText(R.id.viewNum, " 0");
                    } else {
                        helper.setText(R.id.viewNum, rankPro.viewnum);
                    }
                    helper.setText(R.id.commentNum, rankPro.comnum);
                    ImageView image = helper.getView(R.id.image);
                    ImageView head = helper.getView(R.id.head);

                    glide.load(rankPro.userhead)
                            .apply(new RequestOptions().override(Tools.dip2px(16), Tools.dip2px(16))
                                    .transform(new GlideCircleTransform()).error(R.drawable.my_icon_user)).into(head);

                    String img = "";
                    // Video works (type "2") use their cover image; other works use the first
                    // entry of the semicolon-separated urls, or an empty string when urls is
                    // empty.
                    if (rankPro.type.equals("2")) {//视频
                        img = rankPro.coverurl;
                    } else {
                        if (!TextUtils.isEmpty(rankPro.urls)) {
                            String[] s = rankPro.urls.split(";");
                            img = s[0];
                        }
                    }
                    glide.load(img)
                            .apply(new RequestOptions().override(Tools.dip2px(100), Tools.dip2px(60))
                                    .transform(new CornersTransform(5)).error(R.drawable.my_icon_user)).into(image);
                    TextView rankTv = helper.getView(R.id.rank);
                    rankTv.setText(rankPro.rownum + "");
                    // Ranks 1 to 3 get their own badge background, and every lower rank shares
                    // one.
                    if (rankPro.rownum == 1) {
                        rankTv.setBackgroundResource(R.drawable.rank_first);
                    } else if (rankPro.rownum == 2) {
                        rankTv.setBackgroundResource(R.drawable.rank_secend);
                    } else if (rankPro.rownum == 3) {
                        rankTv.setBackgroundResource(R.drawable.rank_third);
                    } else {
                        rankTv.setBackgroundResource(R.drawable.rank_more);
                    }
                    break;
                case 1:

                    RankPeo item = data.rankPeo;
                    // Routes taps on the follow button to the child click listener set in setData.
                    helper.addOnClickListener(R.id.starBtn);
                    helper.setText(R.id.name, Tools.unicode2String(item.username));
                    // Any type other than 0, 1 or 2 is labelled as yesterday.
                    String time = type == 0 ? "本日" : type == 1 ? "本周" : type == 2 ? "本月" : "昨日";
                    ImageView head1 = helper.getView(R.id.head);
                    glide.load(item.userhead)
                            .apply(new RequestOptions().override(Tools.dip2px(50), Tools.dip2px(50))
                                    .transform(new GlideCircleTransform()).error(R.drawable.my_icon_user)).into(head1);
                    helper.setText(R.id.proNum, time + "发布 " + item.sharenum);
                    helper.setText(R.id.star, "粉丝 " + item.userfans);
                    helper.setText(R.id.likeNum, "总赞数 " + item.likenum);
                    Button starBtn = helper.getView(R.id.starBtn);
                    // isfans 0 shows the "+朋友" follow style; any other value shows the followed
                    // style.
                    if (item.isfans == 0) {
                        starBtn.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
                        starBtn.setTextColor(getResources().getColor(R.color.dd0213));
                        starBtn.setText("+朋友");
                    } else {
                        starBtn.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
                        starBtn.setTextColor(getResources().getColor(R.color.b2b2b2));
                        starBtn.setText("朋友");
                    }
                    if (Tools.isAuthen(item.isAuthen)) {
                        helper.setVisible(R.id.vip, true);
                    } else {
                        helper.setVisible(R.id.vip, false);
                    }
                    String name1 = Tools.unicode2String(item.repreOneInfo);
                    String proName1 = "";
                    if (!TextUtils.isEmpty(name1)) {
                        // shorten long titles to their first and last three characters
                        if (name1.length() > 6) {
                            // Titles longer than six characters keep their first three and last
                            // three; "ABCDEFGH" becomes "ABC...FGH", while a six-character title
                            // is left whole.
                            name1 = name1.substring(0, 3) + "..." + name1.substring(name1.length() - 3, name1.length());
                        }
                        proName1 = "《" + name1 + "》";
                        helper.addOnClickListener(R.id.pro1);
                    } else {
                        // The holder may be recycled from a row that had a title, so the old
                        // listener is removed to stop a blank title from opening a stale work.
                        helper.getView(R.id.pro1).setOnClickListener(null);
                    }

                    String name2 = Tools.unicode2String(item.repreTwoInfo);
                    String proName2 = "";
                    if (!TextUtils.isEmpty(name2)) {
                        // Uses the same six-character rule as the first title.
                        if (name2.length() > 6) {
                            name2 = name2.substring(0, 3) + "..." + name2.substring(name2.length() - 3, name2.length());
                        }
                        proName2 = "《" + name2 + "》";
                        helper.addOnClickListener(R.id.pro2);
                    } else {
                        helper.getView(R.id.pro2).setOnClickListener(null);
                    }

                    // Both titles are always set, even as empty strings, so a recycled row never
                    // shows the previous author's titles.
                    helper.setText(R.id.pro1, proName1);
                    helper.setText(R.id.pro2, proName2);

                    ImageView rankImg = helper.getView(R.id.rankImg);
                    TextView rankText = helper.getView(R.id.rankText);
                    // The top three ranks show an icon and hide the number; every other rank shows
                    // its number as text.
                    if (item.rownum == 1) {
                        rankText.setVisibility(View.GONE);
                        rankImg.setVisibility(View.VISIBLE);
                        rankImg.setImageResource(R.drawable.list_icon_1);
                    } else if (item.rownum == 2) {
                        rankText.setVisibility(View.GONE);
                        rankImg.setVisibility(View.VISIBLE);
                        rankImg.setImageResource(R.drawable.list_icon_2);
                    } else if (item.rownum == 3) {
                        rankText.setVisibility(View.GONE);
                        rankImg.setVisibility(View.VISIBLE);
                        rankImg.setImageResource(R.drawable.list_icon_3);
                    } else {
                        rankImg.setVisibility(View.GONE);
                        rankText.setVisibility(View.VISIBLE);
                        rankText.setText(item.rownum + "");
                    }
                    break;

            }
        }
    }
}
