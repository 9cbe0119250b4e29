/*
 * Binds ContactsActivity's three view fields for the view binding library. bind looks up each
 * required view in the source by resource id and casts it to the field's type, and unbind sets all
 * three back to null. The activity can use rvLinker, swipeRefresh and mSelManBar only between
 * these two calls.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.albelio.assistant.R;
import com.albelio.assistant.widget.CustomeSelManBar;

public class ContactsActivity$$ViewBinder<T extends com.albelio.assistant.ui.activity.ContactsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the field description in its message when the id is missing, so
    // a layout without rv_linker cannot be bound.
    view = (View) finder.findRequiredView(source, R.id.rv_linker, "field 'rvLinker'");
    target.rvLinker = (RecyclerView) finder.castView(view, R.id.rv_linker, "field 'rvLinker'");
    view = (View) finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = (View) finder.findRequiredView(source, R.id.common_selManBar, "field 'mSelManBar'");
    target.mSelManBar = (CustomeSelManBar) finder.castView(view, R.id.common_selManBar, "field 'mSelManBar'");
  }

  @Override
  public void unbind(T target) {
    target.rvLinker = null;
    target.swipeRefresh = null;
    target.mSelManBar = null;
  }
}
