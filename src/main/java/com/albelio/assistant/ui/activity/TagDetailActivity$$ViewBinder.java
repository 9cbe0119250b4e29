/*
 * Binds the three views of TagDetailActivity's layout to its fields and releases them again. bind
 * looks up each id in source with findRequiredView, then castView assigns the view to the matching
 * field. unbind nulls the same three fields so the activity stops holding the views.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.albelio.assistant.R;
import com.albelio.assistant.widget.CustomeSelManBar;

public class TagDetailActivity$$ViewBinder<T extends TagDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the text used in the error raised when the id is not found in
    // source.
    view = finder.findRequiredView(source, R.id.rv_content, "field 'rvContent'");
    target.rvContent = finder.castView(view, R.id.rv_content, "field 'rvContent'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = finder.findRequiredView(source, R.id.common_selManBar, "field 'mSelManBar'");
    target.mSelManBar = finder.castView(view, R.id.common_selManBar, "field 'mSelManBar'");
  }

  /**
   * Clears exactly the fields that bind set.
   */
  @Override public void unbind(T target) {
    target.rvContent = null;
    target.swipeRefresh = null;
    target.mSelManBar = null;
  }
}
