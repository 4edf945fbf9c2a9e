/*
 * Builds and fills one page of a banner pager for an HContent item: round avatar, five counters,
 * name, verified badge, a short text excerpt, and either a video cover or the first image.
 * createView inflates the layout and caches its child views in fields, so it must run before bind.
 * Counters above 10000 are shown in units of 万 by getNum. The text is cut to at most 48
 * characters. After layout, if it was ellipsized, tailorText shortens it until it fits two lines
 * with a "...全文" suffix, and the last two characters are coloured.
 */
package com.calrefen.ci101.util.ViewPagerBanner;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.R;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.home.bean.home.HContent;
import com.calrefen.ci101.util.Tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BannerViewHolder implements BaseBannerViewHolder<HContent> {
    /**
     * Avatar size: 44 dp in pixels, used both for the Glide override and the circle crop.
     */
    int w = Tools.dip2px(44);
    private RequestManager glide;
    private Context context;
    private TextView viewnumall;
    private TextView starNum;
    private TextView fansNum;
    private TextView likenumall;
    private TextView sharenum;
    private View vip;
    private ImageView head;
    private TextView name;
    private TextView star;
    private TextView textView;
    private ImageView cover;
    private TextView videoLength;
    private RelativeLayout videoView;
    private ImageView singlePic;
    private RelativeLayout picView;
    private View videoplayer;

    public BannerViewHolder(Context context) {
        this.context = context;
        glide = Glide.with(context);
    }


    @Override
    public View createView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.hcontent_item, null, false);
        head = inflate.findViewById(R.id.head);
        name = inflate.findViewById(R.id.name);
        starNum = inflate.findViewById(R.id.starNum);
        fansNum = inflate.findViewById(R.id.fansNum);
        sharenum = inflate.findViewById(R.id.sharenum);
        viewnumall = inflate.findViewById(R.id.viewnumall);
        starNum = (TextView) inflate.findViewById(R.id.starNum);
        fansNum = (TextView) inflate.findViewById(R.id.fansNum);
        likenumall = (TextView) inflate.findViewById(R.id.likenumall);
        vip = (ImageView) inflate.findViewById(R.id.vip);
        textView = (TextView) inflate.findViewById(R.id.content);
        cover = (ImageView) inflate.findViewById(R.id.cover);
        videoLength = (TextView) inflate.findViewById(R.id.video_length);
        videoView = (RelativeLayout) inflate.findViewById(R.id.videoView);
        singlePic = (ImageView) inflate.findViewById(R.id.singlePic);
        picView = (RelativeLayout) inflate.findViewById(R.id.picView);
        videoplayer = inflate.findViewById(R.id.videoplayer);
        return inflate;
    }

    @Override
    public void bind(int position, HContent hContent) {
        // The avatar is loaded at w×w and cropped to a circle; on a load error the default user
        // icon is shown.
        glide.load(hContent.userhead).apply(new RequestOptions().error(R.drawable.my_icon_user)
                .override(w, w).transform(new GlideCircleTransform())).into(head);

        // Integer.parseInt throws NumberFormatException for null or non-numeric counters, so bind
        // fails unless all five fields hold plain integers.
        int aa = Integer.parseInt(hContent.viewnumall);
        int bb = Integer.parseInt(hContent.likenumall);
        int cc = Integer.parseInt(hContent.sharenum);
        int dd = Integer.parseInt(hContent.gznum);
        int ee = Integer.parseInt(hContent.likenum);
        // Strictly greater, so 10000 shows as "10000" and 10001 shows as "1.0万". gznum feeds
        // starNum and likenum feeds fansNum.
        if (aa > 10000) {
            viewnumall.setText(getNum(aa));
        } else {
            viewnumall.setText(hContent.viewnumall);
        }
        if (bb > 10000) {
            likenumall.setText(getNum(bb));
        } else {
            likenumall.setText(bb + "");
        }
        if (cc > 10000) {
            sharenum.setText(getNum(cc));
        } else {
            sharenum.setText(cc + "");
        }
        if (dd > 10000) {
            starNum.setText(getNum(dd));
        } else {
            starNum.setText(dd + "");
        }
        if (ee > 10000) {
            fansNum.setText(getNum(ee));
        } else {
            fansNum.setText(ee + "");
        }
        name.setText(hContent.getUsername());
        // The badge is hidden for an empty value or "2" and shown for any other value.
        if (TextUtils.isEmpty(hContent.isAuthen) || hContent.isAuthen.equals("2")) {
            vip.setVisibility(View.GONE);
        } else {
            vip.setVisibility(View.VISIBLE);
        }
        setContent(hContent);
        // type must be non-null; "2" selects the video layout and every other value selects the
        // image layout.
        if (hContent.type.equals("2")) {
            setVideo(hContent);
        } else {
            setImage(hContent);
        }
    }

    private void setImage(HContent hContent) {
        videoView.setVisibility(View.GONE);
        picView.setVisibility(View.VISIBLE);
        String[] layers;
        // urls is a ';'-separated list of which only the first entry is shown; an empty value
        // loads the no_img placeholder.
        if (TextUtils.isEmpty(hContent.urls)) {
            layers = null;
        } else {
            layers = hContent.urls.split(";");
        }
        int width = (int) (Tools.getWidth() - Tools.dip2px(20));
        // Dividing before multiplying rounds the height down; for a width of 1060, 1060 / 16 = 66
        // and 66 × 9 = 594.
        int height = width / 16 * 9;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        singlePic.setLayoutParams(params);
        if (layers == null) {
            glide.load(R.drawable.no_img).apply(new RequestOptions().centerCrop()
                    .override(width, height).error(R.drawable.my_icon_user)).into(singlePic);
        } else {
            glide.load(layers[0]).apply(new RequestOptions().centerCrop()
                    .override(width, height).error(R.drawable.my_icon_user)).into(singlePic);
        }
    }
    private void setVideo(HContent hContent) {
        videoView.setVisibility(View.VISIBLE);
        picView.setVisibility(View.GONE);
        videoLength.setText(hContent.videolenth);
        // The video area uses a 40 dp inset, where the image uses 20 dp.
        int width = (int) (Tools.getWidth() - Tools.dip2px(40));
        int height = width / 16 * 9;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        videoplayer.setLayoutParams(layoutParams);
        RequestOptions requestOptions = new RequestOptions().centerCrop().override(width, height);
        // Here the whole urls string is used as the cover address, without splitting.
        glide.load(hContent.urls).apply(requestOptions).into(cover);
    }
    private void setContent(HContent data) {
        String s = Tools.getStr(data.getContent());
        // Only texts longer than 50 characters are cut, and then to 48; a 60-character text keeps
        // 48, while a 50-character text stays whole.
        if (s.length() > 50) {
            s = s.substring(0, 48);
        }
        textView.setText(s);
        // Deferred with post because getLayout() returns null until the TextView has been laid
        // out.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if (layout == null) {
                    return;
                }
                int count = layout.getLineCount();
                if (count <= 0) {
                    return;
                }
                // An ellipsis on the last line means the text did not fit, so it is rebuilt with
                // the "全文" marker.
                if (layout.getEllipsisCount(count - 1) > 0) {
                    layout.getLineVisibleEnd(0);
                    String substring = tailorText(textView.getText().toString(), textView);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                    SpannableStringBuilder ssb = new SpannableStringBuilder(substring);
                    // Colours the last two characters, which are the "全文" that tailorText appends.
                    ssb.setSpan(blueSpan, substring.length() - 2, substring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(ssb);
                }
            }
        });
    }


    private String tailorText(String s, TextView textView) {
        // Trial string with the 5-character suffix, measured as a whole so the suffix counts
        // toward the line limit.
        String ss = s + "...全文";
        Layout layout = makeTextLayout(ss, textView);
        int lineCount = layout.getLineCount();
        // While the trial takes more than two lines, s is cut to the end of line two, minus one
        // more character, and measured again; each pass makes s shorter.
        if (lineCount > 2) {
            int endIndex = layout.getLineEnd(1);
            if (s.length() < endIndex) {
                endIndex = s.length();
            }
            s = s.substring(0, endIndex);
            s = s.substring(0, s.length() - 1);
            return tailorText(s, textView);
        } else {
            StringBuilder stringBuilder = new StringBuilder(ss);
            // Removes the last two characters of s to leave room; for s = "abcdef", ss has 11
            // characters, delete(4, 6) drops "ef" and gives "abcd...全文".
            stringBuilder.delete(ss.length() - 7, ss.length() - 5);
            return stringBuilder.toString();
        }
    }

    private Layout makeTextLayout(String text, TextView textView) {
        // Uses the view's paint and its width without horizontal padding, so the line breaks match
        // what the TextView would show.
        return new StaticLayout(text, textView.getPaint(), textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
    }

    /**
     * Divides by 10000 and keeps one decimal rounded half up; 123456 gives "12.3万" and 15550 gives
     * 1.555, shown as "1.6万".
     */
    private String getNum(int a) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        BigDecimal aNew = new BigDecimal(a);
        BigDecimal divide = aNew.divide(new BigDecimal("10000"));
        String format = df.format(divide);
        return format + "万";
    }


}
