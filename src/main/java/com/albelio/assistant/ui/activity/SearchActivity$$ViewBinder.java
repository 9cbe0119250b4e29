/*
 * Connects a SearchActivity's layout views to its fields and click handler, and detaches them
 * again. bind looks up each view by its resource id in the given source, casts it to the field's
 * type and stores it on the target. The return button and the clear-input icon also get a click
 * listener that forwards to target.onViewClicked. unbind sets every bound field back to null, so
 * the target must not use those fields after it runs.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.albelio.assistant.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and its error message names
    // the field from the description string.
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.rl_search, "field 'rlSearch'");
    target.rlSearch = finder.castView(view, R.id.rl_search, "field 'rlSearch'");
    // One view serves both as a field and as a click source, so its description names both the
    // field and the handler.
    view = finder.findRequiredView(source, R.id.tv_return, "field 'tvReturn' and method 'onViewClicked'");
    target.tvReturn = finder.castView(view, R.id.tv_return, "field 'tvReturn'");
    // The debouncing listener ignores a second click that comes in before the first has been
    // handled, so a fast double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_clean_input, "field 'tvCleanInput' and method 'onViewClicked'");
    target.tvCleanInput = finder.castView(view, R.id.tv_clean_input, "field 'tvCleanInput'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_no_data, "field 'rlNoData'");
    target.rlNoData = finder.castView(view, R.id.rl_no_data, "field 'rlNoData'");
    view = finder.findRequiredView(source, R.id.rv_main, "field 'rvMain'");
    target.rvMain = finder.castView(view, R.id.rv_main, "field 'rvMain'");
    view = finder.findRequiredView(source, R.id.rg_main, "field 'rgMain'");
    target.rgMain = finder.castView(view, R.id.rg_main, "field 'rgMain'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = finder.findRequiredView(source, R.id.common_selManBar, "field 'mSelManBar'");
    target.mSelManBar = finder.castView(view, R.id.common_selManBar, "field 'mSelManBar'");
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.etSearch = null;
    target.rlSearch = null;
    target.tvReturn = null;
    target.tvCleanInput = null;
    target.rlNoData = null;
    target.rvMain = null;
    target.rgMain = null;
    target.swipeRefresh = null;
    target.mSelManBar = null;
  }
}
