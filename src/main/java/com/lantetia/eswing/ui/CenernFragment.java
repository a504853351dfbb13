/*
 * Shows a title bar and three text tabs above a WebView that loads pages from a web site, picking
 * the Chinese site or the other one by the locale language. onViewCreated finds the views and
 * reads the language code. onStart sets up the WebView settings. onResume loads the first page
 * only on the first resume, so returning to the fragment keeps the page being viewed. onClick
 * colours the chosen tab and its underline view and loads that tab's page.
 */
package com.lantetia.eswing.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantetia.eswing.R;
import com.lantetia.eswing.util.SystemUtility;

public class CenernFragment extends Fragment implements View.OnClickListener {

    private TextView mTxtNews;
    private TextView mTxtActivity;
    private TextView mTxtOffical;

    private View mViewNews;
    private View mViewActivity;
    private View mViewOffical;


    private WebView webview;
    private View rootView;
    /**
     * Stays true until the first onResume has loaded the default page, and keeps its value for the
     * life of this fragment instance.
     */
    private boolean firstLoading=true;
    /**
     * Set in onViewCreated; every test below checks only whether it ends with "zh", and any other
     * code picks the other site.
     */
    String languageCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cenern, container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout's top bar is shared, so here its switch is hidden and only the title is set.
        rootView.findViewById(R.id.top_actionbar_switch).setVisibility(View.GONE);
        TextView txtTitle = (TextView)rootView.findViewById(R.id.top_actionbar_title_text);
        txtTitle.setText(R.string.tab_centern_title);

        mTxtNews = (TextView)rootView.findViewById(R.id.btn_new);
        mTxtActivity = (TextView)rootView.findViewById(R.id.btn_activity);
        mTxtOffical = (TextView)rootView.findViewById(R.id.btn_officia);

        mViewNews = rootView.findViewById(R.id.view_cenern_news);
        mViewActivity = rootView.findViewById(R.id.view_cenern_activity);
        mViewOffical = rootView.findViewById(R.id.view_cenern_offical);

        mTxtNews.setOnClickListener(this);
        mTxtActivity.setOnClickListener(this);
        mTxtOffical.setOnClickListener(this);

        webview = (WebView) rootView.findViewById(R.id.webview);

        languageCode = SystemUtility.getLocaleLanguage(getActivity());

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onStart() {
        super.onStart();
        // Runs on every onStart but only sets flags, so repeating it changes nothing; wide
        // viewport with overview mode fits the page width to the screen, and JavaScript is enabled
        // for the loaded pages.
        WebSettings settings = webview.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(firstLoading) {
            firstLoading = false;

            // The page loaded here is the same one the btn_new tab loads in onClick.
            if(languageCode.endsWith("zh")) {
                webview.loadUrl("http://www.vendor-cn.example/index.php/product/69.shtml");
            } else {
                webview.loadUrl("http://www.vendor-global.example/index.php/product/69.shtml");
            }
        }
        // The client is set on each resume; returning true after loadUrl keeps every followed link
        // inside this WebView instead of handing it to another app.
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }


    /**
     * Uses Resources.getColor(int) without a theme and resolves a color resource to its ARGB int.
     */
    private int getColor(int colorResId)
    {
        return getResources().getColor(colorResId);
    }

    @Override
    public void onClick(View view) {
        // Each case gives the chosen tab's text and underline view the highlight colour, gives the
        // other two the disabled text colour with a white underline, and then loads that tab's
        // page for the current language.
        switch (view.getId())
        {
            case R.id.btn_activity:

                mTxtNews.setTextColor(getColor(R.color.cenern_text_color_disable));
                mTxtActivity.setTextColor(getColor(R.color.cennern_text_color));
                mTxtOffical.setTextColor(getColor(R.color.cenern_text_color_disable));
                mViewNews.setBackgroundColor(getColor(R.color.white));
                mViewActivity.setBackgroundColor(getColor(R.color.cennern_text_color));
                mViewOffical.setBackgroundColor(getColor(R.color.white));

                if(languageCode.endsWith("zh")) {
                    webview.loadUrl("http://www.vendor-cn.example/index.php/news/70.shtml");
                } else {
                    webview.loadUrl("http://www.vendor-global.example/index.php/news/70.shtml");
                }

                break;
            case R.id.btn_new:

                mTxtNews.setTextColor(getColor(R.color.cennern_text_color));
                mTxtActivity.setTextColor(getColor(R.color.cenern_text_color_disable));
                mTxtOffical.setTextColor(getColor(R.color.cenern_text_color_disable));
                mViewNews.setBackgroundColor(getColor(R.color.cennern_text_color));
                mViewActivity.setBackgroundColor(getColor(R.color.white));
                mViewOffical.setBackgroundColor(getColor(R.color.white));

                if(languageCode.endsWith("zh")) {
                    webview.loadUrl("http://www.vendor-cn.example/index.php/product/69.shtml");
                } else {
                    webview.loadUrl("http://www.vendor-global.example/index.php/product/69.shtml");
                }

                break;
            // The official tab loads the site's home page.
            case R.id.btn_officia:

                mTxtNews.setTextColor(getColor(R.color.cenern_text_color_disable));
                mTxtActivity.setTextColor(getColor(R.color.cenern_text_color_disable));
                mTxtOffical.setTextColor(getColor(R.color.cennern_text_color));
                mViewNews.setBackgroundColor(getColor(R.color.white));
                mViewActivity.setBackgroundColor(getColor(R.color.white));
                mViewOffical.setBackgroundColor(getColor(R.color.cennern_text_color));

                if(languageCode.endsWith("zh")) {
                    webview.loadUrl("http://www.vendor-cn.example");
                } else {
                    webview.loadUrl("http://www.vendor-global.example/");
                }

                break;
            // Any other id changes nothing.
            default:
                break;
        }

    }

}
