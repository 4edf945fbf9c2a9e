/*
 * Shows one topic in full with its comment thread: a header view with the author, a text or HTML
 * body, pictures or a video, and like, follow and share controls, sits above a paged RecyclerView
 * of comments inside a pull-to-refresh layout. The activity starts either with a whole ListItem or
 * with only an id. With a whole item, the screen is built at once and built again when the server
 * copy arrives. With only an id, it waits for that copy. Building runs setHead, initView, setEvent
 * and the first comment request in that order, then setData fills the views from listItem.
 * Requests go through TopicRemote with MyObserver callbacks, and the like, follow and comment
 * callbacks write their new counts into the shared listItem before redrawing the matching views.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.MyImgWebViewClient;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.data.TopicRemote;
import com.calrefen.ci101.home.presenter.ContentPresenter;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.InputTextDialog;
import com.calrefen.ci101.widget.LoadingDialog;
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

/**
 * Acts as the view side of ContentContract, but the presenter is only used here for the token
 * check, following and unsubscribing. Loading, comments, likes, reports and deletion call
 * TopicRemote directly.
 */
public class TopicDetailActivity extends BaseActivity implements ContentContract.View {

    /**
     * Values of the "dataType" extra. CONTENTTYPE means the intent carries the item under "data";
     * any other value, such as IDTYPE, means only a long "id" is passed.
     */
    public static int CONTENTTYPE = 1;
    public static int IDTYPE = 2;
    /**
     * The topic on screen. getContentSuccess replaces it whole, and the like, follow and comment
     * callbacks change its fields in place so the counts stay in step with the views.
     */
    private ListItem listItem;
    private InputTextDialog inputTextDialog;
    /**
     * Draft comment text. It is kept when the input dialog is cancelled, so reopening the dialog
     * restores it, and it is cleared only after a comment posts.
     */
    private String comment = "";
    /**
     * Request code for SecondCommentActivity; onActivityResult refreshes the page when that screen
     * returns RESULT_OK.
     */
    private static final int COMMENT = 0x001;
    private ContentContract.Presenter presenter;
    /**
     * Read from the launching intent and passed to the presenter's follow calls; it stays null on
     * the id-only path.
     */
    private String type;
    private String labelName;
    private Button start;
    private TextView viewNum;
    private TextView topName;
    private ImageView topHead;
    private Button topStart;
    private LinearLayout reportView;
    private TextView topTitle;
    private TextView commentText;
    private TextView commentNums;
    private TextView likeNums;
    private TextView topLikeNums;
    private LinearLayout singlePicView;
    private LinearLayout doublePicView;
    private FlexboxLayout morePicView;
    private ImageView like;
    private TextView name;
    private TextView time;
    private ImageView vip;
    private Button sendMeassge;
    private ImageView head;
    private VideoPlayer videoplayer;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout headView;
    private Myadapter adapter;
    private RequestManager glide;
    private int dataType = CONTENTTYPE;
    private RelativeLayout videoView;
    private View picView;
    private int pos = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);
        setStatus();
        // A missing extra falls back to CONTENTTYPE, so the page expects a "data" item unless
        // another value is passed explicitly.
        dataType =getIntent().getIntExtra("dataType",CONTENTTYPE);
        presenter = new ContentPresenter(this);
        glide = Glide.with(this);
        // setHead reads listItem.type, so only the full-item path can draw at once; the id-only
        // path leaves init and setData to getContentSuccess after findByid returns.
        if (dataType == CONTENTTYPE){
            type = getIntent().getStringExtra("type");
            labelName = getIntent().getStringExtra("labelName");
            listItem = (ListItem) getIntent().getSerializableExtra("data");
            // The label name comes in a separate extra and is copied onto the item.
            listItem.labelname = labelName;
            init();
            setData();
            // The item is fetched again even when one was passed in, so the screen is rebuilt from
            // server data.
            getContent(""+listItem.id);
        }else {
            showLoadingDialog();
            listItem = new ListItem();
            // A missing id becomes 0 and is sent to the server as "0".
            listItem.id = getIntent().getLongExtra("id",0);
            getContent(""+listItem.id);
        }
        // The view count is raised on both paths, once per onCreate, and its reply is ignored.
        addViewNum(listItem.id);
    }

    /**
     * Server callback for a topic that no longer exists; it shows a deleted-content notice.
     */
    @Override
    public void empty() {
        showToastDialog("内容已被删除！",true);
    }

    /**
     * 添加阅读量
     * @param id
     */
    private void addViewNum(long id){
        // Sends only the topic id. The observer does nothing with the result, so a failure goes
        // unnoticed on screen.
        Map<String,String> map = new HashMap<>();
        map.put("id",""+id);
        TopicRemote contentRemote = new TopicRemote();
        contentRemote.upviewnum(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                return false;
            }
        });
    }

    /**
     * Order matters: setHead inflates the header whose views initView reads, setEvent needs those
     * views and adds the header to a new adapter, and getData("0") then fills that adapter with
     * the first page. getContentSuccess calls this again, so each server copy gets a fresh header,
     * adapter and set of listeners.
     */
    private void init() {
        setHead();
        initView();
        setEvent();
        getData("0");
    }

    /**
     * Wires every click, refresh and load-more listener. The header must already exist, because it
     * is attached here as the adapter's header view.
     */
    private void setEvent(){
        adapter = new Myadapter();
        adapter.addHeaderView(headView);
        findViewById(R.id.actionbar_left_image).setOnClickListener(v->{finish();});
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closecon equal to "1" blocks commenting with a notice. Otherwise a user without
                // a token is sent to login instead of the input dialog.
                if (!TextUtils.isEmpty(listItem.closecon) && listItem.closecon.equals("1")) {
                    new MessageDialog.Buider().setMessage("本条内容暂不能评论！").setOneBtnStr("确定").build(getContext()).show();
                } else if (presenter.hasToken()) {
                    // The dialog opens pre-filled with the saved draft.
                    inputTextDialog = new InputTextDialog("输入评论", comment, new InputTextDialog.InputListener() {
                        @Override
                        public void sendComment(String commentInfo) {
                            comment = commentInfo;
                            Map<String, String> map = new HashMap<>();
                            map.put("token", ContextUtil.getToken());
                            map.put("contentId", "" + listItem.id);
                            map.put("commentInfo", commentInfo);
                            hideKeyboard();
                            LoadingDialog.show(getContext());
                            TopicRemote contentRemote = new TopicRemote();
                            contentRemote.relComment(map, new MyObserver() {
                                @Override
                                public boolean onPost(JsonResult jsonResult) {
                                    LoadingDialog.cancle();
                                    if (jsonResult.suc) {
                                        getData("0");
                                        // comnum holds a decimal integer, or is empty when
                                        // it counts as zero. The first
                                        // comment page was requested above so the new comment
                                        // shows.
                                        listItem.comnum = "" + ((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) + 1);
                                        comment = "";
                                        commentNums.setText(listItem.comnum);
                                        shortMsg("评论成功");
                                    } else {
                                        // isLogin separates a login problem from other failures,
                                        // so the user sees which message applies.
                                        if (jsonResult.isLogin()) {
                                            shortErrMsg("请先登录");
                                        } else {
                                            shortErrMsg("评论失败");
                                        }
                                    }
                                    return false;
                                }
                            });
                            // The dialog closes as soon as the request starts, without waiting for
                            // the reply.
                            inputTextDialog.dismiss();
                        }

                        @Override
                        public void onCancle(String c) {
                            comment = c;
                        }
                    });
                    inputTextDialog.show(getFragmentManager(), "comment");
                } else {
                    openLogin();
                }
                hideKeyboard();
            }
        });
        // position is an index into the comment list, which getItem and remove use.
        // notifyItemChanged below works on adapter rows, which is why it adds 1 for the single
        // header view.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
               Comment comment = (Comment) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.del: {
                        LoadingDialog.show(getContext());
                        Map<String, String> map = new HashMap<>();
                        map.put("token", ContextUtil.getToken());
                        map.put("cid", "" + comment.id);
                        // Type "2" deletes a comment; setData sends "1" for the topic itself.
                        map.put("type", "2");
                        TopicRemote contentRemote = new TopicRemote();
                        contentRemote.dele(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                LoadingDialog.cancle();
                                if (jsonResult.suc) {
                                    // On success only this row is removed; the list is not
                                    // reloaded.
                                    adapter.remove(position);
                                } else {
                                    shortErrMsg("删除失败");
                                }
                                return false;
                            }
                        });
                        break;
                    }
                    case R.id.likeView:
                        if (presenter.hasToken()) {
                            LoadingDialog.show(getContext());
                            // islike "1" means this user already likes the comment, so a tap
                            // cancels; any other value adds a like.
                            if (comment.islike.equals("1")){
                                Map<String,String> likeMap = new HashMap<>();
                                likeMap.put("token",new SharedPreferencesUtil().getToken());
                                likeMap.put("sId",""+comment.id);
                                likeMap.put("type","2");
                                TopicRemote contentRemot = new TopicRemote();
                                contentRemot.cancelLike(likeMap, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        LoadingDialog.cancle();
                                        if (jsonResult.suc){
                                            comment.islike = "0";
                                            // likenum must hold a decimal integer, or parseInt
                                            // throws. For example, "5" becomes "4".
                                            comment.likenum = ""+(Integer.parseInt(comment.likenum)-1);
                                            // The +1 skips the header row; the comment is passed
                                            // as the change payload.
                                            adapter.notifyItemChanged(position + 1,comment);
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
                                Map<String,String> likeMap = new HashMap<>();
                                likeMap.put("token",new SharedPreferencesUtil().getToken());
                                likeMap.put("sId",""+comment.id);
                                likeMap.put("type","2");
                                TopicRemote contentRemote = new TopicRemote();
                                contentRemote.addLike(likeMap, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        LoadingDialog.cancle();
                                        if (jsonResult.suc){
                                            comment.islike = "1";
                                            // Same rule as the cancel case in reverse; "5" becomes
                                            // "6".
                                            comment.likenum = ""+(Integer.parseInt(comment.likenum)+1);
                                            adapter.notifyItemChanged(position + 1,comment);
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
                        } else {
                            openLogin();
                        }
                        break;
                    case R.id.head:
                        other(comment.isAuthen,comment.userid);
                        break;
                    case R.id.comment:
                        // Both this button and a tap on the whole row open the reply thread for a
                        // result; a RESULT_OK return refreshes the page in onActivityResult.
                        Intent intentS = new Intent(getContext(),SecondCommentActivity.class);
                        intentS.putExtra("data",comment);
                        pos = position;
                        startActivityForResult(intentS,COMMENT);
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Comment comment = (Comment) adapter.getItem(position);
                Intent intentS = new Intent(getContext(),SecondCommentActivity.class);
                intentS.putExtra("data",comment);
                pos = position;
                startActivityForResult(intentS,COMMENT);
            }
        });
        // Pull-to-refresh reloads both the topic and the first comment page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getContent(""+listItem.id);
                getData("0");
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Keeps the header on screen alongside the adapter's empty view when there are no
        // comments.
        adapter.setHeaderAndEmpty(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                List<Comment> comments = adapter.getData();
                // With nothing loaded there is no cursor to page from, so the load-more request is
                // not sent.
                if (comments == null || comments.size() <= 0){
                    return;
                }
                // Paging uses a cursor. The id of the last loaded comment becomes the start of the
                // next request; for example, a page ending with id 812 leads to getData("812").
                String id = ""+comments.get(comments.size() - 1).id;
                getData(id);
            }
        });
        // Both follow buttons use the same toggle: isfans "0" follows and any other value
        // unfollows. addStarSuccess and cancelStarSuccess update the state once a change succeeds.
        topStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItem.isfans.equals("0")) {
                    presenter.addStar(listItem.userid + "", type);
                } else {
                    presenter.cancelStar(listItem.userid + "", type);
                }
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItem.isfans.equals("0")) {
                    presenter.addStar(listItem.userid + "", type);
                } else {
                    presenter.cancelStar(listItem.userid + "", type);
                }
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen receives the topic id as a long extra.
                Intent intentS = new Intent(getContext(),ReportActivity.class);
                intentS.putExtra("id",listItem.id);
                startActivity(intentS);
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                other(listItem.isAuthen,listItem.userid);
            }
        });
    }

    /**
     * Picks a profile screen by isAuthen. An empty value or "2" opens the ordinary user page; any
     * other value opens the official account page. The user id is passed as a string extra.
     */
    private void other(String isAuthen,long id){
        Intent intent = new Intent();
        intent.putExtra("userid",""+id);
        if (TextUtils.isEmpty(isAuthen) || isAuthen.equals("2")){//普通用户
            intent.setClass(getContext(), OthersUserActivity.class);
        }else {
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Type "3" topics use the HTML header layout and all others use the standard one. The header
     * is inflated without a parent and only shows once setEvent attaches it to the adapter.
     */
    public void setHead() {
        if (listItem.type.equals("3")){
            headView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.content_detail_head_html, null);
        }else {
            headView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.content_detail_head, null);
        }
        headView.findViewById(R.id.like_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                // The token is read again on every tap, so a login made after the page opened is
                // used.
                String token = ContextUtil.getToken();
                if (TextUtils.isEmpty(token)) {
                    openLogin();
                } else {
                    LoadingDialog.show(getContext());
                    // Type "1" targets the topic, as opposed to "2" for a comment.
                    map.put("type", "1");
                    map.put("sId", "" + listItem.id);
                    map.put("token", token);
                    if (listItem.islike.equals("1")) {
                        TopicRemote contentRemote = new TopicRemote();
                        contentRemote.cancelLike(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                LoadingDialog.cancle();
                                if (jsonResult.suc) {
                                    cancelLikeSuccess();
                                } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                                    shortMsg("登录过期,请重新登录");
                                    openLogin();
                                } else {
                                    shortMsg("取消点赞失败");
                                }
                                return false;
                            }
                        });
                    } else {
                        TopicRemote contentRemote = new TopicRemote();
                        contentRemote.addLike(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                LoadingDialog.cancle();
                                if (jsonResult.suc) {
                                    addLikeSuccess();
                                } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                                    shortMsg("登录过期,请重新登录");
                                    openLogin();
                                } else {
                                    shortMsg("点赞失败");
                                }
                                return false;
                            }
                        });
                    }
                }
            }
        });

        headView.findViewById(R.id.share_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // urls starts with one empty entry. imgUrl stays null for a non-video topic
                // without urls, and the dialog then gets no image.
                String [] urls = {""};
                String imgUrl = null;
                // Type "2" shares the cover image; other types share the first entry of the
                // ';'-separated urls.
                if (listItem.type.equals("2")){
                    imgUrl = listItem.coverurl;
                    urls[0] = listItem.coverurl;
                }else if (!TextUtils.isEmpty(listItem.urls)){
                    urls = listItem.urls.split(";");
                    imgUrl = urls[0];
                }
                String url = "http://www.topicshare.example/ylb/fstore/ylbShare/zf?type=4&ylb=" +listItem.id;
                // The topic content is used as both title and text of the share, and the share
                // link is built from the topic id.
                ShareDialog shareDialog = new ShareDialog(getContext(), listItem.getContent(),listItem.getContent(), imgUrl, url, 0L);
                shareDialog.showDialog();
            }
        });
    }

    /**
     * Fills the header and toolbar from listItem and must run after initView. Type "3" renders
     * HTML. Other types show text plus, when urls is not empty, pictures for type "1" or the video
     * player for any other type.
     */
    private void setData() {
        if (Tools.isAuthen(listItem.isAuthen)) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }
        if (listItem.type.equals("3")){
            setHtml();
        }else {
            setText();
            String[] urls = {"null"};
            if (!TextUtils.isEmpty(listItem.urls)) {
                urls = listItem.urls.split(";");
                // Pictures span the screen width less 40dp. For example, if getWidth returns 1080
                // and dip2px(40) returns 120, itemWidth is 960.
                int itemWidth = Tools.getWidth() - Tools.dip2px(40);
                if (listItem.type.equals("1")){
                    // One, two, or three or more ';'-separated urls choose the single, double or
                    // grid layout.
                    if (urls.length == 1) {
                        setOnePic(itemWidth, urls,listItem.orimap);
                    } else if (urls.length == 2) {
                        setTwoPic(itemWidth, urls,listItem.orimap);
                    } else {
                        setMorePic(itemWidth, urls,listItem.orimap);
                    }
                }else {
                    setVideo();
                }
            } else {
                // Without urls both the video and the picture areas are hidden.
                videoView.setVisibility(View.GONE);
                picView.setVisibility(View.GONE);
            }
        }
        name.setText(listItem.getUsername());
        topName.setText(listItem.getUsername());
        commentNums.setText(listItem.comnum);
        if (!TextUtils.isEmpty(listItem.createtime)) {
            // createtime is formatted only when present; otherwise the time view keeps its layout
            // text.
            time.setText(DateUtil.getMMDDHHSS(listItem.createtime));
        }
        // Only islike exactly "1" shows the selected like icon.
        if (listItem.islike.equals("1")) {
            like.setImageResource(R.drawable.home_icon_like_selected);
        } else {
            like.setImageResource(R.drawable.home_icon_like_default);
        }
        setStart();
        // An empty viewnum is shown as "0".
        if (TextUtils.isEmpty(listItem.viewnum)) {
            viewNum.setText("0");
        } else {
            viewNum.setText(listItem.viewnum);
        }
        // Avatars come in two sizes, 44dp in the header and 36dp in the toolbar. Without a
        // userhead, the default icon goes through the same circle transform so both cases look
        // alike.
        int mini = Tools.dip2px(44);
        int min = Tools.dip2px(36);
        if (!TextUtils.isEmpty(listItem.userhead)) {
            glide.load(listItem.userhead)
                    .apply(new RequestOptions().override(mini, mini)
                            .placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform()))
                    .into(head);
            glide.load(listItem.userhead)
                    .apply(new RequestOptions().override(min, min)
                            .placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform()))
                    .into(topHead);
        } else {
            glide.load(R.drawable.my_icon_user)
                    .apply(new RequestOptions().override(mini, mini)
                            .placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform()))
                    .into(head);
            glide.load(R.drawable.my_icon_user)
                    .apply(new RequestOptions().override(min, min)
                            .placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform()))
                    .into(topHead);
        }

        // When the signed-in user wrote the topic, the follow button is hidden and the message
        // button becomes a delete button. Otherwise the button opens a chat with the author, or
        // login if there is no token.
        if (ContextUtil.getSignedInUser() != null && listItem.userid == ContextUtil.getSignedInUser().id) {
            start.setVisibility(View.GONE);
            sendMeassge.setText("删除");
            sendMeassge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog messageDialog = new MessageDialog.Buider().setMessage("是否确定删除该条内容，删除后不可恢复?").build(getContext());
                    messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int index) {
                            // Only the right button confirms the delete; either button closes the
                            // dialog.
                            if (index == MessageDialog.right) {
                                LoadingDialog.show(getContext());
                                Map<String, String> map = new HashMap<>();
                                map.put("token", ContextUtil.getToken());
                                map.put("cid", "" + listItem.id);
                                map.put("type", "1");
                                TopicRemote contentRemote = new TopicRemote();
                                contentRemote.dele(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        LoadingDialog.cancle();
                                        if (jsonResult.suc) {
                                            shortMsg("删除成功");
                                            // RESULT_OK tells the caller the topic is gone before
                                            // this screen closes.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            shortErrMsg("删除失败");
                                        }
                                        return false;
                                    }
                                });
                            }
                            messageDialog.cancel();
                        }
                    });
                    messageDialog.show();

                }
            });
        } else {
            sendMeassge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter.hasToken()) {
                        Intent intentS = new Intent(getContext(), UserMessageDetailActivity.class);
                        MessageList messag = new MessageList();
                        messag.setTname(listItem.getUsername());
                        messag.setThead(listItem.userhead);
                        // Both toid and id are set to the author's user id for the chat screen.
                        messag.toid = listItem.userid;
                        messag.id = listItem.userid;
                        intentS.putExtra("data", messag);
                        startActivity(intentS);
                    } else {
                        openLogin();
                    }
                }
            });
        }
    }

    /**
     * Loads listItem.content as UTF-8 HTML with a null base URL and hidden scroll bars. It
     * registers a bridge named "imagelistner" that page script can call to open images.
     */
    private void setHtml() {
        WebView webView = headView.findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new MyImgWebViewClient());
        webView.addJavascriptInterface(new javaScriptInterface(webView),"imagelistner");
        webView.loadDataWithBaseURL(null,listItem.content,"text/html","utf-8",null);
    }

    public class javaScriptInterface {
        WebView webView;
        public javaScriptInterface(WebView webView){
            this.webView = webView;
        }
        @JavascriptInterface
        public void openImage(String img) {
            String [] imgs = listItem.orimap.split(";");
            int position = 0;
            for (int i = 0; i < imgs.length; i++) {
               if (imgs[i].equals(img)){
                   position = i;
                   break;
               }
            }
            openPhotoView(listItem.urls,imgs,webView,position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // autoRefresh runs the refresh listener, which reloads the topic and the first comment
        // page after a reply thread reports a change.
        if (requestCode == COMMENT && resultCode == RESULT_OK){
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Plain-text body for non-HTML topics, taken from getContent rather than the raw field.
     */
    private void setText() {
        TextView content = headView.findViewById(R.id.content);
        content.setText(listItem.getContent());
    }

    /**
     * Fetches the topic by id with the current token. Only a result code equal to "10000" is
     * parsed; the toJson/fromJson round trip turns whatever object result holds into a ListItem.
     */
    private void getContent(String id){
        Map<String, String> map = new HashMap<>(8);
        map.put("id", id);
        map.put("token", ContextUtil.getToken());
        new TopicRemote().findByid(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                if (jsonResult.code.equals("10000")){
                    Gson gson = new Gson();
                    ListItem listItems = gson.fromJson(gson.toJson(jsonResult.result), ListItem.class);
                    getContentSuccess(listItems);
                }else {
                    // Any other code only shows a message, and the current screen stays as it is.
                    shortErrMsg("刷新失败,请重试");
                }
                return false;
            }
        });
    }

    /**
     * Parses a JSON array of comments and passes it, with the refresh layout and adapter, to the
     * three-argument setMore.
     */
    @Override
    public void setMore(String data) {
        Gson gson = new Gson();
        List<Comment> lists = gson.fromJson(data, new TypeToken<List<Comment>>() {}.getType());
        setMore(lists, refreshLayout, adapter);
    }

    /**
     * Asks for 20 comments after the given cursor, where "0" means the first page. If the request
     * fails, lists stays null and is still passed on, so the same setRefresh or setMore path runs
     * with no data.
     */
    private void getData(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("start", id);
        map.put("count", "20");
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("relaid", "" + listItem.id);
        TopicRemote contentRemote = new TopicRemote();
        contentRemote.findOneComment(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                List<Comment> lists = null;
                if (jsonResult.suc){
                    Gson gson = new Gson();
                    lists = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<Comment>>() {}.getType());
                }
                // A cursor of "0" replaces the list through setRefresh, with the no-comments text
                // as the empty message; any other cursor appends through setMore.
                if (id.equals("0")){
                    setRefresh(lists,refreshLayout,adapter,"没有评论");
                }else {
                    setMore(lists,refreshLayout,adapter);
                }
                return false;
            }
        });
    }

    /**
     * Binds each Comment to a topic_comment_row. The child views registered here produce the
     * onItemChildClick cases handled in setEvent.
     */
    public class Myadapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

        public Myadapter() {
            super(R.layout.topic_comment_row,new ArrayList<Comment>());
        }

        @Override
        protected void convert(BaseViewHolder helper, Comment item) {
            helper.addOnClickListener(R.id.likeView);
            helper.addOnClickListener(R.id.comment);
            helper.addOnClickListener(R.id.del);
            // commentinfo goes through Tools.unicode2String before it is shown.
            helper.setText(R.id.content, Tools.unicode2String(item.commentinfo));
            helper.setText(R.id.name, item.getUsername());
            helper.setText(R.id.likeNums, item.likenum);
            ImageView headView  = helper.getView(R.id.head);
            helper.addOnClickListener(R.id.head);
            helper.addOnClickListener(R.id.del);
            helper.setText(R.id.commentNum, item.comnum);
            // The delete control is shown only when the signed-in user wrote the comment and is
            // hidden on every other row.
            if (ContextUtil.getSignedInUser() != null && ContextUtil.getSignedInUser().id == item.userid) {
                helper.setVisible(R.id.del, true);
            }else {
                helper.setVisible(R.id.del, false);
            }
            helper.setText(R.id.date,item.createtime);
            // The avatar source is the default icon when userhead is empty, otherwise the user's
            // image; both get the same 44dp circle options below.
            RequestBuilder<Drawable> requestBuilder = null;
            if (TextUtils.isEmpty(item.userhead)) {
                requestBuilder = glide.load(R.drawable.my_icon_user);
            } else {
                requestBuilder = glide.load(item.userhead);
            }
            if (Tools.isAuthen(item.isAuthen)){
                helper.setVisible(R.id.vip,true);
            }else {
                helper.setVisible(R.id.vip,false);
            }
            requestBuilder
                    .apply(new RequestOptions().override(Tools.dip2px(44)).error(R.drawable.no_img).transform(new GlideCircleTransform()))
                    .into(headView);
            // islike "1" picks the selected icon; any other value, including "0", picks the
            // default one.
            if (item.islike.equals("1")){
                helper.setImageResource(R.id.likeIcon,R.drawable.home_icon_like_selected);
            }else {
                helper.setImageResource(R.id.likeIcon,R.drawable.home_icon_like_default);
            }
        }
    }

    @Override
    public void setRefresh(String data) {

    }

    /**
     * Also refreshes the like count text. Any isfans value other than "0" counts as following and
     * puts both follow buttons in the "朋友" state; "0" shows "+朋友".
     */
    private void setStart() {
        likeNums.setText(listItem.likenum);
        if (!listItem.isfans.equals("0")){
            start.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
            start.setTextColor(getResources().getColor(R.color.b2b2b2));
            start.setText("朋友");
            topStart.setBackgroundResource(R.drawable.content_detail_topbtn_selected);
            topStart.setText("朋友");
            topStart.setTextColor(0xFFFFFFFF);
        }else {
            start.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
            start.setTextColor(getResources().getColor(R.color.tab_color));
            start.setText("+朋友");
            topStart.setText("+朋友");
            topStart.setBackgroundResource(R.drawable.content_detail_topbtn_normal);
            topStart.setTextColor(getResources().getColor(R.color.tab_color));
        }
    }

    /**
     * Hides the picture layouts and sizes the player to 16:9 of the content width, since 0.5625 is
     * 9/16; for w = 960, h = 540. The RelativeLayout params set second are the ones the player
     * keeps.
     */
    private void setVideo() {
        doublePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.GONE);
        morePicView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        int itemHeight = (int) (Tools.getWidth() * 0.5625);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        videoplayer.setLayoutParams(layoutParams);
        videoplayer.videoLength.setText(listItem.videolenth);
        int w = Tools.getWidth() - Tools.dip2px(40);
        int h = (int) (w * 0.5625);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(w,h);
        videoplayer.setLayoutParams(lps);
        // listItem.urls is passed whole as the video address; the cover image fills the player
        // thumbnail.
        videoplayer.setUp(listItem.urls,1,"");
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(w,h);
        glide.load(listItem.coverurl)
                .apply(options)
                .into(videoplayer.thumbImageView);
    }

    /**
     * Lays the pictures out three per row. 10dp is taken off the width before dividing by three;
     * with itemWidth 960 and dip2px(10) = 30, w = 310 and h = 310 * 0.74 = 229.
     */
    public void setMorePic(int itemWidth, final String [] urls,final String orimap) {
        doublePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.GONE);
        morePicView.setVisibility(View.VISIBLE);
        int w = (itemWidth - Tools.dip2px(10)) / 3;
        int h = (int) (w * 0.74);
        for (int i = 0; i < urls.length; i++) {
            final int position = i;
            final FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout
                    .LayoutParams( w,h);
            ImageView imageView = new ImageView(this);
            // Every third image gets no right margin, so each row of three ends flush.
            if ((i + 1) % 3 == 0) {
                layoutParams.setMargins(0, Tools.dip2px(4), 0, 0);
            } else {
                layoutParams.setMargins(0, Tools.dip2px(4), Tools.dip2px(4), 0);
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per image, so the viewer opens on the tapped picture.
                    openPhotoView(urls, orimap, v,position);
                }
            });
            glide.load(urls[i])
                    .apply(new RequestOptions().override(w,h).centerCrop())
                    .into(imageView);
            morePicView.addView(imageView);
        }
    }

    /**
     * Splits the width into two cells with a 4dp gap; with itemWidth 960 and dip2px(4) = 12, w =
     * 474 and h = 474 * 0.67 = 317.
     */
    public void setTwoPic(int itemWidth,final String [] urls,final String orimap) {
        doublePicView.setVisibility(View.VISIBLE);
        morePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.GONE);
        int w = (itemWidth - Tools.dip2px(4)) / 2;
        int h = (int) (w * 0.67);
        ImageView left = headView.findViewById(R.id.doublePic1);
        ImageView right = headView.findViewById(R.id.doublePic2);
        // The left image opens the viewer at index 0 and the right one at index 1.
        right.setOnClickListener(v->openPhotoView(urls, orimap, v,1));
        left.setOnClickListener(v->openPhotoView(urls, orimap, v,0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,h);
        left.setLayoutParams(layoutParams);
        right.setLayoutParams(layoutParams);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(w,h);
       glide.load(urls[0])
                    .apply(options)
                    .into(left);
       glide.load(urls[1])
                    .apply(options)
                    .into(right);
    }

    /**
     * Shows only the first url at the full content width, and a tap opens the viewer at index 0.
     */
    public void setOnePic(int itemWidth,final String [] urls,final String orimap) {
        doublePicView.setVisibility(View.GONE);
        morePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.VISIBLE);
        int w = itemWidth;
        // The multiply runs before the division; for w = 1040, h = 1040 * 40 / 67 = 620.
        int h = w * 40 / 67;
        ImageView imageView = headView.findViewById(R.id.singlePic);
        imageView.setOnClickListener(v -> openPhotoView(urls, orimap, v,0));
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,h);
                imageView.setLayoutParams(layoutParams);
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .override(w, h)
                        .error(R.drawable.my_icon_user);

                glide.load(urls[0])
                        .apply(options)
                        .into(imageView);
    }

    /**
     * Opens the full-size viewer with thumbnails from miniImgs and full images from orimap split
     * on ';', starting at index. The tapped view plays a shared-element transition named
     * "photoView". Nothing opens when orimap is empty or miniImgs is null.
     */
    private void openPhotoView(String [] miniImgs,String orimap,View v,int index){
        if (TextUtils.isEmpty(orimap) || miniImgs == null) {
            return;
        }
        Intent intent = new Intent(TopicDetailActivity.this, PhotoViewActivity.class);//跳转到大图显示Activity
        intent.putExtra("miniimgs", miniImgs);
        intent.putExtra("imgs", orimap.split(";"));
        intent.putExtra("selected", index);
        String momentImg = "photoView";
        ActivityCompat.startActivity(TopicDetailActivity.this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(TopicDetailActivity.this, v, momentImg).toBundle());
    }

    /**
     * Variant used by the HTML bridge: the first argument is split into the "miniimgs" extra, the
     * array goes to "imgs", and the viewer starts without a shared-element transition.
     */
    private void openPhotoView(String orimap,String [] miniImgs,View v,int index){
        if (TextUtils.isEmpty(orimap) || miniImgs == null) {
            return;
        }
        Intent intent = new Intent(TopicDetailActivity.this, PhotoViewActivity.class);//跳转到大图显示Activity
        intent.putExtra("miniimgs", orimap.split(";"));
        intent.putExtra("imgs", miniImgs);
        intent.putExtra("selected", index);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter and pauses Glide requests tied to this activity.
        presenter.unSubscribe();
        glide.pauseRequests();
    }

    @Override
    public void addViewSuc() {

    }

    @Override
    public void setContent(List<MutiContentItem> list) {

    }

    @Override
    public void setMoreContent(List<MutiContentItem> list) {

    }

    @Override
    public void onBackPressed() {
        // When the player's static backPress reports that it handled the press, the activity stays
        // open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any playing video is released whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void addComentSuccess() {
       // Same counting rule as the comment dialog; an empty comnum counts as 0, so it becomes "1".
       // The draft is cleared and autoRefresh reloads the thread.
       listItem.comnum = ""+((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) + 1);
       comment = "";
        hideKeyboard();
       refreshLayout.autoRefresh();
    }

    @Override
    public void addLikeSuccess() {
       // likenum must hold a decimal integer; "12" becomes "13", and the icon and count are
       // redrawn.
       listItem.likenum = ""+(Integer.parseInt(listItem.likenum) + 1);
       listItem.islike = "1";
        like.setImageResource(R.drawable.home_icon_like_selected);
        likeNums.setText(listItem.likenum);
    }

    @Override
    public void cancelLikeSuccess() {
        // Reverse of addLikeSuccess; "13" becomes "12".
        listItem.likenum = ""+(Integer.parseInt(listItem.likenum) - 1);
        listItem.islike = "0";like.setImageResource(R.drawable.home_icon_like_default);
        likeNums.setText(listItem.likenum);
    }

    @Override
    public void addStarSuccess() {
        listItem.isfans = "1";
        // userfans must hold a decimal integer. Both follow buttons are redrawn through setStart.
        listItem.userfans = "" + (Integer.parseInt(listItem.userfans) + 1);
        setStart();
    }

    @Override
    public void cancelStarSuccess() {
        listItem.isfans = "0";
        listItem.userfans = "" + (Integer.parseInt(listItem.userfans) - 1);
        setStart();
    }

    @Override
    public void getContentSuccess(ListItem item) {
        // Replaces the item with the server copy and rebuilds the whole screen from it, which also
        // requests the first comment page again.
        listItem = item;
        init();
        setData();
    }

    @Override
    public void delShare(int position,boolean sc) {
        // RESULT_OK is set only when sc is true, so the caller learns of the deletion when it gets
        // the result.
        if (sc) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public void getFail() {
        // Shows a failure message and closes the screen.
        shortErrMsg("获取内容失败");
        finish();
    }


    /**
     * Must run after setHead: most fields come from the inflated header, which is not yet attached
     * to the window.
     */
    private void initView() {
        head = headView.findViewById(R.id.head);
        name = headView.findViewById(R.id.name);
        sendMeassge = headView.findViewById(R.id.sendMeassge);
        start = headView.findViewById(R.id.star);
        videoplayer = headView.findViewById(R.id.videoplayer);
        videoView = headView.findViewById(R.id.videoView);
        singlePicView = headView.findViewById(R.id.singlePicView);
        doublePicView = headView.findViewById(R.id.doublePicView);
        viewNum = headView.findViewById(R.id.viewNum);
        morePicView = headView.findViewById(R.id.morePicView);
        // The top bar, comment box, report button, refresh layout and list belong to the activity
        // layout rather than the header.
        topTitle = findViewById(R.id.topTitle);
        topHead = findViewById(R.id.topHead);
        topName = findViewById(R.id.topName);
        commentText = findViewById(R.id.commentText);
        like = headView.findViewById(R.id.likeIcon);
        likeNums = headView.findViewById(R.id.likeNums);
        topStart = findViewById(R.id.topStart);
        refreshLayout = findViewById(R.id.refreshLayout);
        reportView = findViewById(R.id.reportView);
        recyclerView = findViewById(R.id.recyclerView);
        topLikeNums = findViewById(R.id.topLikeNums);
        commentNums = headView.findViewById(R.id.commentNums);
        time = headView.findViewById(R.id.time);
        vip = headView.findViewById(R.id.vip);
        picView = headView.findViewById(R.id.picView);
    }
}
