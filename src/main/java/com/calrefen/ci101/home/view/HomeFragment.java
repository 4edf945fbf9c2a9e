/*
 * Drives the home feed screen: a pull-to-refresh list with a single header that holds a card
 * banner and eight label tiles, plus a floating bottom advert. When the view is created, it first
 * shows the feed, banner and tiles last cached in ACache, then asks the presenter and
 * ContentRemote for fresh data. Each answer is cached again, so the next launch starts from it.
 * Banner and tile requests retry every three seconds until they succeed or the view is gone. Taps
 * on rows record clickPosition, and EventBus messages from other screens later patch the like,
 * comment or follow state of that row in place, or reload the first page.
 */
package com.calrefen.ci101.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.MainActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.cardbanner.CardBanner;
import com.calrefen.ci101.common.cardbanner.ImageData;
import com.calrefen.ci101.common.cardbanner.imageloader.CardImageLoader;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.dating.view.DatingActivity;
import com.calrefen.ci101.dating.view.DatingDetailActivity;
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
import com.calrefen.ci101.search.view.SearchActivity;
import com.calrefen.ci101.shop.GoodsDetailActivity;
import com.calrefen.ci101.shop.ShopActivity;
import com.calrefen.ci101.shop.ShopMainActivity;
import com.calrefen.ci101.users.view.MyShareActivity;
import com.calrefen.ci101.users.view.ShareAppActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ACache;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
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

public class HomeFragment extends BaseFragment implements ContentContract.View, View.OnClickListener{

    /**
     * Created in onCreateView with this fragment as its view; paging and like actions go through
     * it.
     */
    private ContentContract.Presenter presenter;
    private ContentAdapter adapter;
    private ImageView yuelaoyuemei,tiantiandaka,tuixiudaren,yangshengxinde,wodequanzi,goTop,
    laolaixunban, shuashituijian,baiwuyouguan,adver,adverDel;
    private FrameLayout adverView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Data index (header not counted) of the row last tapped. LIKE and ADDCOMMENTSUCCESS events
     * update this row and add one to reach its adapter position.
     */
    private int clickPosition = 0;
    private View bgcolor;
    private Boolean ref = false;
    private LinearLayout search,rank,share,call;
    private int itemWith;
    /**
     * Tile labels from cache or server. Index i drives tile i in setLabel and the matching tile
     * target in onClick.
     */
    private ArrayList<Label> labels;
    private PopupWindow popupWindow;
    private View view,header;
    private RequestManager glide;
    private LinearLayoutManager linearLayoutManager;
    private CardBanner cardBanner;
    /**
     * Banner list last handed to cardBanner. Banner clicks index into it, so it is always replaced
     * together with setDatas.
     */
    private List<ImageData> imageDatas;
    private ImageData adverImageData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RequestManager bound to this fragment's lifecycle, used for the tile and advert images.
        glide =  Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container,false);
        presenter = new ContentPresenter(this);
        // Needed before any message can reach Event, which runs on the main thread.
        EventBus. getDefault().register(this);
        // initView must run before initData, because initData attaches listeners to the adapter,
        // refreshLayout, goTop and cardBanner that initView creates.
        initView(view);
        initData();
        setStatus(view);
        // Cached content is shown first; the network calls after it replace what is cached.
        setLocalContent();
        setLocalBanner();
        getBanner();
        // Draws tiles from cached labels right away; getImg calls setLabel again once the server
        // answers.
        setLabel();
        getImg();
        return view;
    }

    /**
     * Restores the banner from the JSON string that getBanner stored under "banner". With nothing
     * cached, or with an empty list, the banner stays unstarted until getBanner succeeds.
     */
    private void setLocalBanner() {
        ACache aCache = ACache.get(getContext());
        String strBanner =aCache.getAsString("banner");
        if(TextUtils.isEmpty(strBanner)) return;
        Gson gson = new Gson();
        imageDatas = gson.fromJson(strBanner, new TypeToken<List<ImageData>>(){}.getType());
        if(imageDatas != null && imageDatas.size() > 0){
            cardBanner.setDatas(imageDatas)
                    .setCardImageLoader(new MyImageLoader())
                    .setPlay(true)
                    .start();
        }
    }

    /**
     * Shows the rows that setContent cached under "listItem". autoRefresh then fires the refresh
     * listener, which calls getData("0") for the first page.
     */
    private void setLocalContent() {
        ACache aCache = ACache.get(getContext());
        String json = aCache.getAsString("listItem");
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            List<MutiContentItem> list = gson.fromJson(json,new TypeToken<List<MutiContentItem>>(){}.getType());
            adapter.replaceData(list);
        }

        // Runs even when the cache is empty, so a first launch still loads the feed.
        refreshLayout.autoRefresh();
    }

    private void getImg() {
        ContentRemote contentRemote = new ContentRemote();
        // Asks for the home tile labels with the argument "1".
        contentRemote.typesetting("1", new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if(result.suc){
                    Gson gson = new Gson();
                    // result.result arrives as a generic parsed value; a round trip through toJson
                    // and fromJson turns it into a typed list of Label.
                    labels =  gson.fromJson(gson.toJson(result.result),new TypeToken<List<Label>>(){}.getType());
                    // An empty list counts as a failure and is retried, so the tiles already drawn
                    // stay as they were.
                    if(labels == null || labels.size() <= 0) {
                        getImgErr();
                        return false;
                    }
                    ACache aCache = ACache.get(getContext());
                    // Stored as an object and read back with getAsObject under the same key in
                    // setLabel.
                    aCache.put("homelabel",labels);
                    setLabel();
                }else {
                    getImgErr();
                }
                return false;
            }
        });
    }

    /**
     * Binds eight tile images from the cached labels in a fixed order: index 0 to wodequanzi, 1 to
     * yuelaoyuemei, and so on up to 7 for baiwuyouguan. It also overwrites the labels field, which
     * onClick reads.
     */
    private void setLabel() {
        ACache aCache = ACache.get(getContext());
        labels = (ArrayList<Label>) aCache.getAsObject("homelabel");
        // At least eight labels are needed; with seven or fewer, every tile keeps its layout
        // image.
        if(labels != null && labels.size() > 7){
            glide.load(labels.get(0).address).into(wodequanzi);
            glide.load(labels.get(1).address).into(yuelaoyuemei);
            glide.load(labels.get(2).address).into(tiantiandaka);
            glide.load(labels.get(3).address).into(tuixiudaren);
            glide.load(labels.get(4).address).into(yangshengxinde);
            glide.load(labels.get(5).address).into(laolaixunban);
            glide.load(labels.get(6).address).into(shuashituijian);
            glide.load(labels.get(7).address).into(baiwuyouguan);
        }
    }

    /**
     * A single response carries the banner list in result, the bottom advert in result2 and an
     * optional autoplay delay in result3.
     */
    private void getBanner(){
        ContentRemote contentRemote = new ContentRemote();
        contentRemote.getBanner(new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if(result.suc){
                    Gson gson = new Gson();
                    String banner = gson.toJson(result.result);
                    ACache aCache = ACache.get(getContext());
                    // The raw JSON string is cached before parsing, so setLocalBanner can rebuild
                    // the same list on the next launch.
                    aCache.put("banner",banner);
                    imageDatas = gson.fromJson(banner, new TypeToken<List<ImageData>>(){}.getType());
                    if(imageDatas != null && imageDatas.size() > 0){
                        cardBanner.setDatas(imageDatas)
                                .setCardImageLoader(new MyImageLoader())
                                .setPlay(true)
                                .start();
                        if(result.result3 != null){
                            // result3 must print as a plain integer; Integer.parseInt throws
                            // NumberFormatException for anything else.
                            int delayTime = Integer.parseInt(result.result3.toString());
                            cardBanner.setDelayTime(delayTime);
                        }
                        // The advert is only considered when the banner list is non-empty. A null
                        // result2 becomes the JSON text "null", which Gson parses back to null, so
                        // setButtomAdver is skipped.
                        adverImageData = gson.fromJson(gson.toJson(result.result2),ImageData.class);
                        if(adverImageData != null)
                            setButtomAdver(adverImageData);
                    }else {
                        // An empty banner list is retried in the same way as a failed request.
                        getBannerErr();
                    }
                }else {
                    getBannerErr();
                }
                return false;
            }
        });
    }

    /**
     * Shows the floating advert only when it has an image address. The image is scaled to 58 by 68
     * dp, with the launcher icon shown if loading fails.
     */
    private void setButtomAdver(ImageData imageData) {
        if(imageData == null || TextUtils.isEmpty(imageData.address)){
            adverView.setVisibility(View.GONE);
            return;
        }
        adverView.setVisibility(View.VISIBLE);
        glide.load(imageData.address).apply(new RequestOptions()
                .override(Tools.dip2px(58),Tools.dip2px(68))
        .error(R.mipmap.ic_launcher)).into(adver);

        adver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the advert goes to the same targets as a banner tap.
                setAdverUrl(imageData);
            }
        });

        adverDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the container. A later successful banner response calls
                // setButtomAdver again and shows it once more.
                adverView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Retries getBanner after 3000 ms through a Handler on the calling thread's Looper. Each
     * failure schedules one more try, so retries repeat every 3 s until one succeeds.
     */
    public void getBannerErr(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null getView means the fragment's view is gone, which ends the retry chain.
                if(getView() == null) return;
                getBanner();
            }
        },3000);
    }

    /**
     * Same 3000 ms retry loop as getBannerErr, but for the tile labels; it also stops once the
     * view is gone.
     */
    public void getImgErr(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getView() == null) return;
                getImg();
            }
        },3000);
    }

    /**
     * Single EventBus entry point. It branches on MessageType, patches rows in the adapter, or
     * reloads the feed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage){
        if(eventMessage.MessageType == EventConstant.LIKE){
            MutiContentItem item = adapter.getItem(clickPosition);
            ListItem listItem = item.listItem;
            if(listItem != null){
                if(eventMessage.aBoolean){
                    // When code equals "10007", the count is left as it is, but the row is still
                    // marked as liked.
                    if(!eventMessage.code.equals("10007")){
                        // For example, likenum "5" becomes "6". The count must be a decimal
                        // integer string, or parseInt throws.
                        listItem.likenum = "" + (Integer.parseInt(listItem.likenum) + 1);
                    }
                    listItem.islike = "1";
                }else{
                    listItem.likenum = "" + (Integer.parseInt(listItem.likenum) - 1);
                    listItem.islike = "0";
                }
                item.listItem = listItem;
                // Adding 1 turns the data index into an adapter position, because initView adds
                // exactly one header view.
                adapter.notifyItemChanged(clickPosition + 1,item);
            }
        }else if(eventMessage.MessageType == EventConstant.STAR){
            // The event object carries the user id as text. Every row by that user is updated,
            // since one user can own many rows.
            long userid = Long.parseLong(eventMessage.object.toString());
            List<MutiContentItem> list = adapter.getData();
            for(int i = 0;i < list.size(); i++){
                MutiContentItem item = list.get(i);
                if(item.getItemType() == MutiContentItem.LISTITEM){
                    if(item.listItem.userid == userid){
                        if(eventMessage.aBoolean) {
                            item.listItem.isfans = "1";
                        }else{
                            item.listItem.isfans = "0";
                        }
                        // The position is the header count plus the data index; with one header,
                        // row i = 3 is redrawn at adapter position 4.
                        adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + i,item);
                    }
                }
            }
        }else if(eventMessage.MessageType == EventConstant.ADDCOMMENTSUCCESS){
            MutiContentItem item = adapter.getItem(clickPosition);
            ListItem listItem = item.listItem;
            if(listItem != null){
                if(eventMessage.aBoolean){
                    // An empty comnum counts as 0, so "" becomes "1" and "7" becomes "8". Nothing
                    // changes when aBoolean is false.
                    listItem.comnum = "" + ((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) + 1);
                    item.listItem = listItem;
                    adapter.notifyItemChanged(clickPosition + 1,item);
                }
            }
        }else if(eventMessage.MessageType == EventConstant.CLICKHOME){
            if(recyclerView != null){
                // Jumps to the top before autoRefresh, which reloads the first page through the
                // refresh listener.
                recyclerView.scrollToPosition(0);
                refreshLayout.autoRefresh();
            }
        }else if(eventMessage.MessageType == EventConstant.NEWUNREAD || eventMessage.MessageType == EventConstant.NEWUSERMSG){
            boolean isNull = eventMessage.aBoolean;
        }else if(eventMessage.MessageType == EventConstant.USERINFOR || eventMessage.MessageType == EventConstant.LOGIN){
            // The first page is reloaded directly, with no refresh animation, and only when the
            // flag is true.
            if(eventMessage.aBoolean){
                getData("0");
            }
        }else if(eventMessage.MessageType == EventConstant.SHARESUC){
            if(recyclerView != null){
                recyclerView.scrollToPosition(0);
                refreshLayout.autoRefresh();
            }
        }
    }

    private void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The cursor "0" asks for the first page.
                getData("0");
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(RefreshLayout refreshLayout) {
                List<MutiContentItem> list = adapter.getData();
                int position = list.size() - 1;
                // The paging cursor is the hotsort of the last type-0 row. Trailing rows of other
                // types are skipped. Without a type-0 row the load finishes with no request.
                while (position >= 0 && list.get(position).getItemType() != MutiContentItem.LISTITEM){
                    position --;
                }
                if(position < 0){
                    refreshLayout.finishLoadMore(true);
                    return;
                }
                // With rows [..., type-0 row with hotsort "812", ad row], position steps back past
                // the ad row and calls getData("812").
                String hotsort = list.get(position).listItem.hotsort;
                getData(hotsort);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position is a data index. It is stored in clickPosition before the branch, so
                // events that follow an action on this row update the same row.
                MutiContentItem item = (MutiContentItem) adapter.getItem(position);
                ListItem listItem = item.listItem;
                clickPosition = position;
                if(item.getItemType() == MutiContentItem.LISTITEM){
                    switch (view.getId()){
                        case R.id.reward:
                        case R.id.rewardFortune:
                            goReward(listItem);
                            break;
                        case R.id.circle:
                            Intent intent = new Intent();
                            // otype picks the destination. "2" opens a circle screen and "1" a
                            // contents screen, each with a type "1" label built from the row's
                            // labelid and labelname. "3" and "4" open HomeLabelActivity with type
                            // "3" or type "6" plus labelid.
                            if(listItem.otype.equals("2")){
                                intent.setClass(getNotNullContext(),CircleActivity.class);
                                Label label = new Label();
                                label.id = listItem.labelid;
                                label.labelName = listItem.labelname;
                                label.type = "1";
                                intent.putExtra("data",label);
                            }else if (listItem.otype.equals("1")){
                                intent.setClass(getNotNullContext(),ContentsActivity.class);
                                Label label = new Label();
                                label.id = listItem.labelid;
                                label.labelName = listItem.labelname;
                                label.type = "1";
                                intent.putExtra("data",label);
                            }else if(listItem.otype.equals("3")){
                                intent.setClass(getContext(),HomeLabelActivity.class);
                                intent.putExtra("type","3");
                            }else if (listItem.otype.equals("4")){
                                intent.setClass(getContext(),HomeLabelActivity.class);
                                intent.putExtra("labelid",listItem.labelid);
                                intent.putExtra("type","6");
                            }
                            startActivity(intent);
                            break;
                        case R.id.head:
                            other(listItem.isAuthen,listItem.userid);
                            break;
                        case R.id.like_view:
                        case R.id.like_viewFortune:
                            clickPosition = position;
                            // islike "0" means not yet liked, so a like is added; any other value
                            // cancels it. This handler leaves the row as it is; Event redraws it
                            // when a LIKE message arrives.
                            if(listItem.islike.equals("0")){
                                presenter.addLike(listItem,"0","1");
                            }else{
                                presenter.cancelLike(listItem,"0","1");
                            }
                            break;
                        case R.id.share_viewFortune:
                            setFortune(position, item);
                            break;
                        case R.id.share_view:
                            // Defaults to a one-element array holding "", so urls[0] always
                            // exists. Type "2" uses the cover image; otherwise the first
                            // ';'-separated entry is used, so "a.jpg;b.jpg" gives "a.jpg".
                            String urls[] = {""};
                            if(listItem.type.equals("2")){
                                urls = new String[]{listItem.coverurl};
                            }else if(!TextUtils.isEmpty(listItem.urls)){
                                urls = listItem.urls.split(";");
                            }
                            // The share link is built from the row id, which is also passed to the
                            // dialog.
                            String shareUrl = "http://www.app.example/ylb/fstore/ylbShare/zf?type=1&ylb=" + listItem.id;
                            ShareDialog shareDialog = new ShareDialog(getContext(),listItem.getContent(),listItem.content,urls[0],shareUrl,listItem.id);
                            shareDialog.showDialog();
                            break;
                        default:break;
                    }
                }else if(item.getItemType() == MutiContentItem.LABEL){
                    switch (view.getId()){
                        default:break;
                    }
                }else if(item.getItemType() == MutiContentItem.RANK){
                    if(view.getId() == R.id.more){
                        startActivity(new Intent(getContext(), RankFragment.class));
                    }
                }else if(item.getItemType() == MutiContentItem.HISRANK) {
                    if(view.getId() == R.id.more){
                        Intent intent2 = new Intent(getActivity(),RankHistoryActivity.class);
                        startActivity(intent2);
                    }
                }else if (item.getItemType() == MutiContentItem.GOODS){
                    if(view.getId() == R.id.more){
                        Intent intent2 = new Intent(getActivity(),ShopMainActivity.class);
                        intent2.putExtra("stype",item.stype);
                        startActivity(intent2);
                    }
                }else if(item.getItemType() == MutiContentItem.TOPRANK){
                    if(view.getId() == R.id.me_view){
                        // A null signed-in user sends the tap to login before ranks is read.
                        if(ContextUtil.getSignedInUser() == null){
                            openLogin();
                        }else{
                            // In ranks, index 0 backs me_view, index 1 head_today and index 2
                            // head_yesterday. A rownum of "0" on entry 0 posts CLICKPULISH instead
                            // of opening MyShareActivity; on entries 1 and 2 it makes the tap do
                            // nothing.
                            if(item.ranks.get(0).rownum.equals("0")){
                                EventBus.getDefault().post(new EventMessage(EventConstant.CLICKPULISH,true));
                            }else{
                                startActivity(new Intent(getContext(),MyShareActivity.class));
                            }
                        }
                    }else if(view.getId() == R.id.head_yesterday){
                        if(!item.ranks.get(2).rownum.equals("0")){
                            other(item.ranks.get(2).isAuthen,item.ranks.get(2).userid);
                        }
                    }else if (view.getId() == R.id.head_today){
                        if(!item.ranks.get(1).rownum.equals("0")){
                            other(item.ranks.get(1).isAuthen,item.ranks.get(1).userid);
                        }
                    }
                }else if(item.getItemType() == MutiContentItem.TOPFRIEND){
                    if(view.getId() == R.id.createGroup){
                        // Each of the three group actions requires a token. Without one, a short
                        // message is shown and login opens.
                        if(presenter.hasToken()){
                            startActivity(new Intent(ContextUtil.getInstance(), CreateGroupActivity.class));
                        }else {
                            shortMsg("请先登录");
                            openLogin();
                        }
                    }else if(view.getId() == R.id.myGroup){
                        if(presenter.hasToken()){
                            startActivity(new Intent(ContextUtil.getInstance(), GroupMsgActivity.class));
                        }else {
                            shortMsg("请先登录");
                            openLogin();
                        }
                    }else if(view.getId() == R.id.addGroup){
                        if(presenter.hasToken()){
                            startActivity(new Intent(ContextUtil.getInstance(), SearchGroupActivity.class));
                        }else {
                            shortMsg("请先登录");
                            openLogin();
                        }
                    }
                }
            }
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            MutiContentItem item = (MutiContentItem) adapter.getItem(position);
            if(item.getItemType() == MutiContentItem.LISTITEM){
                // Opening the detail screen also sets clickPosition, so like and comment events
                // from it land on this row.
                openDetail(position);
            }else if(item.getItemType() == MutiContentItem.AD){
                ContentAds contentAds = item.ads;
                // Ad type codes: "2" does nothing. "1" and "3" open a web view with title, content
                // and url, but only when urls is non-empty. "4" and "5" open goods detail, and "6"
                // and "7" open a shop with intro as its name.
                if(contentAds.type.equals("2"))
                    return;
                else if(contentAds.type.equals("1") || contentAds.type.equals("3")){
                    if(!TextUtils.isEmpty(item.ads.urls)){
                        Intent intent = new Intent(getContext(), AdWebViewActivity.class);
                        intent.putExtra("title",item.ads.advertitle);
                        intent.putExtra("content",item.ads.content);
                        intent.putExtra("url",item.ads.urls);
                        startActivity(intent);
                    }
                }else if(contentAds.type.equals("4") || contentAds.type.equals("5")){
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    // For these types urls holds a numeric id; Long.parseLong throws if it does
                    // not.
                    intent.putExtra("id",Long.parseLong(contentAds.urls));
                    startActivity(intent);
                }else if(contentAds.type.equals("6") || contentAds.type.equals("7")){
                    Intent intent = new Intent(getContext(), ShopActivity.class);
                    intent.putExtra("id", Long.parseLong(contentAds.urls));
                    intent.putExtra("name",contentAds.intro);
                    startActivity(intent);
                }
            }else if(item.getItemType() == MutiContentItem.TOPIC){
                Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                // Topic rows reuse listItem for their id.
                intent.putExtra("id",item.listItem.id);
                intent.putExtra("dataType",TopicDetailActivity.IDTYPE);
                startActivity(intent);
            }else if(item.getItemType() == MutiContentItem.DATING){
                startActivity(new Intent(getContext(), DatingActivity.class));
            }

        });

        // Threshold of 200 dp converted to pixels. It is a different value from the per-item
        // itemHeight inside the listener.
        int itemheight = Tools.dip2px(200);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //第一个可见位置
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                //第一个可见item的视图
                View firstVisiableChildView = linearLayoutManager.findViewByPosition(firstPosition);
                int itemHeight = firstVisiableChildView.getHeight();
                 // Estimates the scroll offset as if every item above had the height of the first
                 // visible one. With height 300 px, firstPosition 2 and top -40, this gives 600 +
                 // 40 = 640, which is above the 600 px threshold at density 3, so goTop appears.
                 float location = itemHeight * firstPosition - firstVisiableChildView.getTop();
                if(location > itemheight)
                    goTop.setVisibility(View.VISIBLE);
                else
                    goTop.setVisibility(View.GONE);
            }
        });

        goTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the jump to the RecyclerView's message queue instead of scrolling
                // inside the click.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                });
            }
        });

        cardBanner.setOnItemClickListener(new CardBanner.OnItemClickListener() {
            @Override
            public void onItem(int position) {
                // position indexes imageDatas, which holds the same list most recently passed to
                // setDatas.
                ImageData imageData = imageDatas.get(position);
                setAdverUrl(imageData);
            }
        });
    }

    /**
     * Shared by banner taps and the bottom advert. The type code picks the target: "1" content
     * detail, "2" a contents screen with a label built from lifeId and name, "3" goods detail, "5"
     * dating detail with type 1, "7" a shop with MainActivity's class as the "finish" extra, and
     * "8" a web view on url.
     */
    private void setAdverUrl(ImageData imageData) {
        if(imageData.type.equals("1")){
            Intent intent = new Intent(getContext(),ContentDetailActivity.class);
            intent.putExtra("id",imageData.lifeId);
            intent.putExtra("dataType",ContentDetailActivity.IDTYPE);
            startActivity(intent);
        }else if(imageData.type.equals("2")){
            Intent intent = new Intent(getContext(),ContentsActivity.class);
            Label label = new Label();
            label.id = imageData.lifeId;
            label.labelName = imageData.name;
            label.type = "1";
            intent.putExtra("data",label);
            startActivity(intent);
        }else if(imageData.type.equals("3")){
            Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
            intent.putExtra("id",imageData.lifeId);
            startActivity(intent);
        }else if (imageData.type.equals("4")){

        }else if(imageData.type.equals("5")){
            Intent intent = new Intent(getContext(), DatingDetailActivity.class);
            intent.putExtra("id", imageData.lifeId);
            intent.putExtra("type",1);
            startActivity(intent);
        }else if (imageData.type.equals("6")){

        }else if(imageData.type.equals("7")){
            Intent intent = new Intent(getContext(), ShopActivity.class);
            intent.putExtra("id",imageData.lifeId);
            intent.putExtra("name",imageData.name);
            intent.putExtra("finish",MainActivity.class);
            startActivity(intent);
        }else if (imageData.type.equals("8")){
            Intent intent = new Intent(getContext(), AdWebViewActivity.class);
            intent.putExtra("url",imageData.url);
            startActivity(intent);
        }
    }

    private void goReward(ListItem listItem) {
        Intent intent = new Intent(getContext(),RewardActivity.class);
        // The whole ListItem is passed as an extra, so it has to be Parcelable or Serializable for
        // putExtra to accept it.
        intent.putExtra("data",listItem);
        startActivity(intent);
    }

    /**
     * isAuthen "2", empty or null opens OthersUserActivity; any other non-empty value opens
     * OfficialInforActivity. The user id is always sent as a string extra.
     */
    private void other(String isAuthen, long userid) {
        Intent intent = new Intent();
        intent.putExtra("userid",""+userid);
        if(!TextUtils.isEmpty(isAuthen)) {
            if (isAuthen.equals("2")) {
                intent.setClass(getActivity(), OthersUserActivity.class);
            }else{
                intent.setClass(getActivity(), OfficialInforActivity.class);
            }
        }else {
            intent.setClass(getActivity(),OthersUserActivity.class);
        }
        startActivity(intent);
    }

    private void openDetail(int position) {
        Intent intent = new Intent(getContext(),ContentDetailActivity.class);
        MutiContentItem item = adapter.getItem(position);
        intent.putExtra("id",item.listItem.id);
        intent.putExtra("dataType",ContentDetailActivity.IDTYPE);
        // Recorded so that LIKE and ADDCOMMENTSUCCESS events sent while the detail screen is open
        // update this row.
        clickPosition = position;
        startActivity(intent);
    }


    private void delete(final int pos, ListItem listItem) {
        MessageDialog dialog = new MessageDialog.Buider()
                .setMessage("是否确定删除该条内容，删除后不可恢复?")
                .build(getContext());
        dialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int i) {
                if(i == MessageDialog.right){
                    presenter.delShare(""+listItem.id,pos);
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Needs a token, otherwise it opens login. isgift "0" sends a gift and any other value cancels
     * one, both keyed by sId and token. On success giftnum moves by one, for example "3" to "4",
     * and the row is redrawn at position plus the header count. The loading dialog is closed
     * whatever the result.
     */
    private void setFortune(int position, MutiContentItem item) {
        if(TextUtils.isEmpty(ContextUtil.getToken())){
            openLogin();
        }else {
            showLoadingDialog();
            Map<String,String> map = new HashMap<>();
            map.put("sId",""+item.listItem.id);
            map.put("token",ContextUtil.getToken());
            if(item.listItem.isgift.equals("0")){
                ContentRemote contentRemote = new ContentRemote();
                contentRemote.gift(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult result) {
                        if(result.suc){
                            item.listItem.giftnum = ""+(Integer.parseInt(item.listItem.giftnum) + 1);
                            item.listItem.isgift = "1";
                            adapter.notifyItemChanged(position+adapter.getHeaderLayoutCount(),item);
                        }else {
                            shortErrMsg("请稍候重试");
                        }
                        closeLoadingDialog();
                        return false;
                    }
                });
            }else {
                ContentRemote contentRemote = new ContentRemote();
                contentRemote.cancelGift(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult result) {
                        if(result.suc){
                            item.listItem.giftnum = ""+(Integer.parseInt(item.listItem.giftnum) - 1);
                            item.listItem.isgift = "0";
                            adapter.notifyItemChanged(position+adapter.getHeaderLayoutCount(),item);
                        }else {
                            shortErrMsg("请稍候重试");
                        }
                        closeLoadingDialog();
                        return false;
                    }
                });
            }
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        adapter = new ContentAdapter(getContext(), "1", new Label(),1);
        // Load more stays off until setContent enables it after the first response.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setHeaderHeight(66);
        // The header and the empty view show together, so the banner and tiles stay visible when
        // the feed is empty.
        adapter.setHeaderAndEmpty(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        header  = LayoutInflater.from(getContext()).inflate(R.layout.content_header2,null);
        // The only header added, which the +1 and getHeaderLayoutCount offsets used elsewhere rely
        // on.
        adapter.addHeaderView(header);
        share = view.findViewById(R.id.share);
        share.setOnClickListener(this);
        call = view.findViewById(R.id.call);
        call.setOnClickListener(this);
        search = view.findViewById(R.id.search);
        search.setOnClickListener(this);
        rank = view.findViewById(R.id.rank);
        rank.setOnClickListener(this);
        cardBanner = header.findViewById(R.id.banner);
        wodequanzi = header.findViewById(R.id.wodequanzi);
        wodequanzi.setOnClickListener(this);
        yuelaoyuemei = header.findViewById(R.id.yuelaoyuemei);
        yuelaoyuemei.setOnClickListener(this);
        tiantiandaka = header.findViewById(R.id.tiantiandaka);
        tiantiandaka.setOnClickListener(this);
        tuixiudaren = header.findViewById(R.id.tuixiudaren);
        tuixiudaren.setOnClickListener(this);
        yangshengxinde = header.findViewById(R.id.yangshengxinde);
        yangshengxinde.setOnClickListener(this);
        laolaixunban = header.findViewById(R.id.laolaixunban);
        laolaixunban.setOnClickListener(this);
        shuashituijian = header.findViewById(R.id.shuashituijian);
        shuashituijian.setOnClickListener(this);
        baiwuyouguan = header.findViewById(R.id.baiwuyouguan);
        baiwuyouguan.setOnClickListener(this);

        // Widths for two tiles per row, leaving 22 dp, and three per row, leaving 27 dp. With a
        // 1080 px screen and dip2px(1) = 3, they come to (1080 - 66) / 2 = 507 and (1080 - 81) / 3
        // = 333.
        int fristitemwidth = (Tools.getWidth() - Tools.dip2px(22)) / 2;
        int itmewidth = (Tools.getWidth() - Tools.dip2px(27)) / 3;

        // The large right tile is 0.858 times a half-width tile; 507 gives 435 in the example.
        int rightLiftHeight = (int)(fristitemwidth * 0.858);
        FlexboxLayout.LayoutParams liftlayoutParams = new FlexboxLayout.LayoutParams(fristitemwidth,(int) (fristitemwidth * 0.499));
        wodequanzi.setLayoutParams(liftlayoutParams);
        yuelaoyuemei.setLayoutParams(liftlayoutParams);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(itmewidth,(int)(itmewidth * 0.832));
        tiantiandaka.setLayoutParams(layoutParams);
        tuixiudaren.setLayoutParams(layoutParams);
        yangshengxinde.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(fristitemwidth,rightLiftHeight);
        layoutParams1.leftMargin = Tools.dip2px(5);
        baiwuyouguan.setLayoutParams(layoutParams1);
        // Two stacked tiles with a 5 dp gap fill the large tile's height: (435 - 15) / 2 = 210,
        // and 210 + 15 + 210 = 435.
        int ItemHeight = (rightLiftHeight - Tools.dip2px(5)) / 2;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(fristitemwidth,ItemHeight);
        laolaixunban.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(fristitemwidth,ItemHeight);
        layoutParams3.topMargin = Tools.dip2px(5);
        shuashituijian.setLayoutParams(layoutParams3);
        // These views live in the fragment layout, not in the list header, so they stay put while
        // the list scrolls.
        goTop = view.findViewById(R.id.goTop);
        adver = view.findViewById(R.id.adver);
        adverDel = view.findViewById(R.id.adverDel);
        adverView = view.findViewById(R.id.adverView);
    }

    /**
     * Marks ref and asks the presenter for the page after hotSort; an empty or null cursor is sent
     * as "0", the first page. The second argument is always "0".
     */
    private void getData(String hotSort){
        ref = true;
        if(TextUtils.isEmpty(hotSort))
        presenter.getMore("0","0");
        else
        presenter.getMore(hotSort,"0");
    }

    @Override
    public void empty() {
        showToastDialog("内容已被删除！",true);
    }

    @Override
    public void setMoreContent(List<MutiContentItem> list) {
        setMore(list,refreshLayout,adapter);
    }

    @Override
    public void delShare(int position, boolean b) {
        // On success the row at position is removed from the adapter data. The loading dialog is
        // closed either way.
        if(b){
            adapter.getData().remove(position);
            adapter. notifyItemRemoved(position);
            shortMsg("删除成功");
        }else {
            shortMsg("删除失败");
        }
        closeLoadingDialog();
    }

    @Override
    public void getContentSuccess(ListItem listItem) {

    }

    /**
     * Handles the first page. null means failure: the rows already shown stay, the refresh ends as
     * failed after 2000 ms, and a tap-to-retry empty view appears. An empty list clears the rows.
     */
    @Override
    public void setContent(List<MutiContentItem> list) {
        // Load more is enabled on any response, so paging can start only after a first page has
        // been answered.
        refreshLayout.setEnableLoadMore(true);
        if(list == null){
           refreshLayout.finishRefresh(2000,false);
           emptyView(refreshLayout,adapter,"加载失败,点击刷新");
        }else if(list.size() == 0){
            refreshLayout.finishRefresh(0,true);
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            emptyView(refreshLayout,adapter,"没有内容，点击刷新");
        }else {
            refreshLayout.finishRefresh(0,true);
            // Fewer than 20 rows marks the end of data, so 12 rows stop paging, while 20 rows
            // allow another page.
            if(list.size() < 20)
                refreshLayout.setNoMoreData(true);
            else {
                refreshLayout.setNoMoreData(false);
                refreshLayout.finishRefresh(0,true);
            }
            adapter.replaceData(list);
            Gson gson = new Gson();
            // Only the first page is cached under "listItem"; setLocalContent reads it on the next
            // view creation.
            String json = gson.toJson(list);
            ACache aCache = ACache.get(getContext());
            aCache.put("listItem",json);
        }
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
    public void addLikeSuccess() {

    }

    @Override
    public void cancelLikeSuccess() {

    }

    @Override
    public void addComentSuccess() {

    }

    @Override
    public void getFail() {
        shortErrMsg("获取内容失败");

    }

    @Override
    public void onClick(View view) {
        // One ContentsActivity intent and a blank Label are prepared for all tile cases. Each tile
        // uses the server label at its index when one is present, and a built-in id and name
        // otherwise.
        Intent intent = new Intent(getContext(),ContentsActivity.class);
        Label label = new Label();
        switch (view.getId()){
            case R.id.share:
                startActivity(new Intent(getNotNullContext(),ShareAppActivity.class));
                break;
            case R.id.call:
                startActivity(new Intent(getNotNullContext(),ContactActivity.class));
                break;
            case R.id.search:
                startActivity(new Intent(getNotNullContext(), SearchActivity.class));
                break;
            case R.id.rank:
                startActivity(new Intent(getNotNullContext(), RankFragment.class));
                break;
            case R.id.wodequanzi:
                startActivity(new Intent(getContext(),HomeUserStarsFragment.class));
                break;
            case R.id.baiwuyouguan:
                toShop();
                break;
            case R.id.yuelaoyuemei:
                // For example, with three labels, yuelaoyuemei (which needs more than 1) uses
                // labels.get(1), while tuixiudaren (which needs more than 3) falls back to id 2.
                if(labels != null && labels.size() > 1 && labels.get(1) != null)
                    label = labels.get(1);
                else{
                    label.id = 4;
                    label.labelName = "阅享时光";
                }
                // This sets type on the object taken from labels itself, so the cached list entry
                // is changed in place.
                label.type = "1";
                intent.putExtra("data",label);
                startActivity(intent);
                break;
            case R.id.tiantiandaka:
                if(labels != null && labels.size() > 2 && labels.get(2) != null)
                    label = labels.get(2);
                else {
                    label.id = 1;
                    label.labelName = "我拍我乐";
                }
                label.type = "1";
                intent.putExtra("data",label);
                startActivity(intent);
                break;
            case R.id.tuixiudaren:
                if(labels != null && labels.size() > 3 && labels.get(3) != null)
                    label = labels.get(3);
                else{
                    label.id = 2;
                    label.labelName = "退休达人";
                }
                label.type = "1";
                intent.putExtra("data",label);
                startActivity(intent);
                break;
            case R.id.yangshengxinde:
                if(labels != null && labels.size() > 4 && labels.get(4) != null)
                    label = labels.get(4);
                else{
                    label.id = 3;
                    label.labelName = "养生心得";
                }
                label.type = "1";
                intent.putExtra("data",label);
                startActivity(intent);
                break;
            case R.id.laolaixunban:
                // Reuses the prepared intent but swaps its target, so no label extra is sent.
                intent.setClass(getContext(),DatingActivity.class);
                startActivity(intent);
                break;
            case R.id.shuashituijian:
                if(labels != null && labels.size() > 6 && labels.get(6) != null)
                    label = labels.get(6);
                else{
                    label.id = 5;
                    label.labelName = "耍事推荐";
                }
                label.type = "1";
                intent.putExtra("data",label);
                startActivity(intent);
                break;
        }
    }

    private void toShop() {
        Intent intent = new Intent(getNotNullContext(), ShopMainActivity.class);
        // The shop main screen opens with stype "1".
        intent.putExtra("stype","1");
        startActivity(intent);
    }

    private void openChoose() {
        View bg = LayoutInflater.from(getContext()).inflate(R.layout.home_dialog, null);
        View quanzi = bg.findViewById(R.id.quanzi);
        View songfu = bg.findViewById(R.id.songfu);
        View huati = bg.findViewById(R.id.huati);
        View paihang = bg.findViewById(R.id.paihang);
        View top = bg.findViewById(R.id.topIcon);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
        params.leftMargin = (int) (itemWith * 1.5) + Tools.dip2px(27) - Tools.dip2px(14.25f);
        top.setLayoutParams(params);
        quanzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getContext(), HomeUserStarsFragment.class));
            }
        });
        songfu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getContext(), FortuneActivity.class));
            }
        });
        huati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getContext(), TopicActivity.class));
            }
        });
        paihang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getContext(), RankFragment.class));
            }
        });
        popupWindow = new PopupWindow(bg, Tools.getWidth(), Tools.dip2px(104));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.getContentView().setOnFocusChangeListener((view, b) -> {
            if (!b) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyle);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor((view, motionEvent) -> false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        backgroundAlpha(0.5f);
        popupWindow.showAsDropDown(header, 0, 0);
    }

    public void backgroundAlpha(float alpha) {
        // From API 23 on, the host activity's whole window is dimmed through its layout alpha, and
        // 1f restores it. getActivity must be non-null, so this only works while the fragment is
        // attached.
        if (Build.VERSION.SDK_INT >= 23) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = alpha;
            getActivity().getWindow().setAttributes(lp);
        } else {
            if (alpha == 1f) {
                bgcolor.setVisibility(View.GONE);
            } else {
                bgcolor.setVisibility(View.VISIBLE);
            }

        }
    }

    private void gotHomeLabel(String type) {
        Intent intent = new Intent(getContext(), HomeLabelActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    private void goOff() {
        gotHomeLabel("3");
    }

    /**
     * Banner image loader: it hands each banner data object to Glide using the context CardBanner
     * supplies, rather than the fragment-bound glide field.
     */
    public class MyImageLoader implements CardImageLoader {

        @Override
        public void load(Context context, ImageView imageView, Object datas) {
            Glide.with(context).load(datas).into(imageView);
        }
    }
}
