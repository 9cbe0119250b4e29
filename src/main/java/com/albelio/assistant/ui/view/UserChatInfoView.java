/*
 * Callbacks for a contact's profile: a progress message shown and hidden, then the user or a
 * failure message.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.UserBean;

/**
 * 联系人资料界面
 */
public interface UserChatInfoView {
    void showProgress(String text);

    void hideProgress();

    void onRefreshSuccess(UserBean bean);

    void onRefreshFail(String msg);
}
