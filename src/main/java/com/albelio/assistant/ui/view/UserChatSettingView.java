/*
 * Callbacks for single-chat settings: a progress message shown and hidden, then the user or a
 * failure message.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.UserBean;

/**
 * 单聊设置界面
 */
public interface UserChatSettingView {
    void showProgress(String text);

    void hideProgress();

    void onRefreshSuccess(UserBean bean);

    void onRefreshFail(String msg);
}
