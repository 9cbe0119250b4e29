/*
 * Connects the views of the chat settings screen to its fields. bind looks up each required view
 * by id in the source, casts it to the type of the matching field, and assigns it on the target.
 * unbind resets the same thirteen fields to null. Each lookup carries a string naming the field,
 * and that string appears in the error raised when a view is missing or cannot be cast.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

public class UserChatSettingActivity$$ViewBinder<T extends UserChatSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * All lookups are required, so the layout must contain every id below or binding throws before
   * the screen is usable.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlSearchCaht, "field 'rlSearchCaht'");
    target.rlSearchCaht = finder.castView(view, R.id.rlSearchCaht, "field 'rlSearchCaht'");
    view = finder.findRequiredView(source, R.id.rlMsg, "field 'rlMsg'");
    target.rlMsg = finder.castView(view, R.id.rlMsg, "field 'rlMsg'");
    view = finder.findRequiredView(source, R.id.rlChatTop, "field 'rlChatTop'");
    target.rlChatTop = finder.castView(view, R.id.rlChatTop, "field 'rlChatTop'");
    view = finder.findRequiredView(source, R.id.rlClear, "field 'rlClear'");
    target.rlClear = finder.castView(view, R.id.rlClear, "field 'rlClear'");
    view = finder.findRequiredView(source, R.id.rldelchat, "field 'rldelchat'");
    target.rldelchat = finder.castView(view, R.id.rldelchat, "field 'rldelchat'");
    // The two switches are bound into the checkbox fields that the activity toggles when their
    // rows are clicked.
    view = finder.findRequiredView(source, R.id.user_setting_msg_switch, "field 'user_setting_msg_switch'");
    target.user_setting_msg_switch = finder.castView(view, R.id.user_setting_msg_switch, "field 'user_setting_msg_switch'");
    view = finder.findRequiredView(source, R.id.user_setting_top_switch, "field 'user_setting_top_switch'");
    target.user_setting_top_switch = finder.castView(view, R.id.user_setting_top_switch, "field 'user_setting_top_switch'");
    // The avatar row is the view whose click opens the full profile from the activity.
    view = finder.findRequiredView(source, R.id.user_info_avatarRL, "field 'user_info_avatarRL'");
    target.user_info_avatarRL = finder.castView(view, R.id.user_info_avatarRL, "field 'user_info_avatarRL'");
    view = finder.findRequiredView(source, R.id.roster_list_avatarView, "field 'roster_list_avatarView'");
    target.roster_list_avatarView = finder.castView(view, R.id.roster_list_avatarView, "field 'roster_list_avatarView'");
    // The tv_ ids map to et-named fields; the description string quotes the field name, not the
    // id.
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'etNickName'");
    target.etNickName = finder.castView(view, R.id.tv_nickname, "field 'etNickName'");
    view = finder.findRequiredView(source, R.id.tv_jobTitleName, "field 'etJobTitleName'");
    target.etJobTitleName = finder.castView(view, R.id.tv_jobTitleName, "field 'etJobTitleName'");
    view = finder.findRequiredView(source, R.id.tv_sex, "field 'etSex'");
    target.etSex = finder.castView(view, R.id.tv_sex, "field 'etSex'");
    view = finder.findRequiredView(source, R.id.tv_majorName, "field 'etmajorName'");
    target.etmajorName = finder.castView(view, R.id.tv_majorName, "field 'etmajorName'");
  }

  /**
   * Releases the thirteen views bound above, so the target's fields are null afterwards.
   */
  @Override public void unbind(T target) {
    target.rlSearchCaht = null;
    target.rlMsg = null;
    target.rlChatTop = null;
    target.rlClear = null;
    target.rldelchat = null;
    target.user_setting_msg_switch = null;
    target.user_setting_top_switch = null;
    target.user_info_avatarRL = null;
    target.roster_list_avatarView = null;
    target.etNickName = null;
    target.etJobTitleName = null;
    target.etSex = null;
    target.etmajorName = null;
  }
}
