/*
 * Fills one feed row held by a BaseViewHolder from a ListItem, using the context, Glide
 * RequestManager, showType and labelType fixed at construction. The two-argument setListitem picks
 * the list variant from gtype and calls the three-argument one. That method switches between the
 * gift footer and the share footer and sets the verified badge, the channel label and the button
 * group. It then sets the name, time, round avatar and text, and finally either a video cover or a
 * grid of image tiles. Child views registered with addOnClickListener pass their clicks to the
 * adapter's child-click handling, while image tiles open PhotoViewActivity directly through
 * openPhotoView.
 */
package com.calrefen.ci101.home.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.calrefen.ci101.R;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.Like;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.Tools;

/**
 * Keeps only shared binding settings in its fields; each row's state lives in the views of the
 * holder passed to each call.
 */
public class ListItemView {
    /**
     * Used for resources, for building tiles and likers' avatars, and for starting activities;
     * openPhotoView casts it to Activity, so it must be one when an image is tapped.
     */
    protected Context mContext;
    protected RequestManager glide;
    protected int showType;
    /**
     * Compared against "9" and "10" on every bind to decide whether the channel label row shows,
     * so it must not be null.
     */
    protected String labelType;//频道分类

    /**
     * Stores the four settings as given; they stay fixed for the life of the instance and apply to
     * every row it binds.
     */
    public ListItemView(Context mContext, String labelType, RequestManager glide, int showType) {
        this.mContext = mContext;
        this.glide = glide;
        this.showType = showType;
        this.labelType = labelType;
    }

    //listType 列表的类型：1 普通列表  2 lover频道列表
    public void setListitem(final BaseViewHolder helper, final ListItem item, int listType) {

        // Variant 2 shows the fortune footer and hides the normal one. Reached through the
        // two-argument overload only when gtype is non-empty. gtype "1", "2" and "3" each pick a
        // grey icon when isgift is "0" and a red one otherwise, plus a fixed gift label.
        if (listType == 2) {
            helper.setGone(R.id.fortune, true);
            helper.setGone(R.id.listItem, false);
            if (item.gtype.equals("1")) {
                if (item.isgift.equals("0")) {
                    helper.setImageResource(R.id.shareIconFortune, R.drawable.hunjie_hui);
                    helper.setTextColor(R.id.sharenumFortune, getResources().getColor(R.color.c787878));
                } else {
                    helper.setImageResource(R.id.shareIconFortune, R.drawable.hunjie_hong);
                    helper.setTextColor(R.id.sharenumFortune, getResources().getColor(R.color.dd0213));
                }
                helper.setText(R.id.sharenumFortune, "玫瑰");
            } else if (item.gtype.equals("2")) {
                if (item.isgift.equals("0")) {
                    helper.setImageResource(R.id.shareIconFortune, R.drawable.shoutao_hui);
                    helper.setTextColor(R.id.sharenumFortune, getResources().getColor(R.color.c787878));
                } else {
                    helper.setTextColor(R.id.sharenumFortune, getResources().getColor(R.color.dd0213));
                    helper.setImageResource(R.id.shareIconFortune, R.drawable.shoutao_hong);
                }
                helper.setText(R.id.sharenumFortune, "寿桃");
            } else if (item.gtype.equals("3")) {
                if (item.isgift.equals("0")) {
                    helper.setImageResource(R.id.shareIconFortune, R.drawable.dangao_hui);
                    helper.setTextColor(R.id.sharenumFortune, getResources().getColor(R.color.c787878));
                } else {
                    helper.setTextColor(R.id.sharenumFortune, getResources().getColor(R.color.dd0213));
                    helper.setImageResource(R.id.shareIconFortune, R.drawable.dangao_hong);
                }
                helper.setText(R.id.sharenumFortune, "蛋糕");
            }
            // A non-empty, non-zero gift count replaces the gift label just set, e.g. giftnum "3"
            // shows "3" while "0" keeps the label.
            if (!TextUtils.isEmpty(item.giftnum) && !item.giftnum.equals("0")) {
                helper.setText(R.id.sharenumFortune, item.giftnum);
            }
            helper.setText(R.id.titleRight, "更多");
            helper.addOnClickListener(R.id.like_viewFortune);
            helper.addOnClickListener(R.id.share_viewFortune);
            helper.addOnClickListener(R.id.rewardFortune);
            ImageView likeIcon = helper.getView(R.id.likeIconFortune);

            // islike "0" gives the grey default icon and a grey count; any other value gives the
            // selected icon and a red count. islike must not be null.
            if (item.islike.equals("0")) {
                likeIcon.setImageResource(R.drawable.home_icon_like_default);
                helper.setTextColor(R.id.likeNumsFortune, Color.parseColor("#787878"));
            } else {
                likeIcon.setImageResource(R.drawable.home_icon_like_selected);
                helper.setTextColor(R.id.likeNumsFortune, getResources().getColor(R.color.dd0213));
            }

            // Each counter shows its number, or a fixed word when the value is empty or "0", so a
            // zero count never appears as a digit.
            if (!TextUtils.isEmpty(item.comnum) && !item.comnum.equals("0")) {
                helper.setText(R.id.commentNumsFortune, item.comnum);
            } else {
                helper.setText(R.id.commentNumsFortune, "祝福");
            }
            if (!TextUtils.isEmpty(item.likenum) && !item.likenum.equals("0")) {
                helper.setText(R.id.likeNumsFortune, item.likenum);
            } else {
                helper.setText(R.id.likeNumsFortune, "点赞");
            }

            if (!TextUtils.isEmpty(item.remoney) && !item.remoney.equals("0")) {
                helper.setText(R.id.rewardTextFortune, item.remoney);
            } else {
                helper.setText(R.id.rewardTextFortune, "红包");
            }

        } else {
            // Variant 1 shows the normal footer with reward, forward, like and comment counts
            // under the same number-or-word rule, and titleRight reads "进入频道" here instead of
            // "更多".
            if (!TextUtils.isEmpty(item.remoney) && !item.remoney.equals("0")) {
                helper.setText(R.id.rewardText, item.remoney);
            } else {
                helper.setText(R.id.rewardText, "红包");
            }
            helper.setText(R.id.titleRight, "进入频道");
            helper.setGone(R.id.fortune, false);
            helper.setGone(R.id.listItem, true);

            if (!TextUtils.isEmpty(item.forwnum) && !item.forwnum.equals("0")) {
                helper.setText(R.id.sharenum, item.forwnum);
            } else {
                helper.setText(R.id.sharenum, "转发");
            }
            helper.addOnClickListener(R.id.like_view);
            helper.addOnClickListener(R.id.share_view);
            helper.addOnClickListener(R.id.reward);

            ImageView likeIcon = helper.getView(R.id.likeIcon);

            if (item.islike.equals("0")) {
                likeIcon.setImageResource(R.drawable.home_icon_like_default);
                helper.setTextColor(R.id.likeNums, Color.parseColor("#787878"));
            } else {
                likeIcon.setImageResource(R.drawable.home_icon_like_selected);
                helper.setTextColor(R.id.likeNums, getResources().getColor(R.color.dd0213));
            }

            if (!TextUtils.isEmpty(item.likenum) && !item.likenum.equals("0")) {
                helper.setText(R.id.likeNums, item.likenum);
            } else {
                helper.setText(R.id.likeNums, "点赞");
            }
            if (!TextUtils.isEmpty(item.comnum) && !item.comnum.equals("0")) {
                helper.setText(R.id.commentNums, item.comnum);
            } else {
                helper.setText(R.id.commentNums, "评论");
            }

        }
        // Shows the verified badge for any non-empty isAuthen other than "2"; setVisible hides
        // with INVISIBLE, so the badge keeps its space.
        if (!TextUtils.isEmpty(item.isAuthen) && !item.isAuthen.equals("2")) {
            helper.setVisible(R.id.vip, true);
        } else {
            helper.setVisible(R.id.vip, false);
        }
        // Only labelType "9" or "10" shows the label row, with title set to the item's labelname
        // and label clicks sent to the adapter.
        if (labelType.equals("9") || labelType.equals("10")) {
            helper.setGone(R.id.label, true);
            helper.setGone(R.id.lableline, true);
            helper.setText(R.id.title, item.labelname);
            helper.addOnClickListener(R.id.label);

        } else {
            helper.setGone(R.id.label, false);
            helper.setGone(R.id.lableline, false);
        }

        /**
         * showType 显示的按钮类型 1 圈子  3 不显示按钮  其他 私信/朋友
         */
        if (showType == 1) {
            // Circle mode: otype "2" gets the circle icon and a "圈子·" prefix on labelname; any
            // other or empty otype gets the plain icon and name.
            helper.setGone(R.id.circle, true);
            helper.setGone(R.id.starView, false);
            if (!TextUtils.isEmpty(item.otype) && item.otype.equals("2")) {
                helper.setImageResource(R.id.labelIcon, R.drawable.pindao_quanzi);
                helper.setText(R.id.labelName, "圈子·" + item.labelname);
            } else {
                helper.setImageResource(R.id.labelIcon, R.drawable.pindao_feiquanzi);
                helper.setText(R.id.labelName, item.labelname);
            }

            helper.addOnClickListener(R.id.circle);
        } else if (showType == 3) {
            helper.setGone(R.id.circle, false);
            helper.setGone(R.id.starView, false);
        } else {
            helper.setGone(R.id.circle, false);
            helper.setGone(R.id.starView, true);
            helper.addOnClickListener(R.id.sendMeassge);
            Button btn2 = helper.getView(R.id.sendMeassge);
            // The row belongs to the signed-in user when userid is non-zero and equals that user's
            // id; then the message button reads "删除" and the friend button is gone. A userid of 0
            // never matches, so such rows show "私信".
            if (item.userid != 0 && ContextUtil.getSignedInUser() != null
                    && item.userid == ContextUtil.getSignedInUser().id) {
                btn2.setText("删除");
                helper.setGone(R.id.star, false);
            } else {
                btn2.setText("私信");
                helper.addOnClickListener(R.id.star);
                Button btn = helper.getView(R.id.star);
                btn.setVisibility(View.VISIBLE);
                // isfans other than "0" shows the selected "朋友" style, and "0" shows the "+朋友"
                // prompt.
                if (!item.isfans.equals("0")) {
                    btn.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
                    btn.setTextColor(getResources().getColor(R.color.b2b2b2));
                    btn.setText("朋友");
                } else {
                    btn.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
                    btn.setTextColor(getResources().getColor(R.color.tab_color));
                    btn.setText("+朋友");
                }
            }
        }

        helper.setText(R.id.name, item.getUsername());
        this.setContent(helper, item);
        final ImageView head = (ImageView) helper.getView(R.id.head);
        helper.addOnClickListener(R.id.head);
        helper.setText(R.id.time, DateUtil.getYYMMDDHHSS(item.createtime));
        // The avatar is decoded at 44dp square and drawn as a circle, with the default user icon
        // shown until it loads.
        int size = Tools.dip2px(44);
        glide.load(item.userhead)
                .apply(new RequestOptions()
                        .override(size, size)
                        .placeholder(R.drawable.my_icon_user)
                        .transform(new GlideCircleTransform())
                )
                .into(head);    //2视频  其他 图片
        // type "2" goes to setVideo, which shows the video block itself; every other type hides
        // that block here and builds the image grid.
        if (item.type.equals("2")) {
            this.setVideo(helper, item);
        } else {
            helper.setGone(R.id.videoView, false);
            helper.setGone(R.id.picView, true);
            this.setImage(helper, item);
        }
    }

    /**
     * 赞过的用户
     *
     * @param helper
     * @param item
     */
    private void setLikePeo(BaseViewHolder helper, final ListItem item) {
        FlexboxLayout flexbox2 = (FlexboxLayout) helper.getView(R.id.flexbox2);
        View likePeo = helper.getView(R.id.likePeo);
        // Holders are recycled, so the old avatars must go first; otherwise each bind would append
        // seven more.
        flexbox2.removeAllViews();
        // A null or empty like list hides the whole liker row.
        if (item.listlike == null || item.listlike.size() == 0) {
            likePeo.setVisibility(View.GONE);
        } else {
            final TextView likeNum = helper.getView(R.id.likeNum);
            likePeo.setVisibility(View.VISIBLE);
            FlexboxLayout.LayoutParams layoutParams2 = null;
            ImageView image = null;
            int size = Tools.dip2px(30);

            // Always adds seven 30dp slots. Slots past the list size are INVISIBLE so the row
            // keeps its spacing, and likers past the seventh are not shown. With three likes,
            // slots 0 to 2 show avatars and slots 3 to 6 stay blank.
            for (int i = 0; i < 7; i++) {
                layoutParams2 = new FlexboxLayout.LayoutParams(size, size);
                image = new ImageView(getContext());
                image.setLayoutParams(layoutParams2);
                if (i >= item.listlike.size()) {
                    image.setVisibility(View.INVISIBLE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    // The loop index is copied into a final local so each click handler looks up
                    // its own liker.
                    final int finalI = i;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            Like like = item.listlike.get(finalI);
                            intent.putExtra("userid", "" + like.userid);
                            // A liker with a non-empty isAuthen other than "2" opens the official
                            // profile page, and others open the ordinary user page; both get the
                            // id as the string extra "userid".
                            if (!TextUtils.isEmpty(like.isAuthen) && !like.isAuthen.equals("2")) {
                                intent.setClass(getContext(), OfficialInforActivity.class);
                            } else {
                                intent.setClass(getContext(), OthersUserActivity.class);
                            }
                            mContext.startActivity(intent);
                        }
                    });

                    // A failed load falls back to the default user icon; nothing is shown while
                    // loading.
                    glide.load(item.listlike.get(i).userhead)
                            .apply(new RequestOptions()
                                    .override(size, size)
                                    .transform(new GlideCircleTransform())
                                    .error(R.drawable.my_icon_user)
                            )
                            .into(image);
                }
                flexbox2.addView(image);
            }
        }
    }

    /**
     * Entry point that infers the variant: an empty or null gtype selects the normal list (1), and
     * any other value selects the fortune list (2).
     */
    public void setListitem(final BaseViewHolder helper, final ListItem item) {
        if (TextUtils.isEmpty(item.gtype)) {
            //普通列表
            this.setListitem(helper, item, 1);
        } else {
            //lover语录
            this.setListitem(helper, item, 2);
        }
    }


    private void setContent(BaseViewHolder helper, ListItem item) {
        final TextView textView = helper.getView(R.id.content);
        // Text longer than 50 characters is cut to its first 48 before layout, so a 51-character
        // text shows 48 and a 50-character one shows in full.
        String content = Tools.getStr(item.getContent());
        textView.setText(content.length() > 50 ? content.substring(0, 48) : content);
        // A TextView has a layout only after it is measured, so the check runs in a posted
        // Runnable; if there is still no layout it does nothing.
        textView.post(new Runnable() {//在runnable中显示省略号的提示。
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if (layout == null) {
                    return;
                }
                int lines = layout.getLineCount();
                if (lines > 0) {
                    // Acts only when the last line is ellipsized, then rebuilds the text so it
                    // ends in "...全文" within two lines.
                    if (layout.getEllipsisCount(lines - 1) > 0) {
                        layout.getLineVisibleEnd(0);

                        String text = tailorText(textView.getText().toString(), textView);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        // The last two characters are the "全文" of the suffix added by tailorText,
                        // so only those turn blue.
                        style.setSpan(span, text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色为蓝色
                        textView.setText(style);
                    }
                }
            }
        });


    }

    /**
     * Finds a prefix that, with "...全文" appended, fits in two lines of the view's text width. When
     * a trial runs to a third line, it cuts oldText to the end offset of line two (or its own
     * length if shorter) minus one character and tries again, dropping at least one character per
     * pass. E.g. if 48 characters plus the suffix wrap to three lines with line two ending at
     * offset 40, the next try uses the first 39 characters.
     */
    private String tailorText(String oldText, TextView textView) {
        String newText = oldText + "...全文";
        Layout layout = makeTextLayout(newText, textView);

        if (layout.getLineCount() > 2) {
            int index = layout.getLineEnd(1);
            int length = oldText.length() < index ? oldText.length() : index;
            return tailorText(oldText.substring(0, length - 1), textView);
        } else {
            return newText;
        }
    }

    /**
     * Lays out text with the view's paint and content width (width minus left and right padding),
     * spacing 1.0 plus 0 and no font padding, to measure how it wraps.
     */
    private Layout makeTextLayout(String content, TextView textView) {
        return new StaticLayout(content, textView.getPaint(), textView.getWidth()
                - textView.getPaddingLeft() - textView.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    }

    /**
     * 视频封面与全屏播放
     *
     * @param helper
     * @param item
     */
    private void setVideo(BaseViewHolder helper, final ListItem item) {
        // Shows the video block and hides the image grid, the reverse of the image path in
        // setListitem.
        helper.setGone(R.id.videoView, true);
        helper.setGone(R.id.picView, false);
        View videoView = helper.getView(R.id.videoplayer);
        final ImageView cover = (ImageView) helper.getView(R.id.cover);
        // A tap on the player area opens the fullscreen player with item.urls as the video address
        // and an empty title.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });

        helper.setText(R.id.video_length, item.videolenth);
        // The row width is the screen width minus 20dp. The multiply comes first, so a width
        // of 1060 gives a height of 1060 * 40 / 67 = 632.
        int width = Tools.getWidth() - Tools.dip2px(20);
        int height = width * 40 / 67;
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // The cover is centre-cropped and decoded at exactly the computed box size.
        RequestOptions options = new RequestOptions().centerCrop().override(width, height);
        glide.load(item.coverurl).apply(options).into(cover);
    }

    /**
     * 设置图片列表
     * 一张图片的尺寸 67 * 38
     * 两张、四张、五张 每张图片宽为一半 高 宽 * 0.6
     * 五张 显示四张 最后一张显示剩余数量
     * 三张、六张、九张 每张图片宽为三分之一 高 宽 * 0.66
     * 其他数量 显示六张或九张 最后一张显示剩余数量
     *
     * @param
     */
    private void setImage(BaseViewHolder helper, final ListItem item) {
        FlexboxLayout flexbox = (FlexboxLayout) helper.getView(R.id.flexbox);
        // Removing old tiles first keeps a recycled row from showing the previous item's images.
        flexbox.removeAllViews();
        // Starts from the screen width minus 20dp; each branch below overwrites width with its
        // tile width.
        int width = Tools.getWidth() - Tools.dip2px(20);
        int height = 0;
        View image = null;
        String urls[] = null;
        int size = 0;
        int margin = 4;

        // A null or empty urls leaves the grid empty; otherwise urls is split on ";" into
        // thumbnail addresses, and orimap is handed unchanged to each tile for the viewer.
        if (!TextUtils.isEmpty(item.urls)) {
            urls = item.urls.split(";");
            //一张
            if (urls.length == 1) {
                // Integer division happens before the multiply, so a width of 1060 gives 1060 / 67
                // = 15 and a height of 15 * 38 = 570.
                height = width / 67 * 38;
                image = this.getImgView(width, height, urls, item.orimap, 0, 0);
                flexbox.addView(image);
            } else if (urls.length == 2) {//每张图片的尺寸为宽() 高 宽 * 0.6
                // Two tiles share the width less one 4dp gap. Where 4dp is 12px, 1060 gives (1060
                // - 12) / 2 = 524 wide and (int) 314.4 = 314 high.
                width = (width - Tools.dip2px(margin) * 1) / 2;
                height = (int) (width * 0.6);
                for (int i = 0; i < urls.length; i++) {
                    image = this.getImgView(width, height, urls, item.orimap, i, 0);
                    flexbox.addView(image);
                }
            } else if (urls.length == 3) {//每张图片的尺寸为宽 高 宽 * 0.66
                // Three across shares the width less two gaps: at the same density, (1060 - 24) /
                // 3 = 345 wide and (int) (345 * 0.66) = 227 high.
                width = (width - Tools.dip2px(margin) * 2) / 3;
                height = (int) (width * 0.66);
                for (int i = 0; i < urls.length; i++) {
                    image = this.getImgView(width, height, urls, item.orimap, i, 0);
                    flexbox.addView(image);
                }
            } else if (urls.length == 4) {
                width = (width - Tools.dip2px(margin) * 1) / 2;
                height = (int) (width * 0.6);
                // Tiles 0 and 1 form the first row with no top margin; tiles 2 and 3 get a 4dp top
                // margin as the second row.
                for (int i = 0; i < 4; i++) {
                    if (i <= 1) {
                        image = this.getImgView(width, height, urls, item.orimap, i, 0);
                        flexbox.addView(image);
                    } else {
                        image = this.getImgView(width, height, urls, item.orimap, i, margin);
                        flexbox.addView(image);
                    }
                }

            } else if (urls.length == 5) {
                size = (width - Tools.dip2px(margin) * 1) / 2;
                width = size;
                height = (int) (width * 0.6);
                // Only indices 0 to 2 are plain tiles; the fourth slot is an overlay tile over
                // image 3 that shows how many are left.
                for (int i = 0; i < 3; i++) {
                    if (i <= 1) {
                        image = this.getImgView(width, height, urls, item.orimap, i, 0);
                        flexbox.addView(image);
                    } else {
                        image = this.getImgView(width, height, urls, item.orimap, i, margin);
                        flexbox.addView(image);
                    }
                }
                // hideStart 4 makes the overlay read "+" + (5 - 4), that is "+1".
                flexbox.addView(this.getLayoutView(width, height, urls, item.orimap, 3, 4, 4));

            } else if (urls.length == 6 || urls.length == 9) {//每张图片的尺寸为宽 高 宽 * 0.66
                // Six or nine images fill two or three rows of three, and only indices 0 to 2 form
                // the top row without a top margin.
                width = (width - Tools.dip2px(margin) * 2) / 3;
                height = (int) (width * 0.66);
                for (int i = 0; i < urls.length; i++) {
                    if (i <= 2) {
                        image = this.getImgView(width, height, urls, item.orimap, i, 0);
                        flexbox.addView(image);
                    } else {
                        image = this.getImgView(width, height, urls, item.orimap, i, margin);
                        flexbox.addView(image);
                    }
                }
            } else {//每张的图片都是3等分  width 是固定值 height 有用高确定。

                // Counts 1 to 6 and 9 are handled above. Of the rest, counts below 9 get six slots
                // and counts of 9 or more get nine, with the last slot used as the overlay.
                width = (width - Tools.dip2px(4) * 2) / 3;
                height = (int) (width * 0.66);
                int length = urls.length;
                if (length < 9)
                    length = 6;
                else if (length >= 9)
                    length = 9;

                // Draws length - 1 plain tiles and leaves the last slot for the count overlay.
                for (int i = 0; i < length - 1; i++) {
                    if (i <= 2) {
                        image = this.getImgView(width, height, urls, item.orimap, i, 0);
                        flexbox.addView(image);
                    } else {
                        image = this.getImgView(width, height, urls, item.orimap, i, margin);
                        flexbox.addView(image);
                    }
                }

                // The overlay sits on image index 5 or 8 and counts what lies beyond six or nine:
                // 8 images show "+2", and 12 show "+3".
                if (length == 6) {
                    flexbox.addView(getLayoutView(width, height, urls, item.orimap, 5, 4, 6));
                } else {
                    flexbox.addView(getLayoutView(width, height, urls, item.orimap, 8, 4, 9));
                }
            }
        }
    }

    /**
     * Builds one plain tile: a fixed size, a 4dp left margin, topMargin given in dp, and a
     * centre-cropped thumbnail with a fallback image on error. A tap opens the viewer at this
     * tile's index only when origImgs is non-empty.
     */
    private View getImgView(int width, int height, final String[] miniImgs, final String origImgs, final int selected, int topMargin) {
        ImageView image = null;
        image = new ImageView(getContext());
        FlexboxLayout.LayoutParams layoutParams3 = new FlexboxLayout.LayoutParams(width, height);
        layoutParams3.topMargin = Tools.dip2px(topMargin);
        layoutParams3.leftMargin = Tools.dip2px(4);
        image.setLayoutParams(layoutParams3);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        glide.load(miniImgs[selected])
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(width, height)
                        .error(R.drawable.no_img)
                )
                .into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(origImgs))
                    openPhotoView(miniImgs, origImgs, view, selected);
            }
        });
        return image;
    }

    private void openPhotoView(String[] miniImgs, String origImgs, View imageView, int selected) {

        // Does nothing without original images or thumbnails.
        if (TextUtils.isEmpty(origImgs) || miniImgs == null) {
            return;
        }
        Intent myIntent = new Intent(mContext, PhotoViewActivity.class);
        myIntent.putExtra("miniimgs", miniImgs);
        // The viewer gets the thumbnail array, orimap split on ";", and the index to open at.
        myIntent.putExtra("imgs", origImgs.split(";"));
        myIntent.putExtra("selected", selected);
        // The tapped view is the shared element, named "photoView", so mContext must be an
        // Activity or the cast fails.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, imageView, "photoView");
        ActivityCompat.startActivity(mContext, myIntent, options.toBundle());
    }


    /**
     * @param width
     * @param height
     * @param miniImgs 图片的地址
     * @param selected 图片的下标
     * @param topMargin 图片的上边距
     * @param hideStart 图片隐藏开始的下标
     * @return
     */
    private View getLayoutView(int width, int height, final String[] miniImgs, final String origImgs, final int selected, int topMargin, int hideStart) {
        RelativeLayout view = new RelativeLayout(getContext());
        ImageView image = new ImageView(getContext());

        FlexboxLayout.LayoutParams layoutParams3 = new FlexboxLayout.LayoutParams(width, height);
        layoutParams3.topMargin = Tools.dip2px(topMargin);
        layoutParams3.leftMargin = Tools.dip2px(4);
        view.setLayoutParams(layoutParams3);
        view.addView(image);

        // One params object sizes both the image and the overlay text, so the text covers the
        // whole tile and its gravity centres the count.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        image.setLayoutParams(layoutParams);

        TextView t2 = new TextView(getContext());
        t2.setTextColor(Color.WHITE);
        t2.setTextSize(18);
        t2.setBackgroundColor(Color.parseColor("#19000000"));
        t2.setText("+" + (miniImgs.length - hideStart));
        t2.setLayoutParams(layoutParams);
        t2.setGravity(Gravity.CENTER);
        view.addView(t2);

        glide.load(miniImgs[selected])
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(width, height)
                        .error(R.drawable.no_img)
                )
                .into(image);

        // A tap opens the viewer at index selected, like a plain tile, and only when origImgs is
        // non-empty.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(origImgs))
                    openPhotoView(miniImgs, origImgs, view, selected);
            }
        });
        return view;
    }


    /**
     * Both helpers read mContext, so resources come from the context given at construction.
     */
    private Resources getResources() {
        return getContext().getResources();
    }

    private Context getContext() {
        return mContext;
    }
}
