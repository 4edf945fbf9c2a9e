/*
 * Shows a web page with a thin horizontal progress bar laid over its top edge. The bar, the
 * page-loading client and the zoom settings are set up only by the two-argument constructor, the
 * one used when inflating from XML. The chrome client moves the bar during a load and hides it at
 * 100, and the scroll callback keeps it at the top of the visible area. Tapped links load inside
 * this same view.
 */
package com.calrefen.ci101.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.calrefen.ci101.R;

/**
 * @describe 带进度的webview
 */
public class ProgressWebView extends WebView {
    /**
     * Null unless the two-argument constructor ran, which is why onScrollChanged checks it.
     */
    private ProgressBar progressbar;
    public ProgressWebView(Context context,AttributeSet attributeSet,int defStyle){
        super(context,attributeSet,defStyle);

    }
    public ProgressWebView(Context context){
        super(context);
    }
    public ProgressWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        progressbar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
        // WebView lays out its children with AbsoluteLayout params: full width, 10 px high,
        // starting at content position (0, 0).
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,10,0,0));
        setWebViewClient(new webViewClient());
        progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_states));
        addView(progressbar);
        setWebChromeClient(new WebChromeClient());
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
    }
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; a later progress event below 100 shows it again.
            if(newProgress==100){
                //结束时
                progressbar.setVisibility(GONE);
            }else{
                //加载时
                if(progressbar.getVisibility()==GONE){
                    progressbar.setVisibility(VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);

        }
    }
    private class webViewClient extends WebViewClient{
        //当点击链接时，在当前webview中加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            view.loadUrl(url);//加载新的url
            // Returning true tells WebView the URL was handled here, after loadUrl already started
            // it in this view.
            return true;
        }
    }
    //滚动时让进度条跟随可见区域
    @Override
    protected void onScrollChanged(int lfrt,int top,int oldlft,int oldtop){
        if (progressbar != null) {
            // LayoutParams here is AbsoluteLayout.LayoutParams inherited through WebView, matching
            // the params set in the constructor.
            LayoutParams lp = (LayoutParams)progressbar.getLayoutParams();
            // The bar is placed in content coordinates, so moving it to the scroll offset keeps it
            // on screen; e.g. after scrolling to top 500 it sits at y 500.
            lp.x=lfrt;
            lp.y=top;
            progressbar.setLayoutParams(lp);
        }
        super.onScrollChanged(lfrt,top,oldlft,oldtop);
    }
}
