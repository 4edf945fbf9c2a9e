/*
 * Shows another user's profile page: a collapsing header with avatar, name and counters, and a
 * paged list of that user's shared posts. OthersUserPresenter loads the profile and the pages of
 * posts, while ContentPresenter sends like and follow requests; each answer comes back through one
 * of this activity's view callbacks, which update the header or the adapter. Two fields carry
 * state between a tap and its callback: clickPosition tells the like callbacks which row to
 * change, and userBaseMsg, set once the profile arrives, is what the follow callbacks update.
 * onCreate must find the views before it wires the toolbar, list and refresh listeners, and the
 * list must be set up before the first automatic refresh asks for data.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.contract.OthersUserContract;
import com.calrefen.ci101.home.presenter.ContentPresenter;
import com.calrefen.ci101.home.presenter.OthersUserPresenter;
import com.calrefen.ci101.home.view.adapter.ListItemView;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.ShareDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 */

public class OthersUserActivity extends BaseActivity implements OthersUserContract.View, ContentContract.View {
    /**
     * List of the user's posts; its adapter is filled only by setRefresh and setMore.
     */
    private RecyclerView recyclerView;
    /**
     * Loads this user's profile and their posts page by page.
     */
    private OthersUserContract.Presenter presenter;
    /**
     * Sends like, unlike, follow and unfollow requests; results arrive in the *Success callbacks
     * below.
     */
    private ContentContract.Presenter conpresenter;
    /**
     * Glide request manager bound to this activity's lifecycle, shared with the adapter's
     * ListItemView so image loads stop with the screen.
     */
    RequestManager glide;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private String userid;
    /**
     * Row index of the last like or comment tap; addLikeSuccess and cancelLikeSuccess update the
     * row at this index, so it must still point at the same item when the response arrives.
     */
    private int clickPosition;
    private ImageView head;
    private TextView name;
    private TextView starNum;
    private TextView fansNum;
    /**
     * Profile delivered by getUserSuccess; the follow callbacks read and change its likenum and
     * islike, so they depend on the profile having arrived first.
     */
    UserBaseMsg userBaseMsg;
    private ImageView topHead;
    private TextView topName;
    private TextView sendMeassge;
    private TextView sharenum;
    private TextView viewnumall;
    private TextView likenumall;
    private TextView star;
    private AppBarLayout mAppBarLayout;
    private LinearLayout topView;
    private LinearLayout headView;
    private View mStatus;
    private Toolbar mToolbar;
    private LinearLayout buttom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_user);
        // Both presenters take this activity as their view, so their results come back through the
        // callback methods of this class.
        presenter = new OthersUserPresenter(this);
        conpresenter = new ContentPresenter(this);
        glide = Glide.with(this);
        // Id of the user whose page is shown; it is passed to both the profile and the posts
        // requests.
        userid = getIntent().getStringExtra("userid");
        // headView has to be found first, because initView looks up several header views inside
        // it.
        setHeadView();
        initView();
        // userid must be a numeric string; Long.parseLong throws if the "userid" extra is missing
        // or not a number. The bottom bar is hidden only when isSelf is true for this id.
        if (isSelf(Long.parseLong(userid))) {
            buttom.setVisibility(View.GONE);
        } else {
            buttom.setVisibility(View.VISIBLE);
        }
        // setBar needs mToolbar and topView, which initView has just assigned.
        setBar();
        presenter.getUserInfor(userid);
        // The adapter and the refresh listeners must be in place before autoRefresh, because
        // autoRefresh fires the refresh listener, which asks for the first page.
        setData();
        refreshLayout.autoRefresh();
        defalut();
    }

    @Override
    public void empty() {
        showToastDialog("内容已被删除！", true);
    }

    /**
     * Makes the toolbar 44dp plus the status-bar height tall, so its content sits below the status
     * bar. It then cross-fades the compact top bar and the large header as the app bar collapses.
     */
    private void setBar() {
        int height = Tools.getStatusBarHeight(getContext());
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) mToolbar.getLayoutParams();
        params.height = Tools.dip2px(44) + height;
        mToolbar.setLayoutParams(params);
        setStatus();
        mAppBarLayout = (AppBarLayout) findViewById(R.id.AppFragment_AppBarLayout);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Drawable drawable = getResources().getDrawable(R.drawable.top_color);
                // Fraction of the collapse: 0 when the bar is fully expanded, 1 when it is fully
                // collapsed. For example, an offset of -150 with a scroll range of 300 gives 0.5.
                float alp = Math.abs(verticalOffset * 1.f) / appBarLayout.getTotalScrollRange();
                // The toolbar background fades in with the collapse, scaled from the drawable's
                // own alpha.
                drawable.setAlpha((int) (drawable.getAlpha() * alp));
                mToolbar.setBackground(drawable);
                // The small top bar fades in as the large header fades out, so only one of them is
                // fully visible at each end of the scroll.
                topView.setAlpha(alp);
                headView.setAlpha(1 - alp);

            }
        });
    }

    private void setHeadView() {
        headView = (LinearLayout) findViewById(R.id.headView);
    }

    private void setData() {
        adapter = new MyAdapter();
        // Keeps the empty view visible below the header.
        adapter.setHeaderAndEmpty(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Tapping a row opens that post's detail screen, looked up by id.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ListItem item = (ListItem) adapter.getItem(position);
                Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                intent.putExtra("id", item.id);
                intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ListItem item = (ListItem) adapter.getItem(position);
                // Each child view inside a row has its own action; the ids are registered as
                // clickable by the item renderer.
                switch (view.getId()) {
                    case R.id.comment_view:
                        openDetail(position);
                        break;
                    case R.id.like_view:
                        // Saved so the like callbacks know which row to change once the server
                        // answers.
                        clickPosition = position;
                        // islike "0" means not yet liked, so the tap sends a like; any other value
                        // sends an unlike.
                        if (item.islike.equals("0")) {
                            conpresenter.addLike(item, item.labelid + "", "1");
                        } else {
                            conpresenter.cancelLike(item, item.labelid + "", "1");
                        }
                        break;
                    case R.id.reward:
                        Intent intent1 = new Intent(getContext(), RewardActivity.class);
                        intent1.putExtra("data", item);
                        startActivity(intent1);
                        break;
                    case R.id.share_view:
                        // Share image: the cover for type "2" items, otherwise the first of the
                        // semicolon-separated urls. With neither, it stays a single empty string,
                        // so imgs[0] is always valid.
                        String[] imgs = {""};
                        if (item.type.equals("2") || item.type.equals("2")) {
                            imgs = new String[]{item.coverurl};
                        } else if (!TextUtils.isEmpty(item.urls)) {
                            imgs = item.urls.split(";");
                        }
                        String url = "http://share.example/fstore/share/zf?type=1&id=" + item.id;
                        new ShareDialog(getContext(), item.getContent(), item.content, imgs[0], url, item.id).showDialog();
                        break;

                    case R.id.circle:
                        // otype decides where the label tap goes. Types 1 and 2 pass a Label built
                        // from the item's label id and name, types 3 and 4 open HomeLabelActivity
                        // with a type code, and type 4 also passes the label id.
                        Intent intent = new Intent();
                        if(item.otype.equals("2")){
                            intent.setClass(getContext(), CircleActivity.class);
                            Label label = new Label();
                            label.id = item.labelid;
                            label.labelName = item.labelname;
                            label.type = "1";
                            intent.putExtra("data", label);
                        }else if(item.otype.equals("1")){
                            intent.setClass(getContext(), ContentsActivity.class);
                            Label label = new Label();
                            label.id = item.labelid;
                            label.labelName = item.labelname;
                            label.type = "1";
                            intent.putExtra("data", label);
                        }else if( item.otype.equals("3")){
                            intent.setClass(getContext(), HomeLabelActivity.class);
                            intent.putExtra("type", "3");
                        }else if(item.otype.equals("4")){
                            intent.setClass(getContext(), HomeLabelActivity.class);
                            intent.putExtra("labelid", item.labelid);
                            intent.putExtra("type", "6");
                        }
                        startActivity(intent);
                        break;
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always asks for the first page, marked by lastid "0".
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Paging is by cursor: the next page is asked for using the id of the last loaded
                // item. On an empty list no request is sent.
                List<ListItem> list = adapter.getData();
                if (list != null && list.size() > 0) {
                    getData(list.get(list.size() - 1).id + "");
                }
            }
        });
    }

    private void getData(String lastid) {
        // The presenter answers through setRefresh or setMore.
        presenter.getUserShares(lastid, userid);
    }

    @Override
    public void onBackPressed() {
        // If the video player reports that it handled the back press, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every video player when the activity leaves the foreground, so playback does
        // not go on behind other screens.
        JZVideoPlayer.releaseAllVideos();
    }

    private void initView() {
        // These four views are looked up inside headView; starNum and fansNum are assigned again
        // below from the whole layout.
        head = (ImageView) headView.findViewById(R.id.head);
        name = (TextView) headView.findViewById(R.id.name);
        starNum = (TextView) headView.findViewById(R.id.starNum);
        fansNum = (TextView) headView.findViewById(R.id.fansNum);
        topHead = (ImageView) findViewById(R.id.topHead);
        topName = (TextView) findViewById(R.id.topName);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        sendMeassge = (TextView) findViewById(R.id.sendMeassge);
        star = (TextView) findViewById(R.id.star);
        mToolbar = (Toolbar) findViewById(R.id.AppFragment_Toolbar);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.AppFragment_AppBarLayout);
        topView = (LinearLayout) findViewById(R.id.topView);
        mStatus = findViewById(R.id.status);
        sharenum = (TextView) findViewById(R.id.sharenum);
        viewnumall = (TextView) findViewById(R.id.viewnumall);
        starNum = (TextView) findViewById(R.id.starNum);
        fansNum = (TextView) findViewById(R.id.fansNum);
        likenumall = (TextView) findViewById(R.id.likenumall);
        // Bottom bar holding the message and follow buttons; onCreate hides it when the page
        // belongs to the user themself.
        buttom = ((LinearLayout) findViewById(R.id.buttom));

    }

    /**
     * Opens the post's detail screen from the comment button and saves the position the same way
     * as a like tap.
     */
    private void openDetail(int position) {
        Intent intent = new Intent(this, ContentDetailActivity.class);
        intent.putExtra("id", adapter.getItem(position).id);
        intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
        clickPosition = position;
        startActivity(intent);
    }

    @Override
    public void setMore(String data) {
        List<ListItem> list = new Gson().fromJson(data, new TypeToken<List<ListItem>>() {
        }.getType());
        setMore(list, refreshLayout, adapter);
    }

    @Override
    public void setRefresh(String data) {
        List<ListItem> list = new Gson().fromJson(data, new TypeToken<List<ListItem>>() {
        }.getType());
        setRefresh(list, refreshLayout, adapter, "没有数据");
    }

    @Override
    public void addLikeSuccess() {
        ListItem item = adapter.getItem(clickPosition);
        item.likenum = (Integer.parseInt(item.likenum) + 1) + "";
        item.islike = "1";
        adapter.notifyItemChanged(clickPosition, item);
    }

    @Override
    public void cancelLikeSuccess() {
        ListItem item = adapter.getItem(clickPosition);
        item.likenum = (Integer.parseInt(item.likenum) - 1) + "";
        item.islike = "0";
        adapter.notifyItemChanged(clickPosition, item);
    }

    @Override
    public void addStarSuccess() {
        userBaseMsg.likenum = (Integer.parseInt(userBaseMsg.likenum) + 1) + "";
        userBaseMsg.islike = "1";
        fansNum.setText(Integer.parseInt(userBaseMsg.likenum) > 10000 ? getNum(Integer.parseInt(userBaseMsg.likenum)) : userBaseMsg.likenum);
        star.setText("朋友");
    }

    @Override
    public void cancelStarSuccess() {
        userBaseMsg.likenum = (Integer.parseInt(userBaseMsg.likenum) - 1) + "";
        userBaseMsg.islike = "0";
        fansNum.setText(Integer.parseInt(userBaseMsg.likenum) > 10000 ? getNum(Integer.parseInt(userBaseMsg.likenum)) : userBaseMsg.likenum);
        star.setText("+朋友");
    }

    @Override
    public void getUserSuccess(UserBaseMsg userBaseMsg) {
        int size = Tools.dip2px(60);
        int smallSize = Tools.dip2px(28);
        this.userBaseMsg = userBaseMsg;
        // The same avatar is loaded twice, cropped to a circle: 60dp for the header and 28dp for
        // the top bar. The default user icon is shown on error.
        glide.load(userBaseMsg.head).apply(new RequestOptions().
                      error(R.drawable.my_icon_user)
                . override(size, size).transform(new GlideCircleTransform())).
                      into(head);
        glide.load(userBaseMsg.head).apply(new RequestOptions().
                error(R.drawable.my_icon_user)
                .override(smallSize, smallSize).transform(new GlideCircleTransform())).
                into(topHead);
        // Tapping the large avatar opens the full-size image from headorimap; openPhotoView does
        // nothing when that value is empty.
        head.setOnClickListener(v -> openPhotoView(userBaseMsg.headorimap, new String[]{userBaseMsg.head}, v, 0));
        int viewnumal = Integer.parseInt(userBaseMsg.viewnumall);
        int likenumall = Integer.parseInt(userBaseMsg.likenumall);
        int sharenum = Integer.parseInt(userBaseMsg.sharenum);
        int gznum = Integer.parseInt(userBaseMsg.gznum);
        int likenum = Integer.parseInt(userBaseMsg.likenum);
        // Each counter shows its raw value up to 10000 and the short form above it; for example,
        // viewnumall "25000" shows "2.5万".
        if (viewnumal > 10000) {
            viewnumall.setText(getNum(viewnumal));
        } else {
            viewnumall.setText(userBaseMsg.viewnumall);
        }
        if (likenumall > 10000) {
            this.likenumall.setText(getNum(likenumall));
        } else {
            this.likenumall.setText(likenumall + "");
        }
        if (sharenum > 10000) {
            this.sharenum.setText(getNum(sharenum));
        } else {
            this.sharenum.setText(sharenum + "");
        }
        if (gznum > 10000) {
            starNum.setText(getNum(gznum));
        } else {
            starNum.setText(gznum + "");
        }
        if (likenum > 10000) {
            fansNum.setText(getNum(likenum));
        } else {
            fansNum.setText(likenum + "");
        }


        name.setText(userBaseMsg.getName());
        topName.setText(userBaseMsg.getName());
        // Opens a chat with this user, built from the profile's name, id and avatar.
        sendMeassge.setOnClickListener(v1 -> {
            Intent intent = new Intent(OthersUserActivity.this, UserMessageDetailActivity.class);
            MessageList messageList = new MessageList();
            messageList.setTname(userBaseMsg.getName());
            messageList.toid = userBaseMsg.id;
            messageList.id = userBaseMsg.id;
            messageList.setThead(userBaseMsg.head);
            intent.putExtra("data", messageList);
            startActivity(intent);
        });
        // islike "1" means the current user already follows this profile.
        if (userBaseMsg.islike.equals("1")) {
            star.setText("朋友");
        } else {
            star.setText("+朋友");
        }
        // Follow or unfollow depends on islike at tap time; the success callbacks change islike,
        // so the next tap does the opposite action.
        star.setOnClickListener((v) -> {
            if (userBaseMsg.islike.equals("0")) {
                conpresenter.addStar(userBaseMsg.id + "", "0");
            } else {
                conpresenter.cancelStar(userBaseMsg.id + "", "0");
            }
        });

    }

    /**
     * Turns a count into units of 10000 with one decimal, rounded half-up. For example, 12345
     * gives 1.2345, shown as "1.2万", and 12500 gives "1.3万". The BigDecimal division is exact,
     * because dividing by 10000 always ends after at most four decimals.
     */
    private String getNum(int num) {
        DecimalFormat df = new DecimalFormat("0.0");//格式化小数
        df.setRoundingMode(RoundingMode.HALF_UP);//设置四舍五入模式
        return df.format(new BigDecimal(num).divide(new BigDecimal("10000"))) + "万";
    }

    @Override
    public void getUserFail() {
        shortMsg("获取用户信息失败");
        finish();
    }

    private void setContent(BaseViewHolder holder, ListItem item) {
        // Writes a post's text into the row. If the text still overflows the view, it is cut down
        // to two lines ending in "...全文", and the last two characters are colored.
        TextView textView = holder.getView(R.id.content);
        String content = Tools.getStr(item.getContent());
        // Text longer than 50 characters is first cut to 48 before it is measured.
        if (content.length() > 50) {
            content = content.substring(0, 48);
        }
        textView.setText(content);
        // Posted so that it runs after the TextView has been laid out; before that, getLayout can
        // be null and the width used for measuring is zero.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    int lineCount = layout.getLineCount();
                    if (lineCount > 0) {
                        // Only text whose last line is ellipsized gets the suffix; text that fits
                        // is left as set.
                        if (layout.getEllipsisCount(lineCount - 1) > 0) {
                            int stratIndex = layout.getLineVisibleEnd(0);
                            //把正好能一行显示的内容字符截去，才能加入...全文
                            CharSequence text = tailorText(textView.getText().toString(), textView);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));

                            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                            // 给末尾的“全文”两个字着色
                            builder.setSpan(foregroundColorSpan, text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            textView.setText(builder);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shortens text until text plus "...全文" fits in two lines of this TextView's width. Each pass
     * cuts the text to the end of the second measured line, minus one character, and measures
     * again. The text gets shorter on every pass, so the recursion stops.
     */
    private String tailorText(String text, TextView textView) {
        String str = text + "..." + "全文";
        Layout layout = makeTextLayout(str, textView);
        if (layout.getLineCount() > 2) {
            int index = layout.getLineEnd(1);
            // The end of line two can fall inside the appended suffix; clamping it to the text
            // length keeps substring within range.
            if (text.length() < index) {
                index = text.length();
            }
            return tailorText(text.substring(0, index - 1), textView);
        } else {
            StringBuilder builder = new StringBuilder(str);
            // Removes the two characters just before "...", which leaves room for the suffix. For
            // example, "abcdef...全文" (11 characters) loses indices 4 to 5 and becomes "abcd...全文".
            builder.delete(str.length() - 7, str.length() - 5);
            return builder.toString();
        }
    }


    /**
     * 构建用于测量文本的布局
     * @param str
     * @return
     */
    private Layout makeTextLayout(String str, TextView textView) {
        // Measures with the TextView's own paint and its width minus horizontal padding, with no
        // extra line spacing, so line breaks match the real view. It is only meaningful once the
        // view has a width.
        StaticLayout staticLayout = new StaticLayout(str, textView.getPaint(),
                textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        return staticLayout;
    }

    /**
     * Shows the video area of a row and hides the picture area; a tap on the player opens
     * item.urls in the fullscreen player.
     */
    private void setVideo(BaseViewHolder holder, ListItem item) {
        holder.setGone(R.id.videoView, true);
        holder.setGone(R.id.picView, false);
        View player = holder.getView(R.id.videoplayer);
        ImageView imageView = holder.getView(R.id.cover);
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });
        holder.setText(R.id.video_length, item.videolenth);
        /**
         * 获取 item 图片宽度
         */

        int imgWidth = Tools.getWidth() - Tools.dip2px(40);//减去左右边距
        // Height is width / 67 * 40 with integer division first; for example, a 1000px width gives
        // 14 * 40 = 560px.
        int imgHeight = (imgWidth / 67 ) * 40;
        //条目图片
        player.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));


        // The cover is cropped to exactly the player's size, so it fills the frame.
        RequestOptions options = new RequestOptions().centerCrop().override(imgWidth, imgHeight);

        glide.load(item.coverurl).apply(options).into(imageView);
    }

    /**
     * Picks the single, double or grid layout by the number of semicolon-separated urls and sizes
     * the images from the screen width minus 40dp of margin.
     */
    private void setImage(BaseViewHolder holder, ListItem item) {
        View singlePicView = holder.getView(R.id.singlePicView);
        View doublePicView = holder.getView(R.id.doublePicView);
        View morePicView = holder.getView(R.id.morePicView);
        String[] urls = TextUtils.isEmpty(item.urls) ? null : item.urls.split(";");
        holder.addOnClickListener(R.id.picView);
        //先要获取item宽度
        int width = Tools.getWidth() - Tools.dip2px(40);//减去左右边距
        if (urls != null && urls.length != 1) {
            if (urls.length == 2) {
                // Two images share the width minus a 4dp gap, each 0.6 times as tall as it is
                // wide; for example, 996px gives 496px by 297px.
                int imgWidth = (width - Tools.dip2px(4)) / 2;
                int imgHeight = (int) (imgWidth * 0.6);
                ImageView img1 = holder.getView(R.id.doublePic1);
                ImageView img2 = holder.getView(R.id.doublePic2);
                img1.setOnClickListener(v -> openPhotoView(item.orimap, urls, v, 0));
                img2.setOnClickListener(v -> openPhotoView(item.orimap, urls, v, 1));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                img1.setLayoutParams(layoutParams);
                img2.setLayoutParams(layoutParams);
                RequestOptions options = new RequestOptions().centerCrop().override(imgWidth, imgHeight);
                glide.load(urls[0]).apply(options).into(img1);
                glide.load(urls[1]).apply(options).into(img2);
                doublePicView.setVisibility(View.VISIBLE);
                morePicView.setVisibility(View.GONE);
                singlePicView.setVisibility(View.GONE);
            } else {
                // Three or more images use three columns with two 4dp gaps; only the first three
                // are loaded.
                int imgWidth = (width - Tools.dip2px(4) * 2) / 3;
                int imgHeight = (int) (imgWidth * 0.66);
                ImageView img1 = holder.getView(R.id.morePic1);
                ImageView img2 = holder.getView(R.id.morePic2);
                ImageView img3 = holder.getView(R.id.morePic3);
                img1.setOnClickListener(v -> openPhotoView(item.orimap, urls, v, 0));
                img2.setOnClickListener(v -> openPhotoView(item.orimap, urls, v, 1));
                img3.setOnClickListener(v -> openPhotoView(item.orimap, urls, v, 2));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                img1.setLayoutParams(layoutParams);
                img2.setLayoutParams(layoutParams);
                img3.setLayoutParams(layoutParams1);
                RequestOptions options = new RequestOptions().centerCrop().override(imgWidth, imgHeight);
                glide.load(urls[0]).apply(options).into(img1);
                glide.load(urls[1]).apply(options).into(img2);
                glide.load(urls[2]).apply(options).into(img3);
                TextView textView = holder.getView(R.id.picNum);
                if (urls.length == 3) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    // Extra images show as a count over the third cell; 5 urls give "+2". It
                    // reuses the third cell's RelativeLayout size so that it overlays that image.
                    textView.setText("+" + (urls.length - 3));
                    textView.setLayoutParams(layoutParams1);
                }
                doublePicView.setVisibility(View.GONE);
                singlePicView.setVisibility(View.GONE);
                morePicView.setVisibility(View.VISIBLE);
            }
        } else {
            // Null urls or a single url use one wide image, width / 67 * 38 tall, with integer
            // division first.
            int height = width / 67 * 38;
            ImageView img = holder.getView(R.id.singlePic);
            holder.addOnClickListener(R.id.doublePic1);
            holder.addOnClickListener(R.id.singlePic);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            img.setLayoutParams(layoutParams);
            if (urls == null) {
                // With no urls the default user icon is shown in place of a picture, and no tap
                // handler is set.
                Glide.with(this).load(R.drawable.my_icon_user).
                        apply(new RequestOptions().centerCrop().override(width, height).error(R.drawable.my_icon_user)).into(img);


            } else {
                img.setOnClickListener(v -> openPhotoView(item.orimap, urls, v, 0));
                Glide.with(this).load(urls[0]).
                        apply(new RequestOptions().centerCrop().override(width, height).error(R.drawable.my_icon_user)).into(img);
            }
            doublePicView.setVisibility(View.GONE);
            morePicView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.VISIBLE);
        }
    }

    private void openPhotoView(String imgs1, String[] urls, View v, int selected) {
        // Needs both the original-image string and the thumbnail urls; if either is missing, the
        // tap does nothing.
        if (TextUtils.isEmpty(imgs1) || urls == null) {
            return;
        }
        Intent intent = new Intent(getContext(), PhotoViewActivity.class);
        intent.putExtra("miniimgs", urls);
        // Thumbnails and originals are passed as parallel arrays split the same way, with selected
        // as the starting index.
        intent.putExtra("imgs", imgs1.split(";"));
        intent.putExtra("selected", selected);
        // Shared-element transition from the tapped view, under the name "photoView".
        ActivityCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, "photoView").toBundle());
    }

    @Override
    public void getFail() {
        shortErrMsg("获取内容失败");
        finish();
    }

    /**
     * Adapter for the user's posts; every row uses one layout and is drawn by ListItemView.
     */
    public class MyAdapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {
        private ListItemView listItemView;

        public MyAdapter() {
            super(R.layout.fragment_home_item_home, new ArrayList<>());
            listItemView = new ListItemView(getContext(), "1", glide,1);
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItem item) {
            // Rows with an empty gtype use ListItemView's default rendering; the others use its
            // variant 2.
            if (TextUtils.isEmpty(item.gtype)) {
                listItemView.setListitem(helper, item);
            } else {
                listItemView.setListitem(helper, item, 2);
            }
        }
    }

    @Override
    public void getContentSuccess(ListItem item) {

    }

    @Override
    public void addComentSuccess() {

    }

    @Override
    public void setContent(List<MutiContentItem> list) {

    }

    @Override
    public void setMoreContent(List<MutiContentItem> list) {

    }

    @Override
    public void delShare(int id, boolean success) {

    }

    @Override
    public void addViewSuc() {

    }
}
