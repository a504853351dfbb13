/*
 * Plays a video web page inside a WebView under a title bar whose switch control closes the
 * screen. onCreate inflates the layout and finds the views. onStart applies the WebView settings
 * each time the screen becomes visible. onResume loads one of two pages, picked by locale
 * language, on the first resume only, then installs a client that keeps followed links inside the
 * WebView.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantetia.eswing.R;
import com.lantetia.eswing.util.SystemUtility;

public class SettingVidioItem6Activity extends Activity implements View.OnClickListener {
	private WebView webview;
	/**
	 * Cleared on the first onResume, so later resumes keep whatever page is showing instead of
	 * reloading it.
	 */
	private boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_video);

		TextView title = (TextView) findViewById(R.id.top_actionbar_title_text);
		title.setText(getString(R.string.label_setting_vedio));
		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);

		webview = (WebView) findViewById(R.id.wv_video);
	}

	public void onStart() {
		super.onStart();

		WebSettings webSettings = webview.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);

	}

	@Override
	public void onResume() {
		super.onResume();

		if (firstLoading) {
			firstLoading = false;
			String codeStr = SystemUtility.getLocaleLanguage(this);
			// A language code such as "zh" selects the first page, and any other language gets the
			// second.
			if (codeStr.endsWith("zh"))
				webview.loadUrl("http://v.youku.com/v_show/id_XNjY0ODk2OTc2.html");
			else
				webview.loadUrl("http://youtu.be/rM4yrCdVJvU ");
		}
		// A new client is set on every resume; loading the url in the same view and returning true
		// keeps links from leaving for an outside browser.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen, while other keys return false as not handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			webview.goBack();
			finish();
			return true;
		}

		return false;
	}

}
