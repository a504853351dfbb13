/*
 * Shows a fixed web page in a WebView. onCreate binds the view, onStart enables overview mode,
 * wide viewport and JavaScript, and onResume loads the page once and installs a client that keeps
 * followed links inside the view; the top-bar switch closes the screen.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantetia.eswing.R;

public class SettingFacebook extends Activity implements View.OnClickListener {
	private WebView webview;
	/**
	 * Cleared on the first resume, so later resumes keep the current page instead of reloading it.
	 */
	private boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video);

		TextView text = (TextView) findViewById(R.id.top_actionbar_title_text);
		text.setText(getString(R.string.label_setting_facebook));

		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);

		webview = (WebView) findViewById(R.id.wv_video);
	}

	@Override
	protected void onStart() {
		super.onStart();

		WebSettings settings = webview.getSettings();

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// set JavaScript avaible, must be
		settings.setJavaScriptEnabled(true);

	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.firstLoading) {
			this.firstLoading = false;

			webview.loadUrl("https://www.facebook.com/vendor.example");
		}

		// Installed on every resume; returning true after loading the URL itself stops the system
		// from opening links elsewhere.
		webview.setWebViewClient(new WebViewClient() {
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
}
