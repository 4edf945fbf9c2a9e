/*
 * Shows the detail page for one image post, which arrives in the launching Intent as a ListItem.
 * The page has a swipeable image banner whose header height follows the first image's aspect
 * ratio, an author row, view/like/comment counters, a strip of liker avatars and a paged comment
 * list. onCreate binds the views and fills them from listItem, styles the collapsing toolbar, then
 * starts three requests: the first comment page, the likers, and a view report. Post-level actions
 * go through ContentPresenter, which calls back into the ContentContract.View methods here to
 * update listItem and redraw. Comment-level like, dislike and delete call ContentRemote directly
 * and patch the Comment held by the adapter.
 */
package com.calrefen.ci101.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.bean.home.Like;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.presenter.ContentPresenter;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.InputTextDialog;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.ShareDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImgShowDetailActivity extends BaseActivity implements View.OnClickListener, ContentContract.View {

    /**
     * The post this screen shows, read once from the "data" extra. It must be non-null, because
     * onCreate dereferences it at once. Its count and flag strings (likenum, comnum, islike,
     * isfans, userfans) are changed in place after each successful action, and the views are
     * redrawn from them.
     */
    private ListItem listItem;
    private ContentPresenter presenter;

    private Banner banner;
    /**
     * Header height in pixels, derived in initData from listItem.size. The banner's image loader
     * also uses it as the target height it asks Glide for, so images are sized to the header.
     */
    private int height;

    private Button sendMeassge;

    private Toolbar toolbar;

    private AppBarLayout appbarlayout;

    private TextView content;
    private TextView name;
    private ImageView head;
    private ImageView vip;

    private Button star;


    private RecyclerView recyclerView;

    private TextView commentText;
    /**
     * Comment list adapter, created in initView and filled through setRefresh when getComment gets
     * a response.
     */
    private Myadapter adapter;

    private LinearLayout reportView;
    private LinearLayout normalView;

    /**
     * Glide manager bound to this activity. It is created before initView and initData because the
     * banner loader, header avatar, liker strip and comment rows all load through it. It is paused
     * in onDestroy.
     */
    private RequestManager glide;

    private RelativeLayout commentView;

    //头部布局喜欢的朋友显示
    private RelativeLayout userInfor;
    /**
     * Hidden whenever the liker request fails or returns no one; flexbox inside it holds the
     * avatar slots.
     */
    private LinearLayout likePeo;
    private FlexboxLayout flexbox;

    private LinearLayout more;

    private CollapsingToolbarLayout CollapsingToolbarLayout;
    private LinearLayout back;
    private LinearLayout top;
    private TextView topTitle;
    private FrameLayout topView;
    private View status;

    private ImageView add;

    private TextView imgNum;
    /**
     * Image URLs split from listItem.orimap. It stays null when orimap is empty, and then the
     * banner is given no images.
     */
    private List<String> bannerImgs;


    /**
     * Order matters here. listItem and glide must exist before initView and initData use them, and
     * initView must run before initData because initData writes into the views it finds. The
     * network calls come last, so their callbacks find the adapter and liker container ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_show_detail);
        //数据设置
        Intent intent = getIntent();
        listItem = (ListItem)intent.getSerializableExtra("data");
        presenter = new ContentPresenter(this);
        this.glide = Glide.with(this);
        //调用初始化
        initView();
        initData();
        setBar();
        getComment("0");
        findLimit();
        // Passes the post id with type "3" to presenter.addView; the matching success callback,
        // addViewSuc, is empty on this screen.
        presenter.addView(""+listItem.id,"3");
    }

    /**
     * Fills the header, counters and author row from listItem and attaches the screen's click
     * handlers. islike and isfans are compared with equals, so they must be non-null; any islike
     * value other than "1" shows the unliked icon.
     */
    private void initData() {
        content.setText(listItem.content);
        commentNums.setText(listItem.comnum);
        likeNums.setText(listItem.likenum);
        viewNum.setText(listItem.viewnum);
        if (listItem.islike.equals("1")){
            likeIcon.setImageResource(R.drawable.home_icon_like_selected);
        }else{
            likeIcon.setImageResource(R.drawable.home_icon_like_default);
        }
        // A userid of 0 hides the whole author row, so in that case the avatar click is never
        // wired.
        if (listItem.userid == 0){
            userInfor.setVisibility(View.GONE);
        }else{
            name.setText(listItem.username);
            // The author's avatar is requested at 44dp square, cropped to a circle, with the
            // default user icon on error. Tapping it opens the author's profile, with the id
            // passed as a string.
            glide.load(listItem.userhead).apply(new RequestOptions().override(Tools.dip2px(44),Tools.dip2px(44)).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //查看用户
                    Intent intent = new Intent(getContext(), OthersUserActivity.class);
                    intent.putExtra("userid",""+listItem.userid);
                    startActivity(intent);
                }
            });
        }
        // size holds semicolon-separated "width,height" pairs, and only the first pair is used.
        // Example: "750,1000;..." with Tools.getWidth() at 1080 gives 1080/750*1000 = 1440 px. The
        // cast to double keeps the ratio from being cut short by integer division. Without a size
        // the header is as tall as Tools.getWidth(), so it is square.
        if (!TextUtils.isEmpty(listItem.size)){
            String[] split = listItem.size.split(";");
            String[] s = split[0].split(",");
            int width = Integer.parseInt(s[0]);
            int height = Integer.parseInt(s[1]);
            this.height = (int)((double)Tools.getWidth()/width*height);
        }else{
            this.height = Tools.getWidth();
        }
        // The AppBarLayout takes the derived height, so the collapsing header matches the first
        // image's proportions.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, this.height);
        appbarlayout.setLayoutParams(params);
        // orimap is a semicolon-separated list of image URLs, and each URL becomes one banner
        // page. Auto-play is off, so the "n/total" counter changes only when the user swipes.
        if (!TextUtils.isEmpty(listItem.orimap)){
        String[] split = listItem.orimap.split(";");
        bannerImgs = Arrays.asList(split);
        banner.setImages(bannerImgs);
        banner.isAutoPlay(false);
        banner.start();
        imgNum.setText("1/"+bannerImgs.size());
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Banner positions are zero-based, so selecting the first of three images shows
                // "1/3".
                imgNum.setText((position+1)+"/"+bannerImgs.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        }

        // Opens the full liker list with type "7" and the post id, the same type findLimit uses
        // for the preview strip.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ImgShowLikePeosActivity.class);
                intent.putExtra("type","7");
                intent.putExtra("id", listItem.id);
                startActivity(intent);
            }
        });
        // Opens the full-screen viewer on the tapped image. The URL array is passed as both the
        // thumbnails and the full images, and the transition animates from the banner through the
        // shared-element name "photoView".
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                intent.putExtra("miniimgs",(Serializable) bannerImgs.toArray());
                intent.putExtra("imgs",(Serializable) bannerImgs.toArray());
                intent.putExtra("selected",position);
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getContext(), banner, "photoView");
                ActivityCompat.startActivity(getContext(),intent,optionsCompat.toBundle());
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //设置评论输入框
        commentText.setOnClickListener(new View.OnClickListener() {
            // Kept as a field of the listener so that sendComment can dismiss the dialog it
            // belongs to. A new dialog is built on each tap.
            InputTextDialog inputTextDialog;
            @Override
            public void onClick(View view) {
                // An empty closecon, or any value other than "1", allows commenting. "1" shows a
                // notice dialog and returns before the login check.
                if (TextUtils.isEmpty(listItem.closecon)) {
                }else if (listItem.closecon.equals("1")){
                    MessageDialog build = new MessageDialog.Buider().setMessage("本条内容暂不能评论！").setOneBtnStr("确定").build(getContext());
                    build.show();
                    return;
                }
                if (presenter.hasToken()){
                    // The dialog is seeded with the activity's draft comment, and both callbacks
                    // write the text back, so a cancelled draft reappears next time. sendComment
                    // stores the text first because addComment reads the draft field, not the
                    // callback argument.
                    inputTextDialog = new InputTextDialog("输入评论",ImgShowDetailActivity.this.comment, new InputTextDialog.InputListener() {
                        @Override
                        public void sendComment(String text) {
                            //提交评论
                            ImgShowDetailActivity.this.comment = text;
                            hideKeyboard();
                            addComment();
                            inputTextDialog.dismiss();
                        }

                        @Override
                        public void onCancle(String text) {
                            ImgShowDetailActivity.this.comment = text;
                        }
                    });
                    inputTextDialog.show(getFragmentManager(),"comment");
                }else{
                    openLogin();
                }
            }
        });

        // Builds a share link carrying the post id, then opens the share dialog with the post text
        // passed twice and listItem.urls alongside the link.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://share.example/ylb/fstore/ylbShare/zf?type=3&ylb="+listItem.id;
                ShareDialog dialog = new ShareDialog(getContext(), listItem.content, listItem.content, listItem.urls, url,0);
                dialog.showDialog();
            }
        });

        // When isSelf matches the author, the follow button is hidden and the message button is
        // labelled for deleting. Otherwise setStart draws the follow state.
        if (isSelf(listItem.userid)){
            star.setVisibility(View.GONE);
            sendMeassge.setText("删除");
        }else{
            sendMeassge.setText("私信");
            setStart();
        }
        //添加好友或者取消关注
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isfans "0" means not yet following, so a tap follows; any other value unfollows.
                // The presenter answers through addStarSuccess or cancelStarSuccess, which flip
                // isfans.
                if (listItem.isfans.equals("0")){
                    //关注
                    presenter.addStar(""+listItem.userid,""+listItem.labelid);
                }else{
                    //取消关注
                    presenter.cancelStar(""+listItem.userid,""+listItem.labelid);
                }
            }
        });

        sendMeassge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //自己的内容则删除，否则私信
                if (isSelf(listItem.userid)){
                    // del sends the delete request and closes the screen only when it succeeds.
                    del(listItem.id);
                }else{
                    // Messaging needs a login. The chat screen receives a MessageList built from
                    // the author, with both toid and id set to the author's user id.
                    if (presenter.hasToken()){
                        Intent intent = new Intent(getContext(), UserMessageDetailActivity.class);
                        MessageList messageList = new MessageList();
                        messageList.setTname(listItem.getUsername());
                        messageList.setThead(listItem.userhead);
                        messageList.toid = listItem.userid;
                        messageList.id = listItem.userid;
                        intent.putExtra("data",messageList);
                        startActivity(intent);
                    }else{
                        openLogin();
                    }
                }
            }
        });

        //点赞
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A post like goes through the presenter with the label id and type "2".
                // addLikeSuccess or cancelLikeSuccess then updates the count, the icon and the
                // liker strip.
                if (listItem.islike.equals("1")){
                    //取消点赞
                    presenter.cancelLike(listItem,""+listItem.labelid,"2");
                }else{
                    presenter.addLike(listItem,""+listItem.labelid,"2");
                }
            }
        });


        //评论适配器
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Receives taps only from the child ids that Myadapter.convert registers: likeView,
            // dislikeView, head and del. The Comment and position are final, so the network
            // callbacks can patch that same row.
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                final Comment comment = (Comment)adapter.getItem(position);
                switch (view.getId()){
                    //点赞
                    case R.id.likeView:
                        // Comment likes send sId with type "8", and the loading dialog closes in
                        // onPost. On success islike flips and likenum moves by one, then
                        // notifyItemChanged with the comment as payload redraws that row. A
                        // failure that isLogin reports opens login instead of showing an error.
                        if (presenter.hasToken()){
                            LoadingDialog.show(getContext());
                            if (comment.islike.equals("1")){
                                Map<String,String> params = new HashMap<>();
                                params.put("token",new SharedPreferencesUtil().getToken());
                                params.put("sId",""+comment.id);
                                params.put("type","8");
                                new ContentRemote().commentCalLike(params, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult result) {
                                        LoadingDialog.cancle();
                                        if (result.suc){
                                            comment.islike = "0";
                                            // likenum must hold an integer string; "5" becomes "4"
                                            // after an unlike.
                                            comment.likenum = ""+(Integer.parseInt(comment.likenum) - 1);
                                            adapter.notifyItemChanged(position,comment);
                                        }else{
                                            if (result.isLogin()){
                                                openLogin();
                                            }else{
                                                shortErrMsg("取消失败");
                                            }

                                        }
                                        return false;
                                    }
                                });
                            }else{
                                Map<String,String> params = new HashMap<>();
                                params.put("token",new SharedPreferencesUtil().getToken());
                                params.put("sId",""+comment.id);
                                params.put("type","8");
                                new ContentRemote().commentLike(params, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult result) {
                                        LoadingDialog.cancle();
                                        if (result.suc){
                                            comment.islike = "1";
                                            comment.likenum = ""+(Integer.parseInt(comment.likenum) + 1);
                                            adapter.notifyItemChanged(position,comment);
                                        }else{
                                            if (result.isLogin()){
                                                openLogin();
                                            }else{
                                                shortErrMsg("点赞失败");
                                            }
                                        }
                                        return false;
                                    }
                                });

                            }
                        }else{
                            openLogin();
                        }
                        break;

                    //踩
                    case R.id.dislikeView:
                        // Dislikes send the comment id under the key conmentId with type "3". The
                        // same params map serves both the add and the cancel request.
                        if (presenter.hasToken()){
                            LoadingDialog.show(getContext());
                            Map<String,String> params = new HashMap<>();
                            params.put("token",new SharedPreferencesUtil().getToken());
                            params.put("conmentId",""+comment.id);
                            params.put("type","3");
                            if (comment.ishate.equals("1")){
                                //取消踩
                                new ContentRemote().cancelHate(params, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult result) {
                                        LoadingDialog.cancle();
                                        if (result.suc){
                                            comment.ishate = "0";
                                            comment.hatenum = ""+(Integer.parseInt(comment.hatenum) - 1);
                                            adapter.notifyItemChanged(position,comment);
                                        }else{
                                            if (result.isLogin()){
                                                openLogin();
                                            }else{
                                                shortErrMsg("取消失败");
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }else{
                                //踩
                                new ContentRemote().addhate(params, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult result) {
                                        LoadingDialog.cancle();
                                        if (result.suc){
                                            comment.ishate = "1";
                                            // hatenum must hold an integer string; "0" becomes "1"
                                            // after a dislike.
                                            comment.hatenum = ""+(Integer.parseInt(comment.hatenum) + 1);
                                            adapter.notifyItemChanged(position,comment);
                                        }else{
                                            if (result.isLogin()){
                                                openLogin();
                                            }else{
                                                shortErrMsg("添加失败");
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }
                        }else{
                            openLogin();
                        }
                        break;

                    //头像
                    case R.id.head:
                        // The avatar opens either the regular or the official profile, as other()
                        // chooses from isAuthen.
                        other(comment.isAuthen,comment.userid);
                        break;

                    //删除自己的评论
                    case R.id.del:
                        // The delete control appears only on the user's own comments (see
                        // convert). No login check is made here; the token comes from ContextUtil.
                        LoadingDialog.show(getContext());
                        Map<String,String> params = new HashMap<>();
                        params.put("token",ContextUtil.getToken());
                        params.put("cid",""+comment.id);
                        new ContentRemote().delComment(params, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult result) {
                                LoadingDialog.cancle();
                                if (result.suc){
                                    adapter.remove(position);
                                    // An empty comnum counts as zero before the decrement,
                                    // matching addComentSuccess; "12" becomes "11".
                                    listItem.comnum = ((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum))-1)+"";
                                    commentNums.setText(listItem.comnum);
                                }else{
                                    shortErrMsg("删除失败");
                                }
                                return false;
                            }
                        });
                        break;
                    default:
                        break;



                }
            }
        });
        // Opens the screen for posting a new image post, or the login screen when isLogin returns
        // false.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin()){
                    startActivity(new Intent(getContext(), AddImgShowActivity.class));
                }else{
                    openLogin();
                }
            }
        });
    }

    /**
     * Deletes this post by id. On success the result is set to RESULT_OK before finishing, so a
     * caller that started this screen for a result can see that the post was removed. On failure
     * the screen stays open.
     */
    private void del(long id) {
        showLoadingDialog();
        Map<String,String> params = new HashMap<>();
        params.put("token",ContextUtil.getToken());
        params.put("sId",""+id);
        new ContentRemote().delImgShow(params, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                if (result.suc){
                    shortMsg("删除成功");
                    setResult(RESULT_OK);
                    finish();
                }else{
                    shortErrMsg("删除失败");
                }
                return false;
            }
        });
    }

    /**
     * Presenter callback for a post that no longer exists; shows a notice through showToastDialog.
     */
    @Override
    public void empty() {
        showToastDialog("内容已被删除！",true);
    }

    //评论内容
    private String comment = "";
    /**
     * Posts the draft from the comment field as a type "3" comment on this post. On success
     * addComentSuccess raises the count, clears the draft and reloads the list. On failure the
     * draft is kept, so reopening the dialog shows it again. A failure that isLogin reports shows
     * a login prompt and opens login.
     */
    private void addComment() {
        Map<String,String> params = new HashMap<>();
        params.put("token",ContextUtil.getToken());
        params.put("type","3");
        params.put("contentId",""+listItem.id);
        params.put("commentInfo",comment);
        new ContentRemote().addComment(params, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                hideKeyboard();
                if (result.suc){
                    addComentSuccess();
                }else{
                    if (result.isLogin()){
                        shortErrMsg("请先登录");
                        openLogin();
                    }else{
                        shortErrMsg("评论失败");
                    }
                }
                return false;
            }
        });
    }

    /**
     * An empty isAuthen or "2" opens the regular user profile; any other value opens the official
     * account page. Both get the user id as the string extra "userid". setLikePeo applies the same
     * rule to liker avatars.
     */
    private void other(String isAuthen,long userid){
        Intent intent = new Intent();
        intent.putExtra("userid",""+userid);
        if (TextUtils.isEmpty(isAuthen)||isAuthen.equals("2")){
            intent.setClass(getContext(), OthersUserActivity.class);
        }else{
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    //查看该条内容喜欢的人的列表
    private void findLimit() {
        // Fetches likers with shareId and type "7". The Gson round trip serializes result.result
        // again and parses it with a TypeToken, so the elements come out as Like objects. A failed
        // call passes null, which hides the strip. It runs again after each post like or unlike.
        Map<String,String> params = new HashMap<>();
        params.put("shareId",""+listItem.id);
        params.put("type","7");
        new ContentRemote().findLimit(params, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc){
                    Gson gson = new Gson();
                    List<Like> likeList = gson.fromJson(gson.toJson(result.result), new TypeToken<List<Like>>() {}.getType());
                    setLikePeo(likeList);
                }else{
                    setLikePeo(null);
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the strip from scratch, removing the old views first so refreshes after a like
     * change don't stack avatars. For a non-empty list exactly seven 30dp slots are added. Slots
     * past the list end are INVISIBLE rather than GONE, so they still take space. Example: with
     * three likers, slots 0 to 2 show avatars and slots 3 to 6 stay blank; with more than seven,
     * only the first seven appear.
     */
    private void setLikePeo(final List<Like> list) {
        flexbox.removeAllViews();
        if (list==null||list.size()==0){
            likePeo.setVisibility(View.GONE);
            return;
        }
        likePeo.setVisibility(View.VISIBLE);
        int with = Tools.dip2px(30);
        for (int i = 0; i < 7; i++) {
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(with,with);
            ImageView view = new ImageView(getContext());
            view.setLayoutParams(params);
            if (i>=list.size()){
                view.setVisibility(View.INVISIBLE);
            }else{
                view.setVisibility(View.VISIBLE);
                // index is copied into a final local so that each listener opens the liker of its
                // own slot.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Like like = list.get(index);
                        intent.putExtra("userid",""+like.userid);
                        if (TextUtils.isEmpty(like.isAuthen) || like.isAuthen.equals("2")){
                            intent.setClass(getContext(), OthersUserActivity.class);
                        }else{
                            intent.setClass(getContext(), OfficialInforActivity.class);
                        }
                        startActivity(intent);
                    }
                });
                glide.load(list.get(i).userhead).apply(new RequestOptions().override(with,with).transform(new GlideCircleTransform()).error(R.drawable.my_icon_user)).into(view);
            }
            flexbox.addView(view);
        }
    }

    /**
     * Loads one page of up to 20 comments starting at the given offset. Every call in this class
     * passes "0", so the list restarts from the top each time. The parsed list, or null on
     * failure, goes to setRefresh together with the adapter and the message to show when nothing
     * comes back.
     */
    private void getComment(String start) {
        Map<String,String> params = new HashMap<>();
        params.put("start",start);
        params.put("count","20");
        String token = new SharedPreferencesUtil().getToken();
        params.put("token",token);
        params.put("contype","3");
        params.put("contentId",""+listItem.id);
        new ContentRemote().getComment(params, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc){
                    Gson gson = new Gson();
                    List<Comment> mutiContentItem = gson.fromJson(gson.toJson(result.result), new TypeToken<List<Comment>>() {}.getType());
                    setRefresh(mutiContentItem,null,adapter,"没有评论");
                }else{
                    setRefresh(null,null,adapter,"加载评论失败");
                }
                return false;
            }
        });
    }

    /**
     * Makes the toolbar 44dp plus the status bar height so its content sits below the status bar.
     * It then ties header collapse to the backgrounds of the collapsing layout, the top bar and
     * the back button.
     */
    private void setBar(){
        //状态栏高度
        int statusBarHeight = Tools.getStatusBarHeight(getContext());

        //获取toolbar布局参数
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.height = Tools.dip2px(44) + statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        //设置状态栏
        setStatus();

        appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                Drawable drawable = getResources().getDrawable(R.drawable.top_color);
                // i is the AppBarLayout offset: zero when expanded and negative while collapsing,
                // so progress runs from 0 to 1. With a total scroll range of 600 and i = -300,
                // progress is 0.5. If the drawable reports alpha 255, the bar background gets
                // alpha 127 and the back button's gets 128, so the bar fades in as the back-button
                // backdrop fades out.
                float progress = Math.abs(i * 1.0f) / (appBarLayout.getTotalScrollRange());
                int alpha =  (int) (drawable.getAlpha() * progress);
                drawable.setAlpha(alpha);
                CollapsingToolbarLayout.setBackground(drawable);
                top.setAlpha(progress);
                toolbar.setBackground(drawable);
                drawable = getResources().getDrawable(R.drawable.goods_back);
                drawable.setAlpha(255 - alpha);
                back.setBackground(drawable);
            }
        });
    }

    /**
     * Counters and tap targets for views, likes, comments and sharing. They are bound in initView
     * and written in initData and the presenter callbacks.
     */
    private TextView viewNum;
    private ImageView likeIcon;
    private TextView likeNums;
    private LinearLayout likeView;
    private TextView commentNums;
    private LinearLayout shareView;
    /**
     * Only looks up views and prepares the banner and comment list; the data is bound afterwards
     * in initData.
     */
    private void initView(){
        banner = findViewById(R.id.banner);
        imgNum = findViewById(R.id.imgNum);
        topView = findViewById(R.id.topView);
        status = findViewById(R.id.status);
        back = findViewById(R.id.back);
        topTitle = findViewById(R.id.topTitle);
        top = findViewById(R.id.top);

        toolbar = findViewById(R.id.toolbar);
        appbarlayout = findViewById(R.id.appbarlayout);
        head = findViewById(R.id.head);
        vip = findViewById(R.id.vip);
        name = findViewById(R.id.name);
        star = findViewById(R.id.star);
        star.setOnClickListener(this);
        sendMeassge = findViewById(R.id.sendMeassge);
        sendMeassge.setOnClickListener(this);
        content = findViewById(R.id.content);

        flexbox = findViewById(R.id.flexbox);
        more = findViewById(R.id.more);
        recyclerView = findViewById(R.id.recyclerView);

        commentText = findViewById(R.id.commentText);
        reportView = findViewById(R.id.reportView);
        reportView.setVisibility(View.GONE);
        normalView = findViewById(R.id.normalView);

        commentView = findViewById(R.id.commentView);

        CollapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout);
        recyclerView.setNestedScrollingEnabled(false);

        //设置Banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Banner paths are the URL strings from bannerImgs. Each is requested at
                // Tools.getWidth() by the height field, which is read when an image loads, after
                // initData has set it.
                String url = (String) path;
                glide.load(url).apply(new RequestOptions().override(Tools.getWidth(),height).error(R.drawable.my_icon_user)).into(imageView);
            }
        };
        banner.setImageLoader(imageLoader);

        likePeo = findViewById(R.id.likePeo);
        userInfor = findViewById(R.id.userInfor);

        viewNum = findViewById(R.id.viewNum);
        likeIcon = findViewById(R.id.likeIcon);
        likeNums = findViewById(R.id.likeNums);
        likeView = findViewById(R.id.like_view);

        commentNums = findViewById(R.id.commentNums);
        shareView = findViewById(R.id.share_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Myadapter();
        recyclerView.setAdapter(adapter);

        add = findViewById(R.id.add);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's subscriptions and pauses this activity's Glide requests when
        // the screen is destroyed.
        presenter.unSubscribe();
        glide.pauseRequests();
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first. When JZVideoPlayer.backPress reports that it
        // handled it, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases all video players whenever the screen is paused.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * This and the next four ContentContract.View callbacks have no work on this screen and are
     * left empty.
     */
    @Override
    public void addViewSuc() {
    }

    @Override
    public void getContentSuccess(ListItem listItem) {

    }

    @Override
    public void setContent(List<MutiContentItem> list) {

    }



    @Override
    public void delShare(int index, boolean isDel) {

    }


    @Override
    public void setMoreContent(List<MutiContentItem> list) {

    }


    /**
     * Draws the follow button from isfans: "0" shows the add style, and any other value shows the
     * already-following style. It also redraws likeNums from listItem.likenum.
     */
    private void setStart(){
        likeNums.setText(listItem.likenum);
        if (!listItem.isfans.equals("0")){
            star.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
            star.setTextColor(getResources().getColor(R.color.b2b2b2));
            star.setText("朋友");
        }else{
            star.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
            star.setTextColor(getResources().getColor(R.color.tab_color));
            star.setText("+朋友");
        }
    }

    @Override
    public void addComentSuccess() {
        // comnum holds an integer string, or is empty when it counts as zero. The count goes up
        // locally and the list reloads from the first page so that the new comment appears.
        listItem.comnum = ""+((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) + 1);
        commentNums.setText(listItem.comnum);
        comment = "";
        getComment("0");
    }

    @Override
    public void addLikeSuccess() {
        // likenum must hold an integer string; "9" becomes "10". findLimit then reloads the liker
        // strip.
        listItem.likenum = ""+(Integer.parseInt(listItem.likenum) + 1);
        listItem.islike = "1";
        likeIcon.setImageResource(R.drawable.home_icon_like_selected);
        likeNums.setText(listItem.likenum);
        findLimit();
    }

    @Override
    public void cancelLikeSuccess() {
        // Mirrors addLikeSuccess: "10" becomes "9", the icon goes back to the default, and the
        // liker strip reloads.
        listItem.likenum = ""+(Integer.parseInt(listItem.likenum) - 1);
        listItem.islike = "0";
        likeIcon.setImageResource(R.drawable.home_icon_like_default);
        likeNums.setText(listItem.likenum);
        findLimit();
    }

    @Override
    public void addStarSuccess() {
        listItem.isfans = "1";
        // userfans must hold an integer string. It is updated here but not shown on this screen,
        // while setStart redraws the button from the new isfans.
        listItem.userfans = ""+(Integer.parseInt(listItem.userfans) + 1);
        setStart();
    }

    @Override
    public void cancelStarSuccess() {
        listItem.isfans = "0";
        listItem.userfans = ""+(Integer.parseInt(listItem.userfans) - 1);
        setStart();
    }

    /**
     * Listener registered for star and sendMeassge in initView. initData later gives both buttons
     * their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sendMeassge:

                break;

        }
    }

    /**
     * Binds each Comment to a comment_row view and registers the child ids whose taps reach the
     * item-child listener set in initData. It starts with an empty list and is filled through
     * setRefresh.
     */
    public class Myadapter extends BaseQuickAdapter<Comment,BaseViewHolder>{

        public Myadapter() {
            super(R.layout.comment_row,new ArrayList<Comment>());
        }

        @Override
        protected void convert(BaseViewHolder helper, Comment item) {
            helper.addOnClickListener(R.id.likeView);
            helper.addOnClickListener(R.id.dislikeView);
            // commentinfo passes through Tools.unicode2String before display.
            helper.setText(R.id.content, Tools.unicode2String(item.commentinfo));
            helper.setText(R.id.name,item.getUsername());
            helper.setText(R.id.likeNums, item.likenum);
            helper.setText(R.id.dislikeNums, item.hatenum);
            ImageView headView = helper.getView(R.id.head);

            helper.addOnClickListener(R.id.head);
            helper.addOnClickListener(R.id.del);
            // The delete control shows only when there is a signed-in user whose id equals the
            // comment's userid, so guests never see it.
            if (ContextUtil.getSignedInUser()!=null&&ContextUtil.getSignedInUser().id == item.userid){
                helper.setVisible(R.id.del, true);
            }else{
                helper.setVisible(R.id.del, false);
            }
            helper.setText(R.id.date, item.createtime);
            RequestBuilder<Drawable> requestBuilder;
            // An empty avatar URL loads the default user icon instead; either image is cropped to
            // a circle at 44dp.
            if (TextUtils.isEmpty(item.userhead)){
                requestBuilder = glide.load(R.drawable.my_icon_user);
            }else{
                requestBuilder = glide.load(item.userhead);
            }
            if (Tools.isAuthen(item.isAuthen)){
                helper.setVisible(R.id.vip,true);
            }else{
                helper.setVisible(R.id.vip,false);
            }

            requestBuilder.apply(new RequestOptions().override(Tools.dip2px(44)).transform(new GlideCircleTransform())).into(headView);
            // islike and ishate are compared with "1", so both must be non-null. These icons
            // redraw after the click handlers flip the flags and notify the row.
            if (item.islike.equals("1")){
                helper.setImageResource(R.id.likeIcon,R.drawable.home_icon_like_selected);
            }else{
                helper.setImageResource(R.id.likeIcon,R.drawable.home_icon_like_default);
            }
            if (item.ishate.equals("1")){
                helper.setImageResource(R.id.dislikeIcon,R.drawable.home_icon_dislike_selected);
            }else{
                helper.setImageResource(R.id.dislikeIcon,R.drawable.home_icon_dislike_default);
            }
        }
    }

    @Override
    public void getFail() {
        shortErrMsg("获取内容失败");
        finish();
    }
}
