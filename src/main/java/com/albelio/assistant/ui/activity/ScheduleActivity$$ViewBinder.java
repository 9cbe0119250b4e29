/*
 * Connects ScheduleActivity's annotated view fields to its inflated layout. bind finds each view
 * by resource id in the given source, casts it to the field's type and stores it on the target,
 * and unbind clears the same six fields. bind must run before the activity touches these fields.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

public class ScheduleActivity$$ViewBinder<T extends ScheduleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting the field when the id is missing from the
    // layout, so every id here must exist there. castView reuses the same text if the view's type
    // doesn't match the field.
    view = finder.findRequiredView(source, R.id.rv_content, "field 'rvContent'");
    target.rvContent = finder.castView(view, R.id.rv_content, "field 'rvContent'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = finder.findRequiredView(source, R.id.widget_title_textView, "field 'widget_title_textView'");
    target.widget_title_textView = finder.castView(view, R.id.widget_title_textView, "field 'widget_title_textView'");
    view = finder.findRequiredView(source, R.id.widget_title_left_generalBtn, "field 'widget_title_left_generalBtn'");
    target.widget_title_left_generalBtn = finder.castView(view, R.id.widget_title_left_generalBtn, "field 'widget_title_left_generalBtn'");
    view = finder.findRequiredView(source, R.id.widget_title_right_doneBtn, "field 'widget_title_right_doneBtn'");
    target.widget_title_right_doneBtn = finder.castView(view, R.id.widget_title_right_doneBtn, "field 'widget_title_right_doneBtn'");
    view = finder.findRequiredView(source, R.id.tv_no_collect, "field 'tvNoCollect'");
    target.tvNoCollect = finder.castView(view, R.id.tv_no_collect, "field 'tvNoCollect'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the activity's references to the views of a torn-down layout.
    target.rvContent = null;
    target.swipeRefresh = null;
    target.widget_title_textView = null;
    target.widget_title_left_generalBtn = null;
    target.widget_title_right_doneBtn = null;
    target.tvNoCollect = null;
  }
}
