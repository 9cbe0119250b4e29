/*
 * Copies three views from the inflated layout into the matching fields of a HomeActivity when bind
 * runs, and sets those fields back to null in unbind. findRequiredView fails at bind time if an id
 * is missing from the layout.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_content, "field 'rvContent'");
    // castView casts the found view to the field's type, so the field type must match the layout
    // widget.
    target.rvContent = finder.castView(view, R.id.rv_content, "field 'rvContent'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = finder.findRequiredView(source, R.id.tv_no_collect, "field 'tvNoCollect'");
    target.tvNoCollect = finder.castView(view, R.id.tv_no_collect, "field 'tvNoCollect'");
  }

  @Override
  public void unbind(T target) {
    target.rvContent = null;
    target.swipeRefresh = null;
    target.tvNoCollect = null;
  }
}
