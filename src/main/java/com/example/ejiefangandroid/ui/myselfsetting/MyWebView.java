/*
 * Shows a web page passed in the intent extras. onCreate reads the extras before init because init
 * uses both title and url. Links open inside the same WebView, and the back key walks back through
 * that page history before leaving the screen.
 */
package com.example.ejiefangandroid.ui.myselfsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.navbar.NavBar;

/**
 * 网页界面
 * Shows the "url" extra under the "title" extra; with the "share" extra the right button shares
 * the page's address.
 */
public class MyWebView extends Activity {
	NavBar navbar;
	private WebView myweb;
	private String url;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mywebview);
		// Read before init, which uses them; a missing url leaves the page blank.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		init();
	}

	private void init() {
		navbar = new NavBar(this);
		navbar.setTitle(title);
		// Only the presence of the "share" extra matters; its value is never read.
		if (getIntent().getStringExtra("share") != null) {
			navbar.setRightText("分享");
			navbar.setRightBtnOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					intent.putExtra(Intent.EXTRA_TEXT, url);
					startActivity(Intent.createChooser(intent, "分享到"));
				}
			});
		} else {
			// Without "share" the right-hand navigation button is hidden.
			findViewById(R.id.buttonNavRight).setVisibility(View.GONE);
		}
		myweb = (WebView) findViewById(R.id.myweb);
		myweb.getSettings().setJavaScriptEnabled(true);
		// 链接在本页里打开
		myweb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				// Loading in this view and returning true keeps every link in its history, which
				// the back-key handling relies on.
				view.loadUrl(u);
				return true;
			}
		});
		if (url != null) {
			myweb.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页里后退
		if (keyCode == KeyEvent.KEYCODE_BACK && myweb.canGoBack()) {
			myweb.goBack();
			return true;
		}
		// With no page history left, back behaves normally and leaves the screen.
		return super.onKeyDown(keyCode, event);
	}
}
