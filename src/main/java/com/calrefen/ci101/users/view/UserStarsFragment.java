/*
 * Shows a paged, pull-to-refresh list of what the signed-in user follows: followed users when the
 * argument type is 1, followed content items otherwise. Loads go through the presenter, which
 * calls back setRefresh or setMore with a JSON array; those parse it into Stars rows of item type
 * 1 (user) or 2 (content) and pass them to BaseFragment helpers with the adapter. Paging uses the
 * last row's id as cursor, "0" meaning first page, and login or user-info bus events reload. Row
 * and child clicks open profiles or details, or unfollow, like, gift, share, message and reward.
 */
package com.calrefen.ci101.users.view;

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

import cn.jzvd.JZVideoPlayer;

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
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.view.CircleActivity;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.ContentsActivity;
import com.calrefen.ci101.home.view.HomeLabelActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.home.view.RewardActivity;
import com.calrefen.ci101.home.view.adapter.ListItemView;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.StarUser;
import com.calrefen.ci101.users.bean.Stars;
import com.calrefen.ci101.users.contract.UserStarsContract;
import com.calrefen.ci101.users.presenter.UserStarsPresenter;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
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
 * 粉丝关注的人和关注的东西
 * 1 关注的人
 * 2 关注的内容
 */

public class UserStarsFragment extends BaseFragment implements UserStarsContract.View {

    /**
     * Bundle key under which newInstance stores the list kind; onCreate reads it back into type.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * 1 makes getData call getStar (followed users); any other value calls getStarShare.
     * setRefresh and setMore parse content rows only when it equals 2, and user rows otherwise.
     */
    private int type;
    private  View view;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Myadapter adapter;
    private RequestManager glide;
    /**
     * Same list object handed to Myadapter in initView, so it backs the rows shown.
     */
    private List<Stars> list=new ArrayList<>();
    public static UserStarsFragment newInstance(int param1) {
        UserStarsFragment fragment = new UserStarsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so Event receives login and user-info messages from the default bus.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
        }

        // Created in onCreate so it exists before onCreateView builds Myadapter, whose constructor
        // passes it to ListItemView; convert also uses it for avatars.
        glide= Glide.with(getActivity());
        // Created before the view exists; every listener set in initView calls into it.
        presenter=new UserStarsPresenter(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message){
        if (message.MessageType == EventConstant.LOGIN || message.MessageType == EventConstant.USERINFOR){
            getData("0");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.recyclerview_layout,container,false);
        initView();
        return view;
    }

    private void initView() {
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter wraps the list field, so rows are edited through the adapter and not by
        // touching the list directly.
        adapter=new Myadapter(list);
        recyclerView.setAdapter(adapter);
        refreshLayout= (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Starts a refresh when the view is built; the listener below turns every refresh into a
        // first-page load with cursor "0".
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
                // The cursor is the id of the last row: the user id for type 1 rows, the content
                // id otherwise. Example: last row is content with id 57, so getData("57"). With no
                // rows, nothing is requested.
                List<Stars> data=adapter.getData();
                if(data!=null&&data.size()>0){
                    Stars stars=data.get(data.size()-1);
                    if(stars.getItemType()==1){
                        getData(stars.user.id+"");
                    }else {
                        getData(stars.listItem.id+"");
                    }

                }

            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Content rows (type 2) open ContentDetailActivity by id with IDTYPE; user rows go
                // through other, which picks the profile screen from isAuthen.
                Stars item=(Stars)adapter.getItem(position);
                if(item.getItemType()==2){
                    Intent intent=new Intent(getContext(), ContentDetailActivity.class);
                    intent.putExtra("id",item.listItem.id);
                    intent.putExtra("dataType",ContentDetailActivity.IDTYPE);
                    startActivity(intent);
                }else {
                    other(item.user.isAuthen,item.user.id);
                }

            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Stars item=(Stars)adapter.getItem(position);
                // Each branch matches the clicked view id and, in most cases, the row type. On a
                // user row, starBtn asks to unfollow and passes the position; cancelStarSuccess
                // removes that row later.
                if(view.getId()==R.id.starBtn && item.getItemType()==1){
                    presenter.cancelStar(item.user.id+"",position);
                }else if(view.getId()==R.id.head&&item.getItemType()==2){
                    other(item.listItem.isAuthen,item.listItem.userid);
                }else if(view.getId()==R.id.sendMeassge&&item.getItemType()==2){
                    // Messaging needs a token; the author's userid fills both toid and id of the
                    // MessageList passed as "data".
                    if(presenter.hasToken()){
                        Intent intent=new Intent(getContext(), UserMessageDetailActivity.class);
                        MessageList data=new MessageList();
                        data.setTname(item.listItem.getUsername());
                        data.toid=item.listItem.userid;
                        data.setThead(item.listItem.userhead);
                        data.id=item.listItem.userid;
                        intent.putExtra("data",data);
                        startActivity(intent);
                    }else {
                        openLogin();
                    }
                }else if(view.getId() == R.id.reward | view.getId() == R.id.rewardFortune){
                    // This branch matches either reward view id and does not check the row type;
                    // goReward passes the row's listItem as is.
                    goReward(item.listItem);
                }else if(view.getId() == R.id.share_view && item.getItemType() == 2){
                    // An empty gtype means a plain share; a non-empty one turns the same view into
                    // the gift toggle in setFortune. For sharing, type "2" uses coverurl as the
                    // image; otherwise it uses the first entry of the semicolon-separated urls,
                    // e.g. "a.jpg;b.jpg" gives "a.jpg", and falls back to "".
                    if(TextUtils.isEmpty(item.listItem.gtype)){
                        String[] urls = {""};
                        if(item.listItem.type.equals("2")){
                            urls= new String[]{item.listItem.coverurl};
                        }else if(!TextUtils.isEmpty(item.listItem.urls)){
                            urls =item.listItem.urls.split(";");
                        }
                        String shareUrl = "http://www.share.example/ylb/fstore/ylbShare/zf?type=1&ylb=" + item.listItem.id;
                        ShareDialog shareDialog = new ShareDialog(getContext(),item.listItem.getContent(),item.listItem.content, urls[0], shareUrl, item.listItem.id);
                        shareDialog.showDialog();
                    }else{
                        setFortune(position, item);
                    }

                }else if((view.getId() == R.id.like_viewFortune | view.getId() == R.id.like_view) && item.getItemType() == 2){
                    // Saved so addLikeSuccess or cancelLikeSuccess can find the row after the
                    // presenter answers; islike "0" means not yet liked, so a like is added.
                    clickPosition=position;
                    if(item.listItem.islike.equals("0")){
                        presenter.addLike(item.listItem);
                    }else {
                        presenter.cancelLike(item.listItem);
                    }
                } else if (view.getId()==R.id.circle&&item.getItemType()==2){
                    Intent intent=new Intent();
                    // otype picks the target: "2" opens CircleActivity and "1" opens
                    // ContentsActivity, both with a Label of type "1". "3" and "4" open
                    // HomeLabelActivity with type "3", or with type "6" plus labelid.
                    if(item.listItem.otype.equals("2")){
                        intent.setClass(getNotNullContext(), CircleActivity.class);
                        Label label=new Label();
                         label.id=item.listItem.labelid;
                        label.labelName=item.listItem.labelname;
                         label.type="1";
                        intent.putExtra("data",label);
                    }else if(item.listItem.otype.equals("1")){
                        intent.setClass(getNotNullContext(), ContentsActivity.class);
                        Label label=new Label();
                        label.id=item.listItem.labelid;
                        label.labelName=item.listItem.labelname;
                        label.type="1";
                        intent.putExtra("data",label);
                    }else if(item.listItem.otype.equals("3")){
                        intent.setClass(getContext(), HomeLabelActivity.class);
                        intent.putExtra("type","3");
                    }else if(item.listItem.otype.equals("4")){
                        intent.setClass(getContext(), HomeLabelActivity.class);
                        intent.putExtra("labelid",item.listItem.labelid);
                        intent.putExtra("type","6");
                    }
                    startActivity(intent);
                }
            }
        });

    }
    /**
     * Passes the content item as "data" so RewardActivity knows what is being rewarded.
     */
    private void goReward(ListItem lisetItemuser) {
        Intent intent = new Intent(getContext(), RewardActivity.class);
        intent.putExtra("data",lisetItemuser);
        startActivity(intent);
    }
    /**
     * Toggles a gift on a content row. Without a token it opens login and stops. isgift "0" calls
     * gift; on success giftnum goes up by one (e.g. "4" to "5") and isgift becomes "1". Any other
     * value calls cancelGift, which lowers the count and sets "0". A failed result shows a retry
     * toast. Either way the loading dialog is closed.
     */
    private void setFortune(final int position,final Stars item) {
        if(TextUtils.isEmpty(ContextUtil.getToken())){
            openLogin();
            return;
        }
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("sId",item.listItem.id+"");
        map.put("token", ContextUtil.getToken());
        if(item.listItem.isgift.equals("0")){
            new ContentRemote().gift(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if(jsonResult.suc){
                        item.listItem.giftnum=(Integer.parseInt(item.listItem.giftnum)+1)+"";
                        item.listItem.isgift="1";
                        // Adds the header count so the adapter position matches the data index;
                        // the item is passed as the payload.
                        adapter.notifyItemChanged(position+adapter.getHeaderLayoutCount(),item);
                    }else {
                        shortErrMsg("请稍候重试");
                    }
                    closeLoadingDialog();
                    return false;
                }
            });
        }else {
            new ContentRemote().cancelGift(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if(jsonResult.suc){
                        item.listItem.giftnum=(Integer.parseInt(item.listItem.giftnum)-1)+"";
                        item.listItem.isgift="0";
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
    /**
     * A non-empty isAuthen other than "2" opens the official profile; an empty value or "2" opens
     * the ordinary user profile. In both cases the id goes in as a string "userid" extra.
     */
    private void other(String isAuthen, long id){
        Intent intent=new Intent();

        intent.putExtra("userid",id+"");
        if(!TextUtils.isEmpty(isAuthen)&&!isAuthen.equals("2")){
            intent.setClass(getContext(), OfficialInforActivity.class);
        }else {
            intent.setClass(getContext(), OthersUserActivity.class);
        }
        startActivity(intent);
    }
    /**
     * type 1 loads followed users and anything else loads followed content; lastId is "0" for the
     * first page or the last row's id for more.
     */
    private void getData(String lastId) {
       if(type==1){
           presenter.getStar(lastId);
       }else {
           presenter.getStarShare(lastId);
       }
    }

    @Override
    public void cancelStarSuccess(int position) {
        // Removes the row only if position is inside the current data, e.g. with 3 rows position 2
        // is removed, but position 3 starts a full refresh instead.
        if(adapter.getData()!=null&&adapter.getData().size()>0&&(adapter.getData().size()-1)>=position){
            adapter.remove(position);
            adapter.notifyDataSetChanged();
        }else {
            refreshLayout.autoRefresh();
        }

    }
    /**
     * Maps item type 1 to the user row layout and type 2 to the home content layout; rows of other
     * types have no layout registered.
     */
    public class  Myadapter extends BaseMultiItemQuickAdapter<Stars, BaseViewHolder>{
        ListItemView listItemView;
        public Myadapter(List<Stars> data) {
            super(data);
            // Fills content rows with the shared glide manager, so glide must already be set when
            // the adapter is built.
            listItemView =new ListItemView(getContext(),"1",glide,1);
            addItemType(1, R.layout.seach_fragment_user);
            addItemType(2, R.layout.fragment_home_item_home);
        }
        @Override
        protected void convert(final BaseViewHolder helper, Stars item) {
            switch (item.getItemType()) {
                case 1:
                    // User names are passed through Tools.unicode2String before display; the
                    // follower count follows the "粉丝 " label.
                    helper.setText(R.id.name, Tools.unicode2String(item.user.userName));
                    helper.setText(R.id.star,"粉丝 "+item.user.likesnum);
                    Button starBtn= ((Button) helper.getView(R.id.starBtn));
                    if(Tools.isAuthen(item.user.isAuthen)){
                        helper.setVisible(R.id.vip,true);
                    }else {
                        helper.setVisible(R.id.vip,false);
                    }
                        // Every row here is already followed, so the button always shows the
                        // selected style with a delete label.
                        starBtn.setTextColor(getResources().getColor(R.color.tab_color));
                        starBtn.setBackgroundResource(R.drawable.seach_fragment_starbtn_selected);
                        starBtn.setText("删除");
                        // Routes starBtn clicks to onItemChildClick, where they become an
                        // unfollow.
                        helper.addOnClickListener(R.id.starBtn);
                    ImageView head= helper.getView(R.id.head);
                    // Avatars load at 50dp square, cropped to a circle, with a default user icon
                    // while loading.
                    int width = Tools.dip2px(50);
                    glide.load(item.user.userHead)
                            .apply(new RequestOptions().override(width,width).transform(new GlideCircleTransform()).placeholder(R.drawable.my_icon_user))
                            .into(head);
                    break;
                case 2:
                    // An empty gtype renders a normal content row; otherwise the three-argument
                    // overload is used with 2, matching the gift handling in setFortune.
                    if(TextUtils.isEmpty(item.listItem.gtype)){
                        listItemView.setListitem(helper,item.listItem);
                    }else{
                        listItemView.setListitem(helper,item.listItem,2);
                    }
                    break;
            }
        }
    }
    @Override
    public void addLikeSuccess(String err) { //添加点赞结果
        // Uses the position saved at click time. Unless the code is "10007", likenum goes up by
        // one (e.g. "9" to "10"); either way the row is marked liked.
        Stars data = adapter.getItem(clickPosition);
        ListItem listItem = data.listItem;
        if(!err.equals("10007")){
            listItem.likenum = (Integer.parseInt(listItem.likenum)+1)+"";
        }
        listItem.islike = "1";
        adapter.notifyItemChanged(clickPosition,listItem);
    }
    @Override
    public void cancelLikeSuccess(String code) {//取消点赞结果
        Stars data = adapter.getItem(clickPosition);
        ListItem listItem = data.listItem;
        // Lowers likenum by one whatever code is passed, then marks the row not liked.
        listItem.likenum = (Integer.parseInt(listItem.likenum)-1)+"";
        listItem.islike = "0";
        adapter.notifyItemChanged(clickPosition,listItem);
    }

    @Override
    public void setRefresh(String data) {
        super.setRefresh(data);
        // A fresh list each call; if Gson returns null the empty list is still passed on, so the
        // refresh still completes with no rows.
        List<Stars> s=new ArrayList<>();
        if(type==2){
            s.clear();
            // A TypeToken is needed so Gson keeps the generic element type and builds ListItem
            // objects, not maps.
            List<ListItem> list=new Gson().fromJson(data,new TypeToken<List<ListItem>>() {}.getType());
            if(list!=null){
                for (int i = 0; i < list.size(); i++) {
                    s.add(new Stars(2,null,list.get(i)));
                }
            }
        }else {
            s.clear();
            List<StarUser> list=new Gson().fromJson(data,new TypeToken<List<StarUser>>() {}.getType());
            if(list!=null){
                for (int i = 0; i < list.size(); i++) {
                    s.add(new Stars(1,list.get(i),null));
                }
            }
        }
        // Hands the parsed rows to the BaseFragment helper together with the refresh layout and
        // adapter.
        setRefresh(s,refreshLayout,adapter);

    }

    @Override
    public void setMore(String data) {
        // Parses exactly as setRefresh does, but passes the rows to the BaseFragment more helper
        // for the next page.
        super.setMore(data);
        List<Stars> s=new ArrayList<>();
        if(type==2){
            s.clear();
            List<ListItem> list=new Gson().fromJson(data,new TypeToken<List<ListItem>>() {}.getType());
            if(list!=null){
                for (int i = 0; i < list.size(); i++) {
                    s.add(new Stars(2,null,list.get(i)));
                }
            }

        }else {
            s.clear();
            List<StarUser> list=new Gson().fromJson(data,new TypeToken<List<StarUser>>() {}.getType());
            if(list!=null){
                for (int i = 0; i < list.size(); i++) {
                    s.add(new Stars(1,list.get(i),null));
                }
            }
        }
        setMore(s,refreshLayout,adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every JZVideoPlayer instance, so videos in content rows do not keep playing
        // once the fragment is paused.
        JZVideoPlayer.releaseAllVideos();
    }

    private UserStarsContract.Presenter presenter;
    /**
     * Adapter position of the last like click; read by addLikeSuccess and cancelLikeSuccess.
     */
    private int clickPosition;
}
