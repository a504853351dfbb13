/*
 * Shows a bundled HTML introduction page for the current locale language in a WebView, and the top
 * bar's switch closes the screen. onStart picks the page as
 * introduction/introduction_<language>.html under the app's assets, so each language code the
 * locale can return needs its own file there. For example, a code "en" loads introduction_en.html.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantetia.eswing.R;
import com.lantetia.eswing.util.SystemUtility;

public class IntroductionActivity extends Activity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_introduction);

        TextView txtTitle = (TextView)findViewById(R.id.top_actionbar_title_text);
        txtTitle.setText(getString(R.string.label_setting_item_0));

        findViewById(R.id.top_actionbar_switch).setOnClickListener(this);

        webView = (WebView)findViewById(R.id.web_view);

    }

    @Override
    protected void onStart() {
        super.onStart();
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // A transparent page shows the layout background behind it.
        webView.setBackgroundColor(Color.TRANSPARENT);

        String language = SystemUtility.getLocaleLanguage(this);
        webView.loadUrl("file:///android_asset/introduction/introduction_" +language
                +".html");

    }

    @Override
    public void onClick(View view) {
        // Only the top bar switch has this listener, so any click that reaches here closes the
        // screen.
        finish();
    }
}
