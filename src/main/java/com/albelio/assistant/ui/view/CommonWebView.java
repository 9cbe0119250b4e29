/*
 * Lets WebViewPresenter reach the page's progress bar, which may be null, and set the screen
 * title.
 */
package com.albelio.assistant.ui.view;

import android.widget.ProgressBar;

/**
 * 内置浏览器界面
 */
public interface CommonWebView {
    ProgressBar getProgressBar();

    void setTitle(String title);
}
