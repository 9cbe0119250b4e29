/*
 * Connects UserDetailActivity's annotated fields to the views in its layout. bind looks up each
 * view by id in the given source, casts it to the field's declared type and assigns it; unbind
 * clears the same fields afterwards. Both methods cover the same seven fields, so a field added to
 * one must also be added to the other.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

public class UserDetailActivity$$ViewBinder<T extends UserDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the field when the id is absent from the
    // layout, so all seven views must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.et_Mobile, "field 'etMobile'");
    target.etMobile = finder.castView(view, R.id.et_Mobile, "field 'etMobile'");
    view = finder.findRequiredView(source, R.id.et_Telephone, "field 'etTelephone'");
    target.etTelephone = finder.castView(view, R.id.et_Telephone, "field 'etTelephone'");
    view = finder.findRequiredView(source, R.id.et_Wechat, "field 'etWechat'");
    target.etWechat = finder.castView(view, R.id.et_Wechat, "field 'etWechat'");
    view = finder.findRequiredView(source, R.id.et_Email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.et_Email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.et_Skill, "field 'etSkill'");
    target.etSkill = finder.castView(view, R.id.et_Skill, "field 'etSkill'");
    view = finder.findRequiredView(source, R.id.et_Intro, "field 'etIntro'");
    target.etIntro = finder.castView(view, R.id.et_Intro, "field 'etIntro'");
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'");
  }

  @Override public void unbind(T target) {
    target.etMobile = null;
    target.etTelephone = null;
    target.etWechat = null;
    target.etEmail = null;
    target.etSkill = null;
    target.etIntro = null;
    target.btnSave = null;
  }
}
