/*
 * Shows the members of one group, chosen by the "gid" intent extra, in a four-column grid, and
 * lets the user leave or dismiss the group, add members, and remove members. getMember fetches the
 * list through GroupRemote and fills MyAdapter. It treats the first member as the owner by
 * comparing that member's userid with the signed-in user's id, and the breakup button repeats the
 * same check to choose between delGroup and quitGroup. The isDel flag, set by the del button,
 * switches the screen into a removal mode that changes the back label, what an item tap does, how
 * items are drawn and what onBackPressed posts. An EventBus ADDMEMBERSUC message reloads the list,
 * and a Handler retries the load when the server answers with the unknown code.
 */
package com.calrefen.ci101.home.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.group.GroupMember;
import com.calrefen.ci101.home.data.GroupLocal;
import com.calrefen.ci101.home.data.GroupRemote;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMemberActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Group id from the launching intent; it falls back to 0 when the extra is absent and is sent
     * with every request.
     */
    private long gid;
    private MessageDialog messageDialog;
    private LinearLayout breakup,add,del,top;
    private RequestManager glide;
    /**
     * Null until the first successful getMember, which is why the breakup handler returns early
     * while it is null.
     */
    private List<GroupMember> members;
    private MyAdapter adapter;
    private TextView breakupHint;
    /**
     * Removal mode: once true nothing here sets it back, so the mode lasts until the activity
     * closes.
     */
    private boolean isDel=false;
    /**
     * Created on the main thread, so memberRetry, and with it getMember, runs on the main looper.
     */
    private final Handler retryHandler=new Handler();
    private final Runnable memberRetry=new Runnable() {
        @Override
        public void run() {
            getMember();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        // Registered here so Event can receive ADDMEMBERSUC while this screen is alive.
        EventBus.getDefault().register(this);
        gid=getIntent().getLongExtra("gid",0);
        glide= Glide.with(this);
        // initView must run before initData, because initData attaches listeners to the views
        // found here.
        initView();
        setStatus();
        setTitle("圈子成员");
        initData();
        setBack();
        // Called last because its callback uses adapter, del and breakupHint, all set up by the
        // calls above.
        getMember();
    }

    /**
     * Picks the back-button label from isDel; it is called once at start and again when the del
     * button enters removal mode.
     */
    public void setBack(){
        if(isDel) {
            setBack("朋友圈");
        }else{
            setBack("返回");
        }
    }
    /**
     * Sends token and gid, then on success replaces the adapter data and sets the owner controls.
     * On a not-logged-in code it closes the screen, and on the unknown code it schedules a retry.
     */
    private void getMember(){
        Map<String,String> map=new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("gid", gid+"");
        GroupRemote groupRemote=new GroupRemote();
        groupRemote.getMember(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult o) {
                if(o.suc){
                    Gson gson=new Gson();
                    // The result arrives as a generic object, so it is serialised back to JSON and
                    // parsed again as List<GroupMember> to get typed elements.
                    members=gson.fromJson(gson.toJson(o.result),new TypeToken<List<GroupMember>>(){}.getType());
                    adapter.setNewData(members);
                    // Ownership rests on list order: the server's first entry is taken as the
                    // owner. If it is the signed-in user, del is shown and the label reads
                    // "dismiss this group"; otherwise del is hidden and it reads "leave this
                    // group".
                    if(members.get(0).userid==ContextUtil.getSignedInUser().id){
                        del.setVisibility(View.VISIBLE);
                        breakupHint.setText("解散该圈子");
                    }else{
                        del.setVisibility(View.GONE);
                        breakupHint.setText("退出该圈子");
                    }
                }else if(o.code.equals(JsonResult.noLogin)){
                    shortErrMsg("请先登录");
                    finish();
                }else if(o.code.equals(JsonResult.unknown)){
                    // Code 10001 schedules another full reload after 10,000 ms. This repeats every
                    // 10 s for as long as the server keeps answering 10001 and the activity lives.
                    retryHandler.removeCallbacks(memberRetry);
                    if(!isFinishing()){
                        retryHandler.postDelayed(memberRetry,10000);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs on the main thread, so getMember can touch views directly. An ADDMEMBERSUC message, for
     * example after AddGroupMemberActivity adds someone, triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage){
        if(eventMessage.MessageType== EventConstant.ADDMEMBERSUC){
            getMember();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending memberRetry so getMember cannot fire after the activity is destroyed.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only removal mode posts BACKFRIEND before the normal back handling.
        if(isDel){
            EventBus.getDefault().post(new EventMessage(EventConstant.BACKFRIEND,true));
        }
        super.onBackPressed();
    }

    /**
     * Creates the adapter and wires every click handler; it relies on initView having filled the
     * view fields.
     */
    private void initData(){
        adapter=new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Four columns with 18 dp gaps; the false argument matches the third constructor parameter
        // of GridSpacingItemDecoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, Tools.dip2px(18),false));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));

        breakup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the loaded list, so it does nothing until getMember has succeeded.
                // Owner and member get separate confirmations and separate endpoints: delGroup
                // versus quitGroup.
                if(members==null){
                    return;
                }
                // The same first-member test as in getMember decides which confirmation text and
                // which endpoint apply.
                if(members.get(0).userid==ContextUtil.getSignedInUser().id){
                    messageDialog = new MessageDialog.Buider().setMessage("解散后不可恢复,确定解散该圈子吗?").setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int which) {
                            messageDialog.cancel();
                            // 2 is the confirm button of MessageDialog
                            if (which == MessageDialog.right) {
                                // The loading dialog stays up until the server answers, and each
                                // callback branch cancels it first.
                                LoadingDialog.show(getContext());
                                Map<String,String> map=new HashMap<>();
                                map.put("gid", gid+"");
                                map.put("token", ContextUtil.getToken());
                                GroupRemote groupRemote=new GroupRemote();
                                groupRemote.delGroup(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult o) {
                                        LoadingDialog.cancle();
                                        if(o.suc){
                                            shortMsg("解散成功");
                                            // On success it clears local data for this gid through
                                            // GroupLocal. It then posts BACKFRIEND so other
                                            // screens react, and finishes.
                                            GroupLocal groupLocal=new GroupLocal();
                                            groupLocal.delUserMessages(gid);
                                            EventBus.getDefault().post(new EventMessage(EventConstant.BACKFRIEND,true));
                                            finish();
                                        }else{
                                            // A true result from isLogin() is handled here as "not
                                            // logged in", leading to the login screen.
                                            if(o.isLogin()){
                                                shortErrMsg("未登录");
                                                openLogin();
                                            }else{
                                                shortErrMsg("解散失败");
                                            }
                                        }
                                        return false;
                                    }
                                });

                            }

                        }
                    }).build(getContext());
                    messageDialog.show();
                }else{
                    messageDialog = new MessageDialog.Buider().setMessage("确定退出该圈子吗?").setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int which) {
                            messageDialog.cancel();
                            // 2 is the confirm button of MessageDialog
                            if (which == MessageDialog.right) {
                                LoadingDialog.show(getContext());
                                Map<String,String> map=new HashMap<>();
                                map.put("gid", gid+"");
                                map.put("token", ContextUtil.getToken());
                                GroupRemote groupRemote=new GroupRemote();
                                groupRemote.quitGroup(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult o) {
                                        LoadingDialog.cancle();
                                        if(o.suc){
                                            shortMsg("退出成功");
                                            GroupLocal groupLocal=new GroupLocal();
                                            groupLocal.delUserMessages(gid);
                                            EventBus.getDefault().post(new EventMessage(EventConstant.BACKFRIEND,true));
                                            finish();
                                        }else{
                                            if(o.isLogin()){
                                                shortErrMsg("未登录");
                                                openLogin();
                                            }else{
                                                shortErrMsg("退出失败");
                                            }
                                        }
                                        return false;
                                    }
                                });

                            }

                        }
                    }).build(getContext());
                    messageDialog.show();
                }
            }
        });
        findViewById(R.id.actionbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens AddGroupMemberActivity with the same gid. A successful add reaches this screen
        // again through the ADDMEMBERSUC event.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1=new Intent(getContext(),AddGroupMemberActivity.class);
                intent1.putExtra("gid",gid);
                startActivity(intent1);
            }
        });
        // Enters removal mode. It hides the top controls, flips isDel, and relabels the back
        // button.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                top.setVisibility(View.GONE);
                isDel=true;
                setBack();
                // Drops position 0, the entry getMember treats as the owner, so the owner cannot
                // be tapped for removal. notifyDataSetChanged then rebinds every item so convert
                // draws the removal badges.
                adapter.getData().remove(0);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.actionbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // In removal mode a tap removes that member on the server; otherwise it opens that user's
        // profile.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final GroupMember groupMember= (GroupMember) adapter.getItem(position);
                if(isDel){
                    Map<String,String> map=new HashMap<>();
                    map.put("token", ContextUtil.getToken());
                    map.put("gid", gid+"");
                    map.put("userid", groupMember.userid+"");
                    GroupRemote groupRemote=new GroupRemote();
                    groupRemote.delMember(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult o) {
                            if(o.suc){
                                shortMsg("删除成功");
                                // The item is found again by identity instead of reusing position,
                                // because the list may change while the request is pending. A
                                // result of -1 means it is already gone.
                                int index=adapter.getData().indexOf(groupMember);
                                if(index>=0){
                                    adapter.remove(index);
                                }
                            }else{
                                if(o.isLogin()){
                                    shortErrMsg("请重新登录");
                                    openLogin();
                                }else{
                                    shortErrMsg("删除失败");
                                }
                            }
                            return false;
                        }
                    });
                }else{
                    // The user id is passed as a String extra, not a long.
                    Intent intent=new Intent(getContext(), OthersUserActivity.class);
                    intent.putExtra("userid",groupMember.userid+"");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the views from activity_group_member; the casts assume the layout types shown here.
     */
    private void initView(){
        add= (LinearLayout) findViewById(R.id.add);
        del= (LinearLayout) findViewById(R.id.del);
        breakup= (LinearLayout) findViewById(R.id.breakup);
        recyclerView= (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout= (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        top= (LinearLayout) findViewById(R.id.top);
        breakupHint= (TextView) findViewById(R.id.breakupHint);
    }


    /**
     * Multi-type adapter: each GroupMember reports its own item type, which picks one of the two
     * layouts registered in the constructor.
     */
    public class MyAdapter extends BaseMultiItemQuickAdapter<GroupMember, BaseViewHolder>{

        public MyAdapter() {
            // Starts with no data; getMember supplies the list later through setNewData.
            super(null);
            addItemType(1,R.layout.group_top_item_holder);
            addItemType(2,R.layout.group_top_item);
        }

        /**
         * Binds one member. The removal-mode and item-type adjustments depend on isDel and on the
         * item at bind time.
         */
        @Override
        protected void convert(BaseViewHolder helper, GroupMember item) {
            helper.setText(R.id.name,item.username);
            ImageView head=helper.getView(R.id.head);
            // Loads the avatar at a fixed 50×50 dp size with a circular transform, and falls back
            // to my_icon_user if loading fails.
            glide.load(item.userhead).apply(new RequestOptions().error(R.drawable.my_icon_user)
                    .override(Tools.dip2px(50),Tools.dip2px(50))
                    .transform(new GlideCircleTransform())).into(head);
            // In removal mode it shows the del badge and shifts the avatar container 5 dp from the
            // left.
            if(isDel){
                helper.setVisible(R.id.del,true);
                View view=helper.getView(R.id.headView);
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin=Tools.dip2px(5);
                view.setLayoutParams(layoutParams);
            }
            // Type 2 items have their grid cell's left margin reset to 0.
            if(item.getItemType()==2){
                View view=helper.getConvertView();
                GridLayoutManager.LayoutParams layoutParams= (GridLayoutManager.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin=0;
                view.setLayoutParams(layoutParams);
            }
            // Both branches set visibility so a recycled view does not keep the vip badge from an
            // earlier member.
            if(item.isAuthen.equals("1")){
                helper.setVisible(R.id.vip,true);
            }else{
                helper.setVisible(R.id.vip,false);
            }
        }
    }


}
