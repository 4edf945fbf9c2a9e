/*
 * Activity that shows a web page in a ProgressWebView, reading the page URL and the screen title
 * from the launching Intent's "url" and "title" extras.
 */
package com.calrefen.ci101.customView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.widget.ProgressWebView;

public class WebViewActivity extends BaseActivity {
	protected ProgressWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the app status to 1 before the base class's onCreate runs.
		AppStatusManager.getInstance().setAppStatus(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mWebView = (ProgressWebView) findViewById(R.id.baseweb_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Runs only after mWebView is found and configured, because it loads the URL into that
		// view.
		initData();
		super.defalut();
	}


	private void initData() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// With no "url" extra, nothing is loaded and the web view stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}

		String title = intent.getStringExtra("title");
		// A missing or empty "title" keeps the activity's default title.
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
	}

}
