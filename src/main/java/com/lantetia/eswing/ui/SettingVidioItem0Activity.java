/*
 * Shows a help page in a WebView, picking the address by system language. onStart turns on
 * overview mode, wide viewport and JavaScript before onResume runs. onResume loads the page the
 * first time only and installs a client that keeps followed links inside the view, and both the
 * top-bar switch and the back key close the screen.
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

public class SettingVidioItem0Activity extends Activity implements
		View.OnClickListener {
	private WebView webview;
	private boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video);

		TextView text = (TextView) findViewById(R.id.top_actionbar_title_text);
		text.setText(getString(R.string.label_setting_morefaq));

		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);

		webview = (WebView) findViewById(R.id.wv_video);
	}

	@Override
	public void onStart() {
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

		// The flag is cleared before loading, so later resumes keep the current page; a language
		// ending in zh from SystemUtility picks the first address, any other language the second.
		if (this.firstLoading) {
			this.firstLoading = false;
			// Pick the page by system language
			if (SystemUtility.getLocaleLanguage(this).endsWith("zh")) {
				webview.loadUrl("http://www.vendor-cn.example/index.php/skill/78.shtml");
			} else {
				webview.loadUrl("http://www.vendor.example/index.php/skill/78.shtml");
			}

		}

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

	/*
	 * Back key: step back in the WebView and close the screen
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// goBack is called but finish follows at once, so back always leaves the screen instead of
		// stepping through page history; other keys return false without reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			webview.goBack();
			finish();
			return true;
		}

		return false;
	}
}
