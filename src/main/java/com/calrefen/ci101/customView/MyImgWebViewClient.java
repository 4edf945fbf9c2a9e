package com.calrefen.ci101.customView;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * For HTML content with images: once the page is loaded every <img> is fitted to the width and
 * opens the photo viewer through the page's "imagelistner" bridge (openImage(src)) on click.
 */
public class MyImgWebViewClient extends WebViewClient {
    private static final String IMG_SCRIPT = "(function(){"
            + "var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){"
            + "imgs[i].style.maxWidth='100%';imgs[i].style.height='auto';"
            + "imgs[i].onclick=function(){window.imagelistner.openImage(this.src);};"
            + "}})()";

    public MyImgWebViewClient() {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The callers do not enable JavaScript themselves; the injected script needs it.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.getSettings().setJavaScriptEnabled(true);
        view.evaluateJavascript(IMG_SCRIPT, null);
    }
}
