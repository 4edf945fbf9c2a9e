/*
 * A group chat screen that shows the group's avatar and title, a horizontal strip of members and a
 * message list, with a text box for sending. onCreate closes the screen if there is no token;
 * otherwise it binds views, wires adapters and listeners, then syncs messages from the server and
 * loads members. The message list is always read back from GroupLocal by getMsg: after the remote
 * sync, and whenever an EventBus NEWUNREAD event arrives with aBoolean set. Sent messages are
 * written to GroupLocal and appended to the list. A member load that returns the unknown code is
 * retried every ten seconds until it stops returning that code or the screen finishes.
 */
package com.calrefen.ci101.home.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.group.GroupMember;
import com.calrefen.ci101.home.bean.group.GroupMsg;
import com.calrefen.ci101.home.data.GroupLocal;
import com.calrefen.ci101.home.data.GroupRemote;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.AndroidBug5497Workaround;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupActivity extends BaseActivity {
    private RequestManager glide;
    private ImageView groupHead;
    private long gid;
    private ArrayList<GroupMember> members;
    private LinearLayout more;
    private TextView num;
    private RecyclerView topRecyclerView;
    private TopAdapter topAdapter;
    private RecyclerView recyclerView;
    private LinearLayout add;
    private TextView actionbarTitle;
    private MyAdapter adapter;
    /**
     * Built with the no-argument constructor while the activity is being created, so it uses the
     * main thread's Looper and retries run on the UI thread.
     */
    private final Handler retryHandler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks(memberRetry) can cancel a retry that is
     * still pending before a new one is posted.
     */
    private final Runnable memberRetry = new Runnable() {
        @Override
        public void run() {
            getMember();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        AndroidBug5497Workaround.assistActivity(this);
        glide = Glide.with(this);
        // Falls back to 0 when the caller put no "gid" extra.
        gid = getIntent().getLongExtra("gid", 0l);
        headUrl=getIntent().getStringExtra("head");
        // Registered before the token check, so the early finish path also reaches onDestroy,
        // which unregisters.
        EventBus.getDefault().register(this);
        if (TextUtils.isEmpty(ContextUtil.getToken())) {
            shortMsg("未登录");
            finish();
        } else {
            // initView must run first because initData and the later loaders use the views it
            // looks up.
            initView();
            initData();
            setStatus();
            defalut();
            getGroupMsg();
            getMember();
        }
    }

    /**
     * Runs on the main thread. BACKFRIEND closes the screen; NEWUNREAD reloads the list from local
     * storage only when the message's aBoolean is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        if (message.MessageType == EventConstant.BACKFRIEND) {
            finish();
        } else if (message.MessageType == EventConstant.NEWUNREAD) {
            if (message.aBoolean) {
                getMsg();
            }
        }
    }

    private void getMsg() {
        GroupLocal groupLocal = new GroupLocal();
        // Reads this group's stored messages and replaces the adapter's whole list; it does not
        // merge with what is shown.
        List<GroupMsg> groupMsg = groupLocal.getGroupMsg(gid, 0);
        adapter.setNewData(groupMsg);
        scrollToEnd();
    }


    private void getGroupMsg() {
        // The dialog is closed in both onNext and onError.
        LoadingDialog.show(getContext());
        GroupRemote groupRemote = new GroupRemote();
        // The map step parses and stores the messages before anything reaches the main thread. Its
        // string result is the server code, which onNext ignores.
        Observable<String> observable = groupRemote.getMsg(ContextUtil.getToken()).map(new Function<JsonResult, String>() {

            @Override
            public String apply(JsonResult jsonResult) throws Exception {
                // A not-logged-in reply only clears the token here; it still flows to onNext,
                // which reloads whatever is stored locally.
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    clearToken();
                } else if (jsonResult.code.equals("10000")) {
                    Gson gson = new Gson();
                    // result is serialized back to JSON and parsed with a TypeToken to get a typed
                    // List<GroupMsg>.
                    List<GroupMsg> groupMsg = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<GroupMsg>>() {
                    }.getType());
                    // A null or empty list is not written, so the local store keeps its earlier
                    // messages.
                    if (groupMsg != null && groupMsg.size() > 0) {
                        GroupLocal groupLocal = new GroupLocal();
                        groupLocal.updateGroupMsg(groupMsg);
                    }
                }
                return jsonResult.code;
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Runs for every reply code, so the list is shown from local storage even
                        // when the server sent nothing new.
                        getMsg();
                        LoadingDialog.cancle();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any stream error closes the screen rather than leaving an empty chat
                        // open.
                        shortErrMsg("获取消息失败,稍后重试");
                        LoadingDialog.cancle();
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void clearToken() {
        // With an empty token, the TextUtils.isEmpty check in onCreate treats the user as signed
        // out the next time the screen opens.
        ContextUtil.setToken("");
    }

    /**
     * Asks for members with the token and gid. On success it replaces members and the top strip.
     * 10023 and 10024 delete this group's local messages and close the screen. The unknown code
     * schedules a retry, and any other code is ignored.
     */
    private void getMember() {
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("gid", "" + gid);
        GroupRemote groupRemote = new GroupRemote();
        groupRemote.getMember(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    members = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<GroupMember>>() {
                    }.getType());
                    // Shows the count against a fixed cap, e.g. 37 members gives "圈子成员 (37/500)".
                    num.setText("圈子成员 (" + members.size() + "/500)");
                    topAdapter.setNewData(members);
                } else {
                    if (jsonResult.code.equals(JsonResult.noLogin)) {
                        shortErrMsg("请先登录");
                      finish();
                    } else if (jsonResult.code.equals("10023")) {
                        shortErrMsg("该圈子已解散");
                        GroupLocal g = new GroupLocal();
                        g.delUserMessages(gid);
                        finish();
                    } else if (jsonResult.code.equals("10024")) {
                        shortErrMsg("你没有在该圈子");
                        GroupLocal g = new GroupLocal();
                        g.delUserMessages(gid);
                        finish();
                    }else  if (jsonResult.code.equals(JsonResult.unknown)) {
                        // retry after ten seconds
                        retryHandler.removeCallbacks(memberRetry);
                        // Prevents a retry from being scheduled once the screen is closing;
                        // onDestroy clears anything that was already posted.
                        if (!isFinishing()) {
                            // 10000 ms delay; memberRetry calls getMember again, which may
                            // schedule the next retry.
                            retryHandler.postDelayed(memberRetry, 10000);
                        }

                    }
                }
                return false;
            }
        });


    }

    private void initData() {
        topAdapter = new TopAdapter();
        topRecyclerView.setAdapter(topAdapter);
        // Horizontal and not reversed, so members read left to right in server order.
        topRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The group avatar from the "head" extra is cropped to a circle at 28dp; my_icon_user is
        // shown if the load fails.
        glide.load(headUrl).apply(new RequestOptions()
                .transform(new GlideCircleTransform())
                .error(R.drawable.my_icon_user)
                .override(Tools.dip2px(28), Tools.dip2px(28))).into(groupHead);
        actionbarTitle.setText(getIntent().getStringExtra("name"));
        // Starts with no data; getMsg fills it after the remote sync.
        adapter = new MyAdapter(null);
        recyclerView.setAdapter(adapter);
        // Kept in a field because scrollToEnd needs scrollToPositionWithOffset on this manager.
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupActivity.this, AddGroupMemberActivity.class);
                intent.putExtra("gid", gid);
                startActivity(intent);
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent=new Intent(getContext(),GroupMemberActivity.class);
               intent.putExtra("gid",gid);
               startActivity(intent);
            }
        });
        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupMember member = (GroupMember) adapter.getItem(position);
                // Passes the member's isAuthen flag so other() can choose which profile screen to
                // open.
                other(member.isAuthen,"" + member.userid);
            }
        });
        commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
           // Gaining focus scrolls to the last message; losing focus hides the keyboard.
           if(hasFocus){
               scrollToEnd();
           }else{
               colseKeybord();
           }
            }
        });
        sendMeassge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the signed-in user object rather than the token used elsewhere on
                // this screen.
                if (ContextUtil.getSignedInUser() == null) {
                    shortErrMsg("请先登录");
                    openLogin();
                } else {
                    String content = commentText.getText().toString().trim();
                    // The box is cleared before the request is sent, even when the input was
                    // blank. Whitespace-only input is dropped because of the trim.
                    commentText.setText("");
                    if (!TextUtils.isEmpty(content)) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("gid", "" + gid);
                        map.put("token", ContextUtil.getToken());
                        map.put("content", content);
                        GroupRemote task = new GroupRemote();
                        task.sendMsg(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                if (jsonResult.suc) {
                                    JsonUtils json = new JsonUtils();
                                    Map<String, String> resultMap = json.jsonToMap(jsonResult.result);
                                    // Builds the local copy from the id the server returned in
                                    // result, this group's name and avatar from the intent, the
                                    // signed-in user's id, name, avatar and isAuthen, the content,
                                    // and the time from Tools.getDateDetail.
                                    final GroupMsg msg=   new GroupMsg(UUID.randomUUID().toString(),Long.parseLong((String) resultMap.get("id")),"3","1",gid, getIntent().getStringExtra("name"),headUrl,""+ ContextUtil.getSignedInUser().id,ContextUtil.getSignedInUser().getName(),ContextUtil.getSignedInUser().head, ContextUtil.getSignedInUser().isAuthen,content, Tools.getDateDetail(),""+ ContextUtil.getSignedInUser().id);
                                    List<GroupMsg> data = new ArrayList<>(1);
                                    data.add(msg);
                                    GroupLocal groupLocal = new GroupLocal();
                                    // Stored locally so later getMsg reloads still include this
                                    // message.
                                    groupLocal.updateGroupMsg(data);
                                    // Appended directly instead of reloading the whole list from
                                    // storage.
                                    adapter.addData(msg);
                                   scrollToEnd();
                                } else {
                                    shortErrMsg("发送失败");
                                }
                                return false;
                            }
                        });
                    }
                }
            }
        });
   }
   private void scrollToEnd(){
       // Does nothing when the list is empty, so size()-1 is never -1.
       if(adapter.getData()==null||adapter.getData().size()<1){
           return;
       }
       adapter.notifyDataSetChanged();
       // Puts the last item at the top edge of the viewport; with 12 messages it scrolls to
       // position 11 with offset 0.
       layoutManager.scrollToPositionWithOffset(adapter.getData().size()-1,0);
   }
    LinearLayoutManager layoutManager;
    /**
     * Picks the layout from each GroupMsg's item type: 3 uses the right-side layout, 1 the
     * left-side one.
     */
    private class MyAdapter extends BaseMultiItemQuickAdapter<GroupMsg, BaseViewHolder> {
        public MyAdapter(List<GroupMsg> groupMsgs) {
            super(groupMsgs);
            addItemType(3, R.layout.group_chat_right);
            addItemType(1, R.layout.group_chat_left);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupMsg item) {
            helper.setText(R.id.content,item.getContent());
            helper.addOnClickListener(R.id.head);
            helper.setText(R.id.name,item.getUsername());
            ImageView head=helper.getView(R.id.head);
            // The sender avatar is cropped to a circle at 44dp and falls back to my_icon_user.
            glide.load(item.userhead).apply(new RequestOptions().transform(new GlideCircleTransform()).error(R.drawable.my_icon_user).override(Tools.dip2px(44),Tools.dip2px(44))).into(head);
        }
    }
    @Override
    public void onBackPressed() {
        // Hides the keyboard before the normal back handling closes the screen.
        colseKeybord();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears any pending memberRetry before teardown, so getMember cannot run after the screen
        // is destroyed.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public  void colseKeybord() {
        // peekDecorView returns null if the window has no decor yet; in that case nothing is
        // hidden.
        View v = getWindow().peekDecorView();
        if (v != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void initView() {
        groupHead = findViewById(R.id.groupHead);
        num = findViewById(R.id.num);
        more = findViewById(R.id.more);
        topRecyclerView = findViewById(R.id.topRecyclerView);
        recyclerView = findViewById(R.id.recyclerView);
        commentText = (EditText) findViewById(R.id.commentText);
        sendMeassge = (TextView) findViewById(R.id.sendMeassge);
        commentView = findViewById(R.id.commentView);
        add = findViewById(R.id.add);
        actionbarTitle = findViewById(R.id.actionbar_title);
    }

    private EditText commentText;
    private String headUrl;
    private LinearLayout commentView;
    private TextView sendMeassge;
    /**
     * Member strip adapter. Type 1 uses the holder layout and type 2 the normal item layout. Each
     * cell shows the name and a 50dp round avatar.
     */
    public class TopAdapter extends BaseMultiItemQuickAdapter<GroupMember, BaseViewHolder> {
        public TopAdapter() {
            super(null);
            addItemType(1, R.layout.group_top_item_holder);
            addItemType(2, R.layout.group_top_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupMember item) {
            helper.setText(R.id.name,item.username);
            ImageView head=helper.getView(R.id.head);
            glide.load(item.userhead).apply(new RequestOptions().error(R.drawable.my_icon_user).override(Tools.dip2px(50),Tools.dip2px(50)).transform(new GlideCircleTransform())).into(head);
            // The vip badge is shown only when isAuthen is exactly "1" and is explicitly hidden
            // otherwise, because recycled views keep their old visibility.
            if (item.isAuthen.equals("1")){
                helper.setVisible(R.id.vip,true);
            }else {
                helper.setVisible(R.id.vip,false);
            }

        }
    }


    private void other( String authen,String userid){
        Intent intent = new Intent();
        intent.putExtra("userid", userid);
        // An empty authen or "2" opens OthersUserActivity; any other value, such as "1", opens
        // OfficialInforActivity. Both receive the same "userid" extra.
        if (TextUtils.isEmpty(authen)||authen.equals("2")) {
            intent.setClass(getContext(), OthersUserActivity.class);
        }else {
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }
}
