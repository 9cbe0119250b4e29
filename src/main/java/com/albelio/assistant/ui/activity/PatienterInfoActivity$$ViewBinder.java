/*
 * Butter Knife binder that wires the views of the patient detail screen to PatienterInfoActivity's
 * package-private fields and clears them again. bind looks up each required view by resource id in
 * the given source and casts it into the matching field. unbind sets the same ten fields back to
 * null. Every field assigned in bind is cleared in unbind, so a field added to one must be added
 * to the other.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

// Generated code from Butter Knife. Do not modify!
public class PatienterInfoActivity$$ViewBinder<T extends PatienterInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines does the same thing: findRequiredView fails with an error naming the field
   * if the id is missing from the layout, and castView fails if the view found is not of the
   * field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.patienter_settings_currentUserBtn, "field 'currentUserBtn'");
    target.currentUserBtn = (RelativeLayout) finder.castView(view, R.id.patienter_settings_currentUserBtn, "field 'currentUserBtn'");
    view = finder.findRequiredView(source, R.id.patienter_settings_avatarView, "field 'viewlocalUserAvatar'");
    target.viewlocalUserAvatar = (ImageView) finder.castView(view, R.id.patienter_settings_avatarView, "field 'viewlocalUserAvatar'");
    view = finder.findRequiredView(source, R.id.tv_patienter_zz, "field 'tvpatienterzd'");
    target.tvpatienterzd = (TextView) finder.castView(view, R.id.tv_patienter_zz, "field 'tvpatienterzd'");
    view = finder.findRequiredView(source, R.id.tv_patienter_otherzd, "field 'tvpatienterotherzd'");
    target.tvpatienterotherzd = (TextView) finder.castView(view, R.id.tv_patienter_otherzd, "field 'tvpatienterotherzd'");
    view = finder.findRequiredView(source, R.id.tv_patienter_age, "field 'tvpatienterage'");
    target.tvpatienterage = (TextView) finder.castView(view, R.id.tv_patienter_age, "field 'tvpatienterage'");
    view = finder.findRequiredView(source, R.id.tv_patienter_lf, "field 'tvpatienterlf'");
    target.tvpatienterlf = (TextView) finder.castView(view, R.id.tv_patienter_lf, "field 'tvpatienterlf'");
    view = finder.findRequiredView(source, R.id.tv_patienter_status, "field 'tvpatienterstatus'");
    target.tvpatienterstatus = (TextView) finder.castView(view, R.id.tv_patienter_status, "field 'tvpatienterstatus'");
    view = finder.findRequiredView(source, R.id.tv_patienter_tag, "field 'tvpatientertag'");
    target.tvpatientertag = (TextView) finder.castView(view, R.id.tv_patienter_tag, "field 'tvpatientertag'");
    view = finder.findRequiredView(source, R.id.tv_patienter_jd, "field 'tvpatienterjd'");
    target.tvpatienterjd = (TextView) finder.castView(view, R.id.tv_patienter_jd, "field 'tvpatienterjd'");
    // The view bound to cbSel is cast to TextView, so whatever view has this id in the layout must
    // be a TextView or a subclass.
    view = finder.findRequiredView(source, R.id.cbSel, "field 'cbSel'");
    target.cbSel = (TextView) finder.castView(view, R.id.cbSel, "field 'cbSel'");
  }

  /**
   * Nulling the fields drops the target's references to the views, so they are not kept reachable
   * through the activity after unbinding.
   */
  @Override public void unbind(T target) {
    target.currentUserBtn = null;
    target.viewlocalUserAvatar = null;
    target.tvpatienterzd = null;
    target.tvpatienterotherzd = null;
    target.tvpatienterage = null;
    target.tvpatienterlf = null;
    target.tvpatienterstatus = null;
    target.tvpatientertag = null;
    target.tvpatienterjd = null;
    target.cbSel = null;
  }
}
