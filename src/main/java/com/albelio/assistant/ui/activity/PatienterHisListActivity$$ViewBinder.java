/*
 * Binds the list screen's RecyclerView, SwipeRefreshLayout and button into the activity's fields.
 * bind finds each id as a required view and casts it to the field's type. unbind nulls all three
 * fields again.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

public class PatienterHisListActivity$$ViewBinder<T extends com.albelio.assistant.ui.activity.PatienterHisListActivity>
        implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_content, "field 'rvContent'");
    target.rvContent = finder.castView(view, R.id.rv_content, "field 'rvContent'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = finder.findRequiredView(source, R.id.common_OK, "field 'btnOK'");
    target.btnOK = finder.castView(view, R.id.common_OK, "field 'btnOK'");
  }

  /**
   * Once this runs, the fields are null and the activity must not use them.
   */
  @Override public void unbind(T target) {
    target.rvContent = null;
    target.swipeRefresh = null;
    target.btnOK = null;
  }
}
