/*
 * Loads one of two video addresses into a WebView depending on whether the system language ends in
 * zh. Settings for overview mode, wide viewport and JavaScript are applied in onStart, and the
 * page is loaded on the first onResume only. A client installed on every resume keeps followed
 * links in the view, and the top-bar switch and the back key both close the screen.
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

public class SettingVidioItem5Activity extends Activity implements View.OnClickListener {
    private WebView webview;
    /**
     * True until the first resume, so the page loads once per activity instance.
     */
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

        //set JavaScript avaible, must be
        settings.setJavaScriptEnabled(true);


    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.firstLoading) {
            this.firstLoading = false;
            // 加载语言判断
            if (SystemUtility.getLocaleLanguage(this).endsWith("zh")) {
                //中文优酷视频
                webview.loadUrl("http://v.youku.com/v_show/id_XNzYxNTUxNTIw.html");
            } else {
                //英文youtube
                webview.loadUrl("http://youtu.be/QNN0zaythOU");
            }

        }



        // Loading the URL into the same view and returning true keeps navigation inside this
        // WebView.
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
        // finish follows goBack immediately, so one back press always closes the screen; any other
        // key returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {


            webview.goBack();

            finish();
            return true;
        }

        return false;
    }
}
