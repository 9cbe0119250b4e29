/*
 * Binds WebViewActivity's annotated views by id and wires three of them to its onViewClicked
 * method; unbind clears every bound field. Each lookup fails with an error quoting the field when
 * the layout lacks the id, and the cast gives each field its declared type.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.albelio.assistant.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tv_return, "field 'tvReturn' and method 'onViewClicked'");
    target.tvReturn = finder.castView(view, R.id.tv_return, "field 'tvReturn'");
    // Clicks go through DebouncingOnClickListener, which ignores a click that arrives right after
    // another, so a fast double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The tv_content view is stored in tvTitle and also forwards its clicks, which onViewClicked
    // handles the same way as the back icon.
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvTitle' and method 'onViewClicked'");
    target.tvTitle = finder.castView(view, R.id.tv_content, "field 'tvTitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_other, "field 'tvOther' and method 'onViewClicked'");
    target.tvOther = finder.castView(view, R.id.tv_other, "field 'tvOther'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_topbar_layout, "field 'rlTopbarLayout'");
    target.rlTopbarLayout = finder.castView(view, R.id.rl_topbar_layout, "field 'rlTopbarLayout'");
    view = finder.findRequiredView(source, R.id.webview_container, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview_container, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.tvReturn = null;
    target.tvTitle = null;
    target.tvOther = null;
    target.rlTopbarLayout = null;
    target.mWebView = null;
  }
}
