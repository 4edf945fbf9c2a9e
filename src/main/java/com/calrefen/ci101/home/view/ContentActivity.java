/*
 * Shows a refreshable, paged list of mixed-type content rows, either for one label or, when the
 * label id is -1, for a user's circle (the signed-in user's own or another user's). onCreate reads
 * the label, user id and user name from the intent, registers for EventBus messages and wires the
 * adapter and refresh listeners in initView. autoRefresh then fires getData, which asks the
 * presenter for a page, and the presenter answers through setContent, setMoreContent or delShare.
 * The field clickPosition links a tapped row to later like, comment and follow events, so those
 * events change that row in place. MyAdapter.convert sends each row type to a binder that builds
 * nested horizontal lists, video players, image grids or a top popup.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.common.TopCornersTransform;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.home.bean.home.ContentAds;
import com.calrefen.ci101.home.bean.home.ContentGoods;
import com.calrefen.ci101.home.bean.home.ContentLabel;
import com.calrefen.ci101.home.bean.home.ContentRanks;
import com.calrefen.ci101.home.bean.home.ContentTopOff;
import com.calrefen.ci101.home.bean.home.ContentTopOffList;
import com.calrefen.ci101.home.bean.home.ContentUser;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.data.GroupLocal;
import com.calrefen.ci101.home.presenter.ContentPresenter;
import com.calrefen.ci101.home.view.adapter.StartUserAdapter;
import com.calrefen.ci101.home.view.group.CreateGroupActivity;
import com.calrefen.ci101.home.view.group.GroupMsgActivity;
import com.calrefen.ci101.home.view.group.SearchGroupActivity;
import com.calrefen.ci101.rank.view.RankFragment;
import com.calrefen.ci101.rank.view.RankHistoryActivity;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.StarUser;
import com.calrefen.ci101.users.data.OfficialRemote;
import com.calrefen.ci101.users.view.MyShareActivity;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.users.view.official.MoreOfficialActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.JZMediaIjkplayer;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.OnMultiClickListener;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.ShareDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as the view half of ContentContract: it forwards user actions to the presenter
 * and renders whatever lists the presenter hands back.
 */
public class ContentActivity extends BaseActivity implements ContentContract.View{
    /**
     * Created in onCreate with this activity as its view. Every list request, like, follow and
     * delete goes through it.
     */
    private ContentContract.Presenter presenter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The outer list adapter. Its positions are the ones that clickPosition and delShare refer to.
     */
    private BaseMultiItemQuickAdapter adapter;
    private RequestManager glide;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the row last used for a like, follow or detail open. The EventBus
     * handler reads it to decide which row a later LIKE or ADDCOMMENTSUCCESS message updates, so
     * it must be set before the action that triggers such a message.
     */
    private int clickPosition;
    /**
     * Read from the "data" extra. An id of -1 selects circle mode, and an id of 0 is the only
     * label that reacts to CLICKHOME. The type value "2" or "7" picks the list-row layout, and "6"
     * adds an official-accounts header row.
     */
    private Label label;
    /**
     * Used as the screen title when the circle belongs to another user.
     */
    private String username="";
    /**
     * Owner of the circle being shown. It defaults to 0 when the extra is absent, and isSelf
     * compares it with the signed-in user.
     */
    private long userid;
    /**
     * Non-null only while the top popup exists. The up_view click requests popup content only when
     * this is null, and the dismiss listener clears it again.
     */
    PopupWindow popupWindow;
    /**
     * Order matters here: label must be read before initView, because the MyAdapter constructor
     * reads label.type, and the presenter must exist before the first refresh fires getData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        // A single Glide request manager bound to this activity's lifecycle, shared by the row
        // binders and the inner adapters.
        glide=Glide.with(this);
        label = (Label) getIntent().getSerializableExtra("data");
        userid = getIntent().getLongExtra("userid", 0L);
        username = getIntent().getStringExtra("username");
        // Registration is paired with unregister in onDestroy. Without that, the bus would keep
        // delivering events to a finished activity.
        EventBus.getDefault().register(this);
        // The media backend is installed before any row creates a player, so every VideoPlayer
        // built later uses it.
        VideoPlayer.setMediaInterface(new JZMediaIjkplayer());
        presenter=new ContentPresenter(this);
        initView();
        // Title choice: the own circle gets a fixed title, another user's circle gets that user's
        // name from the intent, and a label screen gets the label's name.
        if(label.id==-1){
            if(isSelf()){
                setTitle("我的圈子");
            }else{
                setTitle(username);
            }
        }else{
            setTitle(label.getLabelName());
        }
        // Starts the first load. The refresh listener set in initView turns this into
        // getData("0").
        refreshLayout.autoRefresh();
        super.defalut();
    }

    /**
     * True only when someone is signed in and their id equals userid. With the default userid of 0
     * and a signed-in user whose id is nonzero, the result is false.
     */
    public boolean isSelf() {
        return ContextUtil.getSignedInUser() != null && userid == ContextUtil.getSignedInUser().id;
    }

    /**
     * Presenter callback for a deleted item. It shows a toast-style dialog; the boolean argument's
     * effect lives in BaseActivity.
     */
    @Override
    public void empty() {
        showToastDialog("内容已被删除！",true);
    }

    /**
     * Runs on the main thread, so every branch may touch the adapter and the refresh layout
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        // Like results are matched to this screen by comparing the message object's string with
        // the label id; for example, label id 12 matches only "12". The count must parse as an
        // integer, or parseInt throws.
        if(eventMessage.MessageType== EventConstant.LIKE){
            if(eventMessage.object.toString().equals(label.id+"")) {
                MutiContentItem item = (MutiContentItem) adapter.getItem(clickPosition);
                ListItem listItem = item.listItem;
                if (eventMessage.aBoolean) {
                    // A like with code "10007" still marks the row as liked but leaves the count
                    // unchanged. Any other successful like adds one.
                    if(!eventMessage.code.equals("10007")){
                        listItem.likenum = "" + (Integer.parseInt(listItem.likenum) + 1);
                    }
                    listItem.islike = "1";
                } else {
                    listItem.likenum = "" + (Integer.parseInt(listItem.likenum) - 1);
                    listItem.islike = "0";
                }
                item.listItem = listItem;
                adapter.notifyItemChanged(clickPosition, item);
            }
        }else if(eventMessage.MessageType== EventConstant.STAR){
            long id=Long.parseLong(eventMessage.object.toString());
            List<MutiContentItem> data=adapter.getData();
            for (int i = 0; i <data.size() ; i++) {
                MutiContentItem mutiContentItem=data.get(i);
                if(mutiContentItem.getItemType()==MutiContentItem.LISTITEM){
                    if(mutiContentItem.listItem.userid==id){
                        if (eventMessage.aBoolean) {
                            mutiContentItem.listItem.isfans = "1";
                        } else {
                            mutiContentItem.listItem.isfans = "0";
                        }
                        // The data index is shifted by the header count because notifyItemChanged
                        // works on adapter positions, which include header views.
                        adapter.notifyItemChanged(i+adapter.getHeaderLayoutCount(), mutiContentItem);
                    }
                }
            }

        }else if(eventMessage.MessageType== EventConstant.ADDCOMMENTSUCCESS){
            // Same label-id match as for likes. Only the row at clickPosition, recorded by
            // openDetail or a like tap, is touched.
            if(eventMessage.object.toString().equals(label.id+"")){
                MutiContentItem item=(MutiContentItem)adapter.getItem(clickPosition);
                ListItem listItem = item.listItem;
                if(eventMessage.aBoolean){
                    // comnum holds a decimal integer string, or is empty when it counts as zero.
                    // Only a successful comment bumps the count.
                    listItem.comnum=""+((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) + 1);
                    item.listItem=listItem;
                    adapter.notifyItemChanged(clickPosition,item);
                }
            }
        }else if(eventMessage.MessageType== EventConstant.CLICKHOME){
            // Only the label with id 0 answers a home-tab tap: it scrolls to the top and reloads.
            // The recyclerView null check guards an event that arrives before initView.
            if(label.id==0 && eventMessage.aBoolean){
                if(recyclerView!=null){
                    recyclerView.scrollToPosition(0);
                    refreshLayout.autoRefresh();
                }
            }
        }else if(eventMessage.MessageType== EventConstant.NEWUNREAD){
            // In circle mode, new unread notices rebind only the first row so that its binder runs
            // again with fresh counts.
            if(eventMessage.aBoolean && label.id==-1){
                adapter.notifyItemChanged(0);
            }
        }else if(eventMessage.MessageType== EventConstant.NEWUSERMSG){
            if(eventMessage.aBoolean && label.id==-1){
                adapter.notifyItemChanged(0);
            }
        }else if(eventMessage.MessageType== EventConstant.USERINFOR){
            refreshLayout.autoRefresh();
        }else if(eventMessage.MessageType== EventConstant.LOGIN){
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Builds the outer vertical list and attaches four listeners: child clicks, pull-to-refresh,
     * load-more and row clicks.
     */
    private void initView() {
        recyclerView=findViewById(R.id.recyclerView);
        adapter=new MyAdapter();
        refreshLayout=findViewById(R.id.refreshLayout);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // listItem is read before the type check and is only used in the LISTITEM branch; other
        // row types read their own fields.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            MutiContentItem item=(MutiContentItem)adapter.getItem(position);
            ListItem listItem=item.listItem;
            String labelId = "" + label.id;
            if(item.getItemType()==MutiContentItem.LISTITEM){
                switch (view.getId()){
                    case R.id.head:
                        other(listItem.isAuthen,listItem.userid);
                        break;
                    // Records the row before calling the presenter so that the LIKE event can find
                    // it. An islike value of "0" means not liked, so the tap adds a like; anything
                    // else cancels it.
                    case R.id.like_view:
                        clickPosition=position;
                        if(listItem.islike.equals("0")){
                            presenter.addLike(listItem,labelId,label.type);
                        }else{
                            presenter.cancelLike(listItem,labelId,label.type);
                        }
                        break;
                    // The share image defaults to a single empty string. A video post shares its
                    // cover, and other posts share the first entry of the ";"-separated urls; for
                    // example, "a.jpg;b.jpg" shares "a.jpg".
                    case R.id.share_view:
                        String[] imgs = {""};
                        if(listItem.type.equals("2") || listItem.type.equals("2")){
                            imgs = new String[1];
                            imgs[0] = listItem.coverurl;
                        }else if(!TextUtils.isEmpty(listItem.urls)){
                            imgs = listItem.urls.split(";");
                        }
                        String url = "http://www.share.example/ylb/fstore/ylbShare/zf?type=1"+"&ylb="+listItem.id;
                        new ShareDialog(getContext(),listItem.getContent(),listItem.content,imgs[0],url,listItem.id).showDialog();
                        break;
                    // Opens this same activity in circle mode for the row's author, using a fresh
                    // Label whose id is -1. The local label shadows the field only inside this
                    // case.
                    case R.id.circle:
                        Intent intent=new Intent(getContext(),ContentActivity.class);
                        Label label = new Label();
                        label.id = -1L;
                        intent.putExtra("data",label);
                        intent.putExtra("userid", listItem.userid);
                        intent.putExtra("username", listItem.username);
                        startActivity(intent);
                        break;
                    // On the signed-in user's own post the star button deletes after confirmation.
                    // On other posts it toggles following based on isfans, where "0" means not
                    // following.
                    case R.id.star:
                        clickPosition=position;
                        if(ContextUtil.getSignedInUser() != null && ContextUtil.getSignedInUser().id == listItem.userid) {
                                delete(position, listItem);
                        }else{
                            if(listItem.isfans.equals("0")){
                                presenter.addStar(listItem.userid+"",labelId);
                            }else{
                                presenter.cancelStar(listItem.userid+"",labelId);
                            }
                        }
                        break;
                }
            }else if(item.getItemType()==MutiContentItem.LABEL){
                switch (view.getId()){

                }
            }else if(item.getItemType()==MutiContentItem.RANK){
                if(view.getId()==R.id.more){
                    startActivity(new Intent(getContext(),RankFragment.class));
                }
            }else if(item.getItemType()==MutiContentItem.HISRANK){
                if(view.getId()==R.id.more){
                    Intent intent=new Intent(getContext(), RankHistoryActivity.class);
                    startActivity(intent);
                }
            }else if(item.getItemType()==MutiContentItem.TOPRANK){
                if(view.getId()==R.id.me_view){
                    if(ContextUtil.getSignedInUser()==null){
                        openLogin();
                    }else {
                        // A signed-in user with rank "0" has nothing ranked yet, so a publish
                        // event is posted. Otherwise the user's own shares open.
                        if(item.ranks.get(0).rownum.equals("0")){
                            EventBus.getDefault().post(new EventMessage(EventConstant.CLICKPULISH,true));
                        }else{
                            startActivity(new Intent(getContext(),MyShareActivity.class));
                        }
                    }
                }else if(view.getId()==R.id.head_yesterday){
                    if(!item.ranks.get(2).rownum.equals("0")){
                        other(item.ranks.get(2).isAuthen,item.ranks.get(2).userid);
                    }
                }else if(view.getId()==R.id.head_today){
                    if(!item.ranks.get(1).rownum.equals("0")){
                        other(item.ranks.get(1).isAuthen,item.ranks.get(1).userid);
                    }
                }
            }else if(item.getItemType()==MutiContentItem.TOPFRIEND){
                if(view.getId()==R.id.createGroup){
                    if(presenter.hasToken()){
                        startActivity(new Intent(ContextUtil.getInstance(),CreateGroupActivity.class));
                    }else {
                        shortMsg("请先登录");
                        openLogin();
                    }
                }else if(view.getId()==R.id.myGroup){
                    if(presenter.hasToken()){
                        startActivity(new Intent(ContextUtil.getInstance(),GroupMsgActivity.class));
                    }else {
                        shortMsg("请先登录");
                        openLogin();
                    }
                }else if(view.getId()==R.id.addGroup){
                    if(presenter.hasToken()){
                        startActivity(new Intent(ContextUtil.getInstance(),SearchGroupActivity.class));
                    }else {
                        shortMsg("请先登录");
                        openLogin();
                    }
                }
            }
        });
        // A refresh always asks for the first page, whose cursor is "0".
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The cursor for the next page comes from the current data. In circle mode it is
                // the id of the last row's list item, so the last row must be a list row.
                List<MutiContentItem> list=adapter.getData();
                if(list!=null && list.size()>0){
                    int i= list.size() - 1;
                    if(-1 == label.id){//我的圈子
                        getData(list.get(i).listItem.id+"");
                    }else {
                        // Walk back from the end to the last type-0 row, because only those rows
                        // carry a hotsort cursor. Without a type-0 row the load finishes with no
                        // request.
                        while (i>=0 && list.get(i).getItemType()!=MutiContentItem.LISTITEM){
                            i--;
                        }
                        if(i<0){
                            refreshLayout.finishLoadMore(true);
                            return;
                        }
                        // An empty hotsort falls back to "0", which requests the first page again.
                        String hotsort = list.get(i).listItem.hotsort;
                        if(TextUtils.isEmpty(hotsort)){
                            getData("0");
                        }else{
                            getData(hotsort);
                        }
                    }
                }
            }
        });
        // Whole-row taps only act on list rows, which open the detail screen, and on ad rows,
        // which open a web view with the ad's title, text and url.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MutiContentItem item = (MutiContentItem)adapter.getItem(position);
            if(item.getItemType()==MutiContentItem.LISTITEM){
                openDetail(position);
            }else if(item.getItemType()==MutiContentItem.AD){
                Intent intent = new Intent(getContext(), AdWebViewActivity.class);
                intent.putExtra("title",item.ads.advertitle);
                intent.putExtra("content",item.ads.content);
                intent.putExtra("url",item.ads.urls);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for confirmation first. Only the right button sends the delete, and the position
     * travels with the request so that delShare can remove that row when the presenter answers.
     */
    private void delete(int position, ListItem listItem) {
        MessageDialog messageDialog=new MessageDialog.Buider().setMessage("是否确定删除该条内容，删除后不可恢复?").build(getContext());
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int i) {
                if(i==MessageDialog.right){
                    presenter.delShare(listItem.id+"",position);
                }
                // The dialog is closed whichever button was pressed.
                messageDialog.cancel();
            }
        });
        messageDialog.show();
    }

    /**
     * Binds the official-accounts header. Every bind sends a new request, and a reply with code
     * "10000" builds one tab and one five-column grid page for each category in the result.
     */
    private void setTopOff(BaseViewHolder holder) {
        Map<String, String> params = null;
        OfficialRemote officialRemote = new OfficialRemote();
        officialRemote.getOff(params,new MyObserverString(){
            @Override
            public boolean onPost(String s) {
                if(!TextUtils.isEmpty(s)){
                    JsonUtils jsonUtils = new JsonUtils();
                    Map<String, String> objectMap = jsonUtils.jsonToMap(s);
                    if(((String)objectMap.get("code")).equals("10000")){
                        Gson gson = new Gson();
                        List<ContentTopOffList> list = gson.fromJson((String)objectMap.get("result"), new TypeToken<List<ContentTopOffList>>() {}.getType());
                        if(list!=null){
                            TabLayout  tabLayout = (TabLayout)holder.getView(R.id.tabLayout);
                            ViewPager viewPager = (ViewPager) holder.getView(R.id.viewPager);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                            // The pager is 48% of the screen width tall; for example, a width of
                            // 1080 gives 518.
                            int height = (int) (Tools.getWidth()*0.48);
                            layoutParams.height = height;
                            viewPager.setLayoutParams(layoutParams);
                            List<View> viewList = new ArrayList<>(list.size());
                            // Horizontal gap shared among the four spaces between five 64dp cells
                            // inside 20dp side padding. If dip2px(64) is 128 and dip2px(20) is 40
                            // on a 1080-wide screen, then (1080 - 640 - 80) / 4 = 90.
                            int space = (Tools.getWidth() - Tools.dip2px(64)*5 - Tools.dip2px(20)*2)/4;
                            for (int i = 0; i < list.size(); i++) {
                                ContentTopOffList contentTopOffList = list.get(i);
                                tabLayout.addTab(tabLayout.newTab().setText(contentTopOffList.name));

                                RecyclerView recyclerView = new RecyclerView(getContext());
                                recyclerView.setPadding(Tools.dip2px(20),0,Tools.dip2px(20),0);
                                GridSpacingItemDecoration pace = new GridSpacingItemDecoration(5,space,false);
                                recyclerView.addItemDecoration(pace);
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),5);
                                recyclerView.setLayoutManager(gridLayoutManager);

                                // Each category gets a trailing entry with id -1 that shows the
                                // "more" drawable and opens the full list for that category.
                                ContentTopOff contentTopOff = new ContentTopOff();
                                contentTopOff.id = -1;
                                contentTopOff.more = R.drawable.home_off_more;
                                contentTopOff.userName = "更多";
                                // A category with no accounts gets an empty list so that the
                                // "more" entry can still be appended.
                                if(contentTopOffList.list == null){
                                    contentTopOffList.list = new ArrayList<>();
                                }
                                contentTopOffList.list.add(contentTopOff);
                                OffAdapter offAdapter = new OffAdapter(contentTopOffList.list);
                                offAdapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        ContentTopOff contentTopOff = offAdapter.getItem(position);
                                        if(contentTopOff!=null){
                                            // Real accounts open their info page with the id
                                            // passed as a string. The id -1 entry opens the
                                            // category's full list, passing its id and name.
                                            if(contentTopOff.id!=-1){
                                                Intent intent = new Intent();
                                                intent.putExtra("userid",""+contentTopOff.id);
                                                intent.setClass(getContext(), OfficialInforActivity.class);
                                                startActivity(intent);
                                            }else{
                                                Intent intent = new Intent(getContext(), MoreOfficialActivity.class);
                                                intent.putExtra("id",contentTopOffList.id);
                                                intent.putExtra("name",contentTopOffList.name);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });
                                recyclerView.setAdapter(offAdapter);
                                // The tag holds the category name, which ViewAdapter.getPageTitle
                                // returns as the tab title.
                                recyclerView.setTag(contentTopOffList.name);
                                viewList.add(recyclerView);
                            }
                            tabLayout.setupWithViewPager(viewPager);
                            ViewAdapter viewAdapter = new ViewAdapter(viewList);
                            viewPager.setAdapter(viewAdapter);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Grid cell adapter for the official-accounts pages. Each cell shows a 45dp circular head with
     * a fallback icon and a name.
     */
    private class OffAdapter extends BaseQuickAdapter<ContentTopOff, BaseViewHolder> {

        public OffAdapter(List<ContentTopOff> list) {
            super(R.layout.topoff_item,list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContentTopOff item) {
            ImageView imageView = (ImageView)helper.getView(R.id.head);
            helper.setText(R.id.name, item.userName);
            // The id -1 entry loads its drawable resource from more; real accounts load userHead
            // from the network.
            if(item.id==-1){
                glide.load(item.more).apply(new RequestOptions().override(Tools.dip2px(45),Tools.dip2px(45)).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(imageView);
            }else{
                glide.load(item.userHead).apply(new RequestOptions().override(Tools.dip2px(45),Tools.dip2px(45)).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(imageView);
            }
        }
    }

    /**
     * Pager adapter over views built in advance. It never inflates anything; it only adds and
     * removes the given views.
     */
    public class ViewAdapter extends PagerAdapter{

        private List<View> viewList;

        public ViewAdapter(List<View> viewList){
            this.viewList=viewList;
        }


        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view added by instantiateItem for the same position.
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which is why isViewFromObject can compare
            // by identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each view needs a non-null tag, or toString throws; setTopOff sets the category name
            // as that tag.
            return viewList.get(position).getTag().toString();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }
    }

    /**
     * Opens a chat with the row's author. toid and id both get the author's user id. Without a
     * token, login opens instead.
     */
    private void sendMessage(ListItem listItem) {
        if(presenter.hasToken()){
            Intent intent=new Intent(getContext(),UserMessageDetailActivity.class);
            MessageList messageList=new MessageList();
            messageList.setTname(listItem.getUsername());
            messageList.toid=listItem.userid;
            messageList.id=listItem.userid;
            messageList.setThead(listItem.userhead);
                intent.putExtra("data",messageList);
                startActivity(intent);
        }else {
            openLogin();
        }
    }

    /**
     * Opens a profile. The id is passed as a string, and the type decides which screen: a
     * non-empty type other than "2" (for example "1") opens the official-account page, while null,
     * empty or "2" opens the ordinary user page.
     */
    private void other(String type,long id) {
        Intent intent=new Intent();
        intent.putExtra("userid",""+id);
        if(!TextUtils.isEmpty(type) && !type.equals("2")){
            intent.setClass(getContext(), OfficialInforActivity.class);
        }else{
            intent.setClass(getContext(),OthersUserActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Stores the row position before starting the detail screen, so comment and like events sent
     * back from there update this row.
     */
    private void openDetail(int position) {
        Intent intent=new Intent(getContext(),ContentDetailActivity.class);
        intent.putExtra("id",((MutiContentItem)adapter.getItem(position)).listItem.id);
        intent.putExtra("dataType",ContentDetailActivity.IDTYPE);
        clickPosition=position;
        startActivity(intent);
    }

    /**
     * The id argument is a paging cursor: "0" for the first page, otherwise the last list item's
     * id or hotsort. Circle mode asks by token for the own circle and by user id for someone
     * else's; label mode asks by label id.
     */
    private void getData(String id) {
        if(label.id==-1){
            if(isSelf()) {
                presenter.getStarByToken(id);
            }else {
                presenter.getStarByUserId(id, userid + "");
            }

        }else{
            presenter.getMore(id,label.id+"");
        }
    }


    /**
     * Unregisters after the parent's teardown, matching the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Presenter callback for a first page. null means the request failed: the refresh indicator
     * stops after a 2000 ms delay marked as failed, and a tap-to-retry view appears. An empty list
     * clears the rows.
     */
    @Override
    public void setContent(List<MutiContentItem> list) {
        if(list==null){
            refreshLayout.finishRefresh(2000,false);
            emptyView(refreshLayout,adapter,"加载失败,点击刷新");
        }else if(list.size()==0){
            refreshLayout.finishRefresh(0,true);
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            emptyView(refreshLayout,adapter,"没有数据,点击刷新");
        }else{
            refreshLayout.finishRefresh(0,true);
            // The cutoffs differ by mode, because circle responses count extra leading rows. In
            // the own circle, 22 rows leave load-more on while 21 turn it off, and 2 or fewer show
            // the empty view; another user's circle uses 21 and 1, and label mode uses 20.
            if(label.id==-1){
                if(isSelf()) {
                    if (list.size() <= 2) {
                        emptyView(refreshLayout, adapter, "暂无内容,点击刷新");
                    } else if (list.size() < 22) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.finishRefresh(0, true);
                    }
                }else {
                    if (list.size() <= 1) {
                        emptyView(refreshLayout, adapter, "暂无内容,点击刷新");
                    } else if (list.size() < 21) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.finishRefresh(0, true);
                    }
                }
            }else {
                if (list.size() < 20) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setNoMoreData(false);
                    refreshLayout.finishRefresh(0, true);
                }
                // Labels of type "6" get the official-accounts row at position 0. It is inserted
                // only on the first-page path, so later pages never add it again.
                if(!TextUtils.isEmpty(label.type)&&label.type.equals("6"))
                {
                    list.add(0,new MutiContentItem(MutiContentItem.TOPOFF));
                }
            }
            adapter.replaceData(list);
        }
    }

    /**
     * Shared no-data handler. It stops the refresh as failed, shows the given text with
     * tap-to-refresh, turns off load-more and closes the loading dialog. Any exception is printed
     * and swallowed.
     */
    public void emptyView(RefreshLayout refreshLayout, BaseQuickAdapter adapter, String text) {
        try {
            refreshLayout.finishRefresh(0, false);
            View view = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshLayout.autoRefresh();
                }
            });
            refreshLayout.setNoMoreData(true);
            adapter.setEmptyView(view);
            closeLoadingDialog();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void delShare(int i, boolean b) {
        if(b){
            adapter.getData().remove(i);
            adapter.notifyItemRemoved(i);
            shortMsg("删除成功");
        }else{
            shortMsg("删除失败");
        }
        closeLoadingDialog();

    }

    @Override
    public void setMoreContent(List<MutiContentItem> list) {
        setMore(list,refreshLayout,adapter);
    }

    @Override
    public void setMore(String s) {

    }

    @Override
    public void addComentSuccess() {

    }

    @Override
    public void addLikeSuccess() {

    }

    @Override
    public void cancelLikeSuccess() {

    }

    @Override
    public void getFail() {
        shortErrMsg("获取内容失败");
        finish();
    }

    @Override
    public void setRefresh(String s) {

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



    /**
     * Row adapter for a horizontal user strip. The description text is rendered from HTML, and the
     * name is converted with Tools.unicode2String.
     */
    public class UserAdapter extends BaseQuickAdapter<ContentUser,BaseViewHolder> {

        public UserAdapter(List<ContentUser> list) {
            super(R.layout.content_user_row,list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContentUser item) {
            helper.setText(R.id.des,Html.fromHtml(item.recontent));
            helper.setText(R.id.name, Tools.unicode2String(item.username));
            ImageView imageView = (ImageView) helper.getView(R.id.head);
            Glide.with(getContext()).load(item.userhead).apply(new RequestOptions().error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(imageView);
        }
    }
    /**
     * Row adapter for label cards with a fixed width of 109.5dp. The shared options fix the image
     * size, and the title is wrapped in book-title brackets.
     */
    public class LabelAdapter extends BaseQuickAdapter<ContentLabel,BaseViewHolder>{

        RequestOptions options=new RequestOptions().override(Tools.dip2px(109.5f),Tools.dip2px(111));
        RequestManager glide=Glide.with(getContext());
        public LabelAdapter(List<ContentLabel> list) {
            super(R.layout.content_label_row,list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContentLabel item) {
            helper.setText(R.id.title,"《"+item.labelname+"》");
            helper.setText(R.id.des,item.recontent);
            LinearLayout linearLayout=(LinearLayout)helper.getView(R.id.rootView);
            ViewGroup.LayoutParams layoutParams=linearLayout.getLayoutParams();
            layoutParams.width=Tools.dip2px(109.5f);
            linearLayout.setLayoutParams(layoutParams);
            ImageView imageView=(ImageView)helper.getView(R.id.img);
            glide.load(item.pic).apply(options.error(R.drawable.my_icon_user)).into(imageView);
        }
    }

    /**
     * Row adapter for recommended posts: a 141×93dp thumbnail, the text, the author and the like
     * count with a suffix.
     */
    public class ContentsAdapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {
        public ContentsAdapter(List<ListItem> list) {
            super(R.layout.content_contents_row, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItem item) {
            ImageView imageView=(ImageView)helper.getView(R.id.img);
            glide.load(item.urls).apply(new RequestOptions().override(Tools.dip2px(141),Tools.dip2px(93))).into(imageView);
            helper.setText(R.id.title,item.getContent());
            helper.setText(R.id.name,item.getUsername());
            helper.setText(R.id.likeNum,item.likenum+"赞");
        }
    }

    /**
     * Row adapter for goods: a square 125dp image with rounded top corners, the current price and
     * a struck-through old price.
     */
    public class GoodsAdapter extends BaseQuickAdapter<ContentGoods, BaseViewHolder> {
        int w=Tools.dip2px(125);
        int h=Tools.dip2px(125);
        public GoodsAdapter(List<ContentGoods> list) {
            super(R.layout.content_goods_row, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContentGoods item) {
            helper.setText(R.id.title,item.title);
            TextView oldPrice=(TextView)helper.getView(R.id.oldPrice);
            helper.setText(R.id.price,"￥"+item.price);
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPrice.setText("￥"+item.oldPrice);
            ImageView imageView=(ImageView)helper.getView(R.id.img);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(w,w));
            // Loads into a SimpleTarget and sets the drawable by hand, so the ImageView receives
            // the result only in onResourceReady.
            glide.load(item.img).apply(new RequestOptions().override(h,h).transform(new TopCornersTransform())).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    imageView.setImageDrawable(resource);
                }
            });
            View bottomView=helper.getView(R.id.buttom);
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)bottomView.getLayoutParams();
            layoutParams.height=Tools.dip2px(44);
            bottomView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Row adapter for rank strips. It keeps the whole row item so that convert can tell a
     * current-rank row (RANK) from a history row (HISRANK).
     */
    public class RankAdapter extends BaseQuickAdapter<ContentRanks, BaseViewHolder> {
        MutiContentItem mutiContentItem;

        public RankAdapter(MutiContentItem mc) {
            super(R.layout.content_rank_row, mc.ranks);
            this.mutiContentItem=mc;
        }

        @Override
        protected void convert(BaseViewHolder helper, ContentRanks item) {
            ImageView imageView=helper.getView(R.id.head);
            if(Tools.isAuthen(item.isAuthen)){
                helper.setVisible(R.id.vip,true);
            } else {
                helper.setVisible(R.id.vip,false);
            }

            // Only position 0 of a RANK row shows the signed-in user's own slot. Signed out, it
            // shows a login prompt with the default head. Signed in, rownum "0" asks the user to
            // publish; any other value shows that rank.
            if(helper.getLayoutPosition() ==0 && mutiContentItem.getItemType()==MutiContentItem.RANK){
                helper.setVisible(R.id.rank_me, true);
                if(ContextUtil.getSignedInUser()==null){
                    helper.setGone(R.id.rank_other, false);
                    helper.setText(R.id.name, "未登录");
                    helper.setText(R.id.des, "立即登录");

                    glide.load(R.drawable.my_icon_user).apply(new RequestOptions().transform(new GlideCircleTransform())).into(imageView);
                }else {
                    helper.setText(R.id.name, ContextUtil.getSignedInUser().getName());
                    glide.load(ContextUtil.getSignedInUser().head).apply(new RequestOptions().error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(imageView);
                    if(item.rownum.equals("0")){
                        helper.setText(R.id.des, "请发布");
                        helper.setGone(R.id.rank_other,false);
                    }else {
                        helper.setVisible(R.id.rank_other,true);
                        helper.setText(R.id.des,item.rownum);
                    }
                }
            }else{
                helper.setText(R.id.des,item.rownum);
                helper.setText(R.id.name,Tools.unicode2String(item.username));
                helper.setGone(R.id.rank_me,false);
                helper.setVisible(R.id.rank_other,true);

                Glide.with(getContext()).load(item.userhead).apply(new RequestOptions().transform(new GlideCircleTransform())).into(imageView);
            }
        }
    }

    /**
     * Outer multi-type adapter. The layout for list rows depends on the label type, so label must
     * already be set when this is constructed.
     */
    public class MyAdapter extends BaseMultiItemQuickAdapter<MutiContentItem, BaseViewHolder> {
        public MyAdapter(){
            super(new ArrayList<MutiContentItem>());
            // Type "2" uses a people-card layout and type "7" a TV-show layout; anything else,
            // including an empty type, uses the standard home row. convert applies the same choice
            // when binding.
            if(!TextUtils.isEmpty(label.type) && label.type.equals("2")){
                addItemType(MutiContentItem.LISTITEM, R.layout.content_people_row);
            }else if(!TextUtils.isEmpty(label.type) && label.type.equals("7")){
                addItemType(MutiContentItem.LISTITEM, R.layout.tv_show_item);
            }else{
                addItemType(MutiContentItem.LISTITEM, R.layout.fragment_home_item_home);
            }
            addItemType(MutiContentItem.LABEL, R.layout.content_horizontal);
            addItemType(MutiContentItem.GOODS, R.layout.content_horizontal);
            addItemType(MutiContentItem.USER, R.layout.content_horizontal);
            addItemType(MutiContentItem.RANK, R.layout.content_horizontal);
            addItemType(MutiContentItem.HISRANK, R.layout.content_horizontal);
            addItemType(MutiContentItem.AD, R.layout.content_ad_row);//广告
            addItemType(MutiContentItem.CONTENT, R.layout.content_horizontal);
            addItemType(MutiContentItem.TOPRANK, R.layout.content_toprank);
            addItemType(MutiContentItem.TOPFRIEND, R.layout.content_friend);
            addItemType(MutiContentItem.TOPOFF, R.layout.content_off);
            addItemType(MutiContentItem.TOPSTARTUSER, R.layout.content_top_startuser);
        }

        @Override
        protected void convert(BaseViewHolder helper, MutiContentItem item) {
            // Sends each row type to its binder. LISTITEM repeats the constructor's label-type
            // test so that the binder matches the inflated layout.
            switch (item.getItemType()){
                case MutiContentItem.LISTITEM:
                        if(!TextUtils.isEmpty(label.type) && label.type.equals("2")){
                            setPeople(helper, item.listItem);
                        }else if(!TextUtils.isEmpty(label.type) && label.type.equals("7")){
                            setTVShow(helper, item.listItem);
                        } else{
                            setListitem(helper, item.listItem);
                        }
                    break;
                case MutiContentItem.LABEL:
                    setLabel(helper, item.label);
                    break;
                case MutiContentItem.USER:
                    setUser(helper, item);
                    break;
                case MutiContentItem.AD:
                    setAd(helper,item.ads);
                    break;
                case MutiContentItem.RANK:
                    setRank(helper,item);
                    break;
                case MutiContentItem.HISRANK:
                    setHisRank(helper,item);
                    break;
                case MutiContentItem.GOODS:
                    setGoods(helper,item.goods);
                    break;
                case MutiContentItem.TOPRANK:
                    setTopRank(helper,item.ranks);
                    break;
                case MutiContentItem.TOPFRIEND:
                    setTopFriend(helper);
                    break;
                case MutiContentItem.TOPOFF:
                    setTopOff(helper);
                    break;
                case MutiContentItem.TOPSTARTUSER:
                    setTopStartUser(helper);
                    break;
            }
        }

        /**
         * Rebuilds a fresh horizontal RecyclerView inside the container on every bind, removing
         * the previous one first, so recycled rows never stack lists.
         */
        private void setUser(BaseViewHolder helper, MutiContentItem item) {
            LinearLayout linearLayout=(LinearLayout)helper.getView(R.id.recyclerView);
            linearLayout.removeAllViews();
            helper.setText(R.id.title,item.adname);
            RecyclerView recyclerView=new RecyclerView(getContext());
            helper.setVisible(R.id.more, false);
            recyclerView.setAdapter(null);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(recyclerView);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = Tools.dip2px(1);
                }
            });
            UserAdapter userAdapter=new UserAdapter(item.users);
            userAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                if(view.getId()==R.id.star) {
                    ContentUser contentUser=userAdapter.getData().get(position);
                    // islike on a user entry means followed: "1" unfollows and anything else
                    // follows, in both cases scoped to this label id.
                    if(contentUser.islike.equals("1")) {
                        presenter.cancelStar(contentUser.userid + "", label.id + "");
                    }else {
                        presenter.addStar(contentUser.userid + "", label.id + "");
                    }
                }
            });
            userAdapter.setOnItemClickListener((adapter, view, position) -> {
                other(item.users.get(position).isAuthen,item.users.get(position).userid);
            });
            recyclerView.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();
        }

        /**
         * Same rebuild-on-bind pattern as setUser, with 18dp gaps between label cards and the
         * "more" link hidden.
         */
        private void setLabel(BaseViewHolder helper, List<ContentLabel> list) {
            helper.setGone(R.id.more,false);
            LinearLayout linearLayout=(LinearLayout)helper.getView(R.id.recyclerView);
            linearLayout.removeAllViews();
            RecyclerView recyclerView=new RecyclerView(getContext());
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(recyclerView);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = Tools.dip2px(18);
                }
            });
            LabelAdapter labelAdapter=new LabelAdapter(list);
            labelAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ContentLabel contentLabel=list.get(position);
                }
            });
            recyclerView.setAdapter(labelAdapter);
            labelAdapter.notifyDataSetChanged();
        }

        /**
         * Binds a standard post row. The child views registered here are the ones the child-click
         * listener in initView switches on, so a new button needs both an id here and a case
         * there.
         */
        private void setListitem(BaseViewHolder helper, ListItem item) {
            //认证用户显示V标
            if(TextUtils.isEmpty(item.isAuthen) || item.isAuthen.equals("2")){
                helper.setVisible(R.id.vip,false);
            }else {
                helper.setVisible(R.id.vip,true);
            }
            helper.setText(R.id.name, item.getUsername());

            setContent(helper, item);

            helper.addOnClickListener(R.id.like_view);
            helper.addOnClickListener(R.id.share_view);
            helper.addOnClickListener(R.id.circle);
            helper.addOnClickListener(R.id.star);

            ImageView head = helper.getView(R.id.head);
            helper.setText(R.id.likeNums,item.likenum);
            helper.setText(R.id.commentNums,item.comnum);
            helper.addOnClickListener(R.id.head);
            helper.setText(R.id.time, DateUtil.getMMDDHHSS(item.createtime));

            ImageView likeIcon = helper.getView(R.id.likeIcon);
            // islike must be non-null: "0" gives the grey default icon and grey count, and any
            // other value gives the selected icon and the red count.
            if(item.islike.equals("0")){
                likeIcon.setImageResource(R.drawable.home_icon_like_default);
                helper.setTextColor(R.id.likeNums,Color.parseColor("#787878"));
            }else{
                likeIcon.setImageResource(R.drawable.home_icon_like_selected);
                helper.setTextColor(R.id.likeNums,getResources().getColor(R.color.dd0213));
            }
            helper.setText(R.id.rewardText, item.remoney);
            helper.setText(R.id.sharenum, item.forwnum);

            int size = Tools.dip2px(44);
            glide.load(item.userhead).apply(new RequestOptions().override(size,size).placeholder(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);

            // Type "2" posts show the video block; every other type hides it and fills the image
            // grid.
            if(item.type.equals("2")){
                setVideo(helper,item);
            }else{
                helper.setGone(R.id.videoView,false);
                helper.setGone(R.id.picView,true);
                setImage(helper, item);
            }
        }
    }

    /**
     * Binds the followed-users strip and fetches its data on each bind, by token for the own
     * circle and by user id otherwise.
     */
    private void setTopStartUser(BaseViewHolder helper) {
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        StartUserAdapter adapter = new StartUserAdapter(getContext());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StarUser user = (StarUser) adapter.getItem(position);
                other(user.isAuthen,user.id);
            }
        });
        recyclerView.setAdapter(adapter);
        Map<String,String> params = new HashMap<>();
        if(isSelf()) {
            params.put("token", ContextUtil.getToken());
        }else {
            params.put("userid", userid+"");
        }
        new ContentRemote().getStartUser(params,new MyObserver(){
            @Override
            public boolean onPost(JsonResult jsonResult) {
                if(jsonResult.suc){
                    Gson gson = new Gson();
                    List<StarUser> list = gson.fromJson(gson.toJson(jsonResult.result),new TypeToken<List<StarUser>>() {}.getType());
                    // A non-empty result fills the inner adapter through the inherited setRefresh.
                    if(list!=null && list.size()!=0){
                        setRefresh(list,null,adapter);
                    }else{
                        // On an empty or failed result, the strip row is removed from the outer
                        // list: index 1 in the own circle, index 0 in another user's. The removed
                        // index must be where the response placed this row.
                        if(isSelf()) {
                            ContentActivity.this.adapter.remove(1);
                        }else {
                            ContentActivity.this.adapter.remove(0);
                        }
                    }
                }else{
                    if(isSelf()){
                        ContentActivity.this.adapter.remove(1);
                    }else {
                        ContentActivity.this.adapter.remove(0);
                    }
                }
                return false;
            }
        });
        helper.setText(R.id.hint,"关注的人");
    }

    /**
     * Binds a TV-show row. The player is 16:9, because 0.5625 × width gives, for example, 607 for
     * a width of 1080.
     */
    private void setTVShow(BaseViewHolder helper, ListItem item) {
        View playerView = helper.getView(R.id.videoplayer);
        ImageView cover = (ImageView) helper.getView(R.id.cover);
        int height = (int)(Tools.getWidth() * 0.5625);
        playerView.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // viewnum must parse as an integer. Counts of 10000 or more are shown in units of ten
        // thousand: 25000 / 10000 is 2 in integer division, and Math.floor turns it into the
        // double 2.0, so the text starts with "2.0".
        int viewNum = Integer.parseInt(item.viewnum);
        helper.setText(R.id.viewNum, viewNum>=10000?Math.floor(viewNum/10000)+"万":item.viewnum+"");
        // Tapping the player opens full-screen playback of the item's urls.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });
        RequestOptions requestOptions = new RequestOptions().centerCrop().override(Tools.getWidth(), height);
        glide.load(item.coverurl).apply(requestOptions).into(cover);

        helper.setText(R.id.commentNums,item.comnum+"");
        helper.setText(R.id.likeNums,item.likenum+"");
        helper.setText(R.id.content, item.content);

        if(item.islike.equals("1")){
            helper.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_selected);
        }else{
            helper.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_default);
        }
        helper.addOnClickListener(R.id.like_view);
        helper.addOnClickListener(R.id.share_view);
    }


    /**
     * The unread dot appears only for a signed-in user, and only when the local group unread count
     * plus the stored group count is above zero; for example, 0 + 3 shows it.
     */
    private void setTopFriend(BaseViewHolder helper) {
        if(ContextUtil.getSignedInUser()==null){
            helper.setVisible(R.id.unreadPoint,false);
        }else {
            GroupLocal groupLocal = new GroupLocal();
            int un = groupLocal.getUnread();
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
            int gs = sharedPreferencesUtil.getGroup();
            if (un + gs > 0) {
                helper.setVisible(R.id.unreadPoint, true);
            } else {
                helper.setVisible(R.id.unreadPoint, false);
            }
        }
        helper.addOnClickListener(R.id.createGroup);
        helper.addOnClickListener(R.id.addGroup);
        helper.addOnClickListener(R.id.myGroup);
    }

    /**
     * Expects at least three entries in ranks: 0 is the signed-in user, 1 is today's leader and 2
     * is yesterday's. A shorter list throws on get.
     */
    private void setTopRank(BaseViewHolder helper, List<ContentRanks> ranks) {
        RequestOptions requestOptions = new RequestOptions().override(Tools.dip2px(54),Tools.dip2px(54)).transform(new GlideCircleTransform());
        @DrawableRes int res = R.drawable.my_icon_user;

        // Adds the default icon as the error image to the circular 54dp options, so every head
        // shown here falls back to the same icon.
        RequestOptions placeholder = requestOptions.error(R.drawable.my_icon_user);
        TextView me = (TextView) helper.getView(R.id.name_me);
        TextView todaym = (TextView) helper.getView(R.id.name_today);
        TextView yesterday = (TextView) helper.getView(R.id.name_yesterday);
        TextView rank = (TextView) helper.getView(R.id.rank_me);
        ImageView headme = (ImageView) helper.getView(R.id.head_me);
        ImageView headtoday = (ImageView) helper.getView(R.id.head_today);
        ImageView headyesterday = (ImageView) helper.getView(R.id.head_yesterday);
        ContentRanks me_ = ranks.get(0);
        ContentRanks today = ranks.get(1);
        ContentRanks yes = ranks.get(2);
        if(Tools.isAuthen(me_.isAuthen)){
            helper.setVisible(R.id.vipme,true);
        }else{
            helper.setVisible(R.id.vipme,false);
        }
        if(Tools.isAuthen(today.isAuthen)){
            helper.setVisible(R.id.viptoday,true);
        }else{
            helper.setVisible(R.id.viptoday,false);
        }
        if(Tools.isAuthen(yes.isAuthen)){
            helper.setVisible(R.id.vipyes,true);
        }else{
            helper.setVisible(R.id.vipyes,false);
        }
        // A rownum of "-1" is treated like being signed out. Signed in with "0", the rank number
        // is hidden and the rank view posts a publish event; any other value is shown as the rank.
        if(ContextUtil.getSignedInUser()!=null && !me_.rownum.equals("-1")) {
            glide.load(ContextUtil.getSignedInUser().head).apply(placeholder).into(headme);
            if(me_.rownum.equals("0")){
                rank.setVisibility(View.GONE);
                rank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new EventMessage(EventConstant.CLICKPULISH,true));
                    }
                });
            }else {
                rank.setVisibility(View.VISIBLE);
                rank.setText(me_.rownum);
            }
            me.setText(me_.username);
        }else {
            rank.setVisibility(View.GONE);
            me.setText("未登录");
            rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLogin();
                }
            });
            glide.load(res).apply(placeholder).into(headme);
        }

        // An empty today or yesterday slot (rownum "0") shows placeholder text and the default
        // head instead of user data.
        if(today.rownum.equals("0")){
            todaym.setText("暂无");
            glide.load(res).apply(placeholder).into(headtoday);
        }else {
            todaym.setText(today.username);
            glide.load(today.userhead).apply(placeholder).into(headtoday);
        }
        if(yes.rownum.equals("0")){
            yesterday.setText("暂无");
            glide.load(res).apply(placeholder).into(headyesterday);
        }else {
            yesterday.setText(yes.username);
            glide.load(yes.userhead).apply(placeholder).into(headyesterday);
        }

        helper.addOnClickListener(R.id.me_view);
        helper.addOnClickListener(R.id.head_today);
        helper.addOnClickListener(R.id.head_yesterday);
    }

    /**
     * Binds a people card. The image spans the screen width minus 20dp on each side, and its
     * height is 1.34 times that; for example, 1000 gives 1340.
     */
    private void setPeople(BaseViewHolder helper, ListItem item){
        int pw = Tools.getWidth() - Tools.dip2px(20)*2;
        int w = (int) (pw*1.34);

        helper.setText(R.id.title,Tools.getStr(item.content));
        helper.setText(R.id.viewNum, item.viewnum);
        helper.setText(R.id.likeNum, item.likenum);
        helper.addOnClickListener(R.id.like_view);
        ImageView isCallUp = helper.getView(R.id.likeIcon);
        if(item.islike.equals("0")){
            isCallUp.setImageResource(R.drawable.home_icon_like_default);
            helper.setTextColor(R.id.likeNum, Color.parseColor("#787878"));
        }else{
            isCallUp.setImageResource(R.drawable.home_icon_like_selected);
            helper.setTextColor(R.id.likeNum, getResources().getColor(R.color.dd0213));
        }
        ImageView imageView = helper.getView(R.id.pic);
        imageView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View v) {
                openPhotoView(item.urls.split(";"),item.orimap,imageView,1);
            }
        });
        // Fetches the popup content only while no popup exists. A successful reply supplies the
        // content, address and title, and setTopWindow uses the address as the popup's background
        // image. JSON errors are printed.
        helper.getView(R.id.up_view).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View v) {
                if(popupWindow==null) {
                    HttpClientUtils.getInstance().doPost("ylb/fstore/ylbUser/callup", null, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            if (jsonResult.suc) {
                                try {
                                    Gson gson = new Gson();
                                    JSONObject jsonObject = new JSONObject(gson.toJson(jsonResult.result));
                                    setTopWindow(jsonObject.getString("content"), jsonObject.getString("address"), jsonObject.getString("title"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        });
        glide.load(item.urls).apply(new RequestOptions().override(pw, w).error(R.drawable.my_icon_user)).into(imageView);
    }

    /**
     * Builds a horizontal strip of recommended posts in the same rebuild-on-bind way as the other
     * strips. Tapping an entry opens its detail by id.
     */
    private void setContents(BaseViewHolder helper, List<ListItem> list){
        LinearLayout linearLayout=(LinearLayout)helper.getView(R.id.recyclerView);
        RecyclerView recyclerView=new RecyclerView(getContext());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.removeAllViews();
        linearLayout.addView(recyclerView);
        helper.setGone(R.id.more, false);
        helper.setText(R.id.title,"精彩内容推荐");
        helper.setTextColor(R.id.title, Color.parseColor("#dd0213"));
        helper.setBackgroundColor(R.id.line1,Color.parseColor("#dd0213"));
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right= Tools.dip2px(10);
            }
        });
        ContentsAdapter contentsAdapter=new ContentsAdapter(list);
        contentsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getContext(),ContentDetailActivity.class);
                intent.putExtra("id",list.get(position).id);
                intent.putExtra("dataType",ContentDetailActivity.IDTYPE);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(contentsAdapter);
        contentsAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the history rank strip. With no entries, the inner adapter shows a no-data view, and
     * tapping any entry opens that user's profile.
     */
    private void setHisRank(BaseViewHolder helper, MutiContentItem mc) {
        helper.addOnClickListener(R.id.more);
        LinearLayout linearLayout=(LinearLayout)helper.getView(R.id.recyclerView);
        linearLayout.removeAllViews();
        RecyclerView recyclerView=new RecyclerView(getContext());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(recyclerView);
        helper.setText(R.id.title,"昨日人气冠军榜");
        helper.setTextColor(R.id.title, Color.parseColor("#dd0213"));
        helper.setBackgroundColor(R.id.line1,Color.parseColor("#dd0213"));
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right= Tools.dip2px(18);
            }
        });
        RankAdapter rankAdapter=new RankAdapter(mc);
        if(mc.ranks == null || mc.ranks.size() == 0){
            View view = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
            TextView textView=(TextView) view.findViewById(R.id.text);
            textView.setText("昨日无人气榜");
            rankAdapter.setEmptyView(view);
        }
        rankAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    other(mc.ranks.get(position).isAuthen,mc.ranks.get(position).userid);
            }
        });
        recyclerView.setAdapter(rankAdapter);
    }

    /**
     * Binds an ad row whose width is the screen width minus 40dp. Type "2" plays a video at 0.567
     * × width. Type "1" is an image at the same ratio, and any other type is an image at 1.567 ×
     * width; for example, a width of 1000 gives 567 or 1567.
     */
    private void setAd(BaseViewHolder helper,ContentAds contentAds) {
        helper.setText(R.id.title,contentAds.content);
        int w=Tools.getWidth()- Tools.dip2px(40);

        if(contentAds.type.equals("2")){
            int h=(int)(w*0.567);
            helper.setGone(R.id.pic,false);
            helper.setVisible(R.id.videoplayer,true);
            VideoPlayer videoplayer=helper.getView(R.id.videoplayer);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(w,h);
            layoutParams.topMargin= Tools.dip2px(12);
            videoplayer.setLayoutParams(layoutParams);
            // The address is the video source and cover is its thumbnail, both loaded at the
            // player size.
            videoplayer.setUp(contentAds.address,1,"");
            RequestOptions requestOptions = new RequestOptions().centerCrop().override(w, h);
            glide.load(contentAds.cover).apply(requestOptions).into(videoplayer.thumbImageView);
        }else {
            helper.setGone(R.id.videoplayer,false);
            helper.setVisible(R.id.pic,true);
            ImageView imageView=helper.getView(R.id.pic);
            int h;
            if(contentAds.type.equals("1")){
                h=(int)(w*0.567);
            }else {
                h=(int)(w*1.567);
            }
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(w,h);
            layoutParams.topMargin= Tools.dip2px(12);
            imageView.setLayoutParams(layoutParams);
            glide.load(contentAds.address).apply(new RequestOptions().centerCrop().override(w,h)).into(imageView);
        }
    }

    /**
     * Binds the current rank strip. Position 0 is the user's own slot, so a tap there asks a
     * signed-out user to log in, asks an unranked user to publish, and otherwise opens the user's
     * shares. Any other position opens that user's profile.
     */
    private void setRank(BaseViewHolder helper,MutiContentItem mutiContentItem) {
        helper.addOnClickListener(R.id.more);
        LinearLayout linearLayout=(LinearLayout)helper.getView(R.id.recyclerView);
        linearLayout.removeAllViews();
        RecyclerView recyclerView=new RecyclerView(getContext());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(recyclerView);

        helper.setText(R.id.title, "当前人气排行榜");
        helper.setTextColor(R.id.title, Color.parseColor("#dd0213"));
        helper.setBackgroundColor(R.id.line1,Color.parseColor("#dd0213"));
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right= Tools.dip2px(18);
            }
        });
        RankAdapter rankAdapter=new RankAdapter(mutiContentItem);
        if(mutiContentItem.ranks == null || mutiContentItem.ranks.size() == 0){
            View view = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
            TextView textView=(TextView) view.findViewById(R.id.text);
            textView.setText("当前暂无人气榜");
            rankAdapter.setEmptyView(view);
        }
        rankAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(position==0){
                    if(ContextUtil.getSignedInUser()==null){
                        openLogin();
                    }else {
                        if(mutiContentItem.ranks.get(0).rownum.equals("0")){
                            EventBus.getDefault().post(new EventMessage(EventConstant.CLICKPULISH,true));
                        }else{
                            startActivity(new Intent(getContext(),MyShareActivity.class));
                        }
                    }
                }else {
                    other(mutiContentItem.ranks.get(position).isAuthen,mutiContentItem.ranks.get(position).userid);
                }
            }
        });
        recyclerView.setAdapter(rankAdapter);
    }

    /**
     * Builds the goods strip in the same rebuild-on-bind way, with 18dp gaps between goods cards.
     */
    private void setGoods(BaseViewHolder helper,List<ContentGoods> list) {
        LinearLayout linearLayout=(LinearLayout)helper.getView(R.id.recyclerView);
        linearLayout.removeAllViews();
        RecyclerView recyclerView=new RecyclerView(getContext());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(recyclerView);
        helper.setText(R.id.title,"热销商品导购");
        helper.setTextColor(R.id.title, Color.parseColor("#dd0213"));
        helper.setBackgroundColor(R.id.line1,Color.parseColor("#dd0213"));
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right= Tools.dip2px(18);
            }
        });
        GoodsAdapter goodsAdapter=new GoodsAdapter(list);
        goodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        recyclerView.setAdapter(goodsAdapter);
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the post text, capped at 49 characters when it has 50 or more; for example, a
     * 60-character text keeps its first 49.
     */
    private void setContent(BaseViewHolder helper,ListItem listItem){
        TextView textView=(TextView) helper.getView(R.id.content);
        String content=Tools.getStr(listItem.getContent());
        textView.setText(content.length()>=50?content.substring(0,49):content);
        // Runs after layout, because getLayout is null and the view width is 0 until the TextView
        // has been measured. Only an ellipsized last line triggers the rewrite.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if(layout != null){
                    int lines = layout.getLineCount();
                    if(lines > 0 ) {
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        //判断是否>0即可,ellipsisCount>0证明文本显示不完全
                        //如果返回值= = 0，说明没有省略的行
                        if (ellipsisCount > 0) {
                            int lineEnd = layout.getLineVisibleEnd(0);
                            CharSequence charSequence = tailorText(textView.getText().toString(), textView);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
                            // Colors the last two characters, which tailorText leaves as the
                            // expand label at the end of its suffix.
                            spannableStringBuilder.setSpan(foregroundColorSpan, charSequence.length() - 2, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(spannableStringBuilder);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fits the text plus the "...全文" suffix into two lines. While the layout runs past two lines,
     * it cuts the content at the end of the second line minus one character and tries again. Once
     * it fits, it deletes the two characters just before the five-character suffix, so "abcdef"
     * comes back as "abcd" followed by the suffix.
     */
    private String tailorText(String content, TextView textView){
        String str = content + "...全文";
        Layout layout = makeTextLayout(str, textView);
        if (layout.getLineCount() > 2) {
            int lineEnd = layout.getLineEnd(1);
            // Each call removes at least one character, even when the line end lies past the
            // content, which is what ends the recursion.
            return tailorText(content.substring(0, (content.length()<lineEnd?content.length():lineEnd)-1),textView);
        } else {
            StringBuilder sb = new StringBuilder(str);
            return sb.delete(str.length() - 7, str.length() - 5).toString();
        }
    }

    /**
     * Measures text at the TextView's inner width, which is only meaningful after the view has
     * been laid out. That is why the caller waits for the post callback.
     */
    private Layout makeTextLayout(String text, TextView textView) {
        return new StaticLayout(text,
                textView.getPaint(),
                textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL,
                1, 0, false);
    }

    /**
     * Binds a video post: it shows the video block, hides the image grid, shows the length and
     * opens full-screen playback on a tap.
     */
    private void setVideo(BaseViewHolder helper, ListItem item) {
        helper.setGone(R.id.videoView, true);
        helper.setGone(R.id.picView, false);
        View playerView = helper.getView(R.id.videoplayer);
        ImageView cover = (ImageView) helper.getView(R.id.cover);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });
        helper.setText(R.id.video_length, item.videolenth);
        int width = Tools.getWidth()- Tools.dip2px(40);
        // The multiply runs before the division. For example, width 1040 gives
        // 1040*40/67 = 620.
        int height = width * 40 / 67;
        playerView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        RequestOptions requestOptions = new RequestOptions().centerCrop().override(width, height);
        glide.load(item.coverurl).apply(requestOptions).into(cover);
    }

    /**
     * Builds and shows the full-width top popup. Its height is the screen height minus 96.5dp and
     * the status bar, and its background image comes from the cb url.
     */
    private void setTopWindow(String content, String cb, String title){
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.start_up,  null);

        ImageView left = contentView.findViewById(R.id.arrow_left);
        ImageView right = contentView.findViewById(R.id.arrow_right);
        View arow = contentView.findViewById(R.id.goPeo);
        arow.setVisibility(View.GONE);
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);

        popupWindow = new PopupWindow(contentView,-1,Tools.getHeight()- Tools.dip2px(96.5f)- Tools.getStatusBarHeight(getContext()));
        TextView textView = contentView.findViewById(R.id.title);
        textView.setText(title);
        TextView textView1 = contentView.findViewById(R.id.content);

        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        glide.load(cb).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                contentView.setBackground(resource);
            }
        });

        textView1.setText(Html.fromHtml(content));
        // Gives the popup a transparent background drawable, so no extra color shows around the
        // content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.getContentView().setOnFocusChangeListener((view, b) -> {
            if(!b){
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.top_in_out);
        // The popup is focusable, and its content view dismisses it when it loses focus.
        popupWindow.setFocusable(true);

        popupWindow.setTouchInterceptor((view, event) -> false);
        // Dismissal restores full window alpha and clears the field, so the next up_view tap can
        // request the popup again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                popupWindow = null;
            }
        });
        // The dimming and the display happen only when a window exists to anchor the popup.
        if(getContext().getWindow()!=null) {
            //设置背景颜色变暗
            backgroundAlpha(0.5f);
            //在顶部显示
            popupWindow.showAtLocation(getContext().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }

    }

    /**
     * 设置窗口透明度
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the activity's window attributes, dimming or restoring the whole
        // screen behind the popup.
        WindowManager.LayoutParams lp = getContext().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getContext().getWindow().setAttributes(lp);
    }

    /**
     * Lays out the post's images in a flex box after clearing old views, based on the number of
     * ";"-separated urls. An empty urls string leaves the box empty.
     */
    private void setImage(BaseViewHolder helper, ListItem item) {
        FlexboxLayout flexboxLayout=helper.getView(R.id.flexbox);
        flexboxLayout.removeAllViews();
        int w=Tools.getWidth()- Tools.dip2px(40);
        if(!TextUtils.isEmpty(item.urls)) {
            String[] imgs = item.urls.split(";");
            if (imgs.length == 1) {
                // Integer division runs first; for example, w = 1000 gives 1000 / 67 = 14, and 14
                // * 38 = 532.
                int h = w/67*38;
                flexboxLayout.addView(getImgView(w, h, imgs,item.orimap, 0, 0));
            } else if (imgs.length == 2) {
                int w2 = (w- Tools.dip2px(4))/2;
                int h2 = (int)(w2*0.6);
                for (int i = 0; i < imgs.length; i++) {
                    flexboxLayout.addView(getImgView(w2, h2, imgs, item.orimap,i, 0));
                }
            }else if(imgs.length==3){
                int w3 = (w- Tools.dip2px(4)*2)/3;
                int h3 = (int)(w3*0.66);
                for (int i = 0; i < imgs.length; i++) {
                    flexboxLayout.addView(getImgView(w3, h3, imgs,item.orimap, i, 0));
                }
            }else if(imgs.length==4 || imgs.length==5){
                int w2 = (w- Tools.dip2px(4))/2;
                int h2 = (int)(w2*0.6);
                for (int i = 0; i < 4 ; i++) {
                    if(i<=1){
                        flexboxLayout.addView(getImgView(w2, h2, imgs,item.orimap, i, 0));
                    }else {
                        flexboxLayout.addView(getImgView(w2, h2, imgs,item.orimap, i, 4));
                    }
                }
            }else {
                int w3 = (w- Tools.dip2px(4)*2)/3;
                int h3 = (int)(w3*0.66);
                // Six or more images use a three-column grid. Seven or eight are capped at 6 and
                // more than nine at 9, while exactly 6 or 9 pass through; for example, 8 images
                // show 6. Cells after the first three get a 4dp top margin.
                int len = imgs.length;
                if(len>6 && len<9){
                    len = 6;
                }else if(len>9){
                    len = 9;
                }
                for (int i = 0; i < len; i++) {
                    if(i<=2){
                        flexboxLayout.addView(getImgView(w3, h3, imgs,item.orimap, i, 0));
                    }else {
                        flexboxLayout.addView(getImgView(w3, h3, imgs,item.orimap, i, 4));
                    }
                }
            }
        }
    }

    /**
     * Builds one grid cell with a 4dp left margin and a top margin of top dp, loading img[select]
     * center-cropped with an error image. select must be a valid index into img.
     */
    private View getImgView(int w, int h,String[] img,String orimap,int select,int top){
        ImageView imageView=new ImageView(getContext());
        FlexboxLayout.LayoutParams layoutParams=new FlexboxLayout.LayoutParams(w,h);
        layoutParams.topMargin= Tools.dip2px(top);
        layoutParams.leftMargin=Tools.dip2px(4);
        imageView.setLayoutParams(layoutParams);
        glide.load(img[select]).apply(new RequestOptions().centerCrop().override(w,h).error(R.drawable.no_img)).
                into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps open the viewer only when full-size urls exist, starting at this cell's
                // index.
                if(!TextUtils.isEmpty(orimap)) {
                    openPhotoView(img,orimap, view,select);
                }
            }
        });
        return imageView;
    }

    /**
     * Starts the photo viewer with the thumbnail urls and the ";"-split full-size urls, using a
     * shared-element transition named "photoView" from the tapped view.
     */
    private void openPhotoView(String[] miniimgs,String imgs, View view, int select) {
        if(!TextUtils.isEmpty(imgs)&&miniimgs!=null) {
            Intent intent = new Intent(getContext(), PhotoViewActivity.class);
            intent.putExtra("miniimgs", miniimgs);
            intent.putExtra("imgs", imgs.split(";"));
            intent.putExtra("selected", select);

            ActivityOptionsCompat activityOptionsCompat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getContext(), view, "photoView");
            ActivityCompat.startActivity(getContext(), intent, activityOptionsCompat.toBundle());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

}
