package com.calrefen.ci101.users.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.users.bean.SystemMessageSystem;

public class SystemMsgDetailActivity extends BaseActivity {
    private TextView content;

    private SystemMessageSystem msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg_detail);
        // Null when the extra is absent, which makes initView close the activity.
        msg = (SystemMessageSystem) getIntent().getSerializableExtra("data");
        initView();
        defalut();
    }

    private void initView() {
        content = (TextView) findViewById(R.id.content);
        // Without a message the activity finishes right after creation instead of showing an empty
        // page.
        if(msg!=null)
        {
            setTitle(msg.title);
            content.setText(getClickableHtml(msg.info));
            interceptHyperLink(content);
        }
        else finish();
    }

    private void interceptHyperLink(TextView tv) {
        // LinkMovementMethod makes ClickableSpans respond to taps; without it links render but do
        // nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if(text instanceof Spannable){
            int end = text.length();
            Spannable sp = (Spannable)tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if(urls.length==0){
                return;
            }
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for(URLSpan urlSpan: urls){
                String url=urlSpan.getURL();
                if(url.indexOf("http://")==0){
                    CustomUrlSpan customUrlSpan = new CustomUrlSpan(this, url);
                    style.setSpan(
                            customUrlSpan,
                            sp.getSpanStart(urlSpan),
                            sp.getSpanEnd(urlSpan),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                }
            }
            tv.setText(style);
        }
    }

    /**
     * Html.fromHtml turns anchor tags into URLSpans; each one is replaced so a tap opens
     * AdWebViewActivity instead of the default view intent.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder =
                new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0,
                spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        // Range and flags are read before removeSpan, since a removed span no longer reports its
        // start and end.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        clickableHtmlBuilder.removeSpan(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AdWebViewActivity.class);
                // The URL comes from the removed span captured in the closure, so the original
                // link target is kept.
                intent.putExtra("url", urlSpan.getURL());
                startActivity(intent);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Opens AdWebViewActivity with the stored URL through the given Context when its text range is
     * tapped.
     */
    public class CustomUrlSpan extends ClickableSpan {
        private Context mContext;
        private String mUrl;

        public CustomUrlSpan(Context context, String url) {
            mContext = context;
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, AdWebViewActivity.class);
            intent.putExtra("url",mUrl);
            mContext.startActivity(intent);
        }
    }
}
