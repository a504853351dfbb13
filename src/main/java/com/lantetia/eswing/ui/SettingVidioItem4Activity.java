/*
 * Shows a video page in a WebView chosen by system language. onStart sets overview mode, wide
 * viewport and JavaScript; onResume loads the address on its first run only and installs a client
 * that keeps followed links in the view; the top-bar switch or back key closes the screen.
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

public class SettingVidioItem4Activity extends Activity implements
		View.OnClickListener {
	private WebView webview;
	private boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video);

		TextView text = (TextView) findViewById(R.id.top_actionbar_title_text);
		text.setText(getString(R.string.label_setting_vedio));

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

		// Clearing the flag first means a return from another screen keeps the current page;
		// languages ending in zh get the first address.
		if (this.firstLoading) {
			this.firstLoading = false;
			// 加载语言判断
			if (SystemUtility.getLocaleLanguage(this).endsWith("zh")) {
				// 中文优酷视频
				webview.loadUrl("http://v.youku.com/v_show/id_XNzYxNDk0MDM2.html");
			} else {
				// 英文youtube
				webview.loadUrl("http://youtu.be/kvCati_Qya4");
			}

		}



		// A fresh client is set on each resume; returning true marks each URL as handled here
		// after loading it.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 允许从一个页面跳转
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
	 * 添加返回键处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen right after goBack, so page history is never walked; other keys
		// fall through as false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			webview.goBack();

			finish();
			return true;
		}

		return false;
	}
}
