/*
 * Shows a web page under the About us title, loading the address passed in the url extra; with no
 * extra the view stays empty.
 */
package com.qx.carlease.view.activity.more;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qx.carlease.R;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.widget.NavTitle;

/**
 * 关于我们: 显示 "url" 指向的页面
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);
		((NavTitle) findViewById(R.id.web_title)).setText("关于我们");
		WebView webView = (WebView) findViewById(R.id.web_content);
		// A plain WebViewClient keeps link navigation inside this view instead of passing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
