/*
 * Binds CreateGroupActivity's list, refresh layout and remove-all text view for the view binding
 * library. bind looks up each required view by resource id in the source and casts it to the field
 * type, and unbind nulls all three.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

public class CreateGroupActivity$$ViewBinder<T extends com.albelio.assistant.ui.activity.CreateGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rv_content, "field 'rvContent'");
    target.rvContent = (RecyclerView) finder.castView(view, R.id.rv_content, "field 'rvContent'");
    view = (View) finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = (View) finder.findRequiredView(source, R.id.tv_remove, "field 'tvRemove'");
    target.tvRemove = (TextView) finder.castView(view, R.id.tv_remove, "field 'tvRemove'");
  }

  @Override
  public void unbind(T target) {
    // After this the activity's bound fields are null, so the activity must not touch them until
    // bind runs again.
    target.rvContent = null;
    target.swipeRefresh = null;
    target.tvRemove = null;
  }
}
