package com.albelio.assistant.ui.presenter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.CommonWebView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * Sets up the in-app browser and loads the page; progress goes to the view's progress bar and the
 * page title to the view's title.
 */
public class WebViewPresenter extends BasePresenter<CommonWebView> {

    public void setWebView(BridgeWebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The bridge's own WebViewClient stays in place, so the registered handlers keep working.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (getView().getProgressBar() == null) {
                    return;
                }
                getView().getProgressBar().setProgress(newProgress);
                getView().getProgressBar().setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Before the page has a <title> the WebView reports its address; that is not shown.
                if (!TextUtils.isEmpty(title) && (view.getUrl() == null || !view.getUrl().contains(title))) {
                    getView().setTitle(title);
                }
            }
        });
        webView.loadUrl(url);
    }
}
