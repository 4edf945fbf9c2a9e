/*
 * Shows the signed-in user's group message conversations and lets the user delete them one at a
 * time or all at once. The list always comes from GroupLocal; getGroupMsg first pulls new messages
 * from GroupRemote into local storage, but only when the counter from
 * SharedPreferencesUtil.getGroup is positive, and then reloads through getData. onResume reloads
 * from local storage each time the screen comes back, and a NEWUSERMSG event with aBoolean true
 * repeats the remote pull. Deletions run on an io thread against GroupLocal and update the adapter
 * on the main thread. The swipeLayout field holds the row most recently swiped open, so that a
 * touch reaching the activity can close it.
 */
package com.calrefen.ci101.home.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.home.bean.group.GroupMsg;
import com.calrefen.ci101.home.bean.group.GroupMsgList;
import com.calrefen.ci101.home.data.GroupLocal;
import com.calrefen.ci101.home.data.GroupRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMsgActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView all;
    /**
     * The adapter is backed by list; deletions change that data through the adapter, and
     * setRefresh fills it during reloads.
     */
    Myadapter adapter;
    RequestManager glide;
    /**
     * Written only by Myadapter's openListener and read only by onTouchEvent; it stays null until
     * a row has been swiped open.
     */
    SwipeLayout swipeLayout;
    /**
     * Built once in initData and shared by every row: a 50dp circular avatar, with my_icon_user
     * shown when loading fails.
     */
    RequestOptions requestOptions;
    List<GroupMsgList> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_msg);
        // Registration comes before getGroupMsg so that Event can receive messages; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initView();
        initData();
        super.defalut();
        setStatus();
        // An empty token sends the user to login and skips the remote pull. With a token,
        // getGroupMsg fetches only when the stored counter is positive.
        if (TextUtils.isEmpty(ContextUtil.getToken())) {
            shortMsg("请先登录");
            openLogin();
        } else {
            getGroupMsg();
        }
        setTitle("我的圈子");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        if (eventMessage.MessageType == EventConstant.BACKFRIEND) {
            finish();
        } else if (eventMessage.MessageType == EventConstant.NEWUSERMSG) {
            if (eventMessage.aBoolean) {
                getGroupMsg();
            }
        }
    }

    /**
     * A null getSignedInUser closes the screen. Otherwise the adapter is filled only from local storage,
     * and setRefresh shows "没有圈子消息" when that is empty.
     */
    private void getData() {
        if (ContextUtil.getSignedInUser() == null) {
            finish();
        } else {
            setRefresh(new GroupLocal().getMessageLists(), refreshLayout, adapter, "没有圈子消息");
        }
    }

    /**
     * Must run after initView, because it uses recyclerView and all, which initView looks up.
     */
    private void initData() {
        glide = Glide.with(this);
        requestOptions = new RequestOptions()
                .override(Tools.dip2px(50), Tools.dip2px(50))
                .error(R.drawable.my_icon_user)
                .transform(new GlideCircleTransform());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new Myadapter(R.layout.usermessage, list);
        recyclerView.setAdapter(adapter);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MyGroupActivity.class));
            }
        });
        // This library listener is attached as a touch listener on the RecyclerView and reports
        // both gestures. A long press opens that row's swipe menu. A tap opens GroupActivity with
        // the group's id, name and head.
        recyclerView.addOnItemTouchListener(new OnItemLongClickListener() {
            @Override
            public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                SwipeLayout swipeLayout = view.findViewById(R.id.swipe);
                swipeLayout.open();
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                GroupMsgList msgList = (GroupMsgList) adapter.getItem(position);
                Intent intent = new Intent(getContext(), GroupActivity.class);
                intent.putExtra("gid", msgList.id);
                intent.putExtra("name", msgList.name);
                intent.putExtra("head", msgList.head);
                startActivity(intent);
            }
        });
        // The delete and deleteAll clicks arrive here because convert registers both ids with
        // addOnClickListener.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.delete:
                        GroupMsgList msgList = (GroupMsgList) adapter.getItem(position);
                        delMessage(msgList.id, position);
                        break;
                    case R.id.deleteAll:
                        delAllMessage();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Clears every locally stored group message on an io thread, then empties the adapter's data
     * on the main thread. An exception from GroupLocal.delAllMessage reaches onError instead, so
     * the list stays as it was and an error toast is shown.
     */
    public void delAllMessage() {
        LoadingDialog.show(getContext());
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                GroupLocal groupLocal = new GroupLocal();
                groupLocal.delAllMessage();
                // The emitted value is never inspected; onNext only signals that the local delete
                // finished.
                emitter.onNext("suc");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        LoadingDialog.cancle();
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancle();
                        shortErrMsg("删除失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A counter of zero or less means there is nothing new to fetch, so only the local list is
     * loaded. For example, a stored value of 3 leads to a network request first.
     */
    private void getGroupMsg() {
        if (new SharedPreferencesUtil().getGroup() <= 0) {
            getData();
            return;
        }
        GroupRemote groupRemote = new GroupRemote();
        groupRemote.getMsg(ContextUtil.getToken())
                .map(new Function<JsonResult, String>() {
                    @Override
                    public String apply(JsonResult jsonResult) throws Exception {
                        // The map step runs on the io thread, so the local database write happens
                        // off the main thread. A noLogin code clears the token, and any code other
                        // than noLogin or "10000" passes through without a local change.
                        if (jsonResult.code.equals(JsonResult.noLogin)) {
                            clearToken();
                        } else if (jsonResult.code.equals("10000")) {
                            Gson gson = new Gson();
                            // The result is serialised back to JSON and parsed again, which turns
                            // the untyped result field into a List<GroupMsg>.
                            List<GroupMsg> list = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<GroupMsg>>() {
                            }.getType());
                            // A null or empty list leaves local storage untouched.
                            if (list != null && list.size() > 0) {
                                GroupLocal groupLocal = new GroupLocal();
                                groupLocal.updateGroupMsg(list);
                            }
                        }
                        return jsonResult.code;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        // Any returned code, including noLogin, resets the counter to 0, so the
                        // next getGroupMsg call reads only local storage until the counter is
                        // raised again.
                        new SharedPreferencesUtil().setGroup(0);
                        getData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        shortErrMsg("获取消息失败,稍后重试");
                        LoadingDialog.cancle();
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The position is the one captured at click time. All local messages of group id are deleted
     * on an io thread, and that row is removed from the adapter on success.
     */
    public void delMessage(long id, int position) {
        LoadingDialog.show(getContext());
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                GroupLocal groupLocal = new GroupLocal();
                groupLocal.delUserMessages(id);
                emitter.onNext("suc");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        LoadingDialog.cancle();
                        adapter.remove(position);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancle();
                        shortErrMsg("删除失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Afterwards, ContextUtil.getToken returns an empty string, which onCreate's TextUtils.isEmpty
     * check treats as logged out.
     */
    public void clearToken() {
        ContextUtil.setToken("");
    }

    private void initView() {
        all = findViewById(R.id.all);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every return to the screen, so the list is reread from
        // GroupLocal each time.
        getData();
        super.onResume();
    }

    /**
     * Binds one GroupMsgList per row to the usermessage layout, which holds the swipe menu, the
     * unread badge and the avatar.
     */
    public class Myadapter extends BaseQuickAdapter<GroupMsgList, BaseViewHolder> {

        /**
         * A single listener instance is shared by every row, so it can be detached and reattached
         * by reference in convert.
         */
        private final SimpleSwipeListener openListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);
                GroupMsgActivity.this.swipeLayout = layout;
            }
        };

        public Myadapter(int layoutResId, List<GroupMsgList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, GroupMsgList item) {
            // The stored content is passed through Tools.unicode2String before display.
            helper.setText(R.id.content, Tools.unicode2String(item.content));
            helper.setText(R.id.name, item.getName());
            helper.setText(R.id.time, DateUtil.getMMDDHHSS(item.createTime));
            helper.addOnClickListener(R.id.delete);
            helper.addOnClickListener(R.id.deleteAll);
            final TextView unread = helper.getView(R.id.unread);
            // The unread badge is capped. For example, 5 shows "5", while 99 or 150 shows "99".
            // Zero or a negative value hides the badge with INVISIBLE, so it still takes up its
            // space.
            if (item.unread > 0) {
                if (item.unread >= 99)
                    unread.setText("99");
                else
                    unread.setText(item.getUnread() + "");
                unread.setVisibility(View.VISIBLE);
            } else {
                unread.setVisibility(View.INVISIBLE);
            }
            ImageView headImage = helper.getView(R.id.head);
            View del = helper.getView(R.id.del);
            // Consumes every touch on the del view, so the events are not passed on to its parent.
            del.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            SwipeLayout swipeLayout = (SwipeLayout) helper.getView(R.id.swipe);
            // Recycled rows are bound again and again; removing before adding keeps exactly one
            // copy of openListener on each SwipeLayout.
            swipeLayout.removeSwipeListener(openListener);
            swipeLayout.addSwipeListener(openListener);
            glide.load(item.head).apply(requestOptions).into(headImage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                break;
            default:
                if (swipeLayout != null) {
                    if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open && swipeLayout.getOpenStatus() != SwipeLayout.Status.Middle) {
                        swipeLayout.close();
                        return true;
                    }
                }
        }
        return super.onTouchEvent(event);

    }
}
