/*
 * Attaches the MoreActivity view fields to the views of an inflated layout, and later clears them.
 * bind looks up each id in source through the ButterKnife Finder, casts the found view to the
 * field's type and stores it on target. unbind sets the same twelve fields back to null.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

/**
 * The bound T extends MoreActivity so both methods can write the package-private fields directly
 * on the target; an instance of a MoreActivity subclass works as well.
 */
public class MoreActivity$$ViewBinder<T extends MoreActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails instead of returning null when an id is absent from source, and its
   * last argument names the field in that error. castView then converts the View to the field's
   * declared type, for example a RelativeLayout for currentUserBtn.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_more_settings_currentUserBtn, "field 'currentUserBtn'");
    target.currentUserBtn = finder.castView(view, R.id.main_more_settings_currentUserBtn, "field 'currentUserBtn'");
    // Each id here must be the same one given in the @Bind annotation of the field it fills, such
    // as sms_block_info_switch for msgToneChkBox.
    view = finder.findRequiredView(source, R.id.sms_block_info_switch, "field 'msgToneChkBox'");
    target.msgToneChkBox = finder.castView(view, R.id.sms_block_info_switch, "field 'msgToneChkBox'");
    view = finder.findRequiredView(source, R.id.main_more_settings_recordLoginNameBtn, "field 'msgToneBtn'");
    target.msgToneBtn = finder.castView(view, R.id.main_more_settings_recordLoginNameBtn, "field 'msgToneBtn'");
    view = finder.findRequiredView(source, R.id.main_more_settings_autoLoginSwitch, "field 'autoLoginChkBox'");
    target.autoLoginChkBox = finder.castView(view, R.id.main_more_settings_autoLoginSwitch, "field 'autoLoginChkBox'");
    view = finder.findRequiredView(source, R.id.main_more_settings_autoLoginBtn, "field 'autoLoginBtn'");
    target.autoLoginBtn = finder.castView(view, R.id.main_more_settings_autoLoginBtn, "field 'autoLoginBtn'");
    view = finder.findRequiredView(source, R.id.main_more_settings_exitSystemBtn, "field 'exitBtn'");
    target.exitBtn = finder.castView(view, R.id.main_more_settings_exitSystemBtn, "field 'exitBtn'");
    view = finder.findRequiredView(source, R.id.main_more_settings_aboutBtn, "field 'aboutUsBtn'");
    target.aboutUsBtn = finder.castView(view, R.id.main_more_settings_aboutBtn, "field 'aboutUsBtn'");
    view = finder.findRequiredView(source, R.id.main_more_settings_helpBtn, "field 'helpBtn'");
    target.helpBtn = finder.castView(view, R.id.main_more_settings_helpBtn, "field 'helpBtn'");
    view = finder.findRequiredView(source, R.id.main_more_settings_avatarView, "field 'viewlocalUserAvatar'");
    target.viewlocalUserAvatar = finder.castView(view, R.id.main_more_settings_avatarView, "field 'viewlocalUserAvatar'");
    view = finder.findRequiredView(source, R.id.main_more_settings_currentVersionBtn, "field 'versionBtn'");
    target.versionBtn = finder.castView(view, R.id.main_more_settings_currentVersionBtn, "field 'versionBtn'");
    view = finder.findRequiredView(source, R.id.main_more_settings_myNetDiskBtn, "field 'myNetDisk'");
    target.myNetDisk = finder.castView(view, R.id.main_more_settings_myNetDiskBtn, "field 'myNetDisk'");
    view = finder.findRequiredView(source, R.id.main_more_settings_myPayrollBtn, "field 'myPayroll'");
    target.myPayroll = finder.castView(view, R.id.main_more_settings_myPayrollBtn, "field 'myPayroll'");
  }

  /**
   * Drops every reference that bind set. After this call all twelve fields are null, so a listener
   * that still reads one of them would fail with a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.currentUserBtn = null;
    target.msgToneChkBox = null;
    target.msgToneBtn = null;
    target.autoLoginChkBox = null;
    target.autoLoginBtn = null;
    target.exitBtn = null;
    target.aboutUsBtn = null;
    target.helpBtn = null;
    target.viewlocalUserAvatar = null;
    target.versionBtn = null;
    target.myNetDisk = null;
    target.myPayroll = null;
  }
}
