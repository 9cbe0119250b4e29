/*
 * Binds three views of the detail screen into the activity's fields and clears them again. bind
 * looks up each id as a required view and then casts it to the field's type. unbind sets all three
 * fields to null.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

public class PatienterHisDetailActivity$$ViewBinder<T extends com.albelio.assistant.ui.activity.PatienterHisDetailActivity>
        implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_create_date, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_create_date, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.et_context, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_context, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
  }

  /**
   * After this the three fields are null, so the activity must not read them again.
   */
  @Override public void unbind(T target) {
    target.tvTime = null;
    target.etContent = null;
    target.gridView = null;
  }
}
