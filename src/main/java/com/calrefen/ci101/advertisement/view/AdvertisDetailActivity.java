/*
 * Shows one advertisement in detail with a paged comment list below it. From this screen the
 * viewer can report or delete the post, like, unlike or delete comments, post a comment and
 * message the poster. onCreate builds the views and wires the listeners, then either takes an
 * Advertise from the intent or fetches it by id. setData fills the list header from the shared
 * advertise field and loads the first comment page. Each AdvertiseRemote call sends the token and
 * answers in MyObserver.onPost, whose handlers change the shared advertise or comment objects and
 * redraw the affected views.
 */
package com.calrefen.ci101.advertisement.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.calrefen.ci101.advertisement.bean.Advertise;
import com.calrefen.ci101.advertisement.data.AdvertiseRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.InputTextDialog;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisDetailActivity extends BaseActivity {
    /**
     * The two values passed as the intent's "type" extra. CONTENTTYPE means the caller sent a
     * whole Advertise under "data". IDTYPE means it sent only a long "id", and the advertisement
     * is then fetched. They are public static but not final, so any code can reassign them.
     */
    public static int CONTENTTYPE = 1;
    public static int IDTYPE = 2;
    /**
     * Defaults to CONTENTTYPE, which is also the fallback onCreate uses when the intent carries no
     * "type" extra.
     */
    private int type = CONTENTTYPE;

    private TextView report;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private Myadapter adapter;
    /**
     * The single advertisement shown. setData, report, setReport, del, addComment, getComment and
     * the refresh listener all read it, so none of them can run before it is set.
     */
    private Advertise advertise;
    private long id;

    /**
     * Inflated list header that holds the poster row, text, pictures and company fields. Most view
     * fields below are found inside it, not in the activity layout.
     */
    private View header;
    private ImageView head;
    private ImageView vip;
    private TextView name;
    private TextView time;
    private TextView contract;
    private TextView comment;

    private TextView commentText;
    private LinearLayout reportView;
    private RelativeLayout commentView;
    private LinearLayout normalView;

    private TextView content;
    private LinearLayout singlePicView;
    private LinearLayout doublePicView;
    private FlexboxLayout morePicView;
    private RelativeLayout picView;
    /**
     * The report or delete label in the activity layout. setReport keeps its text and colour in
     * step with the header's report label.
     */
    private TextView buttomReport;


    private TextView title;
    private TextView address;
    private TextView peo;
    private TextView phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertis_detail);
        // The RequestManager is tied to this activity. It is shared by setData, the adapter rows
        // and the picture layouts, so it must exist before any of them load an image.
        glide = Glide.with(this);
        type = getIntent().getIntExtra("type", CONTENTTYPE);
        // initView must run before setEvent, because setEvent attaches listeners to the views and
        // to the adapter that initView creates.
        initView();
        setEvent();
        if(type == CONTENTTYPE){
            advertise = (Advertise) getIntent().getSerializableExtra("data");
            setData();
        }else {
            // Without an "id" extra this falls back to 0, and that value is sent to the server
            // unchanged.
            id = getIntent().getLongExtra("id",0);
            getData(id+"");
        }
        setTitle("详情");
        super.defalut();
    }

    /**
     * Fetches the advertisement by id and shows a loading dialog until the reply. On success it
     * replaces the advertise field and redraws through setData. On failure it offers a choice:
     * retry calls this method again with the same id, and the other button closes the screen.
     */
    private void getData(String id){
        showLoadingDialog();
        Map<String,String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("id",id);
        new AdvertiseRemote().findByid(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                if(result.suc){
                    Gson gson = new Gson();
                    // The server result arrives as a generic object. Serializing it back to JSON
                    // and parsing that as Advertise turns it into the typed bean.
                    advertise =  gson.fromJson(gson.toJson(result.result), Advertise.class);
                    setData();
                }else {
                    // The type parameter of this callback is the pressed button. It hides the
                    // outer type field only inside the callback.
                    showChooseDialog("获取失败", "关闭", "重试", new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int type) {
                            if (type == MessageDialog.right) {
                                getData(id);
                            } else {
                                finish();
                            }
                        }
                    });
                }
                return false;
            }
        });
    }

    private void setEvent(){
        commentText.setOnClickListener(commentListener);
        // Loads more comments by sending the id of the last comment in the adapter as the cursor.
        // With an empty list nothing is requested.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                List<Comment> list = adapter.getData();
                if (list != null && list.size() > 0) {
                    getComment(list.get(list.size() - 1).id+"");
                }
            }
        });
        // Pull-to-refresh reloads both the advertisement and the first comment page. It reads
        // advertise.id, so it depends on advertise already being loaded.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData(advertise.id + "");
                getComment("0");
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position){
                // The position here counts comments only, while the RecyclerView also holds the
                // header row.
                final Comment comment = (Comment) adapter.getItem(position);
                switch (view.getId()){
                    case R.id.head:
                        other(comment.isAuthen,comment.userid);
                        break;
                    case R.id.likeView:
                        if(isLogin()){
                            // islike is the string "1" when the current user has already liked
                            // this comment. The tap then cancels the like, and otherwise it adds
                            // one. Both requests send the comment id as lId with type "2".
                            if (comment.islike.equals("1")){
                                Map<String,String> map = new HashMap<>();
                                map.put("lId",comment.id+"");
                                map.put("token",ContextUtil.getToken());
                                map.put("type","2");
                                new AdvertiseRemote().cancelLike(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult result) {
                                        if(result.suc){
                                            comment.islike = "0";
                                            // likenum is stored as a string, so it is parsed and
                                            // rebuilt. For example, "5" becomes "4" after a
                                            // successful unlike.
                                            comment.likenum = "" + (Integer.parseInt(comment.likenum) - 1);
                                            // Adds 1 to the position because the header view takes
                                            // adapter position 0. For example, the first comment,
                                            // at data position 0, is redrawn at adapter position
                                            // 1.
                                            adapter.notifyItemChanged(position + 1, comment);
                                        }else {
                                            // When result.isLogin() returns true, the login screen
                                            // opens instead of a failure message being shown.
                                            if (result.isLogin()) openLogin();
                                            else shortErrMsg("取消失败");
                                        }
                                        return false;
                                    }
                                });
                            }else {
                                Map<String,String> map = new HashMap<>();
                                map.put("lId",comment.id+"");
                                map.put("token",ContextUtil.getToken());
                                map.put("type","2");
                                new AdvertiseRemote().addLike(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult result) {
                                        if(result.suc){
                                            comment.islike = "1";
                                            comment.likenum = "" + (Integer.parseInt(comment.likenum) + 1);
                                            adapter.notifyItemChanged(position + 1, comment);
                                        }else {
                                            if (result.isLogin()) openLogin();
                                            else shortErrMsg("点赞失败");
                                        }
                                        return false;
                                    }
                                });
                            }
                        }else openLogin();
                        break;
                    // Only the poster of the comment sees this button, because convert shows it
                    // only for the signed-in user's own comments. The request deletes by comment
                    // id as cid and drops the row locally only on success.
                    case R.id.del:
                        LoadingDialog.show(getContext());
                        Map<String,String> map = new HashMap<>();
                        map.put("token",ContextUtil.getToken());
                        map.put("cid",comment.id+"");
                        new AdvertiseRemote().deleComment(map, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult result) {
                                LoadingDialog.cancle();
                                if(result.suc){
                                    adapter.remove(position);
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
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
        // Opens a private message screen with the poster. The MessageList is built by hand from
        // the advertisement's name, avatar and user id, and that user id is used as both toid and
        // id.
        contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogin()){
                    Intent intent = new Intent(getContext(),UserMessageDetailActivity.class);
                    MessageList list = new MessageList();
                    list.setTname(advertise.getUsername());
                    list.setThead(advertise.userhead);
                    list.toid = advertise.userid;
                    list.id = advertise.userid;
                    intent.putExtra("data",list);
                    startActivity(intent);
                }else openLogin();
            }
        });
        comment.setOnClickListener(commentListener);
    }

    // Reporting reuses the like endpoints with type "1"
    private void report(){
        // When the user is not logged in, nothing happens.
        if(isLogin()){
            Map<String,String> map = new HashMap<>();
            map.put("token",ContextUtil.getToken());
            map.put("lId",advertise.id+"");
            map.put("type","1");
            // isreport is the string "1" when this user has already reported the post. Tapping
            // again then withdraws the report, and otherwise it files one.
            if(advertise.isreport.equals("1")){
                new AdvertiseRemote().cancelLike(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult result) {
                        // isLife guards the callback, so no views are touched when it returns
                        // false, for example after the screen has gone.
                        if(isLife()){
                            if(result.suc){
                                // The report count is a string. For example, "3" becomes "2" when
                                // a withdrawal succeeds, and setReport then redraws both labels
                                // with the new number.
                                advertise.report = (Integer.parseInt(advertise.report)-1)+"";
                                advertise.isreport = "0";
                                setReport();
                            }
                            else {
                                shortErrMsg("举报失败");
                            }
                        }
                        return false;
                    }
                });
            }else {
                new AdvertiseRemote().addLike(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult result) {
                        if(isLife()){
                            if(result.suc){
                                advertise.report = (Integer.parseInt(advertise.report)+1)+"";
                                advertise.isreport = "1";
                                setReport();
                            }
                            else {
                                shortErrMsg("取消失败");
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    private void setReport(){
        // On the poster's own advertisement, the contact and comment buttons in the header are
        // hidden. Both report labels become delete buttons, and their click listeners are replaced
        // with del().
        if(isSelf(advertise.userid)){
            contract.setVisibility(View.INVISIBLE);
            comment.setVisibility(View.INVISIBLE);
            report.setText(R.string.del);
            buttomReport.setText(R.string.del);
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    del();
                }
            });
            buttomReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    del();
                }
            });
        }else {
            // For anyone else, both labels show the report count. They use one colour when this
            // user has reported the post and a grey one when not.
            if(advertise.isreport.equals("1")){

                report.setTextColor(getResources().getColor(R.color.dd0213));
                buttomReport.setTextColor(getResources().getColor(R.color.dd0213));
            }else {
                report.setTextColor(getResources().getColor(R.color.c787878));
                buttomReport.setTextColor(getResources().getColor(R.color.c787878));
            }
            report.setText("不良举报(" + advertise.report + ")");
            buttomReport.setText("举报(" + advertise.report + ")");
        }
    }

    private void del(){
        // Asks for confirmation first. Only the right button deletes the post, and the dialog
        // closes whichever button is pressed.
        MessageDialog messageDialog = new MessageDialog.Buider().setMessage("是否确定删除该条内容，删除后不可恢复?").setTitle("提示").build(getContext());
        messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int type) {
                if (type == MessageDialog.right) {
                    Map<String,String> map = new HashMap<>();
                    map.put("token",ContextUtil.getToken());
                    map.put("id",advertise.id+"");
                    showLoadingDialog();
                    new AdvertiseRemote().deleLife(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            if(result.suc){
                                // RESULT_OK tells the activity that started this screen that the
                                // advertisement was deleted.
                                setResult(RESULT_OK);
                                shortMsg("删除成功");
                                finish();
                            }else {
                                shortMsg("删除失败");
                            }
                            closeLoadingDialog();
                            return false;
                        }
                    });
                }
                messageDialog.cancel();
            }
        });
        messageDialog.show();
    }

    /**
     * Posts the comment text held in commentStr against this advertisement. On success the draft
     * is cleared and autoRefresh is started, which runs the refresh listener and reloads the post
     * and the first comment page.
     */
    private void addComment(){
        Map<String,String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("lId",advertise.id+"");
        map.put("commentInfo",commentStr);
        new AdvertiseRemote().relComment(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if(result.suc){
                    commentStr = "";
                    hideKeyboard();
                    refreshLayout.autoRefresh();
                }else if(result.code.equals(JsonResult.noLogin)){
                    shortMsg("登录过期,请重新登录");
                    openLogin();
                }else {
                    shortMsg("评论失败");
                }
                return false;
            }
        });
    }


    /**
     * Chooses the profile screen for a user id. An empty isAuthen or the value "2" opens the
     * ordinary user page, and any other value opens the official account page.
     */
    private void other(String isAuthen,long userid) {
        Intent intent = new Intent();
        intent.putExtra("userid", userid + "");
        if (TextUtils.isEmpty(isAuthen) || isAuthen.equals("2")) {
            intent.setClass(getContext(), OthersUserActivity.class);
        } else {
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Assigned in onCreate before anything loads an image.
     */
    private RequestManager glide;

    private void setData(){
        // A null advertisement happens when the intent had no "data" extra or the fetched result
        // could not be parsed. The screen then shows an error and closes.
        if(advertise == null){
            shortErrMsg("显示错误");
            finish();
        }else {
            getComment("0");
            // The avatar is requested at 44dp square and clipped to a circle. When there is no
            // avatar URL, the default user drawable is loaded with the same options, so both cases
            // look alike.
            int size = Tools.dip2px(44);
            if(!TextUtils.isEmpty(advertise.userhead)){
                glide.load(advertise.userhead).apply(new RequestOptions().override(size, size).placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
            }else glide.load(R.drawable.my_icon_user).apply(new RequestOptions().override(size, size).placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
            if(Tools.isAuthen(advertise.isAuthen)){
                vip.setVisibility(View.VISIBLE);
            }else vip.setVisibility(View.GONE);
            time.setText(advertise.createtime);
            content.setText(advertise.getContent());
            name.setText(advertise.getUsername());
            title.setText(advertise.title);
            // Each company field shows a fixed placeholder text when it is empty, so the label
            // never appears without a value.
            if(TextUtils.isEmpty(advertise.caddr)) address.setText("公司地址：暂无");
            else address.setText("公司地址：" + advertise.caddr);
            if(TextUtils.isEmpty(advertise.cname)) peo.setText("公司联系人：暂无");
            else peo.setText("公司联系人：" + advertise.cname);
            if(TextUtils.isEmpty(advertise.cphone)) phone.setText("公司联系电话：暂无");
            else phone.setText("公司联系电话：" + advertise.cphone);
            // setReport is called here, after advertise is set, because it relies on the poster's
            // id and the report state.
            setReport();
            String[] imgs = null;
            // urls holds semicolon-separated thumbnail URLs. For example, "a;b;c" gives three
            // images and the grid layout, two give the side-by-side layout, and one gives the
            // single picture. With no URLs, none of the picture layouts is changed.
            if(!TextUtils.isEmpty(advertise.urls)){
                imgs = advertise.urls.split(";");
            }
            if(imgs != null&& imgs.length >= 1){
                // All three picture layouts share this width: the screen width minus 40dp.
                int vailableWidth = Tools.getWidth() - Tools.dip2px(40);
                if(imgs.length == 1){
                    setOnePic(vailableWidth,imgs,advertise.orimap);
                }else if(imgs.length == 2){
                    setTwoPic(vailableWidth,imgs,advertise.orimap);
                }else setMorePic(vailableWidth, imgs,advertise.orimap);
            }

        }
    }

    /**
     * Requests 20 comments starting after the comment id given in start. "0" means the first page.
     */
    private void getComment(String start) {
        Map<String,String> map = new HashMap<String,String>();
        map.put("start",start);
        map.put("count","20");
        map.put("token",ContextUtil.getToken());
        map.put("lid",advertise.id+"");
        new AdvertiseRemote().findComment(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                List<Comment> list = null;
                if(result.suc){
                    Gson gson = new Gson();
                    list = gson.fromJson(gson.toJson(result.result),new TypeToken<List<Comment>>(){}.getType());
                }
                // The request is treated as a first page only when start is exactly "0". That
                // reply replaces the list, with an empty text when there are no comments, and any
                // other reply is appended. On failure, list stays null and is passed on as it is.
                if(start.equals("0")){
                    setRefresh(list,refreshLayout,adapter,"暂无评论");
                }else {
                    setMore(list,refreshLayout,adapter);
                }
                return false;
            }
        });
    }

    /**
     * Opens the comment input dialog from either comment button. When closecon is "1", it shows a
     * notice that the post cannot be commented on instead.
     */
    View.OnClickListener commentListener = new View.OnClickListener() {
        InputTextDialog inputTextDialog;

        @Override
        public void onClick(View v) {
            if(!TextUtils.isEmpty(advertise.closecon) && advertise.closecon.equals("1")){
                new MessageDialog.Buider().setMessage("本条内容暂不能评论！").setOneBtnStr("确定").build(getContext()).show();
            }else {
                if(isLogin()){
                    // The dialog opens with the saved draft in commentStr. Sending stores the text
                    // and posts it. Cancelling also stores the text, so the draft is still there
                    // next time.
                    inputTextDialog = new InputTextDialog("输入评论", commentStr, new InputTextDialog.InputListener() {
                        @Override
                        public void sendComment(String str) {
                            commentStr = str;
                            addComment();
                            inputTextDialog.dismiss();
                            hideKeyboard();
                        }

                        @Override
                        public void onCancle(String str) {
                            commentStr = str;
                        }
                    });
                    inputTextDialog.show(getFragmentManager(), "comment");
                }else {
                    openLogin();
                }
            }
        }
    };

    /**
     * Draft comment text kept between dialog openings. addComment clears it only after a
     * successful post.
     */
    private String commentStr = "";


    /**
     * Binds one comment row. The like, dislike, avatar and delete children are registered for
     * clicks, and those clicks go to the child click listener set in setEvent.
     */
    public class Myadapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

        public Myadapter() {
            super(R.layout.comment_row, new ArrayList<Comment>());
        }

        @Override
        protected void convert(BaseViewHolder helper, Comment item) {
            helper.addOnClickListener(R.id.likeView);
            helper.addOnClickListener(R.id.dislikeView);
            // commentinfo is passed through Tools.unicode2String before it is shown.
            helper.setText(R.id.content, Tools.unicode2String(item.commentinfo));
            helper.setText(R.id.name, item.getUsername());
            helper.setText(R.id.likeNums, item.likenum);
            helper.setText(R.id.dislikeNums, item.hatenum);
            ImageView icon = helper.getView(R.id.head);
            helper.addOnClickListener(R.id.head);
            helper.addOnClickListener(R.id.del);
            // The delete button is shown only when a user is signed in and that user's id equals
            // the comment's userid.
            if(ContextUtil.getSignedInUser() != null && ContextUtil.getSignedInUser().id == item.userid){
                helper.setVisible(R.id.del,true);
            }else {
                helper.setVisible(R.id.del,false);
            }
            helper.setText(R.id.date, item.createtime);
            RequestBuilder<Drawable> drawableRequestBuilder;
            if (TextUtils.isEmpty(item.userhead))
                drawableRequestBuilder = glide.load(R.drawable.my_icon_user);
            else
                drawableRequestBuilder = glide.load(item.userhead);
            if(Tools.isAuthen(item.isAuthen)){
                helper.setVisible(R.id.vip,true);
            }else helper.setVisible(R.id.vip,false);

            // The dislike area is registered for clicks above but is always hidden here.
            helper.setVisible(R.id.dislikeView,false);
            drawableRequestBuilder.apply(new RequestOptions().override(Tools.dip2px(44)).transform(new GlideCircleTransform())).into(icon);
            // The like icon follows islike, which the like handler flips before it redraws this
            // row.
            if(item.islike.equals("1"))helper.setImageResource(R.id.likeIcon,R.drawable.home_icon_like_selected);
            else helper.setImageResource(R.id.likeIcon,R.drawable.home_icon_like_default);
        }
    }


    /**
     * Lays out three or more pictures as a three-column grid in the flexbox. Child views are
     * rebuilt each time, so calling it again does not stack images.
     */
    public void setMorePic(int vailableWidth, final String[] imgs, final String oriImgs) {
        doublePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.GONE);
        morePicView.setVisibility(View.VISIBLE);
        morePicView.removeAllViews();
        // Each cell is one third of the width after 10dp is taken off for gaps. For example, at
        // 2px per dp with 1000px available: (1000 - 20) / 3 = 326 wide and 326 * 0.74 = 241 high.
        int width = (vailableWidth - Tools.dip2px(10)) / 3;
        int height = (int) (width * 0.74);
        for (int i = 0; i < imgs.length; i++) {
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(width, height);
            ImageView imageView = new ImageView(this);
            // Every third picture gets no right margin. The two 4dp gaps in a row then fit inside
            // the 10dp taken off above, so three cells stay on one line.
            if ((i + 1) % 3 == 0) {
                params.setMargins(0, Tools.dip2px(4), 0, 0);
            } else {
                params.setMargins(0, Tools.dip2px(4), Tools.dip2px(4), 0);
            }
            imageView.setLayoutParams(params);
            // The index is copied to a final local so the click listener opens the viewer on this
            // picture.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoView(imgs,oriImgs, v, finalI);
                }
            });
            glide.load(imgs[i]).apply(new RequestOptions().override(width, height).centerCrop()).into(imageView);
            morePicView.addView(imageView);
        }
    }


    /**
     * Shows exactly the first two thumbnails side by side, each half the width after a 4dp gap.
     * For example, at 2px per dp with 1000px available: (1000 - 8) / 2 = 496 wide and 496 * 0.67 =
     * 332 high.
     */
    public void setTwoPic(int vailableWidth,  final String[] imgs, final String oriImgs) {
        doublePicView.setVisibility(View.VISIBLE);
        morePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.GONE);
        int width = (vailableWidth - Tools.dip2px(4)) / 2;
        int height = (int) (width * 0.67);
        // These image views live in the header layout and are reused, so only their size, click
        // target and image are set here.
        ImageView imageView1 = (ImageView) header.findViewById(R.id.doublePic1);
        ImageView imageView2 = (ImageView) header.findViewById(R.id.doublePic2);
        imageView2.setOnClickListener(v -> openPhotoView(imgs, oriImgs, v, 1));
        imageView1.setOnClickListener(v -> openPhotoView(imgs, oriImgs, v, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        imageView1.setLayoutParams(params);
        imageView2.setLayoutParams(params);
        RequestOptions options = new RequestOptions().centerCrop().override(width, height);
        glide.load(imgs[0]).apply(options).into(imageView1);
        glide.load(imgs[1]).apply(options).into(imageView2);
    }

    /**
     * Shows a single picture at the full available width.
     */
    public void setOnePic(int vailableWidth, final String[] imgs, final String oriImgs) {
        doublePicView.setVisibility(View.GONE);
        morePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.VISIBLE);
        int width = vailableWidth;
        // width / 67 is integer division and happens before the multiply. For example, a width of
        // 1000 gives 14 * 40 = 560.
        int height = (int) ((width / 67) * 40);
        ImageView imageView1 = header.findViewById(R.id.singlePic);
        imageView1.setOnClickListener(v -> openPhotoView(imgs,oriImgs, v, 0));
        imageView1.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        glide.load(imgs[0]).apply(new RequestOptions().centerCrop().override(width, height).error(R.drawable.my_icon_user)).into(imageView1);
    }


    /**
     * Opens the full-screen viewer with the thumbnail array and the originals split from their
     * semicolon-separated string. It also passes the tapped index and animates from the tapped
     * view as the shared element "photoView". When there are no originals, nothing opens.
     */
    private void openPhotoView(String[] imgs, String oriImgs, View v, int finalI) {
        if(TextUtils.isEmpty(oriImgs)||imgs == null)return;
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("miniimgs", imgs);
        intent.putExtra("imgs", oriImgs.split(";"));
        intent.putExtra("selected", finalI);
        ActivityCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, "photoView").toBundle());
    }

    private void openPhotoView(String imgs, String[] oriImgs, View v, int finalI) {
        if(TextUtils.isEmpty(imgs)||oriImgs == null)return;
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("miniimgs", imgs.split(";"));
        intent.putExtra("imgs", oriImgs);
        intent.putExtra("selected", finalI);
        startActivity(intent);
    }

    private void initView() {
        // The header is inflated with no parent and then installed as the adapter's header. Its
        // children are therefore looked up through header, not through the activity.
        header = getLayoutInflater().inflate(R.layout.advertis_detail_header, null, false);
        head = header.findViewById(R.id.head);
        vip = header.findViewById(R.id.vip);
        name = header.findViewById(R.id.name);
        time = header.findViewById(R.id.time);
        contract = header.findViewById(R.id.contract);
        comment = header.findViewById(R.id.comment);
        report = header.findViewById(R.id.report);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        adapter = new Myadapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setHeaderView(header);
        // With this flag the header stays visible when the adapter shows its empty view, so the
        // advertisement is still shown when there are no comments.
        adapter.setHeaderAndEmpty(true);
        // The bottom bar views, including commentText, reportView and buttomReport, belong to the
        // activity layout, not to the header.
        commentText = findViewById(R.id.commentText);
        reportView = findViewById(R.id.reportView);
        normalView = findViewById(R.id.normalView);
        commentView = findViewById(R.id.commentView);

        content = header.findViewById(R.id.content);
        singlePicView = header.findViewById(R.id.singlePicView);
        doublePicView = header.findViewById(R.id.doublePicView);
        morePicView = header.findViewById(R.id.morePicView);
        picView = header.findViewById(R.id.picView);
        buttomReport = findViewById(R.id.buttomReport);

        title = header.findViewById(R.id.title);
        address = header.findViewById(R.id.address);
        peo = header.findViewById(R.id.peo);
        phone = header.findViewById(R.id.phone);
    }
}
