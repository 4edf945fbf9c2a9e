/*
 * Binds HContent posts to hcontent_item rows: counters, a circular avatar, an author badge, a
 * content preview, and either a 16:9 picture or a video cover that opens a full-screen player.
 * convert parses the counters and picks setImage or setVideo by post type. setContent lets the
 * TextView lay out first and then, if the text was cut off, rebuilds it with tailorText so it ends
 * in "..." and a colored "全文". getNum shortens large counts.
 */
package com.calrefen.ci101.home.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.R;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.home.bean.home.HContent;
import com.calrefen.ci101.util.Tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class HContentAdapter extends BaseQuickAdapter<HContent, BaseViewHolder> {

    /**
     * Glide request manager tied to the constructor's context and shared by every image load in
     * this adapter.
     */
    private RequestManager glide;
    private Context context;

    public HContentAdapter(Context context) {
        super(R.layout.hcontent_item);
        this.glide = Glide.with(context);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, final HContent item) {

        // Counters arrive as strings and are parsed here; a null or non-numeric value throws
        // NumberFormatException while the row binds.
        int viewnumall = Integer.parseInt(item.viewnumall);
        int likenumall = Integer.parseInt(item.likenumall);
        int sharenum = Integer.parseInt(item.sharenum);
        int gznum = Integer.parseInt(item.gznum);
        int likenum = Integer.parseInt(item.likenum);
        // Only counts above 10000 are abbreviated through getNum; 10000 itself is shown as is.
        if (viewnumall > 10000) {
            helper.setText(R.id.viewnumall, getNum(viewnumall));
        } else
            helper.setText(R.id.viewnumall, item.viewnumall);
        if (likenumall > 10000) {

            helper.setText(R.id.likenumall, getNum(likenumall));
        } else
            helper.setText(R.id.likenumall, "" + likenumall);
        if (sharenum > 10000) {
            helper.setText(R.id.sharenum, getNum(sharenum));
        } else
            helper.setText(R.id.sharenum, "" + sharenum);
        if (gznum > 10000) {

            helper.setText(R.id.starNum, getNum(gznum));
        } else
            helper.setText(R.id.starNum, "" + gznum);
        if (likenum > 10000) {
            helper.setText(R.id.fansNum, getNum(likenum));
        } else
            helper.setText(R.id.fansNum, "" + likenum);
        ImageView head = helper.getView(R.id.head);
        // The avatar is loaded at w by w pixels (44 dp) and cropped to a circle, falling back to
        // my_icon_user on error.
        glide.load(item.userhead).apply(new RequestOptions().error(R.drawable.my_icon_user).override(w, w).transform(new GlideCircleTransform())).into(head);
        // The badge shows for any non-empty isAuthen other than "2".
        if (!TextUtils.isEmpty(item.isAuthen) && !item.isAuthen.equals("2"))
            helper.setVisible(R.id.vip, true);
        else
            helper.setVisible(R.id.vip, false);
        helper.setText(R.id.name, item.getUsername());
        setContent(helper, item);
        // type "2" marks a video post and every other value is treated as a picture post; a null
        // type throws here.
        if (item.type.equals("2")) {

            setVideo(helper, item);

        } else {
            setImage(helper, item);
        }


    }

    private void setImage(BaseViewHolder helper, HContent item) {
        helper.setGone(R.id.videoView, false);
        helper.setGone(R.id.picView, true);
        String[] split = null;
        if (!TextUtils.isEmpty(item.urls)) {
            split = item.urls.split(";");
        }

        int width = Tools.getWidth() - Tools.dip2px(40);
        // Width is the screen width less 40 dp, and height is 9/16 of it, but the division by 16
        // truncates first: 1000 px gives 62 * 9 = 558 rather than 562.
        int height = width / 16 * 9;
        ImageView picView = helper.getView(R.id.singlePic);
        picView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // With empty urls a placeholder drawable fills the frame; otherwise only the first
        // ';'-separated URL is loaded.
        if (split == null) {
            glide.load(R.drawable.no_img).apply(new RequestOptions().centerCrop().override(width, height).error(R.drawable.my_icon_user)).into(picView);
        } else
            glide.load(split[0]).apply(new RequestOptions().centerCrop().override(width, height).error(R.drawable.my_icon_user)).into(picView);
    }

    private void setVideo(BaseViewHolder helper, final HContent item) {
        helper.setGone(R.id.videoView, true);
        helper.setGone(R.id.picView, false);
        View videoView = helper.getView(R.id.videoplayer);
        ImageView cover = helper.getView(R.id.cover);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same urls value is both the video played full screen and, below, the source
                // Glide loads as the cover.
                JZVideoPlayerStandard.startFullscreen(mContext, JZVideoPlayerStandard.class, item.urls, "");
            }
        });
        helper.setText(R.id.video_length, item.videolenth);


        int width = Tools.getWidth() - Tools.dip2px(40);
        int height = width / 16 * 9;
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        RequestOptions requestOptions = new RequestOptions().centerCrop().override(width, height);
        glide.load(item.urls).apply(requestOptions).into(cover);
    }

    private void setContent(BaseViewHolder helper, HContent item) {
        final TextView textView = helper.getView(R.id.content);
        // Text longer than 50 characters is first cut to 48. The posted runnable then runs after
        // layout, when getLayout is available, and acts only if the last line reports ellipsized
        // characters.
        String s = Tools.getStr(item.getContent());
        if (s.length() > 50) {
            textView.setText(s.substring(0, 48));
        } else {
            textView.setText(s);
        }
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // 检查最后一行是否有ellipsized（省略）
                        if (layout.getEllipsisCount(lines - 1) > 0) {
                            int index = layout.getLineVisibleEnd(0);
                            CharSequence tailor = tailorText(textView.getText().toString(), textView);

                            int textColor = Color.parseColor("#4C7CB1");// 设置的颜色
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
                            SpannableStringBuilder builder = new SpannableStringBuilder(tailor);

                            // Colors only the last two characters, which tailorText always leaves
                            // as "全文".
                            builder.setSpan(colorSpan, tailor.length() - 2, tailor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(builder);
                        }
                    }
                }
            }

        });
    }

    /**
     * Shrinks string until string + "...全文" fits in two lines at the view's width. While the
     * layout has more lines, it cuts string at the end of the second line, clamped to its length,
     * minus one character, and retries. Once it fits, the two characters before "..." are deleted:
     * "abcdef" gives "abcdef...全文" and then "abcd...全文".
     */
    private String tailorText(String string, TextView textView) {
        String full = string + "..." + "全文";
        Layout layout = makeTextLayout(full, textView);
        if (layout.getLineCount() > 2) {
            int start = layout.getLineEnd(1);
            start = string.length() < start ? string.length() : start;
            return tailorText(string.substring(0, start - 1), textView);
        } else {
            StringBuilder stringBuilder = new StringBuilder(full);
            stringBuilder.delete(full.length() - 7, full.length() - 5);
            return stringBuilder.toString();
        }
    }

    /**
     * Measures text with the view's paint and inner width (width minus horizontal padding), so it
     * needs a measured view, as in the posted runnable.
     */
    private Layout makeTextLayout(String str, TextView textView) {
        return new StaticLayout(str, textView.getPaint(),
                textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    /**
     * Expresses num in units of 10000 with one decimal, rounded half up, followed by "万": 12345
     * gives "1.2万" and 15500 gives "1.6万".
     */
    private String getNum(int num) {
        DecimalFormat   df  =new   DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        String format = df.format(new BigDecimal(num).divide(new BigDecimal("10000")));
        return format+ "万";
    }

    /**
     * Avatar size in pixels; it is set when the adapter is created, so convert can use it even
     * though it is declared last.
     */
    private int w = Tools.dip2px(44);
}
