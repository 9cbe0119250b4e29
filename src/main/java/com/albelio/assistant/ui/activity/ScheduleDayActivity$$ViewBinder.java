/*
 * Connects ScheduleDayActivity's fields to its layout. bind finds each view by id, casts it and
 * stores it, and for the yesterday and tomorrow labels it also installs a click listener that
 * forwards to target.onViewClicked. unbind clears the five fields.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.albelio.assistant.R;

public class ScheduleDayActivity$$ViewBinder<T extends ScheduleDayActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text names both the field and the method because this view serves both. If the id is
    // missing, bind fails with that text.
    view = finder.findRequiredView(source, R.id.tv_yesterday, "field 'tvYesterday' and method 'onViewClicked'");
    target.tvYesterday = finder.castView(view, R.id.tv_yesterday, "field 'tvYesterday'");
    // DebouncingOnClickListener drops extra clicks that arrive before the current one has been
    // handled, so a fast double tap moves the day only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tomorrow, "field 'tvTomorrow' and method 'onViewClicked'");
    target.tvTomorrow = finder.castView(view, R.id.tv_tomorrow, "field 'tvTomorrow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_no_collect, "field 'tvNoCollect'");
    target.tvNoCollect = finder.castView(view, R.id.tv_no_collect, "field 'tvNoCollect'");
    view = finder.findRequiredView(source, R.id.rv_content, "field 'rvContent'");
    target.rvContent = finder.castView(view, R.id.rv_content, "field 'rvContent'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
  }

  @Override
  public void unbind(T target) {
    // Only the activity's references are released, and the listeners set in bind stay on the
    // views.
    target.tvYesterday = null;
    target.tvTomorrow = null;
    target.tvNoCollect = null;
    target.rvContent = null;
    target.swipeRefresh = null;
  }
}
