/*
 * Copies the views of the patient list screen into the PatienterListActivity fields and clears
 * them again. bind takes a view source and handles each of the twenty fields the same way: it asks
 * the finder for the view with that id, then casts the view to the field's type. Both finder calls
 * get a description naming the field, which ButterKnife puts into its error message when the view
 * is missing or has the wrong type. unbind sets the same twenty fields back to null, so the
 * activity's widget fields hold views only between the two calls.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

/**
 * Writes the activity's package-private fields directly, which works because the binder is in the
 * activity's package; the type parameter lets it fill a subclass as well.
 */
public class PatienterListActivity$$ViewBinder<T extends PatienterListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. findRequiredView fails rather than returning null, so
    // a layout lacking any of these ids stops binding at that field and leaves the fields after it
    // unset.
    View view;
    view = (View) finder.findRequiredView(source, R.id.rv_content, "field 'rvContent'");
    target.rvContent = (RecyclerView) finder.castView(view, R.id.rv_content, "field 'rvContent'");
    view = (View) finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = (View) finder.findRequiredView(source, R.id.widget_title_textView, "field 'widget_title_textView'");
    target.widget_title_textView = (TextView) finder.castView(view, R.id.widget_title_textView, "field 'widget_title_textView'");
    view = (View) finder.findRequiredView(source, R.id.widget_title_left_generalBtn, "field 'widget_title_left_generalBtn'");
    target.widget_title_left_generalBtn = (Button) finder.castView(view, R.id.widget_title_left_generalBtn, "field 'widget_title_left_generalBtn'");
    view = (View) finder.findRequiredView(source, R.id.widget_title_right_doneBtn, "field 'widget_title_right_doneBtn'");
    target.widget_title_right_doneBtn = (Button) finder.castView(view, R.id.widget_title_right_doneBtn, "field 'widget_title_right_doneBtn'");
    view = (View) finder.findRequiredView(source, R.id.tv_numbers, "field 'tvNumbers'");
    target.tvNumbers = (TextView) finder.castView(view, R.id.tv_numbers, "field 'tvNumbers'");
    // rl1 to rl4 are the tappable filter tabs, and tv1 to tv4 are the labels inside them, whose
    // text the activity sends as filter values.
    view = (View) finder.findRequiredView(source, R.id.rl_1, "field 'rl1'");
    target.rl1 = (RelativeLayout) finder.castView(view, R.id.rl_1, "field 'rl1'");
    view = (View) finder.findRequiredView(source, R.id.rl_2, "field 'rl2'");
    target.rl2 = (RelativeLayout) finder.castView(view, R.id.rl_2, "field 'rl2'");
    view = (View) finder.findRequiredView(source, R.id.rl_3, "field 'rl3'");
    target.rl3 = (RelativeLayout) finder.castView(view, R.id.rl_3, "field 'rl3'");
    view = (View) finder.findRequiredView(source, R.id.rl_4, "field 'rl4'");
    target.rl4 = (RelativeLayout) finder.castView(view, R.id.rl_4, "field 'rl4'");
    view = (View) finder.findRequiredView(source, R.id.tv_1, "field 'tv1'");
    target.tv1 = (TextView) finder.castView(view, R.id.tv_1, "field 'tv1'");
    view = (View) finder.findRequiredView(source, R.id.tv_2, "field 'tv2'");
    target.tv2 = (TextView) finder.castView(view, R.id.tv_2, "field 'tv2'");
    view = (View) finder.findRequiredView(source, R.id.tv_3, "field 'tv3'");
    target.tv3 = (TextView) finder.castView(view, R.id.tv_3, "field 'tv3'");
    view = (View) finder.findRequiredView(source, R.id.tv_4, "field 'tv4'");
    target.tv4 = (TextView) finder.castView(view, R.id.tv_4, "field 'tv4'");
    // rgMain holds the five status buttons bound below; the activity turns the checked one into a
    // status from 0 to 4.
    view = (View) finder.findRequiredView(source, R.id.rg_main, "field 'rgMain'");
    target.rgMain = (RadioGroup) finder.castView(view, R.id.rg_main, "field 'rgMain'");
    view = (View) finder.findRequiredView(source, R.id.rg_status1, "field 'rg_status1'");
    target.rg_status1 = (RadioButton) finder.castView(view, R.id.rg_status1, "field 'rg_status1'");
    view = (View) finder.findRequiredView(source, R.id.rg_status2, "field 'rg_status2'");
    target.rg_status2 = (RadioButton) finder.castView(view, R.id.rg_status2, "field 'rg_status2'");
    view = (View) finder.findRequiredView(source, R.id.rg_status3, "field 'rg_status3'");
    target.rg_status3 = (RadioButton) finder.castView(view, R.id.rg_status3, "field 'rg_status3'");
    view = (View) finder.findRequiredView(source, R.id.rg_status4, "field 'rg_status4'");
    target.rg_status4 = (RadioButton) finder.castView(view, R.id.rg_status4, "field 'rg_status4'");
    view = (View) finder.findRequiredView(source, R.id.rg_status5, "field 'rg_status5'");
    target.rg_status5 = (RadioButton) finder.castView(view, R.id.rg_status5, "field 'rg_status5'");
  }

  /**
   * Drops every reference bind set, in the same order, so the activity keeps no views after
   * unbinding; reading any of these fields afterwards gives null.
   */
  @Override
  public void unbind(T target) {
    target.rvContent = null;
    target.swipeRefresh = null;
    target.widget_title_textView = null;
    target.widget_title_left_generalBtn = null;
    target.widget_title_right_doneBtn = null;
    target.tvNumbers = null;
    target.rl1 = null;
    target.rl2 = null;
    target.rl3 = null;
    target.rl4 = null;
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.tv4 = null;
    target.rgMain = null;
    target.rg_status1 = null;
    target.rg_status2 = null;
    target.rg_status3 = null;
    target.rg_status4 = null;
    target.rg_status5 = null;
  }
}
