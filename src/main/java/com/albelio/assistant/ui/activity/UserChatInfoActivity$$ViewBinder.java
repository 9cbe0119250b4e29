/*
 * Connects the views of the user profile screen to its fields. bind looks up each required view by
 * id in the source, casts it to the type of the matching field, and assigns it on the target.
 * unbind resets the same twelve fields to null. Each lookup carries a string naming the field, and
 * that string appears in the error raised when a view is missing or cannot be cast.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

public class UserChatInfoActivity$$ViewBinder<T extends UserChatInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so the layout holding these ids must already exist; a missing
   * view throws instead of leaving the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_Mobile, "field 'etMobile'");
    target.etMobile = finder.castView(view, R.id.et_Mobile, "field 'etMobile'");
    view = finder.findRequiredView(source, R.id.et_Telephone, "field 'etTelephone'");
    target.etTelephone = finder.castView(view, R.id.et_Telephone, "field 'etTelephone'");
    view = finder.findRequiredView(source, R.id.et_Tag, "field 'etTag'");
    target.etTag = finder.castView(view, R.id.et_Tag, "field 'etTag'");
    view = finder.findRequiredView(source, R.id.et_Skill, "field 'etSkill'");
    target.etSkill = finder.castView(view, R.id.et_Skill, "field 'etSkill'");
    view = finder.findRequiredView(source, R.id.et_Intro, "field 'etIntro'");
    target.etIntro = finder.castView(view, R.id.et_Intro, "field 'etIntro'");
    view = finder.findRequiredView(source, R.id.roster_list_avatarView, "field 'roster_list_avatarView'");
    target.roster_list_avatarView = finder.castView(view, R.id.roster_list_avatarView, "field 'roster_list_avatarView'");
    // From here on the ids use a tv_ prefix while the fields are named with et; the description
    // string quotes the field name, not the id.
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'etNickName'");
    target.etNickName = finder.castView(view, R.id.tv_nickname, "field 'etNickName'");
    view = finder.findRequiredView(source, R.id.tv_jobTitleName, "field 'etJobTitleName'");
    target.etJobTitleName = finder.castView(view, R.id.tv_jobTitleName, "field 'etJobTitleName'");
    view = finder.findRequiredView(source, R.id.tv_sex, "field 'etSex'");
    target.etSex = finder.castView(view, R.id.tv_sex, "field 'etSex'");
    view = finder.findRequiredView(source, R.id.tv_majorName, "field 'etmajorName'");
    target.etmajorName = finder.castView(view, R.id.tv_majorName, "field 'etmajorName'");
    view = finder.findRequiredView(source, R.id.cbSel, "field 'cbSel'");
    target.cbSel = finder.castView(view, R.id.cbSel, "field 'cbSel'");
    view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.btnSend, "field 'btnSend'");
  }

  /**
   * Clears exactly the fields set in bind, so the target stops holding its views; any code that
   * touches them afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.etMobile = null;
    target.etTelephone = null;
    target.etTag = null;
    target.etSkill = null;
    target.etIntro = null;
    target.roster_list_avatarView = null;
    target.etNickName = null;
    target.etJobTitleName = null;
    target.etSex = null;
    target.etmajorName = null;
    target.cbSel = null;
    target.btnSend = null;
  }
}
