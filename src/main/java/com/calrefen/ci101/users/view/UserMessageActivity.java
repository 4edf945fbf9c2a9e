package com.calrefen.ci101.users.view;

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
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.MessageListItem;
import com.calrefen.ci101.users.contract.MessageContract;
import com.calrefen.ci101.users.presenter.MessagePresenter;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message list screen for a logged-in user; rows swipe open to reveal delete actions and tapping a
 * row opens the conversation.
 */
public class UserMessageActivity extends BaseActivity implements MessageContract.View {

    MessageContract.Presenter presenter;
    private RecyclerView recyclerView;
    List<MessageList> list;
    UserMessageActivity.Myadapter adapter;
    RequestManager manager;
    RequestOptions requestOptions;
    SwipeLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        presenter = new MessagePresenter(this);
        setStatus();
        // Without a token nothing is set up or registered; the user is sent to login and this
        // screen closes.
        if (!TextUtils.isEmpty(presenter.getToken())) {
            EventBus.getDefault().register(this);
            setTitle("我的私信");
            initView();
            initData();
            presenter.getMessage();
            super.defalut();
        } else {
            shortMsg("请先登录");
            openLogin();
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        // Reloads only when the event carries a true flag, whichever of the two types it has.
        if ((message.MessageType == EventConstant.NEWUSERMSG | message.MessageType == EventConstant.NEWUNREAD) && message.aBoolean) {
            presenter.getMessage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receiving a new intent refetches the list instead of showing stale
        // rows.
        presenter.getMessage();
    }

    private void initData() {

        manager = Glide.with(this);
        // Avatars are loaded at 50dp square, cropped to a circle, with the default user icon on
        // error.
        requestOptions = new RequestOptions().override(Tools.dip2px(50), Tools.dip2px(50))
                .error(R.drawable.my_icon_user)
                .transform(new GlideCircleTransform());


    }


    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new UserMessageActivity.Myadapter(R.layout.usermessage, list);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.delete:
                        MessageList item = (MessageList) adapter.getItem(position);
                        // The row position goes along so the presenter can call back delMessage
                        // with the row to remove.
                        presenter.delMessage(item.id, position);
                        break;
                    case R.id.deleteAll:
                        presenter.delAllMessage();
                        break;

                }
            }
        });

        recyclerView.addOnItemTouchListener(new OnItemLongClickListener() {

            @Override
            public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                SwipeLayout swipe = view.findViewById(R.id.swipe);
                swipe.open();
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                Intent intent = new Intent(UserMessageActivity.this, UserMessageDetailActivity.class);
                MessageList item = (MessageList) adapter.getItem(position);
                intent.putExtra("data", item);
                // Zeroing unread locally and rebinding the row hides the badge at once, without
                // waiting for a reload.
                item.unread = 0;
                presenter.updateMessage(item);
                adapter.notifyItemChanged(position);
                // This event also reaches this activity's own subscriber, so the list is refetched
                // too.
                EventBus.getDefault().post(new EventMessage(EventConstant.NEWUSERMSG, true));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a row is swiped open, any touch other than ACTION_UP closes it and is consumed.
        if (event.getAction() != MotionEvent.ACTION_UP && swipeLayout != null && swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
            if (swipeLayout.getOpenStatus() != SwipeLayout.Status.Middle) {
                swipeLayout.close();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setMessage(List<MessageList> list) {
        adapter.setNewData(list);
        setRefresh(list, null, adapter, "没有私信");
    }

    @Override
    public void delMessage(int position) {
        if (swipeLayout != null) swipeLayout.close();
        // A full refresh after the removal makes later rows rebind with their shifted positions.
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void delAllMessage() {
        // Clears the adapter's backing list in place, so the adapter stays bound to the same list.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserMessage(List<MessageListItem> list) {

    }

    @Override
    public void addMessage(MessageListItem item) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Binds one conversation row: text, sender, time, badge, avatar and swipe handling.
     */
    public class Myadapter extends BaseQuickAdapter<MessageList, BaseViewHolder> {

        private final SimpleSwipeListener openListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);

                // Remembers the last opened row so onTouchEvent and delMessage can close it.
                swipeLayout = layout;
            }
        };

        public Myadapter(int layoutResId, List<MessageList> list) {
            super(layoutResId, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, final MessageList item) {
            holder.setText(R.id.content, Tools.unicode2String(item.content));
            holder.setText(R.id.name, item.tname);
            holder.setText(R.id.time, DateUtil.getMMDDHHSS(item.createtime));
            holder.addOnClickListener(R.id.delete);
            holder.addOnClickListener(R.id.deleteAll);
            TextView unread = holder.getView(R.id.unread);
            if (Tools.isAuthen(item.isAuthen)) {
                holder.setVisible(R.id.vip, true);
            } else {
                holder.setVisible(R.id.vip, false);
            }
            if (item.unread > 0) {
                // Counts of 99 or more all show "99".
                if (item.unread >= 99) {
                    unread.setText("99");
                } else {
                    unread.setText(item.getUnread() + "");
                }
                unread.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                unread.setVisibility(View.INVISIBLE);
            }

            ImageView head = holder.getView(R.id.head);
            // consume touches on the delete area so they don't reach the item
            holder.getView(R.id.del).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            SwipeLayout swipe = holder.getView(R.id.swipe);
            swipe.removeSwipeListener(openListener);
            swipe.addSwipeListener(openListener);
            manager.load(item.thead)
                    .apply(requestOptions)
                    .into(head);
        }
    }
}
