/*
 * Shows one comment with its replies and lets the user like, reply to and delete replies, and open
 * an author's profile. onCreate reads the parent Comment from the launching intent and binds it
 * into a header view above a RecyclerView of replies. It then wires the listeners and asks
 * TopicRemote for the first page. Replies are paged twenty at a time: a refresh starts from "0"
 * and load-more continues from the last reply's id. The parent Comment is shared state: like and
 * reply-count changes are written into it and handed back as the activity result.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.bean.home.SecondComment;
import com.calrefen.ci101.home.data.TopicRemote;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.InputTextDialog;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers must put a Comment under the "data" extra, since initData reads its fields straight
 * away.
 */
public class SecondCommentActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Holds only the replies; the header view sits at adapter position 0, so a reply's adapter
     * position is its data index plus one.
     */
    private MyAdapter adapter;
    private View headerView;
    private ImageView head;
    private ImageView vip;
    private TextView name;
    private ImageView likeIcon;
    private TextView likeNums;
    private LinearLayout likeView;
    private TextView content;
    private TextView date;
    private TextView commentNum;
    private View headCommentView;
    /**
     * Created with this activity, so Glide ties its image requests to the activity's lifecycle.
     */
    private RequestManager glide;
    /**
     * The parent comment from the intent; its like and count fields are changed in place and sent
     * back through setResult.
     */
    private Comment comment;
    private TextView commentText;
    private LinearLayout reportView;
    private LinearLayout normalView;
    private View commentView;
    private TextView topTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_comment);
        glide = Glide.with(this);
        comment = (Comment) getIntent().getSerializableExtra("data");
        // initView must run first because initData and getData use the adapter, refresh layout and
        // header views it creates.
        initView();
        initData();
        getData("0");
        defalut();
    }

    private void initData(){
        // The reply count is the string from the Comment, shown both in the title (with the 回复
        // suffix) and in the header counter.
        topTitle.setText(comment.comnum+"条回复");
        commentNum.setText(comment.comnum);
        date.setText(DateUtil.getMMDDHHSS(comment.createtime));
        // Decodes the avatar at 44dp, cropped to a circle, and falls back to no_img if loading
        // fails.
        glide.load(comment.userhead).apply(new RequestOptions()
                .error(R.drawable.no_img)
                .override(Tools.dip2px(44))
                .transform(new GlideCircleTransform()))
                .into(head);
        content.setText(Tools.unicode2String(comment.commentinfo));
        name.setText(comment.getUsername());
        if (Tools.isAuthen(comment.isAuthen)){
            vip.setVisibility(View.VISIBLE);
        }else {
            vip.setVisibility(View.GONE);
        }
        setLike();

        // The bottom input bar replies to the parent comment itself, so openComent gets an empty
        // target id.
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    openComent("","回复：@"+comment.getUsername());
                }else {
                    openLogin();
                }
                hideKeyboard();
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // getItem takes the data index that BaseQuickAdapter passes, which does not count
                // the header.
                final SecondComment c = (SecondComment) adapter.getItem(position);
                switch (view.getId()){
                    case R.id.likeView:
                        if (isLogin()) {
                            LoadingDialog.show(getContext());
                            // Like toggles on the string flag: "1" sends cancelLike, anything else
                            // sends addLike; replies use type "3".
                            if (c.islike.equals("1")){
                                Map<String, String> map = new HashMap<>();
                                map.put("token", new SharedPreferencesUtil().getToken());
                                map.put("sId", c.id+"");
                                map.put("type", "3");
                                new TopicRemote().cancelLike(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        LoadingDialog.cancle();
                                        if (jsonResult.suc) {
                                            c.islike = "0";
                                            // The count is parsed, adjusted and stored back as a
                                            // string, e.g. "12" becomes "11".
                                            c.likenum = (Integer.parseInt(c.likenum)-1)+"";
                                            // Adds one to turn the data index into the adapter
                                            // position, because the header occupies position 0.
                                            adapter.notifyItemChanged(position+1, c);
                                        }else {
                                            if (jsonResult.isLogin()){
                                                openLogin();
                                            }else {
                                                shortErrMsg("取消失败");
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }else {
                                Map<String, String> map = new HashMap<>();
                                map.put("token", new SharedPreferencesUtil().getToken());
                                map.put("sId", c.id+"");
                                map.put("type", "3");
                                new TopicRemote().addLike(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        LoadingDialog.cancle();
                                        if (jsonResult.suc) {
                                            c.islike = "1";
                                            c.likenum = (Integer.parseInt(c.likenum)+1)+"";
                                            adapter.notifyItemChanged(position+1, c);
                                        }else {
                                            if (jsonResult.isLogin()){
                                                openLogin();
                                            }else {
                                                shortErrMsg("点赞失败");
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }
                        }else {
                            openLogin();
                        }
                        break;
                    case R.id.head:
                        other(c.isAuthen, c.createid);
                        break;
                    // Replying to a reply passes that reply's author id as targetId, and the
                    // dialog hint names that author.
                    case R.id.comment:
                        openComent(c.createid+"","回复：@"+c.createname);
                        break;
                    // Deletes the reply on the server; only on success is the row removed and the
                    // parent's count lowered.
                    case R.id.del:
                        LoadingDialog.show(getContext());
                        Map<String, String> map = new HashMap<>();
                        map.put("token", ContextUtil.getToken());
                        map.put("cid", c.id+"");
                        map.put("type", "3");
                        new TopicRemote().dele(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                LoadingDialog.cancle();
                                if (jsonResult.suc){
                                    adapter.remove(position);
                                    // An empty count is read as 0 before subtracting, e.g. "5"
                                    // becomes "4"; setResult then passes the new count back.
                                    comment.comnum = ((TextUtils.isEmpty(comment.comnum) ? 0 : Integer.parseInt(comment.comnum))-1)+"";
                                    commentNum.setText(comment.comnum);
                                    setResult();
                                }else {
                                    shortErrMsg("删除失败");
                                }
                                return false;
                            }
                        });
                        break;
                }
            }
        });

        // Pull-to-refresh reloads from the start cursor "0".
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData("0");
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The last reply's id is the cursor for the next page. On an empty list the index
                // is -1 and getItem gives null, so no request is sent.
                SecondComment c = adapter.getItem(adapter.getData().size()-1);
                if (c != null){
                    getData(c.id+"");
                }
            }
        });

        // Likes on the header comment use type "2" and update the header through setLike instead
        // of the adapter.
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.islike.equals("1")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", new SharedPreferencesUtil().getToken());
                    map.put("sId", comment.id+"");
                    map.put("type", "2");
                    new TopicRemote().cancelLike(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            if (jsonResult.suc) {
                                comment.islike = "0";
                                // Same string arithmetic as for replies, e.g. "7" becomes "6",
                                // followed by setResult so the caller sees the new state.
                                comment.likenum = (Integer.parseInt(comment.likenum)-1)+"";
                                setLike();
                                setResult();
                            }else {
                                if (jsonResult.isLogin()){
                                    openLogin();
                                }else {
                                    shortErrMsg("取消失败");
                                }
                            }
                            return false;
                        }
                    });
                }else {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", new SharedPreferencesUtil().getToken());
                    map.put("sId", comment.id+"");
                    map.put("type", "2");
                    new TopicRemote().addLike(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            if (jsonResult.suc) {
                                comment.islike = "1";
                                comment.likenum = (Integer.parseInt(comment.likenum)+1)+"";
                                setLike();
                                setResult();
                            }else {
                                if (jsonResult.isLogin()){
                                    openLogin();
                                }else {
                                    shortErrMsg("点赞失败");
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }


    /**
     * Draft reply text kept between dialog openings, so cancelled or pending input reappears in
     * the next dialog.
     */
    private String commentStr;

    /**
     * Copies the parent's like count and state into the header; call it after every change to
     * comment.likenum or comment.islike.
     */
    private void setLike(){
        likeNums.setText(comment.likenum);
        if (comment.islike.equals("1")){
            likeIcon.setImageResource(R.drawable.home_icon_like_selected);
        }else {
            likeIcon.setImageResource(R.drawable.home_icon_like_default);
        }
    }


    /**
     * Replaces the pending result each time, so the caller gets the latest copy of the parent
     * comment when this screen closes.
     */
    private void setResult(){
        Intent intent = new Intent();
        intent.putExtra("data", comment);
        setResult(RESULT_OK, intent);
    }

    /**
     * Loads replies; "0" refreshes, otherwise loads more after the given id.
     * @param lastid
     */
    private void getData(final String lastid){
        // start is the paging cursor, count fixes the page size at 20, and oneId picks the parent
        // comment whose replies are listed.
        Map<String, String> map = new HashMap<>();
        map.put("start", lastid);
        map.put("count", "20");
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("oneId", comment.id+"");
        new TopicRemote().findTwoComment(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                List<SecondComment> list = null;
                // When the request fails, list stays null and is still passed on, so the refresh
                // or load-more state is ended either way.
                if (jsonResult.suc){
                    Gson gson = new Gson();
                    // The result arrives as a generic parsed structure; serialising it back to
                    // JSON and parsing with a TypeToken turns it into typed SecondComment objects.
                    list = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<SecondComment>>(){}.getType());
                }
                // Picks the branch by the cursor: "0" replaces the list and supplies the empty
                // text, and any other value appends.
                if (lastid.equals("0")){
                    setRefresh(list, refreshLayout, adapter, "没有评论");
                }else {
                    setMore(list, refreshLayout, adapter);
                }
                return false;
            }
        });
    }

    /**
     * 查看其他用户
     * @param authen
     * @param userid
     */
    private void other(String authen, long userid) {
        Intent intent = new Intent();
        intent.putExtra("userid", userid+"");
        // An empty authen or the value "2" opens OthersUserActivity; every other value opens
        // OfficialInforActivity.
        if (TextUtils.isEmpty(authen)||authen.equals("2")) {
            intent.setClass(getContext(), OthersUserActivity.class);
        } else {
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 打开评论
     */
    private void openComent(final String targetid, String hint){
        // The dialog is pre-filled with the saved draft in commentStr.
        InputTextDialog dialog = new InputTextDialog(hint,commentStr);
        dialog.setSendListener(new InputTextDialog.InputListener() {
            @Override
            public void sendComment(String content) {
                // The text is saved before sending so it survives a failed post; it is cleared
                // only after success.
                commentStr = content;
                Map<String, String> map = new HashMap<>();
                map.put("token", ContextUtil.getToken());
                map.put("oneId", comment.id+"");
                map.put("targetId", targetid);
                map.put("commentInfo", content);
                new TopicRemote().relTwoComment(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult jsonResult) {
                        hideKeyboard();
                        if (jsonResult.suc) {
                            // Reloads from the start so the new reply shows up, then raises the
                            // parent's count, with an empty count read as 0.
                            getData("0");
                            comment.comnum = ((TextUtils.isEmpty(comment.comnum) ? 0 : Integer.parseInt(comment.comnum))+1)+"";
                            commentStr = "";
                            commentNum.setText(comment.comnum);
                            setResult();
                            shortMsg("评论成功");
                        }else {
                            if (jsonResult.isLogin()){
                                shortErrMsg("请先登录");
                            }else {
                                shortErrMsg("评论失败");
                            }
                        }
                        return false;
                    }
                });
                // The dialog closes as soon as the request is sent, without waiting for the
                // server's answer.
                dialog.dismiss();
            }

            @Override
            public void onCancle(String content) {
                // Cancelling keeps what was typed as the draft for the next dialog.
                commentStr = content;
            }
        });

        dialog.show(getFragmentManager(), "comment");
    }

    private void initView(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Inflated without a parent because the adapter attaches it as a header.
        headerView = getLayoutInflater().inflate(R.layout.second_comment_header, null, false);
        head = (ImageView) headerView.findViewById(R.id.head);
        vip = (ImageView) headerView.findViewById(R.id.vip);
        name = (TextView) headerView.findViewById(R.id.name);
        likeIcon = (ImageView) headerView.findViewById(R.id.likeIcon);
        likeNums = (TextView) headerView.findViewById(R.id.likeNums);
        likeView = (LinearLayout) headerView.findViewById(R.id.likeView);
        content = (TextView) headerView.findViewById(R.id.content);
        date = (TextView) headerView.findViewById(R.id.date);
        commentNum = (TextView) headerView.findViewById(R.id.commentNum);
        headCommentView = (LinearLayout) headerView.findViewById(R.id.comment);
        adapter = new MyAdapter();
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Lets the header stay visible together with the empty view when there are no replies.
        adapter.setHeaderAndEmpty(true);
        commentText = (TextView) findViewById(R.id.commentText);
        reportView = (LinearLayout) findViewById(R.id.reportView);
        normalView = (LinearLayout) findViewById(R.id.normalView);
        commentView = findViewById(R.id.commentView);
        topTitle = (TextView) findViewById(R.id.topTitle);
    }


    /**
     * Binds each SecondComment to topic_comment_row; clicks on child views go to the
     * OnItemChildClickListener set in initData.
     */
    private class MyAdapter extends BaseQuickAdapter<SecondComment, BaseViewHolder>{

        public MyAdapter() {
            super(R.layout.topic_comment_row, new ArrayList<SecondComment>());
        }

        @Override
        protected void convert(BaseViewHolder helper, SecondComment item) {
            // Only ids registered with addOnClickListener reach onItemChildClick, so these must
            // match that listener's cases: likeView, comment, head and del.
            helper.addOnClickListener(R.id.likeView);
            helper.addOnClickListener(R.id.comment);
            helper.setText(R.id.name, item.getUsername());
            helper.setText(R.id.likeNums, item.likenum);
            ImageView head = helper.getView(R.id.head);
            helper.addOnClickListener(R.id.head);
            helper.addOnClickListener(R.id.del);
            // Type "2" replies are shown as 回复@target： followed by the content, with the target
            // name in colour.
            if (item.topictype.equals("2")) {
                TextView textView = helper.getView(R.id.content);
                // Both user texts are HTML-escaped before Html.fromHtml, so markup typed by users
                // shows as plain text rather than formatting.
                textView.setText(Html.fromHtml("回复<font color = '#4c7cb1'>@" + TextUtils.htmlEncode(String.valueOf(item.getTargetname()))
                        + "：</font> " + TextUtils.htmlEncode(String.valueOf(item.getContent()))));
            }else {
                helper.setText(R.id.content, Tools.unicode2String(item.content));
            }
            // The delete button shows only when a user is logged in and created this reply. It is
            // hidden when getSignedInUser returns null.
            if (ContextUtil.getSignedInUser() != null && ContextUtil.getSignedInUser().id == item.createid){
                helper.setVisible(R.id.del, true);
            }else {
                helper.setVisible(R.id.del, false);
            }
            helper.setText(R.id.date, DateUtil.getMMDDHHSS(item.createtime));
            RequestBuilder<Drawable> requestBuilder;
            // With no avatar URL the local my_icon_user drawable is loaded instead, and it still
            // gets the circle transform below.
            if (TextUtils.isEmpty(item.createhead)) {
                requestBuilder = glide.load(R.drawable.my_icon_user);
            } else {
                requestBuilder = glide.load(item.createhead);
            }
            if (Tools.isAuthen(item.isAuthen)){
                helper.setVisible(R.id.vip, true);
            }else {
                helper.setVisible(R.id.vip, false);
            }
            requestBuilder.apply(new RequestOptions()
                    .override(Tools.dip2px(44))
                    .error(R.drawable.no_img)
                    .transform(new GlideCircleTransform())).into(head);
            // Each bind sets the icon in both branches, because recycled rows may still show the
            // previous item's state.
            if (item.islike.equals("1")){
                helper.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_selected);
            }else {
                helper.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_default);
            }
        }
    }

}
