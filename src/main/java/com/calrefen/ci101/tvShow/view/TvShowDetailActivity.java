/*
 * Shows one post with its video player, cover, text, view, like and comment counters, and a paged
 * comment list. From here the user can like, unlike, comment, delete their own comments, share and
 * open commenters' profiles. onCreate reads the post and its list position from the intent and
 * wires the views. setData then fills the views and installs the listeners, and onCreate ends by
 * recording a view and loading the first comment page. The post object is the shared state:
 * ShowPresenter's like and comment callbacks update its counters and islike flag, and the display
 * helpers reread it. Comment JSON arriving in setRefresh and setMore is parsed into Comment lists
 * for the adapter.
 */
package com.calrefen.ci101.tvShow.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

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
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.tvShow.contract.ShowContract;
import com.calrefen.ci101.tvShow.presenter.ShowPresenter;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.InputTextDialog;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.ShareDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvShowDetailActivity extends BaseActivity implements ShowContract.View{

    private TextView content;
    private VideoPlayer videoplayer;
    private TextView viewNum;
    private RecyclerView recyclerView;
    private RequestManager glide;
    private ImageView islike;
    private TextView likeNums;
    private LinearLayout likeView;
    private TextView commentNums;
    private LinearLayout commentView;
    private LinearLayout shareView;
    private ShowContract.Presenter presenter;
    /**
     * The post from the intent; its string counters and islike flag are changed in place after
     * likes, unlikes and comment changes.
     */
    private ListItem show;
    private SmartRefreshLayout refreshLayout;
    private  TextView commentText;
    /**
     * Draft comment text kept between openings of the input dialog; it is cleared only by
     * addComentSuccess.
     */
    private  String comment = "";
    private Myadapter adapter;
    /**
     * Index of this post in the launching screen, passed to the presenter's like and comment
     * calls, which put it into the EventBus messages.
     */
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_show_detail);
        // Precondition: the intent carries a ListItem under "data", since setData and the calls
        // below read show without checks.
        show = (ListItem) getIntent().getSerializableExtra("data");
        position = getIntent().getIntExtra("position", 0);
        presenter = new ShowPresenter(this);
        glide = Glide.with(this);
        // initView must run before setData, which uses the views it looks up.
        initView();
        setStatus();
        setData();
        setTitle("慢视角");
        getIntent().getIntExtra("position", 0);
        super.defalut();
        // Records the view, then loads the first comment page with start "0".
        presenter.addView(show.id+"");
        presenter.getComment(show.id+"","0");
    }

    private void setData() {
        content.setText(show.content);
        // viewnum and likenum must be decimal integer strings, or parseInt throws; an empty
        // comnum counts as zero. For 25000, int division gives 2 and Math.floor returns 2.0, so
        // the text is "2.0万".
        int viewCount = Integer.parseInt(show.viewnum);
        if(viewCount >= 10000){
            viewNum.setText(Math.floor(viewCount/10000) +  "万");
        }else {
            viewNum.setText(show.viewnum);
        }
        setLikeNum();
        setCommentNum();
        // 16:9 player height
        int height = (int) (Tools.getWidth() * 0.5625);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        videoplayer.setLayoutParams(layoutParams);
        // If createtime does not parse, the calendar keeps the current time, so the label shows
        // today's date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
          calendar.setTime(format.parse(show.createtime));
        } catch (ParseException e ) {

        }
        // The player's length label is reused for the creation date; Calendar months are
        // zero-based, hence +1, and month and day are not zero-padded.
        videoplayer.videoLength.setText(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
        // Same ten-thousand rule as above, but with a play-count suffix for the title overlay.
        int i = Integer.parseInt(show.viewnum);
        String viewnum = "";
        if (i >= 10000){
            viewnum = Math.floor(i/10000)+"万次播放";
        }else {
            viewnum = show.viewnum+"次播放";
        }
        videoplayer.setUp(show.urls
                ,1,"");

        // The cover is cropped to the same width and 16:9 height as the player, so it fills the
        // thumbnail.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop().override(Tools.getWidth(),height);
        glide.load(show.coverurl)
                .apply(requestOptions)
                .into(videoplayer.thumbImageView);
        videoplayer.titleTextView.setTextColor(Color.WHITE);
        videoplayer.titleTextView.setText(viewnum);

        // Only "1" shows the selected like icon; islike must not be null here or in the like click
        // handler.
        if(show.islike.equals("1")){
            islike.setImageResource(R.drawable.home_icon_like_selected);
        }else{
            islike.setImageResource(R.drawable.home_icon_like_default);
        }

        adapter = new Myadapter();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // This position parameter shadows the activity field and is the comment's index in
                // the adapter.
                final Comment item = (Comment) TvShowDetailActivity.this.adapter.getItem(position);
                if(view.getId()==R.id.head){
                    other(item.isAuthen,item.userid);
                }else if (view.getId() == R.id.del){
                    LoadingDialog.show(getContext());
                    Map map = new HashMap();
                    String token = ContextUtil.getToken();
                    map.put("token",token);
                    map.put("cid",""+item.id);
                    new ContentRemote().delComment(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult data) {
                            LoadingDialog.cancle();
                            if (data.suc){
                                // On success the row at the clicked index is removed and the count
                                // drops by one, with an empty comnum taken as zero, e.g. "5"
                                // becomes "4".
                                adapter.remove(position);
                                show.comnum = (TextUtils.isEmpty(show.comnum) ? 0 : Integer.parseInt(show.comnum))-1+"";
                                setCommentNum();
                            }else {
                                shortErrMsg("删除失败");
                            }
                            return false;
                        }
                    });
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.autoRefresh();
        // Commenting needs a token; the dialog opens pre-filled with the saved draft.
        commentText.setOnClickListener(new View.OnClickListener() {
            InputTextDialog inputTextDialog;
            @Override
            public void onClick(View view) {
                if (presenter.hasToken()) {
                    inputTextDialog = new InputTextDialog("输入评论", comment,
                            new InputTextDialog.InputListener() {

                                @Override
                                public void sendComment(String info) {
                                    // The draft is saved before sending, so it survives a failed
                                    // post; only addComentSuccess clears it.
                                    comment = info;
                                    hideKeyboard();
                                    // position here is the activity field, the post's index from
                                    // the intent, not a comment index.
                                    presenter.addComment(show.id + "", info,position);
                                    inputTextDialog.dismiss();
                                }

                                @Override
                                public void onCancle(String s) {
                                    // Cancelling keeps the typed text as the draft for the next
                                    // opening.
                                    comment = s;
                                }
                            });
                    inputTextDialog.show(getFragmentManager(), "comment");
                } else {
                    openLogin();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always reloads comments from start "0".
                presenter.getComment(show.id+"","0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more passes the last loaded comment's id as start; with an empty list no
                // request is made.
                List<Comment> data = adapter.getData();
                if (data!=null&&data.size()>0){
                    presenter.getComment(show.id+"",""+data.get(data.size()-1).id);
                }
            }
        });
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice rests on show.islike, which addLikeSuccess flips, so successive
                // successful taps alternate between cancelLike and addlike.
                if (show.islike.equals("1")){
                    presenter.cancelLike(show.id+"",position);
                
                }else {
                    presenter.addlike(show.id+"",position);
                 
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share link is built from the post id and passed with the post text and cover
                // url.
                String url = "http://share.example/ylb/fstore/ylbShare/zf?type=2&ylb="+show.id;
                new ShareDialog(getContext(),show.content,show.content,show.coverurl,url,0L).showDialog();
            }
        });
    }

    /**
     * Opens the official account page when isAuthen is non-empty and not "2"; null, empty or "2"
     * opens the ordinary user page. The id is sent as a string extra "userid".
     */
    private void other(String isAuthen,long userId) {
        Intent intent = new Intent();
        intent.putExtra("userid", ""+userId);
        if(!TextUtils.isEmpty(isAuthen) && !isAuthen.equals("2")){
            intent.setClass(getContext(), OfficialInforActivity.class);
        }else{
            intent.setClass(getContext(), OthersUserActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * likenum must be an integer string; 10000 and above show whole ten-thousands, e.g. 12345
     * gives 1, shown as "1.0万".
     */
    private void setLikeNum() {
        int i = Integer.parseInt(show.likenum);
        if (i >= 10000){
            likeNums.setText(Math.floor(i/10000)+"万");
        }else {
            likeNums.setText(show.likenum);
        }
    }

    /**
     * An empty comnum counts as zero for the threshold, but below 10000 the raw string is shown,
     * so an empty comnum displays as empty text.
     */
    private void setCommentNum() {
        int i = (TextUtils.isEmpty(show.comnum) ? 0 : Integer.parseInt(show.comnum));
        if(i >= 10000){
            commentNums.setText(Math.floor(i/10000)+"万");
        }else {
            commentNums.setText(show.comnum);
        }
    }

    @Override
    public void setRefresh(String json) {
        super.setRefresh(json);
        List list = new Gson().fromJson(json,new TypeToken<List<Comment>>(){}.getType());
        setRefresh(list,refreshLayout,adapter,"没有评论");
    }

    @Override
    public void setMore(String json) {
        super.setMore(json);
        List<Comment> list = new Gson().fromJson(json,new TypeToken<List<Comment>>(){}.getType());
        setMore(list,refreshLayout,adapter);
    }

    /**
     * Looks up every view from activity_tv_show_detail, so it must run after setContentView.
     */
    private void initView() {
        content = (TextView) findViewById(R.id.content);
        videoplayer = (VideoPlayer) findViewById(R.id.videoplayer);
        viewNum = (TextView) findViewById(R.id.viewNum);
        islike = (ImageView) findViewById(R.id.islike);
        likeNums = (TextView) findViewById(R.id.likeNums);
        likeView = (LinearLayout) findViewById(R.id.like_view);
        commentNums = (TextView) findViewById(R.id.commentNums);
        commentView = (LinearLayout) findViewById(R.id.comment_view);
        shareView = (LinearLayout) findViewById(R.id.share_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        commentText = (TextView) findViewById(R.id.commentText);
    }



    @Override
    public void addComentSuccess() {
        show.comnum = (TextUtils.isEmpty(show.comnum) ? 0 : Integer.parseInt(show.comnum))+1+"";
        setCommentNum();
        comment = "";
        refreshLayout.autoRefresh();
    }

    @Override
    public void addLikeSuccess(boolean isAdd) {
        if (isAdd){
            show.likenum = Integer.parseInt(show.likenum)+1+"";
            show.islike = "1";
            islike.setImageResource(R.drawable.home_icon_like_selected);
        }else {
            show.likenum = Integer.parseInt(show.likenum)-1+"";
            show.islike = "0";
            islike.setImageResource(R.drawable.home_icon_like_default);
        }
        setLikeNum();
    }

    /**
     * Binds Comment rows from comment_row, starting with an empty list that setRefresh and setMore
     * fill.
     */
    public class Myadapter extends BaseQuickAdapter<Comment,BaseViewHolder>{
        public Myadapter() {
            super(R.layout.comment_row, new ArrayList<Comment>());
        }

        @Override
        protected void convert(BaseViewHolder helper, Comment item) {
            // head and del are registered as child-click views so the listener set in setData
            // receives their taps; the comment text goes through Tools.unicode2String before
            // display.
            helper.setText(R.id.content, Tools.unicode2String(item.commentinfo))
                    .setText(R.id.name, item.getUsername()).addOnClickListener(R.id.head)
            .setText(R.id.likeNums,item.likenum).addOnClickListener(R.id.del);
            ImageView view = helper.getView(R.id.head);
            helper.setText(R.id.date, DateUtil.getMMDDHHSS(item.createtime));
            if (Tools.isAuthen(item.isAuthen)){
                helper.setVisible(R.id.vip,true);
            }else {
                helper.setVisible(R.id.vip,false);
            }
            // Delete is offered only when a user is signed in and that user's id equals the
            // comment's userid.
            if (ContextUtil.getSignedInUser() != null && ContextUtil.getSignedInUser().id ==item.userid ){
                helper.setVisible(R.id.del,true);
            }else {
                helper.setVisible(R.id.del,false);
            }
            // The avatar falls back to the bundled user icon when userhead is empty; either way it
            // is resized to 44dp in pixels and cropped to a circle.
            RequestBuilder<Drawable> into = TextUtils.isEmpty(item.userhead) ?
                    glide.load(R.drawable.my_icon_user)
                    : glide.load(item.userhead);
            into.apply(  new RequestOptions().override(Tools.dip2px(44.0F)).transform(new GlideCircleTransform()))
                    .into(view);
        }
    }

}
