package com.calrefen.ci101.customView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.widget.ProgressWebView;

/**
 * Advert/link page for the "url" extra. Leaving it (back or close) opens the optional "finish"
 * activity class, which the start screen sets because it finishes itself.
 */
public class AdWebViewActivity extends BaseActivity {
    private ProgressWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in WebViewActivity: the start screen opens this before MainActivity sets the status,
        // and status 0 would make BaseActivity restart the start screen.
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_web_view);
        mWebView = findViewById(R.id.baseweb_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        findViewById(R.id.close).setOnClickListener(v -> leave());
        defalut();
    }

    // Back steps through the page history first, then leaves.
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        openFinish();
        super.onBackPressed();
    }

    private void leave() {
        openFinish();
        finish();
    }

    private void openFinish() {
        Class aClass = (Class) getIntent().getSerializableExtra("finish");
        if (aClass != null) {
            startActivity(new Intent(this, aClass));
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
