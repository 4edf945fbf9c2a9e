/*
 * Shows one post's detail screen: a header view with the author, the text, HTML or video, and a
 * list below it. The list puts built rows (one per image, an action bar and a likers strip) ahead
 * of paged comments. The post arrives either whole in the intent (dataType CONTENTTYPE) or as an
 * id only, in which case the presenter fetches it and getContentSuccess runs the same
 * init-then-setData path. The presenter answers through the ContentContract.View callbacks, which
 * change fields of the shared listItem and make the adapter rebind. Comment like, hate and delete
 * and gifting call ContentRemote directly. setHead must inflate headView before initView looks up
 * views in it, and both must run before setData writes into those views.
 */
package com.calrefen.ci101.home.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.MainActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.MyImgWebViewClient;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.bean.home.Img;
import com.calrefen.ci101.home.bean.home.Like;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.presenter.ContentDetailPresenter;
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

public class ContentDetailActivity extends BaseActivity implements ContentContract.View {

    /**
     * Created in onCreate before either start path; every post-level request (load, comments,
     * like, follow, view count) goes through it, and onDestroy unsubscribes it.
     */
    private ContentContract.Presenter presenter;

    private TextView commentText;
    private SmartRefreshLayout refreshLayout;
    private ImageView topHead;
    private TextView topName;
    private Button topStart;
    private ImageView head;
    private TextView name;
    private Button start;
    private Button sendMeassge;
    private RelativeLayout videoView;
    private VideoPlayer videoplayer;

    private RecyclerView imgRecycleView;
    private RecyclerView recyclerView;
    /**
     * Recreated on every init call, so each successful content load gets a fresh adapter with
     * headView as its header.
     */
    private Myadapter adapter;
    private List<Integer> heights;
    private LinearLayout reportView;
    private RequestManager glide;
    private TextView failView;
    private TextView topTitle;

    /**
     * Values of the "dataType" intent extra: CONTENTTYPE means the whole ListItem is in the "data"
     * extra, IDTYPE means only an "id" long extra is sent and the post is fetched.
     */
    public static int CONTENTTYPE = 1;
    public static int IDTYPE = 2;

    private LinearLayout headView;
    /**
     * Draft text of the comment being typed; kept when the input dialog is cancelled so reopening
     * restores it, and cleared in addComentSuccess.
     */
    private String comment = "";
    private TextView topLikeNums;
    private TextView time;
    private ImageView vip;
    private FlexboxLayout flexbox;
    private LinearLayout more;

    /**
     * The post being shown; click handlers and adapter rows read its count and flag strings
     * ("0"/"1") and callbacks change them in place before rebinding.
     */
    private ListItem listItem;
    /**
     * Passed through unchanged to the presenter's comment, like and follow calls; only set on the
     * intent path.
     */
    private String type;
    private String labelName;
    /**
     * Read once from the intent in onCreate and decides whether the post is taken from the intent
     * or fetched by id.
     */
    private int dataType = CONTENTTYPE;
    /**
     * Cached likers for the type-4 row; null means the next bind of that row fetches them again,
     * which is why like and unlike reset it.
     */
    private List<Like> likelist;
    private LinearLayout likePeo;
    private LinearLayout doublePicView;
    private FlexboxLayout morePicView;
    private LinearLayout singlePicView;
    private ImageView like;
    private TextView rewardText;
    private TextView likeNums;
    private TextView commentNums;
    private TextView sharenum;
    private ImageView shareIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);
        setStatus();
        failView = findViewById(R.id.failView);
        // A missing extra counts as CONTENTTYPE, so a caller that sends only "data" takes the
        // first path.
        dataType = getIntent().getIntExtra("dataType", CONTENTTYPE);
        presenter = new ContentPresenter(this);
        glide = Glide.with(this);
        if (dataType == CONTENTTYPE) {
            type = getIntent().getStringExtra("type");
            labelName = getIntent().getStringExtra("labelName");
            // This path needs a ListItem in the "data" extra; the label name from the intent
            // overwrites whatever the item carried.
            listItem = (ListItem) getIntent().getSerializableExtra("data");
            listItem.labelname = labelName;
            // Views are built and filled right away because all the data is already here.
            init();
            setData();
        } else {
            // Only the id is known here, so init and setData wait until the presenter calls
            // getContentSuccess or getFail.
            listItem = new ListItem();
            // A missing "id" extra gives 0, which is then sent as the post id.
            listItem.id = getIntent().getLongExtra("id", 0);
            presenter.getContent(listItem.id);
        }
        // Runs on both paths with the id known at this point, so the view is recorded even before
        // a fetched post arrives.
        presenter.addView("" + listItem.id, "1");
    }

    private void init() {
        // Order matters: initView looks up views inside headView, setEvent attaches listeners to
        // those views, and only then is the first comment page asked for.
        setHead();
        initView();
        setEvent();

        // "0" asks for the first comment page; later pages pass the id of the last loaded row as
        // the cursor.
        getData("0");
    }

    private void setEvent() {
        // The header must be added before the adapter is set on the RecyclerView so adapter
        // position 0 is always the header.
        adapter = new Myadapter();
        adapter.addHeaderView(headView);
        findViewById(R.id.actionbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        commentText.setOnClickListener(new View.OnClickListener() {

            // Kept on the listener so sendComment can dismiss the same dialog it belongs to.
            InputTextDialog inputTextDialog;

            @Override
            public void onClick(View v) {
                // A closecon of "1" blocks commenting; an empty or other value allows it.
                if (!TextUtils.isEmpty(listItem.closecon) && listItem.closecon.equals("1")) {
                    new MessageDialog.Buider().setMessage("本条内容暂不能评论！").setOneBtnStr("确定").build(getContext()).show();
                } else {
                    if (presenter.hasToken()) {
                        // The dialog opens prefilled with the saved draft; a send stores the text
                        // as the new draft and posts it, and the result comes back through
                        // addComentSuccess.
                        inputTextDialog = new InputTextDialog("输入评论", comment, new InputTextDialog.InputListener() {
                            @Override
                            public void sendComment(String content) {
                                comment = content;
                                presenter.addComment("" + listItem.id, content, type);
                                inputTextDialog.dismiss();
                                hideKeyboard();
                            }

                            @Override
                            public void onCancle(String content) {
                                comment = content;
                            }
                        });
                        inputTextDialog.show(getFragmentManager(), "comment");
                    } else {
                        openLogin();
                    }
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // position counts data rows only, without the header; every notifyItemChanged
                // below adds 1 for the header, so data index 5 is adapter position 6.
                final Comment item = (Comment) adapter.getItem(position);
                // Item type 0 is a real comment; the other types are the built rows added in
                // setRefresh and are handled in the else branch.
                if (item.getItemType() == 0) {
                    switch (view.getId()) {
                        case R.id.likeView:
                            if (presenter.hasToken()) {
                                // islike "1" means the current user already liked this comment, so
                                // the tap cancels the like; otherwise it adds one.
                                if (item.islike.equals("1")) {
                                    ContentDetailPresenter contentDetailPresenter = new ContentDetailPresenter();
                                    contentDetailPresenter.commentCalLike("" + item.id, new ContentDetailPresenter.CalComLike() {
                                        @Override
                                        public void comCalLikeSucc() {
                                            item.islike = "0";
                                            // likenum is a numeric string; it is changed locally
                                            // by one after the server confirms, with no reload,
                                            // e.g. "12" becomes "11".
                                            item.likenum = "" + (Integer.parseInt(item.likenum) - 1);
                                            ContentDetailActivity.this.adapter.notifyItemChanged(position + 1, item);
                                        }

                                        @Override
                                        public void comCalLikeFail() {
                                            shortErrMsg("取消失败");
                                        }

                                        @Override
                                        public void openLogin() {
                                            ContentDetailActivity.this.openLogin();
                                        }
                                    });
                                } else {
                                    ContentDetailPresenter contentDetailPresenter = new ContentDetailPresenter();
                                    contentDetailPresenter.commentLike("" + item.id, new ContentDetailPresenter.AddComLike() {
                                        @Override
                                        public void comAddLikeSucc() {
                                            item.islike = "1";
                                            item.likenum = "" + (Integer.parseInt(item.likenum) + 1);
                                            ContentDetailActivity.this.adapter.notifyItemChanged(position + 1, item);

                                        }

                                        @Override
                                        public void comAddLikeFail() {
                                            shortErrMsg("点赞失败");
                                        }

                                        @Override
                                        public void openLogin() {
                                            ContentDetailActivity.this.openLogin();
                                        }
                                    });
                                }
                            } else {
                                openLogin();
                            }
                            break;
                        case R.id.dislikeView:
                            // Hate requests need no token check first; a failed response that
                            // reports a login problem opens the login screen instead.
                            Map<String, String> map = new HashMap<>();
                            map.put("token", new SharedPreferencesUtil().getToken());
                            map.put("conmentId", "" + item.id);
                            map.put("type", "" + 1);
                            if (item.ishate.equals("1")) {
                                new ContentRemote().cancelHate(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        if (jsonResult.suc) {
                                            item.ishate = "0";
                                            item.hatenum = "" + (Integer.parseInt(item.hatenum) - 1);
                                            // Here adapter is the listener's parameter, the same
                                            // adapter this activity set up, so the header offset
                                            // of 1 still applies.
                                            adapter.notifyItemChanged(position + 1, item);
                                        } else {
                                            if (jsonResult.isLogin()) {
                                                openLogin();
                                            } else {
                                                shortErrMsg("取消失败");
                                            }
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                new ContentRemote().addhate(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        if (jsonResult.suc) {
                                            item.ishate = "1";
                                            item.hatenum = "" + (Integer.parseInt(item.hatenum) + 1);
                                            adapter.notifyItemChanged(position + 1, item);
                                        } else {
                                            if (jsonResult.isLogin()) {
                                                openLogin();
                                            } else {
                                                shortErrMsg("添加失败");
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }
                            break;
                        case R.id.del:
                            // The loading dialog is closed in the callback on both success and
                            // failure.
                            LoadingDialog.show(getContext());
                            Map<String, String> delcomment = new HashMap<>();
                            delcomment.put("token", ContextUtil.getToken());
                            delcomment.put("cid", "" + item.id);
                            new ContentRemote().delComment(delcomment, new MyObserver() {
                                @Override
                                public boolean onPost(JsonResult jsonResult) {
                                    LoadingDialog.cancle();
                                    if (jsonResult.suc) {
                                        // remove uses the data index; comnum is then lowered by
                                        // one, an empty comnum counting as 0, and the full rebind
                                        // refreshes the count shown in the action row.
                                        adapter.remove(position);
                                        listItem.comnum = ((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) - 1) + "";
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        shortErrMsg("删除失败");
                                    }
                                    return false;
                                }
                            });
                            break;
                        case R.id.head:
                            other(item.isAuthen, item.userid);
                            break;
                    }
                } else {
                    // The action row and image rows act on the post itself; like results return
                    // through addLikeSuccess or cancelLikeSuccess.
                    if (view.getId() == R.id.like_view) {
                        if (listItem.islike.equals("1")) {
                            presenter.cancelLike(listItem, type, "1");
                        } else {
                            presenter.addLike(listItem, type, "1");
                        }
                    } else if (view.getId() == R.id.reward) {
                        Intent intent = new Intent(getContext(), RewardActivity.class);
                        intent.putExtra("data", listItem);
                        startActivity(intent);
                    } else if (view.getId() == R.id.share_view) {
                        // Posts without a gtype are shared; posts with a gift type toggle a gift
                        // through setFortune instead.
                        if (TextUtils.isEmpty(listItem.gtype)) {
                            // Starts with one empty entry so imgs[0] always exists; video posts
                            // (type "2") share the cover, others the first of the ";"-separated
                            // urls.
                            String[] imgs = {""};
                            if (listItem.type.equals("2")) {
                                imgs = new String[]{listItem.coverurl};
                            } else if (!TextUtils.isEmpty(listItem.urls)) {
                                imgs = listItem.urls.split(";");
                            }
                            String urlString = "http://www.app.example/ylb/fstore/ylbShare/zf?type=1&ylb=" + listItem.id;
                            new ShareDialog(getContext(), listItem.getContent(), listItem.getContent(), imgs[0], urlString, listItem.id).showDialog();
                        } else {
                            setFortune();
                        }
                    } else if (view.getId() == R.id.more) {
                        Intent intent = new Intent(getContext(), ImgShowLikePeosActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("id", listItem.id);
                        startActivity(intent);
                    } else if (view.getId() == R.id.img) {
                        // Image rows are placed at the front of the data in setRefresh, so the
                        // data position equals the image index, e.g. the second image row opens
                        // the viewer at index 1.
                        openPhotoView(listItem.img, listItem.orimap.split(";"), view, position);
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Pull-to-refresh reloads the post (which runs getContentSuccess again) and the first
            // comment page.
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                presenter.getContent(listItem.id);
                getData("0");
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The cursor is the id of the last row in the adapter data; with no data, no
                // request is made.
                List<Comment> data = adapter.getData();
                if (data != null && data.size() > 0) {
                    getData(data.get(data.size() - 1).id + "");
                }
            }
        });
        topStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isfans "0" means the user does not follow the author yet; both follow buttons
                // toggle the same way and setStart repaints them after the callback.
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

        // On one's own post the follow button is hidden and the message button becomes a delete
        // button behind a confirm dialog.
        if (isSelf(listItem.userid)) {
            start.setVisibility(View.GONE);
            sendMeassge.setText("删除");
            sendMeassge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog build = new MessageDialog.Buider()
                            .setMessage("是否确定删除该条内容，删除后不可恢复?").build(getContext());
                    build.setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int btnPitch) {
                            // Only the dialog's right button deletes; the dialog is cancelled
                            // whichever button was pressed.
                            if (btnPitch == MessageDialog.right) {
                                LoadingDialog.show(getContext());
                                Map<String, String> map = new HashMap<>(8);
                                map.put("id", listItem.id + "");
                                map.put("token", ContextUtil.getToken());
                                new ContentRemote().delShare(map, new MyObserver() {
                                    @Override
                                    public boolean onPost(JsonResult jsonResult) {
                                        LoadingDialog.cancle();
                                        if (jsonResult.suc) {
                                            shortMsg("删除成功");
                                            // RESULT_OK tells the calling screen that the post was
                                            // deleted before this screen closes.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            shortErrMsg("删除失败");
                                        }
                                        return false;
                                    }
                                });
                            }
                            build.cancel();
                        }
                    });
                    build.show();
                }
            });
        } else {
            sendMeassge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a chat needs a token; the MessageList is built from the author so
                    // the chat screen shows their name and head and uses their userid as both toid
                    // and id.
                    if (presenter.hasToken()) {
                        Intent intent = new Intent(ContentDetailActivity.this, UserMessageDetailActivity.class);
                        MessageList messageList = new MessageList();
                        messageList.setTname(listItem.getUsername());
                        messageList.setThead(listItem.userhead);
                        messageList.toid = listItem.userid;
                        messageList.id = listItem.userid;
                        intent.putExtra("data", messageList);
                        startActivity(intent);
                    } else {
                        openLogin();
                    }
                }
            });
        }

        // Top-bar copy of the header's message button, but it always opens the chat, even on one's
        // own post.
        findViewById(R.id.topSendMeassge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.hasToken()) {
                    Intent intent = new Intent(ContentDetailActivity.this, UserMessageDetailActivity.class);
                    MessageList messageList = new MessageList();
                    messageList.setTname(listItem.getUsername());
                    messageList.setThead(listItem.userhead);
                    messageList.toid = listItem.userid;
                    messageList.id = listItem.userid;
                    intent.putExtra("data", messageList);
                    startActivity(intent);
                } else {
                    openLogin();
                }
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContentDetailActivity.this, ReportActivity.class);
                intent.putExtra("id", listItem.id);
                startActivity(intent);
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                other(listItem.isAuthen, listItem.userid);
            }
        });

    }

    /**
     * An empty isAuthen or "2" opens the ordinary profile screen; any other value opens the
     * official profile screen. The userid is passed as a string.
     */
    private void other(String isAuthen, long userid) {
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
     * Uses the cached likers when present; otherwise asks the server for at most 7 likers of this
     * post.
     */
    private void findLimit(final BaseViewHolder helper) {
        if (likelist != null) {
            setLikePeo(likelist, helper);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("shareId", "" + listItem.id);
            map.put("type", "1");
            map.put("count", "7");
            ((FlexboxLayout) helper.getView(R.id.flexbox2)).removeAllViews();
            new ContentRemote().findLimit(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if (jsonResult.suc) {
                        Gson gson = new Gson();
                        // result comes back as a generic object, so it is turned back into JSON
                        // and parsed again as List<Like>.
                        likelist = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<Like>>() {
                        }.getType());
                        setLikePeo(likelist, helper);
                    } else {
                        // A failed request passes null, which hides the likers row.
                        setLikePeo(null, helper);
                    }
                    return false;
                }
            });
        }
    }

    private void setLikePeo(final List<Like> likelist, final BaseViewHolder helper) {
        FlexboxLayout flexbox2 = (FlexboxLayout) helper.getView(R.id.flexbox2);
        // A strip that already has avatars is left alone, so rebinding this row does not add the
        // avatars again.
        if (flexbox2.getChildCount() > 0) {
            return;
        }
        View view = helper.getView(R.id.likePeo);
        // No likers hides the whole row and adds no slots.
        if (likelist == null || likelist.size() == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        int dip2px = Tools.dip2px(30);
        // Always 7 slots of 30dp; slots past the list size are INVISIBLE so they keep their space,
        // e.g. 3 likers give 3 avatars and 4 empty slots.
        for (int i = 0; i < 7; i++) {
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(dip2px, dip2px);
            final ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(layoutParams);
            if (i >= likelist.size()) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Like like = likelist.get(finalI);
                        intent.putExtra("userid", like.userid + "");
                        // Same profile choice as other(): empty or "2" isAuthen is an ordinary
                        // user.
                        if (TextUtils.isEmpty(like.isAuthen) || like.isAuthen.equals("2")) {
                            intent.setClass(getContext(), OthersUserActivity.class);
                        } else {
                            intent.setClass(getContext(), OfficialInforActivity.class);
                        }
                        startActivity(intent);
                    }
                });
                glide.load(likelist.get(i).userhead).apply(new RequestOptions().override(dip2px, dip2px).transform(new GlideCircleTransform()).error(R.drawable.my_icon_user)).into(imageView);
            }
            flexbox2.addView(imageView);
        }
    }

    public void setHead() {
        // Type "3" posts are HTML and use the web-view header; every other type uses the
        // image/video header. listItem.type must not be null here.
        if (listItem.type.equals("3")) {
            headView = (LinearLayout) getLayoutInflater().inflate(R.layout.content_detail_head_html_reward, null);
        } else {
            headView = (LinearLayout) getLayoutInflater().inflate(R.layout.content_detail_head_bigimg, null);
        }
    }

    private void setFortune() {
        // Gifting needs a token; without one the login screen opens and no request is made.
        if (TextUtils.isEmpty(ContextUtil.getToken())) {
            openLogin();
            return;
        }
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("sId", "" + listItem.id);
        map.put("token", ContextUtil.getToken());
        // isgift "0" means no gift from this user yet, so the tap sends one; otherwise it takes
        // the gift back. giftnum moves by one on success.
        if (listItem.isgift.equals("0")) {
            new ContentRemote().gift(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if (jsonResult.suc) {
                        listItem.giftnum = (Integer.parseInt(listItem.giftnum) + 1) + "";
                        listItem.isgift = "1";
                        // A full rebind is needed because the action row reads giftnum and isgift
                        // straight from listItem.
                        adapter.notifyDataSetChanged();
                    } else {
                        shortErrMsg("请稍候重试");
                    }
                    // Closed after success and failure alike, so the loading dialog never stays
                    // open after a response.
                    closeLoadingDialog();
                    return false;
                }
            });
        } else {
            new ContentRemote().cancelGift(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if (jsonResult.suc) {
                        listItem.giftnum = (Integer.parseInt(listItem.giftnum) - 1) + "";
                        listItem.isgift = "0";
                        adapter.notifyDataSetChanged();
                    } else {
                        shortErrMsg("请稍候重试");
                    }
                    closeLoadingDialog();
                    return false;
                }
            });
        }
    }

    private void setData() {
        // The vip badge shows when Tools.isAuthen accepts the author's isAuthen value.
        if (Tools.isAuthen(listItem.isAuthen)) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }
        // HTML posts load into the web view; other posts show plain text, and any type besides "1"
        // also gets the video player.
        if (listItem.type.equals("3")) {
            setHtml();
        } else {
            setText();
            String[] split = new String[1];
            split[0] = "null";
            if (!TextUtils.isEmpty(listItem.urls)) {
                split = listItem.urls.split(";");
            }
            Tools.getWidth();
            Tools.dip2px(20);
            if (!listItem.type.equals("1")) {
                setVideo();
            }
        }

        topTitle.setText(listItem.labelname);
        name.setText(listItem.getUsername());
        topName.setText(listItem.getUsername());
        // The date view is left as inflated when createtime is empty.
        if (!TextUtils.isEmpty(listItem.createtime))
            time.setText(DateUtil.getYYMMDDHHSS(listItem.createtime));

        setStart();

        // The header avatar is 44dp and the top-bar avatar 36dp; both use the circle transform and
        // fall back to the default user icon.
        int headWidth = Tools.dip2px(44);
        int topHeadWidth = Tools.dip2px(36);
        if (!TextUtils.isEmpty(listItem.userhead)) {
            glide.load(listItem.userhead).apply(new RequestOptions().override(headWidth, headWidth).placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
            glide.load(listItem.userhead).apply(new RequestOptions().override(topHeadWidth, topHeadWidth).placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(topHead);
        } else {
            glide.load(R.drawable.my_icon_user).apply(new RequestOptions().override(headWidth, headWidth).placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
            glide.load(R.drawable.my_icon_user).apply(new RequestOptions().override(topHeadWidth, topHeadWidth).placeholder(R.drawable.my_icon_user).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(topHead);
        }

    }

    private void setShare() {
        // Without a gift type the label shows the share count, or the word for share when the
        // count is empty or "0".
        if (TextUtils.isEmpty(listItem.gtype)) {
            if (TextUtils.isEmpty(listItem.forwnum) || listItem.forwnum.equals("0")) {
                sharenum.setText("分享");
            } else {
                sharenum.setText(listItem.forwnum);
            }
        } else {
            // gtype "1", "2" and "3" each pick a gift icon and label, grey when isgift is "0" and
            // red otherwise; a non-zero giftnum then replaces the label text.
            if ("1".equals(listItem.gtype)) {
                if (listItem.isgift.equals("0")) {
                    shareIcon.setImageResource(R.drawable.hunjie_hui);
                    sharenum.setTextColor(getResources().getColor(R.color.c787878));
                } else {
                    shareIcon.setImageResource(R.drawable.hunjie_hong);
                    sharenum.setTextColor(getResources().getColor(R.color.dd0213));
                }
                sharenum.setText("玫瑰");
            } else if ("2".equals(listItem.gtype)) {
                if (listItem.isgift.equals("0")) {
                    shareIcon.setImageResource(R.drawable.shoutao_hui);
                    sharenum.setTextColor(getResources().getColor(R.color.c787878));
                } else {
                    sharenum.setTextColor(getResources().getColor(R.color.dd0213));
                    shareIcon.setImageResource(R.drawable.shoutao_hong);
                }
                sharenum.setText("寿桃");
            } else if ("3".equals(listItem.gtype)) {
                if (listItem.isgift.equals("0")) {
                    shareIcon.setImageResource(R.drawable.dangao_hui);
                    sharenum.setTextColor(getResources().getColor(R.color.c787878));
                } else {
                    sharenum.setTextColor(getResources().getColor(R.color.dd0213));
                    shareIcon.setImageResource(R.drawable.dangao_hong);
                }
                sharenum.setText("蛋糕");
            }
            if (!TextUtils.isEmpty(listItem.giftnum) && !listItem.giftnum.equals("0")) {
                sharenum.setText(listItem.giftnum);
            }
        }
    }

    private void setHtml() {
        WebView webView = headView.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Built-in zoom is on with its on-screen controls hidden, while setSupportZoom(false)
        // turns zooming off.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new MyImgWebViewClient());
        // Registers the bridge that page scripts call as "imagelistner" to open tapped images in
        // the photo viewer.
        webView.addJavascriptInterface(new javaScriptInterface(webView), "imagelistner");
        // The post's HTML is loaded as data with no base URL, so relative links in it have nothing
        // to resolve against.
        webView.loadDataWithBaseURL(null, listItem.content, "text/html", "utf-8", null);
    }

    private void setText() {
        final TextView content = headView.findViewById(R.id.content);
        // Selectable text lets the user pick part of it; the long click below copies the whole
        // text.
        content.setTextIsSelectable(true);
        content.setText(listItem.getContent());
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content.getText()); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                Toast.makeText(getContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                // Returning false lets the normal long-click handling, such as starting a
                // selection, still run after the copy.
                return false;
            }
        });
    }

    @Override
    public void setMore(String result) {
        Gson gson = new Gson();
        // Each later page is parsed as a comment list and passed to the inherited setMore with the
        // refresh layout and adapter.
        List<Comment> list = gson.fromJson(result, new TypeToken<List<Comment>>() {
        }.getType());
        setMore(list, refreshLayout, adapter);
    }

    private void getData(String comment) {
        // The first argument is the post id, the second the page cursor from the callers; the
        // third is always empty here.
        presenter.getComment(listItem.id + "", comment, "");
    }

    @Override
    public void setRefresh(String result) {
        Gson gson = new Gson();
        List<Comment> list = gson.fromJson(result, new TypeToken<List<Comment>>() {
        }.getType());
        // A null parse (empty or "null" JSON) becomes an empty list, so the built rows below are
        // still shown.
        if (list == null) {
            list = new ArrayList<>();
        }
        // Keeps the header visible together with the empty view when there are no rows.
        adapter.setHeaderAndEmpty(true);

        List<Comment> list2 = new ArrayList<>(12);
        // For type "1" posts img and size are ";"-separated lists read in parallel; an image with
        // no size entry is skipped, e.g. img "a;b;c" with size "800,600;500,500" gives rows for a
        // and b only.
        if (listItem.type.equals("1")) {
            String[] mini = listItem.img.split(";");
            String[] min2 = (listItem.size).split(";");
            for (int i = 0; i < mini.length; i++) {
                if (i >= min2.length) {
                    continue;
                }
                Comment comment = new Comment();
                // Image rows reuse Comment fields: comnum holds the "width,height" text and
                // commentinfo the image URL, read back in Myadapter.
                comment.comnum = min2[i];
                comment.commentinfo = mini[i];
                comment.type = 3;
                list2.add(comment);
            }
        }

        Comment comment2 = new Comment();
        // The action row uses the type-1 layout for plain posts and the type-2 gift layout when
        // gtype is set.
        if (TextUtils.isEmpty(listItem.gtype)) {
            comment2.type = 1;
        } else {
            comment2.type = 2;
        }
        list2.add(comment2);

        Comment comment3 = new Comment();
        comment3.type = 4;
        list2.add(comment3);

        // Built rows go in front of the comments, so images come first, then the action row, then
        // likers, then comments.
        list.addAll(0, list2);

        // The inherited setRefresh gets the refresh layout, the adapter and the text to show when
        // there are no comments.
        setRefresh(list, refreshLayout, adapter, "没有评论");
    }

    /**
     * Multi-type adapter for the comment list: types 0 to 4 match the type values set in
     * setRefresh, and every row type except comments draws from the activity's listItem.
     */
    public class Myadapter extends BaseMultiItemQuickAdapter<Comment, BaseViewHolder> {
        /**
         * Image rows are the screen width minus 20dp, taken once when the adapter is created.
         */
        int pWidth = Tools.getWidth() - Tools.dip2px(20);

        public Myadapter() {
            // Starts with no data; rows arrive through the inherited setRefresh and setMore.
            super(null);
            addItemType(0, R.layout.comment_row);
            addItemType(1, R.layout.listitem_bottom_home);
            addItemType(2, R.layout.listitem_bottom_home_fortune_detail);
            addItemType(3, R.layout.imageview);
            addItemType(4, R.layout.likepeo);
        }

        @Override
        protected void convert(final BaseViewHolder helper, Comment item) {
            if (item.getItemType() == 0) {
                // Child click targets must be registered here, or onItemChildClick in setEvent is
                // never called for them.
                helper.addOnClickListener(R.id.likeView);
                helper.addOnClickListener(R.id.dislikeView);
                // Comment text is passed through Tools.unicode2String before display.
                helper.setText(R.id.content, Tools.unicode2String(item.commentinfo));
                helper.setText(R.id.name, item.getUsername());
                helper.setText(R.id.likeNums, item.likenum);
                helper.setText(R.id.dislikeNums, item.hatenum);
                ImageView user = helper.getView(R.id.head);
                helper.addOnClickListener(R.id.head);
                helper.addOnClickListener(R.id.del);
                // The delete button shows only on comments whose userid matches the signed-in
                // user; nobody signed in means no delete button.
                if (ContextUtil.getSignedInUser() != null && ContextUtil.getSignedInUser().id == item.userid) {
                    helper.setVisible(R.id.del, true);
                } else {
                    helper.setVisible(R.id.del, false);
                }

                helper.setText(R.id.date, item.createtime);
                RequestBuilder<Drawable> load;
                if (TextUtils.isEmpty(item.userhead)) {
                    load = glide.load(R.drawable.my_icon_user);
                } else {
                    load = glide.load(item.userhead);
                }
                if (Tools.isAuthen(item.isAuthen)) {
                    helper.setVisible(R.id.vip, true);
                } else {
                    helper.setVisible(R.id.vip, false);
                }
                // The avatar is a 44dp circle; a missing userhead loads the default icon instead.
                load.apply(new RequestOptions().override(Tools.dip2px(44)).transform(new GlideCircleTransform())).into(user);
                // islike and ishate must be non-null, as equals is called on them directly.
                if (item.islike.equals("1")) {
                    helper.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_selected);
                } else {
                    helper.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_default);
                }
                if (item.ishate.equals("1")) {
                    helper.setImageResource(R.id.dislikeIcon, R.drawable.home_icon_dislike_selected);
                } else {
                    helper.setImageResource(R.id.dislikeIcon, R.drawable.home_icon_dislike_default);
                }
            } else if (item.getItemType() == 1 || item.getItemType() == 2) {
                // Share, like and reward on this row are handled in the non-comment branch of
                // onItemChildClick.
                helper.addOnClickListener(R.id.share_view);
                helper.addOnClickListener(R.id.like_view);
                helper.addOnClickListener(R.id.reward);

                TextView rewardText = helper.getView(R.id.rewardText);
                TextView sharenum = helper.getView(R.id.sharenum);
                ImageView shareIcon = helper.getView(R.id.shareIcon);
                ImageView likeView = helper.getView(R.id.likeIcon);
                TextView commentNums = helper.getView(R.id.commentNums);
                TextView likeNums = helper.getView(R.id.likeNums);
                // Each count shows its word instead of a number when it is empty or "0"; the
                // comment count's word depends on whether the post has a gift type.
                if (TextUtils.isEmpty(listItem.likenum) || listItem.likenum.equals("0")) {
                    likeNums.setText("点赞");
                } else {
                    likeNums.setText(listItem.likenum);
                }

                if (TextUtils.isEmpty(listItem.comnum) || listItem.comnum.equals("0")) {
                    if (TextUtils.isEmpty(listItem.gtype) || TextUtils.isEmpty(listItem.gtype)) {
                        commentNums.setText("评论");
                    } else {
                        commentNums.setText("祝福");
                    }
                } else {
                    commentNums.setText(listItem.comnum);
                }

                if (TextUtils.isEmpty(listItem.remoney) || listItem.remoney.equals("0")) {
                    rewardText.setText("红包");
                } else {
                    rewardText.setText(listItem.remoney);
                }

                // The like icon and count colour follow listItem.islike, so addLikeSuccess and
                // cancelLikeSuccess only need a rebind to repaint them.
                if (listItem.islike.equals("1")) {
                    likeView.setImageResource(R.drawable.home_icon_like_selected);
                    likeNums.setTextColor(getResources().getColor(R.color.dd0213));
                } else {
                    likeView.setImageResource(R.drawable.home_icon_like_default);
                    likeNums.setTextColor(getResources().getColor(R.color.c787878));
                }

                // Same share and gift label rules as setShare, applied to this row's own views.
                if (TextUtils.isEmpty(listItem.gtype)) {
                    if (TextUtils.isEmpty(listItem.forwnum) || listItem.forwnum.equals("0")) {
                        sharenum.setText("分享");
                    } else {
                        sharenum.setText(listItem.forwnum);
                    }
                } else {
                    if ("1".equals(listItem.gtype)) {
                        if (listItem.isgift.equals("0")) {
                            shareIcon.setImageResource(R.drawable.hunjie_hui);
                            sharenum.setTextColor(getResources().getColor(R.color.c787878));
                        } else {
                            shareIcon.setImageResource(R.drawable.hunjie_hong);
                            sharenum.setTextColor(getResources().getColor(R.color.dd0213));
                        }
                        sharenum.setText("玫瑰");
                    } else if ("2".equals(listItem.gtype)) {
                        if (listItem.isgift.equals("0")) {
                            shareIcon.setImageResource(R.drawable.shoutao_hui);
                            sharenum.setTextColor(getResources().getColor(R.color.c787878));
                        } else {
                            sharenum.setTextColor(getResources().getColor(R.color.dd0213));
                            shareIcon.setImageResource(R.drawable.shoutao_hong);
                        }
                        sharenum.setText("寿桃");
                    } else if ("3".equals(listItem.gtype)) {
                        if (listItem.isgift.equals("0")) {
                            shareIcon.setImageResource(R.drawable.dangao_hui);
                            sharenum.setTextColor(getResources().getColor(R.color.c787878));
                        } else {
                            sharenum.setTextColor(getResources().getColor(R.color.dd0213));
                            shareIcon.setImageResource(R.drawable.dangao_hong);
                        }
                        sharenum.setText("蛋糕");
                    }
                    if (!TextUtils.isEmpty(listItem.giftnum) && !listItem.giftnum.equals("0")) {
                        sharenum.setText(listItem.giftnum);
                    }
                }

            } else if (item.getItemType() == 3) {
                // comnum holds "width,height"; height over width scaled to pWidth keeps the
                // aspect, e.g. "800,600" with pWidth 1060 gives 0.75 and a height of 795.
                String[] split = item.comnum.split(",");
                int width = Integer.parseInt(split[0]);
                int height = Integer.parseInt(split[1]);
                double v = (double) height / width;
                int pheight = (int) (pWidth * v);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pWidth, pheight);
                layoutParams.setMargins(Tools.dip2px(10), Tools.dip2px(8), Tools.dip2px(10), 0);
                final ImageView img = helper.getView(R.id.img);
                helper.addOnClickListener(R.id.img);
                img.setLayoutParams(layoutParams);
                // Loaded at the computed size with centre crop; a failed load shows the no-image
                // drawable.
                glide.load(item.commentinfo).apply(new RequestOptions().override(pWidth, pheight).centerCrop().error(R.drawable.no_img)).into(img);
            } else if (item.getItemType() == 4) {
                // The likers strip fills itself from the cache or the network; the "more" click
                // opens the full likers list.
                findLimit(helper);
                helper.addOnClickListener(R.id.more);
            }
        }
    }

    public void setMorePic(int size, final String[] minurl, final String orilurl, String size2) {
    }

    public void setTwoPic(int width, final String[] minurl, final String oriul) {
        doublePicView.setVisibility(View.VISIBLE);
        morePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.GONE);
        // Two images side by side share the width less a 4dp gap, each 0.67 as tall as wide; e.g.
        // width 1000 with a 4dp gap of 8px gives 496 by 332.
        int pWidth = (width - Tools.dip2px(4)) / 2;
        int pHeight = (int) (pWidth * 0.67);
        ImageView img1 = headView.findViewById(R.id.doublePic1);
        ImageView img2 = headView.findViewById(R.id.doublePic2);
        // Each image opens the viewer at its own index, 0 for the left and 1 for the right.
        img2.setOnClickListener(v -> openPhotoView(minurl, oriul, v, 1));
        img1.setOnClickListener(v -> openPhotoView(minurl, oriul, v, 0));

        LinearLayout.LayoutParams linearParms = new LinearLayout.LayoutParams(pWidth, pHeight);
        img1.setLayoutParams(linearParms);
        img2.setLayoutParams(linearParms);

        RequestOptions options = new RequestOptions().centerCrop().override(pWidth, pHeight);
        // Needs at least two thumbnail URLs in minurl.
        glide.load(minurl[0]).apply(options).into(img1);
        glide.load(minurl[1]).apply(options).into(img2);
    }

    public void setOnePic(int width, final String[] minurl, final String oriul) {
        doublePicView.setVisibility(View.GONE);
        morePicView.setVisibility(View.GONE);
        singlePicView.setVisibility(View.VISIBLE);

        // The multiply runs before the division. For example, width 1000 gives
        // 1000 * 40 / 67 = 597.
        int pHeight = width * 40 / 67;
        ImageView img1 = headView.findViewById(R.id.singlePic);
        // Tapping the single image opens the viewer at the first picture.
        img1.setOnClickListener(v -> openPhotoView(minurl, oriul, v, 0));

        img1.setLayoutParams(new LinearLayout.LayoutParams(width, pHeight));
        glide.load(minurl[0]).apply(new RequestOptions().centerCrop().override(width, pHeight).error(R.drawable.my_icon_user)).into(img1);
    }

    private void openPhotoView(String[] minurl, String oriul, View view, int selected) {
        // An empty original list or a null thumbnail array opens nothing.
        if (TextUtils.isEmpty(oriul) || minurl == null) {
            return;
        }
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("miniimgs", minurl);
        // Originals arrive as one ";"-separated string and are split here; the tapped view is the
        // shared element named "photoView" for the open animation.
        intent.putExtra("imgs", oriul.split(";"));
        intent.putExtra("selected", selected);
        ActivityCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "photoView").toBundle());
    }


    private void openPhotoView(String minurl, String[] oriul, View view, int selected) {
        // Takes the opposite shapes from the method above: thumbnails as a ";"-separated string,
        // originals already split. It opens without a shared-element animation.
        if (TextUtils.isEmpty(minurl) || oriul == null) {
            return;
        }
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("miniimgs", minurl.split(";"));
        intent.putExtra("imgs", oriul);
        intent.putExtra("selected", selected);
        startActivity(intent);

    }

    @Override
    public void setContent(List<MutiContentItem> result) {

    }

    @Override
    public void setMoreContent(List<MutiContentItem> result) {

    }

    private void setVideo() {
        videoView.setVisibility(View.VISIBLE);
        // The video area uses a 16:9 ratio (0.5625).
        int backHeight = (int) (Tools.getWidth() * 0.5625);
        LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, backHeight);
        videoplayer.setLayoutParams(backLayoutParams);
        videoplayer.videoLength.setText(listItem.videolenth);

        // The player is sized to the screen width less 20dp at 16:9, e.g. 1080 less 40px gives
        // 1040 by 585; these params replace the full-width ones set just above.
        int videoWidth = Tools.getWidth() - Tools.dip2px(20);
        int videoHeight = (int) (videoWidth * 0.5625);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        videoplayer.setLayoutParams(layoutParams);
        // For video posts urls holds the video address, and the cover image fills the player
        // thumbnail at the same size.
        videoplayer.setUp(listItem.urls, 1, "");
        RequestOptions options = new RequestOptions().centerCrop().override(videoWidth, videoHeight);
        glide.load(listItem.coverurl).apply(options).into(videoplayer.thumbImageView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's pending requests so their callbacks do not touch this finished
        // screen's views.
        presenter.unSubscribe();
        glide.pauseRequests();
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back, such as leaving full screen, the screen itself stays
        // open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        hideKeyboard();
        // A "back" extra of 1 sends the user to MainActivity instead of the previous screen.
        int back = getIntent().getIntExtra("back", 0);
        if (back == 1) {
            startActivity(new Intent(getContext(), MainActivity.class));
            finish();
        } else
            super.onBackPressed();
    }

    /**
     * Image list adapter that sizes each image to its real aspect ratio at the screen width less
     * 40dp.
     */
    public class ImgAdapter extends BaseQuickAdapter<Img, BaseViewHolder> {
        int pWidth = Tools.getWidth() - Tools.dip2px(40);
        protected boolean isScrolling = false;

        public ImgAdapter(List<Img> data) {
            super(R.layout.imageview, data);
        }

        public void setScrolling(boolean scrolling) {
            isScrolling = scrolling;
        }

        @Override
        protected void convert(BaseViewHolder helper, Img item) {
            final ImageView img = helper.getView(R.id.img);
            // Pausing or resuming the shared Glide manager affects every load from this activity,
            // not just this row.
            if (isScrolling) {
                glide.pauseRequests();
            } else {
                glide.resumeRequests();
            }
            glide.load(item.url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Both listener methods return false so Glide's normal delivery to the target
                    // still happens.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, Tools.dip2px(4), 0, 0);
                    img.setImageDrawable(resource);
                    // Height is scaled to the drawable's own ratio, e.g. pWidth 1000 with a 400 by
                    // 300 drawable gives 750.
                    params.height = pWidth * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                    img.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases every video player so playback stops in the background.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Exposed to the page's JavaScript as "imagelistner".
     */
    public class javaScriptInterface {
        /**
         * The web view is passed on as the view the photo viewer opens from.
         */
        WebView webView;

        public javaScriptInterface(WebView webView) {
            this.webView = webView;
        }

        /**
         * 点击图片之后的处理
         */
        @JavascriptInterface
        public void openImage(String img) {
            // Finds the tapped image's index in the ";"-separated orimap; an image not found there
            // opens the viewer at index 0.
            int selected = 0;
            String[] split = listItem.orimap.split(";");
            for (int i = 0; i < split.length; i++) {
                if (split[i].equals(img)) {
                    selected = i;
                    break;
                }
            }
            // Thumbnails come from urls and originals from orimap, so both must list images in the
            // same order.
            openPhotoView(listItem.urls, split, webView, selected);
        }
    }

    @Override
    public void addComentSuccess() {
        // comnum is a numeric string, or empty when it counts as zero. After the local increment
        // the first comment page is reloaded, which shows the new comment.
        listItem.comnum = "" + ((TextUtils.isEmpty(listItem.comnum) ? 0 : Integer.parseInt(listItem.comnum)) + 1);//新增评论
        // The draft is cleared only after the server accepted the comment, so a failed send keeps
        // the typed text.
        comment = "";
        hideKeyboard();
        getData("0");
    }

    @Override
    public void addLikeSuccess() {
        // likenum must be a numeric string here; it moves up by one and the flag marks the post as
        // liked.
        listItem.likenum = (+Integer.parseInt(listItem.likenum) + 1) + "";
        listItem.islike = "1";
        // Dropping the cached likers makes the likers row fetch again on rebind, so the user's own
        // avatar appears or disappears.
        likelist = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void cancelLikeSuccess() {
        listItem.likenum = (+Integer.parseInt(listItem.likenum) - 1) + "";
        listItem.islike = "0";
        likelist = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addStarSuccess() {
        listItem.isfans = "1";
        // userfans changes by one locally; setStart then repaints both follow buttons from the new
        // isfans.
        listItem.userfans = (Integer.parseInt(listItem.userfans) + 1) + "";
        setStart();
    }

    @Override
    public void cancelStarSuccess() {
        listItem.isfans = "0";
        listItem.userfans = (Integer.parseInt(listItem.userfans) - 1) + "";
        setStart();
    }

    private void setStart() {
        // isfans "0" shows both buttons in the "add friend" state; any other value shows the
        // "friend" state with the selected backgrounds.
        if (listItem.isfans.equals("0")) {
            start.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
            start.setTextColor(getResources().getColor(R.color.tab_color));
            start.setText("+朋友");
            topStart.setText("+朋友");
            topStart.setBackgroundResource(R.drawable.content_detail_topbtn_normal);
            topStart.setTextColor(getResources().getColor(R.color.tab_color));
        } else {
            start.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
            start.setTextColor(getResources().getColor(R.color.b2b2b2));
            start.setText("朋友");
            topStart.setBackgroundResource(R.drawable.content_detail_topbtn_selected);
            topStart.setText("朋友");
            topStart.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void getContentSuccess(ListItem listItem) {
        // The fetched post replaces the current one; init then inflates a new header, builds a new
        // adapter and asks for the first comment page again.
        this.listItem = listItem;
        failView.setVisibility(View.GONE);
        init();
        setData();
    }

    @Override
    public void delShare(int position, boolean delSuccess) {
        // Only a successful delete sets RESULT_OK; the screen is not closed here.
        if (delSuccess) {
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void getFail() {
        // The failure view is a retry button: tapping it hides it and fetches the post again with
        // the same id.
        failView.setVisibility(View.VISIBLE);
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failView.setVisibility(View.GONE);
                presenter.getContent(listItem.id);
            }
        });
    }

    @Override
    public void empty() {
        // Shown when the server reports that the post no longer exists.
        showToastDialog("内容已被删除！", true);
    }

    @Override
    public void addViewSuc() {

    }

    private void initView() {
        // These views live in the inflated header, so setHead must have run; the views below them
        // come from the activity layout.
        head = headView.findViewById(R.id.head);
        name = headView.findViewById(R.id.name);
        sendMeassge = headView.findViewById(R.id.sendMeassge);
        start = headView.findViewById(R.id.star);
        videoplayer = headView.findViewById(R.id.videoplayer);
        videoView = headView.findViewById(R.id.videoView);
        // Looked up in the header by the same id that the activity's main list uses below, so the
        // two lookups return different views.
        imgRecycleView = headView.findViewById(R.id.recyclerView);
        topTitle = findViewById(R.id.topTitle);
        topHead = findViewById(R.id.topHead);
        topName = findViewById(R.id.topName);
        commentText = findViewById(R.id.commentText);
        topStart = findViewById(R.id.topStart);
        refreshLayout = findViewById(R.id.refreshLayout);
        reportView = findViewById(R.id.reportView);
        recyclerView = findViewById(R.id.recyclerView);
        topLikeNums = findViewById(R.id.topLikeNums);
        time = headView.findViewById(R.id.time);
        vip = headView.findViewById(R.id.vip);
        flexbox = headView.findViewById(R.id.flexbox);
        more = headView.findViewById(R.id.more);
        likePeo = headView.findViewById(R.id.likePeo);
        morePicView = headView.findViewById(R.id.morePicView);
    }
}
